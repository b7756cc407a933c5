/*
 * Shows one help or rule page in a WebView. The "type" extra sets both the title and the page name
 * added to the base path. The types "my" and "out" load the same page with the same title. An
 * unrecognised type leaves the title unchanged and loads the base path alone.
 */
package com.ralsazo.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsazo.coupon.R;

public class RuleActivity extends BaseActivity implements View.OnClickListener{
	private WebView wv;
	private TextView back;
	private String url="http://img.coupons.example/html/integralcoupons/android";
	private TextView titl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_rule);
		back=(TextView) findViewById(R.id.tv_back);
		titl=(TextView) findViewById(R.id.tv_titl);
		back.setOnClickListener(this);
		// "type" must be present, because the branches below call equals on it.
		String type=getIntent().getExtras().getString("type");
		if(type.equals("sign")){
			titl.setText("签到帮助");
			url=url+"/android_qiandaoHelp.html";
		}else if(type.equals("ap")){
			titl.setText("积分规则");
			url=url+"/android_jifenRule.html";
		}else if(type.equals("my")){
			titl.setText("优惠券帮助");
			url=url+"/android_youhuiquanHelp.html";
		}else if(type.equals("out")){
			titl.setText("优惠券帮助");
			url=url+"/android_youhuiquanHelp.html";
		}else if(type.equals("use")){
			titl.setText("使用帮助");
			url=url+"/android_youhuiquanUseHelp.html";
		}else if(type.equals("exchange")){
			titl.setText("兑换帮助");
			url=url+"/android_convertRule.html";
		}
		wv=(WebView) findViewById(R.id.webView1);
		wv.loadUrl(url);
		
		
	}
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.tv_back){
			finish();
		}
		
	}

}
