/*
 * Shows a list of coupons from the server's coupon-couponList endpoint and lets a logged-in user
 * claim one by tapping its card. onCreate binds the title, back button, tip panel, reload panel
 * and list container, hides the tabs view, then calls getData. getData either shows a reload panel
 * that retries itself when offline, or sends a GET request whose success callback fills the list
 * through showCoupon or shows the tip. Each card's click handler passes that coupon's ruleId to
 * getCoupon, which sends the customer id and OAuth token to coupon-chooseCoupon and toasts the
 * server's reply. Both requests build their URL from the "base_url" entry of the "baseurl" shared
 * preferences.
 */
package com.ralsazo.yangche.ui.coupon;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.ui.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponListCopyActivity extends BaseActivity {

    private Button backButton;

    private LinearLayout couponList;

    private RelativeLayout tip;

    private TextView titleMuddleText;

    private RelativeLayout reload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_all_coupon);
        // 标题
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("优惠券");
        // 返回
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tip = (RelativeLayout) findViewById(R.id.coupon_tip);
        reload = (RelativeLayout) findViewById(R.id.coupon_reload);
        couponList = (LinearLayout) findViewById(R.id.all_coupon);
        // Hides the tabs view so only the single coupon list shows.
        findViewById(R.id.coupon_tabs).setVisibility(View.GONE);
        // 请求优惠券列表
        getData();
    }

    /**
     * Offline, the list is cleared and the reload panel is shown, and its click calls getData
     * again, so every tap rechecks the network before requesting.
     */
    @Override
    public void getData() {
        if (!isNetworkConnected(this)) {
            couponList.removeAllViews();
            reload.setVisibility(View.VISIBLE);
            reload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getData();
                }
            });
        } else {
            String url = getSharedPreferences("baseurl", Context.MODE_PRIVATE).getString("base_url", "") + "coupon-couponList";
            // The list request carries no parameters.
            RequestParams params = new RequestParams();

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();

            httpUtils.sendGETRequest(CouponListCopyActivity.this, url, params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // A response arrived, so the reload panel is hidden before the result is
                    // judged.
                    reload.setVisibility(View.GONE);
                    // Status 0 is treated as success; any other status shows the tip and toasts
                    // the server's description text.
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray list = jsonObject.optJSONObject("response").optJSONArray("mapList");
                        // A missing or empty mapList shows the tip instead of building cards.
                        if (list != null && list.length() > 0) {
                            showCoupon(list);
                        } else {
                            tip.setVisibility(View.VISIBLE);
                        }
                    } else {
                        tip.setVisibility(View.VISIBLE);
                        ToastUtil.showShort(CouponListCopyActivity.this, jsonObject.optString("description"));
                    }
                }

                @Override
                public void onFailure() {
                    // A failed request only shows the tip; the reload panel is not offered here.
                    tip.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showCoupon(JSONArray list) {
        Log.i("couponlistin", list.toString());
        // Clearing first keeps a second call from adding a duplicate set of cards.
        couponList.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        for (int i = 0; i < list.length(); i++) {
            // Inflated with the list as parent for layout params but not attached; addView at the
            // end of the loop attaches it.
            View view = layoutInflater.inflate(R.layout.coupon_cell, couponList, false);
            final JSONObject data = list.optJSONObject(i);
            TextView type = (TextView) view.findViewById(R.id.coupon_type);
            TextView desc = (TextView) view.findViewById(R.id.coupon_desc);
            desc.setVisibility(View.VISIBLE);
            TextView date = (TextView) view.findViewById(R.id.coupon_date);
            TextView price = (TextView) view.findViewById(R.id.coupon_price);
            TextView coupon_afford = (TextView) view.findViewById(R.id.coupon_afford);
            TextView coupon_discount = (TextView) view.findViewById(R.id.coupon_discount);
            coupon_afford.setVisibility(View.GONE);
            RelativeLayout couponTypeBackground = (RelativeLayout) view.findViewById(R.id.coupon_bkg);

            String description = data.optString("description");
            type.setText(description);
            desc.setText("· " + data.optString("condition"));
            date.setText("· 有效期至" + data.optString("endDate"));

            String priceText = data.optString("price");
            // Drops the last character of the price string, so "12345" shows as "1234".
            price.setText(priceText.substring(0, priceText.length() - 1));

            couponTypeBackground.setBackgroundResource(R.drawable.yhq_background);

            // The unit symbol comes from the description text: containing 折扣 gives 折, otherwise
            // containing both 满 and 可用 gives 减, else ¥; for example "满100可用" shows 减.
            if (description.contains("折扣")) {
                coupon_discount.setText("折");
            } else {
                if (description.contains("满") && description.contains("可用")) {
                    coupon_discount.setText("减");
                } else
                    coupon_discount.setText("¥");
            }

            // data is final so this handler claims the coupon of its own row; with no customer id
            // it toasts a login prompt instead of requesting.
            couponTypeBackground.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(getCustomerID(CouponListCopyActivity.this))) {
                        getCoupon(data.optString("ruleId"));
                    } else {
                        ToastUtil.showShort(CouponListCopyActivity.this, "请先登录");
                    }
                }
            });
            couponList.addView(view);
        }
    }

    /**
     * Sends the customer id twice, as oauthId and custId, with the access token and the chosen
     * ruleId.
     */
    private void getCoupon(String ruleId) {

        // Any exception thrown while building or sending the request is logged and reported with
        // the same failure toast as a failed request.
        try {
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", getCustomerID(this));
            params.addParameter("oauth_token", getOauthToken(this));
            params.addParameter("custId", getCustomerID(this));
            params.addParameter("ruleId", ruleId);

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();

            String url = getSharedPreferences("baseurl", Context.MODE_PRIVATE).getString("base_url", "");

            httpUtils.sendGETRequest(CouponListCopyActivity.this, url + "coupon-chooseCoupon", params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The server's description is toasted whatever the status, so both success and
                    // refusal messages reach the user.
                    ToastUtil.showShort(CouponListCopyActivity.this, jsonObject.optString("description"));
                }

                @Override
                public void onFailure() {
                    ToastUtil.showShort(CouponListCopyActivity.this, "领取失败！");
                }
            });
        } catch (Exception e) {
            Log.e("CouponListCopyActivity", "getCoupon", e);
            ToastUtil.showShort(CouponListCopyActivity.this, "领取失败！");
        }
    }

    /**
     * The context argument is ignored; the id is read from the application singleton.
     */
    public String getCustomerID(Context context) {
        String customerID = AppAplication.getInstance().getUserId_2();
        return customerID;
    }

    /**
     * Static and context-free; reads the access token from the application's token object.
     */
    public static String getOauthToken(Context context) {
        String accessToken = AppAplication.getInstance().getToken().getAccess_token();
        return accessToken;
    }

}
