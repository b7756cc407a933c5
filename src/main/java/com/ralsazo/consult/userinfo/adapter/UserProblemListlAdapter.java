/*
 * Adapter that lists the questions a user asked, one row per UserAskQuestionList entry in the
 * consult_viewpager_listview_adapter layout. The classification names are loaded once from a
 * string array in the constructor. Each row maps the question's numeric classification to a name
 * from that array. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.ralsazo.consult.userinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.UserAskQuestionList;

import java.util.ArrayList;

public class UserProblemListlAdapter extends BaseAdapter {

	private ArrayList<UserAskQuestionList> listsMyInfoProblemsList;

	String[] classify = null;
	
	private Context context;

	public UserProblemListlAdapter(Context context,
			ArrayList<UserAskQuestionList> listsMyInfoProblemsList) {
		super();
		this.listsMyInfoProblemsList = listsMyInfoProblemsList;
		this.context = context;
		
		// Needs a context with resources at construction time. The order of the array decides
		// which name each classification id gets.
		classify = context.getResources().getStringArray(R.array.consult_picker_data);

	}

	@Override
	public int getCount() {
		return listsMyInfoProblemsList.size();
	}

	@Override
	public Object getItem(int position) {
		return listsMyInfoProblemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserAskQuestionList question = listsMyInfoProblemsList
				.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflate the view from the layout resource
			convertView = LayoutInflater.from(context).inflate(
					R.layout.consult_viewpager_listview_adapter, null);
			// Set up the ViewHolder
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.consult_viewpager_adapter_tv);
			viewHolder.tv_cell_type = (TextView) convertView
					.findViewById(R.id.tv_cell_type);
			viewHolder.tv_cell_bs = (TextView) convertView
					.findViewById(R.id.tv_cell_bs);
			viewHolder.tv_cell_username = (TextView) convertView
					.findViewById(R.id.tv_cell_username);
			viewHolder.tv_cell_answer = (TextView) convertView
					.findViewById(R.id.tv_cell_answer);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.tv_content.setText(question.getText());
		// classification ids start at 1
		viewHolder.tv_cell_type.setText(classify[question.getClassification_id()-1]);
		// Brand and series are joined by one space. Only the text, type and brand-plus-series
		// views are filled, so the username and answer views keep their layout text.
		viewHolder.tv_cell_bs.setText(question
				.getCar_brand() + " "+question.getCar_series());
		return convertView;
	}

	class ViewHolder {
		TextView tv_content;
		TextView tv_cell_type;
		TextView tv_cell_bs;
		TextView tv_cell_username;
		TextView tv_cell_answer;

	}
}
