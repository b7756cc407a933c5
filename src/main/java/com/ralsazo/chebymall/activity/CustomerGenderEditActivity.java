/*
 * Lets the customer pick a gender on a two-item wheel and send it to the server. The wheel index,
 * as a string, is the sex value: it is compared with the stored sex and then sent. On a status 0
 * reply, the returned customer data is saved through LoginUtil and the screen closes without a
 * transition.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.WheelView;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomerGenderEditActivity extends BaseActivity {



    private WheelView wheelView;

    private ArrayList arrayList = new ArrayList();

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_gender_edit);
        wheelView = (WheelView) findViewById(R.id.select_gender);
        // List order fixes the sent value: index 0 is "男" and index 1 is "女". The wheel starts at
        // index 0.
        arrayList.add("男");
        arrayList.add("女");
        wheelView.setItems(arrayList, 0);
        dialog = new ProgressDialog(this);

    }

    public void cancle(View v){
        finish();
    }

    public void confirm(View v){
        // Compared as strings; for example, stored sex "0" and the wheel at index 0 give "0"
        // equals "0", so only a warning toast is shown and no request is sent.
        if(String.valueOf(wheelView.getSelectedPosition()).equals(AppAplication.getInstance().getSex())){
            ToastCenterUtil.warningShowShort(this, "请修改信息");
            return;
        }
        RequestParams params = new RequestParams();
        params.addParameter("oauthId", SystemUtil.getCustomerID(this));
        params.addParameter("id", AppAplication.getInstance().getUserId_2());
        params.addParameter("sex", String.valueOf(wheelView.getSelectedPosition()));
        dialog.setMessage("更新...");
        // The dialog can be cancelled by the user, but both callbacks dismiss it anyway.
        dialog.setCancelable(true);
        dialog.show();
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        String url = "https://api.mall.example:8443/" + InterfaceUtil.USERUPDATECUSTOMER;
        httpVolleyChebyUtils.sendMallGetSSLRequest(this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dialog.dismiss();
                if (jsonObject.optInt("status") == 0) {

                    ToastCenterUtil.sucessShowShort(CustomerGenderEditActivity.this, jsonObject.optString("description"));

                    // The response object is saved before finish so later screens read the updated
                    // customer data; a non-zero status keeps the screen open.
                    LoginUtil.saveCustomerInfo(CustomerGenderEditActivity.this, jsonObject.optJSONObject("response"), null);

                    finish();
                } else {
                    ToastCenterUtil.errorShowShort(CustomerGenderEditActivity.this, jsonObject.optString("description"));
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                ToastCenterUtil.warningShowShort(getApplication(), "服务器出现异常");
            }
        });

    }

    @Override
    public  void finish(){
        super.finish();
        overridePendingTransition(0, 0);
    }
}
