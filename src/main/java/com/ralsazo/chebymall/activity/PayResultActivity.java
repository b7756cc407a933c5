/*
 * Shows the outcome of a payment or a zero-amount purchase, choosing the image, texts and buttons
 * from Intent extras read once in onCreate. A "result" extra is matched against "9000", "8000" and
 * "4000"; without it, a "zeroOder" extra shows the purchase-success screen. The title-bar button,
 * the order-detail button and the back key all go through startOrdersActivity, while the home
 * button, where wired, reopens MainActivity with source "paymentResult".
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.dataprocess.ToastCenterUtil;

public class PayResultActivity extends BaseActivity {
	private TextView resultContent;
	private TextView paymentResult;
	private Button toHomePage;
	private Button toOrderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pay_result);
		View back = findViewById(R.id.back);
		// The usual back controls are hidden, so the screen is left through the buttons below or
		// the back key.
		back.setVisibility(View.GONE);
		View image_back = findViewById(R.id.image_back);
		image_back.setVisibility(View.GONE);
		TextView title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("订单完成");
		Button title_right_button = (Button) findViewById(R.id.title_right_button);
		title_right_button.setText("完成");
		title_right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startOrdersActivity();
			}
		});
		
		ImageView resultImage = (ImageView) findViewById(R.id.resultImage);
		paymentResult = (TextView) findViewById(R.id.paymentResult);
		resultContent = (TextView) findViewById(R.id.resultContent);
		toHomePage = (Button) findViewById(R.id.toHomePage);
		toOrderDetail = (Button) findViewById(R.id.toOrderDetail);

		toOrderDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startOrdersActivity();
			}
		});
		
		// A "result" extra wins over "zeroOder"; any code other than the three tested leaves the
		// layout's default texts and image.
		if (getIntent().hasExtra("result")) {
			String resultCode = getIntent().getStringExtra("result");
			if ("9000".equals(resultCode)) {
				resultImage.setImageResource(R.drawable.pay_success);
				// An "order_num" extra marks a batch payment, so the amount and number come from
				// "order_sum" and "order_num", and the home button is hidden.
				if (getIntent().hasExtra("order_num")) {//分批支付
					paymentResult.setText("恭喜您，此次分批支付成功！");
					resultContent.setText(
							"本次支付金额：¥" + getIntent().getStringExtra("order_sum") + 
							"\n订单编号：" + getIntent().getStringExtra("order_num"));
					toHomePage.setVisibility(View.GONE);
					toOrderDetail.setText("查看订单列表");
				} else {
					paymentResult.setText("支付成功！");
					toHomePage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
							Intent intent = new Intent(PayResultActivity.this, MainActivity.class);
							intent.putExtra("source", "paymentResult");
							startActivity(intent);
							
						}
					});
					// A non-empty "sharedOrderNum" picks the shorter thank-you text; the same
					// extra also stops startOrdersActivity from opening the orders list.
					if (TextUtils.isEmpty(getIntent().getStringExtra("sharedOrderNum"))) {
						resultContent.setText("订单支付成功，我们将尽快安排为您发货");
					} else {
						resultContent.setText("订单支付成功，欢迎下次使用");
					}
				}
			} else if ("8000".equals(resultCode)) {
				// This branch keeps the default image and sets no click handler on the home
				// button.
				paymentResult.setText("正在处理中...");
				resultContent.setText("订单正在处理中");
			} else if ("4000".equals(resultCode)) {
				resultImage.setImageResource(R.drawable.pay_fail);
				paymentResult.setText("订单支付失败");
				ToastCenterUtil.errorShowLong(this, "数据出错！请返回订单列表重新选择支付");
				resultContent.setText("");
			}
		} else if (getIntent().hasExtra("zeroOder")) {
			paymentResult.setText("恭喜您，购买成功！");
			resultContent.setText(
					"购买成功，我们将尽快安排为您发货！"
					+ "\n订单编号：" + getIntent().getStringExtra("orderNum"));
			toHomePage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
					Intent intent = new Intent(PayResultActivity.this, MainActivity.class);
					intent.putExtra("source", "paymentResult");
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * finish() runs first so this screen leaves the back stack; the orders list opens only when
	 * sharedOrderNum is null or empty.
	 */
	private void startOrdersActivity() {
		finish();
		if (TextUtils.isEmpty(getIntent().getStringExtra("sharedOrderNum"))) {
			startActivity(new Intent(PayResultActivity.this, CustomerOrdersActivity.class));
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed() already finishes the activity; this call still routes on to the
		// orders list under the same sharedOrderNum rule.
		startOrdersActivity();
	}
}
