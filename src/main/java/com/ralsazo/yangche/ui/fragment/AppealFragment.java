/*
 * Lets the customer file a complaint about one order, identified by the bid_id argument. As the
 * text is typed, a live count of characters entered and left is shown. On submit, the code checks
 * the network and a trimmed length of 25 to 150 characters. It then posts bid_id, the current user
 * id and the text through AppealProcess. The numeric result code in the response picks a toast. On
 * success, the host activity gets a RESULT_OK result carrying the complaint details, and this page
 * is popped.
 */
package com.ralsazo.yangche.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.AppealProcess;
import com.ralsazo.yangche.util.DialogUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 订单申诉
 *
 */
public class AppealFragment extends Fragment {

    /**
     * Complaint text; its trimmed length is validated, but the untrimmed text is what gets sent.
     */
    private EditText et_comment;
    private TextView tv_tip;
    private TextView tv_leftCount;
    /**
     * Order id taken from the fragment arguments; it is sent as the bid_id form field.
     */
    private String bid_id;
    /**
     * Host activity captured once in onCreateView and reused in the network callback for toasts
     * and dialogs.
     */
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_order_appeal, container, false);
        activity = getActivity();
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("申诉");
        rootView.findViewById(R.id.tv_reback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        et_comment = (EditText) rootView.findViewById(R.id.et_comment);
        tv_tip = (TextView) rootView.findViewById(R.id.tv_tip);
        tv_leftCount = (TextView) rootView.findViewById(R.id.tv_leftCount);
        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters, not only Chinese ones, and includes spaces, so the display
                // can differ from the trimmed length checked on submit.
                int length = s.length();
                tv_tip.setText("(25-150个汉字)已输入" + length + "个汉字");
                // Remaining characters out of 150, e.g. 40 typed gives 110.
                tv_leftCount.setText((150 - length) + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        rootView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postToServer();
            }
        });
        // getArguments() must be non-null and should carry bid_id, or the request goes out with a
        // null id.
        bid_id = getArguments().getString("bid_id");
    }

    /**
     * Does nothing at all when the network is reported unavailable.
     */
    private void postToServer() {
        if (Utils.isNetworkConnected(activity)) {
            // Accepts trimmed lengths 25 through 150: 24 characters fails the first test, and 151
            // fails the second.
            if (et_comment.getText().toString().trim().length() > 24 && et_comment.getText().toString().trim().length() < 151) {
                final ProgressDialog dialog = DialogUtils.createProgressDialog(activity);
                dialog.setMessage("正在提交...");
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("bid_id", bid_id));
                nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
                nameValuePairs.add(new BasicNameValuePair("descriptions", et_comment.getText().toString()));
                AppealProcess appealProcess = new AppealProcess(activity, nameValuePairs);
                try {
                    appealProcess.processDataWithHandler(new DataProcessHandler() {
                        @Override
                        public void process(Object response, int errorCode) {
                            dialog.dismiss();
                            LogUtils.i("errorCode", "" + errorCode);
                            // Only an HTTP 200 with a parsed body is acted on; other responses
                            // just close the dialog.
                            if (errorCode == 200 && response != null) {
                                int result = ((Result) response).getResult();
                                // Result codes: 1 accepted, 0 failed, 2 already complained, -1
                                // incomplete input, -2 text over 150. Any other value shows
                                // nothing.
                                switch (result) {
                                    case 1:
                                        ToastUtil.showShort(activity, "投诉成功");
                                        // The extras let the caller show the new complaint right
                                        // away without reloading it: who filed it, the text, and
                                        // the local time as Date.toString().
                                        Intent intent = new Intent();
                                        intent.putExtra("complainant", AppAplication.getInstance().getUserName());
                                        intent.putExtra("complaint_comment", et_comment.getText().toString());
                                        intent.putExtra("complaint_time", new Date().toString());
                                        // The fragment may have been detached while the request
                                        // ran, so the activity is re-read and checked before it is
                                        // used.
                                        if (getActivity() != null) {
                                            getActivity().setResult(Activity.RESULT_OK, intent);
                                            getActivity().getSupportFragmentManager().popBackStack();
                                        }
                                        break;
                                    case 0:
                                        ToastUtil.showShort(activity, "投诉失败");
                                        break;
                                    case 2:
                                        ToastUtil.showShort(activity, "重复投诉");
                                        break;
                                    case -1:
                                        ToastUtil.showShort(activity, "输入信息不完整");
                                        break;
                                    case -2:
                                        ToastUtil.showShort(activity, "投诉的内容不能超过150字");
                                        break;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtil.showShort(activity, "请输入25-150个字");
            }
        }
    }


}
