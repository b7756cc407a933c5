/*
 * Runs a six-digit payment-password keypad for the wallet, with the "type" extra choosing the
 * flow: first entry, confirmation, old-password check, reset, or identity check before enabling
 * fingerprint pay. Key presses go through plus, which edits the password field, and then
 * checkPassword, which redraws the six dots and enables the next button only at six digits. For
 * first and set, the next button opens another instance in "re" mode that carries the digits as
 * "pw". That "re" instance compares the two entries and calls setNew, while other and finger call
 * checkOld instead. Both requests send only a SHA-1 hash of the digits. A successful setNew
 * broadcasts "pwsuccess", and every instance registered in onCreate finishes on it, closing the
 * stacked screens at once.
 */
package com.ralsazo.chebymall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class WalletSetPasswordActivity extends BaseActivity implements
        View.OnClickListener {
    TextView title_muddle_text, tv_go_next;
    Button title_right_button;
    BroadcastReceiver br;
    /**
     * Digits entered on the previous screen, read from the "pw" extra; only compared in "re" mode.
     */
    String prpw = "";
    /**
     * Read with equals in onCreate and onClick, so the launching intent must supply a "type"
     * extra.
     */
    String type;// first ,re, other ,set, finger
    /**
     * The first, other, set and finger modes overwrite this title, while "re" keeps the one passed
     * in, so a confirmation screen shows its predecessor's title.
     */
    String title = "";
    TextView tv_input_detail, tv_input_re, tv_input_notice;
    /**
     * Plain digits as typed, at most six; only a hash of it is ever put into a request.
     */
    String password = "";
    TextView tv_pw_show_1, tv_pw_show_2, tv_pw_show_3, tv_pw_show_4,
            tv_pw_show_5, tv_pw_show_6;
    TextView tv_pw_1, tv_pw_2, tv_pw_3, tv_pw_4, tv_pw_5, tv_pw_6, tv_pw_7,
            tv_pw_8, tv_pw_9, tv_pw_0;
    RelativeLayout rl_pw_del;
    /**
     * Used only in finger mode, where it is saved as the fingerprint-pay status once the password
     * is verified.
     */
    private boolean isChecked = false;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallet_set_password_activity);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        prpw = getIntent().getStringExtra("pw");
        isChecked = getIntent().getBooleanExtra("isChecked", false);
        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_right_button = (Button) findViewById(R.id.title_right_button);
        tv_go_next = (TextView) findViewById(R.id.tv_go_next);
        tv_input_detail = (TextView) findViewById(R.id.tv_input_detail);
        tv_input_re = (TextView) findViewById(R.id.tv_input_re);
        tv_input_notice = (TextView) findViewById(R.id.tv_input_notice);
        // 提示信息
        if (type.equals("first")) {
            tv_input_detail.setText("设置6位支付密码");
            tv_input_re.setVisibility(View.INVISIBLE);
            tv_input_notice.setVisibility(View.VISIBLE);
            title = "支付密码";
        } else if (type.equals("other")) {
            title_right_button.setText("忘记密码");
            tv_input_detail.setText("输入旧密码进行验证");
            tv_input_re.setVisibility(View.INVISIBLE);
            tv_input_notice.setVisibility(View.GONE);
            title = "重置支付密码";
            title_right_button.setOnClickListener(this);
        } else if (type.equals("re")) {
            tv_input_detail.setText("设置6位支付密码");
            tv_input_re.setVisibility(View.VISIBLE);
            tv_input_notice.setVisibility(View.VISIBLE);
        } else if (type.equals("set")) {
            tv_input_detail.setText("设置6位支付密码");
            tv_input_re.setVisibility(View.INVISIBLE);
            tv_input_notice.setVisibility(View.VISIBLE);
            title = "重置支付密码";
        } else if (type.equals("finger")) {//设置指纹支付需要首先进行身份验证
            title_right_button.setText("忘记密码");
            tv_input_detail.setText("请输入支付密码,完成身份验证");
            tv_input_re.setVisibility(View.GONE);
            tv_input_notice.setVisibility(View.VISIBLE);
            title = "身份验证";
        }
        // Set after the mode branch so that a title chosen there replaces the one from the intent.
        title_muddle_text.setText(title);
        tv_pw_show_1 = (TextView) findViewById(R.id.tv_pw_show_1);
        tv_pw_show_2 = (TextView) findViewById(R.id.tv_pw_show_2);
        tv_pw_show_3 = (TextView) findViewById(R.id.tv_pw_show_3);
        tv_pw_show_4 = (TextView) findViewById(R.id.tv_pw_show_4);
        tv_pw_show_5 = (TextView) findViewById(R.id.tv_pw_show_5);
        tv_pw_show_6 = (TextView) findViewById(R.id.tv_pw_show_6);
        tv_pw_1 = (TextView) findViewById(R.id.tv_pw_1);
        tv_pw_2 = (TextView) findViewById(R.id.tv_pw_2);
        tv_pw_3 = (TextView) findViewById(R.id.tv_pw_3);
        tv_pw_4 = (TextView) findViewById(R.id.tv_pw_4);
        tv_pw_5 = (TextView) findViewById(R.id.tv_pw_5);
        tv_pw_6 = (TextView) findViewById(R.id.tv_pw_6);
        tv_pw_7 = (TextView) findViewById(R.id.tv_pw_7);
        tv_pw_8 = (TextView) findViewById(R.id.tv_pw_8);
        tv_pw_9 = (TextView) findViewById(R.id.tv_pw_9);
        tv_pw_0 = (TextView) findViewById(R.id.tv_pw_0);
        rl_pw_del = (RelativeLayout) findViewById(R.id.rl_pw_del);
        // The "pwsuccess" broadcast is sent by setNew; because first or set and then re stack
        // several instances, one broadcast finishes all of them.
        br = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("pwsuccess");
        registerReceiver(br, filter);
        // Starts unclickable; checkPassword enables it once six digits are entered.
        tv_go_next.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // Digit keys and the delete key all go through plus, with "#" as the delete marker.
        int id = v.getId();
        if (id == R.id.tv_pw_1) {
            plus("1");
        } else if (id == R.id.tv_pw_2) {
            plus("2");
        } else if (id == R.id.tv_pw_3) {
            plus("3");
        } else if (id == R.id.tv_pw_4) {
            plus("4");
        } else if (id == R.id.tv_pw_5) {
            plus("5");
        } else if (id == R.id.tv_pw_6) {
            plus("6");
        } else if (id == R.id.tv_pw_7) {
            plus("7");
        } else if (id == R.id.tv_pw_8) {
            plus("8");
        } else if (id == R.id.tv_pw_9) {
            plus("9");
        } else if (id == R.id.tv_pw_0) {
            plus("0");
        } else if (id == R.id.rl_pw_del) {
            plus("#");
        } else if (id == R.id.tv_go_next) {
            if (type.equals("other")) {//校验原来的密码
                checkOld();
            } else if (type.equals("re")) {
                // For example, 123456 typed on the first screen arrives here as prpw, and the same
                // six digits must be typed again before the new password is sent.
                if (prpw.equals(password)) {
                    setNew();
                } else {
                    ToastCenterUtil.errorShowShort(this, "两次输入密码不一致，请重新输入");
                }

            } else if (type.equals("first")) {
                // No server call in this mode; the digits are only handed to the confirmation
                // screen.
                Intent i = new Intent(this, WalletSetPasswordActivity.class);
                i.putExtra("type", "re");
                i.putExtra("title", title);
                i.putExtra("pw", password);
                startActivity(i);
            } else if (type.equals("set")) {
                Intent i = new Intent(this, WalletSetPasswordActivity.class);
                i.putExtra("type", "re");
                i.putExtra("pw", password);
                i.putExtra("title", title);
                startActivity(i);
            } else if (type.equals("finger")) {//如果验证通过则应保存指纹支付状态
                checkOld();
            }
        } else if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.back) {
            finish();
        } else if (id == R.id.title_right_button) {//忘记密码
            // The forgot-password path leaves this flow and passes on the current title.
            Intent i = new Intent(this, CheckPhoneActivity.class);
            i.putExtra("title", title);
            startActivity(i);
        }
    }

    /**
     * For "#", the last character is removed, and an empty password stays empty. A digit is
     * appended only while fewer than six are held, so a seventh press is ignored but the display
     * is still refreshed. Example: "12345" plus "6" gives "123456" and enables next; "#" then
     * gives "12345" and disables it again.
     */
    public void plus(String s) {
        if (s.equals("#")) {
            if (password.length() > 0) {
                password = password.substring(0, password.length() - 1);
            } else {
                password = "";
            }
            checkPassword();
        } else {
            if (password.length() < 6) {
                password = password + s;
            }
            checkPassword();
        }
    }

    /**
     * Slot i shows a dot when i is at most the length, otherwise it is blank. For example, length
     * 3 dots slots 1 to 3 and clears 4 to 6. The next-button styling sits inside the loop, so it
     * is applied six times with the same result, active and clickable only at exactly six digits.
     */
    public void checkPassword() {
        int l = password.length();
        for (int i = 1; i < 7; i++) {
            if (i <= l) {
                switch (i) {
                    case 1:
                        tv_pw_show_1.setText("·");
                        break;
                    case 2:
                        tv_pw_show_2.setText("·");
                        break;
                    case 3:
                        tv_pw_show_3.setText("·");
                        break;
                    case 4:
                        tv_pw_show_4.setText("·");
                        break;
                    case 5:
                        tv_pw_show_5.setText("·");
                        break;
                    case 6:
                        tv_pw_show_6.setText("·");
                        break;
                    default:
                        break;
                }
            } else {
                switch (i) {
                    case 1:
                        tv_pw_show_1.setText("");
                        break;
                    case 2:
                        tv_pw_show_2.setText("");
                        break;
                    case 3:
                        tv_pw_show_3.setText("");
                        break;
                    case 4:
                        tv_pw_show_4.setText("");
                        break;
                    case 5:
                        tv_pw_show_5.setText("");
                        break;
                    case 6:
                        tv_pw_show_6.setText("");
                        break;
                    default:
                        break;
                }
            }
            // Exactly six enables the next button; any shorter length greys it out and blocks
            // clicks, so onClick never sees a partial password.
            if (l == 6) {
                tv_go_next.setTextColor(getResources().getColor(R.color.white));
                tv_go_next.setBackgroundColor(getResources().getColor(
                        R.color.maincolor));
                tv_go_next.setClickable(true);
            } else {
                tv_go_next.setTextColor(getResources().getColor(
                        R.color.wallet_text_gray));
                tv_go_next.setBackgroundColor(getResources().getColor(
                        R.color.wallet_text_bg_gray));
                tv_go_next.setClickable(false);
            }
        }
    }

    // 校验旧的密码
    @SuppressWarnings("deprecation")
    private void checkOld() {
        // Sends the customer ID with a SHA-1 hash of the digits as the old code, and the server
        // decides whether it matches.
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("oldcode", SystemUtil.sha1(password));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils
                .sendMallPostSSLRequest(this,
                        "https://mobile.example:8443/appWallet/AppWallet!verifyOldPayCodeWallet",
                        params, new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String des = jsonObject.optString("description");
                                int status = jsonObject.optInt("status");
                                // A status of 0 means the password was accepted. Finger mode
                                // stores the chosen fingerprint setting and closes, and other mode
                                // opens a set-mode screen to enter the new password.
                                if (status == 0) {
                                    if (type.equals("finger")) {
                                        GestureSPUtil.saveFingerPayStatus(
                                                WalletSetPasswordActivity.this,
                                                isChecked);
                                        finish();
                                    } else {
                                        Intent i = new Intent(
                                                WalletSetPasswordActivity.this,
                                                WalletSetPasswordActivity.class);
                                        i.putExtra("type", "set");
                                        i.putExtra("title", title);
                                        startActivity(i);
                                    }
                                } else {
                                    // On rejection the server's description is shown, and the
                                    // entry is cleared and redrawn so the user types all six
                                    // digits again.
                                    ToastCenterUtil.errorShowShort(
                                            WalletSetPasswordActivity.this, des);
                                    password = "";
                                    checkPassword();
                                }

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
    }

    // 设置密码
    @SuppressWarnings("deprecation")
    private void setNew() {
        // Same request shape as checkOld, but the hash goes out as the new code to store.
        RequestParams params = new RequestParams();
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("newcode", SystemUtil.sha1(password));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils
                .sendMallPostSSLRequest(this,
                        "https://mobile.example:8443/appWallet/AppWallet!setPayCodeWallet", params,
                        new ICallBack() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                String des = jsonObject.optString("description");
                                int status = jsonObject.optInt("status");
                                // The broadcast reaches this instance's own receiver as well as
                                // the earlier screens, so the whole first or set to re chain
                                // closes.
                                if (status == 0) {
                                    Intent i = new Intent();
                                    i.setAction("pwsuccess");
                                    sendBroadcast(i);
                                    finish();
                                } else {
                                    // The server's message is shown and the digits are kept, so
                                    // the user can press next again without retyping.
                                    ToastCenterUtil.errorShowShort(
                                            WalletSetPasswordActivity.this, des);
                                }

                            }

                            @Override
                            public void onFailure() {

                            }
                        });
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(br);
        super.onDestroy();
    }
}
