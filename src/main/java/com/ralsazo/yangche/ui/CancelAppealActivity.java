/*
 * Displays a filed appeal and lets the user withdraw it. The complainant, time and description
 * come from the starting intent and are shown in a view the user cannot edit. getData reads the
 * extras and uses role and flag to decide whether the submit button is visible. A tap on that
 * button opens a confirmation dialog, and only the positive choice calls postToServer. That method
 * posts the bid id and the current user id; on result 1 it returns RESULT_OK to the caller and
 * closes.
 */
package com.ralsazo.yangche.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.CancelAppealProcess;

import org.apache.http.message.BasicNameValuePair;

/**
 * 取消申诉
 * 
 */
public class CancelAppealActivity extends BaseActivity {

	private EditText et_complaint_comment;
	private TextView tv_complainant;
	private TextView tv_complaint_time;
	private String bid_id;
	private int flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel_appeal);
		setTitle(activity, "申诉详情");
		initView();
		getData();
	}

	@Override
	public void initView() {
		super.initView();
		tv_complainant = (TextView) findViewById(R.id.tv_appealUserName);
		tv_complaint_time = (TextView) findViewById(R.id.tv_appealTime);
		et_complaint_comment = (EditText) findViewById(R.id.et_appealDes);
		// The description box is disabled so the passed text is shown but cannot be edited.
		et_complaint_comment.setEnabled(false);
	}

	@Override
	public void getData() {
		super.getData();
		bid_id = getIntent().getStringExtra("bid_id");
		flag = getIntent().getIntExtra("flag", 0);
		String complainant = getIntent().getStringExtra("complainant");
		String complaint_time = getIntent().getStringExtra("complaint_time");
		String complaint_comment = getIntent().getStringExtra(
				"complaint_comment");
		int role = getIntent().getIntExtra("role", 0);// 当前身份
		// Role is checked before flag, so flag matters only when role is neither 1 nor 2. Role 1
		// with flag 2 still shows the button, role 0 with flag 2 hides it, and role 0 with flag 0
		// keeps the layout's own visibility.
		if (role == 1) {// 显示取消申诉按钮
			findViewById(R.id.btn_submit).setVisibility(View.VISIBLE);
		} else if (role == 2) {// “取消申诉”按钮隐藏
			findViewById(R.id.btn_submit).setVisibility(View.INVISIBLE);
		} else if (flag == -1 || flag == 2) {
			// flag 为 -1 或 2 时提交按钮隐藏
			findViewById(R.id.btn_submit).setVisibility(View.INVISIBLE);
		}
		tv_complainant.setText(complainant);
		tv_complaint_time.setText(complaint_time);
		et_complaint_comment.setText("" + complaint_comment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:// 取消申诉
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("取消申诉");
			ad.setMessage("确认取消申诉？");
			ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					postToServer();
				}
			});
			ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.create().show();
			break;

		default:
			super.onClick(v);
			break;
		}
	}

	private void postToServer() {
		// Returns before the progress dialog is shown, so nothing is left to dismiss when offline.
		if (!isNetworkConnected(this))
			return;
		showDialog("正在提交...");
		nameValuePairs.clear();
		nameValuePairs.add(new BasicNameValuePair("bid_id", bid_id));
		nameValuePairs.add(new BasicNameValuePair("user_id",AppAplication.getInstance().getUserId_2()));

		CancelAppealProcess cancelAppealProcess = new CancelAppealProcess(activity,
				nameValuePairs);
		try {
			cancelAppealProcess.processDataWithHandler(new DataProcessHandler() {
				public void process(Object response, int errorCode) {
					dialog.dismiss();
					LogUtils.i("errorCode", "" + errorCode);
					if (errorCode == 200 && response != null) {
						int result = ((Result) response).getResult();
						// Results other than 0 and 1, a non-200 code or an empty body only close
						// the progress dialog and leave the screen open.
						switch (result) {
						case 0:// 0 取消申诉失败
							ToastUtil.showShort(activity, "取消失败");
							break;

						case 1:// 1 取消申诉成功
							ToastUtil.showShort(activity, "取消成功");
							// RESULT_OK lets a caller that started this screen for a result learn
							// that the appeal was withdrawn.
							setResult(RESULT_OK);
							finish();
							break;

						default:
							break;
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
