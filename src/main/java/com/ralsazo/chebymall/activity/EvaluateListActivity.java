/*
 * Shows the signed-in customer's orders for reviewing. It works either as two paged tabs (orders
 * still to review and orders already reviewed) or, when opened with an order number, as that one
 * order. EvaluateList (paged POST) and EvaluateOrder (single-order GET) fill the static
 * evaluateList from their callbacks. EvaluateAdapter draws one order per row, and each row holds a
 * nested EvaluateItemAdapter for the order's items. Pull-down reloads page 1 or the single order,
 * and pull-up asks for finishPage + 1 while totalPage is larger. Tapping a review button records
 * orderPos and itemPos; onResume uses them, together with itemed, to mark that item as reviewed in
 * the cached JSON and redraw.
 */
package com.ralsazo.chebymall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价晒单列表
 */
public class EvaluateListActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    /**
     * 全局变量
     */
    private int index = 0; // 切换标志位
    /**
     * Page number of the last paged response whose status was "0". Pull-up asks for finishPage +
     * 1, while switching tabs, pull-down and reload ask for page 1 again.
     */
    private int finishPage = 1; // 请求成功获取的页码
    /**
     * Total page count, read from the latest page that had a non-empty orderLists. It stays 0
     * until such a page arrives and is compared with finishPage to decide whether more pages
     * exist.
     */
    private int totalPage; // 请求总页码
    private PullToRefreshListView pullToRefreshListView; // 列表
    /**
     * Shared by both adapters and by onResume. Each map is one order with keys ordernum,
     * isStoreEvaluate, storeId, date and nickname, plus orderDetail holding the raw JSONArray of
     * items when there is one. Being static, its contents outlive this activity instance until a
     * later load clears them.
     */
    public static LinkedList<Map<String, Object>> evaluateList = new LinkedList<Map<String, Object>>(); // 晒单列表
    /**
     * Holds evaluateList by reference, so changing the list and calling notifyDataSetChanged is
     * enough to redraw. It is attached to the list view only inside the success callbacks, through
     * setAdapter.
     */
    private EvaluateAdapter evaluateAdapter; // 晒单适配器
    /**
     * loadingLayout is made visible when a tab load starts and hidden once a status "0" arrives.
     * nodataLayout takes the list's place when no order is kept.
     */
    private View loadingLayout,nodataLayout; // 加载布局
    private ProgressBar progressBar; // 进度条
    private Button mReloadBtn; // 重新加载按钮
    private TextView titleMuddleText; // 标头文本
    private Button backButton;// 标头左键
    /**
     * Sent as oauth_token with each paged request and read once in onCreate.
     */
    private String oauthToken; // 授权凭证
    /**
     * Sent as both custid and oauthId in paged requests, and as custid in the single-order
     * request.
     */
    private String custid; // 客户ID
    /**
     * Overwritten by each parsed page or single-order response, then copied into item maps and
     * into the review screen's extras, so it holds the latest response's value.
     */
    private String nickname; // 昵称
    /**
     * Set after each non-empty page as totalPage > finishPage. When filtering left the list empty,
     * it decides whether the next page is fetched automatically.
     */
    private boolean isNext; // 判断是否到最后一页
    /**
     * A non-empty value puts the screen into single-order mode: the tabs are hidden, only
     * pull-down is offered, and every load goes through EvaluateOrder instead of the paged
     * request.
     */
    private String ordernum; // 我的评价里面的点击查看，带过来的订单号
    /**
     * orderPos and itemPos are set by the "评价订单" and "商品评价" click handlers. onResume reads them to find
     * the order and item that were opened.
     */
    public static int orderPos;//标记点击的订单的位置
    public static int itemPos;//标记点击的订单的子项的位置
    /**
     * Static flag read by onResume. When it is true and the list has rows, the item at orderPos
     * and itemPos is marked as reviewed, and the flag is then set back to false.
     */
    public static boolean itemed=false;
    /**
     * Copied from the launching intent in onCreate. EvaluateOrder puts these values into the
     * single order's map instead of reading them from the response.
     */
    public static String isStoreEvaluate,storeId;
    /**
     * Tab strip, hidden in single-order mode.
     */
    private LinearLayout tablayaout;
    /**
     * 重写生命周期
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.evaluate);
        
        // orderId selects single-order mode; isStoreEvaluate and storeId are used only in that
        // mode.
        Intent intent = getIntent();
        ordernum = intent.getStringExtra("orderId");
        isStoreEvaluate = intent.getStringExtra("isStoreEvaluate");
        storeId=intent.getStringExtra("storeId");
        
        loadingLayout = findViewById(R.id.evaluate_loading_layout); // 加载布局
        progressBar = (ProgressBar) findViewById(R.id.loading_progress); // 进度条
        mReloadBtn = (Button) findViewById(R.id.reload_button); // 重新加载按钮
        mReloadBtn.setOnClickListener(EvaluateListActivity.this);
        nodataLayout = findViewById(R.id.evaluate_nodata_layout);
        tablayaout=(LinearLayout) findViewById(R.id.tablayaout);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("评价晒单"); // 标头文本设置
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.evaluates_integral);
        backButton = (Button) findViewById(R.id.back); // 返回键
        backButton.setOnClickListener(EvaluateListActivity.this);

        // 获取custid
        custid = SystemUtil.getCustomerID(EvaluateListActivity.this);
        // 获取授权凭证
        oauthToken = SystemUtil.getOauthToken(EvaluateListActivity.this);

        // This activity receives both pull directions; which of them the widget offers is set by
        // setMode below.
        pullToRefreshListView.setOnRefreshListener(EvaluateListActivity.this);
        // Created before any data arrives and wrapping the shared static list, so rows left from
        // an earlier instance sit in it until the first load clears them.
        evaluateAdapter = new EvaluateAdapter(EvaluateListActivity.this,
                evaluateList);// 初始化适配器
        SystemUtil.initIndicator(pullToRefreshListView, false);

        // A single order has no further pages, so pull-up paging is offered only in tab mode.
        if(StringUtil.isEmpty(ordernum)) {//没有指定订单时可上下拉刷新
        	pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {//指定订单时只能下拉刷新
        	pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        
        //如果是从我的评价界面过来的(点击每个订单集合)
        if(!TextUtils.isEmpty(ordernum)){
        	tablayaout.setVisibility(View.GONE);
        	// In this mode selectTab is never called, so index keeps its initial 0. That makes
        	// EvaluateAdapter leave the order number and date unclickable.
        	new EvaluateOrder().getOrdersDetail();
        } else {
        	// Tab 1, unreviewed orders, is the default; its first request is started inside
        	// selectTab.
        	selectTab(1);
        }
    }
	/**
     * 
     * <p>
     * 函数功能说明 ：进行不同的tab显示样式设置
     * </p>
     * 
     * @param index
     */
    private void selectTab(int index) {
        // 1 is the unreviewed tab and 2 the reviewed tab. The request URL, getISAddList's filter
        // and the adapter's click setup all read index, so it must be set before the request
        // starts.
        this.index=index;
        loadingLayout.setVisibility(View.VISIBLE);
        SystemUtil.initIndicator(pullToRefreshListView, false);

        // Both underline views are hidden first, and the selected tab's underline is shown again
        // only when a network is available.
        View line1 = findViewById(R.id.tab_line1);
        line1.setVisibility(View.GONE);
        View line2 = findViewById(R.id.tab_line2);
        line2.setVisibility(View.GONE);
        // 判断是否有网络连接,有网络连接获取网络数据，没有网络连接显示无网络连接信息和重新加载按钮
        if (SystemUtil.isNetworkConnected(EvaluateListActivity.this)) { // 有网络连接
            mReloadBtn.setVisibility(View.GONE);
            // Clearing before the request keeps the old tab's rows from showing while the new tab
            // loads; the page-1 response clears the list again before adding.
            evaluateList.clear();
            evaluateAdapter.notifyDataSetChanged();

            // A new adapter over the same list. It replaces the one on the list view only when a
            // success callback calls setAdapter.
            evaluateAdapter = new EvaluateAdapter(EvaluateListActivity.this,
                    evaluateList);
            finishPage = 1;
            if (index == 1) {
                line1.setVisibility(View.VISIBLE);
            } else {
                line2.setVisibility(View.VISIBLE);
            }

            // Page 1 of the selected tab; the callback updates finishPage, totalPage and the list.
            new EvaluateList(finishPage).getEvaluatesByCustid();
        } else { // 无网络连接
            // Without a network nothing is requested and the list is left as it was; the reload
            // button is the way to retry.
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ToastCenterUtil.warningShowLong(EvaluateListActivity.this,
                    getResources().getString(R.string.network_connected_error));
        }

    }
    
    /**
     * 晒单数据请求
     */
    private class EvaluateList {
    	/**
    	 * Page this request asks for. It is copied into finishPage only when the response's status
    	 * is "0".
    	 */
    	private int pageNo;

        // 晒单数据请求
        public EvaluateList(int pageNo) {
            this.pageNo = pageNo;
        }

        // 获取请求地址
        private String getUrl() {
            String url = "";
            // The endpoint depends on index at call time: 1 asks for unreviewed orders, and any
            // other value asks for reviewed ones.
            if (index == 1) {
                url = "https://mobile.mall.example"
                        + "/appNewOrder/AppNewOrder!showUnEvaluatedOrder";
            } else {
                url = "https://mobile.mall.example"
                        + "/appNewOrder/AppNewOrder!showEvaluatedOrder";
            }
            LogUtils.i("评价晒单url" + index, url);
            return url;
        }

        // 调用接口访问服务端进行数据请求
        private void getEvaluatesByCustid() {
            // 获取参数
            RequestParams params = new RequestParams();
            // custid goes out twice, as custid and as oauthId, and each page asks for up to 10
            // orders.
            params.addParameter("custid", custid);
            params.addParameter("page", pageNo + "");
            params.addParameter("oauth_token", oauthToken);
            params.addParameter("oauthId", custid);
            params.addParameter("pagesize", "10");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            // Uses the application context for the request; both callbacks work on this activity's
            // views directly.
            httpUtils.sendPostRequest(EvaluateListActivity.this.getApplicationContext(), getUrl(),
                    params, new ICallBack() {

                        @Override
                        public void onSuccess(JSONObject response) {
                            try {
                                LogUtils.i("评价晒单index：" + index + "," + pageNo,
                                        response.toString()); //输出返回数据
                                // "0" is the only status treated as success. Any other status
                                // shows the reload button and leaves the loading layout as it was.
                                String status = response.optString("status");
                                // 判断返回的状态是否是0
                                if (StringUtil.isShow(status)
                                        && "0".equals(status)) {
                                    loadingLayout.setVisibility(View.GONE);
                                    // Updated before the list is touched, so a page that parses
                                    // halfway and then throws still counts as finished.
                                    finishPage = pageNo;
                                    // 如果获取到的pageNo是1清除本地存放的数据实现初始化效果
                                    if (pageNo == 1) {
                                        // Only a page-1 response replaces the list; later pages
                                        // append to it. For example, page 2 after page 1 can give
                                        // up to 20 orders before filtering.
                                        evaluateList.clear();
                                    }

                                    // The body is parsed again from its string form and its nested
                                    // "response" object read. If that object is missing, the next
                                    // call throws and the catch shows the reload button.
                                    JSONObject myEvaluateObject = new JSONObject(
                                            response.toString())
                                            .optJSONObject("response");

                                    // totalPage is read from this object only when orderLists is
                                    // non-empty. Its value goes through a string conversion, so a
                                    // missing key becomes "null", throws NumberFormatException and
                                    // lands in the catch.
                                    JSONArray orderList = myEvaluateObject
                                            .optJSONArray("orderLists");
                                    // 如果orderLists有值
                                    if (orderList != null
                                            && orderList.length() > 0) {
                                    	//返回的总页数
                                    	totalPage = Integer.valueOf(""+myEvaluateObject.opt("totalPage"));
                                        // Each order becomes a map, but only the ones getISAddList
                                        // accepts for the current tab are appended; the rest are
                                        // dropped.
                                        for (int j = 0; j < orderList.length(); j++) {
	                                        JSONObject orderInfo = orderList.optJSONObject(j);
	                                        Map<String, Object> orderInfoMap = new HashMap<String, Object>();
	                                        // nickName is read from the page object on every pass,
	                                        // so all maps from one page carry the same name.
	                                        nickname=myEvaluateObject.optString("nickName");
	                                        orderInfoMap.put("ordernum",orderInfo.opt("orderNum"));
	                                        orderInfoMap.put("isStoreEvaluate",orderInfo.opt("isStoreEvaluate"));
	                                        orderInfoMap.put("storeId", orderInfo.opt("storeId"));
	                                        // orderBorn must be present: opt returns null for a
	                                        // missing key, toString then throws, and the rest of
	                                        // the page is abandoned through the catch.
	                                        orderInfoMap.put("date",orderInfo.opt("orderBorn").toString());
	                                        orderInfoMap.put("nickname", nickname);
	                                        JSONArray itemsArray = orderInfo.optJSONArray("singleOrderDetailList");
	                                        // An empty or absent detail list leaves orderDetail
	                                        // unset; getISAddList rejects such orders anyway.
	                                        if(itemsArray != null && itemsArray.length() > 0){
	                                            orderInfoMap.put("orderDetail", itemsArray);
	                                        }
                                        if(getISAddList(orderInfo)){
                                        	evaluateList.add(orderInfoMap);
                                        }
                                        
                                    }
                                        LogUtils.i("evaluateList", evaluateList.size()+"-"+evaluateList.toString()); //输出返回数据
                                        // For example, totalPage 3 gives true after page 1 and
                                        // false after page 3.
                                        isNext = totalPage > finishPage;
                                        // The size checked is that of the whole list, so this
                                        // branch runs only when no page so far has kept an order.
                                        if(evaluateList.size() == 0){
                                            if (isNext) {
                                                // Releases the current pull indicator before the
                                                // follow-up request.
                                                new FinishRefresh().execute();
                                                if (SystemUtil.isNetworkConnected(EvaluateListActivity.this)) { 
                                                    if (totalPage > finishPage) {
                                                        // Chains straight to the next page, so a tab whose
                                                        // first pages are all filtered out keeps loading
                                                        // until a page keeps an order or the last page is
                                                        // reached. Example: totalPage 3, pages 1 and 2 keep
                                                        // nothing and page 3 keeps one order, so the list
                                                        // appears after three requests.
                                                        new EvaluateList(finishPage + 1).getEvaluatesByCustid();
                                                    } else if (totalPage == finishPage) {
                                                    	nodataLayout.setVisibility(View.VISIBLE);
                                                    	pullToRefreshListView.setVisibility(View.GONE);
                                                    }
                                                }else{
                                                	ToastCenterUtil.warningShowLong(EvaluateListActivity.this, getResources().getString(R.string.network_connected_error));
                                                }
                                            }else {
                                            	// All pages have been read and none kept an order,
                                            	// so the empty view replaces the list.
                                            	nodataLayout.setVisibility(View.VISIBLE);
                                            	pullToRefreshListView.setVisibility(View.GONE);
                                            	}
                                        }else{
                                        	nodataLayout.setVisibility(View.GONE);
                                        	pullToRefreshListView.setVisibility(View.VISIBLE);
                                        	// The adapter is attached here rather than in
                                        	// onCreate, so the list view shows nothing until a
                                        	// page with kept orders arrives.
                                        	pullToRefreshListView.setAdapter(evaluateAdapter);
                                        	evaluateAdapter.notifyDataSetChanged(); 
                                        }
                                   
                                } else {
                                	// orderLists was missing or empty. The empty view appears only
                                	// if nothing was loaded before; on a later page the existing
                                	// rows stay.
                                	if(evaluateList.size() == 0){
                                		nodataLayout.setVisibility(View.VISIBLE);
                                		loadingLayout.setVisibility(View.GONE);
                                	}
                                }
                            } else {
                                // Non-zero status: the progress bar gives way to the reload
                                // button.
                                progressBar.setVisibility(View.GONE);
                                mReloadBtn.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing, such as a bad totalPage or a missing
                            // orderBorn, brings back the loading layout with the reload button.
                            // Orders appended before the failure stay in the list.
                            loadingLayout.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            mReloadBtn.setVisibility(View.VISIBLE);
                            LogUtils.i("评价晒单列表：", "e" + e.getMessage());
                        } finally {
                            // Runs after both the success path and the catch, so the pull
                            // indicator is released.
                            new FinishRefresh().execute();
                        }

                    }

                    @Override
                    public void onFailure() {
                        // The list is left unchanged, and the reload button offers a retry.
                        progressBar.setVisibility(View.GONE);
                        mReloadBtn.setVisibility(View.VISIBLE);
                        ToastCenterUtil
                                .warningShowLong(
                                        EvaluateListActivity.this.getApplicationContext(),
                                        EvaluateListActivity.this.getResources()
                                                .getString(
                                                        R.string.server_error));

                    }
                });
    }
}

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        LogUtils.i("Refresh", "onPullDownToRefresh");
        // 获取数据
        if (SystemUtil.isNetworkConnected(EvaluateListActivity.this)) { // 网络判断
        	// In tab mode, pull-down restarts paging from page 1 of the current tab. In
        	// single-order mode it fetches that order again, for example after a review was
        	// submitted.
        	if(TextUtils.isEmpty(ordernum)){//普通状态下
        		SystemUtil.initIndicator(pullToRefreshListView, false);
	            // Rows disappear at once and reappear when page 1 arrives.
	            evaluateList.clear();
	            evaluateAdapter.notifyDataSetChanged();
	            finishPage = 1;
	            new EvaluateList(finishPage).getEvaluatesByCustid();
        	} else {//去评价修改某一个属性以后的刷新
        		new EvaluateOrder().getOrdersDetail();
        	}
        } else {
            // Without a network the indicator is still released, so the list does not stay in its
            // refreshing state.
            new FinishRefresh().execute();
            ToastCenterUtil.warningShowLong(EvaluateListActivity.this,
                    getResources().getString(R.string.network_connected_error));
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        LogUtils.i("Refresh", "onPullUpToRefresh");
        LogUtils.i("Refresh", "totalPage" + totalPage + "finishPage" + finishPage);
        // 上拉加载更多数据
        if (SystemUtil.isNetworkConnected(EvaluateListActivity.this)) { // 网络判断
            // For example, with totalPage 3 and finishPage 2, page 3 is requested. Once finishPage
            // is 3, the indicator is released and initIndicator is called with true.
            if (totalPage > finishPage) {
                new EvaluateList(finishPage + 1).getEvaluatesByCustid();
            } else if (totalPage == finishPage) {
                new FinishRefresh().execute();
                SystemUtil.initIndicator(pullToRefreshListView, true);
            }
        } else {
            new FinishRefresh().execute();
            ToastCenterUtil.warningShowLong(EvaluateListActivity.this,
                    getResources().getString(R.string.network_connected_error));
        }
    }

    // 执行特定的异步任务
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        /**
         * The 100 ms sleep runs off the main thread. onPostExecute then calls onRefreshComplete on
         * the main thread, so completion is posted after the refresh callback has returned rather
         * than inside it.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	try {
    		// Acts only after itemed was set; the list must still hold an order at orderPos, which
    		// the cast and get below rely on.
    		if(evaluateList.size() > 0 && itemed) {
    			//表示已经评价了，更新当前的评价对象
    			JSONArray arr  = (JSONArray) (evaluateList.get(orderPos).get("orderDetail"));
    			for (int i = 0; i < arr.length(); i++) {
    				JSONObject order = arr.getJSONObject(i);
    				// Only the entry at itemPos changes, to "1", which makes its button read "已评价"
    				// after the redraw.
    				if(i==itemPos) {
    					order.put("isEvaluate", "1");
    				}
    			}
    			LogUtils.i("evaluateList-item", itemPos+"-"+arr.get(itemPos).toString());
    			LogUtils.i("evaluateList", evaluateList.size()+"-"+evaluateList.toString()); //输出返回数据
    		}
    		// If anything above throws, for example orderPos out of range, the catch skips this reset and
    		// the refresh.
    		itemed = false;
    		// Runs even when no item changed, redrawing whatever the list holds.
    		evaluateAdapter.notifyDataSetChanged();
    	} catch (Exception e) {
    		
    	}
	}
    /**
     * 重写点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.reload_button: // 重新加载按钮
            // Shown before the network check, so when offline it stays up next to the reload
            // button.
            loadingLayout.setVisibility(View.VISIBLE);
            if (SystemUtil.isNetworkConnected(EvaluateListActivity.this)) { // 有网络连接
                mReloadBtn.setVisibility(View.GONE);
                // Asks for page 1. A "0" status resets finishPage and clears the list before
                // the new rows are added.
                if (TextUtils.isEmpty(ordernum)) {
                    // Tab mode reloads the current tab's first page; single-order mode fetches
                    // that order again.
                    new EvaluateList(1).getEvaluatesByCustid();
                } else {
                    new EvaluateOrder().getOrdersDetail();
                }
            } else { // 无网络连接
                mReloadBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                ToastCenterUtil.warningShowLong(EvaluateListActivity.this,
                        getResources().getString(
                                R.string.network_connected_error));
            }
            break;
        	case R.id.back: // 标头左键
            finish();
            break;
	        case R.id.not_tab:
	            // Switches only when the other tab is active, so tapping the current tab does not
	            // reload it.
	            if (index == 2) {
	                selectTab(1);
	            }
	            break;
	        case R.id.yet_tab:
	            if (index == 1) {
	                selectTab(2);
	            }
	            break;

	        default:
	            break;
	        }
    }
    /**
     * 
     * <p>函数功能说明 ：订单内商品的适配器</p>
     * @param context
     * @param pos
     * @param list
     */
	class EvaluateItemAdapter extends BaseAdapter {

	    private Context mContext;
	    /**
	     * Item maps that EvaluateAdapter.getView builds for one order. Each bind builds a fresh
	     * list, so this adapter does not share it with other rows.
	     */
	    private LinkedList<Map<String, Object>> list;
	    private int pos;//所在的外层list的位置，方便修改实现是否显示 商品评价
	    // 构造器
	    public EvaluateItemAdapter(Context context, int pos, LinkedList<Map<String, Object>> list) {
	        this.mContext = context;
	        this.pos  = pos;
	        this.list = list;
	    }

	    // 获取数量
	    @Override
	    public int getCount() {
	        return list.size();
	    }

	    // 获取某个项
	    @Override
	    public Object getItem(int position) {
	        // A position past the end gives null instead of an exception.
	        return position < list.size() ? list.get(position) : null;
	    }

	    // 获取ID
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    // 设置View
	    @Override
	    public View getView(final int position, View convertView,
	            ViewGroup parent) {
	    	try {
	            ItemViewHolder itemViewHolder = null;
	            // Holder reuse: a recycled row keeps its holder in the tag, so the views are
	            // looked up only when a row is first inflated.
	            if (convertView == null) {
	                // 获取晒单项布局文件
	                convertView = LayoutInflater.from(mContext).inflate(
	                        R.layout.layout_evaluate_item, null);
	                itemViewHolder = new ItemViewHolder();
	                itemViewHolder.evaluateItemInfo = (TextView) convertView
	                        .findViewById(R.id.evaluate_item_info);
	                itemViewHolder.evaluateItemColor = (TextView) convertView
	                        .findViewById(R.id.evaluate_item_color);
	                itemViewHolder.evaluateItemSize = (TextView) convertView
	                        .findViewById(R.id.evaluate_item_size);
	                itemViewHolder.evaluateItemCount = (TextView) convertView
	                        .findViewById(R.id.evaluate_item_count);
	                itemViewHolder.evaluateBtn = (Button) convertView
	                        .findViewById(R.id.evaluate_itembtn);
	                itemViewHolder.imageView = (ImageView) convertView
	                        .findViewById(R.id.evaluate_itemicon);

	                convertView.setTag(itemViewHolder);
	            } else {
	                itemViewHolder = (ItemViewHolder) convertView.getTag();
	            }
	            // itemPos is also written while rendering; the review button's handler writes it
	            // again from its own captured position when tapped.
	            itemPos = position;
	            // Every value in these maps was stored as a String by EvaluateAdapter, which the
	            // casts rely on; a missing key gives null text.
	            itemViewHolder.evaluateItemInfo.setText((String)list.get(position).get("itemInfo"));
	            itemViewHolder.evaluateItemColor.setText((String)list.get(position).get("itemColor"));
	            itemViewHolder.evaluateItemSize.setText((String)list.get(position).get("itemSize"));
	            itemViewHolder.evaluateItemCount.setText((String)list.get(position).get("itemCount"));
	            final String imageUrl = (String) list.get(position).get("itemImg");
	            String isEvaluate = (String)list.get(position).get("isEvaluate");
	            Log.i("orderId", ""+list.get(position).toString());
	            final String orderId = (String)list.get(position).get("orderId");
	            final String itemid = (String)list.get(position).get("itemid");
	            final String chitemid = (String)list.get(position).get("chitemid");
	            // 判断是已经晒单还是尚未评价
	            if (StringUtil.isShow(isEvaluate)
	                    && "0".equals(isEvaluate)) {
	            	itemViewHolder.evaluateBtn.setText("商品评价");
	            	itemViewHolder.evaluateBtn.setTextColor(Color.parseColor("#FFFF0000"));
	            	itemViewHolder.evaluateBtn
	                        .setBackgroundResource(R.drawable.order_detail_pay_border);
	            	// A fresh listener is set on each bind because a recycled row may now show a
	            	// different item.
	            	itemViewHolder.evaluateBtn.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	// Records which order and item are being opened, so onResume can mark
	                    	// that item once itemed is set.
	                    	orderPos = pos;
	                    	itemPos = position;
	            			LogUtils.i("evaluateList", pos+"-"+evaluateList.get(pos).get("orderDetail").toString());
	                		LogUtils.i("evaluateList-item", position+"-"+list.get(position).toString());
	                        Intent orderInfo = new Intent(mContext, EvaluateActivity.class);
	                        orderInfo.putExtra("imgUrl", imageUrl);
	                        Log.i("orderId", ""+orderId);
	                        orderInfo.putExtra("orderId", orderId);
	                        orderInfo.putExtra("itemid", itemid);
	                        orderInfo.putExtra("chitemid", chitemid);
	                        // nickname is read from the activity field at tap time, not from the
	                        // item map.
	                        orderInfo.putExtra("nickname", nickname);          
	                        LogUtils.i("nickname-to2", nickname);
	                        mContext.startActivity(orderInfo);
	                    }
	                });
	            } else {
	            	itemViewHolder.evaluateBtn.setText("已评价");
	            	itemViewHolder.evaluateBtn.setTextColor(Color.GRAY);
	            	itemViewHolder.evaluateBtn
	                        .setBackgroundResource(R.drawable.order_detail_border);
	            	// A reviewed item only shows a toast when tapped.
	            	itemViewHolder.evaluateBtn.setOnClickListener(new View.OnClickListener() {
	                    @Override
	                    public void onClick(View v) {
	                    	StringUtil.showToast(mContext, "已评价，可前往电脑端查看详细内容");
	                    }
	                });
	            }
	            
	            // 设置图片
	            String url = (String) list.get(position).get("itemImg");
	            // Loaded through the shared ImageLoader with VolleyUtil.options. The URL is the
	            // same value passed to the review screen as imgUrl.
	            ImageLoader.getInstance().displayImage(url,
	                    itemViewHolder.imageView, VolleyUtil.options);
                // Tapping elsewhere on the row opens the product page for chitemid.
                convertView.setOnClickListener(new MyOnClickListener(chitemid));

	        } catch (Exception e) {
	        	// Errors are only logged, and the partly filled row is still returned.
	        	LogUtils.i("评价晒单产品适配器异常：", e.getMessage());
	        }
	        return convertView;
	    }
	    
	    class MyOnClickListener implements View.OnClickListener{
	    	
	    	/**
	    	 * Product code captured for one row, so each row opens its own product.
	    	 */
	    	private String chitemid;
	    	public MyOnClickListener(String chitemid) {
				this.chitemid = chitemid;
			}
	    	
			@Override
			public void onClick(View view) {
				StringUtil.skipDetailPage(EvaluateListActivity.this, chitemid);
			}
		}
	    
	    // 数据适配器
	    class ItemViewHolder {
	        /**
	         * Views of one item row, looked up once per inflated layout.
	         */
	        TextView evaluateItemInfo, evaluateItemColor, evaluateItemSize,
	                evaluateItemCount; // 商品信息、颜色、尺寸、数量
	        Button evaluateBtn;
	        ImageView imageView;
	    }
	}

    
    /**
     * 
     * <p>函数功能说明 ：判断是否是添加数据</p>
     * @param orderInfo
     * @return index 1:(isStoreEvaluate=0),index 2:(isStoreEvaluate=1)
     */
    private  boolean getISAddList(JSONObject  orderInfo) {
		// The result is false when the order has no items, when index is neither 1 nor 2, or when
		// an exception occurs. An exception happens, for example, when isStoreEvaluate is missing
		// and still has to be checked, because opt returns null and calling equals on it throws.
		boolean flag = false;
    	JSONArray orderDeatil = orderInfo.optJSONArray("singleOrderDetailList");
    	try {
			if(orderDeatil != null && orderDeatil.length() > 0){
				// Tab 1 keeps an order when any item has isEvaluate "0" or the order's
				// isStoreEvaluate is the string "0". Example: items "1","0" with store "1" are
				// kept; items "1","1" with store "1" are dropped.
				if(index == 1){
					for (int i = 0; i < orderDeatil.length(); i++) {
						if(orderDeatil.getJSONObject(i).optString("isEvaluate").equals("0")){//未晒单
							flag = true;
						}
					}
					// equals compares against a String, so a JSON number 0 here, which opt returns
					// as an Integer, does not match.
					if(flag || orderInfo.opt("isStoreEvaluate").equals("0")){//isStoreEvaluate========店铺里面是否评论晒单(0未评论1已评论)
						flag = true;
					} else {
						flag = false;
					}
				} else if(index == 2) {
					// In tab 2, flag starts false and the loop only ever assigns false, so the
					// result rests on isStoreEvaluate being the string "1".
					for (int i = 0; i < orderDeatil.length(); i++) {
						if(orderDeatil.getJSONObject(i).optString("isEvaluate").equals("1")){//已晒单
							flag = false;
						}
					}
					if(flag || orderInfo.opt("isStoreEvaluate").equals("1")){
						flag = true;
					} else {
						flag = false;
					}
				}
				
			}
		} catch (Exception e) {
			
		}
    	return flag;
	}
	
	/**
     * 
     * <p>函数功能说明 ：获取图片url</p>
     * @param order
     * @return
     */
	private String getImageUrls(Map<String, Object> order) {
		// Joins each item's imageUrl followed by a comma; items with a and b give "a,b,". No
		// orderDetail or no items gives "", and an exception partway returns the part built so
		// far.
		String imageurls = "";
		JSONArray orderDetail = (JSONArray) order.get("orderDetail");
        if(orderDetail != null ){
        	try {
        		if( orderDetail.length() > 0){
        			for (int i = 0; i < orderDetail.length(); i++) {
        	        	JSONObject item = orderDetail.getJSONObject(i);
        	        	imageurls += item.optString("imageUrl")+",";
        	        }
        		}
        	} catch (Exception e) {}
        }
		return imageurls;
	}

	
	/*
	 * 去评价修改
	 */
	private  class EvaluateOrder  {
		// 获取请求地址
		private String getUrl() {
		    String url = "https://mobile.mall.example/appNewOrder/AppNewOrder!showSigleOrderByOrderNum";
		    LogUtils.i("评价晒单url111", url); //输出返回数据
		    return url;
		}
		// 调用接口访问服务端进行数据请求
		private void getOrdersDetail() {
		    // 获取参数
		    RequestParams params = new RequestParams();
		    // Only custid and ordernum are sent, without the oauth token that the paged request
		    // carries.
		    params.addParameter("custid", custid);
		    params.addParameter("ordernum", ordernum);
		    HttpVolleyChebyUtils httpUtils = new  HttpVolleyChebyUtils();
		    // GET request that fetches one order by its number.
		    httpUtils.sendGETRequest(EvaluateListActivity.this.getApplicationContext(),  getUrl(), params,
		            new ICallBack() {
		                    @Override
		                    public void onSuccess(JSONObject response) {
		                    	try {
		                            // Cleared before the status check, so a non-zero status leaves
		                            // the list empty.
		                            evaluateList.clear();
                                    LogUtils.i("我的订单详情：", response.toString()); //输出返回数据
                                    String status = response.optString("status");
                                    // 判断返回的状态是否是0
                                    if (StringUtil.isShow(status) && "0".equals(status)) {
                                        JSONObject jsonObj = new JSONObject(response.toString()).optJSONObject("response");
                                        Map<String, Object> orderInfoMap = new HashMap<String, Object>();
                                        // Order number, store id and store-review flag come from
                                        // this activity's intent fields; the date and nickname
                                        // come from the response.
                                        orderInfoMap.put("ordernum",ordernum);
                                        orderInfoMap.put("storeId",storeId);
                                        orderInfoMap.put("isStoreEvaluate",isStoreEvaluate);
                                        // A missing orderBorn throws NullPointerException, which
                                        // the JSONException catch below does not handle; the
                                        // finally block still runs.
                                        orderInfoMap.put("date",jsonObj.opt("orderBorn").toString());
                                        orderInfoMap.put("nickname", jsonObj.optString("nickname"));
                                        nickname = jsonObj.optString("nickname");
                                        LogUtils.i("nickname-to1", nickname);
                                        JSONArray orderDeatil = jsonObj.optJSONArray("singleOrderDetailList");
                                        // Without a detail list the order is not added, and the
                                        // empty view is shown.
                                        if (orderDeatil != null) {
                                        	orderInfoMap.put("orderDetail", orderDeatil);
                                        	evaluateList.add(orderInfoMap);
                                        }
                                        // Attaching the adapter here makes the one order visible,
                                        // or nothing when the list stayed empty.
                                        pullToRefreshListView.setAdapter(evaluateAdapter);
                                        if(evaluateList.size() == 0){
                                        	nodataLayout.setVisibility(View.VISIBLE);
                                    	}
                                        loadingLayout.setVisibility(View.GONE);
                                        SystemUtil.initIndicator(pullToRefreshListView, false);
                                  } else {
                                        progressBar.setVisibility(View.GONE);
                                        mReloadBtn.setVisibility(View.VISIBLE);
                                  }
		                    	}catch (JSONException e) {
		                    		// Bad JSON replaces the progress bar with the reload button;
		                    		// the list was already cleared above.
		                    		progressBar.setVisibility(View.GONE);
		                            mReloadBtn.setVisibility(View.VISIBLE);
		                            LogUtils.i("我的订单详情：", e.getMessage());
		                    	} finally{
		                    		// Releases the pull indicator whatever the outcome of the
		                    		// parse.
		                    		new FinishRefresh().execute();
		                    	}
		                    }
		                    @Override
		                    public void onFailure() {
		                    	progressBar.setVisibility(View.GONE);
		                        mReloadBtn.setVisibility(View.VISIBLE);
		                        ToastCenterUtil
		                                .warningShowLong(
		                                        EvaluateListActivity.this.getApplicationContext(),
		                                        EvaluateListActivity.this.getResources()
		                                                .getString(
		                                                        R.string.server_error));
		
		                    }
		                });
		}
	}
	/*
	 * 每个订单的适配器
	 */
	class EvaluateAdapter extends BaseAdapter {
	
	    private Context mContext;
	    /**
	     * One holder field that each getView call overwrites before using it.
	     */
	    private ViewHolder viewHolder;
	    /**
	     * Replaced on each bind; each row's nested list gets its own instance.
	     */
	    private EvaluateItemAdapter evaluateItemAdapter;
	    private LinkedList<Map<String, Object>> list;
	
	    // 构造器
	    public EvaluateAdapter(Context context,
	            LinkedList<Map<String, Object>> list) {
	        this.mContext = context;
	        this.list = list;
	    }
	
	    // 获取数量
	    @Override
	    public int getCount() {
	        return list.size();
	    }
	
	    // 获取某个项
	    @Override
	    public Object getItem(int position) {
	        return position < list.size() ? list.get(position) : null;
	    }
	
	    // 获取ID
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	    	try {
	            viewHolder = null;
	            if (convertView == null) {
	                // 获取晒单项布局文件
	                convertView = LayoutInflater.from(mContext).inflate(
	                        R.layout.layout_evaluate, null);
	                viewHolder = new ViewHolder();
	                viewHolder.ordernum = (TextView) convertView
	                        .findViewById(R.id.evaluate_ordernum);
	                viewHolder.createdate = (TextView) convertView
	                        .findViewById(R.id.evalueate_timetext);
	                viewHolder.evaluate_order = (Button) convertView
	                        .findViewById(R.id.evaluate_order);
	                viewHolder.evaluate_chitem_list = (ListView) convertView
	                        .findViewById(R.id.evaluate_chitem_list);
	                
	                convertView.setTag(viewHolder);
	            } else {
	                viewHolder = (ViewHolder) convertView.getTag();
	            }
	
	            // ordernum, isStoreEvaluate and date must be present. A missing one throws, and
	            // the catch returns the row unfilled, or with a previous order's content when the
	            // row was recycled.
	            final String ordernum = list.get(position).get("ordernum").toString(); // 订单号
	            String isStoreEvaluate = list.get(position).get("isStoreEvaluate").toString(); // 是否评论过 0未评  1已评
	            final String date = list.get(position).get("date").toString(); // 时间
	            
	            
	            // 设置TextView显示内容
	            viewHolder.ordernum.setText(ordernum);  //设置订单的标题
	            viewHolder.createdate.setText(date);
	            
	            // In tab mode the number and date open the order's detail screen. With index 0
	            // (single-order mode) they are made unclickable.
	            if(index == 1 || index==2){
                    viewHolder.ordernum.setClickable(true);
                    viewHolder.createdate.setClickable(true);
                    viewHolder.ordernum.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
	                        // 订单详情
	                		Intent orderInfo = new Intent(mContext,
	                                OrderDetailActivity.class);
	                		// The detail screen receives index 1 and the order number.
	                		orderInfo.putExtra("index", 1);
	               		    orderInfo.putExtra("orderNum", ordernum);
	                		mContext.startActivity(orderInfo); //订单详情
                        }
                    });
                    viewHolder.createdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// 订单详情
	                		Intent orderInfo = new Intent(mContext,
	                                OrderDetailActivity.class);
	                		orderInfo.putExtra("index", 1);
	               		    orderInfo.putExtra("orderNum", ordernum);
	                		mContext.startActivity(orderInfo); //订单详情
                        }
                    });
                } else {
                    viewHolder.ordernum.setClickable(false);
                    viewHolder.createdate.setClickable(false);
                }
	            // The item list is rebuilt from the stored JSONArray on every bind, which is how
	            // onResume's change to isEvaluate reaches the screen.
	            JSONArray orderDetail = (JSONArray) list.get(position).get("orderDetail");
	            final LinkedList<Map<String, Object>> itemList = new LinkedList<Map<String, Object>>();
	            if(orderDetail != null){
	            	if(orderDetail.length() > 0){
	            		for (int i = 0; i < orderDetail.length(); i++) {
	            			Map<String, Object> itemInfo= new HashMap<String, Object>();
	            			JSONObject item = orderDetail.getJSONObject(i);
	            			itemInfo.put("itemInfo", item.optString("description"));
	            			itemInfo.put("itemColor", item.optString("color"));
	            			itemInfo.put("itemSize", item.optString("size"));
	            			// The amount gets an "x" prefix; for example, 2 shows as "x2".
	            			itemInfo.put("itemCount", "x"+item.optString("amount"));
	            			itemInfo.put("itemImg", item.optString("imageUrl"));
	            			itemInfo.put("isEvaluate", item.optString("isEvaluate"));
	            			itemInfo.put("orderId" ,ordernum);
	            			itemInfo.put("itemid", item.optString("itemCode"));
	            			itemInfo.put("chitemid", item.optString("chitemCode"));
	            			// Takes the nickname field as it is at bind time.
	            			itemInfo.put("nickname", nickname);
	            			itemList.add(itemInfo);
	            		}
	            	}
	            }
	            // 判断是否是未晒单状态
	            if(isStoreEvaluate.equals("0")) {
	            	viewHolder.evaluate_order.setText("评价订单");
	            	viewHolder.evaluate_order.setTextColor(Color.parseColor("#FFFF0000"));
	                viewHolder.evaluate_order
	                        .setBackgroundResource(R.drawable.order_detail_pay_border);//边框状态
	                viewHolder.evaluate_order
	                        .setOnClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                            	// Records the tapped order for onResume; itemPos is not
	                            	// changed here.
	                            	orderPos = position;
	                            	String storedId = list.get(position).get("storeId").toString();
	                            	// The order review screen opens only with a non-empty storeId;
	                            	// otherwise a toast is shown.
	                            	if(!TextUtils.isEmpty(storedId)){
	                            		Intent intent = new Intent(mContext, EvaluateOrderActivity.class);
		                                intent.putExtra("ordernum", ordernum);
		                                intent.putExtra("storeId", list.get(position).get("storeId").toString());
		                                intent.putExtra("date", date);
		                                // Passes the comma-joined image URLs of all the order's
		                                // items.
		                                intent.putExtra("imageUrl", getImageUrls(list.get(position)));
		                                mContext.startActivity(intent);
	                            	}else{
	                            		ToastCenterUtil.warningShowLong(mContext, "storeId is null!");
	                            	}  
	                            }
	                        });
	            } else { 
	            		viewHolder.evaluate_order.setText("已评价");
	            		viewHolder.evaluate_order.setTextColor(Color.GRAY);
	            		viewHolder.evaluate_order
	                        .setBackgroundResource(R.drawable.order_detail_border);//边框状态
	            		viewHolder.evaluate_order
	                        .setOnClickListener(new View.OnClickListener() {
	                            @Override
	                            public void onClick(View v) {
	                            	StringUtil.showToast(mContext, "已评价，可前往电脑端查看详细内容");
	                            }
	                        });
	            }
	            // 数据适配器设置
	            evaluateItemAdapter = new EvaluateItemAdapter(mContext, position, itemList);
	            viewHolder.evaluate_chitem_list.setAdapter(evaluateItemAdapter);
	            evaluateItemAdapter.notifyDataSetChanged(); 
	            // Must follow setAdapter so the height is measured from the new item rows.
	            SystemUtil.fixListViewHeight(viewHolder.evaluate_chitem_list); // 根据子项重新计算商品列表高度
	           
	        } catch (Exception e) {
	            LogUtils.i("数据适配异常！", "log" + e.toString());
	        }
	        return convertView;
	    }
	    public class ViewHolder {
	        TextView ordernum, createdate; // 订单, 时间
	        Button evaluate_order; // 评价订单按钮
	        ListView evaluate_chitem_list; // 评价的产品和描述文字
	    }
	}

}
