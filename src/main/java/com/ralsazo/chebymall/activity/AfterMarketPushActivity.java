/*
 * Shows one order item for an after-sales request and, in apply mode, submits that request.
 * onCreate reads the item as a JSON string from the "data" extra, plus an "index" extra. Index 1
 * fills a read-only detail view, while any other value sets up the editable quantity and contact
 * fields. The quantity buttons, the return/exchange toggle and the submit handler are click
 * handlers taking a View, and they act only when index is 0. They share refundWay, refundAmount,
 * refundCheckStatus and the order fields that onCreate stored. pushData checks the inputs, sends
 * them as a GET request and closes the screen when the server answers with status 0.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.CheckUtil;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterMarketPushActivity extends BaseActivity {
    private TextView titleMuddleText;
    private Button backButton;
    private TextView title, amount, priceTxt, product_num;
    private TextView null_desc;
    private EditText desc, person, phonenum;
    private TextView count_add, count_minus, availableNum;
    private Button pushData;
    private double price;
    private String custId, orderNum, chitemCode, phone;
    /**
     * amonut holds the ordered count read from the JSON. commitNum is re-read from the product_num
     * label each time a count button or the submit handler runs, so the label is the real source
     * of the quantity.
     */
    private int amonut, commitNum;
    /**
     * refundAmount is the most units that may still be requested. plusNumber caps the quantity at
     * it, and a value of 0 or less disables the whole form.
     */
    private int refundWay, refundAmount;
    /**
     * Set in onCreate from orderState and sent unchanged as a request parameter.
     */
    private String refundCheckStatus;
    private String refundDescribe;
    private TextView backItem, changeItem;
    private String contactPerson;
    private ProgressDialog dialog;
    /**
     * 0 means a new application. plusNumber, minusNumber, changeService and pushData do nothing
     * for any other value.
     */
    private int index;
    private RelativeLayout countlayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_after_market_push);

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, so a caller that omits it gets apply mode.
        index = intent.getIntExtra("index", 0);

        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        if (index == 0) {
            titleMuddleText.setText("申请售后");
        } else {
            titleMuddleText.setText("售后详情");
        }
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**
         * 退货退款 换货
         */
        backItem = (TextView) findViewById(R.id.back_item);
        changeItem = (TextView) findViewById(R.id.change_item);

        title = (TextView) findViewById(R.id.push_item_title);
        amount = (TextView) findViewById(R.id.push_item_mount);
        priceTxt = (TextView) findViewById(R.id.push_item_price);
        product_num = (TextView) findViewById(R.id.product_num);

        desc = (EditText) findViewById(R.id.desc_in);
        person = (EditText) findViewById(R.id.contact_name);
        phonenum = (EditText) findViewById(R.id.contact_phone);
        pushData = (Button) findViewById(R.id.pushData);
        availableNum = (TextView) findViewById(R.id.availableNum);
        null_desc = (TextView) findViewById(R.id.null_desc);
        countlayout = (RelativeLayout) findViewById(R.id.countlayout);

        String data = intent.getStringExtra("data");
        LogUtils.i("data", data);

        try {
            JSONObject jsonObject = new JSONObject(data);
            orderNum = jsonObject.optString("orderNum");
            String checkStatus = jsonObject.optString("checkStatus");
            // When checkStatus is one of these three codes, the title chosen from index is
            // replaced by the detail title with the review result. This happens in both modes, and
            // any other value keeps the earlier title.
            if (checkStatus.equals("N")) {
                titleMuddleText.setText("售后详情-未通过");

            } else if (checkStatus.equals("Y")) {
                titleMuddleText.setText("售后详情-已通过");
            } else if (checkStatus.equals("INREVIEW")) {
                titleMuddleText.setText("售后详情-审核中");
            }
            chitemCode = jsonObject.optString("chitemCode");
            // parseInt runs only for a non-empty value, so a missing amount leaves amonut at 0. A
            // present value must be a plain integer string.
            if (!TextUtils.isEmpty(jsonObject.optString("amount"))) {
                amonut = Integer.parseInt(jsonObject.optString("amount"));
            }
            if (!TextUtils.isEmpty(jsonObject.optString("price"))) {
                price = Double.valueOf(jsonObject.optString("price"));
                priceTxt.setText("¥" + StringUtil.formateDouble(jsonObject.optString("price")));
            }

            // Read-only mode: the count buttons, the submit button and the empty-description hint
            // are hidden, and the quantity label shows the amount that was requested.
            if (index == 1) {
                count_add = (TextView) findViewById(R.id.count_add);
                count_add.setVisibility(View.GONE);
                count_minus = (TextView) findViewById(R.id.count_minus);
                count_minus.setVisibility(View.GONE);
                product_num.setText(jsonObject.optInt("getRefundAmount") + ""); // 申请数量
                pushData.setVisibility(View.GONE);
                null_desc.setVisibility(View.GONE);

                /**
                 * 联系人 电话 描述 不可编辑 直接显示
                 */
                person.setText(jsonObject.optString("contactPerson"));
                person.setEnabled(false);
                phonenum.setText(jsonObject.optString("phone"));
                phonenum.setEnabled(false);
                desc.setText(jsonObject.optString("refundDescribe"));
                desc.setEnabled(false);

                refundWay = jsonObject.optInt("refundWay"); // 1:退货 2:换货

                if (refundWay == 1) {
                    backItem.setText("退货");
                } else if (refundWay == 2) {
                    backItem.setText("换货");
                }

                // The one remaining option is styled as unselected and the other is hidden, so the
                // chosen way reads as plain text.
                backItem.setTextColor(getResources().getColor(R.color.gray));
                backItem.setBackgroundResource(R.drawable.white_bkg_border);
                changeItem.setVisibility(View.GONE);

            } else {
                // 初始化退货方式为 换货
                refundWay = 2;
                refundAmount = jsonObject.optInt("refundAmount"); // 最多可申请数量
                // The quantity starts at the maximum. For example, refundAmount 3 shows 3 and the
                // hint "at most 3". With 0 or less nothing is left to claim, so the counter is
                // hidden and the button and text fields are disabled.
                if (refundAmount > 0) {
                    availableNum.setText("(最多可申请" + refundAmount + "个)");
                    product_num.setText("" + refundAmount);
                } else {
                    countlayout.setVisibility(View.GONE);
                    availableNum.setText("(商品已全部申请售后)");
                    pushData.setBackgroundColor(Color.parseColor("#C0C0C0"));
                    pushData.setEnabled(false);
                    desc.setEnabled(false);
                    person.setEnabled(false);
                    phonenum.setEnabled(false);
                }
            }

            // Maps order state to a check stage. States 1 and 2 give "1", state 3 gives "2" and
            // state 4 gives "3". Any other state leaves refundCheckStatus null.
            switch (jsonObject.optInt("orderState")) {
                case 1:
                case 2:
                    refundCheckStatus = "1";
                    break;
                case 3:
                    refundCheckStatus = "2";
                    break;
                case 4:
                    refundCheckStatus = "3";
                    break;
            }

            // Title, size and color are stacked on three lines of one label.
            title.setText(jsonObject.optString("title") + "\n" + jsonObject.optString("size") + "\n"
                    + jsonObject.optString("color"));

            // A missing amount is shown as X0, not as an empty label.
            if (!TextUtils.isEmpty(jsonObject.optString("amount"))) {
                amount.setText("X" + jsonObject.optString("amount"));
            } else {
                amount.setText("X0");
            }

            ImageView img = (ImageView) findViewById(R.id.push_item_image);
            // The image is loaded only for a non-empty URL. Only then does tapping it open the
            // product detail page for the item's chitemCode.
            if (!TextUtils.isEmpty(jsonObject.optString("imageUrl"))) {
                ImageLoader.getInstance().displayImage(jsonObject.optString("imageUrl"), img, VolleyUtil.options);
                img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        StringUtil.skipDetailPage(AfterMarketPushActivity.this, jsonObject.optString("chitemCode"));
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        desc.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The editor action is consumed only when it comes with an Enter key event.
                // Actions without a key event return false and get default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        // Created once and reused by every submit. pushData sets its message each time before
        // showing it.
        dialog = new ProgressDialog(this);

    }

    /**
     * Lowers the displayed quantity by one, but not below 1. For example, 3 becomes 2, and 1 stays
     * 1.
     */
    public void minusNumber(View view) {
        if (index == 0) {
            commitNum = Integer.parseInt(product_num.getText().toString().trim());
            if (commitNum > 1) {
                commitNum--;
                product_num.setText(commitNum + "");
            }
        }

    }

    /**
     * Raises the displayed quantity by one, up to refundAmount. With refundAmount 3, a count of 2
     * becomes 3; at 3 a toast repeats the limit instead.
     */
    public void plusNumber(View view) {
        if (index == 0) {
            commitNum = Integer.parseInt(product_num.getText().toString().trim());
            if (commitNum < refundAmount) {
                commitNum++;
                product_num.setText(commitNum + "");
            } else {
                ToastCenterUtil.warningShowLong(getApplicationContext(), "超出数量！最多可申请" + refundAmount + "个。");
            }
        }

    }

    /**
     * 退货 换货切换
     */
    public void changeService(View view) {
        // Whichever option was tapped becomes refundWay (1 or 2) and is drawn white on red, while
        // the other is reset to gray on white. Clicks from any other view id change nothing.
        if (index == 0) {
            switch (view.getId()) {
                case R.id.back_item:
                    refundWay = 1;
                    backItem.setTextColor(getResources().getColor(R.color.white));
                    backItem.setBackgroundResource(R.drawable.red_bkg_border);

                    changeItem.setTextColor(getResources().getColor(R.color.gray));
                    changeItem.setBackgroundResource(R.drawable.white_bkg_border);

                    break;
                case R.id.change_item:
                    refundWay = 2;
                    changeItem.setTextColor(getResources().getColor(R.color.white));
                    changeItem.setBackgroundResource(R.drawable.red_bkg_border);

                    backItem.setTextColor(getResources().getColor(R.color.gray));
                    backItem.setBackgroundResource(R.drawable.white_bkg_border);
                    break;

            }
        }
    }

    public void pushData(View view) {
        if (index == 0) {
            custId = SystemUtil.getCustomerID(this);
            commitNum = Integer.parseInt(product_num.getText().toString().trim());
            // Only plain spaces become %20. Trimming first means leading and trailing spaces are
            // dropped, and a field made only of spaces ends up empty.
            refundDescribe = desc.getText().toString().trim().replace(" ", "%20");
            contactPerson = person.getText().toString().trim().replace(" ", "%20");
            phone = phonenum.getText().toString().trim();
            // Checks run in order (description, then name, then phone) and stop at the first
            // failure with its own toast. The phone must be non-empty and pass CheckUtil.isPhone.
            if (TextUtils.isEmpty(refundDescribe)) {
                ToastCenterUtil.warningShowLong(this, "请输入问题描述");
            } else if (TextUtils.isEmpty(contactPerson)) {
                ToastCenterUtil.warningShowLong(this, "请输入姓名");
            } else if (TextUtils.isEmpty(phone) || !CheckUtil.isPhone(phone)) {
                ToastCenterUtil.warningShowLong(this, "手机号为空或有误");
            } else {
                dialog.setMessage("提交...");
                // The dialog is cancelable, so back can close it. It is dismissed in
                // onSuccess and onFailure.
                dialog.setCancelable(true);
                dialog.show();
                String url = "https://api.mall.example/after-returnApply";
                // Carries the stored oauth id and token along with the order fields, quantity,
                // description, refund way, contact data and check stage.
                RequestParams params = new RequestParams();
                params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
                params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));

                params.addParameter("custId", custId);
                params.addParameter("orderNum", orderNum);
                params.addParameter("chitemCode", chitemCode);
                params.addParameter("custId", custId);
                params.addParameter("orderNum", orderNum);
                params.addParameter("chitemCode", chitemCode);
                params.addParameter("amount", "" + commitNum);
                params.addParameter("refundDescribe", refundDescribe);
                params.addParameter("refundWay", "" + refundWay);
                params.addParameter("contactPerson", contactPerson);
                params.addParameter("phone", phone);
                params.addParameter("refundCheckStatus", refundCheckStatus);

                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(this.getApplicationContext(), url, params, new ICallBack() {

                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("提交返回数据", jsonObject.toString());
                        dialog.dismiss();
                        // Status 0 shows the server's description and closes the screen. Any other
                        // status keeps the form open and shows the description in a dialog, so the
                        // user can edit and resubmit.
                        if (jsonObject.optInt("status") == 0) {
                            ToastCenterUtil.sucessShowLong(AfterMarketPushActivity.this,
                                    jsonObject.optString("description"));
                            finish();
                        } else {
                            DialogUtil.showCustomMsgDialog(AfterMarketPushActivity.this,
                                    jsonObject.optString("description"));
                        }
                    }

                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                        ToastCenterUtil.warningShowLong(AfterMarketPushActivity.this, "提交失败，请稍后重试");
                    }
                });
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity, rather than being consumed by a view, hide the soft
        // keyboard before normal handling.
        SystemUtils.hideInput(AfterMarketPushActivity.this);
        return super.onTouchEvent(event);
    }
}
