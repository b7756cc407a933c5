/*
 * Renders the customer's account hub: the profile name, a contact line and an avatar, badge counts
 * for orders and service bookings, unread-message and new-friend badges, and a grid of hot-sale
 * items. Each time the fragment resumes or is shown again, initGoto re-reads views, sends count
 * and profile requests whose callbacks feed waitnumberListener, servicenumberListener and
 * setCustomerImage, and routes every entry row to onClick. onResume then loads the hot-sale list
 * when a network is available, or turns the more-button into a retry control. onClick sends
 * signed-out users to the login screen; some rows also need a bound phone number or the app-level
 * isLogin check. The static resourceActivity and LoginUtil.isgivingSuccess are shared flags that
 * decide whether the registration-coupon banner is shown.
 */
package com.ralsazo.chebymall.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.callback.ICallBackFriendCount;
import com.ralsazo.chat.callback.ICallBackMsg;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AfterMarketActivity;
import com.ralsazo.chebymall.activity.AppSetActivity;
import com.ralsazo.chebymall.activity.BrowsingHistoryActivity;
import com.ralsazo.chebymall.activity.CustomerAppointment;
import com.ralsazo.chebymall.activity.CustomerCollectionActivity;
import com.ralsazo.chebymall.activity.CustomerCouponActivity;
import com.ralsazo.chebymall.activity.CustomerInfoActivity;
import com.ralsazo.chebymall.activity.CustomerOpinionActivity;
import com.ralsazo.chebymall.activity.CustomerOrdersActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.EvaluateListActivity;
import com.ralsazo.chebymall.activity.HotsaleActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.MyWalletActivity;
import com.ralsazo.chebymall.activity.RecommendActivity;
import com.ralsazo.chebymall.activity.BindPhoneActivity;
import com.ralsazo.chebymall.activity.ThirdSalerOrdersActivity;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.chebymall.util.InterfaceUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.UploadUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.ui.MyAttentionsActivity;
import com.ralsazo.yangche.ui.MyCarsActivity;
import com.ralsazo.yangche.ui.NewOrdersActivity;
import com.ralsazo.yangche.ui.coupon.MyJifenActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that one onClick serves every entry row that initGoto
 * registers with this fragment.
 */
public class CustomerCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Becomes true once a successful hot-sale response has rewired moreSales to open the full
     * list. The retry tap sets it back to false so the next successful response rewires the button
     * again.
     */
    private boolean getsales = false;
    private boolean isGetsalesInfoed = false;
    private  List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Seller entry row, hidden by default and shown only when a non-empty store ID is stored.
     */
    private LinearLayout isseller;//是否是商家
    /**
     * Re-read from SystemUtil on every initGoto call. If it is null or empty, the two badge-count
     * requests are not sent.
     */
    private String custid;
    /**
     * The four order and service badges are looked up on the host activity in initGoto. Their
     * listeners hide a badge when its count is zero and show the number otherwise.
     */
    private TextView num_daifukuan;
    private TextView num_daishouhuo;
    private TextView num_process;
    private TextView num_order;
    /**
     * Updated from the current unread count and from the callbacks registered in initGoto.
     */
    private TextView num_msg;
    private TextView num_newfriend;
    /**
     * Looked up again on every onResume, after initGoto has run.
     */
    private Button moreSales;
    /**
     * Static, so every instance shares it. Only the exact value "login" triggers the one-time
     * coupon or tip branch in initGoto, which then resets it to "notLogin".
     */
    public static String resourceActivity = "notLogin";
    long getap ;
    long myap;
    long apsum;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        View view = inflater.inflate(R.layout.layout_customer_center, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The key is removed before super runs, so super.onActivityCreated never sees the support
        // library's saved fragment entry in this bundle.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initGoto(getView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        initGoto(getView());

        moreSales = (Button)getActivity().findViewById(R.id.more_sales_my);

        // Connectivity is checked once at resume time. If online, the load starts now; if offline,
        // the button becomes a retry control and no request is sent.
        if (SystemUtil.isNetworkConnected(getActivity())) {
            getsalesInfo();

            moreSales.setText("点击查看更多");

            moreSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HotsaleActivity.class);
                    startActivity(intent);
                }
            });
        }else{

            moreSales.setText("点击重新加载");

            moreSales.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked again at tap time. When a network is present,
                    // clearing getsales lets the first successful response swap the retry handler
                    // for the hot-sale list handler.
                    if (!SystemUtil.isNetworkConnected(getActivity())) {//如果网络不可用
                        ToastCenterUtil.warningShowShort(getActivity(), getResources().getString(R.string.network_connected_error));
                    }else{
                        getsales = false;
                        getsalesInfo();
                    }
                }
            });
        }

    }



    /**
     * Requests page 1 with up to 6 items for the stored area. On status 0 it clears the
     * hot_sales_home container and rebuilds it two items per inflated row. For example, 5 items
     * give rows at i = 0, 2 and 4, so three rows, and the last row fills only its left half. A
     * failed request leaves the previous rows and the button label as they were.
     */
    private void getsalesInfo() {
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", "1");
        params.addParameter("pageSize", "6");
        // The area ID is turned into a string by concatenating it with an empty string.
        params.addParameter("areaid", ""+SystemUtil.getAreaID(getActivity()));
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getActivity(), "http://mobile.shop.example/index-getHotSales",params,new ICallBack(){
            @Override
            public void onSuccess(JSONObject jsonObject){
                try {
                    LogUtils.i("我的-为您推荐", jsonObject.toString());
                    // Only status 0 rebuilds the grid. Any other status leaves the container and
                    // the button untouched.
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONArray data = jsonObject.optJSONObject("response").optJSONArray("salesList");
                        LinearLayout group = (LinearLayout) getView().findViewById(R.id.hot_sales_home);
                        // The container is cleared before new rows are added, so each resume
                        // replaces the grid instead of adding more rows to it.
                        group.removeAllViews();
                        if (data != null && data.length() >= 0) {
                            // Only the first successful load in this fragment instance, or the
                            // first after a retry tap, rewires the button from retry to opening the
                            // full hot-sale list. Later loads leave the button as it is.
                            if (!getsales) {
                                getsales = true;
                                moreSales.setText("点击查看更多");

                                moreSales.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), HotsaleActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            }

                            LayoutInflater layoutInflater = getActivity().getLayoutInflater();


                            // The index steps by 2. Item i fills the views whose ids end in 0 (the
                            // left half), and item i + 1 fills the unsuffixed views (the right
                            // half) of the same row.
                            for (int i = 0; i < data.length(); i += 2) {
                                // Declared final so that the click listener captures this row's
                                // item.
                                final JSONObject sale0 = data.optJSONObject(i);
                                View view = layoutInflater.inflate(R.layout.layout_hotsaleadapter, group, false);
                                ImageView sale_img0 = (ImageView) view.findViewById(R.id.sale_img0);
                                // The item's image URL comes from chitemPage, and the shared
                                // VolleyUtil.options is used for display.
                                ImageLoader.getInstance().displayImage(sale0.optString("chitemPage"), sale_img0, VolleyUtil.options);
                                sale_img0.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(getActivity(), DetailPageActivity.class);
                                        // The detail screen receives the item's chitemId under the
                                        // extra name childItemId.
                                        intent.putExtra("childItemId", sale0.optString("chitemId"));
                                        startActivity(intent);
                                    }
                                });
                                TextView sale_storeName0 = (TextView) view.findViewById(R.id.sale_storeName0);
                                sale_storeName0.setText(sale0.optString("storeName"));
                                ImageView store_logo0 = (ImageView) view.findViewById(R.id.store_logo0);
                                // A storeType of exactly "0" picks the ziying badge. Any other
                                // value picks disanfang, including a missing field, because
                                // optString returns "" for it.
                                if (sale0.optString("storeType").equals("0")) {
                                    store_logo0.setImageResource(R.drawable.ziying);
                                } else {
                                    store_logo0.setImageResource(R.drawable.disanfang);
                                }
                                TextView sale_desc0 = (TextView) view.findViewById(R.id.sale_desc0);
                                sale_desc0.setText(sale0.optString("description"));

                                TextView sale_adapter0 = (TextView) view.findViewById(R.id.sale_adapter0);
                                sale_adapter0.setText (sale0.optString("adapterCar"));


                                // The formatted price is split at its dot into a large integer
                                // part and a small fraction part. For example, a formatted "12.50"
                                // shows "12." and "50". The string must contain a dot; if it does
                                // not, index 1 throws and the catch below stops building the rows
                                // that follow.
                                String price = StringUtil.formateDouble(sale0.optString("chitemPrice"));
                                TextView sale_price_big0 = (TextView) view.findViewById(R.id.sale_price_big0);
                                sale_price_big0.setText(price.split("\\.")[0] + ".");
                                TextView sale_price_small0 = (TextView) view.findViewById(R.id.sale_price_small0);
                                sale_price_small0.setText(price.split("\\.")[1]);

                                TextView inventoryAmount0 = (TextView)view.findViewById(R.id.inventoryAmount0);
                                // The stock label is the fixed prefix followed by inventoryAmount
                                // as text.
                                inventoryAmount0.setText("库存 "+sale0.optString("inventoryAmount"));

                                // This guard handles an odd item count: the right half of the last
                                // row is left as it was inflated.
                                if (i + 1 < data.length()) {
                                    final JSONObject sale = data.optJSONObject(i + 1);
                                    ImageView sale_img = (ImageView) view.findViewById(R.id.sale_img);
                                    ImageLoader.getInstance().displayImage(sale.optString("chitemPage"), sale_img, VolleyUtil.options);
                                    sale_img.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(getActivity(), DetailPageActivity.class);
                                            intent.putExtra("childItemId", sale.optString("chitemId"));
                                            startActivity(intent);
                                        }
                                    });
                                    TextView sale_storeName = (TextView) view.findViewById(R.id.sale_storeName);
                                    sale_storeName.setText(sale.optString("storeName"));
                                    ImageView store_logo = (ImageView) view.findViewById(R.id.store_logo);
                                    if (sale.optString("storeType").equals("0")) {
                                        store_logo.setImageResource(R.drawable.ziying);
                                    } else {
                                        store_logo.setImageResource(R.drawable.disanfang);
                                    }
                                    TextView sale_desc = (TextView) view.findViewById(R.id.sale_desc);
                                    sale_desc.setText(sale.optString("description"));

                                    TextView sale_adapter = (TextView) view.findViewById(R.id.sale_adapter);
                                    sale_adapter.setText (sale.optString("adapterCar"));


                                    // Reuses the price variable for the right-hand item. The same
                                    // dot rule applies.
                                    price = StringUtil.formateDouble(sale.optString("chitemPrice"));
                                    TextView sale_price_big = (TextView) view.findViewById(R.id.sale_price_big);
                                    sale_price_big.setText(price.split("\\.")[0] + ".");
                                    TextView sale_price_small = (TextView) view.findViewById(R.id.sale_price_small);
                                    sale_price_small.setText(price.split("\\.")[1]);

                                    TextView inventoryAmount = (TextView)view.findViewById(R.id.inventoryAmount);
                                    inventoryAmount.setText("库存 "+sale.optString("inventoryAmount"));
                                }

                                // The row is added only after both halves are filled, so a row
                                // that throws partway is never attached.
                                group.addView(view);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.i("Exception", e.toString());
                }
            }
            @Override
            public void onFailure() {

            }
        });


    }

    //接受待付款，待收货返回的值
    public void waitnumberListener(JSONObject jsonObject){
        try {
            if (jsonObject.optInt("status") == 0) {

                if(jsonObject.optJSONObject("response").optInt("waitPayAcount") == 0 ){
                    num_daifukuan.setVisibility(View.GONE);

                }else{
                    num_daifukuan.setVisibility(View.VISIBLE);
                    num_daifukuan.setText(""+jsonObject.optJSONObject("response").optInt("waitPayAcount"));
                }

                if(jsonObject.optJSONObject("response").optInt("waitGoodsAcount") == 0 ){
                    num_daishouhuo.setVisibility(View.GONE);

                }else{
                    num_daishouhuo.setVisibility(View.VISIBLE);
                    num_daishouhuo.setText(""+jsonObject.optJSONObject("response").optInt("waitGoodsAcount"));
                }

            }
        }catch(Exception e){}
    }


    //接受预订、施工中返回的值
    public void servicenumberListener(JSONObject jsonObject){

        try {
            if (jsonObject.optInt("result") == 1) {

                if(jsonObject.optJSONObject("get_Bids_Size_response").optInt("reservationSize") == 0 ){
                    num_order.setVisibility(View.GONE);

                }else{
                    num_order.setVisibility(View.VISIBLE);
                    num_order.setText(""+jsonObject.optJSONObject("get_Bids_Size_response").optInt("reservationSize"));
                }

                if(jsonObject.optJSONObject("get_Bids_Size_response").optInt("underwaySize") == 0 ){
                    num_process.setVisibility(View.GONE);

                }else{
                    num_process.setVisibility(View.VISIBLE);
                    num_process.setText(""+jsonObject.optJSONObject("get_Bids_Size_response").optInt("underwaySize"));
                }

            }
        }catch(Exception e){}

    }


    /**
     * Takes the fragment's root view and returns it unchanged. Badge views are looked up through
     * the activity, while entry rows and profile views are looked up in the given view. The
     * network callbacks write into these fields, so the lookups must come before the requests.
     */
    public View initGoto(View view) {
        num_newfriend = (TextView)getActivity().findViewById(R.id.num_newfriend);
        custid = SystemUtil.getCustomerID(getActivity());

        num_msg = (TextView)getActivity().findViewById(R.id.num_msg);
        // When XmppUtils.utils is null, the message badge is hidden and no count callbacks are
        // registered.
        if (XmppUtils.utils != null) {
            // The unread count is read once right away to set the badge, and the callbacks
            // registered below update it afterwards.
            final int count = XmppUtils.utils.getNotReadMsgCount();
            if (count > 0) {
                num_msg.setVisibility(View.VISIBLE);
                num_msg.setText("" + count);
            } else {
                num_msg.setVisibility(View.GONE);
            }
            XmppUtils.registerFriendCount_CallBack(getActivity(), new ICallBackFriendCount() {
                @Override
                public void newFriendCount(int count) {
                    LogUtils.i("newFrendsCount", "" + count);
                    if (count > 0) {
                        num_newfriend.setVisibility(View.VISIBLE);
                        num_newfriend.setText("" + count);

                    } else {
                        num_newfriend.setVisibility(View.GONE);
                    }
                }
            });

            XmppUtils.registerMsgCount(new ICallBackMsg() {
                @Override
                public void msgCount(int count) {
                    if (count > 0) {
                        num_msg.setVisibility(View.VISIBLE);
                        num_msg.setText("" + count);
                    } else {
                        num_msg.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            num_msg.setVisibility(View.GONE);
        }

        // These four lookups must come before the signed-out branch further down, which hides
        // these same badges.
        num_daifukuan = (TextView)getActivity().findViewById(R.id.num_daifukuan);

        num_daishouhuo = (TextView)getActivity().findViewById(R.id.num_daishouhuo);

        num_process = (TextView)getActivity().findViewById(R.id.num_jinxingzhong);

        num_order = (TextView)getActivity().findViewById(R.id.num_yiyueyue);

        // The count requests are sent only when a customer ID is stored. Each reply goes to its
        // own listener method.
        if(custid != null && !"".equals(custid)){
            final String URL = "http://mobile.shop.example/appNewOrder/AppNewOrder!getOrdernumThree";
            RequestParams params = new RequestParams();
            params.addParameter("custid", custid);

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    waitnumberListener(jsonObject);
                }
                @Override
                public void onFailure() {
                }
            });

            // The service-count request uses getUserId_2 as user_id, not custid, and its reply
            // goes to servicenumberListener.
            RequestParams params_car = new RequestParams();
            params_car.addParameter("user_id", AppAplication.getInstance().getUserId_2());
            HttpVolleyUtils httpUtils_car = new HttpVolleyUtils();
            httpUtils_car.sendGETRequest(getActivity(), "http://carservice.example:8080/app3/service/customer/private/get_Bids_Size.do", params_car, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    servicenumberListener(jsonObject);
                }
                @Override
                public void onFailure() {
                }
            });

        }

        // Every row gets this fragment as its listener. Calling setOnClickListener again on each
        // refresh replaces the listener rather than stacking it.
        view.findViewById(R.id.go_address).setOnClickListener(this);
        view.findViewById(R.id.goto_collection).setOnClickListener(this);
        view.findViewById(R.id.goto_trail).setOnClickListener(this);
        view.findViewById(R.id.myorders).setOnClickListener(this);
        view.findViewById(R.id.customer_center_unpaid).setOnClickListener(this);
        view.findViewById(R.id.customer_center_paid).setOnClickListener(this);
        view.findViewById(R.id.goto_after_market).setOnClickListener(this);
        view.findViewById(R.id.goto_coupon).setOnClickListener(this);

        view.findViewById(R.id.goto_wallet).setOnClickListener(this);
        view.findViewById(R.id.goto_registercoupon).setOnClickListener(this);
        view.findViewById(R.id.close_coupontip).setOnClickListener(this);
        view.findViewById(R.id.goto_integral).setOnClickListener(this);
        view.findViewById(R.id.goto_opinion).setOnClickListener(this);
        view.findViewById(R.id.goto_set).setOnClickListener(this);
        view.findViewById(R.id.goto_msg).setOnClickListener(this);
        view.findViewById(R.id.evaluate).setOnClickListener(this);
        //汽车预约

        view.findViewById(R.id.alreadyorder).setOnClickListener(this);
        view.findViewById(R.id.process).setOnClickListener(this);

        //汽车订单

        view.findViewById(R.id.buycarorders).setOnClickListener(this);
        view.findViewById(R.id.alreadyfinish).setOnClickListener(this);
        view.findViewById(R.id.goto_jishi).setOnClickListener(this);
        view.findViewById(R.id.goto_mycar).setOnClickListener(this);
        view.findViewById(R.id.goto_friendslist).setOnClickListener(this);
        view.findViewById(R.id.goto_friends).setOnClickListener(this);
        view.findViewById(R.id.goto_myappoint).setOnClickListener(this);

        //注册优惠券
        view.findViewById(R.id.register_coupon).setOnClickListener(this);

        // These are final because the profile response callback below writes into them.
        final TextView name = (TextView) view.findViewById(R.id.custom_name);
        final TextView phone = (TextView) view.findViewById(R.id.custom_phone);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        isseller = (LinearLayout) view.findViewById(R.id.customer_center_seller);

        final View maijiaview =  view.findViewById(R.id.maijiaview);
        // A non-empty getUserId_2 is the same signed-in test that onClick uses for isLogin.
        if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
            // When the user has just come back from login, the flag is reset. The coupon banner is
            // shown if isgivingSuccess is set; otherwise GestureSPUtil.setTip runs. In both
            // branches isgivingSuccess is cleared after the banner is shown, so each time the flag
            // is set the banner appears once.
            if (!TextUtils.isEmpty(resourceActivity)&& "login".equals(resourceActivity)) {
                resourceActivity = "notLogin";
                if (LoginUtil.isgivingSuccess) {
                    getActivity().findViewById(R.id.register_coupon).setVisibility(View.VISIBLE);
                    LoginUtil.isgivingSuccess = false;
                }else{
                    GestureSPUtil.setTip(getActivity());
                }
            }else{
                if (LoginUtil.isgivingSuccess) {
                    getActivity().findViewById(R.id.register_coupon).setVisibility(View.VISIBLE);
                    LoginUtil.isgivingSuccess = false;
                }
            }


            // Cached values fill the name and avatar immediately. The profile request below
            // overwrites them when it succeeds.
            name.setText(AppAplication.getInstance().getUserName());
            // The contact line prefers last_user from the user preferences when it equals the
            // stored phone or email, then the phone, then the email. For example, if last_user
            // matches the stored email, the email is shown even when a phone exists. If nothing
            // applies, the text is not changed.
            String sub_name =  getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE).getString("last_user","");
            if(!TextUtils.isEmpty(sub_name) ){
                if(sub_name.equals(AppAplication.getInstance().getPhoneNum()) || sub_name.equals(AppAplication.getInstance().getEmail())){
                    phone.setText(sub_name);
                }else if(!TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())){
                    phone.setText(AppAplication.getInstance().getPhoneNum());
                }else if(!TextUtils.isEmpty(AppAplication.getInstance().getEmail())){
                    phone.setText(AppAplication.getInstance().getEmail());
                }
            }else{
                if(!TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())){
                    phone.setText(AppAplication.getInstance().getPhoneNum());
                }else if(!TextUtils.isEmpty(AppAplication.getInstance().getEmail())){
                    phone.setText(AppAplication.getInstance().getEmail());
                }
            }

            setCustomerImage(AppAplication.getInstance().getPhoto(), imageView);
            // id and custid both carry getUserId_2, and oauthId carries the customer ID from
            // SystemUtil.
            RequestParams params = new RequestParams();
            params.addParameter("id", AppAplication.getInstance().getUserId_2());
            params.addParameter("custid", AppAplication.getInstance().getUserId_2());
            params.addParameter("oauthId", SystemUtil.getCustomerID(getActivity()));
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendMallGetSSLRequest(getActivity(),
                    "https://mobile.shop.example:8443/" + InterfaceUtil.USERGETCUSTOMER,params,new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        int status = jsonObject.optInt("status");

                        // On status 0 the app-wide cache is updated, including the phone number.
                        // That is the value onClick reads for hasPhone, so the phone-binding
                        // prompt reflects the server once this reply arrives.
                        if (status == 0) {
                            JSONObject json_info = jsonObject.optJSONObject("response").optJSONObject("customer");
                            AppAplication.getInstance().setUserName(json_info.optString("nickName"));
                            AppAplication.getInstance().setPhoneNum(json_info.optString("phone"));
                            AppAplication.getInstance().setPhoto(json_info.optString("photo"));
                            AppAplication.getInstance().setAuthPhoneNum(json_info.optString("phoneAuthentication"));

                            name.setText(json_info.optString("nickName"));
                            setCustomerImage(json_info.optString("photo"), imageView);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure() {
                }
            });

            // When signed in, tapping the name or the avatar opens the customer info screen.
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CustomerInfoActivity.class));
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), CustomerInfoActivity.class));
                }
            });
            // Both seller views are hidden first, so a seller row from an earlier state does not
            // stay visible when no store ID is stored now.
            isseller.setVisibility(View.GONE);
            maijiaview.setVisibility(View.GONE);
            // 有店铺时显示商家入口
            if(!"".equals(SystemUtil.getStoreID(getActivity())) && SystemUtil.getStoreID(getActivity()) != null){
                isseller.setVisibility(View.VISIBLE);
                maijiaview.setVisibility(View.VISIBLE);
                isseller.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Login is checked again at tap time, because the state may change after
                        // this listener was set.
                        if (!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
                            startActivity(new Intent(getActivity(), ThirdSalerOrdersActivity.class));
                        } else {
                            gotoLogin();
                        }
                    }
                });
            }
        } else {
            // The signed-out state resets the profile views and hides the order and service
            // badges. The message badges are handled only by the branch above.
            name.setText("登录/注册");
            isseller.setVisibility(View.GONE);
            maijiaview.setVisibility(View.GONE);
            num_daifukuan.setVisibility(View.GONE);
            num_daishouhuo.setVisibility(View.GONE);
            num_order.setVisibility(View.GONE);
            num_process.setVisibility(View.GONE);
            imageView.setImageResource(R.drawable.user);
            phone.setText("");
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
        }
        return view;
    }


    /**
     * 启动登录界面
     */
    private void gotoLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onClick(View v) {
        boolean isLogin =false;
        if(!TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())){
            isLogin = true;
        }
        boolean hasPhone =false;
        if(!TextUtils.isEmpty(AppAplication.getInstance().getPhoneNum())){
            hasPhone = true;
        }
        switch (v.getId()) {
            case R.id.go_address://收货地址
                if (isLogin) {
                    startActivity(new Intent(getActivity(), CustomerInfoActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_collection://我的收藏
                if (isLogin) {
                    Intent collection_goods = new Intent(getActivity(), CustomerCollectionActivity.class);
                    // The collection screen is started with collectionstatus "0" and request code
                    // 1. onActivityResult only forwards the result, so the refresh comes from
                    // onResume.
                    collection_goods.putExtra("collectionstatus","0");
                    startActivityForResult(collection_goods,1);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_trail://我的足迹
                if (isLogin) {
                    startActivity(new Intent(getActivity(), BrowsingHistoryActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.myorders: //所有订单
                if (isLogin) {
                    startActivity(new Intent(getActivity(), CustomerOrdersActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.customer_center_unpaid:
                if (isLogin) {
                    Intent orderInfo = new Intent(getActivity(), CustomerOrdersActivity.class);
                    // The unpaid row passes orderStatus "2" and the paid row below passes "3".
                    // Both use request code 1.
                    orderInfo.putExtra("orderStatus", "2");
                    startActivityForResult(orderInfo,1);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.customer_center_paid:
                if (isLogin) {
                    Intent orderInfo = new Intent(getActivity(), CustomerOrdersActivity.class);
                    orderInfo.putExtra("orderStatus", "3");
                    startActivityForResult(orderInfo,1);
                } else {
                    gotoLogin();
                }
                break;
            case R.id.evaluate:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), EvaluateListActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_after_market:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), AfterMarketActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_coupon://优惠券
                if (isLogin) {
                    startActivity(new Intent(getActivity(), CustomerCouponActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_wallet://钱包
                if (isLogin) {
                    startActivity(new Intent(getActivity(), MyWalletActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_integral://积分
                if (isLogin) {
                    startActivity(new Intent(getActivity(), MyJifenActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_opinion://用户反馈
                if (isLogin) {
                    startActivity(new Intent(getActivity(), CustomerOpinionActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            //汽车预约

            case R.id.buycarorders:
                // The four car-order rows open the same screen and differ only in the item extra:
                // 0 here, then 1, 2 and 3.
                if(isLogin && AppAplication.getInstance().isLogin()){
                    Intent intent = new Intent(getActivity(),NewOrdersActivity.class);
                    intent.putExtra("item",0);
                    startActivity(intent);
                }else{
                    gotoLogin();
                }

                break;
            case R.id.alreadyorder:
                if(isLogin && AppAplication.getInstance().isLogin()){
                    Intent intent = new Intent(getActivity(),NewOrdersActivity.class);
                    intent.putExtra("item",1);
                    startActivity(intent);
                }else{
                    gotoLogin();
                }
                break;
            case R.id.process:

                if(isLogin && AppAplication.getInstance().isLogin()){
                    Intent intent = new Intent(getActivity(),NewOrdersActivity.class);
                    intent.putExtra("item",2);
                    startActivity(intent);
                }else{
                     gotoLogin();
                }

                break;
            case R.id.alreadyfinish:
                if(isLogin && AppAplication.getInstance().isLogin()){
                    Intent intent = new Intent(getActivity(),NewOrdersActivity.class);
                    intent.putExtra("item",3);
                    startActivity(intent);
                }else{
                    gotoLogin();
                }

                break;
            case R.id.goto_set://设置
                startActivity(new Intent(getActivity(), AppSetActivity.class));
                break;

            case R.id.goto_msg:// 信息
                // Messages need a login first and then a bound phone number. Without a phone, a
                // toast is shown and the binding screen opens. With one, toContactActivity is
                // called with 1; the friends list row calls it with 2.
                if(!isLogin){
                    gotoLogin();
                }else{
                    if(!hasPhone){
                        ToastCenterUtil.warningShowShort(getActivity(), "请绑定手机号");
                        startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                    }else {
                        XmppUtils.toContactActivity(getActivity(), 1);
                    }
                }
                break;
            case R.id.goto_jishi://我的极市
                if (isLogin && AppAplication.getInstance().isLogin()){
                    startActivity(new Intent(getActivity(), MyAttentionsActivity.class));
                }else {
                    gotoLogin();
                }

                break;
            case R.id.goto_mycar:
                if (isLogin && AppAplication.getInstance().isLogin()){
                    startActivity(new Intent(getActivity(), MyCarsActivity.class));
                }else {
                    gotoLogin();
                }
                break;
            case R.id.goto_myappoint:
                if (isLogin) {
                    startActivity(new Intent(getActivity(), CustomerAppointment.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_friendslist://好友列表
                if(!isLogin){
                    gotoLogin();
                }else{
                    if(!hasPhone){
                        ToastCenterUtil.warningShowShort(getActivity(), "请绑定手机号");
                        startActivity(new Intent(getActivity(), BindPhoneActivity.class));
                    }else {
                        XmppUtils.toContactActivity(getActivity(), 2);
                    }
                }
                break;

            case R.id.goto_friends://邀请好友
                if (isLogin) {
                    startActivity(new Intent(getActivity(), RecommendActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.goto_registercoupon://新注册领取优惠券
                if (isLogin) {
                    // The tip is recorded and the banner hidden before the coupon list opens, so
                    // the banner stays hidden when the user returns.
                    GestureSPUtil.setTip(getActivity());
                    getActivity().findViewById(R.id.register_coupon).setVisibility(View.GONE);
                    startActivity(new Intent(getActivity(), CustomerCouponActivity.class));
                } else {
                    gotoLogin();
                }
                break;
            case R.id.close_coupontip://关闭领取优惠券消息框
                // Closing the banner also records the tip and needs no login.
                getActivity().findViewById(R.id.register_coupon).setVisibility(View.GONE);
                GestureSPUtil.setTip(getActivity());
                break;
            default:break;
        }
    }
    /**
     * 设置用户头像
     *
     * @param customerImage
     */
    private void setCustomerImage(final String url, final ImageView customerImage) {
        if (url != null && !"".equals(url)) {
            ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The view passed to the listener is the target ImageView, so the rounded
                    // bitmap replaces the square one that was just loaded.
                    Bitmap bitmap = UploadUtil.getRoundedCornerBitmap(loadedImage);
                    ImageView imageView = (ImageView) view;
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            };

            ImageLoader.getInstance().displayImage(url, customerImage, VolleyUtil.iconOptions, imageLoadingListener);
        }
    }

    /**
     * On a Volley error it logs and clears isGetsalesInfoed.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.i("errorListener", "error");
            isGetsalesInfoed = false;
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
