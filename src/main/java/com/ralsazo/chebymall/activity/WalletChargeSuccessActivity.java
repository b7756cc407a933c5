/*
 * Shows a completed wallet top-up, taking the method and amount from the "type" and "price" extras
 * that WalletChargeActivity sends. Every exit path broadcasts "chargeDone" before finishing, so
 * the charge screen, which listens for it, closes as well.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

/**
 * 充值成功页面
 */
public class WalletChargeSuccessActivity extends BaseActivity implements View.OnClickListener {
    ImageView image_back;
    TextView title_muddle_text;
    TextView tv_charge_way_detail;
    TextView tv_charge_sum_detail;
    TextView tv_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_charge_success_activity);

        tv_charge_way_detail = (TextView) findViewById(R.id.tv_charge_way_detail);
        String type = getIntent().getStringExtra("type");
        // Only "alipay" and "wechat" set a label; any other type leaves the layout's text
        // unchanged.
        if (type.equals("alipay")) {
            tv_charge_way_detail.setText("支付宝");
        } else if (type.equals("wechat")) {
            tv_charge_way_detail.setText("微信");
        }

        tv_charge_sum_detail = (TextView) findViewById(R.id.tv_charge_sum_detail);
        String price = getIntent().getStringExtra("price");
        // The price string is shown exactly as the user typed it, e.g. "12.5" becomes "¥12.5".
        tv_charge_sum_detail.setText("¥" + price);

        tv_done = (TextView) findViewById(R.id.tv_done);
        tv_done.setOnClickListener(this);

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("充值详情");

        // 返回
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All three buttons behave the same way. Without the broadcast, the charge screen would
        // stay open beneath this one.
        switch (v.getId()) {
            case R.id.back:
                Intent i = new Intent();
                i.setAction("chargeDone");
                sendBroadcast(i);
                finish();
                break;
            case R.id.image_back:
                Intent i1 = new Intent();
                i1.setAction("chargeDone");
                sendBroadcast(i1);
                finish();
                break;
            case R.id.tv_done:
                Intent j = new Intent();
                j.setAction("chargeDone");
                sendBroadcast(j);
                finish();
                break;
        }
    }
}
