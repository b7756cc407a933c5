/*
 * Confirms a completed withdrawal and shows the expected arrival time passed in the "reachTime"
 * extra. The back image and the done text share one click handler. That handler broadcasts the
 * "withdrawsuccess" action and then closes this screen.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

/**
 * 提现成功页面
 */
public class WalletWithdrawSuccessActivity extends BaseActivity implements View.OnClickListener {
    ImageView image_back;
    TextView title_muddle_text;
    TextView tv_reach_time;
    TextView tv_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_withdraw_success_activity);

        // 预计到账时间
        tv_reach_time = (TextView) findViewById(R.id.tv_reach_time);
        tv_reach_time.setText(getIntent().getStringExtra("reachTime"));

        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("提现详情");

        // 返回
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch and does nothing.
        switch (v.getId()) {
            case R.id.image_back:
            case R.id.tv_done:
                // 关闭确认提现信息、输入密码页面
                Intent i = new Intent();
                // Only receivers registered for this exact action string get the notice. The
                // string must match on the sending and receiving sides.
                i.setAction("withdrawsuccess");
                sendBroadcast(i);
                finish();
                break;
        }
    }

}
