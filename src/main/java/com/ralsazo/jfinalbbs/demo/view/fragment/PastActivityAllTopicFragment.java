/*
 * Shows the topics of one past activity, identified by the "activtyId" argument, as a paged list
 * with refresh and load-more. getPastActivitAllTopics requests page p. On the first page it also
 * passes the activity's image and URLs to the DataCallBack registered with setImgCallBack.
 * isLoading blocks overlapping requests, and loadToken ensures only the latest request's response
 * is applied. Topics with show_status 1 are appended to topics, and tapping one records it as seen
 * through TopicSeenSqliteHelper before opening TopicDetialActivity.
 */
package com.ralsazo.jfinalbbs.demo.view.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.adapter.NewTopicAdapter;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.util.TopicSeenSqliteHelper;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PastActivityAllTopicFragment extends Fragment {

	private View content;
	CustomListView listView;
	ImageView ivNoData;
	ProgressBar bar;
	NewTopicAdapter adapter;
	/**
	 * Both lists are handed to NewTopicAdapter and changed in place, so the adapter only needs
	 * notifyDataSetChanged to show updates.
	 */
	ArrayList<Topic> topics = new ArrayList<>();
	ArrayList<String> seenTopics = new ArrayList<>();
	TopicSeenSqliteHelper helper;
	/**
	 * Next page to request; it starts at 1, rises after each response with code 200 and goes back
	 * to 1 on refresh.
	 */
	int p = 1;
	String theme_img;
	String shareUrl;
	String activityUrl;
	String activtyId;
	String app_img;
	DataCallBack dataCallBack;
	/**
	 * True while a request is outstanding; getPastActivitAllTopics returns at once while it is
	 * set.
	 */
	boolean isLoading = false;
	/**
	 * Counts requests so a callback can check whether it belongs to the newest one. For example,
	 * if request 3 is pending and a refresh sends request 4, the late response to 3 sees 3 != 4
	 * and is ignored.
	 */
	int loadToken = 0;

	/**
	 * 获取某个过往活动的帖子数据
	 * @param activtyId 活动的id
	 */
	public static PastActivityAllTopicFragment getInstance(String activtyId) {
		PastActivityAllTopicFragment pastActivityFragment = new PastActivityAllTopicFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activtyId", activtyId);
		pastActivityFragment.setArguments(bundle);
		return pastActivityFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.f_fragment_pastactivitytab,
				container, false);
		setViews();
		setListeners();
		// Read before the first request, because the request URL is built from this id.
		activtyId = getArguments().getString("activtyId");
		getPastActivitAllTopics();
		return content;
	}
	
	/**
	 * Blocks a second tap from opening the detail screen twice; onResume clears it.
	 */
	boolean isItemClicked = false;
	
	@Override
	public void onResume() {
		super.onResume();
		isItemClicked = false;
		if (adapter != null) {
			// Redraws the rows so topics marked as seen in the click handler show as seen after
			// returning.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The callback only fires while the first page is being handled, so it must be set before that
	 * response arrives to receive the activity data.
	 */
	public void setImgCallBack(DataCallBack d) {
		dataCallBack = d;
	}

	private void setViews() {
		ivNoData = (ImageView) content.findViewById(R.id.ivNoData);
		bar = (ProgressBar) content.findViewById(R.id.bar);
		listView = (CustomListView) content.findViewById(R.id.listView);
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		listView.setPullLoadEnable(true);
		adapter = new NewTopicAdapter(getActivity(), topics, seenTopics);
		listView.setAdapter(adapter);
		// The helper is created only once, so the seen topics are loaded from the database only
		// the first time setViews runs on this instance.
		if (helper == null) {
			helper = new TopicSeenSqliteHelper(getActivity());
			seenTopics.clear();
			seenTopics.addAll(helper.getSeenTopics());
		}
	}

	private void setListeners() {
		listView.setonListViewListener(new CustomListView.CustomListViewListener() {
			@Override
			public void onRefresh() {
				p = 1;
				// Clearing isLoading lets a refresh start even while a request is pending;
				// loadToken then makes the older response get ignored.
				isLoading = false;
				getPastActivitAllTopics();
			}

			@Override
			public void onLoadMore() {
				getPastActivitAllTopics();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Topic topic = (Topic) parent.getAdapter().getItem(position);
				// The null check skips rows that have no Topic behind them.
				if (topic != null && !isItemClicked) {  //防止重复点击
					isItemClicked = true;
					helper.insertSeenTopic(topic.getId());
					seenTopics.add(topic.getId());
					Intent intent = new Intent(getActivity(),TopicDetialActivity.class);
					intent.putExtra("tid", topic.getId());
					intent.putExtra("IsActivity", true);
					intent.putExtra("activityStatus", false); //是否在进行中的活动
					intent.putExtra("topicPosition", position - 1);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 从网络上加载---某个过往活动的帖子
	 */
	private void getPastActivitAllTopics() {
		if (isLoading) {
			return;
		}
		isLoading = true;
		// Captured by the callback so it can recognise a response that has been superseded.
		final int token = ++loadToken;
		HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
		httpVolleyUtils.sendGETRequest(
				getActivity(),
				"http://bbs.sample.example/api/activity?id="
						+ activtyId + "&p=" + p, null, new ICallBack() {
					@Override
					public void onSuccess(JSONObject jsonObject) {
						// A superseded response returns without touching isLoading, which now
						// belongs to the newer request.
						if (token != loadToken) {
							return;
						}
						bar.setVisibility(View.GONE);
						// Any code other than 200 counts as a failure: p stays the same and
						// load-more stays available.
						if (jsonObject.optInt("code") == 200) {
							JSONObject detialObject = jsonObject
									.optJSONObject("detail");
							// Activity metadata is read and passed on only for the first page.
							if (p == 1) {
								theme_img = detialObject.optString("activtyimg");
								activityUrl = detialObject.optString("activityurl");
								shareUrl = detialObject.optString("shareUrl");
								app_img = detialObject.optString("app_img");
								if (dataCallBack != null) {
									dataCallBack.dataBack(theme_img, activityUrl,
											shareUrl, app_img);
								}
							}
							JSONObject dataObj = detialObject
									.optJSONObject("pagetopic");
							JSONArray listArray = dataObj.optJSONArray("list");
							// A missing or empty list on page 1 hides the list and shows the empty
							// image. On later pages the loaded topics stay visible and the footer
							// switches to no more data.
							if (listArray != null && listArray.length() > 0) {
								// topics is cleared only when page 1 has items, so a refresh that
								// returns nothing keeps the old topics in memory while the list is
								// hidden.
								if (p == 1) {
									topics.clear();
								}
								for (int i = 0; i < listArray.length(); i++) {
									JSONObject object = listArray.optJSONObject(i);
									// Only topics with show_status 1 are added. A page whose items
									// are all hidden still counts as having data, so p advances
									// and load-more stays on.
									if (object.optInt("show_status")==1) {
										Topic topic = new Topic();
										topic.setIn_time(object.optString("in_time"));
										topic.setOriginal_url(object
												.optString("original_url"));
										topic.setNickname(object.optString("nickname"));
										topic.setReply_count(object
												.optInt("reply_count"));
										topic.setTab(object.optString("tab"));
										topic.setGood(object.optInt("good"));
										topic.setSectionName(object
												.optString("sectionName"));
										topic.setAvatar(object.optString("avatar"));
										topic.setId(object.optString("id"));
										topic.setTitle(object.optString("title"));
										topic.setReposted(object.optInt("reposted"));
										topic.setS_id(object.optInt("s_id"));
										topic.setAuthor_id(object.optString("author_id"));
										topic.setView(object.optInt("view"));
										topic.setImageurl(object.optString("image"));
										topic.setModify_time(object
												.optString("modify_time"));
										topic.setShow_status(object
												.optInt("show_status"));
										topic.setTop(object.optInt("top"));
										topic.setVote_count(object.optInt("vote_count"));
										topic.setDisplay_time(object
												.optString("display_time"));
										topic.setActivit_id(object
												.optString("activit_id"));
										topic.setSerial_number(object
												.optString("serial_number"));
										// ballot_count falls back to "0" when it is absent or
										// empty.
										if (TextUtils.isEmpty(object
												.optString("ballot_count"))) {
											topic.setBallot_count("0");
										} else {
											topic.setBallot_count(object
													.optString("ballot_count"));
										}
										// Stays null when the "imageList" array is missing or
										// empty.
										ArrayList<String> imageList = null;
										JSONArray imageListArray = object
												.optJSONArray("imageList");
										if (imageListArray != null
												&& imageListArray.length() > 0) {
											imageList = new ArrayList<String>();
											for (int j = 0; j < imageListArray
													.length(); j++) {
												imageList
														.add(imageListArray
																.optString(j));
											}
										}
										topic.setImageList(imageList);
										topics.add(topic);
									}
								}
								listView.setVisibility(View.VISIBLE);
								ivNoData.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
								stopListview(true, true);
							} else {
								if (p == 1) {
									listView.setVisibility(View.INVISIBLE);
									ivNoData.setVisibility(View.VISIBLE);
								} else {
									listView.setVisibility(View.VISIBLE);
									ivNoData.setVisibility(View.GONE);
								}
								stopListview(true, false);
							}
							// Advances even after an empty page, so every response with code 200
							// moves on to the next page number.
							p++;
							isLoading = false;
						} else {
							isLoading = false;
							stopListview(false, true);
						}
					}

					@Override
					public void onFailure() {
						if (token != loadToken) {
							return;
						}
						bar.setVisibility(View.GONE);
						isLoading = false;
						stopListview(false, true);
					}
				});
	}

	/**
	 * Stops the refresh header with the success flag and stamps the current time, then either
	 * resets the load-more footer or shows that there is no more data.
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
	 * Receives the activity image, activity URL, share URL and app image read from the first
	 * page's "detail" object.
	 */
	public interface DataCallBack {
		void dataBack(String theme_img, String activityUrl, String shareUrl,
				String app_img);
	}
}
