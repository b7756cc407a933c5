/*
 * Binds a phone number to the logged-in user in two steps. The first step requests an SMS code for
 * the number, and a success starts a 60-second countdown that disables the resend link. The second
 * step submits the number, the code and the user id. A success stores the number and the logged-in
 * flag in the application object, then finishes the host activity. Both steps validate the input
 * first, return silently when the network is unavailable, show a progress dialog for the request,
 * and toast the server's description. The fields phonenumer and authCode are refreshed from the
 * inputs on each click and read by sendAuthCode and bindPhone.
 */
package com.ralsazo.yangche.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.http.model.AuthCodeResponse;
import com.ralsazo.yangche.http.process.BindPhoneDataProcess;
import com.ralsazo.yangche.http.process.GetAuthCodeDataProcess;
import com.ralsazo.yangche.util.DialogUtils;
import com.ralsazo.yangche.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 绑定手机号 Fragment
 *
 */
public class BindPhoneNumebrFragment extends Fragment {


    TextView tv_title;
    /**
     * One timer instance is created in initView; start() is called on every successful code
     * request, and onDestroyView cancels it.
     */
    CountDownTimer downTimer;
    EditText edt_phonenumber,edt_authCode;
    TextView tv_countdown;
    Button btn_bind_phone;
    /**
     * Trimmed input copied by the click handlers; sendAuthCode and bindPhone read these rather
     * than the EditTexts.
     */
    String phonenumer,authCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_bindphone, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick and onFinish from writing to tv_countdown after its view is
        // gone.
        if (downTimer != null) {
            downTimer.cancel();
        }
        super.onDestroyView();
    }


    private void initView(View rootView){

        // The empty listener makes the root layout clickable, so taps on blank areas are consumed
        // here rather than passing to views under the fragment.
        rootView.findViewById(R.id.ll_bindphone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        tv_title = (TextView)rootView.findViewById(R.id.tv_title);
        edt_phonenumber = (EditText)rootView.findViewById(R.id.edt_phonenumber);
        edt_authCode = (EditText)rootView.findViewById(R.id.edt_authCode);
        tv_countdown = (TextView)rootView.findViewById(R.id.tv_countdown);
        // Code requests are triggered by tapping the countdown text. While the timer runs, onTick
        // keeps it unclickable.
        tv_countdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the phone format is checked inside sendAuthCode.
                phonenumer  = edt_phonenumber.getText().toString().trim();
                if(phonenumer == null || "".equals(phonenumer)){
                    Toast.makeText(getActivity(),"请输入手机号",Toast.LENGTH_SHORT).show();
                }else {
                    sendAuthCode();
                }
            }
        });
        btn_bind_phone = (Button)rootView.findViewById(R.id.btn_bind_phone);
        btn_bind_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are re-read on each tap, so edits made after the code was sent are
                // what get submitted.
                phonenumer  = edt_phonenumber.getText().toString().trim();
                authCode  = edt_authCode.getText().toString().trim();
                if(phonenumer == null || "".equals(phonenumer)){
                    Toast.makeText(getActivity(),"请输入手机号",Toast.LENGTH_SHORT).show();
                }else if(authCode == null || "".equals(authCode)){
                    Toast.makeText(getActivity(),"请输入验证码",Toast.LENGTH_SHORT).show();
                }else {
                    bindPhone();
                }
            }
        });
        tv_title.setText("绑定手机号");
        // 60 seconds in 1-second steps. Integer division shows whole seconds, e.g. 42,700 ms left
        // displays 42.
        downTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_countdown.setText("" + millisUntilFinished / 1000 + "秒后重新获取");
                tv_countdown.setClickable(false);
            }
            @Override
            public void onFinish() {
                // Restores the link text and re-enables taps once the 60 seconds have elapsed.
                tv_countdown.setText("免费获取验证码");
                tv_countdown.setClickable(true);
            }
        };
        // Back pops one back-stack entry, while a successful bind finishes the whole activity
        // instead.
        rootView.findViewById(R.id.tv_reback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }
    /**
     * Pops the host activity's back stack, the same action as the title bar back control.
     */
    public void finishFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * 发送验证码
     */
    public void sendAuthCode() {
        // The format check comes before the network check, so a bad number is reported even when
        // offline.
        if (!Utils.isPhone(phonenumer)) {
            ToastUtil.showShort(getActivity(), "手机号不正确！");
            edt_phonenumber.requestFocus();
            return;
        }
        // Returns without any message here; any notice is left to Utils.isNetworkAvailable.
        if (!Utils.isNetworkAvailable(getActivity())) {
            return;
        }
        final ProgressDialog dialog = DialogUtils.createProgressDialog(getActivity());
        dialog.setMessage("正在发送...");
        dialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("phone_number", phonenumer));
        // Type 0 is sent with the code request, and no other value is used in this fragment.
        nameValuePairs.add(new BasicNameValuePair("type", "0"));
        GetAuthCodeDataProcess authCodeDataProcess = new GetAuthCodeDataProcess(getActivity(), nameValuePairs);// 获取验证码

        try {
            authCodeDataProcess.processDataWithHandler(new DataProcessHandler() {
                @Override
                public void process(Object response, int errorCode) {
                    LogUtils.i("errorCode", "" + errorCode);
                    // The dialog is dismissed on every response; only a 200 response with a body
                    // is read.
                    dialog.dismiss();
                    if (errorCode == 200 && response != null) {
                        String result = ((AuthCodeResponse) response).getResult();
                        String descriptioin = ((AuthCodeResponse) response).getDescriptioin();
                        // Only the string "1" counts as success and starts the countdown; any
                        // other or empty result just shows the server's description.
                        if (!TextUtils.isEmpty(result) && result.equals("1")) {
                            if (getActivity() != null) {
                                ToastUtil.showShort(getActivity(), descriptioin);
                                // Starting the timer immediately disables the resend link through
                                // onTick.
                                downTimer.start();
                            }
                        } else if (getActivity() != null) {
                            ToastUtil.showShort(getActivity(), descriptioin);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown synchronously by processDataWithHandler; the dialog is
            // closed here because no callback will run.
            e.printStackTrace();
            dialog.dismiss();
            ToastUtil.showShort(getActivity(), "验证码发送失败，请重试");
        }

    }

    /**
     * 绑定手机号
     */
    public void bindPhone() {

        if (!Utils.isPhone(phonenumer) ) {
            ToastUtil.showShort(getActivity(), "手机号不正确！");
            edt_phonenumber.requestFocus();
            return;
        }
        // The same emptiness check already happens in the click handler; bindPhone repeats it
        // because it is public and may be called with stale fields.
        if (TextUtils.isEmpty(authCode) ) {

            ToastUtil.showShort(getActivity(), "验证码不能为空");
            edt_authCode.requestFocus();
            return;
        }
        LogUtils.i("绑定手机号参数",phonenumer);
        if (!Utils.isNetworkAvailable(getActivity())) {
            return;
        }
        final ProgressDialog dialog = DialogUtils.createProgressDialog(getActivity());
        dialog.setMessage("正在发送...");
        dialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("phone_number", phonenumer));
        nameValuePairs.add(new BasicNameValuePair("phone_code", authCode));
        // The user id comes from the application object, so a user must already be known before
        // binding.
        nameValuePairs.add(new BasicNameValuePair("user_id", AppAplication.getInstance().getUserId_2()));
        BindPhoneDataProcess bindPhoneDataProcess = new BindPhoneDataProcess(getActivity(), nameValuePairs);
        try {
            bindPhoneDataProcess.processDataWithHandler(new DataProcessHandler() {
                @Override
                public void process(Object response, int errorCode) {

                    LogUtils.i("errorCode", "" + errorCode);
                    dialog.dismiss();
                    // Unlike sendAuthCode, a non-200 or empty response here shows a generic
                    // failure toast.
                    if (errorCode == 200 && response != null) {


                        // The bind response is read as the same AuthCodeResponse type as the code
                        // request, using its result and description.
                        String result = ((AuthCodeResponse) response).getResult();
                        String descriptioin = ((AuthCodeResponse) response).getDescriptioin();
                        LogUtils.i("response",((AuthCodeResponse) response).toString());
                        if (!TextUtils.isEmpty(result) && result.equals("1")) {
                            if (getActivity() != null) {
                                ToastUtil.showShort(getActivity(), descriptioin);
                            }
                            // The phone number and login state are stored even if the fragment was
                            // detached, since they live in the application object.
                            AppAplication.getInstance().setPhoneNum(phonenumer);
                            AppAplication.getInstance().setIsLogin(true);
                            if (getActivity() != null) {
                                // Finishes the whole host activity, not just this fragment, so the
                                // user leaves the binding flow after success.
                                getActivity().finish();
                            }
                        } else if (getActivity() != null) {
                            ToastUtil.showShort(getActivity(), descriptioin);
                        }

                    } else if (getActivity() != null) {
                        ToastUtil.showShort(getActivity(), "绑定失败，请重试");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            ToastUtil.showShort(getActivity(), "绑定失败，请重试");
        }

    }
}
