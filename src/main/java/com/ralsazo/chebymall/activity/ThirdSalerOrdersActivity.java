/*
 * Shows a store owner's orders in a pull-to-refresh list with two tabs, one for undelivered orders
 * and one for all orders. onCreate checks for a store ID, picks the starting tab from the
 * "orderStatus" intent extra and simulates a click on it. onClick resets paging and calls
 * taskInit, which loads page one through CustomerOrderInit. Pulling down reloads page one, and
 * pulling up asks GetCustomerOrderMore for the next page and appends it. Both loaders share
 * mOrderList, pageNo, orderStatus and mIsUp with the activity, turn each order JSON into a map for
 * OrderListAdapter, and finish with FinishRefresh to close the pull indicator.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.OrderListAdapter;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.volley.OauthTokenParams;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方卖家中心
 */
public class ThirdSalerOrdersActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2,View.OnClickListener{
    private Button mReloadBtn;
    private Button backButton;
    private Button allButton;
    private Button sendButton;
    private View allUnderLine;
    private View sendUnderLine;
    private TextView titleMuddleText;
    private PullToRefreshListView refreshListView;
    private OrderListAdapter adapter;
    /**
     * Backing list shared by the adapter and both loaders: a successful first-page load clears and
     * refills it, and a next-page load appends to it.
     */
    private LinkedList<Map<String, Object>> mOrderList;
    /** 当前选中的订单类型按钮的 id，0 为尚未选中 */
    private int mSelectedId = 0;
    private String custid;
    /**
     * Page last requested. Tab clicks, reload and pull-down reset it to 1, pull-up raises it
     * before sending, and a failed next-page request lowers it again.
     */
    private int pageNo=1;
    /** 1未发货，2全部*/
    private int orderStatus=1;
    private View loadingLayout;
    private ProgressBar progressBar;
    private View nodataLayout;
    /**
     * Read once in onCreate and sent as "storeId" in every request; taskInit loads nothing while
     * it is empty.
     */
    private String storeId;
    
    /**当前页为最后一页时，置为true*/
    private boolean mIsUp = false;
    /**
     * Binds views and listeners, then starts the first load by clicking a tab. Mode BOTH enables
     * both pull-down and pull-up. Without a store ID it opens LoginActivity and loads nothing;
     * this activity is not finished on that path.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_third_order);
        titleMuddleText=(TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("卖家中心");
        backButton=(Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        allButton=(Button) findViewById(R.id.orderlist_all_button);
        allUnderLine=findViewById(R.id.orderlist_all_underline);
        sendButton=(Button) findViewById(R.id.orderlist_send_button);
        sendUnderLine=findViewById(R.id.orderlist_send_underline);
        allButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        nodataLayout = findViewById(R.id.order_nodata_layout);
        mOrderList = new LinkedList<Map<String, Object>>();
        refreshListView=(PullToRefreshListView) findViewById(R.id.orders_integral);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        loadingLayout = findViewById(R.id.order_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        mReloadBtn.setOnClickListener(this);
        // Created over the still-empty list with type 2, so the list has an adapter before any
        // data arrives.
        adapter=new OrderListAdapter(activity, mOrderList, 2);
        refreshListView.setAdapter(adapter);
        refreshListView.setOnRefreshListener(this);
        SystemUtil.initIndicator(refreshListView, false);
        
        custid=SystemUtil.getCustomerID(this);
        storeId=SystemUtil.getStoreID(this);
        if(StringUtil.isEmpty(storeId)){
            ToastCenterUtil.errorShowLong(getApplicationContext(), "非店家账号，请用店家账号登录！");
            startActivity(new Intent(ThirdSalerOrdersActivity.this,LoginActivity.class));
        }else{
            // The extra is a string and is parsed with Integer.valueOf only when StringUtil.isShow
            // accepts it, so a non-numeric value throws NumberFormatException here.
            if(StringUtil.isShow(getIntent().getStringExtra("orderStatus"))){
                orderStatus=Integer.valueOf(getIntent().getStringExtra("orderStatus"));
            }
            // Only 2 selects the all-orders tab; 1 or any other number falls to the undelivered
            // tab. For example, extra "2" leads to allButton, then onClick sets orderStatus 2.
            // Because mSelectedId starts at 0, the simulated click always passes the tab check and
            // loads.
            if(orderStatus == 2){
                allButton.performClick();
            }else{
                sendButton.performClick();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Default text colour for whichever tab is being deselected.
        ColorStateList csl =getResources().getColorStateList(R.color.orderlist_toolbar);
        switch (v.getId()) {
            // Reloads page one of the current tab; orderStatus and mSelectedId are left unchanged.
            case R.id.reload_button:
                pageNo=1;
                taskInit();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.orderlist_all_button://点击全部订单
                // Clicking the tab that is already selected does nothing. Otherwise mIsUp is
                // cleared because the new list's page count is not yet known, and orderStatus 2
                // makes getUrl return the all-orders endpoint.
                if (mSelectedId != R.id.orderlist_all_button) {
                    mIsUp = false;
                    mSelectedId = R.id.orderlist_all_button;
                    allButton.setTextColor(getResources().getColorStateList(R.color.orderlist_red));
                    sendButton.setTextColor(csl);
                    allUnderLine.setVisibility(View.VISIBLE);
                    sendUnderLine.setVisibility(View.GONE);
                    pageNo=1;
                    orderStatus=2;
                    taskInit();
                }
                break;
            case R.id.orderlist_send_button://点击未发货订单
                if (mSelectedId != R.id.orderlist_send_button) {
                    mIsUp = false;
                    mSelectedId = R.id.orderlist_send_button;
                    allButton.setTextColor(csl);
                    // This tab's selected colour is the Color.RED constant, while the other tab
                    // uses the R.color.orderlist_red resource.
                    sendButton.setTextColor(Color.RED);
                    sendUnderLine.setVisibility(View.VISIBLE);
                    allUnderLine.setVisibility(View.GONE);
                    pageNo=1;
                    orderStatus=1;
                    taskInit();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * 获得不同状态的订单的URL
     * @param index 1-未发货
     *              2-全部
     */
    private String getUrl(int index) {
        // Builds the endpoint by appending a path to a fixed base; any index other than 1 or 2
        // returns the bare base.
        String url = "http://ios.mobile.example/";
        switch (index) {
            case 1:
                url = url+"appStore/AppStoreOrder!findUndeliveredOrderByStoreId";
                break;
            case 2:
                url = url+"appStore/AppStoreOrder!findAllOrderByStoreIdThree";
                break;
        }
        return url;
    }
   
    /**
     * Does not reset pageNo, so callers set it first. When the network is down, the loading layout
     * stays visible with its spinner hidden and the reload button shown, which lets onClick retry.
     */
    private void taskInit() {
        if (!TextUtils.isEmpty(storeId)) {
            loadingLayout.setVisibility(View.VISIBLE);
            if (SystemUtil.isNetworkConnected(this)) {
                mReloadBtn.setVisibility(View.GONE);
                new CustomerOrderInit().getOrdersByCustid();
            } else {
                mReloadBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
            }
        }
    }
    
    /**
     * Reloads page one while leaving mIsUp as it is. When offline, FinishRefresh still runs so the
     * pull indicator closes.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        if (SystemUtil.isNetworkConnected(this)) {
            SystemUtil.initIndicator(refreshListView, false);
            pageNo=1;
            new CustomerOrderInit().getOrdersByCustid();
        } else {
            new FinishRefresh().execute();
            ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        if (SystemUtil.isNetworkConnected(this)) {
            // mIsUp is true once a response has reported the last page.
            SystemUtil.initIndicator(refreshListView, mIsUp);
            
            // ++pageNo raises the shared counter before sending, and the loader keeps its own
            // copy. For example, pageNo 1 sends page 2, and a failure in the callback brings the
            // counter back to 1.
            new GetCustomerOrderMore(++pageNo).getMoreOrdersByCustid();
        } else {
            new FinishRefresh().execute();
            ToastCenterUtil.warningShowLong(this, getResources().getString(R.string.network_connected_error));
        }

    }
    
    /**
     * Loads page pageNo of the current tab and, on success, replaces the list contents.
     */
    private class CustomerOrderInit{
        /**
         * Built with the values of storeId and pageNo at construction; getOrdersByCustid sends its
         * own RequestParams built from the same two values.
         */
        final OauthTokenParams params = new OauthTokenParams(ThirdSalerOrdersActivity.this).with("storeId", storeId)
                .with("page", pageNo+"");
        public CustomerOrderInit() {
        }
        /**
         * The endpoint is chosen from orderStatus at send time. Every outcome, success, error
         * result, exception or network failure, ends in FinishRefresh.
         */
        private void getOrdersByCustid(){
            RequestParams params      = new RequestParams();
            params.addParameter("storeId", storeId);
            params.addParameter("page", pageNo+"");
            HttpVolleyChebyUtils chebyUtils =new HttpVolleyChebyUtils();
            chebyUtils.sendPostRequest(getApplicationContext(),getUrl(orderStatus), params, new ICallBack() {
                
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        LogUtils.i("我的订单：", response.toString());
                        String result = response.optString("result");
                        // Only a result of "0" counts as success; anything else, including a
                        // missing result, goes to the else branch.
                        if (StringUtil.isShow(result) && "0".equals(result)) {
                            // Clearing happens only after success, so a failed reload keeps the
                            // rows already shown.
                            mOrderList.clear();
                            //正确返回
                            JSONObject resp                = new JSONObject(response.toString()).optJSONObject("response");
                            JSONArray orders               = resp.optJSONArray("orderLists");
                            if(orders !=null && orders.length()>0){
                                // optString gives "" when totalPage is absent, so Integer.valueOf
                                // throws NumberFormatException. The catch below handles it, and
                                // the finally block still ends the refresh.
                                Integer totalPage              = Integer.valueOf(resp.optString("totalPage")+"");
                                // The Integer is unboxed for the comparison. For example,
                                // totalPage 1 with pageNo 1 sets mIsUp, marking the last page.
                                if(totalPage == pageNo){
                                    mIsUp = true;
                                }
                                from(orders);
                                
                                if(mOrderList.size() == 0){
                                    nodataLayout.setVisibility(View.VISIBLE);
                                    refreshListView.setVisibility(View.GONE);
                                }
                                else{
                                    nodataLayout.setVisibility(View.GONE);
                                    refreshListView.setVisibility(View.VISIBLE);
                                }
                                // A fresh adapter over the same list is set rather than notifying
                                // the old one, so the list is rebuilt from the top.
                                adapter=new OrderListAdapter(ThirdSalerOrdersActivity.this, mOrderList,2);
                                refreshListView.setAdapter(adapter);
                                loadingLayout.setVisibility(View.GONE);
                            }else{
                                //没有数据
                                adapter.notifyDataSetChanged();
                                // The list was cleared above, so an empty or missing orderLists
                                // always shows the no-data layout here; the list view's own
                                // visibility is left unchanged.
                                if(mOrderList.size() == 0){
                                    nodataLayout.setVisibility(View.VISIBLE);
                                }
                                loadingLayout.setVisibility(View.GONE);
                            }
                           
                        }else{
                            // A non-"0" result swaps the spinner for the reload button.
                            progressBar.setVisibility(View.GONE);
                            mReloadBtn.setVisibility(View.VISIBLE);
                            ToastCenterUtil.warningShowLong(getApplicationContext(),getResources().getString(R.string.server_error));
                        }
                    } catch (Exception e) {
                        // The clear has already run by now, so rows added before the failing order
                        // stay in the list; the reload button is offered instead of the spinner.
                        adapter.notifyDataSetChanged();
                        progressBar.setVisibility(View.GONE);
                        mReloadBtn.setVisibility(View.VISIBLE);
                        LogUtils.i("我的订单列表：", e.getMessage());
                        
                    } finally {
                        // Runs on every path through onSuccess, so the pull indicator always
                        // closes.
                        new FinishRefresh().execute();
                    }
                    
                }
                
                @Override
                public void onFailure() {
                    // Network or request failure leaves mOrderList and pageNo unchanged and offers
                    // the reload button.
                    new FinishRefresh().execute();
                    progressBar.setVisibility(View.GONE);
                    mReloadBtn.setVisibility(View.VISIBLE);
                    ToastCenterUtil.warningShowLong(getApplicationContext(),getResources().getString(R.string.server_error));
                    
                }
            });
        }
        
        /**
         * 把订单 JSON 转成列表数据并加入订单列表
         * @param orders
         */
        private void from(JSONArray orders) {
            // Adds one map per order to the end of mOrderList. "orderType" records the current tab
            // as a string, for example "1", and "url" holds each detail item's imageUrl in array
            // order. Missing order fields become empty strings through optString.
            for (int i = 0; i < orders.length(); i++) {
                JSONObject orderInfo            = orders.optJSONObject(i);
                Map<String, Object> orderInfoMap = new HashMap<String, Object>();
                orderInfoMap.put("storeName", orderInfo.optString("storeName"));
                orderInfoMap.put("storeType", orderInfo.optString("storeType"));
                orderInfoMap.put("orderType", orderStatus+"");
                orderInfoMap.put("orderId", orderInfo.optString("orderNum"));
                orderInfoMap.put("orderSta", orderInfo.optString("orderState").toString());
                orderInfoMap.put("orderPrice", orderInfo.optString("orderSum"));
                orderInfoMap.put("orderCreateDate", orderInfo.optString("orderBorn"));
                 JSONArray orderDeatil= orderInfo.optJSONArray("singleOrderDetailList");
                 List<String> url=new ArrayList<String>();
                 // optJSONArray returns null when singleOrderDetailList is absent, so such an
                 // order throws NullPointerException here. On the first-page path the catch in
                 // onSuccess handles it.
                 for(int j=0;j<orderDeatil.length();j++){
                     JSONObject  orderDeatilJson=orderDeatil.optJSONObject(j);
                     LogUtils.i("imageUrl", orderDeatilJson.optString("imageUrl").toString()); 
                     String imgurl=orderDeatilJson.optString("imageUrl").toString();
                     url.add(imgurl);
                 }
                 orderInfoMap.put("url", url);
               
                mOrderList.add(orderInfoMap);
            }
        }
    }

    /**
     * 加载更多
     */
    private class GetCustomerOrderMore{

        /**
         * Page this loader requests, fixed at construction. Inside this class it shadows the
         * activity's pageNo, so a bare pageNo in the callbacks below means this copy.
         */
        private int pageNo;

        public GetCustomerOrderMore(int pageNo) {
            this.pageNo = pageNo;
        }
        
        /**
         * Requests one more page of the current tab and appends it without clearing. Every outcome
         * ends in FinishRefresh.
         */
        private void getMoreOrdersByCustid(){
            RequestParams params      = new RequestParams();
            params.addParameter("storeId", storeId);
            params.addParameter("page", pageNo+"");
            HttpVolleyChebyUtils httpUtils =new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(getApplicationContext(), getUrl(orderStatus), params, new ICallBack() {
                
                @Override
                public void onSuccess(JSONObject response) {
                    try {

                        LogUtils.i("我的订单加载更多：", response.toString());
                        String status = response.optString("result");
                        // A non-"0" result skips this block, so only the finally runs: no toast is
                        // shown and the activity's pageNo stays raised.
                        if (StringUtil.isShow(status) && "0".equals(status)) {

                            //正确返回
                            JSONObject resp                = new JSONObject(response.toString()).optJSONObject("response");
                            JSONArray orders               = resp.optJSONArray("orderLists");

                            // A missing totalPage makes Integer.valueOf throw, and the catch
                            // lowers the activity's pageNo.
                            Integer totalPage              = Integer.valueOf(resp.optString("totalPage")+"");
                              // For example, totalPage 3 while requesting page 3 sets mIsUp.
                              if(totalPage == GetCustomerOrderMore.this.pageNo){
                                            mIsUp = true;
                                   }
                            // Compares against this loader's page. For example, totalPage 3 with
                            // page 4 shows the toast and appends nothing, and the activity's
                            // pageNo stays at 4.
                            if(totalPage >= pageNo){
                                // A missing orderLists gives null orders, so the loop in from
                                // throws NullPointerException and the catch lowers pageNo.
                                from(orders);

                                adapter.notifyDataSetChanged();
                            }else{
                                //没有更多了
                                StringUtil.showToast(ThirdSalerOrdersActivity.this, "没有更多了");
                            }
                        }
                    } catch (Exception e) {
                        // Undoes the ++pageNo from onPullUpToRefresh so the next pull-up asks for
                        // the same page again.
                        ThirdSalerOrdersActivity.this.pageNo--;
                       LogUtils.i("我的订单加载：", e.getMessage());
                    } finally {
                        new FinishRefresh().execute();
                    }
                    
                }
                
                @Override
                public void onFailure() {
                    // Besides undoing the page increment, this hides the spinner and shows the
                    // reload button, which restarts from page one.
                    ThirdSalerOrdersActivity.this.pageNo--;
                    new FinishRefresh().execute();
                    progressBar.setVisibility(View.GONE);
                    mReloadBtn.setVisibility(View.VISIBLE);
                    ToastCenterUtil.warningShowLong(getApplicationContext(),getResources().getString(R.string.server_error));
                }

                /**
                 * 把订单 JSON 转成列表数据并加入订单列表
                 * @param orders
                 */
                private void from(JSONArray orders) {
                    // Maps each order the same way as CustomerOrderInit.from and appends it after
                    // the existing rows. An order without singleOrderDetailList throws inside the
                    // inner loop, and the catch in onSuccess handles it.
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject orderInfo            = orders.optJSONObject(i);
                        Map<String, Object> orderInfoMap = new HashMap<String, Object>();
                        orderInfoMap.put("storeName", orderInfo.optString("storeName"));
                        orderInfoMap.put("storeType", orderInfo.optString("storeType"));
                        orderInfoMap.put("orderType", orderStatus+"");
                        orderInfoMap.put("orderId", orderInfo.optString("orderNum"));

                        orderInfoMap.put("orderSta", orderInfo.optString("orderState"));
                        orderInfoMap.put("orderPrice", orderInfo.optString("orderSum"));
                        orderInfoMap.put("orderCreateDate", orderInfo.optString("orderBorn"));
                         JSONArray orderDeatil= orderInfo.optJSONArray("singleOrderDetailList");
                         List<String> url=new ArrayList<String>();
                         for(int j=0;j<orderDeatil.length();j++){
                             JSONObject  orderDeatilJson=orderDeatil.optJSONObject(j);
                             LogUtils.i("imageUrl", orderDeatilJson.optString("imageUrl").toString()); 
                             String imgurl=orderDeatilJson.optString("imageUrl").toString();
                             url.add(imgurl);
                         }
                         orderInfoMap.put("url", url);
                        mOrderList.add(orderInfoMap);
                    }
                }
            });
        }
        
        /**
         * Returns a Volley listener that repeats the result check, page comparison and appending
         * of the callback above. Unlike that callback, it has no failure branch and never touches
         * progressBar or mReloadBtn.
         */
        private Response.Listener<JSONObject> moreOrderResonse(){

            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {

                        LogUtils.i("我的订单加载更多：", response.toString());
                        String status = response.optString("result");
                        if (StringUtil.isShow(status) && "0".equals(status)) {

                            //正确返回
                            JSONObject resp                = new JSONObject(response.toString()).optJSONObject("response");
                            JSONArray orders               = resp.optJSONArray("orderLists");

                            Integer totalPage              = Integer.valueOf(resp.optString("totalPage")+"");
                              if(totalPage == GetCustomerOrderMore.this.pageNo){
                                            mIsUp = true;
                                   }
                            // pageNo here is GetCustomerOrderMore's own field, as in the callback
                            // above.
                            if(totalPage >= pageNo){
                                from(orders);

                                adapter.notifyDataSetChanged();
                            }else{
                                //没有更多了
                                StringUtil.showToast(ThirdSalerOrdersActivity.this, "没有更多了");
                            }
                        }
                    } catch (Exception e) {
                        // Lowers the activity's counter, so a failed parse lets the same page be
                        // asked for again.
                        ThirdSalerOrdersActivity.this.pageNo--;
                       LogUtils.i("我的订单加载：", e.getMessage());
                    } finally {
                        new FinishRefresh().execute();
                    }
                }

                /**
                 * 把订单 JSON 转成列表数据并加入订单列表
                 * @param orders
                 */
                private void from(JSONArray orders) {
                    // Builds the same keys as the other from methods and appends each order to
                    // mOrderList.
                    for (int i = 0; i < orders.length(); i++) {
                        JSONObject orderInfo            = orders.optJSONObject(i);
                        Map<String, Object> orderInfoMap = new HashMap<String, Object>();
                        orderInfoMap.put("storeName", orderInfo.optString("storeName"));
                        orderInfoMap.put("storeType", orderInfo.optString("storeType"));
                        orderInfoMap.put("orderType", orderStatus+"");
                        orderInfoMap.put("orderId", orderInfo.optString("orderNum"));

                        orderInfoMap.put("orderSta", orderInfo.optString("orderState"));
                        orderInfoMap.put("orderPrice", orderInfo.optString("orderSum"));
                        orderInfoMap.put("orderCreateDate", orderInfo.optString("orderBorn"));
                         JSONArray orderDeatil= orderInfo.optJSONArray("singleOrderDetailList");
                         List<String> url=new ArrayList<String>();
                         for(int j=0;j<orderDeatil.length();j++){
                             JSONObject  orderDeatilJson=orderDeatil.optJSONObject(j);
                             LogUtils.i("imageUrl", orderDeatilJson.optString("imageUrl").toString()); 
                             String imgurl=orderDeatilJson.optString("imageUrl").toString();
                             url.add(imgurl);
                         }
                         orderInfoMap.put("url", url);
                        mOrderList.add(orderInfoMap);
                    }
                }
            };
        }
    }

    
    /**
     * Sleeps 100 ms on a background thread, then calls onRefreshComplete on the main thread, so
     * the indicator closes after the current callback has returned.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... uri) {
            try {
                // An interrupt only cuts the wait short; onPostExecute still runs.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
