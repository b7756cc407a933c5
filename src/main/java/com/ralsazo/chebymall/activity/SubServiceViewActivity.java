/*
 * Half-screen panel that lists the services passed in as the serialized "service" extra. The list
 * is display only, and finish is overridden so the close control and the back key both play the
 * same exit animation.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.ServiceAdapter;
import com.ralsazo.chebymall.model.MySubService;

import java.util.ArrayList;

public class SubServiceViewActivity extends BaseActivity{
	ServiceAdapter myAdapter;
	ListView lv_service;
	ArrayList<MySubService> serviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_service_view);

		//设置高度为屏幕高度的一半
		LinearLayout ll_s = (LinearLayout) findViewById(R.id.ll_s);
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)ll_s.getLayoutParams(); //取控件当前的布局参数
		// Sets the panel to half the display height, for example 2400 px gives 1200. The cast
		// requires a RelativeLayout parent.
		linearParams.height = getWindowManager().getDefaultDisplay().getHeight() / 2;// 控件的高强制设
		ll_s.setLayoutParams(linearParams); //使设置好的布局参数应用到控件

		TextView subFinish=(TextView)findViewById(R.id.service_sub_finish);
		subFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The extra goes to ServiceAdapter as it is, with no size check, so an absent value
		// reaches the adapter as null.
		serviceList = (ArrayList<MySubService>) this.getIntent().getSerializableExtra("service");

		myAdapter=new ServiceAdapter(this, serviceList);
		lv_service=(ListView)findViewById(R.id.lv_service_detail);
		lv_service.setAdapter(myAdapter);
	}

	@Override
	public void finish() {
		super.finish();
		// Plays activity_close for this panel and no enter animation for the revealed screen,
		// right after super.finish().
		overridePendingTransition(0, R.anim.activity_close);
	}
}
