/*
 * Lets the user bind a new phone number to the account in two steps: getBindCode asks the server
 * to send a verification code to the typed number, and sureBind submits the number, code and
 * customer id to bind it. onCreate reads the login type and current number from the AppAplication
 * singleton and from them fixes the request type that both requests send, and whether the password
 * row is shown. A TimeCountUtil tied to the code button is started on each code request and ended
 * whenever input or the server rejects it. A successful bind updates the singleton and two
 * preference files, sends one more request, broadcasts "close" and finishes.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SHA1;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.TimeCountUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

public class BindPhoneActivity extends BaseActivity {

    private Button backButton, getcode, sure;
    private EditText phone, code, pwd;
    private RelativeLayout inPwd;
    private CheckBox show;
    private TextView titleMuddleText;
    private TimeCountUtil timeCountUtil;
    /**
     * nphone is the number bound when the screen opened; type is the value sent as "type" with
     * both the code request and the bind request.
     */
    private String nphone, type;
    /**
     * Decides whether sureBind checks the password; it never changes after onCreate.
     */
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bind_phone);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("更换绑定");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone = (EditText) findViewById(R.id.bind_phone);
        code = (EditText) findViewById(R.id.bind_code);
        getcode = (Button) findViewById(R.id.get_bind_code);
        sure = (Button) findViewById(R.id.sure_bind);
        pwd = (EditText) findViewById(R.id.bind_pwd);
        inPwd = (RelativeLayout) findViewById(R.id.bind_password);
        show = (CheckBox) findViewById(R.id.show_pwd);

        // Kept as a snapshot so getBindCode can refuse a code request for the number already
        // bound.
        nphone = AppAplication.getInstance().getPhoneNum();
        getSharedPreferences("user", MODE_PRIVATE);
        loginType = AppAplication.getInstance().getLoginType();
        // A null or empty login type falls back to the default "ralsazo" value, so the password
        // branch below is then taken.
        loginType = !TextUtils.isEmpty(loginType) ? loginType : "ralsazo";
        // Three cases: the default login type shows the password row and uses type "4"; any other
        // type with an empty bound number uses type "3" and relabels the code field and button;
        // otherwise type "4". A null number is not equal to "" and so takes the last branch.
        if ("ralsazo".equals(loginType)) {
            inPwd.setVisibility(View.VISIBLE);
            show.setVisibility(View.VISIBLE);
            type = "4";
        } else if ("".equals(AppAplication.getInstance().getPhoneNum())) {
            type = "3";
            code.setHint("请输入验证码");
            getcode.setText("获取验证码");
            getcode.setTextColor(getResources().getColor(R.color.goal));
        } else {
            type = "4";
        }
        // Switches the password field between plain and masked text as the checkbox changes.
        show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        // 60000 ms in 1000 ms ticks gives a 60-second countdown on the code button. The label is
        // read after the relabel above, so it is the one chosen for this type.
        timeCountUtil = new TimeCountUtil(this, 60000L, 1000L, getcode, getcode.getText().toString());
    }

    /**
     * The countdown starts before any check, so each rejection path below calls onFinish and then
     * cancel to end it at once.
     */
    public void getBindCode(View view) {
        timeCountUtil.start();
        String pnum = phone.getText().toString().trim();
        if (!"".equals(pnum) && CheckUtil.isPhone(pnum)) {
            // An empty bound number skips the comparison, so any valid number may be used.
            if (!"".equals(nphone) && pnum.equals(nphone)) {
                ToastCenterUtil.warningShowShort(this, "不能与当前绑定手机号相同");
                timeCountUtil.onFinish();
                timeCountUtil.cancel();
            } else {
                RequestParams params = new RequestParams();
                params.addParameter("phone", pnum);
                params.addParameter("type", type);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendMallGetSSLRequest(BindPhoneActivity.this, "https://ios.mobile.shop.example:8443/" + InterfaceUtil.USERSENDMESSAGE, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        // Status 0 shows the server message and lets the countdown run; any other
                        // status ends it and shows the message as an error.
                        if (response.optInt("status") == 0) {
                            ToastCenterUtil.sucessShowShort(BindPhoneActivity.this, response.optString("description"));
                        } else {
                            timeCountUtil.onFinish();
                            timeCountUtil.cancel();
                            ToastCenterUtil.errorShowShort(BindPhoneActivity.this, response.optString("description"));
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastCenterUtil.warningShowShort(activity, "服务器出现异常");

                    }
                });
            }
        } else {
            ToastCenterUtil.warningShowShort(this, "请输入正确手机号");
            timeCountUtil.onFinish();
            timeCountUtil.cancel();
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty number, empty code, wrong password
     * (only for the default login type), then number format. With another login type the password
     * check is skipped entirely.
     */
    public void sureBind(View view) {
        String pnum = phone.getText().toString().trim();
        String bcode = code.getText().toString().trim();
        String bpwd = pwd.getText().toString().trim();
        if ("".equals(pnum)) {
            ToastCenterUtil.warningShowShort(this, "请输入手机号");
        } else if ("".equals(bcode)) {
            ToastCenterUtil.warningShowShort(this, "请输入验证码");
        } else if ("ralsazo".equalsIgnoreCase(loginType) && !SHA1.SHA1(bpwd).equalsIgnoreCase(AppAplication.getInstance().getPassword())) {
            ToastCenterUtil.warningShowShort(this, "请输入正确密码");
        } else if (CheckUtil.isPhone(pnum)) {
            if (!"".equals(bcode)) {
                if (nphone != null && !"".equals(nphone)) {

                }
                // The bind request carries the customer id as well as the number, code and type
                // used for the code request.
                RequestParams params = new RequestParams();
                params.addParameter("id", SystemUtil.getCustomerID(BindPhoneActivity.this));
                params.addParameter("phone", pnum);
                params.addParameter("authCode", bcode);
                params.addParameter("type", type);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendMallGetSSLRequest(BindPhoneActivity.this, "https://ios.mobile.shop.example:8443/" + InterfaceUtil.USERBINDINGCUSTOMERMOBILE, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response.optInt("status") == 0) {
                            ToastCenterUtil.sucessShowShort(BindPhoneActivity.this, response.optString("description"));
                            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                            SharedPreferences.Editor ed = sp.edit();
                            // last_user and the singleton take the phone returned by the server,
                            // not the typed text.
                            ed.putString("last_user", response.optString("phone")).commit();
                            AppAplication.getInstance().setPhoneNum(response.optString("phone"));
                            AppAplication.getInstance().setAuthPhoneNum(response.optString("phoneAuthentication"));
                            AppAplication.getInstance().setIsLogin(true);
                            // A second request to another service repeats the customer id, typed
                            // number, code and type; its callbacks are empty, so its outcome does
                            // not affect this screen.
                            RequestParams params_yangche = new RequestParams();
                            params_yangche.addParameter("userId", SystemUtil.getCustomerID(BindPhoneActivity.this));
                            params_yangche.addParameter("phone_number", phone.getText().toString().trim());
                            params_yangche.addParameter("authCode", bcode);
                            params_yangche.addParameter("type", type);
                            HttpVolleyChebyUtils httpUtils_yangche = new HttpVolleyChebyUtils();
                            httpUtils_yangche.sendGETRequest(BindPhoneActivity.this, "https://service.example:8443/yangche3/user/customerudid.do", params_yangche, new ICallBack() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {

                                }

                                @Override
                                public void onFailure() {

                                }
                            });


                            sendBroadcast(new Intent("close"));
                            // The typed number is also written to the chat_uer preferences before
                            // the activity finishes.
                            SharedPreferences preferences = getSharedPreferences("chat_uer", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("phone", phone.getText().toString().trim());
                            editor.commit();
                            finish();
                        } else {
                            ToastCenterUtil.errorShowShort(BindPhoneActivity.this, response.optString("description"));
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A network failure on the bind request leaves the screen open with the
                        // entered data.
                        ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
                    }
                });
            } else {
                ToastCenterUtil.warningShowShort(this, "请输入验证码");
            }
        } else {
            ToastCenterUtil.warningShowShort(this, "请输入正确手机号");
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the countdown from ticking on the button after the activity is
        // gone.
        if (timeCountUtil != null) {
            timeCountUtil.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Runs on every pause, including after finish: with no phone from Tools.getPhone it calls
        // StringUtil.clearArgus, otherwise StringUtil.startMainActivity.
        if (TextUtils.isEmpty(Tools.getPhone(this))) {
            StringUtil.clearArgus();
        } else {
            StringUtil.startMainActivity(this);
        }
        super.onPause();
    }
}
