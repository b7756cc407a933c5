/*
 * Lists the coupons the caller passes in as JSON and lets the user pick at most one per store,
 * returning the chosen ids. showCoupon inflates one row per entry of response.listCouM. It writes
 * each coupon's id, store id, expiry flag and series type into that row's views, so the rows
 * themselves hold the selection state in a hidden CheckBox. onClick toggles that CheckBox, and
 * unCheckAllCoupon first clears other rows of the same store. onDone runs from the back button,
 * joins the checked ids with commas and finishes with RESULT_OK.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectableCouponActivity extends BaseActivity implements View.OnClickListener{

    String couponId = "";  //传过来的已选优惠券ID
    /**
     * When true, no coupon can be newly checked, though checked ones can still be cleared.
     */
    boolean hasSelectedPromotionPlan;
    /**
     * Ids split from the incoming couponId; stays null when that string is empty, so no row starts
     * checked.
     */
    String[] selectedCouponId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_selectable_coupon);
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back always returns a result, with an empty couponId when nothing is checked.
                onDone();
            }
        });
        TextView title = (TextView)findViewById(R.id.title_muddle_text);
        title.setText("可用优惠券");
        Button right = (Button)findViewById(R.id.title_right_button);
        right.setVisibility(View.GONE);

        Intent intent = getIntent();
        String couponData = intent.getStringExtra("couponData");

        // Defaults to true when the extra is absent, which blocks every new selection.
        hasSelectedPromotionPlan = intent.getBooleanExtra("hasSelectedPromotionPlan",true);
        couponId = intent.getStringExtra("couponId");  //传过来的已选优惠券ID
        if(!"".equals(couponId)){
            selectedCouponId =  couponId.split(",");
        }
        showCoupon(couponData);
    }

    public void onClick(View view){
        // The clicked background or checkbox image is expected to sit directly in the row's
        // RelativeLayout, where the hidden CheckBox and store id live.
        RelativeLayout parent = (RelativeLayout)view.getParent();
        CheckBox isSelected = (CheckBox)parent.findViewById(R.id.isSelected);
        // Unchecking is always allowed and needs no store check.
        if(isSelected.isChecked()){
            isSelected.setChecked(false);
            ImageView checkBox = (ImageView)parent.findViewById(R.id.checkBox);
            checkBox.setImageResource(R.mipmap.common_check_box);
        }else{
            TextView seriesTypeView = (TextView)parent.findViewById(R.id.seriesType);

            if(hasSelectedPromotionPlan){
                StringUtil.showToast(this, "该优惠券不能与优惠计划同时使用");
                return;
            }else {
                TextView tv_store_id = (TextView)parent.findViewById(R.id.tv_store_id);
                String storeId = tv_store_id.getText().toString();

                // Clears the store's other rows before checking this one, so each store keeps at
                // most one checked coupon. With rows A and B for store 5 and A checked, tapping B
                // leaves only B checked; rows of store 7 are untouched.
                unCheckAllCoupon(storeId);
                isSelected.setChecked(true);
                ImageView checkBox = (ImageView)parent.findViewById(R.id.checkBox);
                checkBox.setImageResource(R.mipmap.common_checked_box);
            }


        }


    }

    /**
     * 取消同一门店的优惠券选择
     */
    private void unCheckAllCoupon(String storeId) {
        LinearLayout couponContainer = (LinearLayout)findViewById(R.id.couponContainer);
        // Compares the store id text, so rows with an empty store id all count as one store.
        for(int i=0;i<couponContainer.getChildCount();i++){
            LinearLayout couponItemView = (LinearLayout)couponContainer.getChildAt(i);
            TextView tv_store_id = (TextView)couponItemView.findViewById(R.id.tv_store_id);
            String store_id = tv_store_id.getText().toString();
            //同一门店的优惠券全部取消选择
            if(store_id.equals(storeId)){
                CheckBox isSelected = (CheckBox)couponItemView.findViewById(R.id.isSelected);
                isSelected.setChecked(false);
                ImageView checkBox = (ImageView)couponItemView.findViewById(R.id.checkBox);
                checkBox.setImageResource(R.mipmap.common_check_box);
            }

        }
    }

    private void onDone(){
        String couponId = "";
        LinearLayout couponContainer = (LinearLayout)findViewById(R.id.couponContainer);
        // Collects every checked row in list order, each id followed by a comma.
        for(int i=0;i<couponContainer.getChildCount();i++){
            LinearLayout couponItemView = (LinearLayout)couponContainer.getChildAt(i);
            CheckBox isSelected = (CheckBox)couponItemView.findViewById(R.id.isSelected);
            if(isSelected.isChecked()){
                TextView couponIdView = (TextView)couponItemView.findViewById(R.id.couponId);
                couponId += couponIdView.getText().toString() + ",";
            }
        }
        Intent intent = new Intent();
        // A non-empty string has its trailing comma dropped, e.g. "12,15," becomes "12,15"; with
        // nothing checked an empty couponId is returned.
        if(!"".equals(couponId)){
            if(!"".equals(couponId)){
                intent.putExtra("couponId", couponId.substring(0,couponId.length()-1));
            }else {
                intent.putExtra("couponId", couponId);
            }
            Log.i("ci", couponId);
        }else {
            intent.putExtra("couponId", couponId);
            Log.i("ci", couponId);
        }
        setResult(RESULT_OK,intent);
        finish();
    }
    private void showCoupon(String couponData){
        try {
            // An empty payload shows the empty-data view instead of the list; a JSON parse failure
            // is only printed and leaves the page as it is.
            if(!"".equals(couponData)){
                Log.i("couponData",couponData);
                JSONObject jsonObject = new JSONObject(couponData);
                JSONArray couponList = jsonObject.optJSONObject("response").optJSONArray("listCouM");
                LinearLayout couponContainer = (LinearLayout)findViewById(R.id.couponContainer);
                LayoutInflater inflater = getLayoutInflater();
                for(int i=0;i<couponList.length();i++){
                    JSONObject coupon = couponList.optJSONObject(i);
                    View couponView = inflater.inflate(R.layout.coupon_cell, couponContainer,false);
                    TextView coupon_type = (TextView)couponView.findViewById(R.id.coupon_type);
                    coupon_type.setText(coupon.optString("description"));
                    String condition = coupon.optString("condition");
                    TextView coupon_desc = (TextView)couponView.findViewById(R.id.coupon_desc);
                    coupon_desc.setText("· "+condition);
                    TextView coupon_afford = (TextView)couponView.findViewById(R.id.coupon_afford);
                    coupon_afford.setVisibility(View.GONE);
                    coupon_desc.setVisibility(View.VISIBLE);
                    String date = coupon.optString("date");
                    // Keeps the last ten characters of the date for the expiry text, so the value
                    // must be at least that long.
                    date = date.substring(date.length()-10,date.length());
                    TextView coupon_date = (TextView)couponView.findViewById(R.id.coupon_date);
                    coupon_date.setText("· 有效期至"+date);
                    String price = coupon.optString("price");
                    TextView coupon_price = (TextView)couponView.findViewById(R.id.coupon_price);
                    // Drops the price's last character. coupon_discount then marks the kind: "8折"
                    // shows 8 with 折, a condition containing both 满 and 减 gets 减, and anything
                    // else gets ¥.
                    coupon_price.setText(price.substring(0,price.length()-1));

                    TextView tv_store_id = (TextView)couponView.findViewById(R.id.tv_store_id);
                    tv_store_id.setText(coupon.optString("storeId"));

                    TextView coupon_discount = (TextView)couponView.findViewById(R.id.coupon_discount);
                    if(price.contains("折")){
                        coupon_discount.setText("折");
                    }else if (condition.contains("满") && condition.contains("减")){ //满减
                        coupon_discount.setText("减");
                    }else {
                        coupon_discount.setText("¥");
                    }

                    // The id, expiry flag and series type go into the row's views so later clicks
                    // and onDone can read them back without the JSON.
                    TextView couponId = (TextView)couponView.findViewById(R.id.couponId);
                    couponId.setText(coupon.optString("id"));
                    TextView isExpire = (TextView)couponView.findViewById(R.id.isExpire);
                    isExpire.setText(coupon.optString("isExpire"));
                    TextView seriesType = (TextView)couponView.findViewById(R.id.seriesType);
                    seriesType.setText(coupon.optString("series_type"));

                    RelativeLayout coupon_bkg = (RelativeLayout)couponView.findViewById(R.id.coupon_bkg);
                    // Both the background and the checkbox image route to onClick.
                    coupon_bkg.setOnClickListener(this);
                    ImageView checkBox = (ImageView)couponView.findViewById(R.id.checkBox);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setOnClickListener(this);

                    // Pre-checks the row when its id is among the ids passed in.
                    if(isCouponSelected(coupon.optString("id"),coupon.optString("series_type"))){
                        CheckBox isSelected = (CheckBox)couponView.findViewById(R.id.isSelected);
                        isSelected.setChecked(true);
                        checkBox.setImageResource(R.mipmap.common_checked_box);
                    }
                    couponContainer.addView(couponView);
                }


                // An empty list gets the same empty-data view as an empty payload.
                if(couponList.length() <= 0){
                    View pageBody = findViewById(R.id.page_body);
                    pageBody.setVisibility(View.GONE);//页面主体详情隐藏
                    View emptyData = findViewById(R.id.emptyData);
                    emptyData.setVisibility(View.VISIBLE);
                }
            }else{
                View pageBody = findViewById(R.id.page_body);
                pageBody.setVisibility(View.GONE);//页面主体详情隐藏
                View emptyData = findViewById(R.id.emptyData);
                emptyData.setVisibility(View.VISIBLE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private boolean isCouponSelected(String couponId,String couponType){
        // Linear search with exact string equality, so an id with surrounding spaces, such as "
        // 12", does not match "12".
        if(selectedCouponId!=null){
            for(int i=0;i<selectedCouponId.length;i++){
                if(selectedCouponId[i].equals(couponId)){
                    return true;
                }
            }
            return false;
        }else {
            return false;
        }

    }
    public void toCouponListPage(View view){
        // Opens the full coupon list without asking for a result, so this screen's selection is
        // unaffected.
        Intent intent = new Intent(this,CustomerCouponActivity.class);
        startActivity(intent);
    }
}
