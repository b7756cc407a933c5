/*
 * A screen that inflates layout_trail, sets the title bar's middle text to the footprint heading,
 * and makes the back button close the activity.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

public class CustomerTrailActivity extends BaseActivity{
	private TextView   titleMuddleText;
	private Button backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.layout_trail);
		 
		 titleMuddleText=(TextView) findViewById(R.id.title_muddle_text);
		 titleMuddleText.setText("浏览足迹");
		 
		 backButton=(Button)findViewById(R.id.back);
		 backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Nothing is set as a result, so the screen that started this one gets no data
				// back.
				finish();
			}
		
		 });
	}
}
