/*
 * Lets the user report a topic, or a reply within it, to the forum server. onCreate reads the
 * reported user, topic id, optional reply id, nickname and content from the launching Intent.
 * setViews then shows the report target and looks up the widgets, and setListeners wires them, so
 * setViews must run first. Pressing submit builds POST parameters from the checked reason and the
 * typed text. The isSubmiting flag is set before the request and cleared in both callbacks, which
 * blocks a second submit while one is still pending.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.HtmlImageUtils;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ReporytActivity extends BaseActivity {

    RadioButton rb1;
    RadioButton rb2;
    RadioButton rb3;
    RadioButton rb4;
    RadioButton rb5;
    RadioButton rb6;

    TextView tvNickName;
    TextView tvReportedContent;
    EditText etContent;
    Button btSubmit;
    ImageView ivReturn;

    /**
     * These are filled from Intent extras in onCreate, and reportReplayId is the only one given a
     * default there.
     */
    String reporteder_id;
    String reportTopicId;
    String reportReplayId;
    String nick_name;
    String reported_content;

    /**
     * True from the moment submit sends a request until onSuccess or onFailure runs.
     */
    boolean isSubmiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_reporyt);
        Intent intent = getIntent();
        reporteder_id = intent.getStringExtra("reporteder_id");
        reportTopicId = intent.getStringExtra("reportTopicId");
        reportReplayId = intent.getStringExtra("reportReplayId");
        // A missing reply id becomes "", so an empty value consistently means a whole-topic
        // report; setViews and the submit handler both branch on that emptiness.
        if (reportReplayId == null) {
            reportReplayId = "";
        }
        nick_name = intent.getStringExtra("nick_name");
        reported_content = intent.getStringExtra("reported_content");
        setViews();
        setListeners();
    }

    private void setViews() {
        tvNickName = (TextView) findViewById(R.id.tvNickName_report);
        tvNickName.setText(nick_name);
        tvReportedContent = (TextView) findViewById(R.id.tvContent_report);
        // A topic report shows reported_content as plain text. A reply's content is treated as
        // HTML instead.
        if (TextUtils.isEmpty(reportReplayId)) {
            tvReportedContent.setText("举报帖子：" + reported_content);
        } else {
            // Content containing an image gets a placeholder instead. Otherwise Html.fromHtml
            // parses the markup, and joining the Spanned with "+" keeps only its plain characters,
            // so styling is dropped.
            if (HtmlImageUtils.IsExistsImage(reported_content)) {
                //含有图片
                tvReportedContent.setText("举报内容：内容无法显示");
            } else {
                //无图片
                Spanned sp = Html.fromHtml(reported_content, null, null);
                tvReportedContent.setText("举报内容：" + sp);
            }
        }
        tvReportedContent = (TextView) findViewById(R.id.tvContent_report);
        rb1 = (RadioButton) findViewById(R.id.radio1_report);
        rb2 = (RadioButton) findViewById(R.id.radio2_report);
        rb3 = (RadioButton) findViewById(R.id.radio3_report);
        rb4 = (RadioButton) findViewById(R.id.radio4_report);
        rb5 = (RadioButton) findViewById(R.id.radio5_report);
        rb6 = (RadioButton) findViewById(R.id.radio6_report);
        etContent = (EditText) findViewById(R.id.etContent_report);
        btSubmit = (Button) findViewById(R.id.btSubmit_report);
        ivReturn = (ImageView) findViewById(R.id.ivReturn_report);
    }

    private void setListeners() {
        ivReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Each of the six listeners checks its own button and clears the other five, so after any
        // click exactly the clicked one is checked.
        rb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(true);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });
        rb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(true);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });
        rb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(true);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });
        rb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(true);
                rb5.setChecked(false);
                rb6.setChecked(false);
            }
        });
        rb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(true);
                rb6.setChecked(false);
            }
        });
        rb6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb1.setChecked(false);
                rb2.setChecked(false);
                rb3.setChecked(false);
                rb4.setChecked(false);
                rb5.setChecked(false);
                rb6.setChecked(true);
            }
        });
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap during a pending request only shows a wait message and sends nothing.
                if (isSubmiting) {
                    Toast.makeText(ReporytActivity.this, "正在举报中，请稍后...", Toast.LENGTH_SHORT).show();
                } else {
                    String contents = etContent.getText().toString();//举报理由
                    if (TextUtils.isEmpty(contents)) {
                        contents = "";
                    }
                    String reportReason = "";
                    // The first checked button in order rb1 to rb6 decides the reason. If none is
                    // checked, reportReason stays "" and is left out of the request.
                    if (rb1.isChecked()) {
                        reportReason = "垃圾广告";
                    } else if (rb2.isChecked()) {
                        reportReason = "虚假信息";
                    } else if (rb3.isChecked()) {
                        reportReason = "淫秽色情";
                    } else if (rb4.isChecked()) {
                        reportReason = "侵权抄袭";
                    } else if (rb5.isChecked()) {
                        reportReason = "敏感反动";
                    } else if (rb6.isChecked()) {
                        reportReason = "其他类型";
                    }
                    // The flag and progress dialog are set before the request is built, so further
                    // taps hit the guard above.
                    isSubmiting = true;
                    Tools.showProgressDialog(ReporytActivity.this, "请稍后...", true);
                    RequestParams params = new RequestParams();
                    params.addParameter("tid", reportTopicId);
                    // rid is sent only when a reply is being reported; a topic report carries tid
                    // alone.
                    if (!TextUtils.isEmpty(reportReplayId)) {
                        params.addParameter("rid", reportReplayId);
                    }
                    params.addParameter("touid", reporteder_id);
                    params.addParameter("fromuid", Tools.getId(ReporytActivity.this));
                    //contents编码成iso
                    try {
                        // getBytes uses the platform default charset (UTF-8 on Android), and each
                        // resulting byte becomes one ISO-8859-1 character. For example, two
                        // Chinese characters give 6 bytes and so a 6-character string. If the
                        // conversion throws, no contents parameter is added, but the request is
                        // still sent.
                        String contents_iso = new String(contents.getBytes(), "ISO-8859-1");
                        params.addParameter("contents", contents_iso);
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.i("ReporytActivity", "contents转成iso异常", e);
                    }
                    // The reason is converted the same way, and only when a reason button was
                    // checked.
                    if (!TextUtils.isEmpty(reportReason)) {
                        try {
                            String reason_iso = new String(reportReason.getBytes(), "ISO-8859-1");
                            params.addParameter("reason", reason_iso);
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                    HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
                    httpVolleyUtils.sendPostRequest(ReporytActivity.this, "http://bbs.forum.example/api/topic/report", params,
                            new ICallBack() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // The flag and dialog are reset first, so every success path
                                    // allows a new submit.
                                    isSubmiting = false;
                                    Tools.closeProgressDialog();
                                    String result = jsonObject.optString("description");
                                    // The report counts as successful if description equals
                                    // "success" in any case or contains "成功". Otherwise the
                                    // server's text is shown, or an empty toast if description is
                                    // absent, since optString then returns "". Either way the
                                    // screen closes afterwards.
                                    if (result.equalsIgnoreCase("success") || result.contains("成功")) {
                                        Toast.makeText(ReporytActivity.this, "举报成功", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(ReporytActivity.this, result, Toast.LENGTH_SHORT).show();
                                    }
                                    onBackPressed();
                                }

                                @Override
                                public void onFailure() {
                                    // On failure the screen stays open, and because the flag was
                                    // cleared the user can submit again.
                                    isSubmiting = false;
                                    Tools.closeProgressDialog();
                                    Toast.makeText(ReporytActivity.this, "服务器异常", Toast.LENGTH_SHORT).show();
                                }
                            });
                }
            }
        });
    }
}
