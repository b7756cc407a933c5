/*
 * Shows one question with its paged answers and lets the user answer with text and up to four
 * images, like, adopt, delete or report answers. loadProblem fills the list header and
 * loadProblemAnswerList appends pages into storelist, which backs AnswerListAdapter; whichever
 * request finishes second hides the reload layout during the first load. A reply goes through
 * uploadData. Text alone is posted through HttpVolleyUtils. With images, shrunk copies go to
 * RequestByTask, whose result returns through parserResult to hhandler. Each successful reply or
 * adoption resets page to 1 and reloads the list; the static filePaths list holds the picked
 * images between screens.
 */
package com.ralsazo.consult.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.consult.R;
import com.ralsazo.consult.javabean.DetailAnswer;
import com.ralsazo.consult.javabean.DetailQuestion;
import com.ralsazo.consult.javabean.RequestByTask;
import com.ralsazo.consult.javabean.RequestByTask.CallBack;
import com.ralsazo.consult.javabean.UserInfo;
import com.ralsazo.consult.util.Utils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.dataprocess.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsultantProblemDetailCopyActivity extends BaseActivity implements
		OnClickListener, CallBack {

	/**
	 * Message code that parserResult and the upload thread send to hhandler when there is a
	 * non-empty server response to parse.
	 */
	private static final int RESPONSE = 1;
	/**
	 * Message code for a failed upload: an empty response from RequestByTask, or an image that
	 * could not be shrunk in the upload thread.
	 */
	private static final int RESPONSEERROR = 0;
	/**
	 * Local paths of images picked for the reply. It is public and static, so it outlives this
	 * activity instance and is read again in onResume through showPic. Only the first four entries
	 * get a thumbnail slot. It is cleared when the reply panel closes and after a successful image
	 * upload.
	 */
	public static List<String> filePaths = new ArrayList<String>();
	/**
	 * Maps "fileList" plus index to the shrunk cache file written by ratio, and is handed to
	 * RequestByTask as the multipart file set. The upload thread clears it before refilling it,
	 * and hhandler clears it after a successful upload.
	 */
	private static Map<String, File> fileMap = new HashMap<String, File>();

	/**
	 * Question parsed by loadProblem; it stays null until that request succeeds, and the report
	 * button in onClick reads it.
	 */
	private DetailQuestion detailQuestion;

	private TextView mTv_username;
	private TextView mTv_type;
	private TextView mTv_time;
	private TextView mTv_text;
	private ListView mListView;
	private TextView wentiku, tv_issolved, mTv_qtype;
	private TextView titl;
	private EditText mEdit_reply;
	private CircleImageView mRiv_head;
	private TextView mTv_carType;
	private LinearLayout mLinearLayout_reply;
	private ImageView mImg_reply;
	private TextView load;
	/**
	 * One-based page number for answer_list; scrolling to the end raises it by one, and a
	 * successful reply or adoption resets it to 1 before reloading.
	 */
	private int page = 1;
	/**
	 * Holds the most recently parsed page; loadProblemAnswerList replaces this reference with each
	 * new page list.
	 */
	private ArrayList<DetailAnswer> getlist = new ArrayList<DetailAnswer>();
	/**
	 * Every answer loaded so far, in page order. The adapter keeps this same list object, so
	 * clear, addAll and remove on it followed by notifyDataSetChanged are what change the rows.
	 */
	private ArrayList<DetailAnswer> storelist = new ArrayList<DetailAnswer>();

	/**
	 * Set by loadProblem's success callback; isDone needs it together with isAnswerDone before it
	 * hides the reload layout.
	 */
	boolean isQuestionDone = false;
	boolean isAnswerDone = false;
	/**
	 * True only until both first requests have returned; after that, isDone no longer touches the
	 * reload layout on later page loads.
	 */
	boolean isFirstTime = true;
	/**
	 * Loading overlay that stays visible until both the question and the first answer page have
	 * arrived.
	 */
	RelativeLayout rl_reload_layout;
	private String user_id;
	private int detail_classify, tag;
	private AnswerListAdapter answerListAdapter;

	String question_id;
	EditText mEditText_Content;
	TextView mTextView_Reply;
	LinearLayout mLinearLayout_Content;
	/**
	 * Tracks whether the reply panel is open; the back key and cancelReplyContent act only while
	 * it is true.
	 */
	boolean replyShow = false;
	View mView_Backgroud;
	/**
	 * Root directory on external storage given to BitmapUtils as its cache and used by getBitmap
	 * to build cache lookups.
	 */
	String cachePath;
	TextView question_reply_content_cancel;
	TextView question_reply_content_send;
	/**
	 * Category names from resources, indexed by a question's classification_id minus one.
	 */
	String[] classify = null;
	/**
	 * Question as parsed from the answer_list response; the adapter compares its owner with
	 * user_id to decide who may adopt an answer.
	 */
	DetailQuestion problem;
	/**
	 * adoptAnswer is the adopted answer from the latest page, possibly null; adopt_answer is the
	 * one the adapter renders at row 0, overwritten only when a page carries one and cleared only
	 * by deleting it.
	 */
	DetailAnswer adoptAnswer, adopt_answer;

	ArrayList<DetailAnswer> list;
	ProgressDialog dialog;

	/**
	 * Thumbnail slots 0 to 3 in the reply panel, filled by showPic from filePaths in order.
	 */
	ImageView iv_addImages0, iv_addImages1, iv_addImages2, iv_addImages3;

	ImageView question_select_gallary;
	/**
	 * Remove buttons, one per thumbnail slot; each removes the path at its own index.
	 */
	Button del0, del1, del2, del3;
	private int upLoadImgPostion = 0;

	/**
	 * Created on the main thread, so handleMessage runs there even when the upload thread posts to
	 * it. Every message first dismisses the progress dialog and re-enables the send button, so
	 * each upload outcome unlocks the panel.
	 */
	Handler hhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dialog.dismiss();
			question_reply_content_send.setClickable(true);
			switch (msg.what) {
			case RESPONSEERROR:
				ToastCenterUtil.errorShowShort(
						ConsultantProblemDetailCopyActivity.this, "上传失败！请重新提交！");
				break;
			case RESPONSE:
				try {
					// The response is kept as a string first so it can be checked for an error
					// marker before any JSON parsing.
					String result = msg.obj.toString();
					Log.i("ddbb", "ddbb=" + result);
					if (result.contains("responseCode"))// 上传图片出错、
						ToastCenterUtil.errorShowShort(
								ConsultantProblemDetailCopyActivity.this, "上传失败！请重新提交！");
					else {
						// The selection is cleared only on success, so after a failure the same
						// images stay picked for a retry.
						filePaths.clear();
						fileMap.clear();
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						LogUtils.i("ddbb", jsonObject.toString());
						JSONObject jsonObject_m = jsonObject
								.optJSONObject("response");
						// An empty "point" field gives the plain success toast; otherwise the
						// toast shows the points gained.
						String ap = jsonObject_m.optString("point");
						if (!TextUtils.isEmpty(ap))
							ToastCenterUtil.sucessShowShort(
									ConsultantProblemDetailCopyActivity.this,
									"回答成功,积分+" + ap);
						else
							ToastCenterUtil.sucessShowShort(
									ConsultantProblemDetailCopyActivity.this,
									"回答成功");
						// Closing the panel, emptying both lists and refreshing the adapter before
						// reloading page 1 makes the list show the new answer, not a copy appended
						// to old pages.
						cancelReplyContent();
						getlist.clear();
						storelist.clear();
						page = 1;
						answerListAdapter.notifyDataSetChanged();
						loadProblemAnswerList(question_id, page);
					}
				} catch (JSONException e) {
					// Malformed JSON in a response without the error marker also ends in the
					// failure toast.
					e.printStackTrace();
					ToastCenterUtil.errorShowShort(
							ConsultantProblemDetailCopyActivity.this, "上传失败！请重新提交！");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress dialog is built once here and reused by every upload; touches outside it do
		// not cancel it.
		setContentView(R.layout.consult_wentixiangqing_listview_copy);
		dialog = new ProgressDialog(this);
		dialog.setMessage("上传数据...");
		dialog.setCanceledOnTouchOutside(false);

		cachePath = Environment.getExternalStorageDirectory() + "/cacheFileDir";
		// Made before initData so that showPic, first run from onResume after onCreate, can load
		// thumbnails through getBitmap.
		bitmapUtils = new BitmapUtils(this, cachePath);
		initData();
	}

	@Override
	public void finish() {
		// Clears the adopt flag in Utils that loadProblemAnswerList sets while the shown question
		// has an adopted answer.
		Utils.setAdopt(false);
		super.finish();
	}

	/**
	 * Each of these maps keeps the last parsed response of one request type, keyed by field name
	 * such as "description" or "result".
	 */
	HashMap<String, Object> problemsDetails = null;
	HashMap<String, Object> problemsAnswerList = null;
	HashMap<String, Object> problemsReply, problemsSupport, problemsAdopt;

	private void initData() {
		// Current user's id. It is compared with question and answer owners to hide reporting,
		// allow deletion and block self-likes.
		user_id = AppAplication.getInstance().getUserId_2();
		classify = getResources().getStringArray(R.array.consult_picker_data);

		Intent intent = getIntent();

		rl_reload_layout = (RelativeLayout) findViewById(R.id.rl_reload_layout);

		findViewById(R.id.tv_back).setOnClickListener(this);
		wentiku = (TextView) findViewById(R.id.wentiku);
		// The top-right button is relabelled here to act as the report-question button handled in
		// onClick.
		wentiku.setText("举报");
		mLinearLayout_reply = (LinearLayout) findViewById(R.id.consult_wentixiangqing_reply);
		mEdit_reply = (EditText) findViewById(R.id.problem_reply_text);
		mImg_reply = (ImageView) findViewById(R.id.problem_img_reply);
		// The header layout is inflated with no parent because ListView adds it as a header row at
		// 245.
		headerView = LayoutInflater.from(this).inflate(
				R.layout.consult_problems_details_head, null);
		titl = (TextView) findViewById(R.id.tv_titl);
		titl.setText("问题详情");
		mRiv_head = (CircleImageView) headerView.findViewById(R.id.riv_head);
		mTv_text = (TextView) headerView
				.findViewById(R.id.consult_problem_detail_head_text);
		mTv_carType = (TextView) headerView.findViewById(R.id.tv_carType);
		mTv_qtype = (TextView) headerView.findViewById(R.id.consult_tv_qtype);
		mTv_time = (TextView) headerView
				.findViewById(R.id.consult_problem_detail_head_time);
		mTv_username = (TextView) headerView
				.findViewById(R.id.consult_problem_detail_head_username);
		mTv_type = (TextView) headerView
				.findViewById(R.id.consult_problem_detail_head_type);
		tv_issolved = (TextView) headerView.findViewById(R.id.tv_issolved);

		mListView = (ListView) findViewById(R.id.wentixiangqing_problems_listview);

		View footer = LayoutInflater.from(this).inflate(
				R.layout.consult_footer, null);
		// Header and footer views are added before setAdapter, which older ListView versions
		// require.
		mListView.addFooterView(footer);
		load = (TextView) footer.findViewById(R.id.tv_footer);
		load.setOnClickListener(this);
		// The footer stays invisible until a page comes back with no answers and no adopted
		// answer.
		load.setVisibility(View.INVISIBLE);
		// The adapter receives storelist itself, not a copy; every later list change goes through
		// that shared reference.
		answerListAdapter = new AnswerListAdapter(this, storelist);

		mListView.addHeaderView(headerView);
		mListView.setAdapter(answerListAdapter);
		// Paging trigger: when scrolling stops with the last position visible, the next page is
		// requested. getCount includes header and footer, so with 10 answers the count is 12, and
		// seeing position 11 (the footer) asks for page 2. Each such idle stop at the bottom
		// requests one more page.
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
							page = page + 1;
							loadProblemAnswerList(question_id, page);
						}
					}
					break;
				case SCROLL_STATE_FLING:
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.getLastVisiblePosition();
			}

		});
		if (intent != null) {
			// getIntExtra falls back to 0, and string concatenation means question_id is never
			// empty, so both loads start whenever an intent exists; a missing extra yields "0".
			question_id = "" + intent.getIntExtra("question_id", 0);
			detail_classify = intent.getIntExtra("detail_classify", 0);
			if (!TextUtils.isEmpty(question_id)) {
				// Both requests run at once with no ordering; their callbacks coordinate through
				// isQuestionDone, isAnswerDone and isDone.
				loadProblem(question_id);
				loadProblemAnswerList(question_id, page);
			}
		}
		mImg_reply.setOnClickListener(this);
		wentiku.setOnClickListener(this);
		mEditText_Content = (EditText) findViewById(R.id.reply_send_edittext);
		mTextView_Reply = (TextView) findViewById(R.id.question_reply_tv);
		mLinearLayout_Content = (LinearLayout) findViewById(R.id.question_content_reply_linear);
		mView_Backgroud = findViewById(R.id.question_reply_bg_view);
		mView_Backgroud.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelReplyContent();
			}
		});

		// Opens the reply panel and redraws thumbnails, so images already in filePaths reappear.
		mTextView_Reply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyShow = true;
				showPic();
				mLinearLayout_Content.setVisibility(View.VISIBLE);
				mView_Backgroud.setVisibility(View.VISIBLE);
			}
		});
		question_reply_content_send = (TextView) findViewById(R.id.question_reply_content_send);
		question_reply_content_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The send button disables itself to block a second submit; uploadData and
				// hhandler re-enable it on every outcome.
				v.setClickable(false);
				uploadData();
			}
		});
		question_reply_content_cancel = (TextView) findViewById(R.id.question_reply_content_cancel);
		question_reply_content_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelReplyContent();
			}
		});

		question_select_gallary = (ImageView) findViewById(R.id.question_select_gallary);
		question_select_gallary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is told how many more images fit in the four slots; with one already
				// picked it gets MAX_IMAGE_SIZE 3.
				Intent zoomIntent = new Intent(
						ConsultantProblemDetailCopyActivity.this,
						SelectImagesActivity.class);
				zoomIntent.putExtra("MAX_IMAGE_SIZE",
						(4 - filePaths.size()));
				ConsultantProblemDetailCopyActivity.this
						.startActivity(zoomIntent);
			}
		});

		iv_addImages0 = (ImageView) findViewById(R.id.iv_addImages0);
		iv_addImages1 = (ImageView) findViewById(R.id.iv_addImages1);
		iv_addImages2 = (ImageView) findViewById(R.id.iv_addImages2);
		iv_addImages3 = (ImageView) findViewById(R.id.iv_addImages3);

		// All four slots start hidden; showPic shows only the slots that have a path.
		iv_addImages0.setVisibility(View.INVISIBLE);
		iv_addImages1.setVisibility(View.INVISIBLE);
		iv_addImages2.setVisibility(View.INVISIBLE);
		iv_addImages3.setVisibility(View.INVISIBLE);

		del0 = (Button) findViewById(R.id.del0);
		del1 = (Button) findViewById(R.id.del1);
		del2 = (Button) findViewById(R.id.del2);
		del3 = (Button) findViewById(R.id.del3);
		del0.setVisibility(View.INVISIBLE);
		del1.setVisibility(View.INVISIBLE);
		del2.setVisibility(View.INVISIBLE);
		del3.setVisibility(View.INVISIBLE);

		// Each remove button deletes by its slot index, then showPic redraws the slots, so later
		// images move down. With three paths, pressing del0 puts the old second image into slot 0
		// and hides slot 2.
		del0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filePaths.remove(0);
				showPic();
			}
		});
		del1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filePaths.remove(1);
				showPic();
			}
		});
		del2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filePaths.remove(2);
				showPic();
			}
		});
		del3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				filePaths.remove(3);
				showPic();
			}
		});
	}

	/**
	 * Closes the reply panel only if it is open: it empties the text, drops the picked images,
	 * hides the dim background and closes the soft keyboard.
	 */
	private void cancelReplyContent() {
		if (replyShow) {
			mLinearLayout_Content.setVisibility(View.GONE);
			mEditText_Content.setText("");
			replyShow = false;
			filePaths.clear();
			mView_Backgroud.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEditText_Content.getWindowToken(), 0);
		}
	}

	/**
	 * Back closes an open reply panel and consumes the key; otherwise the normal back handling
	 * runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && replyShow) {
			cancelReplyContent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Handles the back arrow, the report-question button and the inline reply button; other views
	 * use their own listeners.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_back) {
			finish();
		} else if (id == R.id.wentiku) {
			// Depends on loadProblem having set detailQuestion; the question's owner and id go to
			// AccusationActivity.
			String quserid = detailQuestion.getUserInfo().getId();
			String qaid = detailQuestion.getId();
			// The owner id is compared with the stored user id as a string, so users cannot report
			// their own question.
			if (quserid.equals(""
					+ Utils.getUserId(this, "user_id", "user_id")))
				ToastCenterUtil.warningShowShort(this, "不能举报自己");
			else {
				Intent i = new Intent(this, AccusationActivity.class);
				i.putExtra("type", 1);// 1为问题
				i.putExtra("user_id", quserid);
				i.putExtra("qaid", qaid);
				i.putExtra("nick_name", detailQuestion.getUserInfo()
						.getNick_name());
				startActivity(i);
			}
		} else if (id == R.id.problem_img_reply) {
			// 根据问题的id发送问题的回复内容
			System.out.println("----回复内容-----");
			String text = mEdit_reply.getText().toString().trim();
			// The inline reply button stays disabled until replyProblem's response turns it back
			// on, or until validation here fails.
			mImg_reply.setClickable(false);
			if (text != null && !TextUtils.isEmpty(text)) {
				replyProblem(user_id, question_id, text);
			} else {
				ToastCenterUtil.errorShowShort(this, "回复内容不能为空");
				mImg_reply.setClickable(true);
			}
		}
	}

	/**
	 * 问题的详情
	 * 
	 * @param question_id
	 */

	private void loadProblem(String question_id) {
		// Without a network this returns silently and the reload layout stays up.
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("question_id", question_id);
			params.addParameter("user_id", AppAplication.getInstance()
					.getUserId_2());
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							this,
							"http://api.appserver.example:8080/yangche3/service/customer/private/question_detail.do",
							params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									Log.i("问题问题", jsonObject.toString());
									HashMap<String, Object> problems = new HashMap<String, Object>();
									String description = jsonObject
											.optString("description");
									problems.put("description", description);
									JSONObject jsonObject_m = jsonObject
											.optJSONObject("response");
									// Ids arrive as numbers and are turned into strings so they
									// can be compared with the string user ids used elsewhere.
									String id = "" + jsonObject_m.optLong("id");
									int classification_id = jsonObject_m
											.optInt("classification_id");
									String text = jsonObject_m.optString("text");
									String detail = jsonObject_m
											.optString("detail");
									String time = jsonObject_m
											.optString("time");
									String carType = jsonObject_m.optString("car_series");
									JSONObject jsonObject_user = jsonObject_m
											.optJSONObject("user");
									// The report button is hidden when the asker is the current
									// user.
									if (("" + jsonObject_user.optLong("id"))
											.equals(user_id))
										wentiku.setVisibility(View.GONE);
									UserInfo user = new UserInfo(
											"" + jsonObject_user.optLong("id"),
											jsonObject_user
													.optString("nick_name"),
											jsonObject_user
													.optString("phone_number"), 0,
											jsonObject_user
													.optString("pic_url"));
									String answer_number = jsonObject_m
											.optString("answer_number");
									String solved = jsonObject_m
											.optString("solved");
									detailQuestion = new DetailQuestion(id,
											classification_id, text, detail,
											time, user, answer_number, solved,
											jsonObject_user
													.optString("pic_url"),carType);
									problems.put("problemDetail",
											detailQuestion);
									isQuestionDone = true;

									problemsDetails = problems;

									// Reads back the same DetailQuestion just stored in the map.
									detailQuestion = (DetailQuestion) problemsDetails
											.get("problemDetail");
									if (detailQuestion != null) {
										String url = detailQuestion.getUrl();
										// Any avatar URL without "http" in it is replaced by the
										// default avatar image.
										if (!url.contains("http"))
											url = "http://img.appserver.example/default.png";
										mRiv_head
												.setImageUrl(
														url,
														RequestManager
																.getImageLoader());
										mRiv_head
												.setOnClickListener(new UserInfoOnclickListener(
														detailQuestion
																.getUserInfo()
																.getId(),
														detailQuestion
																.getUserInfo()
																.getNick_name(),
														detailQuestion
																.getUserInfo()
																.getUrl(),
														0));

										mTv_text.setText(detailQuestion
												.getText());
										mTv_time.setText(detailQuestion
												.getTime());
										mTv_time.setOnClickListener(new UserInfoOnclickListener(
												detailQuestion.getUserInfo()
														.getId(),
												detailQuestion.getUserInfo()
														.getNick_name(),
												detailQuestion.getUserInfo()
														.getUrl(), 0));
										mTv_username.setText(detailQuestion
												.getUserInfo().getNick_name());
										mTv_qtype.setText("(用户)");
										mTv_carType.setText(detailQuestion.getCarType());
										mTv_username
												.setOnClickListener(new UserInfoOnclickListener(
														detailQuestion
																.getUserInfo()
																.getId(),
														detailQuestion
																.getUserInfo()
																.getNick_name(),
														detailQuestion
																.getUserInfo()
																.getUrl(), 0));
										// classification_id is one-based here; a question with id
										// 3 shows classify[2].
										mTv_type.setText(classify[detailQuestion
												.getClassification_id() - 1]);

										String isSolved;
										// For an unsolved question ("0") the inline reply bar is
										// hidden from the asker and shown to everyone else; for a
										// solved one the panel opener is hidden.
										if (detailQuestion.getSolved().equals(
												"0")) {
											isSolved = "未解决";
											if (user_id
													.equals(detailQuestion
															.getUserInfo()
															.getId())) {
												mLinearLayout_reply
														.setVisibility(View.GONE);
											} else {
												mLinearLayout_reply
														.setVisibility(View.VISIBLE);
											}
										} else {
											isSolved = "已解决";
											mTextView_Reply
													.setVisibility(View.GONE);
										}
										tv_issolved.setText(isSolved);
									}
									// Whichever of the two first requests finishes second ends the
									// first-load phase.
									isDone();
									if (isAnswerDone)
										isFirstTime = false;
								}

								@Override
								public void onFailure() {
								}
							});
		}
	}

	/**
	 * 问题回复列表
	 * 
	 * @param question_id
	 * @param page_
	 */
	private void loadProblemAnswerList(String question_id, final int page_) {
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			// Sends the user id under both userId and user_id, from two sources, along with 20
			// answers per page and the page number.
			params.addParameter("userId", "" + user_id);
			params.addParameter("user_id", AppAplication.getInstance()
					.getUserId_2());
			params.addParameter("count", "20");
			params.addParameter("current_page", "" + page_);
			params.addParameter("question_id", question_id);
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils
					.sendPostRequest(
							this,
							"http://api.appserver.example:8080/yangche3/service/customer/private/answer_list",
							params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									// The adopt flag is reset at the start of each page and set
									// again below only if this response has an adopted answer.
									Utils.setAdopt(false);
									HashMap<String, Object> problems = new HashMap<String, Object>();
									String description = jsonObject
											.optString("description");
									problems.put("description", description);
									JSONObject jsonObject_m = jsonObject
											.optJSONObject("response");
									JSONObject jsonObject_Question = jsonObject_m
											.optJSONObject("question");
									String id = ""
											+ jsonObject_Question.optLong("id");
									int classification_id = jsonObject_Question
											.optInt("classification_id");
									String text = jsonObject_Question
											.optString("text");
									String detail = jsonObject_Question
											.optString("detail");
									String time = jsonObject_Question
											.optString("time");
								    // The car series is read from the top-level response object,
								    // not from the nested question object.
								    String carType = jsonObject_m.optString("car_series");
									JSONObject jsonObject_user = jsonObject_Question
											.optJSONObject("user");
									UserInfo user = new UserInfo(
											"" + jsonObject_user.optLong("id"),
											jsonObject_user
													.optString("nick_name"),
											jsonObject_user
													.optString("phone_number"),
											jsonObject_user
													.optInt("anwser_type"),
											jsonObject_user
													.optString("pic_url"));
									int solved = jsonObject_Question
											.optInt("solved");

									// solved arrives as an int and is stored as a string;
									// answer_number is not part of this response, so it is passed
									// as null.
									DetailQuestion problem = new DetailQuestion(
											id, classification_id, text,
											detail, time, user, null, solved
													+ "", jsonObject_user
													.optString("pic_url"),carType);
									problems.put("problem", problem);

									// 最佳答案
									JSONObject jsonObject_AdoptAnswer = jsonObject_m
											.optJSONObject("adopt_answer");
									ArrayList<DetailAnswer> lists = new ArrayList<DetailAnswer>();
									DetailAnswer adopt_answer = null;
									Utils.setAdopt(false);
									String[] imgs;
									// An adopted answer whose id is null means the question has
									// none; otherwise the flag is set and the answer is parsed
									// like a normal answer.
									if (jsonObject_AdoptAnswer.isNull("id")) {
									} else {
										Log.i("adop_answer", "true");
										Utils.setAdopt(true);
										imgs = null;
										// Image URLs are copied into a String array only when the
										// images array exists and has entries; otherwise imgs
										// stays null and the row hides its image strip.
										if (jsonObject_AdoptAnswer != null) {
											JSONArray arr = jsonObject_AdoptAnswer
													.optJSONArray("images");
											if (arr != null) {
												if (arr.length() > 0) {
													imgs = new String[arr
															.length()];
													String pic_img;
													for (int i = 0; i < arr
															.length(); i++) {
														pic_img = (String) arr
																.opt(i);
														imgs[i] = pic_img;
													}
												}
											}
										}
										String id_adoptAnswer = ""
												+ jsonObject_AdoptAnswer
														.optLong("id");
										int favor_number_adoptAnswer = jsonObject_AdoptAnswer
												.optInt("favor_number");
										JSONObject json_useradoptAnswer = jsonObject_AdoptAnswer
												.optJSONObject("user");
										Log.i("jsonadoptuser",
												json_useradoptAnswer
														.toString());
										Log.i("type", ""
												+ (json_useradoptAnswer
														.optInt("answer_type")));
										UserInfo user_adoptAnswer = new UserInfo(
												""
														+ json_useradoptAnswer
																.optLong("id"),
												json_useradoptAnswer
														.optString("nick_name"),
												json_useradoptAnswer
														.optString("phone_number"),
												json_useradoptAnswer
														.optInt("answer_type"),
												json_useradoptAnswer
														.optString("pic_url"));
										Log.i("adopttype",
												""
														+ json_useradoptAnswer
																.optInt("answer_type"));
										Log.i("useradopt",
												user_adoptAnswer.toString());
										String time_adoptAnswer = jsonObject_AdoptAnswer
												.optString("time");
										String text_adoptAnswer = jsonObject_AdoptAnswer
												.optString("text");
										int is_support_adoptAnswer = jsonObject_AdoptAnswer
												.optInt("is_support");

										// Extra image logging only for one fixed nickname; it does
										// not change the parsed data.
										if (json_useradoptAnswer.optString(
												"nick_name").equals("测试_测试")) {
											if (imgs == null) {
												Log.i("myimages", "null");
											} else {
												Log.i("myimages", "" + imgs.length);
												for (int i = 0; i < imgs.length; i++) {
													Log.i("myimages", "(" + i
															+ ")" + imgs[i]);
												}
											}
										}

										adopt_answer = new DetailAnswer(
												id_adoptAnswer,
												favor_number_adoptAnswer,
												user_adoptAnswer,
												time_adoptAnswer,
												text_adoptAnswer,
												is_support_adoptAnswer, imgs);
										problems.put("adopt_answer",
												adopt_answer);
									}
									// 回复的列表
									JSONArray jsonObject_Answer = jsonObject_m
											.optJSONArray("answer");
									// Parses each answer of this page; images is reset to null for
									// every answer so one answer's pictures never carry over to
									// the next.
									String[] images;
									for (int i = 0; i < jsonObject_Answer
											.length(); i++) {
										JSONObject json = jsonObject_Answer
												.optJSONObject(i);
										images = null;
										if (json != null) {
											JSONArray arr = json
													.optJSONArray("images");
											if (arr != null) {
												if (arr.length() > 0) {
													images = new String[arr
															.length()];
													String pic_img;
													for (int j = 0; j < arr
															.length(); j++) {
														pic_img = (String) arr
																.opt(j);
														images[j] = pic_img;
													}
												}
											}
										}
										String id_ = ""
												+ json.optLong("id");
										int favor_number_ = json
												.optInt("favor_number");
										JSONObject json_user = json
												.optJSONObject("user");
										int type = json_user
												.optInt("answer_type");
										// Answers in the list carry no phone number, so null is
										// passed where the adopted answer passes one.
										UserInfo user_ = new UserInfo(
												""
														+ json_user
																.optLong("id"),
												json_user
														.optString("nick_name"),
												null,
												type,
												json_user
														.optString("pic_url"));
										String time_ = json
												.optString("time");
										String text_ = json
												.optString("text");
										int is_support_ = json
												.optInt("is_support");

										if (json_user.optString("nick_name")
												.equals("测试_测试")) {
											if (images == null) {
												Log.i("myimages", "null");
											} else {
												Log.i("myimages", ""
														+ images.length);
												for (int j = 0; j < images.length; j++) {
													Log.i("myimages", "(" + j
															+ ")" + images[j]);
												}
											}
										}

										DetailAnswer answer_ = new DetailAnswer(
												id_, favor_number_, user_,
												time_, text_, is_support_,
												images);
										lists.add(answer_);
									}
									problems.put("lists", lists);
									isAnswerDone = true;
									problemsAnswerList = problems;
									// problem feeds the adapter's asker check; each page response
									// replaces it.
									ConsultantProblemDetailCopyActivity.this.problem = (DetailQuestion) problemsAnswerList
											.get("problem");
									adoptAnswer = (DetailAnswer) problemsAnswerList
											.get("adopt_answer");
									list = (ArrayList<DetailAnswer>) problemsAnswerList
											.get("lists");
									// adopt_answer is only replaced, never cleared here, so an
									// adopted answer seen on one page stays at row 0 after later
									// pages that lack it.
									if (adoptAnswer != null)
										ConsultantProblemDetailCopyActivity.this.adopt_answer = adoptAnswer;
									// An empty page with no adopted answer shows the footer and
									// appends nothing. Any other page hides the footer and appends
									// its answers after those already loaded.
									if (list.isEmpty() && adoptAnswer == null) {
										load.setVisibility(View.VISIBLE);
										isDone();
									} else {
										load.setVisibility(View.INVISIBLE);
										getlist = list;
										storelist.addAll(getlist);
										answerListAdapter
												.notifyDataSetChanged();
										isDone();
									}
									// If the question already arrived, this response ends the
									// first-load phase.
									if (isQuestionDone)
										isFirstTime = false;
								}

								@Override
								public void onFailure() {
								}
							});
		}
	}

	/**
	 * 给回复点赞
	 * 
	 * @param user_id
	 * @param answer_id
	 */
	private void supportAnswer(final Handler handler, String user_id,
			String answer_id) {
		// handler belongs to the SupportOnclickListener that was tapped; message 291 tells it to
		// add one to that answer's count on screen.
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("user_id", user_id);
			params.addParameter("answer_id", answer_id);
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendPostRequest(this,
					"http://api.appserver.example:8080/yangche3/service/customer/private/support_answer",
					params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jo) {
					HashMap<String, Object> problems = new HashMap<String, Object>();
					String description = jo.optString("description");
					problems.put("description", description);
					JSONObject jsonObject = jo.optJSONObject("response");
					int result = jsonObject.optInt("result");
					problems.put("result", result);
					problemsSupport = problems;

					// The server's description is shown for every response; the local count
					// changes only when result is positive.
					ToastCenterUtil.sucessShowShort(
							ConsultantProblemDetailCopyActivity.this,
							description);

					if (result > 0) {
						handler.sendEmptyMessage(291);
					}
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}

	/**
	 * 采纳最佳answer_id内容的回复
	 * 
	 * @param user_id
	 * @param question_id
	 * @param answer_id
	 */
	private void adoptAnswer(String user_id, final String question_id,
			String answer_id) {
		// The current user adopts answer_id for question_id. A positive result empties storelist
		// and reloads from page 1, so the adopted answer moves to row 0.
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("user_id", user_id);
			params.addParameter("question_id", question_id);
			params.addParameter("answer_id", answer_id);
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendPostRequest(this,
					"http://api.appserver.example:8080/yangche3/service/customer/private/adopt_answer",
					params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jo) {

					HashMap<String, Object> problems = new HashMap<String, Object>();
					String description = jo.optString("description");
					problems.put("description", description);
					JSONObject jsonObject = jo.optJSONObject("response");
					Integer result = jsonObject.optInt("result");
					problems.put("result", result);
					problemsAdopt = problems;

					ToastCenterUtil.sucessShowShort(
							ConsultantProblemDetailCopyActivity.this,
							description);

					if (result > 0) {
						storelist.clear();
						answerListAdapter.notifyDataSetChanged();
						page = 1;
						loadProblemAnswerList(question_id, page);
					}
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}

	/**
	 * 问题的回复
	 * 
	 * @param user_id
	 * @param questionId
	 * @param text
	 */
	private void replyProblem(String user_id, final String questionId,
			final String text) {
		// Posts a text-only answer from the inline reply bar. The response counts as failed when
		// it holds a "result" field and as successful when it does not.
		if (isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.addParameter("user_id", user_id);
			params.addParameter("question_id", questionId);
			params.addParameter("text", text);
			HttpVolleyUtils httpUtils = new HttpVolleyUtils();
			httpUtils.sendPostRequest(this,
					"http://api.appserver.example:8080/yangche3/service/customer/private/answer_question",
					params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					HashMap<String, Object> problems = new HashMap<String, Object>();
					String description = jsonObject
							.optString("description");
					problems.put("description", description);
					JSONObject response = jsonObject
							.optJSONObject("response");
					// point is kept as a string; an empty value is shown as "0" in the success
					// toast, giving "积分+0".
					String ap = response.optString("point");
					Log.i("point", "point=" + ap);
					problems.put("ap", ap);
					if (response.has("result")) {
						Integer integer = response.optInt("result");
						problems.put("result", integer);
					}
					Log.i("ap", (String) problems.get("ap"));
					problemsReply = problems;
					if (ap == null || ap.equals("")) {
						ap = "0";
					}
					// The boxed result is non-null only when the response had a "result" field,
					// which the code treats as a rejected reply.
					Integer result = (Integer) problemsReply.get("result");
					if (result != null) {
						ToastCenterUtil.warningShowShort(
								ConsultantProblemDetailCopyActivity.this,
								description);
						mImg_reply.setClickable(true);
					} else {
						// A successful reply empties the list and reloads page 1, then clears the
						// input and re-enables the button.
						storelist.clear();
						answerListAdapter.notifyDataSetChanged();
						page = 1;
						loadProblemAnswerList(question_id, page);

						ToastCenterUtil.sucessShowShort(
								ConsultantProblemDetailCopyActivity.this,
								description + ",积分+" + ap);
						mEdit_reply.setText("");
						mImg_reply.setClickable(true);
					}
				}

				@Override
				public void onFailure() {
				}
			});
		}
	}

	/**
	 * 隐藏软键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, a focused EditText outside the touch point loses the keyboard, and
		// the event then goes through normal dispatch. Other actions go to the window first and
		// fall back to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * Returns true when v is an EditText and the touch lies outside its on-window bounds.
	 * Comparisons are strict, so a touch exactly on an edge counts as outside. An EditText at
	 * (0,1000) sized 720 by 100 returns true for a touch at y=900 and false at y=1050.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 首次加载时问题和回答都加载完成后隐藏加载布局
	 */
	private void isDone() {
		// Works only during the first load; the reload layout hides once both the question and the
		// answer list have arrived.
		if (isFirstTime) {
			if (isAnswerDone & isQuestionDone) {
				rl_reload_layout.setVisibility(View.GONE);
			}
		}
	}

	// 定义变量确保best和onclick不重复的销毁和初始化
	HashMap<Integer, Boolean> best_img_isVisible = new HashMap<Integer, Boolean>();
	HashMap<Integer, Boolean> best_tv_isVisible = new HashMap<Integer, Boolean>();
	View headerView;
	/**
	 * Overwritten by every getView call, so it holds the answer type of the most recently bound
	 * row.
	 */
	private int answer_type;

	/**
	 * Adapter over storelist. When an adopted answer exists it takes row 0 and list answers shift
	 * down by one; otherwise row n is storelist[n].
	 */
	private class AnswerListAdapter extends BaseAdapter {
		ArrayList<DetailAnswer> lists;
		LayoutInflater inflater;

		public AnswerListAdapter(Context context, ArrayList<DetailAnswer> lists) {
			this.lists = lists;
			inflater = LayoutInflater.from(context);
			// The adapter is built with an empty storelist, so at construction this loop fills
			// nothing.
			if (lists.size() > 0)
				for (int i = 0; i < lists.size(); i++) {
					best_img_isVisible.put(i, false);
					best_tv_isVisible.put(i, false);
				}
		}

		@Override
		public int getCount() {
			// One extra row is counted for the adopted answer; 5 loaded answers plus an adopted
			// one give 6 rows.
			return adopt_answer == null ? lists.size() : lists.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			if (position == 0 && adopt_answer != null)
				return adopt_answer;
			else
				return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids; the adapter does not report stable ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row's views are looked up once and cached in a Holder stored as the view tag;
			// recycled rows skip inflation.
			if (convertView == null) {
				Holder holder = new Holder();
				convertView = inflater.inflate(
						R.layout.consult_wentixiangqing_problem_listview_adpter,
						null);
				holder.mTv_name = (TextView) convertView
						.findViewById(R.id.consult_problem_detail_answer_name);
				holder.mTv_time = (TextView) convertView
						.findViewById(R.id.consult_problem_detail_answer_date);
				holder.mTv_text = (TextView) convertView
						.findViewById(R.id.consult_problem_detail_answer_content);
				holder.mTv_best = (TextView) convertView
						.findViewById(R.id.consult_wentixiangqing_best_tv);
				holder.mImg_best = (ImageView) convertView
						.findViewById(R.id.consult_wentixiangqing_best_img);
				holder.mTv_favor = (TextView) convertView
						.findViewById(R.id.consult_gesture_tv);
				holder.mIma_favor = (ImageView) convertView
						.findViewById(R.id.consult_gesture_img);
				holder.iv_aca = (ImageView) convertView
						.findViewById(R.id.consult_iv_aca);
				holder.mTv_type = (TextView) convertView
						.findViewById(R.id.consult_tv_user_type);
				holder.mTv_delete = (TextView) convertView
						.findViewById(R.id.consult_problem_detail_answer_delete);
				holder.jubao = (TextView) convertView
						.findViewById(R.id.tv_jubao);
				holder.riv_item = (CircleImageView) convertView
						.findViewById(R.id.riv_item);

				holder.ll_answer_image = (LinearLayout) convertView
						.findViewById(R.id.ll_answer_image);
				holder.iv_answer_0 = (ImageView) convertView
						.findViewById(R.id.iv_answer_0);
				holder.iv_answer_1 = (ImageView) convertView
						.findViewById(R.id.iv_answer_1);
				holder.iv_answer_2 = (ImageView) convertView
						.findViewById(R.id.iv_answer_2);
				holder.iv_answer_3 = (ImageView) convertView
						.findViewById(R.id.iv_answer_3);
				convertView.setTag(holder);
			}
			Holder holder = (Holder) convertView.getTag();
			// Recycled rows may still show another answer's pictures, so all four image slots are
			// cleared before binding.
			holder.iv_answer_0.setImageDrawable(null);
			holder.iv_answer_1.setImageDrawable(null);
			holder.iv_answer_2.setImageDrawable(null);
			holder.iv_answer_3.setImageDrawable(null);
			// Three cases: row 0 with an adopted answer, later rows with an adopted answer (data
			// at position - 1), and every row with no adopted answer (data at position). Only the
			// last case can show the adopt label.
			if (adopt_answer != null) {
				if (position < 1) {
					holder.mTv_name.setText(adopt_answer.getUser()
							.getNick_name());

					final String[] images = adopt_answer.getImages();
					if(images==null){
						holder.ll_answer_image.setVisibility(View.GONE);
					}else{
						Log.i("imlength",""+images.length);
						holder.ll_answer_image.setVisibility(View.VISIBLE);
						// Only the first four images get a slot; more are ignored on screen, but
						// the full array still goes to BigImagesActivity.
						for(int i=0;i<images.length;i++){
							if(i==0){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
							    .error(R.drawable.picerror).into(holder.iv_answer_0);
							}else if(i==1){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
							    .error(R.drawable.picerror).into(holder.iv_answer_1);
							}else if(i==2){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
							    .error(R.drawable.picerror).into(holder.iv_answer_2);
							}else if(i==3){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
							    .error(R.drawable.picerror).into(holder.iv_answer_3);
							}
						}
						// Each slot opens the full image viewer at its own index, but only if an
						// image exists there, so taps on empty slots do nothing.
						holder.iv_answer_0.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(images.length>0){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 0);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_1.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(1<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 1);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_2.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(2<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 2);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_3.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(3<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 3);
		                		   startActivity(i);
		                	   }
						   }
				      });
					}
					
					
					

					// The adopted answer's own type is logged and kept in answer_type.
					answer_type = adopt_answer.getUser().getType();
					Log.i("user", adopt_answer.getUser().toString());
					Log.i("adoptype", "" + answer_type);
					holder.mTv_time.setText(adopt_answer.getTime());
					holder.mTv_text.setText(adopt_answer.getText());

					holder.mTv_favor.setText(adopt_answer.getFavor_number()
							+ "");
					// Liking goes through SupportOnclickListener with the adopted answer object,
					// so a successful like updates that object's count and state.
					holder.mIma_favor
							.setOnClickListener(new SupportOnclickListener(
									adopt_answer.getId(), holder, adopt_answer));
					holder.mTv_name.setOnClickListener(new UserInfoOnclickListener(
							adopt_answer.getUser().getId(), adopt_answer
									.getUser().getNick_name(), adopt_answer
									.getUser().getUrl(), adopt_answer.getUser()
									.getType()));

					holder.mTv_type.setOnClickListener(new UserInfoOnclickListener(
							adopt_answer.getUser().getId(), adopt_answer
									.getUser().getNick_name(), adopt_answer
									.getUser().getUrl(), adopt_answer.getUser()
									.getType()));
					// The adopted row shows the adopted badge instead of the adopt label and never
					// shows the delete text view.
					holder.mTv_best.setVisibility(View.GONE);
					holder.mImg_best.setVisibility(View.VISIBLE);
					holder.mTv_delete.setVisibility(View.GONE);

					// The owner of the adopted answer gets "删除" (delete) with position -1, which
					// deleteAnswer reads as the adopted answer; anyone else gets the report
					// action.
					if (adopt_answer
							.getUser()
							.getId()
							.equals(""
									+ Utils.getUserId(
											ConsultantProblemDetailCopyActivity.this,
											"user_id", "user_id"))) {
						holder.jubao.setText("删除");
						holder.iv_aca
								.setOnClickListener(new OnDeleteClickListener(
										adopt_answer.getId(), -1));
						holder.jubao
								.setOnClickListener(new OnDeleteClickListener(
										adopt_answer.getId(), -1));
					} else {
						holder.jubao.setText("举报");
						holder.iv_aca
								.setOnClickListener(new AccusationOnClickListener(
										adopt_answer.getId(), adopt_answer
												.getUser().getId(),
										adopt_answer.getUser().getNick_name()));
						holder.jubao
								.setOnClickListener(new AccusationOnClickListener(
										adopt_answer.getId(), adopt_answer
												.getUser().getId(),
										adopt_answer.getUser().getNick_name()));
					}

					// Same avatar rule as the header: no "http" in the URL means the default
					// image.
					if (adopt_answer.getUser().getUrl().contains("http"))
						holder.riv_item.setImageUrl(adopt_answer.getUser()
								.getUrl(), RequestManager.getImageLoader());
					else
						holder.riv_item
								.setImageUrl("http://img.appserver.example/default.png",
										RequestManager.getImageLoader());

					holder.riv_item
							.setOnClickListener(new UserInfoOnclickListener(
									adopt_answer.getUser().getId(), adopt_answer
											.getUser().getNick_name(),
									adopt_answer.getUser().getUrl(),
									adopt_answer.getUser().getType()));
					// Once the adopted row is bound, the inline reply bar is hidden, since the
					// question already has an adopted answer.
					mEdit_reply.setVisibility(View.GONE);
					mImg_reply.setVisibility(View.GONE);

					// Type 1 is labelled technician and type 0 user; any other value leaves the
					// label text unchanged.
					if (adopt_answer.getUser().getType() == 1)
						holder.mTv_type.setText("(技工)");
					else if (adopt_answer.getUser().getType() == 0)
						holder.mTv_type.setText("(用户)");

					// is_support 1 shows the filled like icon; any other value shows the empty
					// one.
					if (adopt_answer.getIs_support() == 1)
						holder.mIma_favor.setImageResource(R.drawable.consult_like);
					else
						holder.mIma_favor
								.setImageResource(R.drawable.consult_unlike);
				} else {
					// With an adopted answer at row 0, list data for this row is at position - 1.
					holder.mTv_name.setText(lists.get(position - 1).getUser().getNick_name());
					
					final String[] images = lists.get(position - 1).getImages();
					if(images==null){
						holder.ll_answer_image.setVisibility(View.GONE);
					}else{
						Log.i("imlength",""+images.length);
						holder.ll_answer_image.setVisibility(View.VISIBLE);
						for(int i=0;i<images.length;i++){
							if(i==0){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
								    .error(R.drawable.picerror).into(holder.iv_answer_0);
							}else if(i==1){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
								    .error(R.drawable.picerror).into(holder.iv_answer_1);
							}else if(i==2){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
								    .error(R.drawable.picerror).into(holder.iv_answer_2);
							}else if(i==3){
								Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
								    .error(R.drawable.picerror).into(holder.iv_answer_3);
							}
						}
						// Unlike the other branches, slot 0 here also checks that images is not
						// null before opening the viewer.
						holder.iv_answer_0.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(images!=null&&images.length>0){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 0);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_1.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(1<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 1);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_2.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(2<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 2);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_3.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(3<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 3);
		                		   startActivity(i);
		                	   }
						   }
				      });
					}

					answer_type = lists.get(position - 1).getUser().getType();
					holder.mTv_time.setText(lists.get(position - 1).getTime());
					holder.mTv_text.setText(lists.get(position - 1).getText());
					holder.mTv_favor.setText(lists.get(position - 1)
							.getFavor_number()
							+ "");
					holder.mIma_favor
							.setOnClickListener(new SupportOnclickListener(
									lists.get(position - 1).getId(), holder,
									lists.get(position - 1)));
					holder.mTv_name.setOnClickListener(new UserInfoOnclickListener(
							lists.get(position - 1).getUser().getId(), lists
									.get(position - 1).getUser().getNick_name(),
							lists.get(position - 1).getUser().getUrl(),
							lists.get(position - 1).getUser().getType()));

					holder.mTv_type.setOnClickListener(new UserInfoOnclickListener(
							lists.get(position - 1).getUser().getId(), lists
									.get(position - 1).getUser().getNick_name(),
							lists.get(position - 1).getUser().getUrl(), lists
									.get(position - 1).getUser().getType()));

					if (lists.get(position - 1).getUser().getUrl()
							.contains("http"))
						holder.riv_item.setImageUrl(lists.get(position - 1)
								.getUser().getUrl(), RequestManager
								.getImageLoader());
					else
						holder.riv_item
								.setImageUrl("http://img.appserver.example/default.png",
										RequestManager.getImageLoader());

					holder.riv_item
							.setOnClickListener(new UserInfoOnclickListener(
									lists.get(position - 1).getUser().getId(),
									lists.get(position - 1).getUser()
											.getNick_name(), lists
											.get(position - 1).getUser()
											.getUrl(), lists.get(position - 1)
											.getUser().getType()));

					// In this branch the question already has an adopted answer, so no other
					// answer shows the badge or the adopt label.
					holder.mImg_best.setVisibility(View.GONE);
					holder.mTv_best.setVisibility(View.GONE);
					holder.mTv_delete.setVisibility(View.GONE);

					// Ownership is checked against the user_id field here, while the adopted row
					// checks against Utils.getUserId.
					if (lists.get(position - 1).getUser().getId()
							.equals(user_id)) {
						holder.jubao.setText("删除");
						// position - 1 is the index of this answer in storelist, which is what
						// deleteAnswer removes on success.
						holder.iv_aca
								.setOnClickListener(new OnDeleteClickListener(
										lists.get(position - 1).getId(),
										position - 1));
						holder.jubao
								.setOnClickListener(new OnDeleteClickListener(
										lists.get(position - 1).getId(),
										position - 1));
					} else {
						holder.jubao.setText("举报");
						holder.iv_aca
								.setOnClickListener(new AccusationOnClickListener(
										lists.get(position - 1).getId(), lists
												.get(position - 1).getUser()
												.getId(), lists.get(
												position - 1).getUser()
												.getNick_name()));
						holder.jubao
								.setOnClickListener(new AccusationOnClickListener(
										lists.get(position - 1).getId(), lists
												.get(position - 1).getUser()
												.getId(), lists.get(
												position - 1).getUser()
												.getNick_name()));
					}

					if (lists.get(position - 1).getUser().getType() == 1)
						holder.mTv_type.setText("(技工)");
					else if (lists.get(position - 1).getUser().getType() == 0)
						holder.mTv_type.setText("(用户)");
					if (lists.get(position - 1).getIs_support() == 1)
						holder.mIma_favor.setImageResource(R.drawable.consult_like);
					else
						holder.mIma_favor
								.setImageResource(R.drawable.consult_unlike);
				}
			} else {
				// With no adopted answer, row index and storelist index match.
				holder.mTv_name.setText(lists.get(position).getUser().getNick_name());
				
				final String[] images = lists.get(position).getImages();
				if(images==null){
					holder.ll_answer_image.setVisibility(View.GONE);
				}else{
					Log.i("imlength",""+images.length);
					holder.ll_answer_image.setVisibility(View.VISIBLE);
					for(int i=0;i<images.length;i++){
						if(i==0){
							Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
						    .error(R.drawable.picerror).into(holder.iv_answer_0);
						}else if(i==1){
							Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
						    .error(R.drawable.picerror).into(holder.iv_answer_1);
						}else if(i==2){
							Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
						    .error(R.drawable.picerror).into(holder.iv_answer_2);
						}else if(i==3){
							Glide.with(ConsultantProblemDetailCopyActivity.this).load(images[i]).placeholder(R.drawable.picloading)
						    .error(R.drawable.picerror).into(holder.iv_answer_3);
						}
						// These listeners are attached inside the image loop, once per image, each
						// overwriting the one before, so they are set only when the row has at
						// least one image.
						holder.iv_answer_0.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(images.length>0){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 0);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_1.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(1<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 1);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_2.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(2<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 2);
		                		   startActivity(i);
		                	   }
						   }
				      });
						holder.iv_answer_3.setOnClickListener(new OnClickListener() {
		                  @Override
						 public void onClick(View v) {
		                	   if(3<images.length){
									Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,BigImagesActivity.class); 
		                		   i.putExtra("urls", images);
		                		   i.putExtra("position", 3);
		                		   startActivity(i);
		                	   }
						   }
				      });
					}
				}

				answer_type = lists.get(position).getUser().getType();
				holder.mTv_time.setText(lists.get(position).getTime());
				holder.mTv_text.setText(lists.get(position).getText());
				holder.mTv_favor.setText(lists.get(position).getFavor_number()
						+ "");
				holder.mIma_favor
						.setOnClickListener(new SupportOnclickListener(lists
								.get(position).getId(), holder, lists
								.get(position)));
				holder.mTv_name
						.setOnClickListener(new UserInfoOnclickListener(lists
								.get(position).getUser().getId(), lists.get(
								position).getUser().getNick_name(), lists.get(
								position).getUser().getUrl(), lists
								.get(position).getUser().getType()));
				holder.mTv_type
						.setOnClickListener(new UserInfoOnclickListener(lists
								.get(position).getUser().getId(), lists.get(
								position).getUser().getNick_name(), lists.get(
								position).getUser().getUrl(), lists
								.get(position).getUser().getType()));
				if (lists.get(position).getUser().getUrl().contains("http"))
					holder.riv_item.setImageUrl(lists.get(position).getUser()
							.getUrl(),
							RequestManager.getImageLoader());
				else
					holder.riv_item
							.setImageUrl("http://img.appserver.example/default.png",
									RequestManager.getImageLoader());

				holder.riv_item
						.setOnClickListener(new UserInfoOnclickListener(lists
								.get(position).getUser().getId(), lists.get(
								position).getUser().getNick_name(), lists.get(
								position).getUser().getUrl(), lists
								.get(position).getUser().getType()));

				// Only the asker, as given by the question from the answer_list response, sees the
				// adopt label; everyone else sees neither the label nor the badge.
				if (!user_id.equals("" + problem.getUserInfo().getId())) {
					holder.mImg_best.setVisibility(View.GONE);
					holder.mTv_best.setVisibility(View.GONE);
				} else {
					// For the asker each row is marked label visible and badge hidden, so the
					// checks below always show the label, wire it to adopt, and hide the badge.
					best_tv_isVisible.put(position, true);
					best_img_isVisible.put(position, false);
					if (best_tv_isVisible.get(position))
						holder.mTv_best.setVisibility(View.VISIBLE);
					else
						holder.mTv_best.setVisibility(View.GONE);

					if (best_tv_isVisible.get(position))
						holder.mTv_best
								.setOnClickListener(new AdoptOnclickListener(
										problem.getId(), lists.get(position)
												.getId()));
					else
						holder.mTv_best.setVisibility(View.GONE);

					if (best_img_isVisible.get(position))
						holder.mImg_best.setVisibility(View.VISIBLE);
					else
						holder.mImg_best.setVisibility(View.GONE);
				}

				Log.i("getId:userId",
						lists.get(position).getUser().getId() + ":" + user_id);
				holder.mTv_delete.setVisibility(View.GONE);

				// Owners get delete with the row index, which equals the storelist index here;
				// others get the report action.
				if (lists.get(position).getUser().getId().equals(user_id)) {
					holder.jubao.setText("删除");
					holder.iv_aca.setOnClickListener(new OnDeleteClickListener(
							lists.get(position).getId(), position));
					holder.jubao.setOnClickListener(new OnDeleteClickListener(
							lists.get(position).getId(), position));
				} else {
					holder.jubao.setText("举报");
					holder.iv_aca
							.setOnClickListener(new AccusationOnClickListener(
									lists.get(position).getId(), lists.get(
											position).getUser().getId(), lists
											.get(position).getUser()
											.getNick_name()));
					holder.jubao
							.setOnClickListener(new AccusationOnClickListener(
									lists.get(position).getId(), lists.get(
											position).getUser().getId(), lists
											.get(position).getUser()
											.getNick_name()));
				}

				if (lists.get(position).getUser().getType() == 1)
					holder.mTv_type.setText("(技工)");
				else if (lists.get(position).getUser().getType() == 0)
					holder.mTv_type.setText("(用户)");
				if (lists.get(position).getIs_support() == 1)
					holder.mIma_favor.setImageResource(R.drawable.consult_like);
				else
					holder.mIma_favor
							.setImageResource(R.drawable.consult_unlike);
			}
			// The row position is stored on the like icon as its tag.
			holder.mIma_favor.setTag(position);
			return convertView;
		}

	}

	/**
	 * 举报按钮
	 */
	class AccusationOnClickListener implements OnClickListener {
		String user_id;
		String qaid;
		String nick_name;

		public AccusationOnClickListener(String qaid, String user_id,
				String nick_name) {
			this.user_id = user_id;
			this.qaid = qaid;
			this.nick_name = nick_name;
		}

		@Override
		public void onClick(View arg0) {
			if (user_id.equals(""
					+ Utils.getUserId(ConsultantProblemDetailCopyActivity.this,
							"user_id", "user_id")))
				ToastCenterUtil.errorShowShort(
						ConsultantProblemDetailCopyActivity.this, "不能举报自己");
			else {
				Intent i = new Intent(ConsultantProblemDetailCopyActivity.this,
						AccusationActivity.class);
				i.putExtra("type", 2);// 2 为问题的回答
				i.putExtra("user_id", user_id);
				i.putExtra("qaid", qaid);
				i.putExtra("nick_name", nick_name);
				// Request code 0 is matched in onActivityResult, which hides the keyboard when
				// that screen returns result code 0.
				startActivityForResult(i, 0);
			}
		}
	}

	/**
	 * 删除自己的某条回复
	 */
	class OnDeleteClickListener implements OnClickListener {
		int position;
		String a_id;

		public OnDeleteClickListener(String a_id, int position) {
			this.a_id = a_id;
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			AlertDialog.Builder b = new AlertDialog.Builder(ConsultantProblemDetailCopyActivity.this);
			b.setMessage("确认删除?");
			b.setPositiveButton("确定",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// user_id here is the activity's field, the current user, because this
							// listener has no field of that name.
							deleteAnswer(a_id, user_id, position);
						}
					});
			b.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			b.create().show();
		}

		/**
		 * 删除某条回复
		 * 
		 * @param a_id
		 * @param user_id
		 * @param position
		 */
		private void deleteAnswer(String a_id, String user_id,
				final int position) {
			// Posts the delete request. On a positive result it drops adopt_answer for position
			// -1, or removes index position from storelist, and refreshes the list without
			// reloading. With no adopted answer, deleting row 2 calls storelist.remove(2).
			if (isNetworkAvailable(ConsultantProblemDetailCopyActivity.this)) {
				RequestParams params = new RequestParams();
				params.addParameter("user_id", user_id);
				params.addParameter("answer_id", a_id);
				HttpVolleyUtils httpUtils = new HttpVolleyUtils();
				httpUtils
						.sendPostRequest(
								ConsultantProblemDetailCopyActivity.this,
								"http://api.appserver.example:8080/yangche3/service/customer/private/delete_answer.do",
								params,
								new ICallBack() {
									@Override
									public void onSuccess(JSONObject jsonObject) {
										HashMap<String, Object> problems = new HashMap<String, Object>();
										Log.i("getdataback", "data="
												+ jsonObject.toString());
										String description = jsonObject
												.optString("description");
										JSONObject response = jsonObject
												.optJSONObject("response");
										int result = response
												.optInt("result");
										problems.put("description",
												description);
										problems.put("result", result);
										ToastCenterUtil
												.sucessShowShort(
														ConsultantProblemDetailCopyActivity.this,
														description);
										if (result > 0) {
											// -1 为最佳答案
											if (position < 0)
												adopt_answer = null;
											else
												storelist.remove(position);
											answerListAdapter
													.notifyDataSetChanged();
										}
									}

									@Override
									public void onFailure() {
									}
								});
			}
		}
	}

	/**
	 * 给回复点赞
	 */
	class SupportOnclickListener implements OnClickListener {
		/**
		 * answer is the same DetailAnswer object held in storelist or in adopt_answer, so changes
		 * made here outlast the row view.
		 */
		String answer_id;
		Holder holder;
		DetailAnswer answer;
		int num, is_supported, id, ss, ud;
		/**
		 * Created with the listener on the main thread. Message 291 from supportAnswer adds one to
		 * the answer's favor count, marks it liked and updates this holder's count and icon.
		 */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 291:
					answer.setFavor_number(answer.getFavor_number() + 1);
					num = answer.getFavor_number();
					answer.setIs_support(1);

					holder.mTv_favor.setText(num + "");
					holder.mIma_favor.setImageResource(R.drawable.consult_like);
					break;
				}
			};
		};

		public SupportOnclickListener(String answer_id, Holder holder,
				DetailAnswer answer) {
			this.answer_id = answer_id;
			this.holder = holder;
			this.answer = answer;
		}

		@Override
		public void onClick(View v) {
			// Only answers not yet liked send a request; the user's own answers get a warning
			// instead of a request.
			if (answer.getIs_support() == 0) {
				String id = answer.getUser().getId();
				if (id.equals(user_id)) {
					ToastCenterUtil.warningShowShort(
							ConsultantProblemDetailCopyActivity.this,
							"亲,不能赞自己");
				} else
					supportAnswer(handler, user_id, answer_id);
			}
		}
	}

	/**
	 * 点击用户头像或名称进入用户详情
	 */
	class UserInfoOnclickListener implements OnClickListener {
		String user_id, name, pic_url;
		int type;

		public UserInfoOnclickListener(String user_id, String name,
				String pic_url, int type) {
			this.user_id = user_id;
			this.name = name;
			this.pic_url = pic_url;
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			Intent userInfoIntent = new Intent();
			if (!user_id.equals(Utils.getUserId(
					ConsultantProblemDetailCopyActivity.this, "user_id",
					"user_id"))) {
				userInfoIntent.putExtra("name", name);
				userInfoIntent.putExtra("pic_url", pic_url);
				userInfoIntent.putExtra("type", type);
				userInfoIntent.setClass(
						ConsultantProblemDetailCopyActivity.this,
						ConsultantUserDetailsActivity.class);
			} else {
				userInfoIntent.putExtra("name", name);
				userInfoIntent.putExtra("pic_url", pic_url);
				userInfoIntent.putExtra("type", type);
				userInfoIntent.setClass(
						ConsultantProblemDetailCopyActivity.this,
						ConsultantMyUserDetailsActivity.class);
			}
			userInfoIntent.putExtra("user_id", user_id);
			startActivity(userInfoIntent);
		}
	}

	/**
	 * Adopts one answer for one question on behalf of the current user, whose id is read from the
	 * activity when tapped.
	 */
	class AdoptOnclickListener implements OnClickListener {
		String question_id;
		String answer_id;

		public AdoptOnclickListener(String question_id, String answer_id) {
			this.question_id = question_id;
			this.answer_id = answer_id;
		}

		@Override
		public void onClick(View v) {
			adoptAnswer(user_id, question_id, answer_id);
		}

	}

	/**
	 * Cached row views: name, time, text, adopt label and badge, like icon and count, the
	 * report/delete controls, the avatar, and the four image slots with their container.
	 */
	class Holder {
		TextView mTv_name;
		TextView mTv_time;
		TextView mTv_text;
		TextView mTv_best;
		ImageView mImg_best;
		ImageView mIma_favor;
		TextView mTv_favor;
		ImageView iv_aca;
		TextView mTv_type;
		TextView mTv_delete;
		TextView jubao;
		CircleImageView riv_item;

		
		LinearLayout ll_answer_image;
		ImageView iv_answer_0,iv_answer_1,iv_answer_2,iv_answer_3;
	}

	/**
	 * xUtils bitmap loader, created in onCreate with cachePath as its cache root and used only by
	 * getBitmap.
	 */
	BitmapUtils bitmapUtils;

	/**
	 * 优先从磁盘缓存加载图片到视图，否则按原地址加载
	 * 
	 * @param v
	 * @param url
	 */
	public void getBitmap(View v, final String url) {
		// The name generator is set on every call. It strips the "cachePath/" prefix from keys, so
		// a lookup for cachePath + "/" + url uses url itself as the file name. For url
		// "/storage/a.jpg" the key becomes "/storage/a.jpg".
		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
			@Override
			public String generate(String arg0) {
				String prefix = cachePath + "/";
				return arg0.startsWith(prefix) ? arg0.substring(prefix.length()) : arg0;
			}
		});
		// If a cached file exists for this path it is shown; otherwise the view loads straight
		// from url.
		File bitmapFileFromDiskCache = bitmapUtils
				.getBitmapFileFromDiskCache(cachePath + "/" + url);
		if (bitmapFileFromDiskCache == null) {
			bitmapUtils.display(v, url);
		} else {
			bitmapUtils.display(v, cachePath + "/" + url);
		}
	}

	/**
	 * 展示图片
	 */
	public void showPic() {
		// Every slot and remove button is hidden first, so slots left over from a longer selection
		// disappear.
		iv_addImages0.setVisibility(View.INVISIBLE);
		iv_addImages1.setVisibility(View.INVISIBLE);
		iv_addImages2.setVisibility(View.INVISIBLE);
		iv_addImages3.setVisibility(View.INVISIBLE);

		del0.setVisibility(View.INVISIBLE);
		del1.setVisibility(View.INVISIBLE);
		del2.setVisibility(View.INVISIBLE);
		del3.setVisibility(View.INVISIBLE);
		// Slot i shows filePaths[i] with its remove button for i from 0 to 3; paths past the
		// fourth get no slot.
		if (filePaths.size() > 0) {
			for (int i = 0; i < filePaths.size(); i++) {
				if (i == 0) {
					getBitmap(iv_addImages0, filePaths.get(i));
					iv_addImages0.setVisibility(View.VISIBLE);
					del0.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					getBitmap(iv_addImages1, filePaths.get(i));
					iv_addImages1.setVisibility(View.VISIBLE);
					del1.setVisibility(View.VISIBLE);
				} else if (i == 2) {
					getBitmap(iv_addImages2, filePaths.get(i));
					iv_addImages2.setVisibility(View.VISIBLE);
					del2.setVisibility(View.VISIBLE);
				} else if (i == 3) {
					getBitmap(iv_addImages3, filePaths.get(i));
					iv_addImages3.setVisibility(View.VISIBLE);
					del3.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent i) {
		// Only request code 0 (the answer report screen) with result code 0, which matches
		// Activity.RESULT_CANCELED, is handled: the keyboard is hidden using the header view's
		// window token.
		switch (RequestCode) {
		case 0:
			switch (ResultCode) {
			case 0:
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(headerView.getWindowToken(), 0);
				}
				break;
			}
			;
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the thumbnails whenever the screen comes back, including from the image
		// picker, because filePaths is shared.
		showPic();
	}

	@Override
	public void parserResult(String result) {
		Log.i("ddbb", "" + result.toString());
		Message message = new Message();
		if (!TextUtils.isEmpty(result)) {
			message.what = RESPONSE;
			message.obj = result;
		} else {
			message.what = RESPONSEERROR;
		}
		hhandler.sendMessage(message);
	};

	/**
	 * Sends the panel's answer. The progress dialog shows before validation; empty text dismisses
	 * it with an error. With picked images, the text travels in the URL query and the images as
	 * files; without images, the text is posted through Volley.
	 */
	private void uploadData() {
		String content;
		if (isNetworkAvailable(getApplicationContext())) {
			try {
				content = mEditText_Content.getText().toString();
				dialog.show();
				if (!TextUtils.isEmpty(content)) {
					if (isNetworkAvailable(getApplicationContext())) {

						// Query parameters are added by hand; only the answer text is URL-encoded,
						// as UTF-8.
						String url = "http://api.appserver.example:8080/yangche3/service/customer/private/answer_question"
								+ "?user_id=" + user_id + "&question_id="
								+ question_id + "&text="
								+ URLEncoder.encode(content, "utf-8")
								+ "&oauthId=" + user_id + "&access_token="
								+ getOauthToken(this);
						// 日志中不输出access_token
						Log.i("ddbburl", url.substring(0, url.lastIndexOf("&access_token=")));
						if (filePaths.size() > 0) {
							// Image shrinking runs off the main thread. Each picked image becomes
							// cache/fileList{i}.png, so paths 0 and 1 give fileList0.png and
							// fileList1.png under the same map keys.
							new Thread() {
								@Override
								public void run() {
									super.run();
									fileMap.clear();
									for (int i = 0; i < filePaths.size(); i++) {
										// 缩小后的图片写到缓存目录，用户的原图不变
										File getFile = new File(getCacheDir(),
												"fileList" + i + ".png");
										Bitmap bitmap = ratio(getFile.getPath(),
												BitmapFactory
														.decodeFile(filePaths
																.get(i)));
										// A null bitmap from decoding or from ratio stops the
										// whole upload and reports failure through hhandler.
										if (bitmap == null) {
											hhandler.sendEmptyMessage(RESPONSEERROR);
											return;
										}
										fileMap.put("fileList" + i, getFile);
										// The bitmap only signals success here; the file on disk
										// is what gets uploaded, so the memory is freed right
										// away.
										if (bitmap != null)
											bitmap.recycle();
									}
									LogUtils.i("uploadImages" + fileMap.size(),
											fileMap.toString());
									// The upload task is created and started back on the main
									// thread, and its result returns through parserResult.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											new RequestByTask(
													ConsultantProblemDetailCopyActivity.this,
													url,
													fileMap,
													ConsultantProblemDetailCopyActivity.this)
													.execute();
										}
									});

								}
							}.start();

						} else {
							// The text-only path drops the dialog at once and depends on the send
							// button staying disabled until the callback re-enables it.
							dialog.dismiss();
							String urlStr = "http://api.appserver.example:8080/yangche3/service/customer/private/answer_question";
							LogUtils.i("商品评价-无图", urlStr);

							RequestParams params = new RequestParams();
							params.addParameter("user_id", user_id);
							params.addParameter("question_id", question_id
									+ "");
							params.addParameter("text", content);

							HttpVolleyUtils httpUtils = new HttpVolleyUtils();
							httpUtils.sendPostRequest(
									getApplicationContext(), urlStr, params,
									new ICallBack() {
										@Override
										public void onSuccess(JSONObject response) {
											try {
												dialog.dismiss();
												Log.i("ddbbr",
														response.toString());
												String result = response
														.optString("description");
												// status 0 means success: toast with points if any,
												// close the panel, and reload from page 1. Any other
												// status shows the server's description.
												if (response.optInt("status") == 0) {
													JSONObject jsonObject_m = response
															.optJSONObject("response");
													String ap = jsonObject_m
															.optString("point");
													if (!TextUtils.isEmpty(ap))
														ToastCenterUtil
																.sucessShowShort(
																		ConsultantProblemDetailCopyActivity.this,
																		"回答成功,积分+"
																				+ ap);
													else
														ToastCenterUtil
																.sucessShowShort(
																		ConsultantProblemDetailCopyActivity.this,
																		"回答成功");
													cancelReplyContent();

													getlist.clear();
													storelist.clear();
													page = 1;
													answerListAdapter
															.notifyDataSetChanged();
													loadProblemAnswerList(
															question_id, page);
												} else {
													ToastCenterUtil
															.errorShowShort(
																	ConsultantProblemDetailCopyActivity.this,
																	result);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											// The send button is re-enabled after both success and
											// failure responses.
											question_reply_content_send
													.setClickable(true);
										}

										@Override
										public void onFailure() {
											question_reply_content_send
													.setClickable(true);
										}
									});

						}
					} else {
						question_reply_content_send.setClickable(true);
						ToastCenterUtil.warningShowShort(this,
								"网络连接错误，请检查网络后再试！");
					}
				} else {
					question_reply_content_send.setClickable(true);
					dialog.dismiss();
					ToastCenterUtil.errorShowShort(this, "回复内容不能为空");
				}
			} catch (Exception e) {
				dialog.dismiss();
				question_reply_content_send.setClickable(true);
			}
		} else {
			question_reply_content_send.setClickable(true);
			ToastCenterUtil.warningShowShort(this, "当前网络不可用！");
		}
	}

	/**
	 * The context argument is not read; the token comes from the application instance.
	 */
	public static String getOauthToken(Context mContext) {
		return AppAplication.getInstance().getToken().getAccess_token();
	}

	/**
	 * Shrinks an image and writes it as PNG to filePath, returning the bitmap, or null after a
	 * failure. A null input throws inside the try, lands in the generic catch, and returns null,
	 * which uploadData treats as failure.
	 */
	private static Bitmap ratio(String filePath, Bitmap image) {
		Bitmap bitmap = null;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// The image is first encoded as JPEG at quality 100; anything over 1024 KB is encoded
			// again at quality 50. A 1536 KB result is re-encoded; a 900 KB one is kept.
			image.compress(CompressFormat.JPEG, 100, os);
			if (os.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
				os.reset();// 清空os
				image.compress(CompressFormat.JPEG, 50, os);// 以50的质量重新压缩，把压缩后的数据存放到os中
			}
			ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			newOpts.inJustDecodeBounds = false;
			// A 100 KB scratch buffer for decoding, 16-bit RGB_565 pixels, and a fixed
			// quarter-size first decode.
			newOpts.inTempStorage = new byte[100 * 1024];
			newOpts.inPreferredConfig = Config.RGB_565;
			newOpts.inSampleSize = 4;
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			newOpts.inJustDecodeBounds = false;
			// With inJustDecodeBounds false, outWidth and outHeight give the size after the
			// quarter sampling, not the original size.
			int w = newOpts.outWidth;
			int h = newOpts.outHeight;
			float hh = 320;
			float ww = 320;
			// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
			int be = 1;// be=1表示不缩放
			// The longer side sets the divisor against 320. A 4000x3000 source decodes first at
			// about 1000x750, and be = (int)(1000 / 320) = 3. The decoder rounds sample sizes down
			// to a power of two, so it uses 2. Square images match neither branch and keep be = 1.
			if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
				be = (int) (newOpts.outWidth / ww);
			} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
				be = (int) (newOpts.outHeight / hh);
			}
			if (be <= 0)
				be = 1;
			newOpts.inSampleSize = be;// 设置缩放比例
			// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
			is = new ByteArrayInputStream(os.toByteArray());
			// Decodes the same encoded bytes a second time, now sampled by be only.
			bitmap = BitmapFactory.decodeStream(is, null, newOpts);
			// 把缩放后的图片写到filePath（调用处给出缓存目录中的文件）

			File file = new File(filePath);
			// The stream is closed in finally so the file handle is released even if compress
			// throws.
			FileOutputStream filStream = new FileOutputStream(file);
			try {
				bitmap.compress(CompressFormat.PNG, 100, filStream);
			} finally {
				filStream.close();
			}
		} catch (FileNotFoundException e) {
			// The copy cannot be written, so there is no file at filePath to upload.
			LogUtils.e("Exception", e.toString());
		} catch (Exception e) {
			// Any other failure recycles whatever was decoded and returns null.
			LogUtils.e("Exception", e.toString());
			if (bitmap != null) {
				bitmap.recycle();
			}
			bitmap = null;
		}
		return bitmap;
	}
}
