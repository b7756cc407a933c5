/*
 * Runs the login screen: the user's email or phone number and password are checked, then sent as a
 * request URL with the password's SHA-1 hash and the device udid. RequestBySSLTask runs the
 * request and calls back parserResult with this activity as the callback. parserResult saves the
 * returned profile into the AppAplication singleton, then either opens a phone-binding fragment or
 * marks the user logged in, starts ConnectionListenerService and closes. When launched with the
 * isAllopatryLogin extra, the screen also shows a static alert that onDestroy dismisses.
 */
package com.ralsazo.yangche.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.RequestBySSLTask;
import com.ralsazo.yangche.http.model.LoginNewResult;
import com.ralsazo.yangche.http.model.TokenInfo;
import com.ralsazo.yangche.http.parser.LoginNewParser;
import com.ralsazo.yangche.receiver.ConnectionListenerService;
import com.ralsazo.yangche.ui.fragment.BindPhoneNumebrFragment;
import com.ralsazo.yangche.util.NotificaUtils;
import com.ralsazo.yangche.util.Utils;

/**
 * 此Activity用作用户登录
 */
public class LoginActivity extends NewBaseActivity implements RequestBySSLTask.CallBack {
    private EditText usernameEditText;
    private EditText passwordEditText;
    /**
     * Holds the plain password typed at the last login click; parserResult hashes it again to save
     * it, so onClick must set it before the response arrives.
     */
    private String password;
    /**
     * Taken from the launching intent's "isAllopatryLogin" extra, defaulting to false.
     */
    private boolean isAllopatryLogin;
    private static int NOTIFICATION_ALLOPATRY_ID = 654786;
    // 提示异地登陆的对话框
    private static AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("登录");

        usernameEditText = (EditText) findViewById(R.id.et_username);
        passwordEditText = (EditText) findViewById(R.id.password);

        // Prefills the saved phone number and moves focus to the password box, so a returning user
        // only types the password.
        if (!TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())) {
            // 设置手机号
            usernameEditText.setText(AppAplication.getInstance().getPhoneNum());
            // 让密码的输入框获取焦点
            passwordEditText.requestFocus();
        }

        // 是否是异地登陆进入的
        isAllopatryLogin = getIntent().getBooleanExtra("isAllopatryLogin", false);
        // Only an intent carrying isAllopatryLogin=true builds the alert; the OK button has a null
        // listener, so it only closes the dialog, and it cannot be cancelled.
        if (isAllopatryLogin) {
            boolean isAppOnForeground = getIntent().getBooleanExtra("isAppOnForeground", false);
            // 应用在后台 跳到后台
            if (!isAppOnForeground) {
                // When the app was not in the foreground, the whole task is sent to the
                // background; the dialog is still created and shown below.
                moveTaskToBack(true);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setCancelable(false);
            builder.setMessage("请重新登录").setTitle("您的账号在其他地方登陆");

            builder.setPositiveButton("确定", null);
            builder.setCancelable(false);
            // Kept in a static field so onDestroy can dismiss it; because it is static, it
            // outlives this instance until onDestroy clears it.
            dialog = builder.create();// 使用AlertDialog.Builder对象的create()方法来创建
                                      // AlertDialog 对话框
            dialog.show();// 显示对话框
        }
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void onClick(View v) {
        int id = v.getId();
        // 忘记密码
        if (id == R.id.tv_wangjimima) {
            Intent intent = new Intent(this, ForgetPasswordActivity.class);
            startActivity(intent);
        }
        // 注册
        else if (id == R.id.tv_zhuce) {
            Intent intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        }
        // 登陆
        else if (id == R.id.btn_login) {
            String username = usernameEditText.getText().toString();
            password = passwordEditText.getText().toString();
            // An empty username only shows a toast and refocuses the field; no request is sent.
            if (TextUtils.isEmpty(username)) {
                ToastUtil.showShort(this, "用户名不能为空！");
                usernameEditText.requestFocus();
            }
            else {
                // The password rule from Utils.checkpassword is applied before the username format
                // is checked.
                if (!Utils.checkpassword(password)) {
                    ToastUtil.showShort(this, R.string.password_error);
                    passwordEditText.requestFocus();
                    return;
                }
                String additonUrl;
                if (username.contains("@")) {
                    additonUrl = "&email=" + Uri.encode(username);
                }
                else {
                    boolean isPhoneNum = Utils.isPhone(username);
                    if (isPhoneNum) {
                        additonUrl = "&phone_number=" + username;
                    }
                    else {
                        ToastUtil.showShort(this, "您输入的手机号有误，请重新输入");
                        return;
                    }
                }

                // Only the SHA-1 hash of the password goes into the query, followed by the email
                // or phone part and the app's udid.
                String urlString = "https://login.example:8443/yangche3/user/V152/user_login_new.do?password=" + Utils.SHA1(password)
                        + additonUrl + "&udid=" + AppAplication.getInstance().getUdid();

                // 加载动画
                new RequestBySSLTask(this, urlString, this, "正在登录...").execute();
            }
        }
        // 返回
        else if (id == R.id.tv_reback) {
            this.finish();
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void parserResult(String response) {
        // A null or empty response is treated as a server error.
        if (TextUtils.isEmpty(response)) {
            ToastUtil.showShort(this, "服务器异常请稍候再试");
            return;
        }
        LoginNewResult result = new LoginNewParser().parserData(response);
        String code = result.getResult();
        if (!TextUtils.isEmpty(code)) {
            // Integer.parseInt throws on a non-numeric code, while an empty code skips the switch
            // with no message. Only code 1 means success; any other number shows the server's
            // description, and "" + turns a null description into the text "null".
            switch (Integer.parseInt(code)) {
            case 1:
                // 登录成功
                // 将登录人的ID保存下来
                AppAplication.getInstance().setUserId(result.getUser_id());

                AppAplication.getInstance().setUserName(result.getUser_name());
                // 设置家庭住址
                AppAplication.getInstance().setHomeAddress(result.getHome_address());
                // 设置手机号
                AppAplication.getInstance().setPhoneNum(result.getPhone_num());
                // 设置头像
                AppAplication.getInstance().setPhoto(result.getPhoto());
                // 设置服务平台账号
                AppAplication.getInstance().setOpenName(result.getOpen_name());
                // 设置服务平台密码
                AppAplication.getInstance().setOpenPwd(result.getOpen_pwd());
                // 设置token
                AppAplication.getInstance().setToken(
                        new TokenInfo(result.getAccess_token(), result.getRefresh_token(), "", ""));
                // 设置设备号
                AppAplication.getInstance().setUdid(AppAplication.getInstance().getUdid());
                // 保存sha1加密之后的密码
                AppAplication.getInstance().setPassword(Utils.SHA1(password));
                // 保存推荐码
                AppAplication.getInstance().setRecommenCode(result.getRecommend_code());
                String phoneNum = result.getPhone_num();

                // With no phone number, the bind fragment is added to R.id.container on the back
                // stack so Back removes it; the login flag is not set and the activity stays open.
                if (TextUtils.isEmpty(phoneNum)) {
                    LogUtils.i("LoginActivity", "手机号为空,需要去绑定手机号");
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    BindPhoneNumebrFragment bindPhoneNumebrFragment = new BindPhoneNumebrFragment();
                    transaction.add(R.id.container, bindPhoneNumebrFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
                else {
                    // 登陆状态修改
                    AppAplication.getInstance().setIsLogin(true);
                    // 启动连接监听服务
                    Intent intent = new Intent(LoginActivity.this, ConnectionListenerService.class);
                    startService(intent);
                    finish();
                }
                break;
            default:
                ToastUtil.showShort(this, "" + result.getDescription());
                break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears notifications through NotificaUtils each time the screen resumes.
        NotificaUtils.cancelNotification(LoginActivity.this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the alert before the activity goes and clears the static reference.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            }
        }

        // The returned value is always the superclass handler's result.
        return super.onTouchEvent(event);
    }

}
