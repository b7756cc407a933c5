/*
 * Binds a list of BrandModel rows showing a letter header, a name and a logo, and highlights one
 * selected row. getPositionForSection finds the first row of a letter, and getView uses it to
 * decide whether a row shows its header. changeSelected moves the highlight and redraws the list
 * only when the position changes.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.BrandModel;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 汽车品牌列表（按首字母分组，每组第一项显示字母），选中项高亮
 */
public class BrandAdapter extends BaseAdapter {
	private List<BrandModel> list;
	private Context context;
	/**
	 * Position of the highlighted row. A value that matches no position highlights nothing.
	 */
	private int selected;

	public BrandAdapter(List<BrandModel> list, Context context, int selected) {
		this.list = list;
		this.context = context;
		this.selected = selected;
	}

	public void changeSelected(int position) {
		if (position != selected) {
			selected = position;
			notifyDataSetChanged();
		}
	}

	/** 首字母为 section 的第一项位置，没有时为 -1 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			String letter = list.get(i).getFirstLitter();
			// The int section is compared with the upper-cased first character, so callers pass a
			// character code such as 'B' (66). Brands whose letter is null or empty are skipped.
			if (letter != null && letter.length() > 0 && letter.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.brand_item, parent, false);
		}
		BrandModel brand = list.get(position);
		TextView letter = (TextView) convertView.findViewById(R.id.tv_brand_letter);
		String first = brand.getFirstLitter();
		// The header shows only on the first row of each letter group. Example: letters A, A, B
		// give headers on rows 0 and 2 and none on row 1. Here each brand's first letter must be
		// non-null and non-empty. Every call scans the list from the top.
		if (position == getPositionForSection(first.toUpperCase().charAt(0))) {
			letter.setVisibility(View.VISIBLE);
			letter.setText(first);
		} else {
			letter.setVisibility(View.GONE);
		}
		((TextView) convertView.findViewById(R.id.tv_brand_name)).setText(brand.getBname());
		ImageLoader.getInstance().displayImage(brand.getImgpath(),
				(ImageView) convertView.findViewById(R.id.iv_brand_logo), VolleyUtil.iconOptions);
		convertView.findViewById(R.id.ll_brand).setBackgroundColor(
				position == selected ? Color.parseColor("#FFEBEE") : Color.WHITE);
		return convertView;
	}
}
