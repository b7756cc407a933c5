/*
 * Lets the user write a private message to the author whose id arrives as from_author_id, and
 * sends it as a POST that carries every field in the query string. Empty text is rejected with a
 * warning. Otherwise sendLetter shows a progress dialog and encodes the text. On code 200 it shows
 * the server's detail message and closes the screen; on any other code it shows the description or
 * a fixed error.
 */
package com.ralsazo.jfinalbbs.demo.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.request.HttpVolleyUtils;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendLetterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f_activity_send_letter);

        findViewById(R.id.ivReturn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLetterActivity.this.finish();
            }
        });
        final String from_author_id = getIntent().getStringExtra("from_author_id");
        LogUtils.i("from_author_id", from_author_id);
        final EditText edit_letter = (EditText) findViewById(R.id.edit_letter);
        // Returns true for Enter key events, marking them handled, and false for everything else.
        edit_letter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String letter = edit_letter.getText().toString();
                if (!TextUtils.isEmpty(letter)) {
                    sendLetter(from_author_id,letter);
                }else{
                    ToastCenterUtil.warningShowLong(getApplicationContext(),"请输入私信内容");
                }
            }
        });
    }

    /**
     * 发送私信
     */
    private void sendLetter(String from_author_id, String letter) {
        Tools.showProgressDialog(this,"操作中...",true);
        // 私信内容作为查询参数，需要完整编码
        String encodedLetter;
        try {
            // URLEncoder turns spaces into '+', so those are swapped for %20, while a literal plus
            // is already %2B; "a b+c" becomes "a%20b%2Bc".
            encodedLetter = URLEncoder.encode(letter, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // This branch only replaces spaces.
            encodedLetter = letter.replaceAll(" ", "%20");
        }
        // The sender id comes from Tools.getId and the recipient from the intent extra; neither is
        // encoded here.
        String url = "http://bbs.forum.example/api/reply/createPrivateMessage" +
                "?userId=" + Tools.getId(this) +
                "&toUserId=" + from_author_id +
                "&sendcontent=" + encodedLetter;

        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        // Passes no body parameters because every field is already in the URL.
        httpVolleyUtils.sendPostRequest(this, url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Tools.closeProgressDialog();
                LogUtils.i("发送私信", jsonObject.toString());
                if(jsonObject != null){
                    if(jsonObject.optString("code").equals("200")){
                        ToastCenterUtil.sucessShowShort(getApplicationContext(),jsonObject.optString("detail"));
                        finish();
                    }else{
                        // An empty description falls back to the fixed server error text.
                        if(TextUtils.isEmpty(jsonObject.optString("description"))){
                            ToastCenterUtil.errorShowLong(getApplicationContext(),"服务器异常，发送失败");
                        }else {
                            ToastCenterUtil.errorShowLong(getApplicationContext(),jsonObject.optString("description"));
                        }
                    }
                }
            }
            @Override
            public void onFailure() {
                Tools.closeProgressDialog();
                ToastCenterUtil.errorShowLong(getApplicationContext(),"服务器异常，发送失败");
            }
        });
    }
}
