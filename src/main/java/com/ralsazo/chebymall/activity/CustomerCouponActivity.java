/*
 * Shows the customer's coupons in two categories, "mall" and "yangche", each split into an unused
 * tab and a used-or-expired tab, with one inflated cell per coupon added to a LinearLayout.
 * onResume reopens the current category through initCouponType, which restyles the category tabs
 * and calls exchangeShowCoupon for the unused tab. exchangeShowCoupon sets tag and passes that
 * category's flag and cached arrays to getDataAndShow. getDataAndShow either renders the cache or
 * fetches both arrays in one GET, which getResponse stores. couponType, tag, the two hasValue
 * flags and the four JSONArray caches are shared across these calls.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.ui.coupon.JifenguizeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerCouponActivity extends BaseActivity {

    private TextView coupon_mall;

    private TextView coupon_yangche;

    private TextView coupon_exchange;

    private ImageView backButton;

    /**
     * Holds "mall" or "yangche" and picks which flag and cache pair are read; it is kept across
     * onResume, so the last chosen category is the one reopened.
     */
    private String couponType = "mall";

    /**
     * Underline of the used tab, bound to coupon_used_view; it is set to bg_blue when tag is 1.
     */
    private View unusefulView;

    /**
     * Underline of the unused tab, bound to coupon_not_used_view; it is set to bg_blue when tag is
     * 0.
     */
    private View usefulView;
    private RelativeLayout tip;

    private RelativeLayout tip_shixiao;

    /**
     * 0 renders the valid list, 1 renders the invalid list; it is set only in exchangeShowCoupon
     * and also chooses styling and which empty tip appears.
     */
    private int tag = 0;

    /**
     * The four caches are null until a successful response for their category. optJSONArray also
     * leaves one null when its key is absent, and showCoupon treats that the same as an empty
     * list.
     */
    JSONArray validCouponTypeList = null;

    JSONArray invalidCouponTypeList = null;

    JSONArray validCarCouponTypeList = null;

    JSONArray invalidCarCouponTypeList = null;

    private RelativeLayout reload;

    private LinearLayout couponList;

    private TextView coupon_rule;

    /**
     * True once mall data has been received; hasValueCar is the same for yangche. Both gate the
     * early return in initCouponType and the cache path in getDataAndShow.
     */
    private boolean hasValue;

    private boolean hasValueCar;

    ScrollView coupon_scrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_customer_coupon);
        initView();
        backButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags are cleared on every resume, so initCouponType never takes its early return
        // here and the coupons are fetched again each time the screen becomes visible.
        coupon_scrollview.scrollTo(0, 0);
        hasValue = false;
        hasValueCar = false;
        if ("mall".equals(couponType)) {
            initCouponType(coupon_mall);
        }else{
            initCouponType(coupon_yangche);
        }
    }

    /**
     * Every view field is looked up here; onCreate calls it before onResume, and the other methods
     * would hit null fields without it.
     */
    public  void  initView(){
        coupon_scrollview = (ScrollView) findViewById(R.id.coupon_scrollview);
        coupon_yangche = (TextView) findViewById(R.id.coupon_yangche);
        coupon_exchange = (TextView)findViewById(R.id.coupon_exchange);
        coupon_mall = (TextView)findViewById(R.id.coupon_mall);
        coupon_rule = (TextView)findViewById(R.id.coupon_rule);
        backButton = (ImageView)findViewById(R.id.image_back);
        usefulView = findViewById(R.id.coupon_not_used_view);
        unusefulView = findViewById(R.id.coupon_used_view);
        tip = (RelativeLayout) findViewById(R.id.customer_coupon_tip);
        tip_shixiao = (RelativeLayout) findViewById(R.id.customer_couponshixiao_tip);
        reload = (RelativeLayout) findViewById(R.id.customer_coupon_reload);
        couponList = (LinearLayout) findViewById(R.id.coupon_list);
    }

    /**
     * Returns early only when the chosen category is already showing and loaded. Otherwise it
     * gives the chosen tab a white background with bg_blue text and the other tab a corner
     * drawable, shows the rule link only for yangche, and always resets to the unused tab. Ids
     * other than these two do nothing.
     */
    public void initCouponType(View v){
        switch (v.getId()){
            case R.id.coupon_mall:
                if("mall".equals(couponType) && hasValue){
                    return;
                }
                coupon_mall.setBackgroundColor(getResources().getColor(R.color.white));
                coupon_mall.setTextColor(getResources().getColor(R.color.bg_blue));
                coupon_yangche.setBackground(getResources().getDrawable(R.drawable.red_right_corner));
                coupon_yangche.setTextColor(getResources().getColor(R.color.white));
                coupon_rule.setVisibility(View.GONE);
                couponType = "mall";
                exchangeShowCoupon(findViewById(R.id.coupon_not_used));
                break;
            case R.id.coupon_yangche:
                if("yangche".equals(couponType) && hasValueCar){
                    return;
                }
                coupon_mall.setBackground(getResources().getDrawable(R.drawable.red_left_corner));
                coupon_mall.setTextColor(getResources().getColor(R.color.white));
                coupon_yangche.setBackgroundColor(getResources().getColor(R.color.white));
                coupon_yangche.setTextColor(getResources().getColor(R.color.bg_blue));
                coupon_rule.setVisibility(View.VISIBLE);
                couponType = "yangche";
                exchangeShowCoupon(findViewById(R.id.coupon_not_used));
                break;
        }
    }


    /**
     * Ids other than coupon_not_used and coupon_used leave tag and the underlines as they were,
     * but the list is still redrawn for the current tag.
     */
    public void exchangeShowCoupon(View view){

        coupon_scrollview.scrollTo(0, 0);

        switch (view.getId()){
            case R.id.coupon_not_used:
                //未使用
                usefulView.setBackgroundResource(R.color.bg_blue);
                unusefulView.setBackgroundResource(R.color.under_line);
                tag = 0;
                break;
            case R.id.coupon_used:
                //已使用
                unusefulView.setBackgroundResource(R.color.bg_blue);
                usefulView.setBackgroundResource(R.color.under_line);
                tag = 1;
                break;
        }
        // The flag and arrays are read at call time, so they are the values left by the most
        // recent stored response for that category.
        if("mall".equals(couponType)){
            //优惠券
            getDataAndShow(hasValue, validCouponTypeList, invalidCouponTypeList);
        }else{
            //养车券
            getDataAndShow(hasValueCar, validCarCouponTypeList, invalidCarCouponTypeList);
        }
    }


    private void getDataAndShow(boolean ifhasValue, JSONArray valid, JSONArray invalid){
        // The list is cleared before either branch, so cells from the previous tab or category do
        // not stay visible while a request is in flight.
        couponList.removeAllViews();
        if(ifhasValue){
            //请求过数据
            reload.setVisibility(View.GONE);
            switch (tag){
                case 0:
                    //未使用
                    showCoupon(valid);
                    break;
                case 1:
                    //已使用
                    showCoupon(invalid);
                    break;
            }
        }else{
            //没有请求过数据
            if(!SystemUtil.isNetworkConnected(this)){
                reload.setVisibility(View.VISIBLE);
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(!SystemUtil.isNetworkConnected(CustomerCouponActivity.this)){
                            ToastCenterUtil.warningShowShort(CustomerCouponActivity.this, getResources().getString(R.string.network_connected_error));
                            return;
                        }
                        exchangeShowCoupon(findViewById(R.id.coupon_not_used));
                    }
                });
                return;
            }
            String custId = SystemUtil.getCustomerID(this);
            RequestParams params = new RequestParams();
            // custid is always sent; source is added only for the yangche category, so the mall
            // request carries no source.
            params.addParameter("custid", custId);
            if("yangche".equals(couponType)){
                params.addParameter("source", "养车");
            }
            // Captures the category at send time. If the user switches before the reply arrives,
            // for example mall requested and then yangche tapped, the mall result is dropped
            // instead of being stored as yangche data. hasValue then stays false, so returning to
            // mall fetches again.
            final String requestType = couponType;
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(this, "https://api.mall.example/coupon-getCouponByCustId", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    if (requestType.equals(couponType)) {
                        getResponse(jsonObject);
                    }
                }

                @Override
                public void onFailure() {
                    if (!requestType.equals(couponType)) {
                        return;
                    }
                    // After a failure, the retry click calls exchangeShowCoupon without the
                    // network check used in the offline branch.
                    ToastCenterUtil.warningShowShort(CustomerCouponActivity.this, getResources().getString(R.string.network_connected_error));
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

    /**
     * Status 0 stores both arrays for the current category, sets its flag and renders the array
     * matching tag. Any other status shows the empty tip and the server's description, and leaves
     * the flag false so the next visit retries.
     */
    public void getResponse(JSONObject jsonObject){

        reload.setVisibility(View.GONE);

        if (jsonObject.optInt("status")== 0){
            if("mall".equals(couponType)){
                validCouponTypeList = null;
                invalidCouponTypeList = null;
                validCouponTypeList = jsonObject.optJSONObject("response").optJSONArray("validCouponTypeList");
                invalidCouponTypeList = jsonObject.optJSONObject("response").optJSONArray("invalidCouponTypeList");
                hasValue = true;
                switch (tag){
                    case 0:
                        showCoupon(validCouponTypeList);
                        break;
                    case 1:
                        showCoupon(invalidCouponTypeList);
                        break;

                }
            }else{
                validCarCouponTypeList = null;
                invalidCarCouponTypeList = null;
                validCarCouponTypeList = jsonObject.optJSONObject("response").optJSONArray("validCouponTypeList");
                invalidCarCouponTypeList = jsonObject.optJSONObject("response").optJSONArray("invalidCouponTypeList");
                hasValueCar = true;
                switch (tag){
                    case 0:
                        showCoupon(validCarCouponTypeList);
                        break;
                    case 1:
                        showCoupon(invalidCarCouponTypeList);
                        break;

                }


            }

        }else{
            diaplayTip();
            ToastCenterUtil.errorShowShort(this, jsonObject.optString("description"));
        }
    }

    /**
     * Empty state: the exchange entry is hidden and only the tip for the current tab is shown,
     * customer_coupon_tip for unused and customer_couponshixiao_tip for used.
     */
    public void diaplayTip(){
        coupon_exchange.setVisibility(View.GONE);
        if(tag == 0){
            tip_shixiao.setVisibility(View.GONE);
            tip.setVisibility(View.VISIBLE);
        }else{
            tip.setVisibility(View.GONE);
            tip_shixiao.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or zero-length list shows the empty tip. Otherwise both tips are hidden and one
     * coupon_cell_combination cell is inflated and added per element, in array order.
     */
    private void  showCoupon(JSONArray list){
        couponList.removeAllViews();

        LayoutInflater layoutInflater = getLayoutInflater();

        if(list == null || list.length() == 0){
            diaplayTip();
        }else{
            tip.setVisibility(View.GONE);
            tip_shixiao.setVisibility(View.GONE);
            for(int i=0; i<list.length();i++){
                View view = layoutInflater.inflate(
                        R.layout.coupon_cell_combination, couponList, false);
                final JSONObject data = list.optJSONObject(i);
                TextView type = (TextView) view.findViewById(R.id.coupon_type);
                TextView desc = (TextView) view.findViewById(R.id.coupon_desc);
                TextView date = (TextView) view.findViewById(R.id.coupon_date);
                TextView price = (TextView) view.findViewById(R.id.coupon_price);
                TextView seriestype = (TextView) view.findViewById(R.id.coupon_seriestype);
                TextView discount = (TextView) view.findViewById(R.id.coupon_discount);
                ImageView unusefultype = (ImageView) view.findViewById(R.id.coupon_unusefultype);
                RelativeLayout couponTypeBackground = (RelativeLayout) view.findViewById(R.id.coupon_bkg);
                // Unused coupons get category-specific colours and background. coupon_exchange is
                // made visible here, so the exchange entry appears only when the unused list has
                // at least one coupon.
                if(tag == 0) {
                    //修改背景
                    if ("mall".equals(couponType)) {
                        couponTypeBackground.setBackground(getResources().getDrawable(R.mipmap.yhq_background));
                        type.setTextColor(getResources().getColor(R.color.coupon_mall_text));
                        price.setTextColor(getResources().getColor(R.color.coupon_mall_text));
                        seriestype.setTextColor(getResources().getColor(R.color.coupon_mall_text));
                        desc.setTextColor(Color.BLACK);
                        date.setTextColor(Color.BLACK);
                        discount.setTextColor(Color.BLACK);


                    }else {
                        //养车券
                        //修改背景
                        couponTypeBackground.setBackground(getResources().getDrawable(R.mipmap.yangchequan));
                        //文字颜色
                        type.setTextColor(getResources().getColor(R.color.coupon_mall_car));
                        price.setTextColor(getResources().getColor(R.color.coupon_mall_car));
                        seriestype.setTextColor(getResources().getColor(R.color.coupon_mall_car));
                        //文字颜色
                        desc.setTextColor(Color.BLACK);
                        date.setTextColor(Color.BLACK);
                        discount.setTextColor(Color.BLACK);
                    }
                    unusefultype.setVisibility(View.GONE);
                    // coupon_exchange is an activity-level view, so it ends up in the state set by
                    // the last cell styled.
                    coupon_exchange.setVisibility(View.VISIBLE);
                } else {
                    //失效券设置背景
                    couponTypeBackground.setBackground(getResources().getDrawable(R.mipmap.sxq_background));
                    //失效文字置灰色
                    type.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    desc.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    date.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    price.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    seriestype.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    discount.setTextColor(getResources().getColor(R.color.coupon_mall_unuseful));
                    coupon_exchange.setVisibility(View.GONE);
                    unusefultype.setVisibility(View.VISIBLE);

                }
                // optString yields an empty string for a missing key, so such a line shows only
                // its "·" prefix.
                type.setText(data.optString("name"));
                desc.setText("·" + data.optString("desc"));
                date.setText("·" + data.optString("endTime"));
                discount.setText("·" + data.optString("limit"));
                price.setText(data.optString("value"));
                //1=已使用，其余显示已过期
                String useStatus = data.optString("useStatus");
                if("1".equals(useStatus))
                {
                    unusefultype.setImageDrawable(getResources().getDrawable(R.mipmap.yishiyong));
                }else
                {
                    unusefultype.setImageDrawable(getResources().getDrawable(R.mipmap.yiguoqi));
                }

                // seriesType "0", "1" or "2" sets the unit label next to the price; any other
                // value leaves the label as the layout inflated it.
                switch (data.optString("seriesType")){
                    case "0":
                        seriestype.setText("¥");
                        break;
                    case "1":
                        seriestype.setText("折");
                        break;
                    case "2":
                        seriestype.setText("减");
                        break;
                }

                couponList.addView(view);
            }
        }
    }

    /**
     * Opens JifenguizeActivity with the extra type set to "use"; the coupon_rule view is visible
     * only in the yangche category.
     */
    public void useRuleOnclick(View v){
        Intent intent = new Intent(this, JifenguizeActivity.class);
        intent.putExtra("type", "use");
        startActivity(intent);
    }

    public void exchangeOnClick(View v){
        Intent intent = new Intent(this, CouponListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
