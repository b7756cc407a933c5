/*
 * Binds a list of GoodsForSales items to sale rows, reusing each row's views through a ViewHolder
 * stored as the row's tag. getView fills the text and store-type icon, loads the product image
 * through getBitmap, and writes the time left until the sale ends through updateView. getBitmap
 * and the constructor share cachePath, which is both the BitmapUtils disk cache directory and the
 * key prefix the name generator strips. The countdown text is computed only when updateView runs,
 * so it does not change between binds. Tapping a row's go button opens DetailPageActivity with the
 * product code as "childItemId".
 */
package com.ralsazo.chebymall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.model.GoodsForSales;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GoodsForSalesAdapter extends BaseAdapter {
	ArrayList<GoodsForSales> al_gfs;
	Context context;
	BitmapUtils bitmapUtils;
	String cachePath;
	Date curDate;

	public GoodsForSalesAdapter(Context _context,
			ArrayList<GoodsForSales> _al_gfs) {
		this.al_gfs = _al_gfs;
		this.context = _context;
		// External-storage folder passed to BitmapUtils as its disk cache; getBitmap prefixes
		// cache keys with the same path, so the two must stay in sync.
		cachePath = Environment.getExternalStorageDirectory() + "/"
				+ "cacheFileDir";
		bitmapUtils = new BitmapUtils(context, cachePath);

	}

	@Override
	public int getCount() {
		return al_gfs.size();
	}

	@Override
	public Object getItem(int position) {
		return al_gfs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final GoodsForSales gfs = al_gfs.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview_cell_for_sales, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_sales_goods = (ImageView) convertView
					.findViewById(R.id.iv_sales_goods);
			viewHolder.iv_sales_storetype = (ImageView) convertView
					.findViewById(R.id.iv_sales_storetype);
			viewHolder.tv_sales_storeName = (TextView) convertView
					.findViewById(R.id.tv_sales_storeName);
			viewHolder.tv_sales_title = (TextView) convertView
					.findViewById(R.id.tv_sales_title);
			viewHolder.tv_sales_new_price = (TextView) convertView
					.findViewById(R.id.tv_sales_new_price);
			viewHolder.tv_sales_old_price = (TextView) convertView
					.findViewById(R.id.tv_sales_old_price);
			viewHolder.tv_sales_left_time = (TextView) convertView
					.findViewById(R.id.tv_sales_left_time);
			viewHolder.tv_go_sales = (TextView) convertView
					.findViewById(R.id.tv_go_sales);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		getBitmap(viewHolder.iv_sales_goods, gfs.getProImg());
		// A store type of exactly "0" gets the ziying badge and every other value gets disanfang;
		// the badge is set on every bind so a recycled row never keeps the previous item's badge.
		if (gfs.getStoreType().equals("0")) {
			viewHolder.iv_sales_storetype.setImageResource(R.drawable.ziying);
		} else {
			viewHolder.iv_sales_storetype.setImageResource(R.drawable.disanfang);
		}
		viewHolder.tv_sales_storeName.setText(gfs.getStoreName());
		viewHolder.tv_sales_title.setText(gfs.getTitle());
		viewHolder.tv_sales_new_price.setText("¥" + gfs.getNewPrice());
		viewHolder.tv_sales_old_price.setText("¥" + gfs.getOldPrice());
		// OR-ing keeps the paint's existing flags and adds strike-through; the flag stays on the
		// recycled row's paint, so setting it again on reuse changes nothing.
		viewHolder.tv_sales_old_price.getPaint().setFlags(
				viewHolder.tv_sales_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.tv_sales_left_time = (TextView) convertView
				.findViewById(R.id.tv_sales_left_time);
		viewHolder.tv_go_sales = (TextView) convertView
				.findViewById(R.id.tv_go_sales);
		// The listener is replaced on every bind so the click uses this position's gfs rather than
		// the item the recycled row was first created for.
		viewHolder.tv_go_sales.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, DetailPageActivity.class);
				i.putExtra("childItemId", gfs.getProCode());
				context.startActivity(i);
			}
		});
		updateView(gfs.getEndTime(), viewHolder);
		return convertView;
	}

	/**
	 * Looks up the image under the key cachePath + "/" + url, showing it from that key when a
	 * cached file exists and from url otherwise. The generator strips a leading cachePath + "/"
	 * from a key, so both keys map to the same file name url; for example, "<cachePath>/a.jpg" and
	 * "a.jpg" both name the file "a.jpg". The generator is installed again on every call, before
	 * the lookup that depends on it.
	 */
	public void getBitmap(View v, final String url) {
		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {

			@Override
			public String generate(String arg0) {
				return arg0.startsWith(cachePath + "/") ? arg0
						.substring(cachePath.length() + 1) : arg0;
			}
		});
		File file = bitmapUtils.getBitmapFileFromDiskCache(cachePath + "/"
				+ url);
		if (file == null) {
			bitmapUtils.display(v, url);
		} else {
			bitmapUtils.display(v, cachePath + "/" + url);
		}
	}

	class ViewHolder {
		TextView tv_sales_storeName;
		ImageView iv_sales_storetype;
		ImageView iv_sales_goods;
		TextView tv_sales_title;
		TextView tv_sales_new_price;
		TextView tv_sales_old_price;
		TextView tv_sales_left_time;
		TextView tv_go_sales;

	}

	/**
	 * Parses endTime as "yyyy-MM-dd HH:mm:ss" and splits the time left into days, hours, minutes
	 * and seconds, clamping past end times to zero. For example, a diff of 90061000 ms gives 1 day
	 * (86400000), then 3600000 for 1 hour, 60000 for 1 minute and 1 second left, shown as
	 * "01天01:01:01". If parsing fails, the exception is printed and the text is left as it was.
	 */
	public void updateView(final String endTime, final ViewHolder viewHolder) {
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			curDate = new Date(System.currentTimeMillis());
			long diff = Math.max(0, df.parse(endTime).getTime() - curDate.getTime());
			long day = diff / (24 * 60 * 60 * 1000);
			long hour = (diff - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
			long min = (diff - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000)
					/ (60 * 1000);
			long sec = (diff - day * 24 * 60 * 60 * 1000 - hour * 60 * 60 * 1000 - min * 60 * 1000) / 1000;
			Log.i("ltmmmm", day + ":" + hour + ":" + min + ":" + sec);
			String td = "" + day;
			String th = "" + hour;
			String tm = "" + min;
			String ts = "" + sec;
			// Padding adds one zero only below 10, so a value of 100 days or more prints all of
			// its digits.
			td = day < 10 ? ("0" + td) : td;
			th = hour < 10 ? ("0" + th) : th;
			tm = min < 10 ? ("0" + tm) : tm;
			ts = sec < 10 ? ("0" + ts) : ts;
			viewHolder.tv_sales_left_time.setText(td + "天" + th + ":" + tm
					+ ":" + ts);
			viewHolder.tv_sales_left_time.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
