/*
 * Renders a one-to-one chat as list rows, picking the right or left bubble layout by comparing the
 * sender's account part with ChatService.MYXMPPJID. setList must run before the list is shown: it
 * stores the messages and picks the single peer avatar used for incoming rows. getView fills each
 * row with a time header, an avatar and either text or an image. Outgoing images show a progress
 * bar or a failure icon whose dialog can broadcast a resend. Tapping an image opens
 * ImageZoomActivity over every image message in the list.
 */
package com.ralsazo.chat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.model.ChatMessage;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.DateUtils;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.muiselimg.activity.ImageZoomActivity;
import com.ralsazo.muiselimg.utils.ToolUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChatMseeageAdapter extends BaseAdapter {

	Activity activity;
	List<ChatMessage> list;
	LayoutInflater inflater;
	/**
	 * Avatar URL for every message not marked "wo"; only setList assigns it, so it is null until a
	 * list with a peer icon arrives.
	 */
	String toChatIcon;

	public ChatMseeageAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		RequestManager.init(activity);
	}

	public List<ChatMessage> getList() {
		return list;
	}

	/**
	 * Keeps the list by reference and takes as peer avatar the icon of the last message whose icon
	 * is non-empty and not "wo". For icons [wo, a.png, wo, b.png] that is b.png; with no such
	 * message the earlier value stays.
	 */
	public void setList(List<ChatMessage> list) {
		this.list = list;
		List<ChatMessage> tochatMsgList = new ArrayList<ChatMessage>();
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (!TextUtils.isEmpty(list.get(i).getIcon()) && !list.get(i).getIcon().equals("wo")) {
					tochatMsgList.add(list.get(i));
				}
			}
			if (tochatMsgList.size() > 0) {
				toChatIcon = tochatMsgList.get(tochatMsgList.size() - 1).getIcon();
			}
		}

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
		final ChatMessage message = list.get(position);
		// A new row and holder are built on every call, since the layout depends on the sender.
		ViewHolder holder = new ViewHolder();
		// Only the part before '@' is compared, so "1001@host/res" matches a local JID
		// "1001@host".
		String myNum = message.getFrom().split("@")[0];
		if (myNum.equals(ChatService.MYXMPPJID.split("@")[0])) {
			convertView = inflater.inflate(R.layout.chat_item_right, null);
		} else {
			convertView = inflater.inflate(R.layout.chat_item_left, null);
		}
		holder.icon =(ImageView) convertView.findViewById(R.id.icon);
		holder.image = (ImageView) convertView.findViewById(R.id.image);
		holder.send_error = (ImageView) convertView.findViewById(R.id.send_error);
		holder.datetime = (TextView) convertView.findViewById(R.id.datetime);
		holder.textView = (TextView) convertView.findViewById(R.id.textView);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);

		if (!TextUtils.isEmpty(message.getTime())) {// 时间
			String datetime = null;
			// The first row's header uses only its own time; later rows also pass the previous
			// message's time, and an empty DateUtils result hides the header.
			if (position == 0) {
				datetime = DateUtils.diffTime(message.getTime());
			} else {
				datetime = DateUtils.diffTime(message.getTime(), list.get(position - 1).getTime());
			}
			if (!TextUtils.isEmpty(datetime)) {
				holder.datetime.setVisibility(View.VISIBLE);
				holder.datetime.setText(datetime);
			} else {
				holder.datetime.setVisibility(View.GONE);
			}
		}

		String icon = message.getIcon();
		if (!TextUtils.isEmpty(icon) && icon.equals("wo")) {
			ImageLoader.getInstance().displayImage(ContansUtils.getIcon(activity), holder.icon, ContansUtils.options);
		} else {
			ImageLoader.getInstance().displayImage(toChatIcon, holder.icon, ContansUtils.options);
		}
		if (!TextUtils.isEmpty(message.getBodyType()) && message.getBodyType().equals("image")) {
			holder.image.setVisibility(View.VISIBLE);
			holder.textView.setVisibility(View.GONE);
			final String msg = message.getMessage();
			// Outgoing images hold a local path, decoded with inSampleSize 4 to a quarter of the
			// width and height.
			if (!TextUtils.isEmpty(icon) && icon.equals("wo")) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 4;
				holder.image.setImageBitmap(BitmapFactory.decodeFile(msg, options));
				// "1" hides both indicators and also loads the path through ImageLoader, "0" shows
				// the progress bar, and any other value shows the error icon.
				if (message.getIsSend().equals("1")) {
					holder.progressBar.setVisibility(View.GONE);
					holder.send_error.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(msg, holder.image, ToolUtils.options);
				} else if (message.getIsSend().equals("0")) {
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.send_error.setVisibility(View.GONE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
					holder.send_error.setVisibility(View.VISIBLE);
					holder.send_error.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new AlertDialog.Builder(activity).setMessage("图片发送失败").setPositiveButton("重发图片", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The resend is only requested by broadcast, with the path
									// under ToolUtils.key; the row's state is not changed here.
									Intent resendIntent = new Intent(ChatService.ACTION_RESEND);
									resendIntent.putExtra(ToolUtils.key, msg);
									activity.sendBroadcast(resendIntent);

								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();

						}
					});
				}
			} else {
				ImageLoader.getInstance().displayImage(msg, holder.image, ToolUtils.options);
			}
		} else if (!TextUtils.isEmpty(message.getMessage())) {
			holder.image.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
			holder.textView.setText(message.getMessage());
		}
		// Also attached on text rows, where the image view is hidden.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String filePaths = "";
					List<String> images = new ArrayList<String>();
					Intent intent = new Intent(activity, ImageZoomActivity.class);

					// Every image message is collected in order, both into a list used to find the
					// tapped one and into a ';'-joined string for the zoom screen, whose trailing
					// ';' is then cut.
					for (int i = 0; i < list.size(); i++) {
						if (ChatMessage.IMAGE.equals(list.get(i).getBodyType())) {
							images.add(list.get(i).getMessage());
							filePaths += list.get(i).getMessage() + ";";
						}
					}
					if (filePaths.endsWith(";")) {
						filePaths = filePaths.substring(0, filePaths.length() - 1);
					}
					intent.putExtra(ToolUtils.key, filePaths);

					intent.putExtra("EXTRA_CURRENT_IMG_POSITION", 0);
					// The loop does not stop at a match, so duplicates resolve to the last: for
					// images [a, b, a], tapping a selects 2. Without a match the index stays 0.
					for (int i = 0; i < images.size(); i++) {
						if (images.get(i).equals(message.getMessage())) {
							intent.putExtra("EXTRA_CURRENT_IMG_POSITION", i);
						}
					}

					intent.putExtra("show", true);
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView icon, image, send_error;
		TextView datetime;
		TextView textView;
		ProgressBar progressBar;

	}

}
