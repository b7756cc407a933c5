/*
 * Binds a list of MyJinbi records to list rows, one row per record, showing its operate text, date
 * and signed num. getView inflates f_item_myjinbi only when no recycled row is offered and caches
 * the three TextViews in a viewHolder tag, so later binds only rewrite text.
 */
package com.ralsazo.jfinalbbs.demo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.api.entity.MyJinbi;
import com.ralsazo.jfinalbbs.demo.R;

import java.util.List;

public class MyJinbiAdapter extends BaseAdapter {
	private Context context;
	private List<MyJinbi> myJinbis;
	public MyJinbiAdapter(Context context, List<MyJinbi> myJinbis) {
		super();
		this.context = context;
		this.myJinbis = myJinbis;
	}

	@Override
	public int getCount() {
		return myJinbis.size();
	}

	@Override
	public Object getItem(int position) {
		return myJinbis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyJinbi myJinbi=myJinbis.get(position);
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.f_item_myjinbi, null);
			viewHolder vholder = new viewHolder();
			vholder.tvOperate=(TextView)convertView.findViewById(R.id.tvOperate);
			vholder.tvTime=(TextView)convertView.findViewById(R.id.tvTime);
			vholder.tvGold=(TextView)convertView.findViewById(R.id.tvGold);
			convertView.setTag(vholder);
		}
		viewHolder vholder = (viewHolder) convertView.getTag();
		vholder.tvOperate.setText(myJinbi.getOperate());
		vholder.tvTime.setText(myJinbi.getDate());
		// Values of zero or more get an explicit plus, so 5 shows "+5" and 0 shows "+0", while -3
		// shows "-3" from its own sign. Joining with a string also keeps setText from reading the
		// number as a resource id.
		if (myJinbi.getNum()>=0) {
			vholder.tvGold.setText("+"+myJinbi.getNum());
		}else {
			vholder.tvGold.setText(""+myJinbi.getNum());
		}
		return convertView;
	}
	//存放控件
	private class viewHolder{
		TextView tvOperate;
		TextView tvTime;
		TextView tvGold;
	}
}
