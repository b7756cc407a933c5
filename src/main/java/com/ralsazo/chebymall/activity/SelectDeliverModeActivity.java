/*
 * Lets the user pick one delivery option from the JSON array in the "data" intent extra and hands
 * it back as an activity result. onCreate shows the freight of the entry marked selected and fills
 * the list. Each row tap moves the check mark, updates the freight text and records the entry in
 * expressSelection. Confirm returns that value with the caller's itemPosition; cancel closes with
 * no result set.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.DeliverModeAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectDeliverModeActivity extends BaseActivity implements
		View.OnClickListener {

	String data;
	/**
	 * Sent back unchanged so the caller can match the choice to its own item; it is 0 when the
	 * extra is absent.
	 */
	int itemPosition;
	TextView tv_deliverCost;
	TextView sure;
	TextView cancle;

	/**
	 * Holds the caller's value until a row is tapped, so confirming first returns what was passed
	 * in.
	 */
	String expressSelection ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_select_deliver_mode);
		sure = (TextView) findViewById(R.id.tv_sure);
		sure.setOnClickListener(this);
		cancle = (TextView) findViewById(R.id.tv_cancel);
		cancle.setOnClickListener(this);
		tv_deliverCost = (TextView) findViewById(R.id.tv_deliverCost);
		final ListView lv_deliver_mode = (ListView) findViewById(R.id.lv_deliver_mode);
		data = getIntent().getStringExtra("data");
		itemPosition = getIntent().getIntExtra("itemPosition", 0);
		expressSelection = getIntent().getStringExtra("expressSelection");
		try {
			final JSONArray ja = new JSONArray(data);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				// Each match overwrites the text, so the last entry marked "1" wins; with none
				// marked, the cost text keeps its layout value.
				if (jo.optString("selected").equals("1")) {
					tv_deliverCost.setText("¥ " + jo.optString("freight"));
				}
			}
			DeliverModeAdapter dma = new DeliverModeAdapter(this, ja);
			lv_deliver_mode.setAdapter(dma);
			lv_deliver_mode.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only on-screen rows are children, so child i is adapter position i plus the
					// first visible position; with row 3 on top, child 2 is position 5.
					for (int i = 0; i < parent.getChildCount(); i++) {
						ImageView iv = (ImageView) ((LinearLayout) parent
								.getChildAt(i))
								.findViewById(R.id.iv_check);
						if (i + parent.getFirstVisiblePosition() == position) {
							iv.setImageResource(R.mipmap.common_checked_box);
						} else {
							iv.setImageResource(R.mipmap.common_check_box);
						}
					}
					tv_deliverCost.setText("¥ " + ja.optJSONObject(position)
							.optString("freight"));
					// The whole entry is kept as JSON text for the confirm button.
					expressSelection = ja.optJSONObject(position).toString();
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
			i.putExtra("expressSelection", expressSelection);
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
	
	
	/**
	 * Both confirm and cancel go through here, so every exit uses the close animation.
	 */
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.activity_close);
	}

}
