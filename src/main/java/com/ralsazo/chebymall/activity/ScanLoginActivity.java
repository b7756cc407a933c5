/*
 * Handles a scanned login code once the user is signed in. On resume with no stored access token,
 * it opens the login screen once, and finishes on the next resume if there is still no token. With
 * a token, it sends the intent's code and request method to a check endpoint; a non-zero status
 * stores the description and marks the code invalid. The confirm and cancel buttons pass their
 * choice to scanLogin and then finish. scanLogin either repeats the stored message or sends the
 * choice together with the token.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class ScanLoginActivity extends com.xys.libzxing.zxing.activity.BaseActivity {
    private String code;
    private String requestmethod;
    private String description;
    /**
     * Counts how often the login screen was opened here, so a user who returns without logging in
     * is sent out instead of back to login again.
     */
    private int num = 0;
    /**
     * Starts true and is cleared only by the check in onResume, so confirming before that answer
     * arrives still sends the request.
     */
    private boolean codeValid=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_login);
    }
    @Override
    protected void onResume() {
        super.onResume();
        String token = PreferenceManager.getDefaultSharedPreferences(this).getString("access_token", "");
        if (TextUtils.isEmpty(token)) {
            // Second resume without a token, e.g. after backing out of the login screen: num is
            // already 1, so the activity closes.
            if(num>0){
                finish();
                return;
            }
            num++;
            Intent intent = new Intent();
            intent.setClassName(ScanLoginActivity.this, "com.ralsazo.chebymall.activity.LoginActivity");
            startActivity(intent);
        } else {
            // Both extras are read on every resume that has a token, so the check request is
            // repeated each time the screen comes back.
            code=getIntent().getStringExtra("code");
            requestmethod=getIntent().getStringExtra("requestmethod");
            HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
            RequestParams params = new RequestParams();
            params.addParameter("code",code);
            params.addParameter("requestmethod",requestmethod);
            request.sendMallGetSSLRequest(this,"https://mobile.mall.example:8443/user-scanLoginQRCodessl", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A non-zero status means the code cannot be used. The description is kept and
                    // codeValid is cleared, so confirm and cancel only show this message again.
                    if( 0!=jsonObject.optInt("status")){
                        description=jsonObject.optString("description");
                        ToastCenterUtil.errorShowLong(ScanLoginActivity.this, description);
                        codeValid=false;
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }
    public void confirm(View v){
        scanLogin("login");
        // finish runs right after the request is queued; the result toast is shown with this
        // activity as context after it has closed.
        finish();
    }
    public void cancle(View v){
        scanLogin("cancel");
        finish();
    }
    public void back(View v){
        finish();
    }
    /**
     * type is "login" or "cancel" from the buttons; the stored token is sent as oauthtoken
     * alongside the code.
     */
    public void scanLogin(String type){
        if(!codeValid){
            ToastCenterUtil.errorShowLong(ScanLoginActivity.this, description);
        }else {
            HttpVolleyChebyUtils request = new HttpVolleyChebyUtils();
            RequestParams params = new RequestParams();
            params.addParameter("code", code);
            params.addParameter("oauthtoken", PreferenceManager.getDefaultSharedPreferences(this).getString(
                    "access_token", ""));
            params.addParameter("requestmethod", requestmethod);
            params.addParameter("operatetype", type);
            request.sendMallGetSSLRequest(this, "https://mobile.mall.example:8443/user-scanQRCodeLoginssl", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // Status 0 means the server accepted the choice; any other value shows the
                    // server's description as an error.
                    if (0 == jsonObject.optInt("status")) {
                        ToastCenterUtil.sucessShowShort(ScanLoginActivity.this, jsonObject.optString("description"));
                    } else {
                        ToastCenterUtil.errorShowLong(ScanLoginActivity.this, jsonObject.optString("description"));
                    }
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }
}
