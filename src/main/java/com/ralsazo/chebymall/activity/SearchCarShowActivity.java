/*
 * Shows car search results for the "searchKeyword" extra in a grid inside a pull-to-refresh scroll
 * view, loading one page per request. getCarList sends pageNo, the user id and the keyword; each
 * successful page is appended to list, which the adapter reads directly. Pulling down clears list
 * and starts again at page 1. Pulling up asks for the next page unless isall says every row is
 * already loaded. A failed request steps pageNo back, so the next pull asks for the same page
 * again.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.view.GridViewForScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCarShowActivity extends BaseActivity {

    /**
     * Shared by the request callback and the adapter; it grows by one page per success and is
     * emptied only on pull down.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    private SearchCarAdapter searchCarShowAdapter;
    private RelativeLayout nodataView;
    private ProgressBar progressBar;
    private GridViewForScrollView gridView;
    /**
     * Becomes true once the loaded count reaches the server's allRow, which stops further page
     * requests on pull up.
     */
    private Boolean isall = false;
    private int pageNo = 1;
    PullToRefreshScrollView mPullRefreshScrollView;
    private View loadingLayout;
    private View view_totop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_searchshow);
        initView();
        getCarList();
    }
    public void initView(){
        loadingLayout=findViewById(R.id.hub_select_loading_layout);
        nodataView=(RelativeLayout) findViewById(R.id.no_data_view_hub_select);
        progressBar=(ProgressBar) findViewById(R.id.loading_progress);
        findViewById(R.id.hub_select_leftarrows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view_totop = findViewById(R.id.view_totop);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview_hub_select);
        // BOTH enables pull down to reload and pull up to load more.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView = ((GridViewForScrollView) findViewById(R.id.list_search));
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if(SystemUtil.isNetworkConnected(SearchCarShowActivity.this)) {
                    isall=false;
                    SystemUtil.initIndicator(mPullRefreshScrollView,isall);
                    LogUtils.i("pull", "pulldown");
                    // The old rows are removed and the adapter notified before page 1 is
                    // requested, so the new results are not appended after stale ones.
                    list.clear();
                    if (searchCarShowAdapter != null) {
                        searchCarShowAdapter.notifyDataSetChanged();
                    }
                    pageNo = 1;
                    getCarList();
                }else{
                    mPullRefreshScrollView.onRefreshComplete();//停止刷新
                    ToastCenterUtil.warningShowShort(SearchCarShowActivity.this, "网络异常，请检查网络");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if(SystemUtil.isNetworkConnected(SearchCarShowActivity.this)) {
                    // With every row loaded, the pull is ended without a request and pageNo stays
                    // the same.
                    if(isall){
                        SystemUtil.initIndicator(mPullRefreshScrollView,isall);
                        mPullRefreshScrollView.onRefreshComplete();
                    }else{
                        SystemUtil.initIndicator(mPullRefreshScrollView,isall);
                        LogUtils.i("pull", "pullup");
                        // pageNo is raised before the request; onFailure lowers it again if the
                        // request fails.
                        pageNo++;
                        getCarList();
                    }
                    LogUtils.i("pageNo>>>>", pageNo + "");
                }else{
                    mPullRefreshScrollView.onRefreshComplete();//停止刷新
                    ToastCenterUtil.warningShowShort(SearchCarShowActivity.this, "网络异常，请检查网络");
                }
            }
        });

    }
    public void getCarList(){

        // The back-to-top control appears only when a page after the first is being loaded.
        if(pageNo>1){
            findViewById(R.id.search_totop).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.search_totop).setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.addParameter("pageno", String.valueOf(pageNo));
        params.addParameter("custid", AppAplication.getInstance().getUserId_2());
        params.addParameter("keyword",getIntent().getStringExtra("searchKeyword"));

        HttpVolleyChebyUtils httpRequest = new HttpVolleyChebyUtils();
        httpRequest.sendGETRequest(this, "http://mobile.mall.example/search-searchCarByKey", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // An empty or missing list shows the no-data view and leaves list and isall as
                // they were.
                JSONArray jsonArray = jsonObject.optJSONObject("response").optJSONArray("list");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.optJSONObject(i));
                    }
                    // For example, with allRow 25 and 20 rows loaded, isall stays false; a page
                    // with 5 more rows brings the count to 25, which is at least 25, so isall
                    // becomes true.
                    if (list != null && list.size() >= jsonObject.optJSONObject("response").optInt("allRow")) {
                        isall = true;
                    } else {
                        isall = false;
                    }
                    // The adapter is created on the first non-empty page; later pages only notify
                    // it.
                    if(searchCarShowAdapter != null){
                        searchCarShowAdapter.notifyDataSetChanged();
                    }else {
                        searchCarShowAdapter = new SearchCarAdapter();
                        gridView.setAdapter(searchCarShowAdapter);
                    }
                } else {
                    nodataView.setVisibility(View.VISIBLE);
                }
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mPullRefreshScrollView.onRefreshComplete();
                SystemUtil.getFooterView(SearchCarShowActivity.this,mPullRefreshScrollView, isall);
            }

            @Override
            public void onFailure() {
                // Page 1 is never decremented, so a failed first load is retried as page 1.
                if (pageNo > 1) {
                    pageNo--;
                }
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mPullRefreshScrollView.onRefreshComplete();
                ToastCenterUtil.warningShowShort(SearchCarShowActivity.this, "加载失败，请稍后重试");
            }
        });
    }
    /**
     * Making the marker view focusable and giving it focus makes the scroll view scroll it into
     * view. The grid then moves to item 0, and the focus is released again.
     */
    public void toSearchTop(View v){
        view_totop.setFocusableInTouchMode(true);
        view_totop.requestFocus();
        if (gridView != null) {
            gridView.setSelection(0);
        }
        view_totop.setFocusableInTouchMode(false);
        view_totop.clearFocus();
    }
    public class SearchCarAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final JSONObject childItems = list.get(position);
            // A recycled row is reused and only refilled, so every view set below must be set on
            // every call.
            if(view == null){
                view = LayoutInflater.from(SearchCarShowActivity.this).inflate(R.layout.list_search_car,parent,false);
            }
            TextView textView = (TextView) view.findViewById(R.id.show_car_name);
            textView.setText(childItems.optString("carName"));
            ImageView imageView = (ImageView) view.findViewById(R.id.show_car_img);
            ImageLoader.getInstance().displayImage(childItems.optString("carImg"),imageView, VolleyUtil.options);
            // The listener is reset on each bind so that it captures the item now shown in this
            // recycled row.
            view.findViewById(R.id.show_cat_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the car id and this activity's name as the source.
                    startActivity(new Intent(SearchCarShowActivity.this,CarDetailActivity.class).putExtra("carId",childItems.optString("carId")).putExtra("resourceactivity","SearchCarShowActivity"));
                }
            });
            return view;
        }
    }
}
