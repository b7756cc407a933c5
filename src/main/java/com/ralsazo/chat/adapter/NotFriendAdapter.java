/*
 * Lists contacts who are not yet mutual friends and lets the user act on each, driven by the
 * Friend's relationship string. Each relationship value sets the status text, the look and action
 * of the ok button, and whether the no button shows. The action either opens a chat or goes
 * through addFriend, which calls XmppUtils, updates the row's relationship and redraws the list.
 * The JID for every action is the friend's user number plus ContansUtils.suffix.
 */
package com.ralsazo.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.model.Friend;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.ToastUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 非好友列表信息展示
 */
public class NotFriendAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Held by reference; addFriend changes the relationship of entries in place.
	 */
	private List<Friend> list;

	public NotFriendAdapter(Context context, List<Friend> list) {
		super();
		this.context = context;
		this.list = list;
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

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NotFriendsAdapterViewHolder viewHolder;
		// Rows are recycled through the view tag, so each relationship branch sets text,
		// visibility and listener anew to replace those of a previously bound friend.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_notfriend_item_layout, null);
			viewHolder = new NotFriendsAdapterViewHolder();
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.type=(TextView) convertView.findViewById(R.id.type);

			viewHolder.desc = (TextView) convertView.findViewById(R.id.desc);
			viewHolder.ok = (TextView) convertView.findViewById(R.id.ok);
			viewHolder.no = (TextView) convertView.findViewById(R.id.no);
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (NotFriendsAdapterViewHolder) convertView.getTag();
		}
		final Friend friend = list.get(position);
		if (friend != null) {
			final String toChatName=friend.getUserNum()+ ContansUtils.suffix;
			String displayName=friend.getNickname();
			// With a nickname the display is "name(nickname)", otherwise the bare name; the "self"
			// branch later replaces it.
			if (!TextUtils.isEmpty(displayName)) {
				displayName=friend.getName()+"("+friend.getNickname()+")";
			}else
				displayName=friend.getName();
			
			viewHolder.name.setTextColor(Color.BLACK);
			viewHolder.name.setText(displayName);
			viewHolder.ok.setTag(friend);
			if (friend.equals(viewHolder.ok.getTag())) {
				// "from" means the other side asked: ok agrees with index 1, no rejects with index
				// -1, and both buttons show.
				if (friend.getRelationship().equals("from")) {
					viewHolder.desc.setText("请求添加你为好友");

					viewHolder.ok.setText("同意");
					viewHolder.ok.setBackgroundResource(R.drawable.chat_shape_add);
					viewHolder.ok.setTextColor(Color.WHITE);
					viewHolder.ok.setVisibility(View.VISIBLE);
					viewHolder.ok.setOnClickListener(new MyOnClickListener(1,
							position, toChatName));

					viewHolder.no.setVisibility(View.VISIBLE);
					viewHolder.no.setOnClickListener(new MyOnClickListener(-1,
							position, toChatName));
				} else if (friend.getRelationship().equals("to")) {
					// "to" means a request is pending; ok sends it again with index 0, the same
					// action as adding.
					viewHolder.desc.setText("等待对方同意");

					viewHolder.ok.setText("再次发送请求");
					viewHolder.ok.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.ok.setTextColor(Color.GRAY);
					viewHolder.ok.setVisibility(View.VISIBLE);
					viewHolder.ok.setOnClickListener(new MyOnClickListener(0,
							position, toChatName));

					viewHolder.no.setVisibility(View.GONE);
				} else if (friend.getRelationship().equals("both")) {
					// For "both" the ok button opens the chat screen through XmppUtils with this
					// JID, name, photo and the value 1, instead of a friend action.
					viewHolder.desc.setText("已经是好友");

					viewHolder.ok.setText("发消息");
					viewHolder.ok.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.ok.setTextColor(Color.RED);
					viewHolder.ok.setVisibility(View.VISIBLE);
					viewHolder.ok.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							XmppUtils.toChatActivity(context, toChatName, friend.getName(),friend.getPhoto(),1);

						}
					});
					viewHolder.no.setVisibility(View.GONE);
				} else if (friend.getRelationship().equals("rejected")) {
					// The rejected row clears the ok listener so a recycled button cannot still
					// fire an earlier action.
					viewHolder.desc.setText("已拒绝");

					viewHolder.ok.setText("已拒绝");
					viewHolder.ok.setBackgroundColor(Color.TRANSPARENT);
					viewHolder.ok.setTextColor(Color.GRAY);
					viewHolder.ok.setVisibility(View.VISIBLE);
					viewHolder.ok.setOnClickListener(null);

					viewHolder.no.setVisibility(View.GONE);
				} else if (friend.getRelationship().equals("none")) {
					// "none" offers adding, which sends index 0 and moves the row to "to" once the
					// call returns.
					viewHolder.desc.setText("可添加对方为好友");
					viewHolder.ok.setText("添加");
					viewHolder.ok.setBackgroundResource(R.drawable.chat_shape_add);
					viewHolder.ok.setTextColor(Color.WHITE);
					viewHolder.ok.setVisibility(View.VISIBLE);
					viewHolder.ok.setOnClickListener(new MyOnClickListener(0,
							position, toChatName));

					viewHolder.no.setVisibility(View.GONE);
				}else if(friend.getRelationship().equals("self")){				
					// The local user's own entry shows a fixed name, with ok made INVISIBLE so it
					// still takes layout space while no is GONE.
					viewHolder.desc.setText("");
					viewHolder.name.setText("我");
					viewHolder.ok.setVisibility(View.INVISIBLE);					
					viewHolder.no.setVisibility(View.GONE);
				}
			}
			if(friend.getType()==1){
				viewHolder.type.setTextColor(Color.parseColor("#FF7E00"));
				viewHolder.type.setText("用户");
			}else {
				viewHolder.type.setTextColor(Color.parseColor("#19B2FF"));
				viewHolder.type.setText("技工");
			}
			
		    ImageLoader.getInstance().displayImage(friend.getPhoto(),viewHolder.icon,ContansUtils.options);
		}
		return convertView;
	}
	/**
	 * @param index -1表示拒绝，0表示加为好友，1表示同意添加
	 * @param pos 列表条目的位置
	 * @param toChatName 
	 */
	private void addFriend(int index, int pos, String toChatName) {
		// Nothing is sent while disconnected; the user only gets a toast.
		if (XmppUtils.isConnected()) {
			try {
				String Tag="addFriend";
				
				// Logs the roster entry for the JID before acting, read from the static
				// ChatService.roster.
				Chat_LogUtils.e(Tag, "toChatName---" + toChatName
						+ ";entry---" + ChatService.roster.getEntry(toChatName));
				// The relationship is updated only after the XmppUtils call returns: -1 becomes
				// rejected, 0 becomes to, 1 becomes both. A thrown exception is logged and shown as
				// a toast, so the row keeps its old state and no redraw happens.
				if (index == -1) {
					Chat_LogUtils.i(Tag, "拒绝加为好友---" + toChatName);
					// 拒绝
					XmppUtils.rejectFriend(toChatName);
					// 改变状态
					list.get(pos).setRelationship("rejected");
				} else if (index == 0) {
					Chat_LogUtils.i(Tag, "加为好友---" + toChatName);
					// 向服务器申请添加好友
					XmppUtils.addFriend(toChatName);
					// 改变状态
					list.get(pos).setRelationship("to");

				} else if (index == 1) {
					Chat_LogUtils.i(Tag, "同意加为好友---" + toChatName);
					// 同意好友请求
					XmppUtils.agreeFriend(toChatName);
					// 改变状态
					list.get(pos).setRelationship("both");
				}
				// The redraw runs once after whichever branch ran, so the row takes its new
				// relationship layout; e.g. agreeing on a "from" row redraws it as "both" with a
				// message button.
				notifyDataSetChanged();
			} catch (Exception e) {
				Chat_LogUtils.e("addFriend", "操作失败---" + toChatName + ";" + e.toString());
				ToastUtils.showShort(context, "操作失败，请稍后重试！");
			}
		} else {
			ToastUtils.showShort(context, "聊天账号已断开连接，请稍后重试！");
		}
	}
	
	/**
	 * Captures the action, row position and JID when the row is bound; because every bind creates
	 * a new listener, the position refers to the friend currently shown.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private int index;
		private int position;
		private String toChatName;

		/**
		 * @param index
		 *            -1表示拒绝，0表示加为好友，1表示同意添加
		 */
		public MyOnClickListener(int index, int position, String toChatName) {
			super();
			this.index = index;
			this.position = position;
			this.toChatName = toChatName;
		}

		@Override
		public void onClick(View v) {
			addFriend(index, position, toChatName);
		}
	}


	/**
	 * Holds the row's views; ok and no are the two action buttons.
	 */
	class NotFriendsAdapterViewHolder {
		ImageView icon;
		TextView name, desc,type;
		TextView ok, no;

	}

}
