/*
 * Lets the signed-in customer edit their nickname, real name, sex and birthday, and sends only the
 * changed fields to the server. initView fills the form from the AppAplication singleton and keeps
 * the old nickname, real name and sex so that saveCustomerInfo can compare against them. showDate
 * writes a picked date into the birthday view only when that date is not after today.
 * saveCustomerInfo checks the input and builds RequestParams. It then sends them through
 * HttpVolleyChebyUtils, and on status 0 hands the returned customer object to LoginUtil and closes
 * the screen.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 修改用户信息
 */
public class CustomerInfoEditActivity extends Activity {
    private TextView titleMuddleText;
    private Button backButton;
    private TextView role;
    private EditText name;
    private EditText realName;
    private RadioGroup sex;
    private TextView birthday;
    private RadioButton male;
    private RadioButton female;
    /**
     * Sex code loaded in initView ("0" for male). saveCustomerInfo compares against it to decide
     * whether to send "sex".
     */
    private String sexValue;
    /**
     * Taken once in initView and used as "today" by the birthday check. It is not refreshed, so
     * the limit stays at the date the screen was created.
     */
    private Calendar mCalendar;
    private DatePicker datePicker;
    private AlertDialog.Builder builder;
    private ProgressDialog dialog;
    /**
     * Snapshot of the stored nickname and real name. saveCustomerInfo compares the trimmed input
     * against these to find out which fields changed.
     */
    private String oldName;
    private String oldRealName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_edit);
        initView();
    }

    private void initView() {
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("修改个人信息");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        builder = new AlertDialog.Builder(CustomerInfoEditActivity.this);
        mCalendar = Calendar.getInstance();

        name = (EditText) findViewById(R.id.in_ed_name);
        realName = (EditText) findViewById(R.id.in_ed_real_name);
        sex = (RadioGroup) findViewById(R.id.in_ed_sex);
        birthday = (TextView) findViewById(R.id.in_ed_birth);
        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        role = (TextView) findViewById(R.id.name_role);
        // Tapping the role label shows the nickname format rule in a dialog that closes when the
        // user touches outside it.
        role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(CustomerInfoEditActivity.this)
                        .setMessage("2-20位字符，由中英文、数字、_组成，不能以_开头和结尾。")
                        .create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });
        // The form is prefilled only when a user id is stored; otherwise the fields stay as the
        // layout defines them.
        if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            oldName = AppAplication.getInstance().getUserName();
            oldRealName = AppAplication.getInstance().getRealName();
            name.setText(AppAplication.getInstance().getUserName());
            name.requestFocus();//让EditText取得焦点
            sexValue = AppAplication.getInstance().getSex();
            // A code of "0" checks male; any other value, including null, checks female.
            if ("0".equals(AppAplication.getInstance().getSex())) {
                male.setChecked(true);
            } else {
                female.setChecked(true);
            }
            // An empty real name is shown only as a "not set" hint, so the input text stays empty
            // and saveCustomerInfo will ask for it.
            if (TextUtils.isEmpty(AppAplication.getInstance().getRealName())) {
                realName.setHint("未设置");
            } else {
                realName.setText(AppAplication.getInstance().getRealName());
            }
            // The stored birthday is set as a hint, not as text, so birthday.getText() stays empty
            // until a date is picked. saveCustomerInfo reads empty text as "birthday unchanged".
            if (!TextUtils.isEmpty(AppAplication.getInstance().getBirthday())) {
                birthday.setHint(AppAplication.getInstance().getBirthday());
            }
        }

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate();
            }
        });
        // One progress dialog is created here and reused by every save.
        dialog = new ProgressDialog(CustomerInfoEditActivity.this);
    }

    /**
     * 显示日期弹出框
     */
    private void showDate() {
        // The same builder is reused on each call, but a new DatePicker is created each time, so
        // every dialog opens at the picker's default date.
        builder.setTitle("请选择日期");
        datePicker = new DatePicker(CustomerInfoEditActivity.this);
        builder.setView(datePicker);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                datePicker.clearFocus();

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                StringBuilder date = new StringBuilder();
                date.append(year);
                // DatePicker months are zero-based, so one is added, and month and day are padded
                // to two digits; for example year 1990, month index 2 and day 5 give "1990-03-05".
                if ((month + 1) < 10) {
                    date.append("-0").append(month + 1);
                } else {
                    date.append("-").append(month + 1);
                }
                if (day < 10) {
                    date.append("-0").append(day);
                } else {
                    date.append("-").append(day);
                }
                LogUtils.i("datePicker", date.toString());
                // A date is accepted only when it is not after today: an earlier year, or the same
                // year and an earlier month, or the same year and month and a day no later than
                // today. A future date leaves the birthday view unchanged and shows no message.
                if (year <= mCalendar.get(Calendar.YEAR)) {
                    if (year == mCalendar.get(Calendar.YEAR)) {
                        if (month <= mCalendar.get(Calendar.MONTH)) {
                            if (month == mCalendar.get(Calendar.MONTH)) {
                                if (day <= mCalendar.get(Calendar.DAY_OF_MONTH)) {
                                    birthday.setText(date);
                                }
                            } else {
                                birthday.setText(date);
                            }
                        }
                    } else {
                        birthday.setText(date);
                    }
                }
            }
        });
        // A null listener on cancel just closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void saveCustomerInfo(View view) {
        String nickName = name.getText().toString().trim();
        String inputRealName = realName.getText().toString().trim();
        String userSex;
        // The male button maps to "0"; any other state, including no button checked, maps to "1".
        if (sex.getCheckedRadioButtonId() == R.id.male) {
            userSex = "0";
        } else {
            userSex = "1";
        }
        String userBirth = birthday.getText().toString().trim();
        RequestParams params = new RequestParams();
        // The customer id and user id are sent on every request; the other fields are added only
        // when they changed.
        params.addParameter("oauthId", SystemUtil.getCustomerID(CustomerInfoEditActivity.this));
        params.addParameter("id", AppAplication.getInstance().getUserId_2());
        // Nickname and real name are both required after trimming; the birthday is optional.
        if ("".equals(nickName) || "".equals(inputRealName)) {
            ToastCenterUtil.warningShowShort(CustomerInfoEditActivity.this, "请填写完整信息");
        } else {
            // Nothing changed: both names and the sex match the snapshot and no new birthday was
            // picked.
            if (oldName.equals(nickName) && oldRealName.equals(inputRealName) && userSex.equals(sexValue) && "".equals(userBirth)) {
                ToastCenterUtil.warningShowShort(this, "请修改信息");
            } else {
                if (!"".equals(nickName)&&!oldName.equals(nickName)) {
                    params.addParameter("nickName", nickName);
                }
                if (!"".equals(inputRealName)&&!oldRealName.equals(inputRealName)) {
                    params.addParameter("realName", inputRealName);
                }
                if (!userSex.equals(sexValue)) {
                    params.addParameter("sex", userSex);
                }
                // Any picked birthday is sent even if it equals the stored one, because the stored
                // value is only a hint and cannot be compared.
                if (!"".equals(userBirth)) {
                    params.addParameter("birthday", userBirth);
                }
                dialog.setMessage("更新...");
                // The user may cancel the dialog; both callbacks still dismiss it.
                dialog.setCancelable(true);
                dialog.show();
                HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
                String url = "https://mall.example:8443/" + InterfaceUtil.USERUPDATECUSTOMER;
                httpVolleyChebyUtils.sendMallGetSSLRequest(this, url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dialog.dismiss();
                        // Status 0 means success. The server's description is shown in both
                        // branches, and the "response" object is stored through LoginUtil before
                        // the screen closes.
                        if (jsonObject.optInt("status") == 0) {
                            ToastCenterUtil.sucessShowShort(CustomerInfoEditActivity.this, jsonObject.optString("description"));
                            LoginUtil.saveCustomerInfo(CustomerInfoEditActivity.this, jsonObject.optJSONObject("response"), null);
                            finish();
                        } else {
                            ToastCenterUtil.errorShowShort(CustomerInfoEditActivity.this, jsonObject.optString("description"));
                        }
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                        // Uses the application context for the toast.
                        ToastCenterUtil.warningShowShort(CustomerInfoEditActivity.this.getApplication(), "服务器出现异常");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
