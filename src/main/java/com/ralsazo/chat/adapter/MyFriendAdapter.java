/*
 * Binds a friend list split into letter sections: each row shows the name, an optional nickname, a
 * role label and an avatar, and a letter header appears on the first row of every run of names
 * sharing a pinyin initial. getSectionForPosition maps a letter to the first row whose name starts
 * with it. Headers are decided by comparing each row only with the one above, so the list must
 * already be ordered by pinyin for each letter to head a single group.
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
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.PingYinUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyFriendAdapter extends BaseAdapter {

	List<Friend> friends;
	Context context;
	class ViewHolder { // 自定义控件集合
		public TextView tv_letter;
		public ImageView icon;
		public TextView name,nickname;
		public TextView type;
	}

	public MyFriendAdapter(Context context) {
		this.context = context;
	}

	public MyFriendAdapter(List<Friend> friends, Context context) {
		this.friends = friends;
		this.context = context;
	}

	public List<Friend> getFriends() {
		return friends;
	}

	public void setFriends(List<Friend> friends) {
		this.friends = friends;
	}

	@Override
	public int getCount() {
 return friends==null?0:friends.size();
	}

	@Override
	public Object getItem(int position) {
		return friends==null?null:friends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		
		// Rows are recycled: the holder lives in the view's tag, so every field set below is set
		// on every call to overwrite the previous friend's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chat_isfriend_item_layout, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_letter = (TextView) convertView
					.findViewById(R.id.tv_letter);
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.name);
			viewHolder.nickname = (TextView) convertView
					.findViewById(R.id.nickname);
			viewHolder.type=(TextView) convertView.findViewById(R.id.type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 如果上一个条目的首字母和当前条目的首字母不一致，
		// 将当前条目的首字母显示出来，否则，隐藏起来
		if (position != 0) {
			// Example: names with pinyin "Li", "Liu", "Wang" give headers L, none, W.
			if (!getFirstLetter(friends.get(position - 1).getName())
					.equals(getFirstLetter(friends.get(position).getName()))) {
				// 不相等
				viewHolder.tv_letter.setVisibility(View.VISIBLE);

				viewHolder.tv_letter.setText(PingYinUtil
						.getPingYin(friends.get(position).getName())
						.toUpperCase().substring(0, 1));
			} else {
				// 相等
				viewHolder.tv_letter.setVisibility(View.GONE);
			}
		} else { // 第一个条目的首字母一定会显示出来
			viewHolder.tv_letter.setVisibility(View.VISIBLE);
			viewHolder.tv_letter.setText(PingYinUtil
					.getPingYin(friends.get(position).getName()).toUpperCase()
					.substring(0, 1));
		}
		Friend friend=friends.get(position);
		String nickname=friend.getNickname();
		String name=friend.getName();
		// The nickname appears in parentheses only when it is non-empty and differs from the name;
		// otherwise its view is cleared so a recycled row shows nothing.
		if (TextUtils.isEmpty(nickname)||nickname.equals(name)) {
			viewHolder.name.setText(name);
			viewHolder.nickname.setText("");
		}else{
			viewHolder.name.setText(name);
			viewHolder.nickname.setText("("+nickname+")");
		}
		
		// Type 1 gets the orange label; every other value gets the blue one.
		if(friend.getType()==1){
			viewHolder.type.setTextColor(Color.parseColor("#FF7E00"));
			viewHolder.type.setText("用户");
		}else {
			viewHolder.type.setTextColor(Color.parseColor("#19B2FF"));
			viewHolder.type.setText("技工");
		}
		ImageLoader.getInstance().displayImage(friend.getPhoto(),viewHolder.icon,ContansUtils.options);
		return convertView;
	}

	/**
	 * @param str
	 * @return str的拼音首字母
	 */
	private String getFirstLetter(String str) {
		// 获取字符串的首字母。和str拼音的首字母
		return str==null?null:PingYinUtil.getPingYin(str).substring(0, 1)
				.toUpperCase();
	}

	/**
	 * 根据首字母，返回该字母在集合中第一次出现的位置
	 */
	public int getSectionForPosition(char ch) {
		// Linear scan returning the first index whose upper-cased pinyin starts with ch, or -1
		// when the list is unset or no name matches; names with empty pinyin are skipped.
		if (friends!=null) {
			for (int i = 0; i < friends.size(); i++) {
				String str = PingYinUtil.getPingYin(friends.get(i).getName());
				if (!TextUtils.isEmpty(str)) {
					char firstChar = str.toUpperCase().charAt(0);
					if (firstChar == ch) {
						return i;
					}
				}
				
			}
		}
		
		return -1;
	}

}
