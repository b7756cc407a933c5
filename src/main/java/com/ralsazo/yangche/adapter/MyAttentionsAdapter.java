/*
 * Fills a followed-mechanic row with the mechanic's avatar and name, two counts shown as text, and
 * a star rating cast to float.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AttentionsInfo;

/**
 * 我的关注的adapter
 *
 */
public class MyAttentionsAdapter extends CommonAdapter<AttentionsInfo> {

	public MyAttentionsAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, AttentionsInfo item, int position) {
		viewHolder.setAvatar(R.id.avatar, item.getPic_url());
		viewHolder.setText(R.id.name, item.getMc_name());
		// Appending an empty string turns the count into text before it is set on the view.
		viewHolder.setText(R.id.numbers,  item.getNumbers() + "");
		viewHolder.setText(R.id.hot,  item.getRenqi() + "");
		viewHolder.setRating(R.id.star, (float) item.getStar());
	}

}
