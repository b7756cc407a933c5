/*
 * Shows a screen of eleven car-question categories, each with a left label and a right row, and
 * fills the rows from one of two server lists chosen by the "list_classify" intent extra. onCreate
 * binds the views and calls initTextView, which reads the mode and starts a POST request. It then
 * calls click to wire the labels, and click must run second because it branches on list_classify.
 * When the request succeeds, its callback sorts the returned questions by classification_id and
 * writes each one into the row at classification_id minus one, and that row then opens the
 * question's detail. Tapping a label opens a list or answer screen with that category's one-based
 * id, and tapping the search field opens the search screen in the same mode.
 */
package com.ralsazo.consult.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.data.ConsultantData;
import com.ralsazo.consult.data.ConsultantNewApi;
import com.ralsazo.consult.javabean.UserAskQuestionList;
import com.ralsazo.consult.userinfo.adapter.ProblemDetailListOnClickListener;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问题分类
 */
public class ConsultantProblemClassifyCopyActivity extends BaseActivity implements OnClickListener {
	/**
	 * Left-hand category labels; each one opens the list or answer screen for its category once
	 * click has attached a listener.
	 */
	private TextView chegai, maiche, yongche, ershouche, falvfagui, jingxiaoshang, shouxu, jiance, chezhanxinxi, cheyouhuodong, qichesaishi;
	/**
	 * Right-hand row texts, also stored by index in mTextView so the response callbacks can reach
	 * them by category number.
	 */
	private TextView title, chegai_right, maiche_right, yongche_right, ershouche_right, falvfagui_right, jingxiaoshang_right, shouxu_right,
			jiance_right, cheyouhuodong_right, qichesaishi_right, chezhanxinxi_right;
	/**
	 * Index i in mTextView and mLinearLayout refers to the same category; both arrays are filled
	 * in initTextView and indexed by classification_id minus one. The length of mTextView_left
	 * (11) sizes classfication_id.
	 */
	private TextView[] mTextView_left = new TextView[11], mTextView = new TextView[11];
	private View[] mLinearLayout = new View[11];
	private EditText search_textView;
	/**
	 * Mode taken from the intent; compared against the two ConsultantNewApi constants and passed
	 * on to the search screen.
	 */
	private int list_classify;
	String[] classification_string = null;
	/**
	 * Zero-based category indices filled in initTextView; the label listeners add one before
	 * sending them on.
	 */
	int[] classfication_id = new int[mTextView_left.length];
	/**
	 * Last successful response for each mode, holding the keys description and lists (sorted);
	 * replaced on every success.
	 */
	HashMap<String, Object> problemsList = null;
	HashMap<String, Object> problemsUnresolvedList = null;
	private TextView wentiku;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_wentifenlei);

		title = (TextView) findViewById(R.id.tv_titl);
		wentiku = (TextView) findViewById(R.id.wentiku);
		title.setText("问题分类");
		wentiku.setText("");
		// initTextView sets list_classify, so it has to run before click; until then list_classify
		// is 0, and no label would get a listener.
		initTextView();
		click();
	}

	private void initTextView() {
		// The resource array must have at most 11 entries, because each index is written into the
		// 11-slot classfication_id array.
		classification_string = getResources().getStringArray(R.array.consult_picker_data);
		for (int i = 0; i < classification_string.length; i++) {
			classfication_id[i] = i;
		}

		findViewById(R.id.tv_back).setOnClickListener(this);
		search_textView = (EditText) findViewById(R.id.wentifenlei_searcher_textView);
		// TYPE_NULL stops the keyboard from opening, so the field acts as a tap target that
		// launches the search screen in onClick.
		search_textView.setInputType(InputType.TYPE_NULL);

		chegai = (TextView) findViewById(R.id.consult_problemlist_chegai);
		maiche = (TextView) findViewById(R.id.consult_problemlist_maiche);
		yongche = (TextView) findViewById(R.id.consult_problemlist_yongche);
		ershouche = (TextView) findViewById(R.id.consult_problemlist_ershouche);
		falvfagui = (TextView) findViewById(R.id.consult_problemlist_falvfagui);
		jingxiaoshang = (TextView) findViewById(R.id.consult_problemlist_jingxiaoshang);
		shouxu = (TextView) findViewById(R.id.consult_problemlist_shouxu);
		jiance = (TextView) findViewById(R.id.consult_problemlist_jiance);
		cheyouhuodong = (TextView) findViewById(R.id.consult_problemlist_cheyouhuodong);
		qichesaishi = (TextView) findViewById(R.id.consult_problemlist_qichesaishi);
		chezhanxinxi = (TextView) findViewById(R.id.consult_problemlist_chezhanxinxi);

		chegai_right = (TextView) findViewById(R.id.consult_wentifenlei_chegai);
		mTextView[0] = chegai_right;

		maiche_right = (TextView) findViewById(R.id.consult_wentifenlei_maiche);
		mTextView[1] = maiche_right;

		yongche_right = (TextView) findViewById(R.id.consult_wentifenlei_yongche);
		mTextView[2] = yongche_right;

		ershouche_right = (TextView) findViewById(R.id.consult_wentifenlei_ershouche);
		mTextView[3] = ershouche_right;

		falvfagui_right = (TextView) findViewById(R.id.consult_wentifenlei_falvfagui);
		mTextView[4] = falvfagui_right;

		jingxiaoshang_right = (TextView) findViewById(R.id.consult_wentifenlei_jingxiaoshang);
		mTextView[5] = jingxiaoshang_right;

		shouxu_right = (TextView) findViewById(R.id.consult_wentifenlei_shouxu);
		mTextView[6] = shouxu_right;

		jiance_right = (TextView) findViewById(R.id.consult_wentifenlei_jiance);
		mTextView[7] = jiance_right;

		cheyouhuodong_right = (TextView) findViewById(R.id.consult_wentifenlei_cheyouhuodong);
		mTextView[8] = cheyouhuodong_right;

		qichesaishi_right = (TextView) findViewById(R.id.consult_wentifenlei_qichesaishi);
		mTextView[9] = qichesaishi_right;

		chezhanxinxi_right = (TextView) findViewById(R.id.consult_wentifenlei_chezhanxinxi);
		mTextView[10] = chezhanxinxi_right;

		// Row containers, made visible by the response callbacks when a question for that category
		// arrives.
		mLinearLayout[0] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout1);
		mLinearLayout[1] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout2);
		mLinearLayout[2] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout3);
		mLinearLayout[3] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout4);
		mLinearLayout[4] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout5);
		mLinearLayout[5] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout6);
		mLinearLayout[6] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout7);
		mLinearLayout[7] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout8);
		mLinearLayout[8] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout9);
		mLinearLayout[9] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout10);
		mLinearLayout[10] = (LinearLayout) findViewById(R.id.consult_classify_linearlayout11);

		Intent intent = getIntent();
		if (intent != null) {
			// CONSULTANT_PROBLEMS_LIST selects the question index and CONSULTANT_PROBLEMS_LIST_UNRESOLVED the unsolved index. A missing extra reads as
			// 0, which falls to the error toast.
			list_classify = intent.getIntExtra("list_classify", 0);
			if (list_classify == ConsultantNewApi.CONSULTANT_PROBLEMS_LIST) {
				search_textView.setHint("有啥问题,你就直说~");
				classifyListOfProblem();
			} else if (list_classify == ConsultantNewApi.CONSULTANT_PROBLEMS_LIST_UNRESOLVED) {
				search_textView.setHint("请输入问题");
				classifyUnResolvedListOfProblem();
			} else {
				ToastCenterUtil.errorShowShort(this,"加载数据失败");
			}
		}
	}

	private void click() {
		// The search field gets its listener in every mode, even when list_classify matches
		// neither constant.
		search_textView.setOnClickListener(this);
		// Only CONSULTANT_PROBLEMS_LIST (all questions) and CONSULTANT_PROBLEMS_LIST_UNRESOLVED (unsolved questions) attach label listeners. With any
		// other value the category labels stay unclickable.
		if (list_classify > 0 && list_classify == ConsultantNewApi.CONSULTANT_PROBLEMS_LIST) {
			// Example: maiche passes index 1, and the listener stores it as classification_id 2.
			chegai.setOnClickListener(new ProblemListOnClickListener(classfication_id[0]));
			maiche.setOnClickListener(new ProblemListOnClickListener(classfication_id[1]));
			yongche.setOnClickListener(new ProblemListOnClickListener(classfication_id[2]));
			ershouche.setOnClickListener(new ProblemListOnClickListener(classfication_id[3]));
			falvfagui.setOnClickListener(new ProblemListOnClickListener(classfication_id[4]));
			jingxiaoshang.setOnClickListener(new ProblemListOnClickListener(classfication_id[5]));
			shouxu.setOnClickListener(new ProblemListOnClickListener(classfication_id[6]));
			jiance.setOnClickListener(new ProblemListOnClickListener(classfication_id[7]));
			cheyouhuodong.setOnClickListener(new ProblemListOnClickListener(classfication_id[8]));
			qichesaishi.setOnClickListener(new ProblemListOnClickListener(classfication_id[9]));
			chezhanxinxi.setOnClickListener(new ProblemListOnClickListener(classfication_id[10]));
		} else if (list_classify > 0 && list_classify == ConsultantNewApi.CONSULTANT_PROBLEMS_LIST_UNRESOLVED) {
			chegai.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[0]));
			maiche.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[1]));
			yongche.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[2]));
			ershouche.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[3]));
			falvfagui.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[4]));
			jingxiaoshang.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[5]));
			shouxu.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[6]));
			jiance.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[7]));
			cheyouhuodong.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[8]));
			qichesaishi.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[9]));
			chezhanxinxi.setOnClickListener(new ProblemUnresolvedListOnClickListener(classfication_id[10]));
		}
	}

	@Override
	public void onClick(View v) {
		// Handles only the search field and the back button; the category labels have their own
		// listener objects.
		int id = v.getId();
		if (id == R.id.wentifenlei_searcher_textView) {
			Intent intentResearchAnswer = new Intent();
			intentResearchAnswer.setClass(this, ConsultantSearcherProblemOrAnswerActivity.class);
			// Forwards the mode so the search screen works on the same kind of question list.
			intentResearchAnswer.putExtra("list_classify", list_classify);
			startActivity(intentResearchAnswer);
		} else if (id == R.id.tv_back) {
			finish();
		}
	}

	/**
	 * 问题列表
	 */
	private void classifyListOfProblem() {
		// isNetworkAvailable comes from BaseActivity; when it reports no network, no request is
		// sent and the rows keep their layout defaults.
		if (!isNetworkAvailable(this)) {
			return;
		} // 网络不可用
		// The request is sent with an empty parameter set.
		RequestParams params = new RequestParams();
		HttpVolleyUtils httpUtils = new HttpVolleyUtils();
		httpUtils.sendPostRequest(this, "http://api.example:8080/yangche3/service/customer/private/question/question_index", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jo) {
				HashMap<String, Object> problems = new HashMap<String, Object>();
				List<UserAskQuestionList> lists = new ArrayList<UserAskQuestionList>();
				String description = jo.optString("description");
				problems.put("description", description);
				// The reply must hold a response object with a lists array. Each entry becomes a
				// UserAskQuestionList, and optInt and optString give 0 or empty text for missing
				// fields.
				JSONArray array = jo.optJSONObject("response").optJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					int id = object.optInt("id");
					int classification_id = object.optInt("classification_id");
					String text = object.optString("text");
					String car_brand = object.optString("car_brand");
					String car_series = object.optString("car_series");
					lists.add(new UserAskQuestionList(id, classification_id, text, car_brand, car_series));
				}
				Comparator<UserAskQuestionList> comparator = new Comparator<UserAskQuestionList>() {
					public int compare(UserAskQuestionList s1, UserAskQuestionList s2) {
						// Orders questions by ascending classification_id. Ties return 0 and keep
						// their response order. When several questions share a category, the
						// later one overwrites that row's text and click target.
						return s1.getClassification_id() < s2.getClassification_id() ? -1
								: (s1.getClassification_id() == s2.getClassification_id() ? 0 : 1);
					}
				};
				Collections.sort(lists, comparator);
				problems.put("lists", lists);
				problemsList = problems;

				if (!lists.isEmpty()) {
					for (int i = 0; i < lists.size(); i++) {
						UserAskQuestionList userAskQuestionList = lists.get(i);
						Log.i("userAskQuestionList",lists.get(i).getText()+";"+lists.get(i).getClassification_id());
						// Server categories are one-based and rows are zero-based, so a
						// classification_id from 1 to 11 picks a row. For example, id 3 writes to
						// mTextView[2] and shows mLinearLayout[2].
						int classificationId = userAskQuestionList.getClassification_id() - 1;
						mLinearLayout[classificationId].setVisibility(View.VISIBLE);
						mTextView[classificationId].setText(userAskQuestionList.getText());
						// The row now opens the detail for this question's id, replacing any
						// listener set on the row earlier.
						mTextView[classificationId]
								.setOnClickListener(new ProblemDetailListOnClickListener(ConsultantProblemClassifyCopyActivity.this, userAskQuestionList
										.getId(), ConsultantData.WoYaoHuiDa_PROBLEMS_CLASSIFICATION));
					}
				}
			}

			// On failure nothing is shown or changed, and the rows stay as they were.
			public void onFailure() {

			}
		});

	}

	/**
	 * 未解决的问题列表
	 */
	private void classifyUnResolvedListOfProblem() {
		// Same flow as classifyListOfProblem against the unsolved-question endpoint, storing its
		// result in problemsUnresolvedList; rows are filled the same way and use the same detail
		// constant.
		if (!isNetworkAvailable(this)) {
			return;
		}

		RequestParams params = new RequestParams();
		HttpVolleyUtils httpUtils = new HttpVolleyUtils();
		httpUtils.sendPostRequest(this, "http://api.example:8080/yangche3/service/customer/private/question/unsolved_question_index", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jo) {
				HashMap<String, Object> problems = new HashMap<String, Object>();
				List<UserAskQuestionList> lists = new ArrayList<UserAskQuestionList>();
				String description = jo.optString("description");
				problems.put("description", description);
				JSONArray array = jo.optJSONObject("response").optJSONArray("lists");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.optJSONObject(i);
					int id = object.optInt("id");
					int classification_id = object.optInt("classification_id");
					String text = object.optString("text");
					String car_brand = object.optString("car_brand");
					String car_series = object.optString("car_series");
					lists.add(new UserAskQuestionList(id, classification_id, text, car_brand, car_series));
				}
				Comparator<UserAskQuestionList> comparator = new Comparator<UserAskQuestionList>() {
					public int compare(UserAskQuestionList s1, UserAskQuestionList s2) {
						return s1.getClassification_id() < s2.getClassification_id() ? -1
								: (s1.getClassification_id() == s2.getClassification_id() ? 0 : 1);
					}
				};
				// Same ordering as in the all-questions callback, so later questions in a category
				// again overwrite earlier ones.
				Collections.sort(lists, comparator);

				problems.put("lists", lists);
				problemsUnresolvedList = problems;
				if (!lists.isEmpty()) {
					for (int i = 0; i < lists.size(); i++) {
						UserAskQuestionList userAskQuestionList = lists.get(i);
						// Same one-based to zero-based mapping as the other callback; category 11
						// lands in row 10, the chezhanxinxi row.
						int classificationId = userAskQuestionList.getClassification_id() - 1;
						mLinearLayout[classificationId].setVisibility(View.VISIBLE);
						mTextView[classificationId].setText(userAskQuestionList.getText());
						mTextView[classificationId]
								.setOnClickListener(new ProblemDetailListOnClickListener(ConsultantProblemClassifyCopyActivity.this, userAskQuestionList
										.getId(), ConsultantData.WoYaoHuiDa_PROBLEMS_CLASSIFICATION));
					}
				}
			}

			// No retry is made; a failed request leaves the rows untouched.
			public void onFailure() {

			}
		});
	}

	/**
	 * Puts the one-based category under classification_id in the extras and starts the given
	 * intent; called by ProblemListOnClickListener.
	 */
	private void toProblemList(Intent i, int classification) {
		Bundle bd = new Bundle();
		bd.putInt("classification_id", classification);
		i.putExtras(bd);
		startActivity(i);
	}

	/**
	 * Adds the same extra as toProblemList; called by ProblemUnresolvedListOnClickListener to
	 * start the answer screen.
	 */
	private void toUnresolvedProblemDetail(Intent i, int classification) {
		Bundle detailBundle = new Bundle();
		detailBundle.putInt("classification_id", classification);
		i.putExtras(detailBundle);
		startActivity(i);
	}

	/**
	 * Bound to the labels in unresolved mode. It stores index plus one when constructed, so the
	 * label for index 0 sends classification_id 1 to ConsultantAnswerActivity.
	 */
	private class ProblemUnresolvedListOnClickListener implements OnClickListener {
		int classification_id;

		public ProblemUnresolvedListOnClickListener(int classification_id) {
			this.classification_id = classification_id + 1;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ConsultantProblemClassifyCopyActivity.this, ConsultantAnswerActivity.class);
			toUnresolvedProblemDetail(intent, classification_id);
		}

	}

	/**
	 * Bound to the labels in all-questions mode. It opens ConsultantProblemListFragmentActivity
	 * with the one-based category, the same numbering the callbacks read from classification_id.
	 */
	private class ProblemListOnClickListener implements OnClickListener {
		int classification_id;

		public ProblemListOnClickListener(int classification_id) {
			this.classification_id = classification_id + 1;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ConsultantProblemClassifyCopyActivity.this, ConsultantProblemListFragmentActivity.class);
			toProblemList(intent, classification_id);
		}

	}

}
