/*
 * Shows one of three paged notification lists for the current user: replies, private messages or
 * system messages, chosen by the "tab" argument that newInstance stores. onCreateView builds the
 * list, then initData calls the request method for the current index. Each request fetches page p
 * of ten items, parses "detail.list" through parseMyNotifications and appends the results to
 * myNotifications, the list the adapter displays. Pull-to-refresh sets p back to 1 so the next
 * successful response replaces the list, while load-more keeps the current p, which every
 * successful parse advances. stopListview ends the refresh and load-more indicators after each
 * response that is handled.
 */
package com.ralsazo.jfinalbbs.demo.view.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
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

public class MyMsgFragment extends Fragment {
	private View content;
	/**
	 * Selects the request initData sends: 0 for replies, 1 for private messages, 2 for system
	 * messages; any other value sends nothing.
	 */
	private int index = 0;
	CustomListView listView;
	ImageView ivNoData;
	MyNotificationAdapter adapter;
	// OldMesAndNo数据
	OldMessagesAndNotifications messagesAndNotifications = new OldMessagesAndNotifications();
	/**
	 * The adapter was built with this exact list and the callbacks change it in place, so it must
	 * not be reassigned or the adapter would keep showing the old list.
	 */
	List<MyNotification> myNotifications = new ArrayList<>();
 
	String token; //Token
	/**
	 * Next page to request. It starts at 1, rises after each successful parse and goes back to 1
	 * on refresh; page 1 clears the list before adding.
	 */
	int p =1; //页数

	/**
	 * The "tab" key must match the one onCreateView reads back with getInt.
	 */
	public static MyMsgFragment newInstance(int index) {
		MyMsgFragment newFragment = new MyMsgFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("tab", index);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.f_fragment_msgtab, container, false);
		
		token = Tools.getToken(getActivity()); //初始化token
			
			// Must run before initData, because the request callbacks use listView, adapter and
			// ivNoData.
			setViews();	//初始化View
			
			index = getArguments().getInt("tab"); //根据不同的tab选择显示不同的listview数据
			LogUtils.i("requestData","index--"+index);
			initData();  //获取URI，并请求数据
			return content;
	}
	/**
	 * 获取URI，并请求数据
	 */
	private void initData() {
		// No default branch, so an index outside 0–2 sends no request and the list stays empty.
		switch (index) {
		case 0:
			requestAllReplyData();// 获取所有评论

			break;
		case 1:
			requestAllLetterData();//获取所有私信

			break;
		case 2:
			requestAllSystemData();// 获取所有系统消息

			break;
		}

	}
	/**
	 * 初始化View
	 */
	private void setViews() {
		ivNoData = (ImageView) content.findViewById(R.id.ivNoData);
		listView=(CustomListView) content.findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(Color.GRAY));  //listView数据间隔线
		listView.setDividerHeight(1);  //高度为1
		// Enables the load-more footer, whose onLoadMore sends initData again with the current p.
		listView.setPullLoadEnable(true); 
		//实例Adapter，并赋值
		adapter = new MyNotificationAdapter(getActivity(), myNotifications);
		listView.setAdapter(adapter);
		listView.setonListViewListener(new com.ralsazo.jfinalbbs.demo.view.custom.CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				// With p at 1, the next successful response clears myNotifications before adding,
				// so a refresh replaces the list instead of appending to it.
				p=1;
				initData();// 重新请求最新的数据
			}
			@Override
			public void onLoadMore() {
				// p already names the next page because each success incremented it; for example,
				// after pages 1 and 2 have loaded, p is 3.
				initData(); //继续加载更多数据
			}
		});
	}
	
	/**
	 * 获取所有评论
	 */
	private void requestAllReplyData() {
		index = 0;
		LogUtils.i("requestData", "requestAllReplyData");
		// The user id comes from Tools.getId and the page size is fixed at 10; for example, p = 2
		// gives "&page=2&pagesize=10".
		String url = "http://bbs.sample.example/api/notification/getAllReplyNotificationByUserIdPage?userId="
				+ Tools.getId(getActivity()) + "&page="+p+"&pagesize=10";
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGETRequest(getActivity(), url, null,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							// The dialog is closed before parsing, so it still closes when the
							// JSON below throws.
							Tools.closeProgressDialog();
							// The "detail" value is parsed again from its string form. If it is
							// missing, optString returns an empty string, the constructor throws
							// JSONException and the catch leaves the list and p unchanged.
							JSONObject jsonDetail = new JSONObject(
									jsonObject.optString("detail"));
							// 总条数
							messagesAndNotifications
									.setOldMesTotalRow(jsonDetail.getInt("totalRow"));
							// 当前页码
							messagesAndNotifications
									.setOldMesPageNumber(jsonDetail.getInt("pageNumber"));
							// 是否第一页
							messagesAndNotifications
									.setOldMesFirstPage(jsonDetail.getBoolean("firstPage"));
							// 是否最后一页
							messagesAndNotifications
									.setOldMesLastPage(jsonDetail.getBoolean("lastPage"));
							// 总页数
							messagesAndNotifications
									.setOldMesTotalPage(jsonDetail.getInt("totalPage"));
							// 每页显示条数
							messagesAndNotifications
									.setOldMesPageSize(jsonDetail.getInt("pageSize"));

							JSONArray jsonArrayNotification = new JSONArray(
									jsonDetail.optString("list"));

							messagesAndNotifications
									.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));
							
							List<MyNotification> unReadNotification = messagesAndNotifications
									.getUnReadnotifications();
							// Only the first page clears the shared list; later pages are appended
							// to what is already shown.
							if (p==1) {
								myNotifications.clear();
							}
							for (MyNotification myNotification : unReadNotification) {
								myNotifications.add(myNotification);

							}
							// Tells the adapter which of the three kinds of rows it is drawing.
							adapter.setIndex(index);
							adapter.notifyDataSetChanged();
							p++;	
							// Shows the empty image when the whole list is empty. The second
							// stopListview argument is whether this page returned any items; a
							// page with no items puts the footer into its no-more-data state.
							if (myNotifications.size() == 0) {
								stopListview(true, unReadNotification.size() > 0);
								listView.setVisibility(View.GONE);
								ivNoData.setVisibility(View.VISIBLE);
							} else {
								stopListview(true, unReadNotification.size() > 0);
								listView.setVisibility(View.VISIBLE);
								ivNoData.setVisibility(View.GONE);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							
						}
					}

					@Override
					public void onFailure() {	
						// On failure p is not advanced, so the next load-more asks for the same
						// page again, and passing true keeps load-more available.
						Tools.closeProgressDialog();
						stopListview(false, true);
					}
				});
	}
	/**
	 * 获取所有私信
	 */
	private void requestAllLetterData() {
		// Follows the same flow as the reply request, but skips storing the paging fields.
		index = 1;
		LogUtils.i("requestData", "requestAllLetterData");
		String url = "http://bbs.sample.example/api/notification/getAllPrivateNotificationByUserIdPage?userId="
				+ Tools.getId(getActivity()) + "&page="+p+"&pagesize=10";
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGETRequest(getActivity(), url, null,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							Tools.closeProgressDialog();
							LogUtils.i("私信列表",jsonObject.toString());
							JSONObject jsonDetail = new JSONObject(
									jsonObject.optString("detail"));

							JSONArray jsonArrayNotification = new JSONArray(
									jsonDetail.optString("list"));

							messagesAndNotifications
									.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));
							
							List<MyNotification> unReadNotification = messagesAndNotifications
									.getUnReadnotifications();
							if (p==1) {
								myNotifications.clear();
							}
							for (MyNotification myNotification : unReadNotification) {
								myNotifications.add(myNotification);

							}
							adapter.setIndex(index);
							adapter.notifyDataSetChanged();
							p++;
							if (myNotifications.size() == 0) {
								stopListview(true, unReadNotification.size() > 0);
								listView.setVisibility(View.GONE);
								ivNoData.setVisibility(View.VISIBLE);
							} else {
								stopListview(true, unReadNotification.size() > 0);
								listView.setVisibility(View.VISIBLE);
								ivNoData.setVisibility(View.GONE);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							
						}
					}

					@Override
					public void onFailure() {
						Tools.closeProgressDialog();
						stopListview(false, true);
					}
				});

	}
	
	/**
	 * 获取所有系统消息
	 */
	private void requestAllSystemData() {
		// Follows the same flow as the private-message request, using the system-notification
		// endpoint.
		index = 2;
		LogUtils.i("requestData", "requestAllSystemData");
		String url ="http://bbs.sample.example/api/notification/getAllSystemNotificationByUserIdPage?userId="
				+ Tools.getId(getActivity()) + "&page="+p+"&pagesize=10";
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGETRequest(getActivity(), url, null,
				new ICallBack() {

					@Override
					public void onSuccess(JSONObject jsonObject) {
						try {
							Tools.closeProgressDialog();
							JSONObject jsonDetail = new JSONObject(
									jsonObject.optString("detail"));


							JSONArray jsonArrayNotification = new JSONArray(
									jsonDetail.optString("list"));

							messagesAndNotifications
									.setUnReadnotifications(parseMyNotifications(jsonArrayNotification));

							List<MyNotification> unReadNotification = messagesAndNotifications
									.getUnReadnotifications();
							if (p==1) {
								myNotifications.clear();
							}
							for (MyNotification myNotification : unReadNotification) {
								myNotifications.add(myNotification);

							}
							
							adapter.setIndex(index);
							adapter.notifyDataSetChanged();
							p++;
							if (myNotifications.size() == 0) {
								stopListview(true, unReadNotification.size() > 0);
								listView.setVisibility(View.GONE);
								ivNoData.setVisibility(View.VISIBLE);
							} else {
								stopListview(true, unReadNotification.size() > 0);
								listView.setVisibility(View.VISIBLE);
								ivNoData.setVisibility(View.GONE);

							}

						} catch (JSONException e) {
							e.printStackTrace();
							 
						}
					}

					@Override
					public void onFailure() {
						Tools.closeProgressDialog();
						stopListview(false, true);
					}
				});

	}

	/**
	 * Stops the refresh header, marking it as successful or failed, and stamps the current time on
	 * it. It then either resets the load-more footer or shows that there is no more data.
	 */
	private void stopListview(boolean isSucess, boolean isHaveData) {
		listView.stopRefresh(isSucess);
		listView.setRefreshTime(Tools.getCurrentTime());
		if (isHaveData) {
			listView.stopLoadMore();
		} else {
			listView.stopLoadMoreNoData();
		}
	}

	/**
	 * Builds a new list with one MyNotification per array element, in array order; an empty array
	 * gives an empty list. Because it uses getInt and getString, any missing key throws
	 * JSONException, and the caller's catch then drops the whole page.
	 */
	private List<MyNotification> parseMyNotifications(
			JSONArray jsonArrayNotification) throws JSONException {
		List<MyNotification> notifications = new ArrayList<>();
		for (int i = 0; i < jsonArrayNotification.length(); i++) {
			JSONObject jsonObjNotification = jsonArrayNotification
					.getJSONObject(i);
			MyNotification notification = new MyNotification();
			notification.setRead(jsonObjNotification
					.getInt("read"));
			notification.setIn_time(jsonObjNotification
					.getString("in_time"));
			notification.setContent(jsonObjNotification
					.getString("content"));
			notification.setQuote_content(jsonObjNotification
					.getString("quote_content"));
			notification.setAvatar(jsonObjNotification
					.getString("avatar"));
			notification.setFrom_author_id(jsonObjNotification
					.getString("from_author_id"));
			notification.setNickname(jsonObjNotification
					.getString("nickname"));
			notification.setId(jsonObjNotification
					.getString("id"));
			notification.setMessage(jsonObjNotification
					.getString("message"));
			notification.setAuthor_id(jsonObjNotification
					.getString("author_id"));
			notification.setRid(jsonObjNotification
					.getString("rid"));
			notification.setTitle(jsonObjNotification
					.getString("title"));
			notification.setTid(jsonObjNotification
					.getString("tid"));
			notifications.add(notification);
		}
		return notifications;
	}
}
