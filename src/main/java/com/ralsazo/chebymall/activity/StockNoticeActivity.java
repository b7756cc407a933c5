/*
 * Lets a shopper ask to be told when a product comes back in stock. onCreate reads the area,
 * product and customer ids from the intent and pre-fills the phone and email fields from a private
 * preferences file. The confirm button calls sendNotice, which needs at least one contact, saves
 * both fields back and sends them with the ids as a GET request through HttpVolleyChebyUtils. On a
 * success reply it closes the detail page on top of App.DETAILSTACK, starts a fresh
 * DetailPageActivity for the same product and closes itself. The Volley queue built in onCreate is
 * stopped in onDestroy.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.App;
import com.ralsazo.chebymall.R;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONObject;

public class StockNoticeActivity extends BaseActivity {
    ImageView detailpage_roll_back;
    TextView tv_ok;
    /**
     * Falls back to 110101 when the intent has no "areaid" extra.
     */
    int areaid;
    String productid, custid;
    EditText et_phone, et_mail;
    private RequestQueue queue;
    SharedPreferences pref;
    /**
     * Editor over the same preferences file; sendNotice writes the last entered phone and email
     * through it.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stock_notice_activity);
        pref = getSharedPreferences("shareNoticePhoneAndEmail", MODE_PRIVATE);
        editor = pref.edit();
        queue = Volley.newRequestQueue(this);
        Intent i = getIntent();
        areaid = i.getIntExtra("areaid", 110101);
        productid = i.getStringExtra("productid");
        custid = i.getStringExtra("custid");

        //方便用户输入上次输入过的电话和邮箱
        String savedPhone = pref.getString("phone", "");
        String savedEmail = pref.getString("email", "");

        detailpage_roll_back = (ImageView) findViewById(R.id.detailpage_roll_back);
        detailpage_roll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StockNoticeActivity.this.finish();
            }
        });

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone.setText(savedPhone);
        et_mail = (EditText) findViewById(R.id.et_mail);
        et_mail.setText(savedEmail);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNotice();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the queue created in onCreate so its work ends with the activity. The null check
        // covers a destroy that happens before onCreate assigned it.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    private void sendNotice() {
        String phone = et_phone.getText().toString().trim();
        String email = et_mail.getText().toString().trim();
        // Input is trimmed first, so a field holding only spaces counts as empty. One filled field
        // is enough to proceed.
        if (phone.equals("") && email.equals("")) {
            ToastCenterUtil.errorShowShort(StockNoticeActivity.this, "请输入手机号或邮箱");
        } else {
            // Both values are saved before the request is sent, so the fields are pre-filled next
            // time even if the request fails. An empty field overwrites a value saved earlier.
            editor.putString("phone", phone);
            editor.putString("email", email);
            // commit writes synchronously on the UI thread, so the values are stored before the
            // request starts.
            editor.commit();

            RequestParams params = new RequestParams();
            params.addParameter("productid", productid);
            params.addParameter("custid", custid);
            // The int area id is sent as its decimal text, for example 110101 becomes "110101".
            params.addParameter("areaid", areaid + "");
            params.addParameter("phone", phone);
            params.addParameter("email", email);
            params.addParameter("type", "NORMAL");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(this, "https://ios.mobile.store.example/appNotify/AppNotify!addNewNotify", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.i("预定", jsonObject.toString());

                    // Success needs status 0 and a "response" of "success". Status 0 with any
                    // other response shows the server description as a warning, and a non-zero
                    // status shows it as an error.
                    int status = jsonObject.optInt("status");
                    String description = jsonObject.optString("description");
                    if (status == 0) {
                        String response = jsonObject.optString("response");
                        if (response.equals("success")) {
                            ToastCenterUtil.sucessShowShort(StockNoticeActivity.this, "提交成功");
                            // Finishes and pops the detail page on top of the shared stack so the
                            // page started below replaces it rather than stacking a second copy.
                            // The isEmpty check keeps lastElement from running on an empty stack.
                            if (!App.DETAILSTACK.isEmpty()) {
                                App.DETAILSTACK.lastElement().finish();
                                App.DETAILSTACK.pop();
                            }
                            Intent rollback=new Intent(StockNoticeActivity.this,DetailPageActivity.class);
                            // The extra key is spelled "resourse" and must match exactly what
                            // DetailPageActivity reads. The product id travels as "childItemId".
                            rollback.putExtra("resourse","StockNoticeActivity");
                            rollback.putExtra("childItemId",productid);
                            startActivity(rollback);
                            StockNoticeActivity.this.finish();

                        } else {
                            ToastCenterUtil.warningShowShort(StockNoticeActivity.this, description);
                        }
                    } else {
                        ToastCenterUtil.errorShowShort(StockNoticeActivity.this, description);
                    }
                }

                // A network failure leaves the screen as it is and shows no message.
                @Override
                public void onFailure() {
                }
            });
        }
    }
}
