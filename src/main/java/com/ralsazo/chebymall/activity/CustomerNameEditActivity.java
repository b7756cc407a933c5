/*
 * Edits one customer name field and saves it to the mall server. The intent's type picks the
 * field: 1, or a missing extra, means realName, and anything else means nickName. The current
 * value pre-fills the input and is kept as oldName. Saving rejects blank or unchanged input, shows
 * a progress dialog and sends an SSL GET carrying the customer and user IDs. On success it stores
 * the returned customer info and closes the page.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;

import org.json.JSONObject;

/**
 * 修改姓名：type 1 为真实姓名（realName），type 2 为用户名（nickName），由 CustomerInfoActivity 打开。
 */
public class CustomerNameEditActivity extends BaseActivity {

    private EditText nameEdit;
    /**
     * Value shown when the page opened; it is used to reject a save that changes nothing.
     */
    private String oldName;
    /**
     * Request parameter name for the edited field, set in onCreate to realName or nickName.
     */
    private String key;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_name_edit);
        TextView titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        Button backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button rightButton = (Button) findViewById(R.id.title_right_button);
        rightButton.setText("保存");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });
        nameEdit = (EditText) findViewById(R.id.name_edit);
        // A missing type extra defaults to 1, so the page edits the real name.
        if (getIntent().getIntExtra("type", 1) == 1) {
            titleMuddleText.setText("真实姓名");
            key = "realName";
            oldName = AppAplication.getInstance().getRealName();
        } else {
            titleMuddleText.setText("用户名");
            key = "nickName";
            oldName = AppAplication.getInstance().getUserName();
        }
        nameEdit.setText(oldName);
        // The dialog is created at the end of onCreate, but saveName runs only after a click, so
        // the dialog exists by then.
        dialog = new ProgressDialog(this);
    }

    private void saveName() {
        // Trimming makes input of only spaces count as blank, and stops leading or trailing spaces
        // from making a name differ from oldName.
        String name = nameEdit.getText().toString().trim();
        if ("".equals(name)) {
            ToastCenterUtil.warningShowShort(this, "请填写完整信息");
            return;
        }
        // The comparison is case-sensitive, so a change in letter case alone counts as an edit.
        if (name.equals(oldName)) {
            ToastCenterUtil.warningShowShort(this, "请修改信息");
            return;
        }
        RequestParams params = new RequestParams();
        params.addParameter("oauthId", SystemUtil.getCustomerID(this));
        params.addParameter("id", AppAplication.getInstance().getUserId_2());
        // Only the edited field is sent, under its key; for example, type 2 sends nickName with
        // the trimmed text.
        params.addParameter(key, name);
        dialog.setMessage("更新...");
        // The user can dismiss a cancellable dialog while the request keeps running; both
        // callbacks still call dismiss on it.
        dialog.setCancelable(true);
        dialog.show();
        HttpVolleyChebyUtils httpVolleyChebyUtils = new HttpVolleyChebyUtils();
        String url = "https://api.mall.example:8443/" + InterfaceUtil.USERUPDATECUSTOMER;
        httpVolleyChebyUtils.sendMallGetSSLRequest(this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                dialog.dismiss();
                // Status 0 means success: the description is shown, the response object goes to
                // LoginUtil.saveCustomerInfo and the page closes. Any other status shows the
                // description and keeps the form open.
                if (jsonObject.optInt("status") == 0) {
                    ToastCenterUtil.sucessShowShort(CustomerNameEditActivity.this, jsonObject.optString("description"));
                    LoginUtil.saveCustomerInfo(CustomerNameEditActivity.this, jsonObject.optJSONObject("response"), null);
                    finish();
                } else {
                    ToastCenterUtil.errorShowShort(CustomerNameEditActivity.this, jsonObject.optString("description"));
                }
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                // A failed request only dismisses the dialog and warns, and the typed name stays
                // in the field for another try.
                ToastCenterUtil.warningShowShort(getApplication(), "服务器出现异常");
            }
        });
    }
}
