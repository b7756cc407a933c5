/*
 * Registration screen where the user enters a phone number, a password twice, a verification code
 * and a referral code that is not checked locally. Tapping the countdown label validates the phone
 * and asks GetAuthCodeDataProcess to send a code; on result 1 the 60-second CountDownTimer
 * disables the label and counts down. register validates the fields in order, builds a query with
 * the password's SHA1 digest, the device udid and the access token, and runs a RequestBySSLTask.
 * That task reports back through parserResult, which maps the server result to a toast and, on 1,
 * opens the login screen and finishes. onDestroy cancels the timer.
 */
package com.ralsazo.yangche.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.RequestBySSLTask;
import com.ralsazo.yangche.http.model.AuthCodeResponse;
import com.ralsazo.yangche.http.process.GetAuthCodeDataProcess;
import com.ralsazo.yangche.ui.fragment.LawFragment;
import com.ralsazo.yangche.util.DialogUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends FragmentActivity implements RequestBySSLTask.CallBack {
    /**
     * Built once in initViews and started only when a code request returns result 1.
     */
    private CountDownTimer downTimer;
    /**
     * 60 * 1000 = 60000 ms; with the 1000 ms interval the label counts whole seconds down from
     * about 60.
     */
    private static final int TIME_COUNT = 60 * 1000;
    private EditText edt_phonenumber, edt_password, edt_confirmPwd, edt_authCode;
    private TextView tv_countdown;
    private EditText et_ReferralCode;//推荐码edt

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks that would otherwise keep updating tv_countdown after the
        // screen is destroyed.
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        edt_phonenumber = (EditText) findViewById(R.id.edt_phonenumber);
        et_ReferralCode = (EditText) findViewById(R.id.et_ReferralCode);
        // The watcher uses edt_password, which is assigned a few lines below; this works because
        // the watcher only fires on later text changes, after initViews has returned.
        edt_phonenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every change, so focus moves to the password field whenever the text
                // reaches 11 characters, including after editing back to that length.
                if (s.length() == 11) {
                    edt_password.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edt_password = (EditText) findViewById(R.id.edt_password);
        edt_confirmPwd = (EditText) findViewById(R.id.edt_confirmPwd);
        edt_authCode = (EditText) findViewById(R.id.edt_authCode);
        tv_countdown = (TextView) findViewById(R.id.tv_countdown);
        downTimer = new CountDownTimer(TIME_COUNT,
                1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division: 59500 ms remaining shows 59.
                tv_countdown.setText(millisUntilFinished / 1000 + "秒后重新获取");
                // The label is made unclickable on each tick and clickable again in onFinish, so a
                // second code request cannot start during the countdown.
                tv_countdown.setClickable(false);
            }

            @Override
            public void onFinish() {
                tv_countdown.setText("免费获取验证码");
                tv_countdown.setClickable(true);
            }
        };
    }

    /**
     * 注册
     *
     * @param view
     */
    public void register(View view) {
        // The checks run in a fixed order and stop at the first failure, which shows a toast and
        // moves focus to the field at fault.
        final String phonenumber = edt_phonenumber.getText().toString().trim();
        String password = edt_password.getText().toString().trim();
        String confirm_pwd = edt_confirmPwd.getText().toString().trim();
        String authCode = edt_authCode.getText().toString().trim();
        if (!Utils.isPhone(phonenumber)) {
            ToastUtil.showShort(this, "手机号不正确！");
            edt_phonenumber.requestFocus();
        } else if (!Utils.checkpassword(password)) {
            ToastUtil.showShort(this, R.string.password_error_toast);
            edt_password.requestFocus();
        } else if (!password.equals(confirm_pwd)) {
            ToastUtil.showShort(this, "两次输入的密码不一致，请重新输入！");
            edt_confirmPwd.requestFocus();
        } else if (TextUtils.isEmpty(authCode)) {
            ToastUtil.showShort(this, "验证码不能为空！");
            edt_authCode.requestFocus();
        } else {
            // Values are appended to the query directly; only the code and referral code pass
            // through Uri.encode, and the password is sent as its SHA1 digest.
            String url = "https://server.example:8443/yangche3/user/user_register_new.do"
                    + "?phone_number=" + phonenumber
                    + "&udid=" + AppAplication.getInstance().getUdid()
                    + "&phone_code=" + Uri.encode(authCode)
                    + "&recomment_code=" + Uri.encode(et_ReferralCode.getText().toString())
                    + "&password=" + Utils.SHA1(password)
                    + "&access_token=" + AppAplication.getInstance().getToken().getAccess_token();
            // The result returns through parserResult because this activity is passed as the
            // callback.
            new RequestBySSLTask(this, url, this).execute();

        }
    }

    /**
     * 点击切换界面显示的内容
     *
     * @param v
     */
    public void onClick(View v) {
        int id = v.getId();
        // The law fragment replaces the container and is added to the back stack, so back returns
        // to the form instead of closing the screen.
        if (id == R.id.tv_law) {//点击服务条款与隐私权
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.container, new LawFragment());
            transaction.addToBackStack(null);
            transaction.commit();
        } else if (id == R.id.tv_countdown) {//入口获取验证的事件
            String phonenumer = edt_phonenumber.getText().toString().trim();
            if (!Utils.isPhone(phonenumer)) {
                ToastUtil.showShort(this, "手机号不正确！");
                edt_phonenumber.requestFocus();
            } else {
                //请求验证码
                sendVerificationCode(phonenumer);
            }
        } else if (id == R.id.tv_reback) {
            finish();
        }
    }

    /**
     * 发送中获取验证码
     */
    private void sendVerificationCode(String phonenum) {

        // Repeats the phone check made in onClick, so the rule holds for any caller.
        if (!Utils.isPhone(phonenum)) {
            ToastUtil.showShort(this, "手机号不正确！");
            edt_phonenumber.requestFocus();
        } else {


            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            final ProgressDialog dialog = DialogUtils.createProgressDialog(this);
            dialog.setMessage("正在发送...");
            dialog.show();


            nameValuePairs.clear();
            nameValuePairs.add(new BasicNameValuePair("phone_number", phonenum));
            // The type parameter is sent as 0 with every code request from this screen.
            nameValuePairs.add(new BasicNameValuePair("type", "0"));
            GetAuthCodeDataProcess authCodeDataProcess = new GetAuthCodeDataProcess(this, nameValuePairs);
            try {
                authCodeDataProcess.processDataWithHandler(new DataProcessHandler() {
                    @Override
                    public void process(final Object response, int errorCode) {
                        // Dismissed before any branch, so the dialog closes for every error code;
                        // a code other than 200, or a null response, shows nothing else.
                        dialog.dismiss();
                        LogUtils.i("errorCode", errorCode + "");
                        if (errorCode == 200) {
                            if (response != null) {
                                String result = ((AuthCodeResponse) response).getResult();
                                if (!TextUtils.isEmpty(result)) {
                                    // The result arrives as a string: "1" parses to 1, shows the
                                    // sent toast and starts the countdown, while "-2" reports that
                                    // the number is already registered.
                                    int code = Integer.parseInt(result);
                                    switch (code) {
                                        case -2:
                                            ToastUtil.showShort(RegisterActivity.this, "手机号已注册");
                                            break;
                                        case -1:
                                            ToastUtil.showShort(RegisterActivity.this, "获取验证码失败");
                                            break;
                                        case 1:
                                            ToastUtil.showShort(RegisterActivity.this, "验证码已发送到你手机，请注意查收");
                                            downTimer.start();
                                            break;
                                        default:
                                            ToastUtil.showShort(RegisterActivity.this, "请求失败");
                                            break;
                                    }
                                } else {
                                    ToastUtil.showShort(RegisterActivity.this, "登录失败");
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A failure to start the process is only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void parserResult(String resultJson) {
        if (TextUtils.isEmpty(resultJson)) {
            ToastUtil.showShort(this, "服务器异常请稍候再试");
        } else {
            // -5 matches no case, so when the JSON cannot be parsed or has no response object, the
            // default failure toast is shown.
            int result = -5;
            try {
                result = new JSONObject(resultJson).getJSONObject("response").optInt("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            switch (result) {
                case 1://注册成功
                    ToastUtil.showShort(RegisterActivity.this, "注册成功");
                    // On success the login screen opens and this one finishes, so back does not
                    // return to the filled-in form.
                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 0://推荐码无效
                    ToastUtil.showShort(RegisterActivity.this,"推荐码无效");
                    break;
                case -1://该用户已存在
                    ToastUtil.showShort(RegisterActivity.this,"该用户已经存在");
                    break;
                case -2://验证码错误
                    ToastUtil.showShort(RegisterActivity.this,"验证码错误");
                    break;
                // -3 and any unlisted code show the same failure toast.
                case -3:
                    ToastUtil.showShort(RegisterActivity.this,"注册失败");
                    break;


                default:
                    ToastUtil.showShort(RegisterActivity.this, "注册失败");
                    break;
            }
        }
    }
}
