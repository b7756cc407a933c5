/*
 * Half-screen panel that lists the coupons passed in as the serialized "couponlist" extra. Tapping
 * a coupon hands its id back to the calling activity and closes the panel, and finish is
 * overridden so every way of closing plays the same exit animation.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.CouponAdapter;
import com.ralsazo.chebymall.model.Coupon;

import java.util.ArrayList;

public class SubCouponActivity extends BaseActivity{
	CouponAdapter myAdapter;
	ListView lv_coupon;
	ArrayList<Coupon> couponList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_coupon_view);

		//设置高度为屏幕高度的一半
		LinearLayout ll_s = (LinearLayout) findViewById(R.id.ll_s);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)ll_s.getLayoutParams(); //取控件当前的布局参数
		// Forces the panel to half the display height, for example 1920 px gives 960. The cast
		// above works only if ll_s sits inside a RelativeLayout.
		linearParams.height = getWindowManager().getDefaultDisplay().getHeight() / 2;// 控件的高强制设
		ll_s.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

		TextView subFinish=(TextView)findViewById(R.id.service_sub_finish);
		subFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		couponList = (ArrayList<Coupon>) this.getIntent().getSerializableExtra("couponlist");
		// "couponlist" must be present, because size() on a missing extra throws here.
		Log.i("length", "" + couponList.size());

		myAdapter=new CouponAdapter(this, couponList);
		lv_coupon=(ListView)findViewById(R.id.lv_coupon_detail);
		lv_coupon.setAdapter(myAdapter);

		lv_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long lid) {
				Intent i = new Intent(SubCouponActivity.this, DetailPageActivity.class);
				String id = couponList.get(position).getId();

				i.putExtra("id", id);
				// Only the result code and the extras reach the caller, not the target class. A
				// tap returns RESULT_CANCELED with an "id" extra, and closing without a tap
				// returns RESULT_CANCELED with no data, so only the extra distinguishes the two.
				setResult(RESULT_CANCELED,i);
				SubCouponActivity.this.finish();
			}
		});
	}

	/**
	 * Public and taking a View, which is the shape a layout onClick handler needs. It closes
	 * without setting a result.
	 */
	public void noUse(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Must run right after super.finish(). It plays no enter animation for the screen beneath
		// and activity_close for this panel.
		overridePendingTransition(0, R.anim.activity_close);
	}

}
