/*
 * Lets the user edit an existing topic: onCreate fills the title and the rich editor from the
 * MyDrafts passed in and shows the module name. commit posts token, tid, sid, title and content to
 * the server. isCommit blocks a second submit while one is in flight and is cleared in both
 * callbacks. On code 200 it sets result 200 and finishes; otherwise it shows the server's
 * description or a generic message and stays open.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.api.entity.Module;
import com.ralsazo.jfinalbbs.api.entity.MyDrafts;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.KeyBoardUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.richtexteditor.RichEditor;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONObject;

/**
 * 编辑自己的帖子：标题和内容取自帖子详情传来的 myDrafts，提交后帖子详情页重新加载帖子
 */
public class EditTopicActivity extends BaseActivity implements View.OnClickListener {
	private EditText etTitle;
	private RichEditor mEditor;
	private String topicId;
	private Module module;
	private boolean isCommit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f_activity_edit_topic);
		topicId = getIntent().getStringExtra("topicId");
		// module and myDrafts must be in the intent; both are used right away with no null check.
		module = (Module) getIntent().getSerializableExtra("module");
		MyDrafts myDrafts = (MyDrafts) getIntent().getSerializableExtra("myDrafts");
		etTitle = (EditText) findViewById(R.id.etTitle_newtopic);
		mEditor = (RichEditor) findViewById(R.id.editor);
		((TextView) findViewById(R.id.tv_model)).setText(module.getName());
		etTitle.setText(myDrafts.getTitle());
		mEditor.setHtml(myDrafts.getContent());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvCancle_newtopic) {
			KeyBoardUtils.closeKeybord(this);
			finish();
		} else if (v.getId() == R.id.tvCommit_newtopic) {
			commit();
		}
	}

	/**
	 * 提交修改
	 */
	private void commit() {
		// The network check comes first and shows its own warning.
		if (!isNetworkAvailable(this)) {
			return;
		}
		if (isCommit) {
			ToastCenterUtil.warningShowLong(this, "正在提交中...");
			return;
		}
		String title = etTitle.getText().toString();
		String content = mEditor.getHtml();
		// Blank titles are refused after trimming, but the untrimmed title is what gets sent.
		if (TextUtils.isEmpty(title.trim())) {
			ToastCenterUtil.warningShowLong(this, "请输入标题");
			return;
		}
		// Content is only checked for being empty, not trimmed.
		if (TextUtils.isEmpty(content)) {
			ToastCenterUtil.warningShowLong(this, "请输入内容");
			return;
		}
		KeyBoardUtils.closeKeybord(this);
		// Set before the request is sent, so a second tap while waiting lands in the isCommit
		// branch above.
		isCommit = true;
		Tools.showProgressDialog(this, "正在提交,请稍后", true);
		RequestParams params = new RequestParams();
		params.addParameter("token", Tools.getToken(this));
		params.addParameter("tid", topicId);
		// The module id is sent as a string.
		params.addParameter("sid", "" + module.getId());
		params.addParameter("title", title);
		params.addParameter("content", content);
		new HttpVolleyUtils().sendPostRequest(this, "https://bbs.example/api/topic/appEdit", params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				isCommit = false;
				Tools.closeProgressDialog();
				// Only code 200 counts as success; a reply without code reads as 0 and is treated
				// as a failure.
				if (jsonObject.optInt("code") == 200) {
					ToastCenterUtil.sucessShowShort(EditTopicActivity.this, "修改成功");
					// The result is set before finish so it reaches the caller's onActivityResult.
					setResult(200);
					finish();
				} else if (TextUtils.isEmpty(jsonObject.optString("description"))) {
					ToastCenterUtil.errorShowLong(EditTopicActivity.this, "修改失败");
				} else {
					ToastCenterUtil.errorShowLong(EditTopicActivity.this, jsonObject.optString("description"));
				}
			}

			@Override
			public void onFailure() {
				isCommit = false;
				Tools.closeProgressDialog();
				ToastCenterUtil.errorShowLong(EditTopicActivity.this, "修改失败");
			}
		});
	}
}
