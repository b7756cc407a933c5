/*
 * Lets the user pick a payment method and a delivery option and returns them to the caller as
 * their label strings. On start it checks radio buttons from the incoming "payment" and "deliver"
 * extras. The title-bar button reads the checked buttons, puts "payment" and "delivery" extras on
 * a result Intent and finishes with RESULT_OK.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

public class SelectPayAndDeliverActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_pay_deliver);
		
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("选择支付配送方式");
		
		Button title_right_button = (Button) findViewById(R.id.title_right_button);
		title_right_button.setText("完成");
		title_right_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent rollback = new Intent();
				RadioGroup selectWayOfPayment = (RadioGroup) findViewById(R.id.selectWayOfPayment);
				int id = selectWayOfPayment.getCheckedRadioButtonId();
				// Each extra carries the label text; when neither payment button is checked, no
				// "payment" extra is added.
				if(id == R.id.onlinePayment){
					rollback.putExtra("payment", "在线支付");
				}else if(id == R.id.localPayment){
					rollback.putExtra("payment", "货到付款");
				}
				RadioGroup selectWayOfDelivery = (RadioGroup) findViewById(R.id.selectWayOfDelivery);
				if(selectWayOfDelivery.getCheckedRadioButtonId() == R.id.express) {
					rollback.putExtra("delivery", "快递送货上门");
				}
				setResult(RESULT_OK, rollback);
				finish();
			}
		});
		
		Intent intent = getIntent();
		String payment = intent.getStringExtra("payment");
		// Only an exact match on the online-payment label checks that button; any other value,
		// including a missing extra, checks localPayment.
		if("在线支付".equals(payment)) {
			RadioButton radioButton = (RadioButton) findViewById(R.id.onlinePayment);
			radioButton.setChecked(true);
		}else{
			RadioButton radioButton = (RadioButton) findViewById(R.id.localPayment);
			radioButton.setChecked(true);
		}
		String deliver = intent.getStringExtra("deliver");
		// The express button is checked only when the incoming value equals its label; otherwise
		// this code checks nothing in the delivery group.
		if("快递送货上门".equals(deliver)) {
			RadioButton express = (RadioButton) findViewById(R.id.express);
			express.setChecked(true);
		}
	}
	
}
