/*
 * Lets the user write an appeal against a bid and submit it through AppealProcess. The bid id
 * comes from the launching Intent's "bid_id" extra, and a live counter under the text box shows
 * the current length. The submit button first asks for confirmation; only then is the text checked
 * for 25 to 150 characters and sent. The server's result code picks the message, and on success
 * the complainant name, the text and the current time go back to the caller with RESULT_OK.
 */
package com.ralsazo.yangche.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.AppealProcess;

import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

/**
 * 申诉
 */
public class AppealActivity extends BaseActivity {
	
    private EditText et_comment;
    /**
     * Read from the "bid_id" extra; null when the caller did not supply it.
     */
    private String bid_id;
    private TextView tv_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_appeal);
		setTitle(activity, "申诉");
		// initView also runs BaseActivity.initView, which wires the back button.
		initView();
		bid_id = getIntent().getStringExtra("bid_id");
	}

	@Override
	public void initView() {
		super.initView();
        et_comment = (EditText) findViewById(R.id.et_comment);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        et_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts every character, including spaces and non-Chinese text, and does not
                // trim, unlike the check in postToServer.
                int length = s.length();
                tv_tip.setText("(25-150个汉字)已输入"+length+"个汉字");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}

	@Override
	public void onClick(View v) {
		// The submit button only opens a confirmation dialog; nothing is validated or sent until
		// the user confirms.
		if (v.getId() == R.id.btn_submit) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);         
            ad.setTitle("确认申诉");
            ad.setMessage("确定要申诉？");
            ad.setPositiveButton("确认", new DialogInterface.OnClickListener() {                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The network and length checks happen here, after confirmation.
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
		} else {
			// Other clicks, such as the back button, go to BaseActivity.
			super.onClick(v);
		}
	}

	private void postToServer() {
        // Offline, the method returns silently.
        if (isNetworkConnected(this)) {
            // The trimmed text must have 25 to 150 characters inclusive: 24 fails, 25 and 150
            // pass, 151 fails. Leading and trailing spaces do not count here, but the untrimmed
            // text is what gets sent.
            if(et_comment.getText().toString().trim().length() > 24 && et_comment.getText().toString().trim().length() <151){

                showDialog("正在提交...");

                // Clears the shared parameter list from BaseActivity so no earlier request's
                // parameters end up in this one.
                nameValuePairs.clear();
                nameValuePairs.add(new BasicNameValuePair("bid_id", bid_id));
                nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
                nameValuePairs.add(new BasicNameValuePair("descriptions", et_comment.getText().toString()));

                AppealProcess appealProcess = new AppealProcess(activity, nameValuePairs);
                try {
                    appealProcess.processDataWithHandler(new DataProcessHandler() {
                        @Override
                        public void process(Object response, int errorCode) {
                            dialog.dismiss();
                            LogUtils.i("errorCode", errorCode + "");
                            // Other status codes or a null body only close the dialog.
                            if (errorCode == 200 && response != null) {
                                Result rt = (Result) response;
                                int result = rt.getResult();
                                // Result codes: 1 success, 0 failure, -1 incomplete input, -2 text
                                // over 150 characters, 2 repeat appeal; any other value shows
                                // nothing.
                                switch (result) {
                                    case 1:
                                        ToastUtil.showShort(activity, "投诉成功");
                                        Intent intent = new Intent();
                                        intent.putExtra("complainant",AppAplication.getInstance().getUserName());
                                        intent.putExtra("complaint_comment",et_comment.getText().toString());
                                        // The time is the device's current time in Date.toString()
                                        // format, not a server value.
                                        intent.putExtra("complaint_time",new Date().toString());
                                        // The caller receives the appeal data to display without
                                        // reloading it.
                                        setResult(RESULT_OK,intent);
                                        finish();
                                        break;
                                    case 0:
                                        ToastUtil.showShort(activity, "投诉失败");
                                        break;
                                    case -1:
                                        ToastUtil.showShort(activity, "输入信息不完整");
                                        break;
                                    case -2:
                                        ToastUtil.showShort(activity, "投诉的内容不能超过150字");
                                        break;
                                    case 2:
                                        ToastUtil.showShort(activity, "重复投诉");
                                        break;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                ToastUtil.showShort(activity, "请输入25-150个字");
                return;
            }


        }
    }
}
