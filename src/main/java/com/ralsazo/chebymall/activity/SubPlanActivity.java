/*
 * Half-screen panel that lists the plans passed in as the serialized "planlist" extra. It is
 * display only: rows have no click handling, and every way of closing plays the same exit
 * animation.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.PlanAdapter;
import com.ralsazo.chebymall.model.ProPlan;

import java.util.ArrayList;

public class SubPlanActivity extends BaseActivity{
	PlanAdapter myAdapter;
	ListView lv_plan;
	ArrayList<ProPlan> planList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_plan_view);

		//设置高度为屏幕高度的一半
		LinearLayout ll_s = (LinearLayout) findViewById(R.id.ll_s);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)ll_s.getLayoutParams(); //取控件当前的布局参数
		// Forces the panel to half the display height, for example 1280 px gives 640. This needs
		// ll_s to sit inside a RelativeLayout.
		linearParams.height = getWindowManager().getDefaultDisplay().getHeight() / 2;// 控件的高强制设
		ll_s.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

		TextView subFinish=(TextView)findViewById(R.id.service_sub_finish);
		subFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		planList = (ArrayList<ProPlan>) this.getIntent().getSerializableExtra("planlist");
		// "planlist" must be present, because size() on a missing extra throws here.
		Log.i("length", "" + planList.size());

		myAdapter=new PlanAdapter(this, planList);
		lv_plan=(ListView)findViewById(R.id.lv_plan_detail);
		lv_plan.setAdapter(myAdapter);
	}

	/**
	 * Public and taking a View, which fits a layout onClick handler. It closes the panel.
	 */
	public void noUse(View v) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Plays activity_close for this panel and no enter animation for the screen beneath. It
		// must follow super.finish().
		overridePendingTransition(0, R.anim.activity_close);
	}

}
