/*
 * A tab fragment whose "page" argument picks one of three modes. Page 1 lists recent chat contacts
 * read through XmppUtils. Page 2 lists friends fetched over HTTP and filtered against the XMPP
 * roster. Page 3 only hides the index bar. onCreateView must run first because it reads the page
 * number and builds the views; onResume then reloads page 1 or 2 each time the fragment is shown.
 * Friend actions (chat, call, rename, delete) appear in a static popup container owned by
 * ContactActivity, and rename and delete end by calling getFriends again. One AlertDialog field is
 * shared by every dialog, so the buttons dismiss whichever dialog was created last.
 */
package com.ralsazo.chat.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.R;
import com.ralsazo.chat.activity.ContactActivity;
import com.ralsazo.chat.activity.NewFriendActivity;
import com.ralsazo.chat.adapter.MessageAdapter;
import com.ralsazo.chat.adapter.MyFriendAdapter;
import com.ralsazo.chat.callback.ICallBackFriendCount;
import com.ralsazo.chat.model.Friend;
import com.ralsazo.chat.model.Group;
import com.ralsazo.chat.model.Message;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.Chat_LogUtils;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.PingYinUtil;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chat.view.SideBar;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smack.roster.RosterEntry;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class BaseFragment extends Fragment{
	/**
	 * Alphabet index bar; shown and linked to the list only on page 2.
	 */
	private SideBar indexbar;
	private ListView listView;
	private TextView emptyMsg;
	/**
	 * Recent chat contacts for page 1. getData replaces this list each time, and item clicks index
	 * into it directly because page 1 adds no header row.
	 */
	private List<Message> list = new ArrayList<Message>();
	private List<Group> groups = new ArrayList<Group>();
	/**
	 * Friends that the server returned and that also exist in the local roster. On page 2, list
	 * position p maps to friends.get(p - 1) because of the header row.
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	private MessageAdapter messageAdapter;
	private MyFriendAdapter friendAdapter;
	/**
	 * Mode taken from the "page" argument: 1 is recent chats, 2 is friends, 3 loads nothing.
	 */
	private int pageNum;
	private static String TAG = "BaseFragment";
	/**
	 * Loading spinner shown while the friend-list request is in flight.
	 */
	private ProgressDialog dialog;
	/**
	 * Single dialog handle shared by the delete-chat, rename, call and delete-friend dialogs; each
	 * create() overwrites it.
	 */
	private AlertDialog adialog;
	/**
	 * Badge in the friend-list header that shows the pending friend-request count.
	 */
	private TextView newfriend_tag;
	/**
	 * Builder field reused by the rename, call and delete-friend dialogs.
	 */
	private AlertDialog.Builder builder = null;
	/**
	 * Placeholder inside the header view, shown when no friend passes the roster filter.
	 */
	private LinearLayout emptyLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view at inflation time.
		View view = inflater.inflate(R.layout.chat_fragment, null, false);
		listView = (ListView) view.findViewById(R.id.listView);
		indexbar = (SideBar) view.findViewById(R.id.indexbar);
		emptyMsg = (TextView) view.findViewById(R.id.emptyMsg);
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("正在获取数据...");
        dialog.setCanceledOnTouchOutside(false);
        // The fragment must be created with arguments holding an int "page". A missing key yields
        // 0, which matches no case and leaves only the views set above.
        pageNum = getArguments().getInt("page");
        switch(pageNum){
        case 1:
        	indexbar.setVisibility(View.GONE);
        	emptyMsg.setText("暂无消息");
			// Page 1 relies on the list's empty view, so this text appears when getData sets an
			// adapter with no rows.
			listView.setEmptyView(emptyMsg);
        	break;
        case 2:
        	friendAdapter = new MyFriendAdapter(getActivity());
        	View v = inflater.inflate(R.layout.chat_friend_first_item, null, true);
        	newfriend_tag = (TextView) v.findViewById(R.id.newfriend_tag);
        	// The header is added before setAdapter and becomes position 0. This is why the click
        	// handlers treat 0 as the new-friends entry and shift friend positions by one.
        	listView.addHeaderView(v);
        	listView.setAdapter(friendAdapter);
        	indexbar.setListView(listView);
        	indexbar.setVisibility(View.VISIBLE);
        	// The empty placeholder lives inside the header, so it shows above the friend rows
        	// instead of replacing the whole list.
        	emptyLayout = (LinearLayout) v.findViewById(R.id.emptyLayout);
			// This first handler covers only the header row. getFriends replaces it, once data
			// arrives, with one that also handles friend rows.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dismissPop();
					if(position==0){
						getActivity().startActivity(new Intent(getActivity(), NewFriendActivity.class));
					}
				}
			});
        	break;
        // Page 3 sets no adapter, and onResume loads nothing for it.
        case 3:
        	indexbar.setVisibility(View.GONE);
        	break;
        }
		return view;
	}

	/**最近联系人**/
	private void getData() {
        // Nothing loads until ChatService has set the XMPP JID. With an empty JID the list keeps
        // whatever adapter it had, or none.
        if(!TextUtils.isEmpty(ChatService.MYXMPPJID)){
        	if(list.size() > 0){
        		list.clear();
        	}
        	list = XmppUtils.utils.showChatID();
        	// Reversed so that the contact showChatID returns last appears at the top of the list.
        	Collections.reverse(list);
        	Chat_LogUtils.i(TAG, "最近联系人列表---"+list.size()+":"+list.toString());
        	// A new adapter is built on every reload and set on the list, instead of updating the
        	// previous one.
        	messageAdapter = new MessageAdapter(list, getActivity());
        	listView.setAdapter(messageAdapter);
        	messageAdapter.notifyDataSetChanged();
			// Positions map straight into list because page 1 has no header. Any open friend popup
			// is closed before the chat screen starts.
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					dismissPop();
					/**开启聊天**/
					XmppUtils.toChatActivity(getActivity(), list.get(position).getFromJid(), list.get(position).getFromNick(),list.get(position).getFromIcon(),list.get(position).getType());
				}
			});
			// Returning true consumes the long press, so no item click fires after the delete
			// dialog opens.
			listView.setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, final int position, long id) {
					View layout = LayoutInflater.from(getActivity()).inflate(R.layout.chat_del_adialog, null);
					AlertDialog.Builder  builder = new AlertDialog.Builder (getActivity());
					builder.setView(layout);
					Button delBut = (Button) layout.findViewById(R.id.delBut);
					delBut.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							/**删除聊天人 并清除未读**/
							XmppUtils.utils.del_t_chatID(list.get(position).getFromJid());//删除聊天人
							XmppUtils.utils.setIsRead(list.get(position).getFromJid(),list.get(position).getType());//移除未读消息
							// The reload reruns showChatID, so the deleted contact disappears and
							// the positions captured by the listeners are rebuilt.
							getData();/**重新初始化列表**/
							adialog.dismiss();
						}
					});
					adialog = builder.create();
					adialog.show();
					return true;
				}
			});
        }
	}
	
	/**好友列表**/
	private void getFriends() {
		// When offline, returns before showing the spinner or registering the callback, so the
		// list keeps what it last showed.
		if(!SystemUtils.isNetworkAvailable(getActivity())){
			ToastCenterUtil.warningShowLong(getActivity(), "当前网络不可用！");
			return;
		}
		try {
			dialog.show();
			// Registers the friend-request count callback on every load. A count above zero is
			// shown on the header badge; zero or less hides it.
			XmppUtils.registerFriendCount_CallBack(getActivity(), new ICallBackFriendCount() {//新的好友请求
				@Override
				public void newFriendCount(int count) {
					if(count > 0){
						newfriend_tag.setVisibility(View.VISIBLE);
						newfriend_tag.setText("" + count);
					}else{
						newfriend_tag.setVisibility(View.GONE);
					}
				}
			});
			RequestParams params = new RequestParams();
			String url = "";
			params.addParameter("user_num", ContansUtils.getOpen_name(getActivity()));
			params.addParameter("phone_num", ContansUtils.getPhone(getActivity()));
			// The account type chooses both the id parameter and the endpoint: a chat user sends
			// user_id, any other type sends mc_id to the other path.
			if(XmppUtils.userType==XmppUtils.USER_CHAT){
				params.addParameter("user_id", ContansUtils.getId(getActivity()));
				url = "https://chat-server.example:8443/yangche3/openfire/private/friends_list";
			}else{
				params.addParameter("mc_id", ContansUtils.getId(getActivity()));
				url = "https://chat-server.example:8443/consulationoauth2/openfire/mech/private/friends_list";
			}
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendGETRequest(getActivity(), url, params, new ICallBack() {
				// The spinner is dismissed before parsing, so it closes even if parsing later
				// throws into the catch below.
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						dialog.dismiss();
						// Emptied before parsing. With a result other than 1, the adapter,
						// placeholder and click handler are not touched.
						friends.clear();
						JSONObject object = jsonObject.optJSONObject("response");
						int result = object.optInt("result");
						// A result of 1 means success. Any other value shows the "describetion"
						// field of the outer object, not of "response", as a warning.
						if (result == 1) {
							JSONArray userInfo_list = object.optJSONArray("friends_list");
							if (userInfo_list != null && userInfo_list.length() > 0) {
								for (int i = 0; i < userInfo_list.length(); i++) {
									JSONObject obj = userInfo_list.optJSONObject(i);
									Friend friend = new Friend(obj.optInt("type"),obj.optString("name"),obj.optString("nickname"),
											obj.optString("photo"), obj.optString("userNum"),obj.optString("phone_num"),"both");
									// The roster key is userNum followed by ContansUtils.suffix.
									// The chat, rename and delete actions later use the same form.
									String toChatName = friend.getUserNum() + ContansUtils.suffix;
									RosterEntry entry = ChatService.roster.getEntry(toChatName);//同时判断是否是本地好友 
									Chat_LogUtils.i("好友列表entry", "entry---"+entry);
									// Only server friends that also have a local roster entry are
									// kept, so a friend missing from the roster is hidden even if
									// the server still lists it.
									if(entry!=null){
										friends.add(friend);
									}
								}
								if (friends != null && friends.size() > 0){
									Chat_LogUtils.i(TAG,"myFriends---"+friends.size()+":"+ friends.toString());
									emptyLayout.setVisibility(View.GONE);
									// Sorts by the upper-cased pinyin of each name. If conversion
									// throws for either name, the pair compares as 0, and since
									// Collections.sort is stable the two keep their current
									// relative order.
									Collections.sort(friends,new Comparator<Friend>() {
										@Override
										public int compare(Friend fd1, Friend fd2) {
											int flag = 0;// 按姓名拼音排序
											try {
												flag = PingYinUtil
														.getPingYin(fd1.getName())
														.toUpperCase().compareTo(PingYinUtil.getPingYin(fd2.getName()).toUpperCase());
											} catch (Exception e) {
											}
											return flag;
										}
									});
								}else{
									emptyLayout.setVisibility(View.VISIBLE);
								}
								// The adapter always receives the list, even when it is empty, so
								// rows from the previous load are replaced.
								friendAdapter.setFriends(friends);
								friendAdapter.notifyDataSetChanged();
								if(friends.size()>0){
									// Gives the index bar the upper-cased pinyin of the first
									// sorted friend's name as its starting item; skipped when
									// there are no friends.
									String firstZm = PingYinUtil.getPingYin(friendAdapter.getFriends().get(0).getName()).toUpperCase();
									indexbar.setFirstCurItem(firstZm);
								}
								// Replaces the header-only handler from onCreateView. Position 0
								// still opens new friends, and position p above 0 reads
								// friends.get(p - 1); for example, the first friend row at
								// position 1 reads index 0.
								listView.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent,
											View view, int position, long id) {
										dismissPop();
										if(position==0){
											getActivity().startActivity(new Intent(getActivity(), NewFriendActivity.class));
										}else{
											final Friend friend = friends.get(position-1);
											final String toChatName = friend.getUserNum() + ContansUtils.suffix;
											// Falls back to the name when the nickname is null or
											// empty; TextUtils.isEmpty covers both cases.
											final String toChatNick = !TextUtils.isEmpty(friend.getNickname())?friend.getNickname():friend.getName();
											final String toChatIcon = friend.getPhoto();
											LayoutInflater inflater = getActivity().getLayoutInflater();
											// The action layout goes into ContactActivity's static
											// container. It is cleared first, so only one friend's
											// actions show at a time.
											View layout = inflater.inflate(R.layout.chat_set_friendpop, null);
											ContactActivity.contact_popWindow.removeAllViews();
											ContactActivity.contact_popWindow.addView(layout);
											ContactActivity.contact_popWindow.setVisibility(View.VISIBLE);
											Button tochat = (Button) layout.findViewById(R.id.tochat);
											Button call = (Button) layout.findViewById(R.id.call);
											Button alterName = (Button) layout.findViewById(R.id.alterName);
											Button delFriend = (Button) layout.findViewById(R.id.delFriend);
											Button cancel = (Button) layout.findViewById(R.id.cancel);
											tochat.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													// Starts a chat with this friend using type 1 and
													// the display name chosen above.
													XmppUtils.toChatActivity(getActivity(),toChatName, toChatNick, toChatIcon,1);
												}
											});
											call.setOnClickListener(new OnClickListener() {//调用系统
												@Override
												public void onClick(View v) {
													// The call dialog opens only when the SIM reports
													// ready; otherwise a warning toast is shown.
													if(isCanUseSim()){
														callFriend(toChatNick, friend.getPhone_num());
													}else{
														ToastCenterUtil.warningShowLong(getActivity(), "无SIM卡！请检查后再试。");
													}
												}
											});
											alterName.setOnClickListener(new OnClickListener() {//本地好友名修改
												@Override
												public void onClick(View v) {
													ContactActivity.contact_popWindow.setVisibility(View.GONE);
													alterFriendName(toChatName, toChatNick);
												}
											});
											delFriend.setOnClickListener(new OnClickListener() {//删除本地好友
												@Override
												public void onClick(View v) {
													// The popup is hidden first; any exception while
													// building the delete dialog is printed and
													// swallowed.
													try {
														ContactActivity.contact_popWindow.setVisibility(View.GONE);
														delFriend(toChatName, toChatNick);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											});
											cancel.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													ContactActivity.contact_popWindow.setVisibility(View.GONE);
												}
											});
										}
									}
								});
							}else{
								// An empty or missing friends_list shows the placeholder and
								// leaves the adapter and click handler as they were.
								emptyLayout.setVisibility(View.VISIBLE);
							}
						} else {
							ToastCenterUtil.warningShowLong(getActivity(), jsonObject.optString("describetion"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure() {
					// On failure the method only closes the spinner and shows a toast. friends is
					// cleared only in onSuccess, so the list keeps its earlier contents.
					dialog.dismiss();
					ToastCenterUtil.errorShowLong(getActivity(), "查询失败！");
				}
			});
		} catch (Exception e) {
			// Catches exceptions thrown while setting up the request, not those thrown inside the
			// callbacks, which have their own handlers.
			Chat_LogUtils.i(TAG,"Error---" + e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * Reloads on every resume, not just once, so returning from another screen shows current data.
	 * Page 2 also hides any leftover friend popup.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(pageNum==1){
			getData();
		}
		if(pageNum==2){
			getFriends();
			if(ContactActivity.contact_popWindow!=null){
				ContactActivity.contact_popWindow.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Renames the roster entry keyed by toChatName; name is used only in the dialog title. Without
	 * a live XMPP connection it shows a warning and opens nothing.
	 */
	private void alterFriendName(final String toChatName,final String name){
		if(XmppUtils.isConnected()){
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.chat_adialog, null);
			TextView title = (TextView) layout.findViewById(R.id.title);
			final EditText alter = (EditText) layout.findViewById(R.id.alter);
			Button ok = (Button) layout.findViewById(R.id.ok);
			Button no = (Button) layout.findViewById(R.id.no);
			builder = new AlertDialog.Builder (getActivity());
			builder.setView(layout);
			title.setText("修改备注: "+name);
			ok.setText("修改");
			no.setText("取消");
			/***修改好友姓名**/
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String name = alter.getText().toString();
						// Empty input is refused with a warning and the dialog stays open.
						if(!TextUtils.isEmpty(name)){
							Chat_LogUtils.e(TAG, "toChatName---"+toChatName);
							Chat_LogUtils.e(TAG, "roster---"+ChatService.roster.toString());
							Chat_LogUtils.e(TAG, "entry---"+ChatService.roster.getEntry(toChatName));
							// Smack's getEntry returns null for a JID not in the roster. The
							// exception from calling setName on it lands in the catch that shows
							// the failure toast.
							RosterEntry entry = ChatService.roster.getEntry(toChatName);
							entry.setName(alter.getText().toString());
							adialog.dismiss();
							ToastCenterUtil.sucessShowShort(getActivity(), "修改成功！");
							// The dialog is dismissed first, then the friend list is reloaded from
							// the server.
							getFriends();
						}else{
							ToastCenterUtil.warningShowLong(getActivity(), "备注不能为空！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastCenterUtil.errorShowLong(getActivity(), "修改失败！");
					}
				}
			});
			no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adialog.dismiss();
				}
			});
			adialog = builder.create();
			adialog.show();
		}else{
			ToastCenterUtil.warningShowLong(getActivity(), "聊天账号已断开连接，请稍后重试！");
		}
	}
	
	/**
	 * Reuses the rename dialog layout with the text field hidden, as a confirmation before
	 * dialing.
	 */
	private void callFriend(final String toChatNick, final String phoneNum) {
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.chat_adialog, null);
		TextView title = (TextView) layout.findViewById(R.id.title);
		EditText alter = (EditText) layout.findViewById(R.id.alter);
		Button ok = (Button) layout.findViewById(R.id.ok);
		Button no = (Button) layout.findViewById(R.id.no);
		builder = new AlertDialog.Builder(getActivity());
		builder.setView(layout);
		title.setText("拨打电话: " + toChatNick + " ?");
		ok.setText("拨打");
		no.setText("取消");
		alter.setVisibility(View.GONE);
		/*** 拨打好友电话 **/
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Chat_LogUtils.e(TAG, "toChatName---"+ toChatNick);
					adialog.dismiss();
					// ACTION_CALL dials directly without showing the dialer and needs the
					// CALL_PHONE permission; any exception, such as a SecurityException, is only
					// printed.
					getActivity().startActivity(new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phoneNum)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adialog.dismiss();
			}
		});
		adialog = builder.create();
		adialog.show();
	}

	/**
	 * Confirms removal of the friend keyed by toChatName. Without a live XMPP connection it shows
	 * a warning and opens nothing.
	 */
	private void delFriend(final String toChatName, final String toChatNick){
		if(XmppUtils.isConnected()){
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.chat_adialog, null);
			TextView title = (TextView) layout.findViewById(R.id.title);
			EditText alter = (EditText) layout.findViewById(R.id.alter);
			Button ok = (Button) layout.findViewById(R.id.ok);
			Button no = (Button) layout.findViewById(R.id.no);
			builder = new AlertDialog.Builder (getActivity());
			builder.setView(layout);
			title.setText("删除: "+toChatNick+" ?");
			ok.setText("删除");
			no.setText("取消");
			alter.setVisibility(View.GONE);
			/***删除好友**/
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Chat_LogUtils.e(TAG, "toChatName---"+toChatName);
						Chat_LogUtils.e(TAG, "roster---"+ChatService.roster.toString());
						Chat_LogUtils.e(TAG, "entry---"+ChatService.roster.getEntry(toChatName));
						// The roster entry is removed first. If that throws, the local chat row
						// and history are left untouched and the failure toast is shown.
						ChatService.roster.removeEntry(ChatService.roster.getEntry(toChatName));
						adialog.dismiss();
						// The local chat list and history are keyed by the part before "@"; for
						// example, "1001@host" becomes "1001".
						XmppUtils.utils.del_t_chatID(toChatName.split("@")[0]);//删除聊天人
						XmppUtils.utils.clearHistory(toChatName.split("@")[0]);//删除记录
						ToastCenterUtil.sucessShowLong(getActivity(), "删除成功！");
						// The reload drops the removed friend, because the roster filter in
						// getFriends no longer finds an entry for it.
						getFriends();
					} catch (Exception e) {
						e.printStackTrace();
						ToastCenterUtil.errorShowLong(getActivity(), "删除失败！");
					}
				}
			});
			no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adialog.dismiss();
				}
			});
			adialog = builder.create();
			adialog.show();
		}else{
			ToastCenterUtil.warningShowLong(getActivity(), "聊天账号已断开连接，请稍后重试！");
		}
	}
	
	/**
	 * Does nothing when ContactActivity's static container is null, so it can be called before the
	 * popup has been created.
	 */
	private void dismissPop(){
		if(ContactActivity.contact_popWindow!=null){
			ContactActivity.contact_popWindow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True only when the telephony service reports SIM_STATE_READY. Any exception, including a
	 * null service on a device without telephony, is printed, and false is returned.
	 */
	private boolean isCanUseSim() {  
        try {  
            TelephonyManager mgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);  
               return TelephonyManager.SIM_STATE_READY == mgr.getSimState();  
       } catch (Exception e) {  
           e.printStackTrace();  
       }  
       return false;  
    } 
}
