/*
 * Shows the customer's own coupons under two tabs, not-used and invalid, fetched from
 * coupon-getCouponByCustId. onResume clears the cache flag and selects the not-used tab through
 * exchangeShowCoupon, which sets tag and the tab underline colours, then calls getDataAndShow.
 * That method either renders the cached valid or invalid array for the current tag or, with
 * nothing cached, requests both arrays at once. getResponse stores the two arrays, marks them
 * cached and renders the one matching tag; showCoupon builds styled cards or shows the tip for the
 * current tab. Tab switches after a successful fetch use the cache and make no request.
 */
package com.ralsazo.yangche.ui.coupon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class CouponListInYangcheActivity extends BaseActivity {

    TextView title_muddle_text;

    private LinearLayout couponList;

    private RelativeLayout tip;

    private RelativeLayout tip_shixiao;

    private RelativeLayout reload;

    private View usefulView;

    private View unusefulView;

    /**
     * Chooses whether the source parameter is sent and which background and colours not-used cards
     * get.
     */
    private String couponType = "yangche";

    ImageView image_back;

    /**
     * 0 means the not-used tab, 1 the invalid tab; getDataAndShow, getResponse, diaplayTip and
     * showCoupon all read it.
     */
    private int tag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_customer_coupon_y);

        initView();

    }

    @Override
    public void initView() {

        title_muddle_text = (TextView) findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("所有优惠券");

        usefulView = findViewById(R.id.coupon_not_used_view);
        unusefulView = findViewById(R.id.coupon_used_view);
        tip = (RelativeLayout) findViewById(R.id.customer_coupon_tip);
        tip_shixiao = (RelativeLayout) findViewById(R.id.customer_couponshixiao_tip);
        reload = (RelativeLayout) findViewById(R.id.customer_coupon_reload);
        couponList = (LinearLayout) findViewById(R.id.coupon_list);
        image_back = (ImageView) findViewById(R.id.image_back);
        image_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag makes every return to this screen fetch fresh lists, for example after
        // coming back from the exchange screen.
        hasValueCar = false;
        // Passes the not-used tab view so the switch below matches its id and sets tag to 0.
        exchangeShowCoupon(findViewById(R.id.coupon_not_used));
    }

    /**
     * 切换显示未使用/已失效优惠券
     * 
     * @param view
     */
    public void exchangeShowCoupon(View view) {
        // Any other view id leaves tag and the underline colours unchanged and only redisplays.
        switch (view.getId()) {
            case R.id.coupon_not_used:
                usefulView.setBackgroundResource(R.color.bg_blue);
                unusefulView.setBackgroundResource(R.color.under_line);
                tag = 0;
                break;

            case R.id.coupon_used:
                unusefulView.setBackgroundResource(R.color.bg_blue);
                usefulView.setBackgroundResource(R.color.under_line);
                tag = 1;
                break;
            default:
                break;
        }
        // Passes the cache flag and both cached arrays, so a tab switch after a successful fetch
        // needs no network.
        getDataAndShow(hasValueCar, validCarCouponTypeList, invalidCarCouponTypeList);
    }

    /**
     * Valid and invalid coupon arrays from the last successful response; null until then or when
     * the response lacks the key.
     */
    JSONArray validCarCouponTypeList = null;

    JSONArray invalidCarCouponTypeList = null;

    private boolean hasValue = false;
    /**
     * True once getResponse has stored both arrays; onResume resets it.
     */
    private boolean hasValueCar = false;

    private void getDataAndShow(boolean ifhasValue, JSONArray valid, JSONArray invalid) {
        // The old cards are removed before either the cached or the fetched path runs.
        couponList.removeAllViews();
        if (ifhasValue) {
            reload.setVisibility(View.GONE);
            switch (tag) {
                case 0:
                    showCoupon(valid);
                    break;
                case 1:
                    showCoupon(invalid);
                    break;
            }
        } else {
            if (!isNetworkConnected(this)) {
                reload.setVisibility(View.VISIBLE);
                reload.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // The retry rechecks the network, toasts an error if still offline, and
                        // otherwise restarts from the not-used tab, so a user on the invalid tab
                        // is moved back to tag 0.
                        if (!BaseActivity.isNetworkConnected(CouponListInYangcheActivity.this)) {
                            ToastUtil.showShort(CouponListInYangcheActivity.this, getResources().getString(
                                    R.string.network_connected_error));
                        } else {
                            exchangeShowCoupon(findViewById(R.id.coupon_not_used));
                        }
                    }
                });
            } else {
                String custId = getCustomerID(this);
                RequestParams params = new RequestParams();
                // The customer id is sent under the lowercase key custid.
                params.addParameter("custid", custId);
                // The source parameter is only added when couponType is "yangche".
                if ("yangche".equals(couponType)) {
                    params.addParameter("source", "养车");
                }
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                String url = getSharedPreferences("baseurl", Context.MODE_PRIVATE).getString("base_url", "");
                httpUtils.sendGETRequest(this, url + "coupon-getCouponByCustId", params,
                        new ICallBack() {

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                getResponse(jsonObject);
                            }

                            @Override
                            public void onFailure() {
                                // On failure the retry also restarts at the not-used tab, but it
                                // makes no network check before requesting again.
                                reload.setVisibility(View.VISIBLE);
                                reload.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        exchangeShowCoupon(findViewById(R.id.coupon_not_used));
                                    }
                                });
                            }
                        });
            }
        }

    }

    /**
     * The cache flag is only set on status 0, so after an error status the next tab switch
     * requests again.
     */
    public void getResponse(JSONObject jsonObject) {
        reload.setVisibility(View.GONE);
        if (jsonObject.optInt("status") == 0) {
            // Both arrays are reset before reading, so a key missing from this response leaves
            // null rather than an older list.
            validCarCouponTypeList = null;
            invalidCarCouponTypeList = null;
            validCarCouponTypeList = jsonObject.optJSONObject("response").optJSONArray("validCouponTypeList");
            invalidCarCouponTypeList = jsonObject.optJSONObject("response").optJSONArray(
                    "invalidCouponTypeList");
            hasValueCar = true;
            switch (tag) {
                case 0:
                    showCoupon(validCarCouponTypeList);
                    break;
                case 1:
                    showCoupon(invalidCarCouponTypeList);
                    break;
                default:
                    break;
            }
        } else {
            diaplayTip();
            ToastUtil.showShort(CouponListInYangcheActivity.this, jsonObject.optString("description"));
        }
    }

    /**
     * Exactly one of the two tips is shown, chosen by tag, and the other is hidden.
     */
    public void diaplayTip() {
        if (tag == 0) {
            tip_shixiao.setVisibility(View.GONE);
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
            tip_shixiao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty array shows the tip for the current tab; otherwise both tips are hidden
     * before cards are built.
     */
    private void showCoupon(JSONArray list) {
        couponList.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        if (list == null || list.length() == 0) {
            diaplayTip();
        } else {
            tip.setVisibility(View.GONE);
            tip_shixiao.setVisibility(View.GONE);
            for (int i = 0; i < list.length(); i++) {
                View view = layoutInflater.inflate(R.layout.coupon_cell_combination, couponList, false);
                final JSONObject data = list.optJSONObject(i);
                TextView type = (TextView) view.findViewById(R.id.coupon_type);
                TextView desc = (TextView) view.findViewById(R.id.coupon_desc);
                TextView date = (TextView) view.findViewById(R.id.coupon_date);
                TextView price = (TextView) view.findViewById(R.id.coupon_price);
                TextView seriestype = (TextView) view.findViewById(R.id.coupon_seriestype);
                TextView discount = (TextView) view.findViewById(R.id.coupon_discount);
                ImageView unusefultype = (ImageView) view.findViewById(R.id.coupon_unusefultype);
                RelativeLayout couponTypeBackground = (RelativeLayout) view.findViewById(R.id.coupon_bkg);

                // Not-used cards get the couponType background and colours and hide the status
                // image; invalid cards are greyed throughout and show it.
                if (tag == 0) {

                    if ("mall".equals(couponType)) {
                        couponTypeBackground.setBackground(getResources().getDrawable(
                                R.drawable.yhq_background));
                        type.setTextColor(getResources().getColor(R.color.coupon_mall_text));
                        price.setTextColor(getResources().getColor(R.color.coupon_mall_text));
                        seriestype.setTextColor(getResources().getColor(R.color.coupon_mall_text));
                        desc.setTextColor(Color.BLACK);
                        date.setTextColor(Color.BLACK);
                        discount.setTextColor(Color.BLACK);
                    } else {
                        couponTypeBackground.setBackground(getResources().getDrawable(R.drawable.yangchequan));
                        type.setTextColor(getResources().getColor(R.color.coupon_mall_car));
                        price.setTextColor(getResources().getColor(R.color.coupon_mall_car));
                        seriestype.setTextColor(getResources().getColor(R.color.coupon_mall_car));
                        desc.setTextColor(Color.BLACK);
                        date.setTextColor(Color.BLACK);
                        discount.setTextColor(Color.BLACK);
                    }

                    unusefultype.setVisibility(View.GONE);
                } else {
                    couponTypeBackground.setBackground(getResources()
                            .getDrawable(R.drawable.sxq_background));
                    type.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    desc.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    date.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    price.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    seriestype.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    discount.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    unusefultype.setVisibility(View.VISIBLE);
                }
                // Fields the entry lacks are shown as empty text after the prefix, since optString
                // falls back to an empty string.
                type.setText(data.optString("name"));
                desc.setText("·" + data.optString("desc"));

                date.setText("·" + data.optString("endTime"));
                discount.setText("·" + data.optString("limit"));
                price.setText(data.optString("value"));

                // useStatus "1" picks the used image and every other value the expired one; the
                // image is set on every card even though it stays hidden on the not-used tab.
                String useStatus = data.optString("useStatus");
                if ("1".equals(useStatus)) {
                    unusefultype.setImageDrawable(getResources().getDrawable(R.drawable.yishiyong));
                } else {
                    unusefultype.setImageDrawable(getResources().getDrawable(R.drawable.yiguoqi));
                }

                // optString never returns null, so this string switch cannot throw; "0" shows ¥,
                // "1" 折, "2" 减, and any other value leaves the layout's own text.
                switch (data.optString("seriesType")) {
                    case "0":
                        seriestype.setText("¥");
                        break;
                    case "1":
                        seriestype.setText("折");
                        break;
                    case "2":
                        seriestype.setText("减");
                        break;
                    default:
                        break;
                }

                couponList.addView(view);
            }
        }

    }

    /**
     * 积分使用规则
     * 
     * @param v
     */
    public void useRuleOnclick(View v) {
        // Opens the points rules screen with the extra type set to "use".
        Intent intent = new Intent(this, JifenguizeActivity.class);
        intent.putExtra("type", "use");
        startActivity(intent);
    }

    /**
     * 兑换
     * 
     * @param v
     */
    public void exchangeOnClick(View v) {
        // Opens the coupon list screen; because onResume clears the cache flag, both lists are
        // fetched again on return.
        Intent intent = new Intent(this, CouponListCopyActivity.class);
        startActivity(intent);
    }

    /**
     * Any click routed to this handler closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The context argument is ignored; the id is read from the application singleton and sent as
     * custid in the list request.
     */
    public String getCustomerID(Context context) {
        String customerID = AppAplication.getInstance().getUserId_2();
        return customerID;
    }

}
