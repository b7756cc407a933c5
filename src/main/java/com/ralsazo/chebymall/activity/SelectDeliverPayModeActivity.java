/*
 * Reuses the delivery-mode layout to pick a freight payment option from the JSON array in the
 * "data" extra. The freight cost row is hidden and the title replaced. A row tap moves the check
 * mark and stores the tapped entry as JSON text in idSelection. Confirm sends that back with the
 * caller's itemPosition; cancel closes without setting a result.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.DeliverPayModeAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectDeliverPayModeActivity extends BaseActivity implements
		View.OnClickListener {

	String data;
	/**
	 * Keeps the caller's value until a row is tapped, so an immediate confirm returns it
	 * unchanged.
	 */
	String idSelection ;
	int itemPosition;
	TextView sure;
	TextView cancle;
	TextView tv_title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_select_deliver_mode);
		RelativeLayout rl=(RelativeLayout) findViewById(R.id.rl_yunfei);
		// The shared layout's freight cost row has no use on this screen.
		rl.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_title.setText("运费支付方式");
		sure = (TextView) findViewById(R.id.tv_sure);
		sure.setOnClickListener(this);
		cancle = (TextView) findViewById(R.id.tv_cancel);
		cancle.setOnClickListener(this);
		final ListView lv_deliver_mode = (ListView) findViewById(R.id.lv_deliver_mode);
		data = getIntent().getStringExtra("data");
		itemPosition = getIntent().getIntExtra("itemPosition", 0);
		idSelection = getIntent().getStringExtra("idSelection");
		try {
			final JSONArray ja = new JSONArray(data);
			DeliverPayModeAdapter dpma = new DeliverPayModeAdapter(this, ja);
			lv_deliver_mode.setAdapter(dpma);
			lv_deliver_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					for (int i = 0; i < parent.getChildCount(); i++) {
						ImageView iv = (ImageView) ((LinearLayout) parent
								.getChildAt(i))
								.findViewById(R.id.iv_check);
						// Children are only the visible rows, so adding the first visible position
						// turns a child index into an adapter position.
						if (i + parent.getFirstVisiblePosition() == position) {
							iv.setImageResource(R.mipmap.common_checked_box);
						} else {
							iv.setImageResource(R.mipmap.common_check_box);
						}
					}
					// Only the last tapped entry is kept.
					idSelection = ja.optJSONObject(position).toString();
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_sure: {
			Intent i = new Intent();
			i.putExtra("idSelection", idSelection);
			i.putExtra("itemPosition", itemPosition);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
		case R.id.tv_cancel: {
			finish();
			break;
		}
		}
	}

	
	
	public void finish() {
		super.finish();
		// Applied on both confirm and cancel, since both call finish.
		overridePendingTransition(0, R.anim.activity_close);
	}

}
