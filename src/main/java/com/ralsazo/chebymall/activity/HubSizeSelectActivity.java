/*
 * Shows a one-column list of hub sizes and returns the chosen size to the caller. onCreate first
 * adds an unlimited row and then one row per size. Each row's click handler puts its button text
 * in "sizeOne" and "tag" 2, sets RESULT_OK and closes the activity. A last pass marks the row
 * whose text equals the "sizeValueText" extra with red text and a check image.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralsazo.chebymall.R;
import com.ralsazo.dataprocess.LogUtils;

public class HubSizeSelectActivity extends BaseActivity {

	/**
	 * Shared loop counter for building the size rows. The click handlers read the label from the
	 * clicked view instead, so they don't depend on its final value.
	 */
	int i;
	ImageView advanced_sizeReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hub_size_select);

		advanced_sizeReturn = (ImageView) findViewById(R.id.advanced_size_return);
		advanced_sizeReturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// 得到要高亮的尺寸
		String sizeValueText = getIntent().getStringExtra("sizeValueText");

		final LinearLayout group = (LinearLayout) findViewById(R.id.advanced_select_size);
		// Clearing first means the unlimited row is child 0, followed only by the generated size
		// rows.
		group.removeAllViews();

		LayoutInflater layoutInflater = getLayoutInflater();
		// 构造 不限 布局
		View view = layoutInflater.inflate(R.layout.layout_one_size_select,
				group, false);
		Button sizebuxian = (Button) view.findViewById(R.id.size_select_value);
		sizebuxian.setText("不限");
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				/**
				 * 找到按钮并且将text传递过去
				 */
				Button sizebuxian = (Button) arg0
						.findViewById(R.id.size_select_value);

				/**
				 * 返回选中的尺寸并关闭页面。
				 */
				Intent sizeIntent = new Intent();
				sizeIntent.putExtra("sizeOne", sizebuxian.getText().toString());
				sizeIntent.putExtra("tag", 2);
				HubSizeSelectActivity.this.setResult(RESULT_OK, sizeIntent);
				HubSizeSelectActivity.this.finish();
			}
		});
		group.addView(view);

		// 生成每一个尺寸按钮的页面
		for (i = 8; i < 27; i++) {
			// 不存在 9 11 23 25
			if (i == 9 | i == 11 | i == 23 | i == 25) {
				continue;
			}

			// 使用inflater 生成一个详细的尺寸布局文件
			View view1 = layoutInflater.inflate(R.layout.layout_one_size_select,
					group, false);
			Button sizeButton = (Button) view1
					.findViewById(R.id.size_select_value);
			sizeButton.setText(i + "寸");
			view1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					/**
					 * 找到按钮并且将text传递过去
					 */
					Button sizebuxian = (Button) arg0
							.findViewById(R.id.size_select_value);
					/**
					 * 返回选中的尺寸并关闭页面。
					 */
					Intent sizeIntent = new Intent();
					sizeIntent.putExtra("sizeOne",
							sizebuxian.getText().toString());
					sizeIntent.putExtra("tag", 2);
					HubSizeSelectActivity.this.setResult(RESULT_OK, sizeIntent);
					HubSizeSelectActivity.this.finish();

				}
			});
			group.addView(view1);
		}
		// 判断是否有被选中的
		for (int temp = 0; temp < group.getChildCount(); temp++) {
			RelativeLayout view2 = (RelativeLayout) group.getChildAt(temp);
			Button sizeButton = (Button) view2.findViewById(R.id.size_select_value);
			ImageView duigou = (ImageView) view2.findViewById(R.id.size_select_duigou);
			LogUtils.i("sizeValueText", sizeValueText);
			LogUtils.i("sizebuxian1.getText()", sizeButton.getText().toString());
			if(sizeButton.getText().toString().equals(sizeValueText)){
				sizeButton.setTextColor(Color.RED);
				duigou.setImageResource(R.mipmap.redduigou);
			}
		}
	}
}
