/*
 * Loads the score ranking once on create and shows it in a list, or a no-data image when the
 * request fails or returns nothing. The anonymous adapter reads the ranking field on every call,
 * so replacing that array and calling notifyDataSetChanged is how new data reaches the list. Rank
 * numbers come from list position, so the order shown is exactly the order the server sends.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分排行：按积分从高到低列出用户
 */
public class RankingJifenActivity extends BaseActivity {
	private ListView listView;
	private ImageView ivNoData;
	/**
	 * Starts as an empty array so the adapter can be attached before any data arrives.
	 */
	private JSONArray ranking = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_ranking_jifen);
		findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivNoData = (ImageView) findViewById(R.id.ivNoData);
		listView = (ListView) findViewById(R.id.listView);
		// The adapter field is set by its initializer when the instance is built, before onCreate
		// runs, so it is not null here.
		listView.setAdapter(adapter);
		requestData();
	}

	private void requestData() {
		Tools.showProgressDialog(this, "卖命加载中", true);
		new HttpVolleyUtils().sendGETRequest(this, "http://bbs.forum.example/api/user/scoreRanking", null, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Tools.closeProgressDialog();
				JSONArray list = jsonObject.optJSONArray("detail");
				// Success needs code 200 and a non-empty detail array; an empty list shows the
				// no-data image just like a failure.
				if (jsonObject.optInt("code") == 200 && list != null && list.length() > 0) {
					// The whole array is swapped, not merged.
					ranking = list;
					adapter.notifyDataSetChanged();
					ivNoData.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				} else {
					ivNoData.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure() {
				Tools.closeProgressDialog();
				ivNoData.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		});
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return ranking.length();
		}

		@Override
		public Object getItem(int position) {
			return ranking.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(RankingJifenActivity.this, R.layout.f_item_ranking_jifen, null);
			}
			// The rank is position plus one, e.g. the first entry shows 1 and the tenth shows 10.
			JSONObject user = ranking.optJSONObject(position);
			((TextView) convertView.findViewById(R.id.tvRank)).setText(String.valueOf(position + 1));
			((TextView) convertView.findViewById(R.id.tvNickname)).setText(user.optString("nickname"));
			((TextView) convertView.findViewById(R.id.tvScore)).setText(user.optString("score"));
			CircleImageView ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
			ivAvatar.setDefaultImageResId(R.mipmap.f_header_default);
			ivAvatar.setErrorImageResId(R.mipmap.f_header_default);
			// Score is shown through optString, so a numeric score appears in its string form.
			ivAvatar.setImageUrl(user.optString("avatar"), RequestManager.getImageLoader());
			return convertView;
		}
	};
}
