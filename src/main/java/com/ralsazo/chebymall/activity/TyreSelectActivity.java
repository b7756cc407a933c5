/*
 * Runs one tyre search from attribute values passed as intent extras and shows the results in a
 * grid. The layout and flow match the hub search: the adapter is bound to a shared list first,
 * then the GET request is sent. The callback refills that list and notifies the adapter. The tip
 * view appears when the request fails or no result comes back.
 */
package com.ralsazo.chebymall.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.TyreSelectAdapter;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 高级搜索的轮胎结果页。AdvancedSearchActivity 传来 deadweightratio、speedRating、treadWidth、flatRatio、sizetyre
 * （"null" 表示不限），原样作为查询参数，结果用 TyreSelectAdapter 以网格显示。
 */
public class TyreSelectActivity extends BaseActivity {

	/**
	 * Intent keys, also used unchanged as query parameter names. Each one is sent even when its
	 * extra is missing.
	 */
	private static final String[] PARAMS = {"deadweightratio", "speedRating", "treadWidth", "flatRatio", "sizetyre"};
	/**
	 * The adapter holds this same list object, so it is only ever cleared and refilled.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private TyreSelectAdapter adapter;
	private TextView tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hub_tyre_select);
		TextView title = (TextView) findViewById(R.id.title_muddle_text);
		title.setText("轮胎搜索结果");
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tip = (TextView) findViewById(R.id.select_result_tip);
		GridView grid = (GridView) findViewById(R.id.select_result_grid);
		adapter = new TyreSelectAdapter(this, list);
		grid.setAdapter(adapter);

		RequestParams params = new RequestParams();
		for (String key : PARAMS) {
			params.addParameter(key, getIntent().getStringExtra(key));
		}
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(this, "http://api.shop.example/search-searchTyreByAttrs", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// The list is emptied before the status is checked, so an error answer also shows
				// the tip.
				list.clear();
				if (jsonObject.optInt("status") == 0) {
					JSONArray result = jsonObject.optJSONArray("response");
					// A missing response array leaves the list empty. A non-object element is
					// added as null.
					for (int i = 0; result != null && i < result.length(); i++) {
						list.add(result.optJSONObject(i));
					}
				} else {
					ToastCenterUtil.warningShowShort(activity, jsonObject.optString("description"));
				}
				adapter.notifyDataSetChanged();
				tip.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onFailure() {
				// On failure the grid is left as is, and the tip is shown along with a
				// server-error toast.
				tip.setVisibility(View.VISIBLE);
				ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
			}
		});
	}
}
