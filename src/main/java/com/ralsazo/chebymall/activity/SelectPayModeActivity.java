/*
 * Shows the payment-mode layout and closes when the finish text is tapped. finish is overridden,
 * so every call to it plays the close animation with no enter animation.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

/**
 *选择支付方式
 */
public class SelectPayModeActivity extends BaseActivity implements View.OnClickListener {
	
	TextView tv_sub_finish;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_select_pay_mode);
		tv_sub_finish = (TextView) findViewById(R.id.tv_sub_finish);
		tv_sub_finish.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.tv_sub_finish) {
			finish();
		}
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}
}
