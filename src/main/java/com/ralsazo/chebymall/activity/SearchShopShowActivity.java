/*
 * Searches stores by the keyword passed in the intent and shows them in a grid inside a
 * pull-to-refresh scroll view. getShopList loads a page and appends its stores to the shared list,
 * which the inner adapter reads directly. isall is worked out by comparing the list size with the
 * server's allRow total. Pull-down clears the list and reloads from page 1; pull-up asks for the
 * next page unless isall is set. A failed request moves pageNo back so the same page can be
 * retried.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.view.GridViewForScrollView;
import com.ralsazo.dataprocess.LogUtils;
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

/**
 * 搜索店铺页面
 *
 */
public class SearchShopShowActivity extends BaseActivity {

    PullToRefreshScrollView mPullRefreshScrollView;

    private GridViewForScrollView gridView;
    private SearchShopAdapter searchShopAdapter;
    List<JSONObject> list = new ArrayList<JSONObject>();
    private View view_totop;
    private View loadingLayout;
    private ProgressBar progressBar;
    /**
     * Set after every successful response; while true, pull-up only finishes the refresh.
     */
    private Boolean isall = false;

    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_searchshow);
        loadingLayout = findViewById(R.id.hub_select_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        findViewById(R.id.hub_select_leftarrows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview_hub_select);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        gridView = (GridViewForScrollView) findViewById(R.id.list_search);

        mPullRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        if (SystemUtil
                                .isNetworkConnected(SearchShopShowActivity.this)) {
                            isall = false;
                            SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                            LogUtils.i("pull", "pulldown");
                            // The list is cleared and the adapter notified before the request, so
                            // the grid empties at once rather than showing stale stores.
                            list.clear();
                            if (searchShopAdapter != null) {
                                searchShopAdapter.notifyDataSetChanged();
                            }
                            pageNo = 1;
                            getShopList();
                        } else {
                            mPullRefreshScrollView.onRefreshComplete();
                            StringUtil.showToast(SearchShopShowActivity.this, "网络异常，请检查网络");
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        if (SystemUtil.isNetworkConnected(SearchShopShowActivity.this)) {
                            // Everything is already loaded, so no request is sent and only the
                            // pull state is reset.
                            if (isall) {
                                SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                                mPullRefreshScrollView.onRefreshComplete();
                            } else {
                                SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                                LogUtils.i("pull", "pullup");
                                pageNo++;
                                getShopList();
                            }
                            LogUtils.i("pageNo>>>>", pageNo + "");
                        } else {
                            mPullRefreshScrollView.onRefreshComplete();
                            StringUtil.showToast(SearchShopShowActivity.this, "网络异常，请检查网络");
                        }
                    }
                });

        // The first page loads as soon as the screen opens, with pageNo still 1.
        getShopList();
        view_totop = findViewById(R.id.view_totop);
    }

    public void getShopList() {
        // The back-to-top control appears only once more than the first page has been requested.
        if (pageNo > 1) {
            findViewById(R.id.search_totop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.search_totop).setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        // Only the page number, user id and keyword are sent; page size is left to the server.
        params.addParameter("pageno", String.valueOf(pageNo));
        params.addParameter("custid", AppAplication.getInstance().getUserId_2());
        params.addParameter("keyword", getIntent().getStringExtra("searchKeyword"));
        HttpVolleyChebyUtils httpRequest = new HttpVolleyChebyUtils();
        httpRequest.sendGETRequest(this, "http://api.mall.example/search-searchStoreByKey", params, new ICallBack() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Each item of response.list is appended, so pages accumulate in order in the
                // shared list.
                JSONArray jsonArray = jsonObject.optJSONObject("response").optJSONArray("list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.optJSONObject(i));
                }
                if (searchShopAdapter != null) {
                    searchShopAdapter.notifyDataSetChanged();
                } else {
                    searchShopAdapter = new SearchShopAdapter();
                    gridView.setAdapter(searchShopAdapter);
                }
                // For example, with allRow 23, a list of 20 keeps isall false, and a list of 23
                // sets it true.
                if (list != null && list.size() >= jsonObject.optJSONObject("response").optInt("allRow")) {
                    isall = true;
                } else {
                    isall = false;
                }

                // The search_null view is shown when the first returned store carries
                // isRecommentPro "1". It is never hidden again here.
                if ((jsonArray != null) && (jsonArray.length() > 0) && ("1".equals(jsonArray.optJSONObject(0).optString("isRecommentPro")))) {
                    findViewById(R.id.search_null).setVisibility(View.VISIBLE);
                }
                // The loading indicators are hidden and the pull state ended after every
                // successful response, whatever the page.
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mPullRefreshScrollView.onRefreshComplete();
                // The footer is refreshed with the current isall value so it matches whether more
                // pages remain.
                SystemUtil.getFooterView(SearchShopShowActivity.this, mPullRefreshScrollView,
                        isall);
            }

            @Override
            public void onFailure() {
                // The increment made by pull-up is undone so the next pull-up retries the same
                // page; page 1 is never lowered to 0.
                if (pageNo > 1) {
                    pageNo--;
                }
                loadingLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                mPullRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * view_totop is made focusable just long enough to take focus, which makes the enclosing
     * ScrollView bring it into view. Selecting row 0 then resets the grid, and focusability is
     * removed again.
     */
    public void toSearchTop(View v) {
        view_totop.setFocusableInTouchMode(true);
        view_totop.requestFocus();
        if (gridView != null) {
            gridView.setSelection(0);
        }
        view_totop.setFocusableInTouchMode(false);
        view_totop.clearFocus();

    }

    /**
     * The adapter has no data of its own; it reads the activity's list by position, and the item
     * id equals the position.
     */
    public class SearchShopAdapter extends BaseAdapter {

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
            View v = null;
            // A recycled row view is reused when one is given; otherwise the row layout is
            // inflated without attaching it to the parent.
            if (view == null) {
                v = LayoutInflater.from(SearchShopShowActivity.this).inflate(
                        R.layout.list_search_shop, parent,
                        false);
            } else {
                v = view;
            }
            ImageView imageView = (ImageView) v.findViewById(R.id.show_store_img);
            TextView storeName = (TextView) v.findViewById(R.id.show_store_name);
            TextView storeDesc = (TextView) v.findViewById(R.id.show_store_desc);
            TextView evaStar = (TextView) v.findViewById(R.id.show_store_star);
            TextView score = (TextView) v.findViewById(R.id.show_store_score);
            TextView productStyle = (TextView) v.findViewById(R.id.show_store_num);

            storeName.setText(childItems.optString("storeName"));
            storeDesc.setText(childItems.optString("storeDesc"));
            evaStar.setText("评价星级:" + childItems.optString("evaStar") + "星");
            score.setText("积分:" + childItems.optString("score"));
            String styleNum = "共" + childItems.optString("productStyle") + "产品";
            SpannableStringBuilder builder = new SpannableStringBuilder(styleNum);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#f53131"));
            // The span runs from index 1 to the first "产" and colours the count red. For example,
            // productStyle "12" gives "共12产品", and characters 1 to 2, "12", are coloured.
            builder.setSpan(redSpan, 1, styleNum.indexOf("产"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            productStyle.setText(builder);

            // The store logo is loaded through ImageLoader using the shared VolleyUtil options.
            ImageLoader.getInstance().displayImage(childItems.optString("storeLogo"), imageView, VolleyUtil.options);

            // Tapping a row opens StoreIndexActivity, passing that row's storeId, which childItems
            // captures for the row.
            v.findViewById(R.id.show_store_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SearchShopShowActivity.this, StoreIndexActivity.class).putExtra("storeId", childItems.optString("storeId")));
                }
            });
            return v;
        }
    }
}
