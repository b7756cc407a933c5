/*
 * Shows a help page in a WebView. onCreate sets the title and back button, then getData posts an
 * empty request. When the response has a non-empty openUrl, the page is loaded and the loading
 * overlay is hidden.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

/**
 * 共享说明，用WebView载入
 * 
 */
public class RentDetailActivity extends BaseActivity implements View.OnClickListener{
	ImageView image_back;
	TextView title_muddle_text;
	WebView wv_rent_detail;
	View loading_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rent_detail_activity);
		wv_rent_detail = ((WebView)findViewById(R.id.wv_rent_detail));
		loading_layout = findViewById(R.id.loading_layout);
		
		title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
		title_muddle_text.setText("共享说明");
		image_back = (ImageView) findViewById(R.id.image_back);
		image_back.setOnClickListener(this);
		
		getData();
	}
	
	// 获取网址接口
	public void getData(){
		RequestParams params = new RequestParams();
		
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendMallPostSSLRequest(RentDetailActivity.this, "https://api.shop.example:8443/appHelp/appHelp!getShareHelpProcess", params, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				String url = jsonObject.optString("openUrl");
				// optString returns "" for a missing key, so a response without openUrl leaves the
				// overlay showing. A failed request also leaves it showing, because onFailure does
				// nothing.
				if(!url.equals("")){
					wv_rent_detail.loadUrl(url);
					loading_layout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure() {
					
			}
		});

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
