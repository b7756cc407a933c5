/*
 * Shows one conversation, either one-to-one (type 1) or group (type 2), and sends text and images
 * over the XMPP connection that ChatService holds. Stored history and unread state go through
 * XmppUtils.utils. refreash reloads that history into a new adapter, marks the conversation read,
 * broadcasts the remaining unread count and scrolls to the end, and nearly every action finishes
 * by calling it. Text is sent at once by sendMsg. Images are first recorded locally, then uploaded
 * by RequestByTask, and each returned URL is sent through sendImg. Connection callbacks and
 * lifecycle methods show or hide loading_layout, and onClick reads its visibility as the offline
 * signal.
 */
package com.ralsazo.chat.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.adapter.ChatMseeageAdapter;
import com.ralsazo.chat.adapter.GroupMseeageAdapter;
import com.ralsazo.chat.callback.ICallBackConnect;
import com.ralsazo.chat.callback.ICallBackMsg;
import com.ralsazo.chat.model.ChatMessage;
import com.ralsazo.chat.model.GroupMessage;
import com.ralsazo.chat.model.MyPacketExtension;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.DateUtils;
import com.ralsazo.chat.utils.NotificationUtils;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.muiselimg.utils.RequestByTask;
import com.ralsazo.muiselimg.utils.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The type extra picks between the single-chat path (list, chatAdapter, toChatJID) and the group
 * path (glist, groupAdapter, muc).
 */
public class ChatActivity extends BaseActivity {
	private List<ChatMessage> list;
	private ListView listview_chat;
	private EditText edit_chat;
	private String myIcon, myNick;
	private MultiUserChatManager manager;
	private MultiUserChat muc;
	// type=1,单聊，type=2群聊
	private int type;
	private GroupMseeageAdapter groupAdapter;
	private List<GroupMessage> glist;
	private boolean notNetwork;
	private ChatMseeageAdapter chatAdapter;
	private LinearLayout loading_layout;
	private LinearLayout chat_popWindow;
	// 图片集合
	private Map<String, File> fileMap = new HashMap<String, File>();
	/**
	 * toChatJID is set only for type 1; in group mode it stays null and toChatName is used as the
	 * room address.
	 */
	private String toChatJID, toChatName, toChatNick, toChatIcon;
	/**
	 * Image paths waiting to be uploaded, capped at 5 by onActivityResult and cleared when the
	 * upload callback finishes.
	 */
	private List<String> filePaths = new ArrayList<String>();
	private String filePath = "";
	/**
	 * On ACTION_RESEND the pending list is replaced by the single path in the intent, and that
	 * image goes through upload again. The receiver is registered in onResume only while
	 * connected.
	 */
	private BroadcastReceiver resendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// 重新发送
				if (intent.getAction().equals(ChatService.ACTION_RESEND)) {
					filePaths.clear();
					String path = intent.getStringExtra(ToolUtils.key);
					filePaths.add(path);
					LogUtils.i("uploadImages-:RESEND", filePaths.toString());
					upload();
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		// 设置输入法模式
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		chat_popWindow = (LinearLayout) findViewById(R.id.chat_popWindow);
		// isConnected and disConn come from BaseActivity; the overlay stays visible until a
		// connect callback hides it.
		if (isConnected) {
			loading_layout.setVisibility(View.GONE);
		} else {
			loading_layout.setVisibility(View.VISIBLE);
			disConn();
		}
		init();
	}

	/**
	 * The view lookups and the type read must run before refreash, because refreash sets
	 * listview_chat's adapter and branches on type.
	 */
	private void init() {
		initXmpp();
		initSendImg();
		listview_chat = (ListView) findViewById(R.id.list_chat);
		edit_chat = (EditText) findViewById(R.id.edit_chat);
		listview_chat.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (chat_popWindow != null)
					chat_popWindow.setVisibility(View.VISIBLE);
				SystemUtils.hideInput(ChatActivity.this);
				// Returning false leaves the touch unconsumed, so the list still scrolls after the
				// input is hidden.
				return false;
			}
		});

		// A missing extra defaults to one-to-one chat.
		type = getIntent().getIntExtra("type", 1);

		myIcon = ContansUtils.getIcon(getApplicationContext());
		myNick = ContansUtils.getNick(getApplicationContext());
		if (myNick == null) {
			myNick = "default";
		}
		if (myIcon == null) {
			myIcon = "";
		}

		// One-to-one names are lowercased and split into name and JID. For example, "Alice@host"
		// gives JID "alice@host" and name "alice", while "bob" gives "bob" plus
		// ContansUtils.suffix. The "toChatName" extra must be present, or the calls on it throw
		// before the empty check.
		if (type == 1) {
			toChatName = getIntent().getStringExtra("toChatName").toLowerCase();
			if (toChatName.contains("@")) {
				toChatJID = toChatName;
				toChatName = toChatName.split("@")[0];
			} else {
				toChatJID = toChatName + ContansUtils.suffix;
			}
		} else {
			toChatName = getIntent().getStringExtra("toChatName");
		}

		// An empty name stops here, and the return skips the listener setup and the first
		// refreash.
		if (toChatName.length() < 1) {
			ToastCenterUtil.errorShowLong(activity, "参数为空！");
			finish();
			return;
		}

		toChatNick = getIntent().getStringExtra("toChatNick");

		setTitle(ChatActivity.this, toChatNick);

		toChatIcon = getIntent().getStringExtra("toChatIcon");

		Chat_LogUtils.i(TAG, "intentInfo---myNick:" + myNick + ",myIcon:"
				+ myIcon + ",toChatName:" + toChatName + ",toChatJID:"
				+ toChatJID + ",toChatIcon:" + toChatIcon + ",toChatNick:"
				+ toChatNick);
		setButtomClickListener("清空", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.hideInput(ChatActivity.this);
				clear();
			}
		});
		refreash();
	}

	/**
	 * 初始化xmpp
	 */
	private void initXmpp() {
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		// This runs from onCreate (through init) and again on every onResume, so both callbacks
		// are registered each time.
		if (XmppUtils.isConnected() && loading_layout != null) {
			loading_layout.setVisibility(View.GONE);
		}
		XmppUtils.registerConnect(new ICallBackConnect() {

			@Override
			public void connect(boolean isConnected) {
				if (isConnected) {
					if (loading_layout != null) {
						loading_layout.setVisibility(View.GONE);
					}
				} else {
					if (loading_layout != null) {
						loading_layout.setVisibility(View.VISIBLE);
						disConn();
					}
				}
			}
		});

		// When new messages arrive, the view reloads only if some are unread in this conversation;
		// that reload also marks them read. Otherwise a system notification is posted.
		XmppUtils.registerMsgCount(new ICallBackMsg() {

			@Override
			public void msgCount(int count) {
				if (count > 0) {
					int noRead = XmppUtils.utils.getNotReadCount(toChatName,
							type);
					if (noRead > 0) {
						setTitle(ChatActivity.this, toChatNick);
						refreash();
					} else {
						NotificationUtils.notify(getApplicationContext(), "聊天消息",
								"接收到新的消息");
					}
				}
			}
		});
	}

	/** 定位到指定位置 */
	private void locate() {

		// Selecting the last row scrolls the list to the newest message. An empty list is left
		// alone.
		int count = listview_chat.getCount();
		if (count > 0) {
			listview_chat.setSelection(count - 1);
		}
	}

	/**
	 * A new adapter is built on each call, not updated in place. In group mode, a connected
	 * session also joins the room here, and that gives sendMsg and sendImg the muc they use for
	 * type 2.
	 */
	private void refreash() {
		if (type == 1) {
			// 单聊消息
			list = XmppUtils.utils.showCollector(toChatName);
			Chat_LogUtils.i(TAG, toChatName + "的单聊记录---" + list.size() + ":"
					+ list.toString());
			chatAdapter = new ChatMseeageAdapter(this);
			chatAdapter.setList(list);
			listview_chat.setAdapter(chatAdapter);
			chatAdapter.notifyDataSetChanged();
		} else {
			// 群聊消息
			glist = XmppUtils.utils.showGroupCollector(toChatName);
			Chat_LogUtils.i(TAG, toChatName + "的群聊记录---" + glist.size() + ":"
					+ glist.toString());
			groupAdapter = new GroupMseeageAdapter(this);
			// An empty group history leaves the new adapter without a list.
			if (glist.size() > 0) {
				groupAdapter.setList(glist);
			}
			listview_chat.setAdapter(groupAdapter);
			if (isConnected) {
				manager = MultiUserChatManager
						.getInstanceFor(ChatService.conn);
				muc = manager.getMultiUserChat(toChatName);
				try {
					muc.join(ChatService.MYXMPPJID);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		// Marking read comes before counting, so the broadcast count leaves out this conversation.
		XmppUtils.utils.setIsRead(toChatName, type);

		Intent intent = new Intent(ChatService.ACTION_MESSAGE);
		int count = XmppUtils.utils.getNotReadMsgCount();
		Chat_LogUtils.i(TAG, "发送新消息广播---" + count);
		// The "count" extra is added only when something is still unread; with zero, receivers get
		// the action with no extra.
		if (count > 0) {
			intent.putExtra("count", count);
		}
		sendBroadcast(intent);
		Chat_LogUtils.i(TAG, "新消息已读---getAllNotReadMsg:"
				+ XmppUtils.utils.getNotReadMsgCount());
		locate();

		NotificationUtils.cancelNotify(activity);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.send_msg) {
			String msg = edit_chat.getText().toString();
			if (!TextUtils.isEmpty(msg)) {
				// A visible loading overlay means disconnected, and then the text stays in the
				// box.
				if (!loading_layout.isShown()) {
					sendMsg(msg);
					refreash();
					edit_chat.setText("");
				} else {
					ToastCenterUtil.warningShowLong(activity,
							"聊天账号已断开连接，请稍后重试！");
				}
			}
		}
		if (v.getId() == R.id.clear) {
			clear();
		}
	}

	/**
	 * Builds one Smack message whose extension carries the send time, own nickname and icon. It is
	 * stored locally only after sendMessage returns, so a NotConnectedException leaves no history
	 * entry.
	 */
	private void sendMsg(String msg) {
		if (XmppUtils.isConnected()) {
			String date = DateUtils.format(new Date());
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
			message.setBody(msg);
			message.setFrom(ChatService.conn.getUser());
			message.setTo(toChatName);
			MyPacketExtension extension = new MyPacketExtension(date, myNick,
					myIcon);
			message.addExtension(extension);
			// type 1,chat;type 2,groupchat;
			switch (type) {
			case 1:
				try {
					// An offline contact is only logged; the message is still sent, for the server
					// to deliver later.
					Presence presence = (ChatService.roster.getPresence(toChatJID));
					if (presence.getType() == Presence.Type.unavailable) {
						Chat_LogUtils.e(TAG, toChatNick + "--JID" + toChatJID
								+ "已离线");
					}
					Chat chat = ChatService.chatManager.createChat(toChatJID);

					chat.sendMessage(message);
					// The sender is stored as "wo" and the owner id is the part of MYXMPPJID
					// before '@'. t_chatID then updates this conversation's last-message summary.
					XmppUtils.utils.t_chat_collect(
							ChatService.MYXMPPJID.split("@")[0], toChatName,
							"wo", date, msg, ChatMessage.TEXT, "1", "1");

					XmppUtils.utils.t_chatID(toChatName, toChatNick, toChatIcon,
							date, msg, type);
				} catch (SmackException.NotConnectedException e) {
					Chat_LogUtils.i(TAG, "连接异常---" + e.getMessage().toString());
					ToastCenterUtil.warningShowLong(activity, "聊天账号已断开连接，请稍后重试！");
					e.printStackTrace();
				}
				break;

			case 2:
				try {
					// muc is assigned only by refreash in group mode while connected.
					muc.sendMessage(message);
					XmppUtils.utils.t_groupChat_collect(toChatName,
							ChatService.MYXMPPJID.split("@")[0], myNick, "wo",
							date, msg, "1");
				} catch (SmackException.NotConnectedException e) {
					Chat_LogUtils.i(TAG, "连接状态---" + XmppUtils.connStatus);
					Chat_LogUtils.i(TAG, "连接异常---" + e.getMessage().toString());
					ToastCenterUtil.warningShowLong(activity, "聊天账号已断开连接，请稍后重试！");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			Chat_LogUtils.i(TAG, "MyMsg---" + message.toXML().toString());
			refreash();

		} else {
			ToastCenterUtil.warningShowLong(getApplicationContext(),
					"聊天账号已断开连接，请稍后重试！");
		}
	}

	// 需要弹出提示框
	private void clear() {
		// 创建提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定清空聊天记录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (type) {
				// 清空单聊记录
				case 1:
					// One-to-one clearing also resets the conversation summary to an empty text
					// stamped now; group clearing removes history only.
					XmppUtils.utils.clearHistory(toChatName);
					// 清空最后一条消息记录
					XmppUtils.utils.t_chatID(toChatName, toChatNick, toChatIcon, DateUtils.format(new Date()), "", type);
					break;
				// 清空群聊记录
				case 2:
					XmppUtils.utils.clearGroupHistory(toChatName);
					break;
				default:
					break;
				}
				refreash();
				ToastCenterUtil.sucessShowShort(activity, "聊天记录已清空!");
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// 显示
		builder.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!XmppUtils.isConnected()) {
			if (loading_layout != null) {
				loading_layout.setVisibility(View.VISIBLE);
				disConn();
			}
		} else {
			// The resend receiver is registered only while connected, so resends cannot start
			// uploads while offline.
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ChatService.ACTION_RESEND);
			registerReceiver(resendReceiver, intentFilter);
		}
		// 注册connxmpp接口回调
		initXmpp();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The try covers the case where onResume skipped registration, where unregisterReceiver
		// throws IllegalArgumentException.
		try {
			unregisterReceiver(resendReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Chat_LogUtils.i(TAG, "onDestroy");
		NotificationUtils.cancelNotify(activity);
	}

	@Override
	public void onNetChange() {
		super.onNetChange();
		// Losing the network shows the overlay at once. It is hidden again only when the network
		// is back and XmppUtils also reports a connection.
		if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
			if (loading_layout != null) {
				loading_layout.setVisibility(View.VISIBLE);
				notNetwork = true;
				disConn();
			}
		} else if (XmppUtils.isConnected()
				&& SystemUtils.isNetworkAvailable(getApplicationContext())) {
			notNetwork = false;
			if (loading_layout != null) {
				loading_layout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 点击应用空白处，恢复showPop
		if (chat_popWindow != null)
			chat_popWindow.setVisibility(View.VISIBLE);
		return super.onTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (chat_popWindow != null)
			chat_popWindow.setVisibility(View.VISIBLE);
	}

	private void initSendImg() {
		findViewById(R.id.send_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToolUtils.selectFromGallery(ChatActivity.this, 5);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册选图返回
		// 成功返回
		if (resultCode == RESULT_OK) {
			if (data.hasExtra("isSelected")) {
				LogUtils.i("chat-onActivityResult", "选择图片 hasExtra isSeleted");
				// 如果是多选图片返回的话
				// 先清空掉之前保存的路径
				filePaths.clear();
			}
			List<String> paths = ToolUtils.String4List(data.getStringExtra(ToolUtils.key));
			for (int i = 0; i < paths.size(); i++) {
				if (!TextUtils.isEmpty(paths.get(i))) {
					// Blank paths are skipped, duplicates are rejected and the total stays at 5.
					// For example, with 4 pending and 3 new paths, the first new path is added and
					// the other two only show the limit toast.
					if (filePaths.size() == 5) {
						ToolUtils.showToast(getApplicationContext(), "最多选择5张图片");
					} else {
						if (filePaths.contains(paths.get(i))) {
							ToolUtils.showToast(getApplicationContext(),
									"图片不重复添加~");
						} else {
							filePaths.add(paths.get(i));
						}
					}
				}
			}
			LogUtils.i("chat-onActivityResult", "选择图片" + filePaths.toString());
			upload();
		}
	}

	/**
	 * Every pending image gets the same timestamp. That pair of path and date later finds each
	 * local record again in setIsSend or setSendError.
	 */
	private void upload() {
		try {
			if (filePaths.size() > 0) {
				String date = DateUtils.format(new Date());
				// The copy is taken before the request because the finally block clears filePaths;
				// the callback still reads paths by index.
				final List<String> uploadPaths = new ArrayList<String>(filePaths);
				fileMap.clear();
				for (int i = 0; i < filePaths.size(); i++) {
					File getFile = new File(filePaths.get(i));
					// Files are keyed "0", "1" and so on in selection order, and the response's
					// images array is matched to uploadPaths by that same order.
					fileMap.put(i + "", getFile);
					// Only one-to-one chats store a local image record before upload. Group images
					// are stored in sendImg after a URL comes back.
					if (type == 1) {
						XmppUtils.utils.t_chat_collect(
								ChatService.MYXMPPJID.split("@")[0], toChatName,
								"wo", date, filePaths.get(i), ChatMessage.IMAGE, "0", "1");
					}

					XmppUtils.utils.t_chatID(toChatName, toChatNick, toChatIcon, date, "[图片]", type);
				}
				refreash();
				String url = "";
				// The upload endpoint depends on the user type. USER_CHAT users also send their
				// user id and the stored access_token preference.
				if (XmppUtils.userType == XmppUtils.USER_CHAT) {
					String access_token = PreferenceManager
							.getDefaultSharedPreferences(this).getString(
									"access_token", "");
					url = "https://api.example:8443/yangche3/openfire/private/openfireinfopic?"
							+ "openfirename="
							+ ContansUtils
									.getOpen_name(getApplicationContext())
							+ "&user_id="
							+ ContansUtils.getId(getApplicationContext())
							+ "&access_token=" + access_token;
				} else {
					url = "https://api.example:8443/consulationoauth2/openfire/openfireinfopic.do?"
							+ "openfirename="
							+ ContansUtils.getOpen_name(getApplicationContext());

				}
				new RequestByTask(true, url, fileMap, new RequestByTask.CallBack() {

					@Override
					public void parserResult(String resultJson) {
						try {
							Chat_LogUtils.i("uploadImages", resultJson);
							JSONObject jsonObject = new JSONObject(resultJson);
							// With result 1, the i-th returned URL is sent for the i-th local
							// path. Any other result, or a parse error, marks every path in this
							// batch as failed to send.
							if (jsonObject.optInt("result") == 1) {
								JSONArray array = jsonObject
										.optJSONArray("images");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); ++i) {
										Chat_LogUtils.i("uploadImages-array",
												array.opt(i).toString());
										sendImg(uploadPaths.get(i), date, array
												.opt(i).toString());
									}
								}
							} else {
								for (int i = 0; i < uploadPaths.size(); ++i) {
									XmppUtils.utils.setSendError(
											uploadPaths.get(i), date);
								}
							}
						} catch (Exception e) {
							for (int i = 0; i < uploadPaths.size(); ++i) {
								XmppUtils.utils.setSendError(uploadPaths.get(i),
										date);
							}
						} finally {
							filePaths.clear();
							refreash();
						}
					}
				}).execute();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The message body is the uploaded URL, and the extension is tagged ChatMessage.IMAGE so the
	 * receiving side can tell it from text.
	 */
	private void sendImg(String filePath, String date, String imageUrl) {
		if (XmppUtils.isConnected()) {
			Chat_LogUtils.i("uploadImages", filePath + "-" + date + "-"
					+ imageUrl);
			org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
			message.setBody(imageUrl);
			message.setFrom(ChatService.conn.getUser());
			message.setTo(toChatName);
			MyPacketExtension extension = new MyPacketExtension(date, myNick,
					myIcon, ChatMessage.IMAGE);
			message.addExtension(extension);
			switch (type) {
			// 单聊
			case 1:
				try {
					Presence presence = (ChatService.roster.getPresence(toChatJID));
					if (presence.getType() == Presence.Type.unavailable) {
						Chat_LogUtils.e(TAG, toChatNick + "--JID" + toChatJID
								+ "已离线");
					}
					Chat chat = ChatService.chatManager.createChat(toChatJID);
					chat.sendMessage(message);
					// The local record that upload created, found by path and date, is updated
					// with the URL.
					XmppUtils.utils.setIsSend(filePath, date, imageUrl);
				} catch (SmackException.NotConnectedException e) {
					Chat_LogUtils.i(TAG, "连接异常---" + e.getMessage().toString());
					ToastCenterUtil.warningShowLong(activity, "聊天账号已断开连接，请稍后重试！");
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					muc.sendMessage(message);
					// Group images have no earlier local record, so a new group history row is
					// written with the URL as its content.
					XmppUtils.utils.t_groupChat_collect(toChatName,
							ChatService.MYXMPPJID.split("@")[0], myNick, "wo",
							date, imageUrl, "1");
				} catch (SmackException.NotConnectedException e) {
					Chat_LogUtils.i(TAG, "连接异常---" + e.getMessage().toString());
					ToastCenterUtil.warningShowLong(activity, "聊天账号已断开连接，请稍后重试！");
					e.printStackTrace();
				}
				break;
			default:
				break;
			}

			Chat_LogUtils.i(TAG, "MyMsg---" + message.toXML().toString());
			refreash();

		} else {
			ToastCenterUtil.warningShowLong(getApplicationContext(),
					"聊天账号已断开连接，请稍后重试！");
		}
	}
}
