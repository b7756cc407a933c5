/*
 * Shows the signed-in user's notifications in a pull-to-refresh list, calling the notification
 * endpoint directly through HttpVolleyUtils rather than through a DataProcess. onCreate reads the
 * token from the Intent, wires views and listeners, shows a progress dialog and loads page 1. Each
 * successful reply is parsed into unread and read notifications, which are appended to the
 * myNotifications list given to the adapter, and the page counter p advances. Refresh, or a 200
 * result for request code 101, resets p to 1 so that the next reply replaces the list; load-more
 * requests the current p.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.jfinalbbs.api.entity.MyNotification;
import com.ralsazo.jfinalbbs.api.entity.OldMessagesAndNotifications;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.MyNotificationAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * notification接口的Api说明
 * 参数名	           是否必传   类型	          说明
 *   token	              是    	String	用户登录凭据
 * 	p                     否    	int	             请求通知列表时的页数，默认1
 * 	size	              否	int	   请求通知列表时一页中所有的记录数，默认20
 *
 */
public class MyNotificationActivity extends BaseActivity{

	ImageView ivReturn, ivNoData;
	CustomListView lvNotification;
	String token;
	OldMessagesAndNotifications messagesAndNotifications = new OldMessagesAndNotifications();
	List<MyNotification> myNotifications = new ArrayList<MyNotification>();
	MyNotificationAdapter adapter;
	boolean isHaveData = true;
	/**
	 * Next page to request. It starts at 1 and is incremented after each successfully parsed
	 * reply, so it points one past the last page loaded.
	 */
	int p = 1;
	int size = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_my_notification);
		
		//获取登录凭据
		token = getIntent().getStringExtra("token");

		setViews();
		setListeners();
		
		// Each callback branch of requsetData closes this dialog: success, JSON failure and
		// request failure.
		Tools.showProgressDialog(this, "卖命加载中", true);
		requsetData();
		
	}

	private void setViews() {

		ivReturn = (ImageView)findViewById(R.id.ivReturn_mynotification);
		ivNoData = (ImageView)findViewById(R.id.ivNoData_mynotification);
		
		lvNotification = (CustomListView)findViewById(R.id.lvNotification_mynotification);
		//设置divider为灰色并且高度为1
		lvNotification.setDivider(new ColorDrawable(Color.GRAY)); 
		lvNotification.setDividerHeight(1);
		// Enables the load-more footer, whose callback fetches the page held in p.
		lvNotification.setPullLoadEnable(true);
		adapter = new MyNotificationAdapter(this, myNotifications);
		lvNotification.setAdapter(adapter);
	}

	private void setListeners() {

		//回退
		ivReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//设置listview的下拉刷新和上拉加载监听
		lvNotification.setonListViewListener(new CustomListView.CustomListViewListener() {
			
			@Override
			public void onRefresh() {
				// Resetting p makes the success handler clear the list before adding, so a refresh
				// replaces the entries instead of appending to them.
				p = 1;
				requsetData();
			}
			
			@Override
			public void onLoadMore() {
				// Load-more reuses p, which was already advanced past the last loaded page.
				requsetData();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen returning 200 for request code 101 triggers a full reload from page 1.
		if(requestCode == 101 && resultCode == 200){
			p = 1;
			requsetData();
		}
	}
	
	
	private void requsetData() {
		
		//获取对话列表，请求数据
		String url = "http://forum.example/api/notification" + "?token=" + token+"&p=" + p + "&size=" + size;
		
		
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		
		
		httpVolleyUtils.sendGETRequest(this, url,  null,new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					
					// optString returns "" when detail is absent, and parsing "" as a JSONObject
					// throws, so control goes to the catch block with the list unchanged.
					JSONObject jsonDetail = new JSONObject(jsonObject.optString("detail"));
					
					//未读消息集合
					JSONArray jsonArrayNotification = new JSONArray(jsonDetail.optString("notifications"));
					// Unread notifications are added to the displayed list before the read ones.
					messagesAndNotifications.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));
					
					//已读消息对象
					JSONObject jsonOldMessage = new JSONObject(jsonDetail.getString("oldMessages"));
					messagesAndNotifications.setOldMesLastPage(jsonOldMessage.getBoolean("lastPage"));
					messagesAndNotifications.setOldMesPageSize(jsonOldMessage.getInt("pageSize"));
					messagesAndNotifications.setOldMesPageNumber(jsonOldMessage.getInt("pageNumber"));
					//已读消息集合
					JSONArray jsonArrayList = new JSONArray(jsonOldMessage.getString("list"));
					messagesAndNotifications.setReadnotifications(parseMyNotifications(jsonArrayList));
					messagesAndNotifications.setOldMesFirstPage(jsonOldMessage.getBoolean("firstPage"));
					messagesAndNotifications.setOldMesTotalRow(jsonOldMessage.getInt("totalRow"));
					messagesAndNotifications.setOldMesTotalPage(jsonOldMessage.getInt("totalPage"));
					
					List<MyNotification> unReadNotification = messagesAndNotifications.getUnReadnotifications();
					List<MyNotification> readNotification = messagesAndNotifications.getReadnotifications();
					
					// Page 1 replaces the list contents; later pages append to them.
					if(p == 1){
						myNotifications.clear();
					}
					for (MyNotification myNotification : unReadNotification) {
						myNotifications.add(myNotification);
					}
					for (MyNotification myNotification : readNotification) {
						myNotifications.add(myNotification);
					}
					
					adapter.notifyDataSetChanged();
					// p advances only after a fully parsed reply, so a failed request is retried
					// with the same page on the next refresh or load-more.
					p++;
					//判断没有数据状态
					if(myNotifications.size() == 0){
						lvNotification.setVisibility(View.GONE);
						ivNoData.setVisibility(View.VISIBLE);
					}else{
						lvNotification.setVisibility(View.VISIBLE);
						ivNoData.setVisibility(View.GONE);
					}
					
					Tools.closeProgressDialog();
					
					stopListview();
					
				} catch (JSONException e) {
					// On malformed JSON the list keeps its previous content and p is unchanged;
					// only the dialog and the list's refresh and load state are reset.
					e.printStackTrace();
					Tools.closeProgressDialog();
					stopListview();
				}
				
			}
			
			@Override
			public void onFailure() {
				// A request failure likewise leaves the data and p untouched.
				Tools.closeProgressDialog();
				
				stopListview();
			}
		});
		
	}
	

	//停止listview的刷新和加载
	private void stopListview() {
		// Runs after every reply so that the pull header and the load-more footer stop, and shows
		// "刚刚" as the last refresh time.
		lvNotification.stopRefresh(true);
		lvNotification.setRefreshTime("刚刚");
		lvNotification.stopLoadMore();
	}

	//解析通用的列表
	private List<MyNotification> parseMyNotifications(JSONArray jsonArrayNotification) throws JSONException {
		// Converts each array element, in order, into a MyNotification. Every key is read with a
		// strict getter, so one element missing any of them throws JSONException and the caller
		// discards the whole reply. An empty array gives an empty list.
		List<MyNotification> notifications = new ArrayList<MyNotification>();
		for (int i = 0; i < jsonArrayNotification.length(); i++) {
			JSONObject jsonObjNotification = jsonArrayNotification.getJSONObject(i);
			MyNotification notification = new MyNotification();
			notification.setRead(jsonObjNotification.getInt("read"));
			notification.setIn_time(jsonObjNotification.getString("in_time"));
			notification.setContent(jsonObjNotification.getString("content"));
			notification.setQuote_content(jsonObjNotification.getString("quote_content"));
			notification.setAvatar(jsonObjNotification.getString("avatar"));
			notification.setFrom_author_id(jsonObjNotification.getString("from_author_id"));
			notification.setNickname(jsonObjNotification.getString("nickname"));
			notification.setId(jsonObjNotification.getString("id"));
			notification.setMessage(jsonObjNotification.getString("message"));
			notification.setAuthor_id(jsonObjNotification.getString("author_id"));
			notification.setRid(jsonObjNotification.getString("rid"));
			notification.setTitle(jsonObjNotification.getString("title"));
			notification.setTid(jsonObjNotification.getString("tid"));
			
			notifications.add(notification);
		}
		return notifications;
	}
		
}
