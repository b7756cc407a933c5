/*
 * Binds question rows to a layout with one TextView, which shows each item's text.
 */
package com.ralsazo.consult.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.UserAskQuestionList;

import java.util.ArrayList;

public class ProblemListViewFragmentAdapter extends BaseAdapter{
	private ArrayList<UserAskQuestionList> lists;
	private Context context;
	private LayoutInflater inflater;
	
	public ProblemListViewFragmentAdapter(Context context,ArrayList<UserAskQuestionList> lists) {
		super();
		this.context = context;
		// Keeps the caller's list reference, so the fragments append to that list and then call
		// notifyDataSetChanged.
		this.lists = lists;
		Log.i("this.list", "this.list="+this.lists); 

		
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// A row is inflated only when no recycled view is passed in. Otherwise the recycled view's
		// TextView is looked up again, since no holder is stored in its tag.
		if(convertView == null){
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.consult_viewpager_listview_adapter, null);
			tv = (TextView) convertView.findViewById(R.id.consult_viewpager_adapter_tv);
			
		}else {
			tv = (TextView) convertView.findViewById(R.id.consult_viewpager_adapter_tv);
		}
		tv.setText(lists.get(position).getText());
		
		return convertView;
	}

}
