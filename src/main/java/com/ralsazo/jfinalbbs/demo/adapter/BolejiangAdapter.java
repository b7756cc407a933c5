/*
 * Binds a list of BoleEntity items to rows showing title, nickname, a count label, an avatar and
 * one image, and opens TopicDetialActivity with the item's id when a row is tapped. Rows are
 * reused through a viewHolder kept as the view's tag. Avatars load through the Volley image loader
 * from RequestManager and item images through xUtils BitmapUtils, both with a default picture. The
 * list passed in is used directly, so changes to it show after notifyDataSetChanged.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.dataprocess.view.CircleImageView;
import com.ralsazo.jfinalbbs.api.entity.BoleEntity;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;

/**
 * 博乐奖帖子列表：标题、作者、首图和伯乐数，点击进入帖子详情
 */
public class BolejiangAdapter extends BaseAdapter {
	private Activity context;
	private ArrayList<BoleEntity> boleEntities;
	/**
	 * A single BitmapUtils per adapter, set up once so every row shares the same loading and
	 * failure image.
	 */
	BitmapUtils bitmapUtils;

	public BolejiangAdapter(Activity context, ArrayList<BoleEntity> boleEntities) {
		this.context = context;
		this.boleEntities = boleEntities;
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.f_defaultimage);
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.f_defaultimage);
	}

	@Override
	public int getCount() {
		// The list given to the constructor must not be null; every count and lookup reads it
		// directly.
		return boleEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return boleEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row gets a holder; a recycled row already carries its holder in
		// the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.f_item_bolejiang, null);
			viewHolder holder = new viewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvAuthor = (TextView) convertView.findViewById(R.id.tvAuthor);
			holder.tvBoleCount = (TextView) convertView.findViewById(R.id.tvBoleCount);
			holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.iv1);
			convertView.setTag(holder);
		}
		viewHolder holder = (viewHolder) convertView.getTag();
		final BoleEntity boleEntity = boleEntities.get(position);
		holder.tvTitle.setText(boleEntity.getTitle());
		holder.tvAuthor.setText(boleEntity.getNickname());
		holder.tvBoleCount.setText("伯乐数：" + boleEntity.getBole_count());
		// Default and error images are set on every bind, so a row shows the default header while
		// loading and when the URL fails.
		holder.ivAvatar.setDefaultImageResId(R.mipmap.f_header_default);
		holder.ivAvatar.setErrorImageResId(R.mipmap.f_header_default);
		holder.ivAvatar.setImageUrl(boleEntity.getAvatar(), RequestManager.getImageLoader());
		bitmapUtils.display(holder.ivImage, boleEntity.getOne_img());
		// A new listener is set on each bind so a recycled row opens the topic now at its
		// position, not the one it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TopicDetialActivity.class);
				intent.putExtra("tid", boleEntity.getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class viewHolder {
		TextView tvTitle;
		TextView tvAuthor;
		TextView tvBoleCount;
		CircleImageView ivAvatar;
		ImageView ivImage;
	}
}
