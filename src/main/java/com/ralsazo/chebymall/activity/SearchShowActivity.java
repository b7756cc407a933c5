/*
 * Shows product search results for a keyword taken from the launching intent, in a pull-to-refresh
 * grid loaded ten items per page. taskInit resets paging and calls getHubSelectList, which builds
 * the request from the paging, sort and filter fields and merges each reply into the shared list
 * behind the adapter. The first successful reply (ifFirstEnter) also picks the layout from its
 * resultType: category shortcut buttons, or a sort bar with a filter panel built from the brand
 * and parameter arrays. Pull-down reloads page 1 and pull-up appends the next page until isall is
 * set; sort buttons and the filter panel's OK button change sorttype, bandid and selectname1 to
 * selectname5 and then restart through taskInit. onclickInit and initInterface must run before
 * taskInit, because reply handling uses the views they look up.
 */
package com.ralsazo.chebymall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsazo.chebymall.util.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.SearchShowAdapter;
import com.ralsazo.chebymall.util.HttpVolleyChebyUtilsModify;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.chebymall.view.GridViewForScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索结果列表页
 */
public class SearchShowActivity extends BaseActivity implements OnClickListener   {
    /**
     * Back arrow in the header; its click handler finishes the activity.
     */
    ImageView hubSelectLeftarrows;
    TextView show_head_title;
    PullToRefreshScrollView mPullRefreshScrollView;
    private GridViewForScrollView gridView;
    private View loadingLayout;//旋转菊花
    private ProgressBar progressBar;
    private Button mReloadBtn;
    private ScrollView search_scrollView;
    private View view_totop;

    /**
     * One-based page number sent as "pageNo". Pull-up raises it before requesting, taskInit and
     * pull-down reset it to 1, and onFailure rolls it back by one when it is above 1.
     */
    private int pageNo = 1;
    /**
     * Used both as the "pagesize" request value and as the divisor in the end-of-list test in the
     * reply handler, so the two must stay equal.
     */
    private int pageSize = 10;
    private SearchShowAdapter searchShowAdapter;
    /**
     * Read from the "searchKeyword" extra in onCreate, sent with every request, and forwarded to
     * SearchShowSecondActivity by refresh.
     */
    private String keyword;

    //排序
    private LinearLayout dispaly_firsts,display_firstsecond;

    /**
     * The price button switches this between 2 and 3. The reply handler compares it with the value
     * captured at request time to drop stale replies.
     */
    private int sorttype = 0; //0综合排序；1销量排序；2价格排序 3 价格逆序

    private TextView first_sort_order,first_sort_xiaoliang,first_sort_pricetv,first_price_up,first_price_down;
    private LinearLayout first_sort_price;
    private TextView  firstsecond_sort_order,firstsecond_sort_xiaoliang,firstsecond_sort_pricetv,firstsecond_price_up,firstsecond_price_down;
    private LinearLayout  firstsecond_sort_price,firstsecond_sort_shaixuan;
    private TextView firstsecond_sort_shaixuantv;

    private RelativeLayout shaixuan_layout;

    /**
     * Comma-joined bandId values of the checked brand boxes, rebuilt each time OK is pressed; null
     * means no brand filter. It is only sent when resultType is "FIRSTSECOND".
     */
    private String bandid = null;

    private FlowRadioGroup  thirdSeries,advanceSeries1,advanceSeries2,advanceSeries3,advanceSeries4,advanceSeries5;
    private TextView advancedname1,advancedname2,advancedname3,advancedname4,advancedname5,tv_bandid,tv_size,tv_et,tv_speedRating,tv_j,tv_treadWidth,tv_cb,tv_deadweightratio,tv_flatRatio,tv_pcd;
    private TextView showmore1,showmore2,showmore3,showmore4,showmore5,showmoreBrands;
    /**
     * checkboxs holds the brand boxes in allBandMsg order, so box i maps to allBandMsg entry i
     * when OK builds bandid. checkboxs1 to checkboxs5 hold the parameter groups and stay null
     * until setAdvanceRadioGroup fills them; the reset and selection helpers accept null.
     */
    CheckBox[] checkboxs = null,checkboxs1 = null,checkboxs2 = null,checkboxs3 = null,checkboxs4 = null,checkboxs5 = null,checkboxs6 = null;

    /**
     * Pieces of each parameter's "params" string split on "|". They may include "不限", which
     * setRadioGroupButtons skips.
     */
    private String[] value1 = null,value2 = null,value3 = null,value4 = null,value5 = null;
    /**
     * selectnameN is the comma-joined text of the checked boxes in group N, or null when none is
     * checked. codenameN is the server "code" used as the request parameter name for that
     * selection.
     */
    private String selectname1,selectname2,selectname3,selectname4,selectname5;
    private String codename1,codename2,codename3,codename4,codename5;

    /**
     * Items accumulated across pages. The adapter is built over this same list object, so clearing
     * or appending here followed by notifyDataSetChanged updates the grid.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Set once the last page has arrived and reset to false by taskInit and pull-down. It is
     * passed to the SystemUtil indicator and footer helpers.
     */
    private Boolean isall = false;

    /**
     * True until the first status-0 reply is fully handled. While true, requests go to the
     * first-search endpoint and the reply builds the category and filter layout.
     */
    private boolean ifFirstEnter = true;
    /**
     * Set when OK or getSelectedAdvanceParam finds any checked box. It keeps the filter label red
     * after the panel closes.
     */
    private boolean isParamSelected = false;
    /**
     * Arrays taken from the first reply. allBandMsg must stay aligned with checkboxs for the OK
     * button's index lookup.
     */
    JSONArray allBandMsg = null,allProParams = null,allFirstCate = null,allSecond = null;
    /**
     * Category ids in allFirstCate order, used by onClick to build categoryid for the shortcut
     * buttons.
     */
    private String[] firstCateId;
    private TextView[] seconditem;
    /**
     * Layout kind from the first reply. "FIRSTS", "FIRSTSECONDS", "FIRSTSECOND" and "HOTSALE" are
     * handled by the switch, and only "FIRSTSECOND" adds the brand and parameter filters to later
     * requests.
     */
    private String resultType;
    /**
     * Second-level ids in allSecond order, read by the third and fourth shortcut buttons and the
     * FIRSTSECONDS branches of the first two.
     */
    private String[] secondCateId;

    /**
     * Either every first-level id as "id/" joined by commas (ids 12 and 40 give "12/,40/") or,
     * after a shortcut tap, one "first/" or "first/second" pair.
     */
    private String categoryid;

    /**
     * Number of consecutive re-requests made through onRequest. It is reset to 0 by any non-empty
     * reply.
     */
    private int requestNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.layout_searchshow);
        loadingLayout = findViewById(R.id.hub_select_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        // taskInit disables pulling when there is no network, so the reload button turns both pull
        // directions back on before retrying.
        mReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPullRefreshScrollView.setMode(Mode.BOTH);
                taskInit(sorttype);
            }
        });
        hubSelectLeftarrows = (ImageView) findViewById(R.id.hub_select_leftarrows);
        hubSelectLeftarrows.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获得keyword
        keyword = getIntent().getStringExtra("searchKeyword");

        show_head_title = (TextView) findViewById(R.id.show_head_title);

        search_scrollView = (ScrollView) findViewById(R.id.search_scrollview);
        view_totop = findViewById(R.id.view_totop);

        mPullRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview_hub_select);
        // BOTH allows pull-down to reload and pull-up to append a page.
        mPullRefreshScrollView.setMode(Mode.BOTH);
        gridView = (GridViewForScrollView) findViewById(R.id.list_search);

        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase refreshView) {
                // Each pull checks the network first; offline, it only closes the indicator and
                // warns, so pageNo and list stay unchanged.
                if (SystemUtil.isNetworkConnected(SearchShowActivity.this)) {
                    isall = false;
                    SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                    LogUtils.i("pull", "pulldown");
                    // The list is cleared before the request so the page-1 reply replaces the old
                    // items instead of being appended after them.
                    list.clear();
                    pageNo = 1;
                    getHubSelectList(sorttype);
                } else {
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(SearchShowActivity.this, "网络异常，请检查网络");
                }

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase refreshView) {
                if (SystemUtil.isNetworkConnected(SearchShowActivity.this)) {
                    // Once isall is set, pull-up sends no request and only closes the indicator.
                    if (isall) {
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        mPullRefreshScrollView.onRefreshComplete();
                    } else {
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        LogUtils.i("pull", "pullup");
                        // pageNo is raised before the request; onFailure lowers it again so the
                        // same page is fetched on the next try.
                        pageNo++;
                        getHubSelectList(sorttype);
                    }
                    LogUtils.i("pageNo>>>>", pageNo+"");
                } else {
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(SearchShowActivity.this, "网络异常，请检查网络");
                }
            }
        });
        // Views used by the reply handler are looked up here and in initInterface before the first
        // request is sent.
        onclickInit();
        initInterface();
        taskInit(sorttype);
    }

    /**
     * Looks up the two sort bars. Both start hidden until the first reply's resultType makes one
     * of them visible.
     */
    public void initInterface(){
        //排序
        dispaly_firsts = (LinearLayout) findViewById(R.id.result_type2);//只有一级
        display_firstsecond = (LinearLayout) findViewById(R.id.result_firstsecond);//一级二级
    }



    /**
     * 初始化
     */
    private void taskInit(int sort_ord) {
        // The grid stays hidden behind the loading layout until the reply handler, or onFailure
        // with items already loaded, shows it again.
        loadingLayout.setVisibility(View.VISIBLE);
        mPullRefreshScrollView.setVisibility(View.GONE);
        
        if (SystemUtil.isNetworkConnected(this)) {
            list.clear();
            // Scrolls the grid back to the first row, because a new sort or filter starts again
            // from page 1.
            gridView.setSelection(0);
            mReloadBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            pageNo = 1;
            isall = false;

            getHubSelectList(sort_ord);
        } else {
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ToastCenterUtil.warningShowShort(this, "网络不给力, 请检查网络");
            // Offline, pulling is disabled and only the reload button can restart loading.
            mPullRefreshScrollView.setMode(Mode.DISABLED);
        }
    }

    /**
     * Sends one page request and handles the reply asynchronously. sort_ord captures the sort
     * order at send time so a reply can be matched against the current sorttype.
     */
    private void getHubSelectList(final int sort_ord) {
        // The scroll-to-top control is shown only from page 2 on.
        if (pageNo>1) {
            findViewById(R.id.search_totop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.search_totop).setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", String.valueOf(pageNo));
        params.addParameter("pagesize", String.valueOf(pageSize));
        params.addParameter("keyword", keyword);
        params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(SearchShowActivity.this)));
        // The request uses the current sorttype field; sort_ord is only used to detect a sort
        // change before the reply arrives.
        params.addParameter("sorttype", String.valueOf(sorttype));

        //判断url
        String url = null;
        // The first request goes to the first-search endpoint without filters. Later requests add
        // categoryid and, for "FIRSTSECOND" results, the brand and parameter selections.
        if (ifFirstEnter) {
            url = "http://ios.mobile.mall.example/search-searchProductFirst";
        } else {
            url = "http://ios.mobile.mall.example/search-searchProductMore";
            if (categoryid != null) {
                params.addParameter("categoryid", categoryid);
            }

            //二级
            if ("FIRSTSECOND".equals(resultType)) {
                if (bandid!=null) {
                    params.addParameter("bandid",bandid);
                }
                if (selectname1!=null) {
                    params.addParameter(codename1,selectname1);
                }
                if (selectname2!=null) {
                    params.addParameter(codename2,selectname2);
                }
                if (selectname3!=null) {
                    params.addParameter(codename3,selectname3);
                }
                if (selectname4!=null) {
                    params.addParameter(codename4,selectname4);
                }
                if (selectname5!=null) {
                    params.addParameter(codename5,selectname5);
                }
            }
        }

        // A "firstcategory" extra narrows every request unless it is "0"; refresh forwards it the
        // same way.
        if (getIntent().hasExtra("firstcategory") && !"0".equals(getIntent().getStringExtra("firstcategory"))) {
            params.addParameter("firstcategory",getIntent().getStringExtra("firstcategory"));
        }
        HttpVolleyChebyUtilsModify httpUtils = new HttpVolleyChebyUtilsModify();
        httpUtils.sendGETRequest(this, url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A null or empty reply only hides the loading layout and closes the pull
                // indicator, leaving list and pageNo as they are.
                if (jsonObject!=null   && !"".equals(jsonObject.toString()) ) {
                    int status = jsonObject.optInt("status");
                    // Clearing the retry count here limits onRequest to two retries for each run
                    // of empty replies.
                    requestNum = 0;

                    if (status == 0) {
                        if (ifFirstEnter) {
                            // This block runs only once, for the first reply, and reads the layout
                            // kind and category arrays from "response".
                            resultType = jsonObject.optJSONObject("response").optString("resultType");

                            //返回所有分类
                            allFirstCate = jsonObject.optJSONObject("response").optJSONArray("allFirstCate");
                            allSecond = jsonObject.optJSONObject("response").optJSONArray("allSecond");


                            switch (resultType){
                                // One-level result: the category names fill up to two shortcut
                                // buttons in the first row, and categoryid covers every
                                // first-level id.
                                case "FIRSTS":
                                    dispaly_firsts.setVisibility(View.VISIBLE);
                                    SearchShowActivity.this.findViewById(R.id.searchshow_seconditem1).setVisibility(View.VISIBLE);
                                    firstCateId = new String[allFirstCate.length()];
                                    for (int i = 0; i < allFirstCate.length(); i++) {
                                        firstCateId[i] = allFirstCate.optJSONObject(i).optString("firstCateId");
                                    }

                                    // Builds "id/" for each category joined by commas. With ids 5,
                                    // 7 and 9 it gives "5/,7/,9/".
                                    categoryid = firstCateId[0] + "/";
                                    if (firstCateId.length > 1) {
                                        for (int i = 1; i < firstCateId.length; i++) {
                                            categoryid += "," + firstCateId[i] + "/";

                                        }
                                    }

                                    // The array is sized to the category count, but only the first
                                    // two entries get views, because the layout has two buttons in
                                    // this row.
                                    seconditem = new TextView[allFirstCate.length()];
                                    for (int i = 0; i < allFirstCate.length() && i < 2; i++) {
                                        if (i== 0) {
                                            seconditem[i] = (TextView) findViewById(R.id.seconditem1);
                                        }
                                        if (i== 1) {
                                            seconditem[i] = (TextView) findViewById(R.id.seconditem2);
                                        }
                                        seconditem[i].setText(allFirstCate.optJSONObject(i).optString("firstCateName"));
                                    }
                                    break;
                                // Two-level result: up to four second-level names fill the
                                // shortcut buttons, two per row, and each row is shown once its
                                // first button is used.
                                case "FIRSTSECONDS":
                                    dispaly_firsts.setVisibility(View.VISIBLE);
                                    firstCateId = new String[allFirstCate.length()];
                                    for (int i = 0; i < allFirstCate.length(); i++) {
                                        firstCateId[i] = allFirstCate.optJSONObject(i).optString("firstCateId");
                                    }

                                    categoryid = firstCateId[0] + "/";
                                    if (firstCateId.length > 1) {
                                        for (int i = 1; i < firstCateId.length; i++) {
                                            categoryid += "," + firstCateId[i] + "/";
                                        }
                                    }

                                    secondCateId = new String[allSecond.length()];
                                    seconditem = new TextView[allSecond.length()];
                                    for (int i = 0; i < allSecond.length() && i < 4; i++) {
                                        if (i== 0) {
                                            seconditem[i] = (TextView) findViewById(R.id.seconditem1);
                                            SearchShowActivity.this.findViewById(R.id.searchshow_seconditem1).setVisibility(View.VISIBLE);
                                        }
                                        if (i== 1) {
                                            seconditem[i] = (TextView) findViewById(R.id.seconditem2);
                                        }
                                        if (i== 2) {
                                            seconditem[i] = (TextView) findViewById(R.id.seconditem3);
                                            SearchShowActivity.this.findViewById(R.id.searchshow_seconditem2).setVisibility(View.VISIBLE);
                                        }
                                        if (i== 3) {
                                            seconditem[i] = (TextView) findViewById(R.id.seconditem4);
                                        }

                                        // secondCateId is filled only for the items shown here (at
                                        // most four), matching the indexes that onClick reads.
                                        secondCateId[i] = allSecond.optJSONObject(i).optString("secondCateId");
                                        seconditem[i].setText(allSecond.optJSONObject(i).optString("secondCateName"));
                                    }
                                    break;
                                // Result with filters: shows the sort-and-filter bar, builds the
                                // parameter groups from allProParams and adds one brand check box
                                // for each allBandMsg entry.
                                case "FIRSTSECOND":
                                    display_firstsecond.setVisibility(View.VISIBLE);

                                    categoryid =  allFirstCate.optJSONObject(0).optString("firstCateId") + "/";
                                    if (allFirstCate.length() > 1) {
                                        for (int i = 1; i < allFirstCate.length(); i++) {
                                            categoryid += "," + allFirstCate.optJSONObject(i).optString("firstCateId") + "/";
                                        }
                                    }

                                    //参数与品牌
                                    allProParams = jsonObject.optJSONObject("response").optJSONArray("allProParams");
                                    if (allProParams.length() > 0 ) {
                                        setAdvanceRadioGroup( allProParams);
                                    }
                                    allBandMsg = jsonObject.optJSONObject("response").optJSONArray("allBandMsg");
                                    checkboxs = new CheckBox[allBandMsg.length()];
                                    for (int i = 0;i<allBandMsg.length();i++) {
                                        String serialName = allBandMsg.optJSONObject(i).optString("bandName");
                                        // Inflated with thirdSeries as layout parent but not
                                        // attached (false); addView below attaches it so the
                                        // group's layout parameters apply.
                                        checkboxs[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, thirdSeries, false);
                                        checkboxs[i].setText(serialName);
                                        checkboxs[i].setMinimumWidth(260);
                                        // Only the first three brands start visible;
                                        // setDisplayMore shows or hides the rest.
                                        if (i>=3) {
                                            checkboxs[i].setVisibility(View.GONE);
                                        }
                                        thirdSeries.addView(checkboxs[i]);
                                    }

                                    break;
                                // No matches: the server returned recommended products, so the
                                // title changes and a toast explains the substitution.
                                case "HOTSALE":
                                    show_head_title.setText("推荐商品");
                                    Toast.makeText(getApplicationContext(),"暂无搜索结果,为您展示推荐商品",Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    break;
                            }
                        }


                        // Drops the reply's items if the sort changed while the request was in
                        // flight. For example, a request sent with 0 followed by a tap on price
                        // (sorttype 2) is ignored; the layout setup above has already run.
                        if (sort_ord != sorttype) {
                            return;
                        }
                        JSONObject allPro = jsonObject.optJSONObject("response").optJSONObject("allPro");
                        JSONArray data = allPro.optJSONArray("list");

                        // Only a non-empty page is appended and can mark the list complete.
                        if (null != data && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.optJSONObject(i);
                                list.add(obj);
                            }

                            int totalPage = allPro.optInt("totalPage");
                            // A page shorter than ten items, or reaching totalPage, marks the list
                            // as complete. For example, 23 items gives 23 % 10 = 3, so there is no
                            // more to load. After this is set, pulling up
                            // only closes the indicator.
                            if ((list.size() % pageSize) != 0  || pageNo >= totalPage) {
                                isall = true;
                            }
                            // The adapter is created once over the shared list and later only
                            // notified.
                            if (searchShowAdapter != null) {
                                searchShowAdapter.notifyDataSetChanged();
                            } else {
                                searchShowAdapter = new SearchShowAdapter(
                                        SearchShowActivity.this, list);
                                gridView.setAdapter(searchShowAdapter);
                            }
                        } else {

                            // An empty page adds nothing; existing items are only redrawn.
                            if (null != list && list.size() > 0) {
                                if (searchShowAdapter != null) {
                                    searchShowAdapter.notifyDataSetChanged();
                                } else {
                                    searchShowAdapter = new SearchShowAdapter(
                                            SearchShowActivity.this, list);
                                    gridView.setAdapter(searchShowAdapter);
                                }
                            }
                        }

                        // The grid is shown again and later requests switch to the follow-up
                        // endpoint.
                        loadingLayout.setVisibility(View.GONE);
                        mPullRefreshScrollView.setVisibility(View.VISIBLE);
                        ifFirstEnter = false;
                    } else if (status==1 ) {
                        ToastCenterUtil.errorShowShort(SearchShowActivity.this,jsonObject.optString("description"));
                        loadingLayout.setVisibility(View.GONE);
                        mPullRefreshScrollView.setVisibility(View.VISIBLE);
                    }
                    mPullRefreshScrollView.onRefreshComplete();
                    // Updates the footer to match isall after the indicator closes.
                    SystemUtil.getFooterView(SearchShowActivity.this,mPullRefreshScrollView, isall);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure() {
                // Rolls back the page raised by pull-up so the next pull-up asks for the same
                // page.
                if (pageNo > 1) {
                    pageNo--;
                }
                // With nothing loaded, the spinner gives way to the reload button; otherwise the
                // loaded items stay visible.
                if (list.isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    mReloadBtn.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    mPullRefreshScrollView.setVisibility(View.VISIBLE);
                }
                mPullRefreshScrollView.onRefreshComplete();
            }

            // Called by the HTTP helper to ask for a re-request. Counts 1 and 2 retry; a third
            // call in a row sends nothing.
            @Override
            public void onRequest() {
                // 返回值为空时重新请求,最多两次
                requestNum++;
                if (requestNum <= 2) {
                    getHubSelectList(sort_ord);
                }
            }
        });
    }

    //筛选 获取选中的参数
    public String getSelectedAdvanceParam(CheckBox[] checkboxs) {
        String selected = null;
        if (!"".equals(checkboxs)  && checkboxs!=null) {
            for (int i = 0;i<checkboxs.length;i++) {
                if (checkboxs[i].isChecked()) {
                    if (selected == null) {
                        selected = checkboxs[i].getText().toString();
                    } else {
                        selected += "," + checkboxs[i].getText().toString();
                    }

                    isParamSelected = true;

                }
            }
        }
        return selected;
    }

    //单选按钮组
    public void setAdvanceRadioGroup(JSONArray allProParams) {

        if (checkboxs1 == null && allProParams.length() > 0) {
            // The "|" is escaped because split takes a regular expression. Each group is filled
            // only once, while its array is still null, from entries 0 to 4 of allProParams in
            // order, as far as the reply has them.
            value1 = allProParams.optJSONObject(0).optString("params").split("\\|");
            codename1 = allProParams.optJSONObject(0).optString("code");
            // The array has one box per split piece, including skipped "不限" pieces. Boxes left
            // over after packing are never attached and stay unchecked, so resetting and selecting
            // ignore them.
            checkboxs1 = new CheckBox[value1.length];
            for (int i = 0;i<value1.length;i++) {
                checkboxs1[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries1, false);
            }
            // The inflated boxes are attached and labelled inside setRadioGroupButtons.
            setRadioGroupButtons(checkboxs1, findViewById(R.id.shaixuan_advanced1), allProParams.optJSONObject(0).optString("name"), advancedname1, advanceSeries1, value1);
        }

        if (checkboxs2 == null && allProParams.length() > 1) {
            value2 = allProParams.optJSONObject(1).optString("params").split("\\|");
            codename2 = allProParams.optJSONObject(1).optString("code");
            checkboxs2 = new CheckBox[value2.length];
            for (int i = 0;i<value2.length;i++) {
                checkboxs2[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries2, false);
            }
            setRadioGroupButtons(checkboxs2, findViewById(R.id.shaixuan_advanced2), allProParams.optJSONObject(1).optString("name"), advancedname2, advanceSeries2, value2);
        }

        if (checkboxs3 == null && allProParams.length() > 2) {
            value3 = allProParams.optJSONObject(2).optString("params").split("\\|");
            codename3 = allProParams.optJSONObject(2).optString("code");
            checkboxs3 = new CheckBox[value3.length];
            for (int i = 0;i<value3.length;i++) {
                checkboxs3[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries3, false);
            }
            setRadioGroupButtons(checkboxs3, findViewById(R.id.shaixuan_advanced3), allProParams.optJSONObject(2).optString("name"), advancedname3, advanceSeries3, value3);
        }

        if (checkboxs4 == null && allProParams.length() > 3) {
            value4 = allProParams.optJSONObject(3).optString("params").split("\\|");
            codename4 = allProParams.optJSONObject(3).optString("code");
            checkboxs4 = new CheckBox[value4.length];
            for (int i = 0;i<value4.length;i++) {
                checkboxs4[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries4, false);
            }
            setRadioGroupButtons(checkboxs4, findViewById(R.id.shaixuan_advanced4), allProParams.optJSONObject(3).optString("name"), advancedname4, advanceSeries4, value4);
        }

        if (checkboxs5 == null && allProParams.length() > 4) {
            value5 = allProParams.optJSONObject(4).optString("params").split("\\|");
            codename5 = allProParams.optJSONObject(4).optString("code");
            checkboxs5 = new CheckBox[value5.length];
            for (int i = 0;i<value5.length;i++) {
                checkboxs5[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries5, false);
            }
            setRadioGroupButtons(checkboxs5, findViewById(R.id.shaixuan_advanced5), allProParams.optJSONObject(4).optString("name"), advancedname5, advanceSeries5, value5);
        }

    }

    //设置按钮
    public void setRadioGroupButtons(CheckBox[] checkboxs, View v, String name, TextView tv_name, FlowRadioGroup radioGroup, String[] value) {
        v.setVisibility(View.VISIBLE);
        tv_name.setText(name);
        // Views are removed first so repeated calls do not stack duplicate boxes.
        radioGroup.removeAllViews();

        int length = 0;
        for (int i=0;i<value.length;i++) {
            // Pieces equal to "不限" after trimming get no box and do not advance length.
            if ("不限".equals(value[i].trim())) {
            } else {
                checkboxs[length].setText(value[i].trim());
                checkboxs[length].setMinimumWidth(260);
                // Every box starts hidden and only the first three are shown, matching the
                // collapsed "显示更多>>" state.
                checkboxs[length].setVisibility(View.GONE);
                if (length<3) {
                    checkboxs[length].setVisibility(View.VISIBLE);
                }
                radioGroup.addView(checkboxs[length]);
                length++;
            }
        }
    }

    //显示更多>>或者 点击收回
    public void setDisplayMore(TextView v,CheckBox[] checkboxs) {

        if (v.getText().toString().indexOf("显示更多") != -1) {
            for (CheckBox checkbox:checkboxs) {
                checkbox.setVisibility(View.VISIBLE);
            }

            v.setText("点击收回↓↓");

            int[] position = new int[2];
            int[] position2 = new int[2];
            v.getLocationInWindow(position);
            search_scrollView.getLocationInWindow(position2);
            // Distance that puts the label in the middle of the scroll view. A label at window y
            // 900, with the scroll view at y 100 and 800 high, gives 900 − 400 − 100 = 400 pixels.
            final int y1 = position[1]-(search_scrollView.getHeight()/2) - position2[1];
            if (y1>0) {
                Handler mHandler = new Handler();
                // The scroll is posted so it runs after the newly shown boxes have been laid out.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        search_scrollView.smoothScrollBy(0, y1);
                    }
                });
            }

        } else {
            // Collapsing hides boxes from index 3 on; the first three always stay visible.
            if (3 <checkboxs.length) {

                for (int i = 3;i<checkboxs.length;i++) {
                    checkboxs[i].setVisibility(View.GONE);
                }
            }
            v.setText("显示更多>>");
        }
    }

    /**
     * Looks up the filter and sort views and routes their clicks to onClick. This must run before
     * the first reply, which fills thirdSeries and the advanced groups.
     */
    public void onclickInit() {
        thirdSeries = (FlowRadioGroup)findViewById(R.id.thirdseries);
        showmoreBrands = (TextView)findViewById(R.id.showmorebrands);

        showmore1 = (TextView)findViewById(R.id.showmore1);
        showmore2 = (TextView)findViewById(R.id.showmore2);
        showmore3 = (TextView)findViewById(R.id.showmore3);
        showmore4 = (TextView)findViewById(R.id.showmore4);
        showmore5 = (TextView)findViewById(R.id.showmore5);

        showmoreBrands.setOnClickListener(this);
        showmore1.setOnClickListener(this);
        showmore2.setOnClickListener(this);
        showmore3.setOnClickListener(this);
        showmore4.setOnClickListener(this);
        showmore5.setOnClickListener(this);

        findViewById(R.id.resetbutton).setOnClickListener(this);
        findViewById(R.id.okbutton).setOnClickListener(this);

        //单选按钮
        advanceSeries1 = (FlowRadioGroup) findViewById(R.id.advancedselected1);
        advanceSeries2 = (FlowRadioGroup) findViewById(R.id.advancedselected2);
        advanceSeries3 = (FlowRadioGroup) findViewById(R.id.advancedselected3);
        advanceSeries4 = (FlowRadioGroup) findViewById(R.id.advancedselected4);
        advanceSeries5 = (FlowRadioGroup) findViewById(R.id.advancedselected5);

        advancedname1 = (TextView)findViewById(R.id.shaixuan_advancedname1);
        advancedname2 = (TextView)findViewById(R.id.shaixuan_advancedname2);
        advancedname3 = (TextView)findViewById(R.id.shaixuan_advancedname3);
        advancedname4 = (TextView)findViewById(R.id.shaixuan_advancedname4);
        advancedname5 = (TextView)findViewById(R.id.shaixuan_advancedname5);

        //排序
        firstsecond_sort_shaixuan = (LinearLayout) findViewById(R.id.firstsecond_sort_shaixuan);
        firstsecond_sort_order = (TextView) findViewById(R.id.firstsecond_sort_order);
        // Default sort (sorttype 0) is the highlighted one at start in both sort bars.
        firstsecond_sort_order.setTextColor(Color.RED);
        firstsecond_sort_price = (LinearLayout) findViewById(R.id.firstsecond_sort_price);
        firstsecond_sort_xiaoliang = (TextView) findViewById(R.id.firstsecond_sort_xiaoliang);
        firstsecond_sort_shaixuan.setOnClickListener(this);
        firstsecond_sort_xiaoliang.setOnClickListener(this);
        firstsecond_sort_price.setOnClickListener(this);
        firstsecond_sort_order.setOnClickListener(this);
        firstsecond_sort_pricetv = (TextView)findViewById(R.id.firstsecond_sort_pricetv);
        firstsecond_sort_shaixuantv = (TextView)findViewById(R.id.firstsecond_sort_shaixuantv);
        firstsecond_price_up = (TextView)findViewById(R.id.firstsecond_price_up);
        firstsecond_price_down = (TextView)findViewById(R.id.firstsecond_price_down);
        shaixuan_layout = (RelativeLayout)findViewById(R.id.shaixuan_layout);


        //一级排序
        first_sort_order = (TextView) findViewById(R.id.first_sort_order);
        first_sort_order.setTextColor(Color.RED);
        first_sort_price = (LinearLayout) findViewById(R.id.first_sort_price);
        first_sort_xiaoliang = (TextView) findViewById(R.id.first_sort_xiaoliang);
        first_sort_xiaoliang.setOnClickListener(this);
        first_sort_price.setOnClickListener(this);
        first_sort_order.setOnClickListener(this);
        first_sort_pricetv = (TextView)findViewById(R.id.first_sort_pricetv);
        first_price_up = (TextView)findViewById(R.id.first_price_up);
        first_price_down = (TextView)findViewById(R.id.first_price_down);

        // The four category shortcut buttons all go to refresh, which opens the second-level
        // results screen.
        findViewById(R.id.seconditem1).setOnClickListener(this);
        findViewById(R.id.seconditem2).setOnClickListener(this);
        findViewById(R.id.seconditem3).setOnClickListener(this);
        findViewById(R.id.seconditem4).setOnClickListener(this);

    }

    /**
     * Only unchecks the boxes; the request filters stay as they are until OK rebuilds them.
     */
    public void resetAdvancedRadio(CheckBox[] checkBoxes) {
        if (checkBoxes != null &&  checkBoxes.length > 0) {
            for (CheckBox checkBox:checkBoxes) {
                checkBox.setChecked(false);
            }
        }
    }


    /**
     * Opens SearchShowSecondActivity with the current categoryid and keyword instead of reloading
     * this screen.
     */
    private void refresh(){
        Intent intent = new Intent(this,SearchShowSecondActivity.class);
        intent.putExtra("categoryid",categoryid);
        intent.putExtra("searchKeyword",keyword);
        if (getIntent().hasExtra("firstcategory") && !"0".equals(getIntent().getStringExtra("firstcategory"))) {
            intent.putExtra("firstcategory",getIntent().getStringExtra("firstcategory"));
        }
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.seconditem1:
                // In a one-level result the first button selects "id/" of the first category; in a
                // two-level result it selects "first/second", for example "5/" + "31" gives
                // "5/31". If neither applies, categoryid keeps its previous value.
                if ("FIRSTS".equals(resultType) && firstCateId.length > 0) {
                    categoryid = firstCateId[0] + "/";
                } else if ("FIRSTSECONDS".equals(resultType) && firstCateId.length > 0 && secondCateId.length>0) {
                    categoryid = firstCateId[0] + "/" + secondCateId[0];
                }
                refresh();
                break;
            case R.id.seconditem2:
                if ("FIRSTS".equals(resultType) && firstCateId.length > 1) {
                    categoryid = firstCateId[1] + "/";
                } else if ("FIRSTSECONDS".equals(resultType) && firstCateId.length > 0 && secondCateId.length>1) {
                    categoryid = firstCateId[0] + "/" + secondCateId[1];
                }
                refresh();
                break;
            case R.id.seconditem3:
                if ("FIRSTSECONDS".equals(resultType) && firstCateId.length > 0 && secondCateId.length>2) {
                    categoryid = firstCateId[0] + "/" + secondCateId[2];
                }
                refresh();
                break;
            case R.id.seconditem4:
                if ("FIRSTSECONDS".equals(resultType) && firstCateId.length > 0 && secondCateId.length>3) {
                    categoryid = firstCateId[0] + "/" + secondCateId[3];
                }
                refresh();
                break;
            // Each sort button sets sorttype, recolours its bar and restarts from page 1 through
            // taskInit.
            case R.id.first_sort_order:
                sorttype=0;
                first_sort_order.setTextColor(Color.RED);
                first_sort_xiaoliang.setTextColor(Color.BLACK);
                first_sort_pricetv.setTextColor(Color.BLACK);
                first_price_up.setTextColor(Color.BLACK);
                first_price_down.setTextColor(Color.BLACK);

                taskInit(sorttype);
                break;
            case R.id.first_sort_price:
                first_sort_pricetv.setTextColor(Color.RED);
                first_sort_xiaoliang.setTextColor(Color.BLACK);
                first_sort_order.setTextColor(Color.BLACK);
                // Price toggles: from 2 it goes to 3 (down arrow red), and from any other value it
                // goes to 2 (up arrow red). Starting at 0, taps give 2, 3, 2.
                if (sorttype != 0 && sorttype !=1 && sorttype != 3) {
                    sorttype = 3;
                    first_price_down.setTextColor(Color.RED);
                    first_price_up.setTextColor(Color.BLACK);
                } else {
                    sorttype = 2;
                    first_price_up.setTextColor(Color.RED);
                    first_price_down.setTextColor(Color.BLACK);
                }

                taskInit(sorttype);
                break;
            case R.id.first_sort_xiaoliang:
                sorttype=1;
                first_sort_order.setTextColor(Color.BLACK);
                first_sort_xiaoliang.setTextColor(Color.RED);
                first_sort_pricetv.setTextColor(Color.BLACK);
                first_price_up.setTextColor(Color.BLACK);
                first_price_down.setTextColor(Color.BLACK);

                taskInit(sorttype);
                break;


            //二级分类
            case R.id.firstsecond_sort_order:
                // Sorting from the filter bar also closes the filter panel if it is open.
                closeAnimation();
                sorttype=0;
                firstsecond_sort_order.setTextColor(Color.RED);
                firstsecond_sort_xiaoliang.setTextColor(Color.BLACK);
                firstsecond_sort_pricetv.setTextColor(Color.BLACK);
                firstsecond_price_up.setTextColor(Color.BLACK);
                firstsecond_price_down.setTextColor(Color.BLACK);
                taskInit(sorttype);
                break;
            case R.id.firstsecond_sort_price:
                closeAnimation();
                firstsecond_sort_pricetv.setTextColor(Color.RED);
                firstsecond_sort_xiaoliang.setTextColor(Color.BLACK);
                firstsecond_sort_order.setTextColor(Color.BLACK);
                if (sorttype != 0 && sorttype !=1 && sorttype != 3) {
                    sorttype = 3;
                    firstsecond_price_down.setTextColor(Color.RED);
                    firstsecond_price_up.setTextColor(Color.BLACK);
                } else {
                    sorttype = 2;
                    firstsecond_price_up.setTextColor(Color.RED);
                    firstsecond_price_down.setTextColor(Color.BLACK);
                }

                taskInit(sorttype);
                break;
            case R.id.firstsecond_sort_xiaoliang:
                closeAnimation();
                sorttype=1;
                firstsecond_sort_order.setTextColor(Color.BLACK);
                firstsecond_sort_xiaoliang.setTextColor(Color.RED);
                firstsecond_sort_pricetv.setTextColor(Color.BLACK);
                firstsecond_price_up.setTextColor(Color.BLACK);
                firstsecond_price_down.setTextColor(Color.BLACK);

                taskInit(sorttype);
                break;
            case R.id.firstsecond_sort_shaixuan:
                firstsecond_sort_shaixuantv.setTextColor(Color.RED);

                // Opening the panel turns the label red. Closing it keeps the label red only while
                // a filter is applied.
                if (shaixuan_layout.getVisibility() == View.VISIBLE) {
                    if (!isParamSelected) {
                        firstsecond_sort_shaixuantv.setTextColor(Color.BLACK);
                    }
                    closeAnimation();
                } else {
                    openAnimation();
                    shaixuan_layout.setVisibility(View.VISIBLE);
                }
                break;

            //点击阴影的关闭动画
            case R.id.shaixuan_layout:
                if (!isParamSelected) {
                    firstsecond_sort_shaixuantv.setTextColor(Color.BLACK);
                }
                closeAnimation();

                break;
            case R.id.resetbutton://重置
                resetAdvancedRadio(checkboxs);
                resetAdvancedRadio(checkboxs1);
                resetAdvancedRadio(checkboxs2);
                resetAdvancedRadio(checkboxs3);
                resetAdvancedRadio(checkboxs4);
                resetAdvancedRadio(checkboxs5);
                break;
            case R.id.okbutton://确定
                // OK rebuilds every filter from the current check states, so unchecking everything
                // clears the filters on the next request.
                bandid = null;
                isParamSelected = false;
                if (!"".equals(checkboxs) && checkboxs!=null) {
                    for (int i = 0;i<checkboxs.length;i++) {
                        if (checkboxs[i].isChecked()) {

                            if (bandid == null) {
                                // Box index i maps to allBandMsg entry i, because the boxes were
                                // created in that order.
                                bandid = allBandMsg.optJSONObject(i).optString("bandId");
                            } else {
                                bandid += "," + allBandMsg.optJSONObject(i).optString("bandId");
                            }
                            isParamSelected = true;
                        }
                    }
                }

                selectname1 = getSelectedAdvanceParam(checkboxs1);
                selectname2 = getSelectedAdvanceParam(checkboxs2);
                selectname3 = getSelectedAdvanceParam(checkboxs3);
                selectname4 = getSelectedAdvanceParam(checkboxs4);
                selectname5 = getSelectedAdvanceParam(checkboxs5);


                if (!isParamSelected) {
                    firstsecond_sort_shaixuantv.setTextColor(Color.BLACK);
                }

                // Items are cleared so the filtered results replace the old ones; offline, the
                // list stays empty until a later reload.
                list.clear();
                closeAnimation();

                if (!SystemUtil.isNetworkConnected(this)) {
                    ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
                } else {
                    taskInit(sorttype);
                }
                break;


            // Each "show more" label toggles its own group of boxes.
            case R.id.showmorebrands:
                setDisplayMore(showmoreBrands,checkboxs);
                break;
            case R.id.showmore1:
                setDisplayMore(showmore1,checkboxs1);
                break;
            case R.id.showmore2:
                setDisplayMore(showmore2,checkboxs2);
                break;
            case R.id.showmore3:
                setDisplayMore(showmore3,checkboxs3);
                break;
            case R.id.showmore4:
                setDisplayMore(showmore4,checkboxs4);
                break;
            case R.id.showmore5:
                setDisplayMore(showmore5,checkboxs5);
                break;
            default:
                break;
        }
    }

    /**
     * Sets a layout animation that slides the panel in when it is next laid out; the caller makes
     * it visible right after.
     */
    public void openAnimation() {
        Animation anima = AnimationUtils.loadAnimation(this, R.anim.right_in);
        LayoutAnimationController controller = new LayoutAnimationController(anima);
        shaixuan_layout.setLayoutAnimation(controller);
    }

    //关闭动画
    public void closeAnimation() {
        // Runs only while the panel is on screen, so a second close does nothing.
        if (shaixuan_layout.isShown() ) {
            Animation anima = AnimationUtils.loadAnimation(this, R.anim.right_out);
            anima.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is hidden only after the slide-out finishes, so the animation
                    // stays visible.
                    shaixuan_layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.shaixuan_layoutinner).startAnimation(anima);

        }
    }

    /**
     * Briefly makes view_totop focusable and focuses it, so the enclosing scroll view can bring it
     * into view, and resets the grid to its first row. Focusability is then removed so it does not
     * keep focus.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending image loads started for the grid once the screen is gone.
        ImageLoader.getInstance().stop();
    }

}
