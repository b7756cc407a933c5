/*
 * Supplies the series list on the right. Each row shows a SeriesModel's name and subtitle and
 * loads its picture from pic_url through the shared ImageLoader with VolleyUtil.options. The owner
 * replaces the shown series with notifyData, which stores the new list and asks attached views to
 * redraw at once; a null list gives zero rows.
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.SeriesModel;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 右侧车系列表：图片、名称、副标题
 */
public class RightAdapter extends BaseAdapter {
	private Context context;
	private List<SeriesModel> list;

	public RightAdapter(Context context, List<SeriesModel> list, int type) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Replaces the backing list by reference and redraws; passing null empties the list.
	 */
	public void notifyData(List<SeriesModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.right_item, parent, false);
		}
		SeriesModel series = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_series_name)).setText(series.getSeries_name());
		((TextView) convertView.findViewById(R.id.tv_second_chart)).setText(series.getSecond_chart());
		// Called on every bind so a recycled row's image view is pointed at this series' URL and
		// not at the URL of the row it showed before.
		ImageLoader.getInstance().displayImage(series.getPic_url(),
				(ImageView) convertView.findViewById(R.id.iv_series_pic), VolleyUtil.options);
		return convertView;
	}
}
