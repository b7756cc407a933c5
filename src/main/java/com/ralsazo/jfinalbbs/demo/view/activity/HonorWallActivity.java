/*
 * Lists ended activities and their awards from a single request, and opens the winner screen for a
 * tapped row. On a non-empty response, the banner is hidden, a header row is added and
 * HonorWallAdapter shows the array. A tap passes the chosen element, as a JSON string, to
 * HonorWall2Activity.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.HonorWallAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 荣誉墙界面
 */
public class HonorWallActivity extends BaseActivity {
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.f_activity_honor_wall);
		// 退出
		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 列表
		listView = (ListView) findViewById(R.id.listView);
		// 请求网络数据
		requestActivityData();
	}

	/**
	 * Kept as a field so the item click listener can read the element that matches the tapped row.
	 */
	private JSONArray jsonArray;

	// 请求网络数据
	private void requestActivityData() {
		String url = "http://bbs.sample.example/api/activity/getAllEndedActivityAward";
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGETRequest(getApplicationContext(), url, null, new ICallBack() {
			public void onSuccess(JSONObject jsonObject) {
				try {
					// code is read as text, so a numeric 200 in the response also matches "200".
					if (jsonObject.optString("code").equals("200")) {
						Tools.closeProgressDialog();
						jsonArray = jsonObject.optJSONArray("detail");
						if (jsonArray != null && jsonArray.length() > 0) {
							findViewById(R.id.banner).setVisibility(View.GONE);
							View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.f_item_honor_wall_first, null, true);
							// Added before setAdapter, so the header takes position 0 and data
							// rows start at 1.
							listView.addHeaderView(v);
							listView.setAdapter(new HonorWallAdapter(getApplicationContext(), jsonArray));
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Position 0 is the header, so taps on it are ignored; a data
									// row at position 3 maps to array index 2.
									if (position > 0) {
										Intent intent = new Intent(getApplicationContext(), HonorWall2Activity.class);
										intent.putExtra("honorWall", jsonArray.optJSONObject(position - 1).toString());
										startActivity(intent);
									}
								}
							});
						}
					} else {
						Tools.closeProgressDialog();
					}
					// Reached after both branches, so an error code or an empty array leaves the
					// empty view showing.
					listView.setEmptyView(findViewById(R.id.emptyView));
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
