/*
 * Shows each JSON object in the array as a row of award name, nickname and title, showing or
 * removing the avatar according to displayWinnerPhoto. Tapping a row opens TopicDetialActivity
 * only when the row has a non-empty tid. Fields are read with optString, so a missing key shows as
 * an empty string instead of throwing.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.dataprocess.volley.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 活动获奖名单：每行是奖项、获奖者和获奖帖子，displayWinnerPhoto 为 true 时显示获奖者头像；
 * 点击进入获奖帖子
 */
public class HonorWall2Adapter extends BaseAdapter {
	private Context context;
	private JSONArray jsonArray;
	private boolean displayWinnerPhoto;

	public HonorWall2Adapter(Context context, JSONArray jsonArray, boolean displayWinnerPhoto) {
		this.context = context;
		this.jsonArray = jsonArray;
		this.displayWinnerPhoto = displayWinnerPhoto;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject gives null for an index out of range or for an entry that is not an
		// object.
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// No holder is kept; each bind looks the views up again with findViewById.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.f_item_honor_wall2, null);
		}
		// Each entry must be a JSON object; a null here fails on the first optString call below.
		final JSONObject award = jsonArray.optJSONObject(position);
		((TextView) convertView.findViewById(R.id.tvAward)).setText(award.optString("award_name"));
		((TextView) convertView.findViewById(R.id.tvAuthor)).setText(award.optString("nickname"));
		((TextView) convertView.findViewById(R.id.tvTitle)).setText(award.optString("title"));
		CircleImageView ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
		if (displayWinnerPhoto) {
			ivAvatar.setVisibility(View.VISIBLE);
			ivAvatar.setDefaultImageResId(R.mipmap.f_header_default);
			ivAvatar.setErrorImageResId(R.mipmap.f_header_default);
			ivAvatar.setImageUrl(award.optString("avatar"), RequestManager.getImageLoader());
		} else {
			// GONE rather than INVISIBLE, so the row closes up the space the avatar would take.
			ivAvatar.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rows without a tid stay clickable but do nothing when tapped.
				if (!TextUtils.isEmpty(award.optString("tid"))) {
					Intent intent = new Intent(context, TopicDetialActivity.class);
					intent.putExtra("tid", award.optString("tid"));
					// 调用方传入的可能是 ApplicationContext
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
