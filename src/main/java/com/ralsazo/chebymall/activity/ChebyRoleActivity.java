/*
 * Shows the user agreement page. It sets the title, makes the back button finish the page and
 * loads a URL from string resources into a WebView. Finishing only pops this page, so the caller's
 * screen returns unchanged.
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

/**
 * 用户注册协议页面（注册页"用户协议"链接打开），与积分规则页同样用WebView显示。
 */
public class ChebyRoleActivity extends BaseActivity {

	private Button backButton;
	private TextView titleMuddleText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_integral_role);
		
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("用户协议");
		
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.integral_role);
		WebSettings webSettings = webView.getSettings();
		// UTF-8 is used only for pages that declare no charset of their own.
		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.loadUrl(getString(R.string.cheby_role));
	}

}
