/*
 * Lets the user choose a payment method and hands the choice back to the caller. The two pay rows
 * finish with RESULT_OK and a type extra of "alipay" or "wechat". The add-card row opens
 * WalletAddCardActivity and leaves this screen open. Back closes without setting a result.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

public class SelectWalletPayModeActivity extends BaseActivity implements View.OnClickListener{
	TextView title_muddle_text;
	ImageView image_back;
	RelativeLayout rl_zhifubao, rl_weixin, rl_add_card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.select_wallet_pay_mode_activity);
	    title_muddle_text = (TextView)findViewById(R.id.title_muddle_text);
	    title_muddle_text.setText("选择付款方式");
	    image_back = (ImageView)findViewById(R.id.image_back);
	    image_back.setOnClickListener(this);
	    rl_zhifubao = (RelativeLayout)findViewById(R.id.rl_zhifubao);
	    rl_zhifubao.setOnClickListener(this);
	    rl_weixin = (RelativeLayout)findViewById(R.id.rl_weixin);
	    rl_weixin.setOnClickListener(this);
	    rl_add_card = (RelativeLayout)findViewById(R.id.rl_add_card);
	    rl_add_card.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
	    // One listener serves every registered view, so the branch is picked by view id; only the
	    // two pay rows set a result.
	    int id = v.getId();
	    if (id == R.id.image_back) {
	        finish();

	    } else if (id == R.id.back) {
	        finish();
	    }
	    else if (id == R.id.rl_add_card) {
	        // The card screen is started without asking for a result, so nothing it does changes
	        // what this screen returns.
	        Intent i = new Intent(this, WalletAddCardActivity.class);
	        startActivity(i);
	    }
	    else if (id == R.id.rl_zhifubao) {
	        Intent i = new Intent();
	        i.putExtra("type", "alipay");
	        setResult(RESULT_OK, i);
	        finish();
	    }
	    else if (id == R.id.rl_weixin) {
	        Intent i = new Intent();
	        i.putExtra("type", "wechat");
	        setResult(RESULT_OK,i);
	        finish();
	    }
	}
}
