/*
 * Renders group chat messages as list rows, choosing the right or left bubble by comparing the
 * sender's account part before '@' with the local account. Each row shows the message text, the
 * sender's nickname, an avatar and a time header computed against the previous message. Messages
 * whose icon is "wo" show the local account's avatar; the rest load the icon stored on the
 * message.
 */
package com.ralsazo.chat.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.model.GroupMessage;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.DateUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 群聊消息列表
 */
public class GroupMseeageAdapter extends BaseAdapter {

	Context context;
	List<GroupMessage> list;
	LayoutInflater inflater;

	public GroupMseeageAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public List<GroupMessage> getList() {
		return list;
	}

	public void setList(List<GroupMessage> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
 // A list that was never set counts as empty, so the adapter can be attached before setList.
 return list==null?0:list.size();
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
		GroupMessage message = list.get(position);

		// A new holder and row are created on every call because the layout depends on the sender;
		// nothing is kept in the view tag.
		ViewHolder holder = new ViewHolder();
		String myNum = message.getFrom().split("@")[0];
		if (myNum.equals(ChatService.MYXMPPJID.split("@")[0])) {
			convertView = inflater.inflate(R.layout.chat_item_right, null);
		} else {
			convertView = inflater.inflate(R.layout.chat_item_left, null);
		}

		 holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		 holder.user=(TextView) convertView.findViewById(R.id.user);
		 
	holder.datetime=(TextView) convertView.findViewById(R.id.datetime);
		 holder.textView = (TextView) convertView .findViewById(R.id.textView);

		 if(!TextUtils.isEmpty(message.getMessage())) 
		holder.textView.setText(message.getMessage());
		if(!TextUtils.isEmpty(message.getTime())) {
			String datetime=null;
			// The first row's header uses only its own time; later rows compare with the previous
			// message, and an empty DateUtils result hides the header.
			if (position == 0) {
				datetime=DateUtils.diffTime(message.getTime());
			} else {
				datetime=DateUtils.diffTime(message.getTime(), list.get(position - 1).getTime());
			}
			if(!TextUtils.isEmpty(datetime)) {
				holder.datetime.setVisibility(View.VISIBLE);
				holder.datetime.setText(datetime);
			}else {
				holder.datetime.setVisibility(View.GONE);
			}
		}
		holder.user.setVisibility(View.VISIBLE);
		if(!TextUtils.isEmpty(message.getNickName()))
		holder.user.setText(message.getNickName());
		 
		
        // Comparing from the literal side means a null icon takes the else branch instead of
        // throwing.
        if("wo".equals(message.getIcon())){
        	ImageLoader.getInstance().displayImage(ContansUtils.getIcon(context),holder.icon,ContansUtils.options);
        
        }else
        	ImageLoader.getInstance().displayImage(message.getIcon(),holder.icon,ContansUtils.options);
        	
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView user,datetime;
		TextView textView;
	}

}
