/*
 * Shows one page after another of unresolved questions for a classification in a ListView with a
 * footer. onCreateView builds the list over storelist, reads the arguments and loads page 1.
 * Scrolling to the footer while idle requests the next page through loadLastedProblem. That method
 * posts classification, page size, sort type and page number, then appends each non-empty page to
 * storelist, or shows the footer text when a page comes back empty. The page, storelist and bundle
 * fields are shared by the listeners, the callbacks and onResume.
 */
package com.ralsazo.consult.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.activity.ConsultantProblemDetailCopyActivity;
import com.ralsazo.consult.activity.ConsultantProblemListFragmentActivity;
import com.ralsazo.consult.data.ConsultantData;
import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于帖子列表界面 中未解决标签中的内容显示
 * 
 * */
public class ProblemUnresolvedFragment extends Fragment {
	/**
	 * Host activity, cast in onCreateView; the host must be a
	 * ConsultantProblemListFragmentActivity or that cast throws.
	 */
	private ConsultantProblemListFragmentActivity prActivity;
	private ProblemListViewFragmentAdapter adapter;
	private ListView listview;
	private TextView load;

	/**
	 * Last page number requested; the first load always asks for page 1.
	 */
	private int page = 1;
	// 网络获取的数据
	private ArrayList<UserAskQuestionList> lists;
	/**
	 * Last non-empty page received, replaced by each new non-empty page.
	 */
	private ArrayList<UserAskQuestionList> getlist = new ArrayList<UserAskQuestionList>();
	// 存储的数组
	private ArrayList<UserAskQuestionList> storelist = new ArrayList<UserAskQuestionList>();
	/**
	 * Stays 0 when the fragment has no arguments.
	 */
	private int classification_id;
	private Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment instance keeps storelist while its view is rebuilt, so clearing here stops
		// old rows from being shown twice.
		storelist.clear();

		View view = inflater.inflate(
				R.layout.consult_wentiliebiao_lasted_fragment, null);

		prActivity = (ConsultantProblemListFragmentActivity) getActivity();

		listview = (ListView) view.findViewById(R.id.wentiliebiao_last_listview);

		View footer = inflater.inflate(R.layout.consult_footer, null);
		// The footer is added as not selectable, and there is no header, so list positions map
		// straight onto storelist indexes in the click listener.
		listview.addFooterView(footer, null, false);

		adapter = new ProblemListViewFragmentAdapter(getActivity(), storelist);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(prActivity,
						ConsultantProblemDetailCopyActivity.class);

				// 传递过去帖子的ID用于具体请求帖子的内容
				intent.putExtra("question_id", storelist
						.get(position).getId());
				intent.putExtra("detail_classify", ConsultantData.WENTILIEBIAO);
				prActivity.startActivity(intent);
			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so this fires once the footer is the last
					// visible position; with 20 rows the count is 21 and the test needs position
					// 20.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

						// The page number is advanced before the request is sent. A failed
						// response rolls it back; an empty one does not.
						page = page + 1;
						loadLastedProblem(
								bundle.getInt("classification_id"),
								ConsultantProblemListFragmentActivity.UNRESOLVED_LIST_SORTTYPE,
								page);
					}
					break;

				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listview.getLastVisiblePosition();
			};
		});

		load = (TextView) footer.findViewById(R.id.tv_footer);
		load.setVisibility(View.INVISIBLE);
		load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Arguments are read before the first load so that classification_id is set when the
		// request is built.
		if (getArguments() != null) {
			bundle = getArguments();

			classification_id = bundle.getInt("classification_id");
			Log.i("classification_id", classification_id + "");
		}

		loadLastedProblem(
				classification_id,
				ConsultantProblemListFragmentActivity.UNRESOLVED_LIST_SORTTYPE,
				1);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page is reset only while no rows are loaded, since storelist keeps its rows.
		if (storelist.isEmpty()) {
			page = 1;
		}
	}

	/**
	 * 加载最新的帖子
	 * 
	 * */
	private void loadLastedProblem(int classification, int sort, final int page) {

		// With no network nothing is sent and neither callback runs, so page keeps any advance
		// made by the scroll listener.
		if (prActivity.isNetworkAvailable(prActivity)) {

			RequestParams params = new RequestParams();
			params.addParameter("classification_id", classification + "");

			// Each request asks for up to 20 rows.
			params.addParameter("count", "20");
			params.addParameter("sort_type", sort + "");
			params.addParameter("current_page", page + "");

			HttpVolleyUtils httpUtils = new HttpVolleyUtils();

			// The callbacks capture the page parameter; onFailure rolls back from that value
			// rather than from the field.
			httpUtils.sendPostRequest(getActivity(),
					"http://consult.example:8080/yangche3/service/customer/private/question_list.do", params,
					new ICallBack() {

						@Override
						public void onSuccess(JSONObject jo) {
							List<UserAskQuestionList> problems = new ArrayList<UserAskQuestionList>();

							JSONObject jsonObject = jo.optJSONObject("response");
							Log.i("getdata", "getdata=" + jo);

							JSONArray array = jsonObject.optJSONArray("lists");

							// optInt and optString return defaults instead of throwing when a key
							// is missing from a row.
							for (int index = 0; index < array.length(); index++) {
								JSONObject object = array.optJSONObject(index);
								int id = object.optInt("id");
								int classification_id = object
										.optInt("classification_id");
								String text = object.optString("text");
								String car_brand = object
										.optString("car_brand");
								String car_series = object
										.optString("car_series");
								problems.add(new UserAskQuestionList(id,
										classification_id, text, car_brand,
										car_series));
							}
							lists = (ArrayList<UserAskQuestionList>) problems;
							// An empty page leaves storelist and the adapter unchanged and only
							// reveals the footer text.
							if (lists.isEmpty()) {
								Log.i("getlist.equals(lists)",
										getlist.equals(lists) + "");
								load.setVisibility(View.VISIBLE);
							} else {
								getlist = lists;
								// Rows are appended, so earlier pages stay; storelist is the list
								// given to the adapter, so notifyDataSetChanged redraws them.
								storelist.addAll(getlist);
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure() {
							// Page never drops below 1; if scrolling advanced it to 3 and that
							// request fails, the field is set back to 2.
							if (page > 1) {
								ProblemUnresolvedFragment.this.page = page - 1;
							}
						}
					});
		}
	}
}
