/*
 * Binds a list of recent-conversation Message rows to list items showing avatar, nickname, last
 * message, time and an unread badge. getView reuses recycled rows through a ViewHolder stored as
 * the row's tag, so the child lookups run only when a row is first inflated. The list is held by
 * reference, so changes the caller makes to it show up in getCount and getView.
 */
package com.ralsazo.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.model.Message;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 最近联系人列表：头像、昵称、最后一条消息、时间、未读数
 */
public class MessageAdapter extends BaseAdapter {

	private List<Message> list;
	private Context context;

	public MessageAdapter(List<Message> list, Context context) {
		this.list = list;
		this.context = context;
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
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// children are cached in a holder for later reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.chat_message_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.notRead = (TextView) convertView.findViewById(R.id.notRead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Message message = list.get(position);
		holder.name.setText(message.getFromNick());
		holder.message.setText(message.getMessage());
		holder.time.setText(DateUtils.diffTime(message.getTime()));
		// The badge shows only for counts above zero. The else branch must reset visibility
		// because a recycled row may still show the previous item's badge.
		if (message.getNotRead() > 0) {
			holder.notRead.setVisibility(View.VISIBLE);
			// Joining with an empty string makes setText get text instead of treating the int as a
			// string resource ID.
			holder.notRead.setText("" + message.getNotRead());
		} else {
			holder.notRead.setVisibility(View.GONE);
		}
		// Loads the avatar by URL into the reused ImageView with the shared display options.
		ImageLoader.getInstance().displayImage(message.getFromIcon(), holder.icon, ContansUtils.options);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name, message, time, notRead;
	}
}
