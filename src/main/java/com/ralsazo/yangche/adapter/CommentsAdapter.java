/*
 * Fills one comment row with the poster's avatar and name, the comment text and date, and a star
 * rating whose value is cast to float for the rating view.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;

import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.CommentInfo;

/**
 * 评论的adapter
 *
 */
public class CommentsAdapter extends CommonAdapter<CommentInfo> {

	public CommentsAdapter(Context context, int itemLayoutId) {
		super(context, itemLayoutId);
	}

	@Override
	public void convert(CommonViewHolder viewHolder, CommentInfo item, int position) {
		viewHolder.setAvatar(R.id.user_avatar, item.getUser_url());
		viewHolder.setText(R.id.poster, item.getUser_name());
		viewHolder.setText(R.id.content, item.getComment());
		viewHolder.setText(R.id.comment_date, item.getDate());
		viewHolder.setRating(R.id.star, (float) item.getStar());
	}
	
	
	

}
