/*
 * Inflates the message-center layout, sets the title text, and makes the back button close the
 * activity.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

/**
 * <p>
 * 消息中心
 * <p>
 *
 */

public class MessageCenterActivity extends BaseActivity {

	private TextView titleMuddleText;
	private Button backButton;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_msg_center);

		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("消息中心");

		backButton = (Button) findViewById(R.id.back);
		// Pressing back only finishes the activity, returning to whatever screen opened it.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}



}
