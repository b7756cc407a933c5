/*
 * Shows another user's profile picture and name, plus two paged lists of that user's questions:
 * the ones they asked and the ones they answered, chosen by a two-button radio group. Switching
 * tabs resets the paging state, advances a request generation counter and loads page 1. Scrolling
 * to the footer while the list is idle loads the next page. Each non-empty response is appended to
 * storelist, which the adapter displays. A "finishAll" broadcast closes the screen; its receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.ralsazo.consult.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.MyInfoDetailResponse;
import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.consult.userinfo.adapter.UserProblemListlAdapter;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultantUserDetailsActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup radioGroup;
	private RadioButton mRadioButton;
	private RadioButton mRadioButtonR;
	TextView left;
	TextView right;
	private ListView listview_problemsList;
	HashMap<String, Object> problemUserInfo;
	private ArrayList<UserAskQuestionList> listsMyInfoProblemsList;
	private ArrayList<MyInfoDetailResponse> listsMyInfoDetailResponse;
	private TextView tv_nick_name;
	private ImageView mNetworkImageView;
	private String user_id;
	private TextView titl;
	private TextView wentiku;
	private TextView load;
	/**
	 * Wraps storelist itself, so rows appear only after storelist is mutated and
	 * notifyDataSetChanged is called; reassigning storelist would detach it from the adapter.
	 */
	private UserProblemListlAdapter myProblemListadapter;
	/**
	 * Holds the most recent non-empty page returned by either list request.
	 */
	private ArrayList<UserAskQuestionList> getlist = new ArrayList<UserAskQuestionList>();
	/**
	 * Rows of every page loaded so far for the current tab. It is cleared on each tab switch, and
	 * item click positions index straight into it.
	 */
	private ArrayList<UserAskQuestionList> storelist = new ArrayList<UserAskQuestionList>();
	/**
	 * 1-based page number sent as current_page. It is incremented before a scroll load and rolled
	 * back when the request fails or is never sent.
	 */
	private int page = 1;
	/**
	 * True while the asked-questions tab is selected, false for the answered tab; it decides which
	 * request a scroll load sends.
	 */
	private boolean flag = true;
	/**
	 * Set just before a list request is sent and cleared by that request's callback, so a second
	 * scroll load cannot start while one is pending.
	 */
	private boolean isLoading = false;
	/**
	 * Set when a page comes back empty and cleared only by a tab switch; while true, scroll loads
	 * stop.
	 */
	private boolean isLastPage = false;
	/**
	 * Generation counter captured by each list request. A callback whose captured value no longer
	 * matches is ignored, so responses for a tab the user has left are dropped.
	 */
	private int listRequestId = 0;
	/**
	 * Read from the "type" intent extra, defaulting to 0; only the answered-questions request
	 * sends it, as user_type.
	 */
	int usertype;
	RelativeLayout loading_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_user_details_herconsultant);
		// Registered before init and paired with unregisterReceiver in onDestroy, so the receiver
		// lives exactly as long as the activity.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finishAll");
		this.registerReceiver(broadcastReceiver, filter);
		init();
	}

	private void init() {
		user_id = getIntent().getStringExtra("user_id");
		usertype = getIntent().getIntExtra("type", 0);
		findViewById(R.id.tv_back).setOnClickListener(this);
		mNetworkImageView = (ImageView) findViewById(R.id.consult_my_information_pic);
		radioGroup = (RadioGroup) findViewById(R.id.consult_myconsultant_radioGroup);
		mRadioButton = (RadioButton) findViewById(R.id.consult_my_consultant_radio_button_left);
		mRadioButtonR = (RadioButton) findViewById(R.id.consult_my_consultant_radio_button_right);
		left = (TextView) findViewById(R.id.tv_button_blow_left);
		right = (TextView) findViewById(R.id.tv_button_blow_right);
		radioGroup.setOnCheckedChangeListener(this);
		titl = (TextView) findViewById(R.id.tv_titl);
		wentiku = (TextView) findViewById(R.id.wentiku);
		titl.setText("Ta的咨询");
		wentiku.setText("");
		tv_nick_name = (TextView) findViewById(R.id.consult_my_information_tv);
		loading_layout = (RelativeLayout) findViewById(R.id.loading_layout);

		listview_problemsList = (ListView) findViewById(R.id.user_details_listview_tiwen);
		View footer = LayoutInflater.from(this).inflate(
				R.layout.consult_footer, null);
		// The footer is added as non-selectable, so it gets no item clicks, but it still counts in
		// getCount(). The scroll check relies on that.
		listview_problemsList.addFooterView(footer, null, false);
		load = (TextView) footer.findViewById(R.id.tv_footer);
		// The footer text stays hidden until a list request returns an empty page.
		load.setVisibility(View.INVISIBLE);
		load.setOnClickListener(this);
		myProblemListadapter = new UserProblemListlAdapter(this, storelist);
		listview_problemsList.setAdapter(myProblemListadapter);
		listview_problemsList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i("position", position + "");
						// Tints the tapped row's text gray before opening the question's detail
						// screen.
						TextView consult_viewpager_adapter_tv = (TextView) view
								.findViewById(R.id.consult_viewpager_adapter_tv);
						consult_viewpager_adapter_tv
								.setTextColor(getResources().getColor(
										R.color.consult_gray_black));
						Intent intent = new Intent(
								ConsultantUserDetailsActivity.this,
								ConsultantProblemDetailCopyActivity.class);

						// No header views are added and the footer cannot be clicked, so position
						// maps directly onto storelist.
						intent.putExtra("question_id", storelist.get(position)
								.getId());
						intent.putExtra("detail_classify", 5);

						startActivity(intent);

					}
				});
		listview_problemsList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// reached the bottom: load the next page of the current tab
					if ((view.getLastVisiblePosition() == (view.getCount() - 1))
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& !isLoading && !isLastPage) {
						// The page is advanced before the request so the request sends the next
						// page number.
						page++;

						if (flag) {

							toUserProblemsListMyTiwen(user_id);

						} else {
							toUserProblemsListMyAnswer(user_id);
						}
						// isLoading is still false only when no request went out because the
						// network was unavailable. Undoing the increment keeps the same page for
						// the next try; for example, page goes 2 to 3 and back to 2 when offline.
						if (!isLoading) {
							page--;
						}

					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview_problemsList.getLastVisiblePosition();
			}
		});

		// The profile header is fetched once here, independently of the lists.
		toUserInfo(user_id);

		// When this changes the checked button, the radio group calls onCheckedChanged, which
		// starts the first asked-questions load.
		mRadioButton.setChecked(true);

	}

	/**
	 * Does nothing when offline. It posts the viewed user's id as userId and the signed-in user's
	 * id as user_id.
	 */
	private void toUserInfo(String userid) {
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("userId", userid);
			params.addParameter("user_id", AppAplication.getInstance()
					.getUserId_2());
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							this,
							"http://api.example:8080/yangche3/service/customer/private/user_info_detail",
							params,
							new ICallBack() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									Log.i("userormachinfo",
											jsonObject.toString());
									jsonObject.optString("description");
									JSONObject userInfoObject = jsonObject
											.optJSONObject("response");
									// The mechanic field holds a JSON object encoded as a string.
									// optString yields an empty string when the key is missing.
									String mechanic = userInfoObject
											.optString("mechanic");
									JSONObject mechanic_j = null;
									if (mechanic != null && mechanic != "") {
										// If parsing throws, mechanic_j stays null and the plain
										// user fields below are used instead.
										try {
											mechanic_j = new JSONObject(
													mechanic);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									MyInfoDetailResponse infoDetailResponse = null;
									int id;
									String nick_name;
									String pic_url;
									String rank;
									String area;
									int type;
									// A parsed mechanic object supplies mc_id, name and related
									// fields and marks type 1. Otherwise the top-level user fields
									// are used, with type 0.
									if (mechanic_j != null) {

										id = mechanic_j.optInt("mc_id");
										nick_name = mechanic_j
												.optString("name");
										pic_url = mechanic_j
												.optString("pic_url");
										rank = mechanic_j.optString("rank");
										area = mechanic_j.optString("area");
										type = 1;
									} else {
										id = userInfoObject.optInt("id");
										nick_name = userInfoObject
												.optString("nick_name");
										pic_url = userInfoObject
												.optString("pic_url");
										rank = userInfoObject.optString("rank");
										area = userInfoObject.optString("area");
										type = 0;
									}
									infoDetailResponse = new MyInfoDetailResponse(
											id, nick_name, pic_url, rank, null,
											area, type);

									if (infoDetailResponse != null) {
										Glide.with(
												ConsultantUserDetailsActivity.this)
												.load(infoDetailResponse
														.getPic_url())
												.into(mNetworkImageView);

										tv_nick_name.setText(infoDetailResponse
												.getNick_name());
									}
								}

								// A failed profile request leaves the header as it is.
								@Override
								public void onFailure() {

								}
							});
		}
	}

	/**
	 * Requests one page of up to 20 questions the viewed user asked, and appends the result to
	 * storelist.
	 */
	private void toUserProblemsListMyTiwen(String userid) {

		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("user_id", AppAplication.getInstance()
					.getUserId_2());
			params.addParameter("userId", "" + userid);
			params.addParameter("count", "20");
			params.addParameter("current_page", "" + page);
			// Captures the current generation so the callbacks can tell whether a tab switch
			// happened meanwhile.
			final int requestId = listRequestId;
			isLoading = true;
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							this,
							"http://api.example:8080/yangche3/service/customer/private/user_ask_question_list",
							params,
							new ICallBack() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									if (requestId != listRequestId) {
										return;
									}
									isLoading = false;
									Log.i("askdata", jsonObject.toString());

									List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
									JSONObject jobj = jsonObject
											.optJSONObject("response");
									JSONArray array = jobj
											.optJSONArray("ask_questions");
									for (int i = 0; i < array.length(); i++) {
										JSONObject jObject = array
												.optJSONObject(i);
										String car_brand = jObject
												.optString("car_brand");
										String car_series = jObject
												.optString("car_series");
										int id = jObject.optInt("id");
										int classification_id = jObject
												.optInt("classification_id");
										String text = jObject.optString("text");
										problems.add(new UserAskQuestionList(
												id, classification_id, text,
												car_brand, car_series));
									}
									listsMyInfoProblemsList = (ArrayList<UserAskQuestionList>) problems;
									// Only an empty page marks the end. A short page, such as the
									// last 5 of 45 questions on page 3, still lets the next scroll
									// request page 4, which returns empty and sets isLastPage.
									if (listsMyInfoProblemsList.isEmpty()) {

										isLastPage = true;
										load.setVisibility(View.VISIBLE);
										loading_layout
												.setVisibility(View.GONE);
									} else {
										getlist = listsMyInfoProblemsList;
										storelist.addAll(getlist);
										myProblemListadapter
												.notifyDataSetChanged();
										loading_layout
												.setVisibility(View.GONE);
									}
								}

								@Override
								public void onFailure() {
									if (requestId != listRequestId) {
										return;
									}
									isLoading = false;
									// Rolling back means the next scroll retries the same page;
									// page 1 is never lowered.
									if (page > 1) {
										page--;
									}
									loading_layout.setVisibility(View.GONE);
								}
							});
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_back) {
			finish();
		} else if (v == findViewById(R.id.tv_footer)) {

		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		ColorStateList checkedColor = getResources()
				.getColorStateList(R.color.consult_main); // text colour of the checked tab
		ColorStateList uncheckedColor = getResources()
				.getColorStateList(R.color.consult_gray); // text colour of the unchecked tab
		// The list is cleared and redrawn before the new load so rows from the other tab are never
		// shown.
		storelist.clear();
		page = 1;
		// Bumping the generation invalidates any request still in flight. Clearing isLoading and
		// isLastPage lets the new tab load at once even if an old request has not returned.
		listRequestId++;
		isLoading = false;
		isLastPage = false;
		myProblemListadapter.notifyDataSetChanged();
		if (checkedId == R.id.consult_my_consultant_radio_button_left) {
			flag = true;
			mRadioButton.setTextColor(checkedColor);
			mRadioButtonR.setTextColor(uncheckedColor);
			left.setBackgroundResource(R.color.consult_main);
			right.setBackgroundResource(R.color.consult_container_bg);
			loading_layout.setVisibility(View.VISIBLE);
			toUserProblemsListMyTiwen(user_id);

		} else if (checkedId == R.id.consult_my_consultant_radio_button_right) {
			flag = false;
			mRadioButton.setTextColor(uncheckedColor);
			mRadioButtonR.setTextColor(checkedColor);
			left.setBackgroundResource(R.color.consult_container_bg);
			right.setBackgroundResource(R.color.consult_main);
			loading_layout.setVisibility(View.VISIBLE);
			toUserProblemsListMyAnswer(user_id);
		}
	}

	/**
	 * Same paging flow as the asked-questions request, but it reads answer_questions, also sends
	 * user_type, and shows a toast on failure.
	 */
	private void toUserProblemsListMyAnswer(String id) {
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("user_id", AppAplication.getInstance()
					.getUserId_2());
			params.addParameter("userId", "" + id);
			params.addParameter("user_type", "" + usertype);
			params.addParameter("count", "20");
			params.addParameter("current_page", "" + page);
			final int requestId = listRequestId;
			isLoading = true;
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							this,
							"http://api.example:8080/yangche3/service/customer/private/user_answer_question_list",
							params,
							new ICallBack() {

								@Override
								public void onSuccess(JSONObject jsonObject) {
									// Stale responses from before a tab switch are dropped here.
									if (requestId != listRequestId) {
										return;
									}
									isLoading = false;
									List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();
									JSONObject jobj = jsonObject
											.optJSONObject("response");
									JSONArray array = jobj
											.optJSONArray("answer_questions");
									for (int i = 0; i < array.length(); i++) {
										JSONObject jObject = array
												.optJSONObject(i);
										int id = jObject.optInt("id");
										int classification_id = jObject
												.optInt("classification_id");
										String text = jObject.optString("text");
										String car_brand = jObject
												.optString("car_brand");
										String car_series = jObject
												.optString("car_series");
										problems.add(new UserAskQuestionList(
												id, classification_id, text,
												car_brand, car_series));
									}
									listsMyInfoProblemsList = (ArrayList<UserAskQuestionList>) problems;

									if (listsMyInfoProblemsList.isEmpty()) {

										isLastPage = true;
										load.setVisibility(View.VISIBLE);
										loading_layout
												.setVisibility(View.GONE);
									} else {
										getlist = listsMyInfoProblemsList;
										storelist.addAll(getlist);
										myProblemListadapter
												.notifyDataSetChanged();
										loading_layout
												.setVisibility(View.GONE);
									}
								}

								@Override
								public void onFailure() {
									if (requestId != listRequestId) {
										return;
									}
									isLoading = false;
									if (page > 1) {
										page--;
									}
									loading_layout.setVisibility(View.GONE);
									Toast.makeText(ConsultantUserDetailsActivity.this,
											"加载失败", Toast.LENGTH_SHORT).show();
								}
							});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * Any "finishAll" broadcast closes this screen, which lets another part of the app dismiss it.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();

		}
	};
}
