/*
 * Shows a help or rules page in a WebView, picking the title and page from the "type" extra that
 * the caller sets.
 */
package com.ralsazo.yangche.ui.coupon;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.BaseActivity;

public class JifenguizeActivity extends BaseActivity {
	private TextView back;
	WebView wv ;
	/**
	 * Base address that most types extend with a page name; the exchange type replaces it
	 * entirely.
	 */
	private String url = "http://img.app-server.example/html/integralcoupons/android";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jifenguize);
		initView();
		
	}

	@Override
	public void initView() {
		super.initView();
		wv=(WebView)findViewById(R.id.wv_rule);
		// Callers must pass extras with a non-null type, since getExtras and equals are called on
		// them directly. An unrecognised type skips setTitle and loads the bare base address.
		String type = getIntent().getExtras().getString("type");

		if (type.equals("sign")) {
			setTitle(this, "签到帮助");
			url += "/android_qiandaoHelp.html";
		} else if (type.equals("ap")) {
			setTitle(this, "积分规则");
			url +="/android_jifenRule.html";
		} else if (type.equals("my")) {
			setTitle(this, "优惠券帮助");
			url +="/android_youhuiquanHelp.html";
		} else if (type.equals("out")) {
			setTitle(this, "优惠券帮助");
			url += "/android_youhuiquanHelp.html";
		}else if (type.equals("use")) {
			setTitle(this, "使用帮助");
			url += "/android_youhuiquanUseHelp.html";		
		}else if (type.equals("exchange")) {
			setTitle(this, "兑换帮助");
			url = "http://img.rules-host.example/html/integralcoupons/convertRule.html";		
		}
	
		wv.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	

}
