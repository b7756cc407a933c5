/*
 * Presents car series as list rows and sorts the given list in place when the adapter is built,
 * first by the first character of each item's section string and then by name. Each row shows a
 * network image, the name, and a section label. The label is visible only on the first row whose
 * section string equals its own, which getView finds by pairing getSectionForPosition with
 * getPositionForSection.
 */
package com.ralsazo.consult.cars;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.CarSeries;
import com.ralsazo.dataprocess.volley.RequestManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CarSeriesAdapter extends BaseAdapter {
	private ArrayList<CarSeries> listCarSeries;
	private Context context;
	public CarSeriesAdapter(ArrayList<CarSeries> listCarSeries,Context context) {
		// Sections compare by the char code of their first character, e.g. 'A' against 'C' gives
		// 65 - 67 = -2. Equal first characters fall back to String.compareTo on the names. Each
		// section string must be non-empty, or charAt(0) throws.
		Comparator<CarSeries> compare = new Comparator<CarSeries>() {
			@Override
			public int compare(CarSeries carone, CarSeries cartwo) {
				char one = carone.getSec_char().charAt(0);
				char two = cartwo.getSec_char().charAt(0);
				String stringone = carone.getName();
				String stringtwo = cartwo.getName();
				return one != two ? one - two : stringone
						.compareTo(stringtwo);

			}
		};

		// The caller's list itself is sorted and then kept as the backing list.
		Collections.sort(listCarSeries, compare); // 排序
		this.listCarSeries = listCarSeries;
		this.context = context;
	}

	@Override
	public int getCount() {
		return listCarSeries.size();
	}

	@Override
	public Object getItem(int arg0) {
		return listCarSeries.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SeriesViewHolder viewHolder = null;
		CarSeries content = listCarSeries.get(position);
		if (convertView == null) {
			viewHolder = new SeriesViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.consult_carseries_selector_listview_adapter, null);

			viewHolder.tvImag = (NetworkImageView) convertView
					.findViewById(R.id.iv_carseries);
			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.carseries_title);
			viewHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.carseries_catalog);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SeriesViewHolder) convertView.getTag();

		}
		String section = getSectionForPosition(position);

		// With sections A, A, B, position 1 finds first index 0 and hides its label, while
		// position 2 finds index 2 and shows B.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(content.getSec_char());
		} else {
			// Visibility is set on every bind because a recycled row may still carry the label
			// from an earlier position.
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		String pic = listCarSeries.get(position).getPic();
		viewHolder.tvImag.setImageUrl(pic, RequestManager.getImageLoader());
		viewHolder.tvTitle.setText(listCarSeries.get(position).getName());
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {

		return super.isEnabled(position);
	}

	public String getSectionForPosition(int position) {
		return listCarSeries.get(position).getSec_char();
	}

	/**
	 * Scans linearly for the first row with an equal section string and returns -1 when none
	 * matches.
	 */
	public int getPositionForSection(String section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = listCarSeries.get(i).getSec_char();
			if (sortStr.equals(section)) {
				return i;
			}
		}

		return -1;
	}

	static final class SeriesViewHolder {

		NetworkImageView tvImag;
		TextView tvTitle;
		TextView tvLetter;
	}

}
