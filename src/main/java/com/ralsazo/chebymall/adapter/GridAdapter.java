/*
 * Backs a category grid from three parallel lists indexed by position: display names, image URLs
 * and ids. getCount uses the name list, so the URL and id lists must be at least as long. Each
 * cell shows its name and id and loads its icon through the shared ImageLoader. Tapping the cell's
 * classify_all view passes the cell's id and name to SortFragment.gridintent, which handles the
 * rest.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.SortFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {

	private ArrayList<String> mNameList = new ArrayList<String>();
	private ArrayList<String> mDrawableList = new ArrayList<String>();
	private ArrayList<String> mIdList = new ArrayList<String>();
	private LayoutInflater mInflater;
	private SortFragment msortFragment;
	private Context mContext;
	LinearLayout.LayoutParams params;
	/**
	 * Icons are cached in memory and decoded as RGB_565, which uses 2 bytes per pixel instead of 4
	 * for ARGB_8888, halving bitmap memory for the grid.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()

	.cacheInMemory(true)

	.bitmapConfig(Bitmap.Config.RGB_565)

	.build();

	public GridAdapter(SortFragment sortFragment, Context context,
			ArrayList<String> nameList, ArrayList<String> drawableList,
			ArrayList<String> idList) {

		mNameList = nameList;
		mDrawableList = drawableList;
		mContext = context;
		msortFragment = sortFragment;
		mIdList = idList;
		this.mInflater = LayoutInflater.from(context);
		params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
	}

	public int getCount() {

		return mNameList.size();
	}

	public Object getItem(int position) {

		return mNameList.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.classify_gridview, null);
			viewTag = new ItemViewTag(
					(ImageView) convertView.findViewById(R.id.grid_icon),
					(TextView) convertView.findViewById(R.id.grid_name),
					(TextView) convertView.findViewById(R.id.grid_id));

			convertView.setTag(viewTag); // 绑定ViewHolder对象

		} else {

			viewTag = (ItemViewTag) convertView.getTag();// 取出ViewHolder对象
		}
		// 设置数据到UI
		viewTag.mName.setText(mNameList.get(position));
		viewTag.mId.setText(mIdList.get(position));
		// Copied into final locals so the click listener below captures this position's values.
		final String id = mIdList.get(position);
		final String name = mNameList.get(position);
		ImageLoader.getInstance().displayImage(mDrawableList.get(position),
				viewTag.mIcon, options);
		// The listener is set again on each bind so a recycled cell sends its current id and name,
		// not the ones from when it was inflated.
		convertView.findViewById(R.id.classify_all).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						msortFragment.gridintent(v, id, name);

					}
				});
		return convertView;
	}

	// 内部类,将ImageView,TextView定义在一个类中
	class ItemViewTag {
		protected TextView mName;
		protected ImageView mIcon;
		protected TextView mId;

		/**
		 * Holds the three views found once at inflation, so later binds skip findViewById for
		 * them.
		 */
		public ItemViewTag(ImageView icon, TextView name, TextView id) {
			this.mName = name;
			this.mIcon = icon;
			this.mId = id;
		}
	}

}
