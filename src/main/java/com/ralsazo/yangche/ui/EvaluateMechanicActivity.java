/*
 * Lets the user rate a mechanic for one order with stars and a text comment, then submits both.
 * The order id and mechanic name arrive as intent extras. A touch listener copies the star
 * progress into a grade label, and the submit click reads that label and the comment into fields
 * that postToServer sends. On a successful reply the comment and grade go back to the caller with
 * RESULT_OK, while the back view returns RESULT_CANCELED.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;

import org.json.JSONObject;

public class EvaluateMechanicActivity extends BaseActivity {

	private RatingBar ratingBar_star;// 评星
	private TextView tv_name;// 维修师名称
	private TextView tv_grade;// 分数
	private EditText et_comment;// 评论内容
	private TextView tv_leftCount;

	/**
	 * Raw RatingBar progress as last read on touch; the grade label shows it halved.
	 */
	private float progressing;// 获取评星的进度
	private String bid_id;// 订单id
	private String mc_name;// 维修师名称
	/**
	 * Grade text as read from tv_grade at submit time, not taken from the RatingBar directly.
	 */
	private String star;// 评级
	private String comment;// 评价

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_mechanic);
		bid_id = getIntent().getStringExtra("bid_id");
		mc_name = getIntent().getStringExtra("mc_name");
		LogUtils.i("mc_name", mc_name + "-- bid_id--" + bid_id);

		initView();
	}

	@Override
	public void initView() {
		super.initView();
		tv_name = (TextView) findViewById(R.id.name);
		tv_name.setText(mc_name);

		tv_grade = (TextView) findViewById(R.id.grade);
		// 评星
		ratingBar_star = (RatingBar) findViewById(R.id.star);
		ratingBar_star.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Progress is halved for display, so a progress of 7 shows "3.5".
				progressing = ratingBar_star.getProgress();
				switch (event.getAction()) {
					case MotionEvent.ACTION_MOVE:
						tv_grade.setText(progressing / 2.0 + "");
						break;
					case MotionEvent.ACTION_UP:
						tv_grade.setText(progressing / 2.0 + "");
						break;
				}

				// Returning false leaves the event to the RatingBar, so it still moves its stars.
				return false;
			}
		});
		// 评论
		et_comment = (EditText) findViewById(R.id.et_comment);
		et_comment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int length = s.length();// 获取字数
				// Shows how many of 100 characters remain, so 30 typed characters show "70".
				// tv_leftCount is looked up after this listener is added, which works because the
				// listener only fires on later edits.
				tv_leftCount.setText((100 - length) + "");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}


			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		tv_leftCount = (TextView) findViewById(R.id.tv_leftCount);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:// 提交
				comment = et_comment.getText().toString();
				star = tv_grade.getText().toString();
				// Only a zero-length comment is rejected here; the text is trimmed later, when it
				// is sent.
				if (TextUtils.isEmpty(comment)) {
					ToastUtil.showShort(this, "评价不能为空");
					return;
				} else {
					postToServer();
				}
				break;
			case R.id.tv_reback:
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				finish();
				break;
			default:
				// Other view ids fall through to BaseActivity's click handling.
				super.onClick(v);
				break;
		}


	}

	private void postToServer() {
		// Without a connection nothing is sent and no message is shown.
		boolean isConnected = isNetworkConnected(activity);
		if (isConnected) {
			showDialog("正在获取数据...");

			RequestParams params = new RequestParams();
			params.addParameter("bid_id", bid_id);
			params.addParameter("star", star);
			params.addParameter("comment", comment.trim());
			params.addParameter("user_id", AppAplication.getInstance().getUserId_2());

			HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
			httpVolleyUtils.sendGETRequest(this,
					"http://api.carservice.example:8080/yangche3/service/customer/private/submit_comment.do",
					params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					if (dialog != null)
						dialog.dismiss();
					// A reply without submit_comment_response only closes the dialog.
					if (jsonObject.optJSONObject("submit_comment_response") != null) {
						if (jsonObject.optJSONObject("submit_comment_response").optInt("result") == 1) {
							// A non-empty point string replaces the default success toast.
							if (TextUtils.isEmpty(jsonObject.optJSONObject("submit_comment_response").optString("point")))
								ToastCenterUtil.sucessShowShort(EvaluateMechanicActivity.this, "评论成功!");
							else
								ToastCenterUtil.sucessShowShort(EvaluateMechanicActivity.this, jsonObject.optJSONObject("submit_comment_response").optString("point"));
							Intent intent = new Intent();
							intent.putExtra("comment", comment.trim());
							intent.putExtra("star", star);
							setResult(RESULT_OK, intent);
							finish();

						} else {
							// The failure text is read from the top level of the reply, not from
							// submit_comment_response.
							if (TextUtils.isEmpty(jsonObject.optString("describetion")))
								ToastCenterUtil.errorShowShort(EvaluateMechanicActivity.this, "评论失败!");
							else
								ToastCenterUtil.errorShowShort(EvaluateMechanicActivity.this, jsonObject.optString("describetion"));
						}


					}

				}

				@Override
				public void onFailure() {
					if (dialog != null)
						dialog.dismiss();
					ToastCenterUtil.errorShowShort(EvaluateMechanicActivity.this, "评论失败!");
				}
			});
		}
	}

}
