/*
 * Lists one category's unanswered questions for a consultant, loading 20 per page from the server
 * and appending them to a single backing list as the user scrolls. The category id comes from the
 * intent; without extras nothing loads at first. Reaching the bottom while idle advances the page
 * and requests the next batch. An empty batch reveals the footer text, and a failed request steps
 * the page back. Tapping a row opens the question detail screen, and a receiver for the
 * "finishAll" broadcast closes this screen.
 */
package com.ralsazo.consult.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.data.ConsultantData;
import com.ralsazo.consult.javabean.ProblemUnresolvedList;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 咨询师首页-待回答
 * 
 *
 */
public class ConsultantAnswerActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private AnswerAdapter adatper;
	private TextView titl;
	private TextView wentiku;
	private TextView load;
	/**
	 * The page number starts at 1 and is sent as current_page; it is raised before each
	 * scroll-triggered request and lowered only on failure.
	 */
	private int page = 1;
	private Bundle bundle;
	/**
	 * Lets another screen close this one by sending the finishAll action.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConsultantAnswerActivity.this.finish();
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finishAll");
		// Registered before any UI work and paired with unregisterReceiver in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
		setContentView(R.layout.consult_woyaohuida);
		initData();
	}

	/**
	 * 数据的初始化
	 */
	private void initData() {
		bundle = getIntent().getExtras();
		findViewById(R.id.tv_back).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.consultant_wo_answer_listview);
		// The adapter holds storelist itself, so new pages appear by appending to that list and
		// calling notifyDataSetChanged.
		adatper = new AnswerAdapter(this, storelist);
		mListView.setAdapter(adatper);
		View footer = LayoutInflater.from(this).inflate(R.layout.consult_footer, null);
		// The footer is added as non-selectable, so item clicks never land on it; it also counts
		// in getCount, which the scroll check relies on.
		mListView.addFooterView(footer, null, false);
		load = (TextView) footer.findViewById(R.id.tv_footer);
		load.setOnClickListener(this);
		// INVISIBLE keeps the footer's space but hides its text until an empty page is returned.
		load.setVisibility(View.INVISIBLE);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// Because getCount includes the footer, this fires when the footer row is last
					// visible; for example, 20 rows plus the footer give a count of 21 and a last
					// position of 20.
					if (view.getLastVisiblePosition() == view.getCount() - 1 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						page++;
						// Uses the classification_id field, which is 0 if no extras arrived.
						answerUnresolved(classification_id);
					}
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mListView.getLastVisiblePosition();
			}
		});

		titl = (TextView) findViewById(R.id.tv_titl);
		titl.setText("我要回答");
		wentiku = (TextView) findViewById(R.id.wentiku);
		wentiku.setText("");

		if (bundle != null) {
			classification_id = bundle.getInt("classification_id");
			answerUnresolved(classification_id);
		}
	}

	/*
	 * 适配器
	 */
	private class AnswerAdapter extends BaseAdapter {

		Context context;
		ArrayList<ProblemUnresolvedList> list;
		LayoutInflater inflater;

		public AnswerAdapter(Context context, ArrayList<ProblemUnresolvedList> list) {
			super();
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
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

			Holder holder = null;
			// Views are inflated once, and their TextViews are cached in a Holder stored as the
			// tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new Holder();
				convertView = inflater.inflate(R.layout.consult_woyaohuida_listview_adapter, null);
				holder.mTv_text = (TextView) convertView.findViewById(R.id.consult_woyaohuida_problem);
				holder.mTv_number = (TextView) convertView.findViewById(R.id.consult_woyaohuida_geshu);
				holder.mTv_time = (TextView) convertView.findViewById(R.id.consult_woyaohuida_time);
				convertView.setTag(holder);
			}
			holder = (Holder) convertView.getTag();
			holder.mTv_text.setText(list.get(position).getText());
			// The answer count is kept as a string and shown with a suffix.
			holder.mTv_number.setText(list.get(position).getAnswer_number() + " 回答");
			holder.mTv_time.setText(list.get(position).getTime());
			return convertView;
		}

		class Holder {
			TextView mTv_text;
			TextView mTv_number;
			TextView mTv_time;
		}
	}

	int classification_id;
	private ArrayList<ProblemUnresolvedList> getlist = new ArrayList<>();
	private ArrayList<ProblemUnresolvedList> storelist = new ArrayList<>();
	ArrayList<ProblemUnresolvedList> lists = null;

	@Override
	public void onClick(View v) {
		int id1 = v.getId();
		if (id1 == R.id.tv_back) {
			finish();
		}
	}

	private void answerUnresolved(int classification_id) {
		// 判断网络是否可用
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("current_page", page + "");
			// Every request asks for a fixed page size of 20.
			params.addParameter("count", 20 + "");
			params.addParameter("classification_id", classification_id + "");
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendPostRequest(this, "http://consult-api.example:8080/yangche3/service/customer/private/question/unsolved_question_list.do", params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					ArrayList<ProblemUnresolvedList> lists = new ArrayList<>();
					JSONObject response = jsonObject.optJSONObject("response");
					// Each entry in the lists array of the response object becomes a
					// ProblemUnresolvedList of id, text, time and answer count.
					JSONArray array = response.optJSONArray("lists");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.optJSONObject(i);
						int id = object.optInt("id");
						String text = object.optString("text");
						String time = object.optString("time");
						String answer_number = object.optString("answer_number");
						lists.add(new ProblemUnresolvedList(id, text, time, answer_number));
					}
					// An empty page marks the end of the data: the footer text is shown and the
					// list is left unchanged.
					if (lists.isEmpty()) {
						load.setVisibility(View.VISIBLE);
					} else {
						mListView.getLastVisiblePosition();
						getlist = lists;
						// New rows are appended to storelist, so earlier pages stay in place above
						// them.
						storelist.addAll(getlist);
						adatper.notifyDataSetChanged();
						// The listener is set again on every non-empty page; positions index
						// storelist directly because the list has no header.
						mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								Intent i = new Intent();
								i.setClass(ConsultantAnswerActivity.this, ConsultantProblemDetailCopyActivity.class);
								i.putExtra("question_id", storelist.get(position).getId());
								i.putExtra("detail_classify", ConsultantData.WoYaoHuiDa_PROBLEMS_LIST);
								startActivity(i);
							}
						});
					}
				}

				@Override
				public void onFailure() {
					// Stepping the page back lets the next scroll to the bottom request the same
					// page again.
					page--;
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}
}
