/*
 * Shows one pick-up point's details from a JSON string passed in the "pickPointDetail" intent
 * extra, copying its address, phone, hours, transport, subway, parking and name into text views.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PickPointDetail extends BaseActivity {
	private TextView detail_address;
	private TextView detail_phone;
	private TextView detail_time;
	private TextView detail_transport;
	private TextView detail_subway;
	private TextView detail_parking;
	private TextView detail_name;
	private JSONObject detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_pickpointdetail);
		detail_address = (TextView) findViewById(R.id.pickpointdetail_address);
		detail_phone = (TextView) findViewById(R.id.pickpointdetail_phone);
		detail_time = (TextView) findViewById(R.id.pickpointdetail_businesshours);
		detail_transport = (TextView) findViewById(R.id.pickpointdetail_transportline);
		detail_subway = (TextView) findViewById(R.id.pickpointdetail_subwayline);
		detail_parking = (TextView) findViewById(R.id.pickpointdetail_parkingservices);
		detail_name = (TextView) findViewById(R.id.pickpointdetail_name);
		try {
			// On malformed JSON the exception is printed and detail stays null, so the views keep
			// their layout text.
			detail = new JSONObject(getIntent().getStringExtra("pickPointDetail"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (detail != null && !"".equals(detail.toString())) {
			detail_address.setText(detail.optString("pickPointAddress"));
			detail_phone.setText(detail.optString("phone"));
			String businessHours = detail.optString("businessHours");
			// Only the exact "<br/>" tag becomes a newline; for example
			// "9:00-12:00<br/>14:00-18:00" shows as two lines.
			if (businessHours.contains("br")) {
				businessHours = businessHours.replace("<br/>", "\n");
			}
			detail_time.setText(businessHours);
			detail_transport.setText(detail.optString("transportLine"));
			detail_subway.setText(detail.optString("subwayLine"));
			detail_parking.setText(detail.optString("parkingServices"));
			detail_name.setText(detail.optString("name"));
		}
		
	}

	/**
	 * Takes a View so it can serve as a click handler; it only closes this screen.
	 */
	public void back(View v) {
		this.finish();
	}

}
