/*
 * Shows the points rules page. It sets the title text, makes the back button close the activity,
 * and loads into a WebView the address stored in the integral_role string resource.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.chebymall.R;

public class IntegralRoleActivity extends BaseActivity {

	private Button backButton;
	private TextView titleMuddleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_integral_role);
		
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("积分规则");
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.integral_role);
		WebSettings webSettings = webView.getSettings();
		// Pages that declare no charset are decoded as UTF-8, so their Chinese text is read with
		// that encoding.
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(getString(R.string.integral_role));
	}

}
