/*
 * Runs a two-step check of the logged-in user before opening ModifyPhoneActivity: the screen shows
 * the masked phone number and asks for an SMS code. Tapping the countdown label requests that code
 * through GetAuthCodeDataProcess. On a 200 response, a 60-second CountDownTimer starts and keeps
 * the label disabled until it ends. The next button posts the code and the hashed password through
 * ConfirmUserInfoDataProcess, and a result of 1 moves on with return_msg. Both requests share the
 * inherited nameValuePairs list and progress dialog.
 */
package com.ralsazo.yangche.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AuthCodeResponse;
import com.ralsazo.yangche.http.model.ConfirmUserInfo;
import com.ralsazo.yangche.http.process.ConfirmUserInfoDataProcess;
import com.ralsazo.yangche.http.process.GetAuthCodeDataProcess;
import com.ralsazo.yangche.util.Utils;

import org.apache.http.message.BasicNameValuePair;

public class SafetyVerificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_oldPhone;
    private TextView tv_countdown;
    private EditText et_authCode;
    private EditText et_password;
    private String phonenumber;
    private CountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safety_verification);
        setTitle(this,"安全校验");
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        // Phone number of the current user, taken from the application singleton. Every request on
        // this screen sends this value.
        phonenumber = AppAplication.getInstance().getUserPhoneNum();
        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        et_authCode = (EditText) findViewById(R.id.et_authCode);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_oldPhone = (TextView) findViewById(R.id.tv_oldPhone);
        // Masks the middle digits by keeping the first three characters and everything from index
        // 7 on, so 12345678901 shows as 123****8901. The number needs at least seven characters,
        // or substring throws.
        tv_oldPhone.setText("请输入"+phonenumber.substring(0, 3)+"****"
                +phonenumber.substring(7, phonenumber.length()) +"收到的验证码");

        // Runs 60 s in total with 1 s ticks. It is created here but only started after a code
        // request succeeds, so the label stays clickable until then.
        downTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Integer division floors the remaining milliseconds, so 59400 ms shows 59.
                // Clickable is turned off on each tick to block repeat requests during the
                // countdown.
                tv_countdown.setText(l / 1000 + "秒后重新获取");
                tv_countdown.setClickable(false);
            }

            @Override
            public void onFinish() {
                // Restores the label text and lets the user request a new code.
                tv_countdown.setText("免费获取验证码");
                tv_countdown.setClickable(true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so its ticks stop touching the views of a destroyed activity.
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.tv_countdown){
            sendVerificationCode(phonenumber);
        }else if (id == R.id.btn_next) {
            // Both fields are trimmed before the emptiness check, so input of only spaces counts
            // as empty. The code field is checked first, so at most one toast appears.
            String authCode = et_authCode.getText().toString().trim();
            String password = et_password.getText().toString().trim();
            if(TextUtils.isEmpty(authCode)){
                ToastUtil.showShort(activity,"请输入校验码");
            }else if(TextUtils.isEmpty(password)){
                ToastUtil.showShort(activity, "请输入密码");
            }else {
                toNext();
            }
        }else {
            super.onClick(v);
        }
    }

    private void toNext() {
        showDialog("请稍后...");
        // Cleared first because sendVerificationCode also fills this inherited list. Otherwise the
        // pairs from the other request would be posted too.
        nameValuePairs.clear();
        nameValuePairs.add(new BasicNameValuePair("phone_num", phonenumber));
        nameValuePairs.add(new BasicNameValuePair("phone_code", et_authCode.getText().toString()));
        // The password is trimmed and passed through Utils.SHA1, so only that result is sent.
        nameValuePairs.add(new BasicNameValuePair("password", Utils.SHA1(et_password.getText().toString().trim())));
        ConfirmUserInfoDataProcess confirmUserInfoDataProcess=new ConfirmUserInfoDataProcess(activity, "https://api.example:8443/yangche3/user/private/confirm_user_info.do", nameValuePairs);
        try {
            confirmUserInfoDataProcess.processDataWithHandler(new DataProcessHandler() {
                @Override
                public void process(Object response, int errorCode) {
                    // Dismissed on every callback. A non-200 code or a null response then does
                    // nothing further.
                    dialog.dismiss();
                    if(errorCode==200&&response!=null) {
                        int result=((ConfirmUserInfo)response).getResult();
                        String description=((ConfirmUserInfo)response).getDescription();
                        String return_msg=((ConfirmUserInfo)response).getReturn_msg();
                        // Result 1 opens ModifyPhoneActivity, and finish() removes this screen
                        // from the back stack. Any other result shows the server's description as
                        // a toast.
                        if(result==1){
                            Intent intent=new Intent();
                            intent.setClass(activity, ModifyPhoneActivity.class);
                            intent.putExtra("return_msg",return_msg);
                            startActivity(intent);
                            finish();
                        }else{
                            ToastUtil.showShort(activity,description);
                        }
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 发送短信验证码
     *
     * */
    private void sendVerificationCode(String phonenum) {
        // Without a network the tap does nothing: no dialog, no request and no timer.
        if(Utils.isNetworkAvailable(activity)) {
            showDialog("请稍后...");
            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("phone_number",phonenumber));
            nameValuePairs.add(new BasicNameValuePair("type","1"));
            GetAuthCodeDataProcess authCodeDataProcess=new GetAuthCodeDataProcess(activity,nameValuePairs);
            try {
                authCodeDataProcess.processDataWithHandler(new DataProcessHandler() {
                    @Override
                    public void process(Object response, int errorCode) {
                        LogUtils.i("errorCode", "" + errorCode);
                        dialog.dismiss();
                        if(errorCode==200&&response!=null) {
                            String description = ((AuthCodeResponse)response).getDescriptioin();
                            ToastUtil.showShort(activity, description);
                            // The countdown starts only after a 200 response with a body, so a
                            // failed request leaves the label clickable for a retry.
                            downTimer.start();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
