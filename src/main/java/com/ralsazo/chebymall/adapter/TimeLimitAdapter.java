/*
 * Feeds a list view from a fixed list of three identical title strings, drawing every row with the
 * same drawable and the same price text. getView inflates the row layout only when no recycled
 * view is offered. It then caches the row's three child views in a TimeLimitHolder set as the
 * view's tag, and reuses that holder on later calls.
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

import java.util.ArrayList;

public class TimeLimitAdapter extends BaseAdapter{

	ArrayList<String>list = new ArrayList<String>();
	Context context;
	public TimeLimitAdapter(Context c){
		list.add("示例轮毂");
		list.add("示例轮毂");
		list.add("示例轮毂");
		context =c;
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
		// Uses the position as the id, so an id names a slot, not an entry.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeLimitHolder tlh;
		if(convertView==null){
			tlh =new TimeLimitHolder();
			// Inflating with a null parent drops the root's XML layout parameters.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_timelimitadapter,null);
			tlh.time_limit_pic = (ImageView) convertView.findViewById(R.id.time_limit_pic);
			tlh.time_limit_title = (TextView) convertView.findViewById(R.id.time_limit_title);
			tlh.time_limit_price = (TextView) convertView.findViewById(R.id.time_limit_price);
			convertView.setTag(tlh);
		}else{
			tlh = (TimeLimitHolder) convertView.getTag();
		}
		tlh.time_limit_pic.setImageResource(R.drawable.lungu);
		tlh.time_limit_title.setText(list.get(position));
		tlh.time_limit_price.setText("￥700.00");
		return convertView;
	}

	class TimeLimitHolder{
		ImageView time_limit_pic;
		TextView time_limit_title;
		TextView time_limit_price;
	}
}
