/*
 * Shows the winners of one ended activity. The activity's JSON arrives as the "honorWall" extra.
 * It fills the title, theme and description views and supplies the id for a request to the
 * winner-list endpoint. The returned eventAwardlist is shown through HonorWall2Adapter, together
 * with the displayWinnerPhoto flag from the extra. The list's empty view stays visible when no
 * rows come back.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.HonorWall2Adapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 荣誉墙第二个界面
 */
public class HonorWall2Activity extends BaseActivity {
	private ListView listView;
	/**
	 * Parsed from the extra; the response callback's parameter of the same name shadows it inside
	 * onSuccess.
	 */
	private JSONObject jsonObject;
	/**
	 * optBoolean yields false when the key is missing from the extra.
	 */
	private boolean displayWinnerPhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.f_activity_honor_wall2);
		// 退出
		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			// The extra holds one element of the list shown by HonorWallActivity, serialized with
			// toString.
			jsonObject = new JSONObject(getIntent().getStringExtra("honorWall"));
			LogUtils.i("honorWall", "jsonObject-" + jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(jsonObject.optString("term_name"));
		// theme_title
		TextView theme_title = (TextView) findViewById(R.id.theme_title);
		// The theme is wrapped in 【 】 brackets and followed by fixed heading text.
		theme_title.setText("【" + jsonObject.optString("theme") + "】" + "主题征获奖名单");
		TextView info = (TextView) findViewById(R.id.info);
		info.setText(jsonObject.optString("activeHonorWallContent"));
		displayWinnerPhoto = jsonObject.optBoolean("displayWinnerPhoto");
		LogUtils.i("honorWalldisplayWinnerPhoto", "displayWinnerPhoto:" + displayWinnerPhoto);
		// 列表
		listView = (ListView) findViewById(R.id.listView);
		// Set before the request, so the empty view shows until an adapter with rows is set, and
		// stays if none is.
		listView.setEmptyView(findViewById(R.id.emptyView));
		// 请求网络数据
		requestActivityData();
	}

	// 请求网络数据
	private void requestActivityData() {
		String url = "http://bbs.sample.example/api/activity/getAllWinnerAndEventawardByActivityId";
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		RequestParams requestParams = new RequestParams();
		requestParams.addParameter("activityId", jsonObject.optString("id"));
		httpVolleyUtils.sendGETRequest(getApplicationContext(), url, requestParams, new ICallBack() {
			public void onSuccess(JSONObject jsonObject) {
				try {
					// The progress dialog is closed on both success and failure.
					Tools.closeProgressDialog();
					// A missing detail object throws here, and the catch prints the trace and
					// leaves the list unchanged.
					JSONArray jsonArray = jsonObject.optJSONObject("detail").optJSONArray("eventAwardlist");
					LogUtils.i("HonorWall2Activity-eventAwardlist", jsonArray.toString());
					// The adapter is set only for a non-empty list, so an empty result keeps the
					// empty view.
					if (jsonArray != null && jsonArray.length() > 0) {
						listView.setAdapter(new HonorWall2Adapter(getApplicationContext(), jsonArray, displayWinnerPhoto));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure() {
				Tools.closeProgressDialog();
			}
		});
	}
}
