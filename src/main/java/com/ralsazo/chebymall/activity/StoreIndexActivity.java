/*
 * Shows one store's page: a header with logo, name, ratings, introduction and a banner carousel, a
 * favourite toggle, and a paged product grid with a hot-sales tab and an all-products tab.
 * onCreate reads the store id and, if present, starts three independent requests: the favourite
 * check, the store header and the first hot-sales page. Both tabs share one list, one adapter and
 * the pageNo/isall/index fields, so each request sets index and its callbacks drop responses once
 * the other tab has been chosen. Pull-to-refresh and the reload button restart or extend the
 * paging, and FinishRefresh closes the refresh indicator after each load.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.AutoPlayImageAdapter;
import com.ralsazo.chebymall.adapter.HotSalesAdapter;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.view.GridViewForScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreIndexActivity extends BaseActivity implements View.OnClickListener {

    private TextView title, logoTxt,fuwu,wuliu,desc;
    private ImageView storeLogo,bannerImage;
    private PullToRefreshScrollView scrollView;
    private RelativeLayout search_layout;
    private GridViewForScrollView gridView;
    private LinearLayout guide;
    private HotSalesAdapter adapter;
    private ViewPager imagePager;
    /**
     * Carousel image URLs, rebuilt from listImages each time the store info arrives.
     */
    private ArrayList<String> urls=new ArrayList<>();
    private String storeId,storeName,storeType;
    /**
     * Products of the current tab across all loaded pages; the adapter is built on this same list,
     * so clearing or appending here changes what the grid shows once it is notified.
     */
    private List<JSONObject> list = new ArrayList<>();
    /**
     * One-based page of the current tab; pull-up increments it before the request and
     * onGoodsLoadFailed steps it back if that page fails.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    /**
     * True once a response has an empty salesList or a nonzero status, which makes pull-up stop
     * asking for further pages until a refresh or tab switch resets it.
     */
    private boolean isall = false;
    /**
     * Gates the carousel: the handler only posts its next 5-second tick while this is true.
     */
    private boolean isRunning=true;
    private TextView collect;
    /**
     * Local view of the favourite state; collectStroe flips it before its request finishes and
     * reverts it on failure, so it records the intended state.
     */
    private boolean isCollected=false;
    /**
     * Server id of this store's favourite record, needed by the delete request; it comes from the
     * check call or from the add response.
     */
    private int collectId=0;
    /**
     * Selected tab: 1 is hot sales, 2 is all products, 0 until the first request; set by
     * getHotGoods/getAllGoods, not by selectTab.
     */
    private int index=0;
    private View loadingLayout;
    private TextView noDataView;
    private ProgressBar progressBar;
    private Button mReloadBtn;
    /**
     * Marks a fresh start from the hot tab so that an empty hot list falls back to the all tab
     * once; it is set after selectTab(1) and cleared by the next selectTab.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are looked up first because the requests started at the end of this method write
        // into them from their callbacks.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storeindex);
        title = (TextView) findViewById(R.id.title);
        storeLogo = (ImageView) findViewById(R.id.storeLogo);
        logoTxt= (TextView) findViewById(R.id.logoTxt);
        fuwu= (TextView) findViewById(R.id.fuwu);
        wuliu= (TextView) findViewById(R.id.wuliu);
        desc= (TextView) findViewById(R.id.desc);
        collect= (TextView) findViewById(R.id.collect);
        noDataView = (TextView) findViewById(R.id.no_data_hot_sales);
        loadingLayout = findViewById(R.id.hot_sale_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        // Reload is shown only after a first-page load fails or the network is down; it re-enables
        // both pull directions, which taskInit disables when offline.
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //写为BOTH模式
                scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                taskInit();
            }
        });
        scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        search_layout= (RelativeLayout) findViewById(R.id.search_layout);
        gridView = (GridViewForScrollView) findViewById(R.id.gridView);
        // While the user touches the grid, the search bar turns red once the grid has scrolled
        // past its first item and goes back to transparent otherwise; returning false lets the
        // grid still handle the touch.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (gridView.getLastVisiblePosition()>=1) {
                        search_layout.setBackgroundColor(Color.RED);
                    }else {
                        search_layout.setBackgroundResource(R.color.transparent);
                    }
                }
                return false;
            }
        });
        imagePager= (ViewPager) findViewById(R.id.thirdImagePager);
        imagePager.setFocusable(true);
        guide= (LinearLayout) findViewById(R.id.imageGroup);
        bannerImage= (ImageView) findViewById(R.id.bannerImage);
        // Without a store id no request is sent and only the error toast appears, so the page
        // stays empty.
        storeId= getIntent().getStringExtra("storeId");
        if (TextUtils.isEmpty(storeId)){
            ToastCenterUtil.errorShowLong(getApplicationContext(),"storeId is null");
        }else {
            isCollected();
            getStoreInfo();
            // isFirst is set only after selectTab(1), because selectTab clears it; the flag
            // therefore survives until the hot-sales response arrives and can trigger the fallback
            // to the all tab.
            selectTab(1);
            isFirst=true;
        }
    }

    /**
     * Hides the product area and the empty-message view and shows the loading layout while a first
     * page is being fetched.
     */
    private void onPageLoading() {
        noDataView.setVisibility(View.GONE);
        View hotSalesContainer = findViewById(R.id.pull_refresh_scrollview);
        hotSalesContainer.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called by showData after every page; isEmpty is true only when page 1 came back with no
     * items. For an empty hot tab on a fresh start it shows a toast and switches to the all tab;
     * otherwise it sets the empty message, whose wording depends on the tab.
     */
    private void onPageLoadingComplete(boolean isEmpty) {
        loadingLayout.setVisibility(View.GONE);
        if (isEmpty) {
            // With no products only pull-down is allowed, and its listener restarts from the hot
            // tab.
            setRefreshMode(false);
            if (index==1){
                noDataView.setText("对不起，暂无热卖商品！");
                if (isFirst){
                    ToastCenterUtil.warningShowLong(getApplicationContext(),"对不起，暂无热卖商品！为您显示全部商品。");
                    selectTab(2);
                }
            }else {
                noDataView.setText("对不起，商品都已全部下架！");
            }
        } else {
            noDataView.setText("");
            View hotSalesContainer = findViewById(R.id.pull_refresh_scrollview);
            hotSalesContainer.setVisibility(View.VISIBLE);
            // With products both directions are enabled so pull-up can load more pages.
            setRefreshMode(true);
        }
    }

    /**
     * Fetches the store header by store id; only status 0 is applied, and a failure leaves the
     * header as it was.
     */
    private void getStoreInfo(){
        String URL="http://mobile.shop.example/appNewProduct/AppNewProduct!showOneThirdStoreDetail";
        RequestParams params = new RequestParams();
        params.addParameter("storeid",storeId);
        HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), URL, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("storeInfo",jsonObject.toString());
                int status = jsonObject.optInt("status");
                if(status==0) {
                    JSONObject object=jsonObject.optJSONObject("response");
                    ImageLoader.getInstance().displayImage(object.optString("storeLogo"), storeLogo, VolleyUtil.iconOptions);
                    storeName=object.optString("storeName");
                    title.setText(storeName);
                    logoTxt.setText(storeName);
                    fuwu.setText(object.optString("sAverage"));
                    wuliu.setText(object.optString("lAverage"));
                    // The leading spaces indent the first line of the introduction.
                    desc.setText("        "+object.optString("storeIntroduce"));

                    urls.clear();
                    JSONArray listImages=object.optJSONArray("listImages");
                    // One image is shown as a still banner; two or more go into the ViewPager with
                    // one indicator dot each; no images leaves both views as laid out.
                    if (listImages!=null && listImages.length()>0){
                        if (listImages.length()==1){
                            imagePager.setVisibility(View.GONE);
                            guide.setVisibility(View.GONE);
                            bannerImage.setVisibility(View.VISIBLE);
                            ImageLoader.getInstance().displayImage(listImages.optJSONObject(0).optString("image"), bannerImage, VolleyUtil.iconOptions);
                        }else {
                            imagePager.setVisibility(View.VISIBLE);
                            guide.setVisibility(View.VISIBLE);
                            bannerImage.setVisibility(View.GONE);

                            for (int i = 0; i < listImages.length(); i++) {
                                urls.add(listImages.optJSONObject(i).optString("image"));
                            }
                            AutoPlayImageAdapter adapter=new AutoPlayImageAdapter(getApplicationContext(), urls);
                            imagePager.setAdapter(adapter);
                            // Dots are rebuilt from scratch: the first is red because the pager
                            // starts on an item whose remainder is 0, the rest are gray. All dots
                            // share one LayoutParams with 5-pixel side margins.
                            guide.removeAllViews();
                            ImageView imageView = new ImageView(guide.getContext());
                            imageView.setImageResource(R.drawable.redpoint);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(5, 0, 5, 0);
                            imageView.setLayoutParams(layoutParams);
                            guide.addView(imageView);
                            for (int i = 1; i < listImages.length(); i++) {
                                ImageView view = new ImageView(guide.getContext());
                                view.setImageResource(R.drawable.graypoint);
                                view.setLayoutParams(layoutParams);
                                guide.addView(view);
                            }
                            // Keeps the red dot on the image being shown and pauses auto-play
                            // while the user drags.
                            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                private int prePosition=0;
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int currentPosition) {
                                    try {
                                        int length=guide.getChildCount();

                                        //将序号对长度求余，将广告轮播循环起来
                                        ((ImageView) guide.getChildAt(prePosition)).setImageResource(R.drawable.graypoint);
                                        ((ImageView) guide.getChildAt(currentPosition % length)).setImageResource(R.drawable.redpoint);
                                        prePosition=currentPosition % length;

                                        if(length*100*2-currentPosition==length||currentPosition==0){
                                            imagePager.setCurrentItem(length*1000);
                                        }
                                    }catch (Exception e){
                                        LogUtils.i("Exception",e.toString());
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                        //手指触碰时，轮播状态置false
                                        isRunning = false;
                                        handler.removeMessages(0);
                                    } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                                        //手指释放时，轮播状态置true
                                        if (!isRunning){
                                            isRunning = true;
                                            handler.sendEmptyMessageDelayed(0, 5000);
                                        }
                                    }
                                }
                            });
                            // Starting at images*1000 gives room to swipe backwards and begins on
                            // a remainder of 0; for example 4 images start at 4000, which is the
                            // first image.
                            imagePager.setCurrentItem(listImages.length()*1000);
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Each message moves the carousel forward one page and posts the next tick 5 seconds later
     * while isRunning holds; because onPause removes pending messages, only one tick chain runs at
     * a time.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            imagePager.setCurrentItem(imagePager.getCurrentItem()+1);

            if (isRunning) {
                handler.sendEmptyMessageDelayed(0,5000);
            }
        }
    };


    /**
     * Auto-play starts when the page becomes visible; it only moves pages once the pager has an
     * adapter.
     */
    protected void onResume() {
        super.onResume();
        isRunning=true;
        handler.sendEmptyMessageDelayed(0,5000);
    };

    /**
     * Stopping the flag and removing queued ticks prevents the carousel from advancing while the
     * activity is in the background.
     */
    public void onPause(){
        super.onPause();
        isRunning=false;
        handler.removeMessages(0);
    };

    /**
     * Reload path: shows the loading layout, then restarts the current tab from page 1 if a
     * network is available; offline it shows the reload button and a toast and turns pulling off.
     */
    private void taskInit() {
        onPageLoading();
        if (SystemUtil.isNetworkConnected(this)) {
            mReloadBtn.setVisibility(View.GONE);
            pageNo = 1;
            if (index==1) {
                getHotGoods(pageNo);
            }else {
                getAllGoods(pageNo);
            }
        } else {
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ToastCenterUtil.warningShowLong(this, "网络不给力, 请检查网络");
            scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Asks the server whether this store is already a favourite; it only runs for a logged-in
     * customer, and a positive result is taken as the favourite record id.
     */
    private void isCollected(){
        String custId=SystemUtil.getCustomerID(getApplicationContext());
        if(!("".equals(custId))) {
            String URL = "https://mobile.shop.example/collect-checkCollect";
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
            params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
            params.addParameter("chitemId", storeId);
            params.addParameter("custId", custId);
            params.addParameter("sort", "S");
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(getApplicationContext(), URL, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("checkCollect", jsonObject.toString());
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        // A result of 0 or less means not collected; any positive value is kept as
                        // collectId for a later delete.
                        int resultID=jsonObject.optJSONObject("response").optInt("result");
                        if (resultID>0){
                            collectId=resultID;
                            collect.setText("取消收藏");
                            isCollected=true;
                        }else {
                            collect.setText("+ 收藏");
                            isCollected=false;
                        }
                    }else {
                        String description = jsonObject.optString("description");
                        ToastCenterUtil.warningShowLong(StoreIndexActivity.this, description);
                    }
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * Toggles the favourite. Removing sends the stored collectId; adding needs a customer id and
     * otherwise opens the login screen. The flag is switched before the request and set back if
     * the status is nonzero or the request fails; the button text changes only on success.
     */
    public void collectStroe(){
        //移除收藏
        if (isCollected){
            // Switching early means a second tap while the delete is pending takes the add branch.
            isCollected=false;
            String URL="https://mobile.shop.example/collect-deleteCollect";
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
            params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
            params.addParameter("id", "" + collectId);
            HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(getApplicationContext(), URL, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    int status = jsonObject.optInt("status");
                    if(status==0) {
                        LogUtils.i("移出收藏", jsonObject.toString());
                        collect.setText("+ 收藏");
                        isCollected=false;
                        String description = jsonObject.optString("description");
                        ToastCenterUtil.sucessShowLong(StoreIndexActivity.this, description);
                    }else {
                        isCollected=true;
                    }
                }
                @Override
                public void onFailure() {
                    isCollected=true;
                }
            });
        }else {
            String custId=SystemUtil.getCustomerID(this);
            if ("".equals(custId)) {
                startActivity(new Intent(StoreIndexActivity.this, LoginActivity.class));
            }else {
                isCollected=true;
                String URL="https://mobile.shop.example/collect-addCollectNew";
                RequestParams params = new RequestParams();
                params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
                params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
                params.addParameter("chitemId", storeId);
                params.addParameter("custId", custId);
                params.addParameter("sort", "S");
                HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
                httpUtils.sendPostRequest(getApplicationContext(), URL, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int status = jsonObject.optInt("status");
                        if(status==0) {
                            LogUtils.i("添加收藏", jsonObject.toString());
                            // The add response supplies the new record id, so an immediate second
                            // tap can delete this favourite.
                            collectId=jsonObject.optJSONObject("response").optInt("collectId");
                            collect.setText("取消收藏");
                            isCollected=true;
                            String description = jsonObject.optString("description");
                            ToastCenterUtil.sucessShowLong(StoreIndexActivity.this, description);
                        }else {
                            isCollected=false;
                        }
                    }
                    @Override
                    public void onFailure() {
                        isCollected=false;
                    }
                });
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Tab clicks act only when switching away from the other tab, so tapping the selected tab
        // does not reload it.
        switch (v.getId()) {
            case R.id.collect:
                collectStroe();
                break;
            case R.id.hot_tab:
                if (index==2){
                    selectTab(1);
                }
                break;
            case R.id.all_tab:
                if (index==1){
                    selectTab(2);
                }
                break;
            case R.id.detailpage_roll_back:
                finish();
                break;
            case R.id.toSearch:
                // storeType is filled only by showData from the loaded products, so search waits
                // until at least one product page has arrived.
                if (!TextUtils.isEmpty(storeType)){
                    Intent intent=new Intent(getApplicationContext(), SearchInStoreActivity.class);
                    intent.putExtra("storeId", storeId);
                    intent.putExtra("storeName",storeName);
                    intent.putExtra("storeType",storeType);
                    startActivity(intent);
                }else {
                    ToastCenterUtil.warningShowLong(getApplicationContext(),"等待加载，请稍后~~");
                }
                break;
            default:
                break;

        }
    }

    /**
     * Sets up pulling after each page. On API 23 and above the scroll position also drives the
     * search bar: transparent at the top, red when scrolled down. Both directions give refresh and
     * load-more; pull-down only restarts from the hot tab.
     */
    private void setRefreshMode(boolean isBoth){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.getRefreshableView().setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY == 0) {
                        search_layout.setBackgroundColor(Color.TRANSPARENT);
                    } else if (scrollY < 0) {
                        search_layout.setVisibility(View.GONE);
                    } else if (scrollY > 0) {
                        search_layout.setVisibility(View.VISIBLE);
                        search_layout.setBackgroundColor(Color.RED);
                    }
                }
            });
        }
        if (isBoth){
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            //上拉下拉监听事件。
            scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    //检查网络
                    if (SystemUtil.isNetworkConnected(StoreIndexActivity.this)) {
                        //网络正常, 加载数据
                        isall = false;
                        SystemUtil.initIndicator(scrollView,isall);
                        pageNo = 1;
                        if (index==1){
                            getHotGoods(pageNo);
                        }else {
                            getAllGoods(pageNo);
                        }
                    } else {
                        //网络异常, 显示提示
                        ToastCenterUtil.warningShowLong(StoreIndexActivity.this, "网络异常，请检查网络");
                    }
                    // The indicator is closed after a short delay whether or not a request was
                    // sent; showData also closes it when data arrives.
                    new FinishRefresh().execute();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    if (SystemUtil.isNetworkConnected(StoreIndexActivity.this)) {
                        SystemUtil.initIndicator(scrollView,isall);
                        if (!isall) {
                            pageNo += 1;
                            if (index==1){
                                getHotGoods(pageNo);
                            }else {
                                getAllGoods(pageNo);
                            }
                        }
                    } else {
                        ToastCenterUtil.warningShowLong(StoreIndexActivity.this, "网络异常，请检查网络");
                    }
                    new FinishRefresh().execute();
                }
            });
        }else {
            scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            //下拉刷新监听事件。
            scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                    //检查网络
                    if (SystemUtil.isNetworkConnected(StoreIndexActivity.this)) {
                        //网络正常, 加载数据
                        selectTab(1);
                        isFirst=true;
                    } else {
                        //网络异常, 显示提示
                        ToastCenterUtil.warningShowLong(StoreIndexActivity.this, "网络异常，请检查网络");
                    }
                    new FinishRefresh().execute();
                }
            });
        }
    }

    /**
     * Switches tabs: both tabs go gray, the chosen one turns red, the shared list is cleared, and
     * page 1 of that tab is requested. The parameter hides the index field; the field is set by
     * the get call.
     */
    private void selectTab(int index){
        loadingLayout.setVisibility(View.VISIBLE);
        // Clearing isFirst here limits the hot-to-all fallback to the response that follows the
        // selectTab call made just before isFirst is set.
        if (isFirst){
            isFirst=false;
        }
        isall = false;
        SystemUtil.initIndicator(scrollView, isall);
        View tab1 = findViewById(R.id.tab1);
        tab1.setBackgroundResource(android.R.color.darker_gray);
        View tabLine1 = findViewById(R.id.tab_line1);
        tabLine1.setVisibility(View.GONE);
        View tab2 = findViewById(R.id.tab2);
        tab2.setBackgroundResource(android.R.color.darker_gray);
        View tabLine2 = findViewById(R.id.tab_line2);
        tabLine2.setVisibility(View.GONE);

        noDataView.setText("");
        pageNo=1;
        if (adapter!=null){
            list.clear();
            adapter.notifyDataSetChanged();
        }
        if (index==1){
            tab1.setBackgroundResource(android.R.color.holo_red_light);
            tabLine1.setVisibility(View.VISIBLE);
            getHotGoods(pageNo);
        }else {
            tab2.setBackgroundResource(android.R.color.holo_red_light);
            tabLine2.setVisibility(View.VISIBLE);
            getAllGoods(pageNo);
        }
    }

    /**
     * Requests one page of the store's hot products for the customer's area. The parameter hides
     * the pageNo field, but showData and onGoodsLoadFailed read the field, which callers set to
     * the same value first.
     */
    private void getHotGoods(int pageNo){
        // Setting index before the request lets the callbacks check whether the hot tab is still
        // selected when the reply arrives.
        index=1;
        // Page 1 replaces the list, so old items are removed and the grid is notified before the
        // request.
        if (pageNo == 1) {
            list.clear();
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
        String URL="http://mobile.shop.example/appNewProduct/AppNewProduct!showHotProductByOneStoreId";
        RequestParams params = new RequestParams();
        params.addParameter("pageno",""+pageNo);
        params.addParameter("pagesize",""+pageSize);
        params.addParameter("storeid",storeId);
        params.addParameter("areaid", "" + SystemUtil.getAreaID(getApplicationContext()));
        HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), URL, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (index==1){
                    showData(jsonObject);
                }
            }
            @Override
            public void onFailure() {
                if (index==1){
                    onGoodsLoadFailed();
                }
            }
        });
    }

    /**
     * A failed later page undoes the pageNo increment so the next pull-up asks for the same page
     * again; a failed first page shows the reload button instead.
     */
    private void onGoodsLoadFailed(){
        if (pageNo > 1) {
            pageNo -= 1;
            loadingLayout.setVisibility(View.GONE);
        } else {
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        ToastCenterUtil.warningShowLong(this, "网络不给力, 请检查网络");
    }

    /**
     * Same as getHotGoods but for all of the store's products, marked as tab 2.
     */
    private void getAllGoods(int pageNo){
        index=2;
        if (pageNo == 1) {
            list.clear();
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
        String URL="http://mobile.shop.example/appNewProduct/AppNewProduct!showAllProductByOneStoreId";
        RequestParams params = new RequestParams();
        params.addParameter("pageno",""+pageNo);
        params.addParameter("pagesize",""+pageSize);
        params.addParameter("storeid", storeId);
        params.addParameter("areaid", "" + SystemUtil.getAreaID(getApplicationContext()));
        HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), URL, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (index==2){
                    showData(jsonObject);
                }
            }

            @Override
            public void onFailure() {
                if (index==2){
                    onGoodsLoadFailed();
                }
            }
        });
    }

    /**
     * Appends one page of products to the shared list and updates the grid. An empty salesList or
     * a nonzero status marks the tab as fully loaded; a missing salesList under status 0 changes
     * nothing. The empty state is reported only when page 1 leaves the list empty.
     */
    private void showData(JSONObject jsonObject){
        if (index==1){
            LogUtils.i("商户下热卖产品" + pageNo, jsonObject.toString());
        }else {
            LogUtils.i("商户下所有产品" + pageNo, jsonObject.toString());
        }
        if (jsonObject.optInt("status") == 0) {
            JSONArray array=jsonObject.optJSONObject("response").optJSONArray("salesList");
            if (array!=null){
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj=array.optJSONObject(i);
                        // Each product overwrites storeType, so the last product loaded decides
                        // the value passed to in-store search.
                        storeType=obj.optString("storeType");
                        list.add(obj);
                    }
                    isall = false;
                    // Page 1 builds a new adapter on the shared list; later pages only notify it,
                    // which assumes page 1 already created it.
                    if (pageNo==1){
                        adapter = new HotSalesAdapter(getApplicationContext(), list);
                        gridView.setAdapter(adapter);
                    }else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    LogUtils.i("商户下产品" + pageNo, "全部加载完毕！");
                    isall = true;
                }
            }
        } else {
            LogUtils.i("商户下产品" + pageNo, "全部加载完毕！");
            isall = true;
        }

        if (pageNo == 1 && list.size() == 0) {
            onPageLoadingComplete(true);
        } else {
            onPageLoadingComplete(false);
        }

        new FinishRefresh().execute();

        // The listener reads the shared list at click time, so it always matches the items
        // currently shown.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StringUtil.skipDetailPage(StoreIndexActivity.this, list.get(position).optString("chitemId"));
            }
        });

    }

    /**
     * Waits 100 ms off the UI thread and then, on the UI thread, ends the pull-to-refresh
     * animation; the delay lets the refresh start before it is closed.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // After a page-1 load the view scrolls back to the top and the search bar is reset to
            // transparent to match that position.
            if (search_layout!=null && pageNo==1){
                search_layout.setBackgroundColor(Color.TRANSPARENT);
                scrollView.getRefreshableView().fullScroll(ScrollView.FOCUS_UP);
            }
            scrollView.onRefreshComplete();
        }
    }

}
