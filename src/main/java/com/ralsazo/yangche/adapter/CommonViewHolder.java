/*
 * Inflates one row layout, tags the row view with its holder, and caches child views by id. This
 * lets convert set text, network images, ratings and visibility without repeating findViewById.
 * CommonAdapter gets a holder through get and returns getConvertView to the list. The setters
 * return this so calls can be chained.
 */
package com.ralsazo.yangche.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.yangche.R;

/**
 * 通用ViewHolder: 缓存一行中的控件
 */
public class CommonViewHolder {
	private SparseArray<View> views = new SparseArray<View>();
	private View convertView;

	private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
		// With attachToRoot false the row gets the parent's layout params, but the ListView itself
		// adds the row.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		convertView.setTag(this);
	}

	/**
	 * A recycled row carries its holder in the tag. This relies on every convertView having come
	 * from this class with the same layoutId.
	 */
	static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new CommonViewHolder(context, parent, layoutId);
		}
		return (CommonViewHolder) convertView.getTag();
	}

	View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	private <V extends View> V getView(int viewId) {
		// An id that is not in the layout yields null, and the setter that asked for it then
		// throws NullPointerException.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The unchecked cast is checked only at the caller's assignment, so the requested type
		// must match the view's real class or a ClassCastException follows there.
		return (V) view;
	}

	public CommonViewHolder setText(int viewId, String text) {
		TextView textView = getView(viewId);
		textView.setText(text);
		return this;
	}

	/**
	 * 网络头像
	 */
	public CommonViewHolder setAvatar(int viewId, String url) {
		NetworkImageView imageView = getView(viewId);
		// The default image shows while loading or for an empty url, and the error image shows
		// after a failed load.
		imageView.setDefaultImageResId(R.drawable.avatar);
		imageView.setErrorImageResId(R.drawable.avatar);
		imageView.setImageUrl(url, RequestManager.getImageLoader());
		return this;
	}

	public CommonViewHolder setRating(int viewId, float rating) {
		RatingBar ratingBar = getView(viewId);
		ratingBar.setRating(rating);
		return this;
	}

	public CommonViewHolder setVisible(int viewId, boolean visible) {
		// GONE rather than INVISIBLE, so a hidden view takes no space in the row.
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
