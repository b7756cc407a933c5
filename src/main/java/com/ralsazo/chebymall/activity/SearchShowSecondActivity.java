/*
 * Shows a paged grid of search results for a keyword passed in the launching intent, with sort
 * tabs and a slide-in filter panel of brand and parameter checkboxes. Each fetch goes through
 * getHubSelectList, which builds the query from shared fields (pageNo, sorttype, bandid, the
 * codename/selectname pairs) and, in its callback, appends rows to list and refreshes the adapter.
 * The first successful reply also builds the filter panel, after which ifFirstEnter turns false
 * and later requests carry the chosen filters. Sort taps and the panel's confirm button change
 * those fields and restart from page 1 through taskInit, while pull-up adds one page at a time
 * until isall is set.
 */
package com.ralsazo.chebymall.activity;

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

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.SearchShowAdapter;
import com.ralsazo.chebymall.util.HttpVolleyChebyUtilsModify;
import com.ralsazo.chebymall.util.ICallBack;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.chebymall.view.GridViewForScrollView;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索二级列表
 */
public class SearchShowSecondActivity extends BaseActivity implements OnClickListener {
    /**
     * Wraps the result grid, with pull-down to reload page 1 and pull-up to load the next page;
     * its mode is switched to DISABLED when taskInit finds no network.
     */
    PullToRefreshScrollView mPullRefreshScrollView;
    private String keyword;
    private GridViewForScrollView gridView;
    /**
     * pageNo is the 1-based page asked for next; pageSize is both the request size and the divisor
     * used to detect a short last page.
     */
    private int pageNo = 1, pageSize = 10;
    /**
     * Sort code sent with every request: 0 is the default tab, 1 the xiaoliang tab, and 2 and 3
     * the two price directions toggled by the price tab.
     */
    private int sorttype = 0;
    private TextView firstsecond_sort_order, firstsecond_sort_xiaoliang, firstsecond_sort_pricetv;
    private LinearLayout firstsecond_sort_shaixuan, display_firstsecond, firstsecond_sort_price;
    private TextView firstsecond_price_up, firstsecond_price_down, firstsecond_sort_shaixuantv;
    /**
     * Comma-joined bandId values of the checked brand boxes, rebuilt on each confirm tap; null
     * means no brand filter is sent.
     */
    private String bandid = null;
    private String categoryid;
    /**
     * Brand checkboxes, one per allBandMsg entry in the same order, so index i of this array maps
     * to entry i when confirm builds bandid.
     */
    CheckBox[] checkboxs = null;
    /**
     * checkboxs1 to checkboxs5 hold the parameter rows built from allProParams entries 0 to 4;
     * each stays null until its row is built, which setAdvanceRadioGroup uses to build a row only
     * once.
     */
    CheckBox[] checkboxs1 = null;
    CheckBox[] checkboxs2 = null;
    CheckBox[] checkboxs3 = null;
    CheckBox[] checkboxs4 = null;
    CheckBox[] checkboxs5 = null;
    CheckBox[] checkboxs6 = null;
    /**
     * The split option strings for each parameter row, kept in the same slot order as the checkbox
     * arrays.
     */
    private String[] value1 = null;
    private String[] value2 = null;
    private String[] value3 = null;
    private String[] value4 = null;
    private String[] value5 = null;
    /**
     * Request parameter names taken from each allProParams entry's code; each pairs with the
     * selectname of the same number.
     */
    private String codename1;
    private String codename2;
    private String codename3;
    private String codename4;
    private String codename5;
    /**
     * Comma-joined labels of the checked boxes in each parameter row, or null when none is
     * checked, set on each confirm tap.
     */
    private String selectname1;
    private String selectname2;
    private String selectname3;
    private String selectname4;
    private String selectname5;
    private String resultType;
    TextView show_head_title;
    /**
     * Accumulated rows across pages; the adapter is built on this same list object, so clearing or
     * appending to it and then notifying is how the grid is updated.
     */
    List<JSONObject> list = new ArrayList<JSONObject>();
    private SearchShowAdapter searchShowAdapter;
    /**
     * True once the last page has been loaded; pull-up then only ends the refresh instead of
     * asking for another page.
     */
    private Boolean isall = false;
    private RelativeLayout shaixuan_layout;
    private TextView showmore1, showmore2, showmore3, showmore4, showmore5;
    private TextView advancedname1, advancedname2, advancedname3, advancedname4, advancedname5;
    /**
     * True until the first successful reply; while true the reply builds the filter panel and
     * request filters are left out.
     */
    private boolean ifFirstEnter = true;
    /**
     * Set when any brand or parameter box was checked at the last confirm; it decides whether the
     * filter tab label goes back to black when the panel closes.
     */
    private boolean isParamSelected = false;
    private FlowRadioGroup advanceSeries1, advanceSeries2, advanceSeries3, advanceSeries4, advanceSeries5;
    private FlowRadioGroup thirdSeries;
    /**
     * Raw arrays from the first reply; allBandMsg must stay in the order used to build checkboxs
     * so confirm can look up each checked brand's bandId by index.
     */
    JSONArray allBandMsg = null;
    JSONArray allProParams = null;
    JSONArray allFirstCate = null;
    JSONArray allSecond = null;
    private View loadingLayout;
    private ProgressBar progressBar;
    private Button mReloadBtn;
    private ScrollView search_scrollView;
    private View view_totop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_searchshow);
        loadingLayout = findViewById(R.id.hub_select_loading_layout);
        progressBar=(ProgressBar)findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        // taskInit disables pulling when there is no network, so the retry first turns both pull
        // directions back on before loading again.
        mReloadBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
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
        keyword = getIntent().getStringExtra("searchKeyword");
        show_head_title=(TextView) findViewById(R.id.show_head_title);
        search_scrollView = (ScrollView) findViewById(R.id.search_scrollview);
        view_totop = findViewById(R.id.view_totop);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview_hub_select);
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        gridView = (GridViewForScrollView) findViewById(R.id.list_search);
        // Both pull handlers check the network first and end the refresh right away when offline,
        // so the pull indicator does not stay spinning.
        mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                if (SystemUtil.isNetworkConnected(SearchShowSecondActivity.this)) {
                    // A pull-down starts over: more pages may exist again, and page 1 replaces
                    // whatever was listed.
                    isall = false;
                    SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                    LogUtils.i("pull", "pulldown");
                    list.clear();
                    pageNo = 1;
                    getHubSelectList(sorttype);
                } else {
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(SearchShowSecondActivity.this,"网络异常，请检查网络");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (SystemUtil.isNetworkConnected(SearchShowSecondActivity.this)) {
                    // With isall set there is nothing more to fetch, so only the indicator is
                    // updated and the refresh ended; pageNo is not advanced.
                    if (isall) {
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        mPullRefreshScrollView.onRefreshComplete();
                    } else {
                        SystemUtil.initIndicator(mPullRefreshScrollView, isall);
                        LogUtils.i("pull", "pullup");
                        // Advanced before the request; if the request fails, onFailure steps it
                        // back so the same page is asked for on the next pull.
                        pageNo += 1;
                        getHubSelectList(sorttype);
                    }
                    LogUtils.i("pageNo>>>>", "" + pageNo);
                } else {
                    mPullRefreshScrollView.onRefreshComplete();
                    ToastCenterUtil.warningShowShort(SearchShowSecondActivity.this,"网络异常，请检查网络");
                }
            }
        });
        // The views and listeners must be bound before the first request, because its reply writes
        // into display_firstsecond and thirdSeries.
        onclickInit();
        taskInit(sorttype);
    }

    ImageView hubSelectLeftarrows;

    /**
     * 初始化加载
     */
    private void taskInit(int sort_ord) {
        loadingLayout.setVisibility(View.VISIBLE);
        mPullRefreshScrollView.setVisibility(View.GONE);
        if (SystemUtil.isNetworkConnected(SearchShowSecondActivity.this)) {
            list.clear();
            isall = false;
            // Resets the grid to its first item so a new sort or filter does not open part-way
            // down the old results.
            gridView.setSelection(0);
            mReloadBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            pageNo = 1;
            getHubSelectList(sort_ord);
        }else{
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            ToastCenterUtil.warningShowShort(SearchShowSecondActivity.this,"网络不给力, 请检查网络");
            mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * 访问接口，获取搜索商品列表
     */
    private void getHubSelectList(int sort_ord) {
        // The back-to-top control only appears once more than one page has been requested.
        if (pageNo > 1) {
            findViewById(R.id.search_totop).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.search_totop).setVisibility(View.GONE);
        }
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", String.valueOf(pageNo));
        params.addParameter("pagesize", String.valueOf(pageSize));
        params.addParameter("keyword", keyword);
        params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(this)));
        // Sends the current sorttype field rather than sort_ord; the two match at send time
        // because callers pass sorttype.
        params.addParameter("sorttype", String.valueOf(sorttype));
        params.addParameter("categoryid", categoryid);
        String fullUrl = "http://ios.mobile.mall.example/search-searchProductMore";
        // Filter values are sent only after the first reply has built the filter panel.
        if (!ifFirstEnter) {
            if (bandid != null & !"".equals(bandid)) {
                params.addParameter("bandid", bandid);
            }
            if (selectname1 != null & !"".equals(selectname1)) {
                params.addParameter(codename1, selectname1);
            }
            if (selectname2 != null & !"".equals(selectname2)) {
                params.addParameter(codename2, selectname2);
            }
            if (selectname3 != null & !"".equals(selectname3)) {
                params.addParameter(codename3, selectname3);
            }
            if (selectname4 != null & !"".equals(selectname4)) {
                params.addParameter(codename4, selectname4);
            }
            if (selectname5 != null & !"".equals(selectname5)) {
                params.addParameter(codename5, selectname5);
            }
        }
        // The firstcategory extra from the intent is forwarded only when present and not "0".
        if(getIntent().hasExtra("firstcategory")&&!"0".equals(getIntent().getStringExtra("firstcategory"))){
            params.addParameter("firstcategory",getIntent().getStringExtra("firstcategory"));
        }
        final HttpVolleyChebyUtilsModify httpUtils = new HttpVolleyChebyUtilsModify();
        httpUtils.sendGETRequest(this, fullUrl, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null && !"".equals(jsonObject.toString())) {
                    int status = jsonObject.optInt("status");
                    // Status 0 is the success path; status 1 shows the server's description. Any
                    // other status only ends the refresh and updates the footer.
                    if (status == 0) {
                        if (ifFirstEnter) {
                            findViewById(R.id.searchshow_top).setVisibility(View.VISIBLE);
                            display_firstsecond.setVisibility(View.VISIBLE);
                            // The parameter rows and brand boxes are built from this first reply
                            // only; later replies skip this block because ifFirstEnter is cleared
                            // below.
                            allProParams = jsonObject.optJSONObject("response")
                                    .optJSONArray("allProParams");
                            if (allProParams != null && allProParams.length() > 0) {
                                setAdvanceRadioGroup(allProParams);
                            }
                            allBandMsg = jsonObject.optJSONObject("response").optJSONArray("allBandMsg");
                            checkboxs = new CheckBox[allBandMsg.length()];
                            for (int i = 0; i < allBandMsg.length(); i++) {
                                String serialName= allBandMsg.optJSONObject(i).optString("bandName");
                                // Inflated with thirdSeries as the parent for layout parameters
                                // but not attached, then added explicitly; only the first three
                                // brands are shown until the show-more label is tapped.
                                checkboxs[i]=(CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, thirdSeries, false);
                                checkboxs[i].setText(serialName);
                                checkboxs[i].setMinimumWidth(260);
                                if(i>=3){
                                    checkboxs[i].setVisibility(View.GONE);
                                }
                                thirdSeries.addView(checkboxs[i]);
                            }
                        }
                        // Drops a reply whose sort no longer matches the current tab, since a
                        // later sort tap already cleared the list and started a newer request that
                        // will fill it. The filter panel above is still built from such a reply.
                        if (sort_ord != sorttype) {
                            return;
                        }
                        JSONObject allPro = jsonObject.optJSONObject("response").optJSONObject("allPro");
                        JSONArray data = allPro.optJSONArray("list");
                        if (data != null && data.length() > 0) {
                            // The server marks recommended fallback rows with isRecommentPro set
                            // to "1" on the first row; the title and a toast then tell the user
                            // that no real matches were found.
                            if (("1").equals(data.optJSONObject(0).optString("isRecommentPro"))) {
                                show_head_title.setText("推荐商品");
                                Toast.makeText(getApplicationContext(),"暂无搜索结果,为您展示推荐商品",Toast.LENGTH_SHORT).show();
                            } else {
                                show_head_title.setText("搜索结果");
                            }
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject obj = data.optJSONObject(i);
                                list.add(obj);
                            }
                            // Paging stops when a page comes back short or the server's totalPage
                            // is reached. For example, 25 rows gives 25 %
                            // 10 = 5, so isall is set; 20 rows on page 2 of 3 keeps paging.
                            if (list.size() % pageSize != 0 || pageNo >= allPro.optInt("totalPage")) {
                                isall = true;
                            }
                            // The adapter is created on the first non-empty page and only notified
                            // afterwards, since it already holds a reference to list.
                            if (searchShowAdapter != null) {
                                searchShowAdapter.notifyDataSetChanged();
                            } else {
                                searchShowAdapter = new SearchShowAdapter(SearchShowSecondActivity.this, list);
                                gridView.setAdapter(searchShowAdapter);
                            }
                        } else if (list != null && list.size() > 0) {
                            if (searchShowAdapter != null) {
                                searchShowAdapter.notifyDataSetChanged();
                            } else {
                                searchShowAdapter = new SearchShowAdapter(SearchShowSecondActivity.this, list);
                                gridView.setAdapter(searchShowAdapter);
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                        mPullRefreshScrollView.setVisibility(View.VISIBLE);
                        // Cleared only on status 0, so a status-1 reply leaves the next successful
                        // reply to build the filter panel.
                        ifFirstEnter = false;
                    } else if (status == 1) {
                        ToastCenterUtil.errorShowLong(SearchShowSecondActivity.this, jsonObject.optString("description"));
                        loadingLayout.setVisibility(View.GONE);
                        mPullRefreshScrollView.setVisibility(View.VISIBLE);
                    }
                    mPullRefreshScrollView.onRefreshComplete();
                    // The footer is drawn from isall, so it can show the end of the results once
                    // the last page has arrived.
                    SystemUtil.getFooterView(SearchShowSecondActivity.this, mPullRefreshScrollView, isall);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    mPullRefreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure() {
                if (pageNo > 1) {
                    pageNo--;
                }
                if (list.isEmpty()) {
                    progressBar.setVisibility(View.GONE);
                    mReloadBtn.setVisibility(View.VISIBLE);
                } else {
                    loadingLayout.setVisibility(View.GONE);
                    mPullRefreshScrollView.setVisibility(View.VISIBLE);
                }
                mPullRefreshScrollView.onRefreshComplete();
            }

            @Override
            public void onRequest() {
                requestNum++;
                if (requestNum <= 2) {
                    getHubSelectList(sort_ord);
                }
            }
        });
    }

    /**
     * 获取选择的选项
     */
    public String getSelectedAdvanceParam(CheckBox[] checkboxs) {
        String selected =  null;
        if(!"".equals(checkboxs)&&checkboxs!=null) {
            for (int i = 0; i < checkboxs.length; i++) {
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

    private int requestNum = 0;

    /**
     * 高级筛选
     */
    public void setAdvanceRadioGroup(JSONArray allProParams) {
        if(checkboxs1==null&&allProParams.length()>0) {
            value1 = allProParams.optJSONObject(0).optString("params").split("\\|");
            codename1 = allProParams.optJSONObject(0).optString("code");
            checkboxs1 = new CheckBox[value1.length];
            for (int i = 0; i < value1.length; i++) {
                checkboxs1[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries1, false);
            }
            setRadioGroupButtons(checkboxs1, findViewById(R.id.shaixuan_advanced1), allProParams.optJSONObject(0).optString("name"), advancedname1, advanceSeries1, value1);
        }
        if(checkboxs2==null&&allProParams.length()>1) {
            value2 = allProParams.optJSONObject(1).optString("params").split("\\|");
            codename2 = allProParams.optJSONObject(1).optString("code");
            checkboxs2 = new CheckBox[value2.length];
            for (int i = 0; i < value2.length; i++) {
                checkboxs2[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries2, false);
            }
            setRadioGroupButtons(checkboxs2, findViewById(R.id.shaixuan_advanced2), allProParams.optJSONObject(1).optString("name"), advancedname2, advanceSeries2, value2);
        }
        if(checkboxs3==null&&allProParams.length()>2) {
            value3 = allProParams.optJSONObject(2).optString("params").split("\\|");
            codename3 = allProParams.optJSONObject(2).optString("code");
            checkboxs3 = new CheckBox[value3.length];
            for (int i = 0; i < value3.length; i++) {
                checkboxs3[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries3, false);
            }
            setRadioGroupButtons(checkboxs3, findViewById(R.id.shaixuan_advanced3), allProParams.optJSONObject(2).optString("name"), advancedname3, advanceSeries3, value3);
        }
        if(checkboxs4==null&&allProParams.length()>3) {
            value4 = allProParams.optJSONObject(3).optString("params").split("\\|");
            codename4 = allProParams.optJSONObject(3).optString("code");
            checkboxs4 = new CheckBox[value4.length];
            for (int i = 0; i < value4.length; i++) {
                checkboxs4[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries4, false);
            }
            setRadioGroupButtons(checkboxs4, findViewById(R.id.shaixuan_advanced4), allProParams.optJSONObject(3).optString("name"), advancedname4, advanceSeries4, value4);
        }
        if(checkboxs5==null&&allProParams.length()>4) {
            value5 = allProParams.optJSONObject(4).optString("params").split("\\|");
            codename5 = allProParams.optJSONObject(4).optString("code");
            checkboxs5 = new CheckBox[value5.length];
            for (int i = 0; i < value5.length; i++) {
                checkboxs5[i] = (CheckBox) getLayoutInflater().inflate(R.layout.view_checkbox, advanceSeries5, false);
            }
            setRadioGroupButtons(checkboxs5, findViewById(R.id.shaixuan_advanced5), allProParams.optJSONObject(4).optString("name"), advancedname5, advanceSeries5, value5);
        }
    }

    /**
     * Shows the row container and its title, then adds a checkbox for every option except 不限
     * (any), packing them from index 0 and showing only the first three. For example, "不限|A|B|C|D"
     * gives five boxes: A, B and C are shown, D is added but hidden, and the last box gets no text
     * and is not added to the group.
     */
    public void setRadioGroupButtons(CheckBox[] checkboxs, View v, String name, TextView tv_name, FlowRadioGroup radioGroup, String[] value) {
        v.setVisibility(View.VISIBLE);
        tv_name.setText(name);
        // Empties the group first so that a row filled a second time does not collect duplicate
        // boxes.
        radioGroup.removeAllViews();
        int length = 0;
        for (int i = 0; i < value.length; i++) {
            if (!"不限".equals(value[i].trim())) {
                checkboxs[length].setText(value[i].trim());
                checkboxs[length].setMinimumWidth(260);
                checkboxs[length].setVisibility(View.GONE);
                if(length<3){
                    checkboxs[length].setVisibility(View.VISIBLE);
                }
                radioGroup.addView(checkboxs[length]);
                length++;
            }
        }
    }

    /**
     * 显示全部选项或收回到前三项
     */
    public void setDisplayMore(TextView v, CheckBox[] checkboxs) {
        if (v.getText().toString().indexOf("显示更多") != -1) {
            for (CheckBox checkBox : checkboxs) {
                checkBox.setVisibility(View.VISIBLE);
            }
            v.setText("点击收回↓↓");
            int[] position = new int[2];
            int[] position2 = new int[2];
            v.getLocationInWindow(position);
            search_scrollView.getLocationInWindow(position2);
            // Distance to scroll so the label sits near the middle of the scroll view, using
            // window coordinates. For example, a label at y 1500, a scroll view top of 200 and a
            // height of 1000 give 1500 - 500 - 200 = 800 px down; a result of zero or less means
            // no scroll.
            final int y1 = position[1] - search_scrollView.getHeight() / 2 - position2[1];
            if (y1 > 0) {
                // Posted so that the scroll runs after the newly shown boxes have been laid out,
                // when the content is tall enough to scroll.
                new Handler().post(new Runnable() {
                    public void run() {
                        search_scrollView.smoothScrollBy(0, y1);
                    }
                });
            }
        } else {
            if(3<checkboxs.length){
                for(int i=3;i<checkboxs.length;i++) {
                    checkboxs[i].setVisibility(View.GONE);
                }
            }
            v.setText("显示更多>>");
        }
    }

    /**
     * 初始化搜索条件
     */
    public void onclickInit() {
        categoryid = getIntent().getStringExtra("categoryid");
        display_firstsecond = (LinearLayout) findViewById(R.id.result_firstsecond);
        thirdSeries = (FlowRadioGroup) findViewById(R.id.thirdseries);
        showmoreBrands = (TextView) findViewById(R.id.showmorebrands);
        showmore1 = (TextView) findViewById(R.id.showmore1);
        showmore2 = (TextView) findViewById(R.id.showmore2);
        showmore3 = (TextView) findViewById(R.id.showmore3);
        showmore4 = (TextView) findViewById(R.id.showmore4);
        showmore5 = (TextView) findViewById(R.id.showmore5);
        showmoreBrands.setOnClickListener(this);
        showmore1.setOnClickListener(this);
        showmore2.setOnClickListener(this);
        showmore3.setOnClickListener(this);
        showmore4.setOnClickListener(this);
        showmore5.setOnClickListener(this);
        findViewById(R.id.resetbutton).setOnClickListener(this);
        findViewById(R.id.okbutton).setOnClickListener(this);
        advanceSeries1 = (FlowRadioGroup) findViewById(R.id.advancedselected1);
        advanceSeries2 = (FlowRadioGroup) findViewById(R.id.advancedselected2);
        advanceSeries3 = (FlowRadioGroup) findViewById(R.id.advancedselected3);
        advanceSeries4 = (FlowRadioGroup) findViewById(R.id.advancedselected4);
        advanceSeries5 = (FlowRadioGroup) findViewById(R.id.advancedselected5);
        advancedname1 = (TextView) findViewById(R.id.shaixuan_advancedname1);
        advancedname2 = (TextView) findViewById(R.id.shaixuan_advancedname2);
        advancedname3 = (TextView) findViewById(R.id.shaixuan_advancedname3);
        advancedname4 = (TextView) findViewById(R.id.shaixuan_advancedname4);
        advancedname5 = (TextView) findViewById(R.id.shaixuan_advancedname5);
        firstsecond_sort_shaixuan = (LinearLayout) findViewById(R.id.firstsecond_sort_shaixuan);
        firstsecond_sort_order = (TextView) findViewById(R.id.firstsecond_sort_order);
        firstsecond_sort_order.setTextColor(Color.RED);
        firstsecond_sort_price = (LinearLayout) findViewById(R.id.firstsecond_sort_price);
        firstsecond_sort_xiaoliang = (TextView) findViewById(R.id.firstsecond_sort_xiaoliang);
        firstsecond_sort_shaixuan.setOnClickListener(this);
        firstsecond_sort_xiaoliang.setOnClickListener(this);
        firstsecond_sort_price.setOnClickListener(this);
        firstsecond_sort_order.setOnClickListener(this);
        firstsecond_sort_pricetv = (TextView) findViewById(R.id.firstsecond_sort_pricetv);
        firstsecond_sort_shaixuantv = (TextView) findViewById(R.id.firstsecond_sort_shaixuantv);
        firstsecond_price_up = (TextView) findViewById(R.id.firstsecond_price_up);
        firstsecond_price_down = (TextView) findViewById(R.id.firstsecond_price_down);
        shaixuan_layout = (RelativeLayout) findViewById(R.id.shaixuan_layout);
    }

    /**
     * 重置高级筛选条件
     */
    public void resetAdvancedRadio(CheckBox[] checkBoxes){
        if(checkBoxes!=null&&checkBoxes.length>0){
            for(CheckBox checkBox:checkBoxes){
                checkBox.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.firstsecond_sort_shaixuan:
                firstsecond_sort_shaixuantv.setTextColor(Color.RED);
                // The filter label turns red on every tap, but when this tap closes the panel with
                // no filter applied it goes back to black.
                if (shaixuan_layout.getVisibility() == View.VISIBLE) {
                    if(!isParamSelected) {
                        firstsecond_sort_shaixuantv.setTextColor(Color.BLACK);
                    }
                    closeAnimation();
                } else {
                    openAnimation();
                    shaixuan_layout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.firstsecond_sort_xiaoliang:
                closeAnimation();
                sorttype = 1;
                firstsecond_sort_order.setTextColor(Color.BLACK);
                firstsecond_sort_xiaoliang.setTextColor(Color.RED);
                firstsecond_sort_pricetv.setTextColor(Color.BLACK);
                firstsecond_price_up.setTextColor(Color.BLACK);
                firstsecond_price_down.setTextColor(Color.BLACK);
                taskInit(sorttype);
                break;
            case R.id.firstsecond_sort_order:
                closeAnimation();
                sorttype = 0;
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
                // The price tab alternates direction: coming from any other sort, or from 3, it
                // picks 2 with the up arrow red; tapped again while on 2, it picks 3 with the down
                // arrow red.
                if (sorttype == 0 || sorttype == 1 || sorttype == 3) {
                    sorttype = 2;
                    firstsecond_price_up.setTextColor(Color.RED);
                    firstsecond_price_down.setTextColor(Color.BLACK);
                } else {
                    sorttype = 3;
                    firstsecond_price_down.setTextColor(Color.RED);
                    firstsecond_price_up.setTextColor(Color.BLACK);
                }
                taskInit(sorttype);
                break;
            case R.id.showmorebrands:
                setDisplayMore(showmoreBrands, checkboxs);
                break;
            case R.id.showmore1:
                setDisplayMore(showmore1, checkboxs1);
                break;
            case R.id.showmore2:
                setDisplayMore(showmore2, checkboxs2);
                break;
            case R.id.showmore3:
                setDisplayMore(showmore3, checkboxs3);
                break;
            case R.id.showmore4:
                setDisplayMore(showmore4, checkboxs4);
                break;
            case R.id.showmore5:
                setDisplayMore(showmore5, checkboxs5);
                break;
            case R.id.okbutton:
                // Rebuilds every filter from the current checkbox states. isParamSelected is
                // cleared first so that it ends true only if some brand or parameter box is still
                // checked.
                bandid=null;
                isParamSelected=false;
                if(!"".equals(checkboxs)&&checkboxs!=null) {
                    for (int i = 0; i < checkboxs.length; i++) {
                        if (checkboxs[i].isChecked()) {
                            if (bandid == null) {
                                // The brand box index is also the allBandMsg index, so the sent
                                // value is that entry's bandId rather than the displayed bandName.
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
                if(!isParamSelected){
                    firstsecond_sort_shaixuantv.setTextColor(Color.BLACK);
                }
                // The list is cleared before the network check, so an offline confirm still
                // empties the loaded results.
                list.clear();
                closeAnimation();
                if (SystemUtil.isNetworkConnected(SearchShowSecondActivity.this)) {
                    taskInit(sorttype);
                } else {
                    ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
                }
                break;
            case R.id.resetbutton:
                resetAdvancedRadio(checkboxs);
                resetAdvancedRadio(checkboxs1);
                resetAdvancedRadio(checkboxs2);
                resetAdvancedRadio(checkboxs3);
                resetAdvancedRadio(checkboxs4);
                resetAdvancedRadio(checkboxs5);
                break;
            // A tap on the panel's outer layout closes it the same way as the filter tab does.
            case R.id.shaixuan_layout:
                if(!isParamSelected){
                    firstsecond_sort_shaixuantv.setTextColor(Color.BLACK);
                }
                closeAnimation();
                break;
        }
    }

    private TextView showmoreBrands;

    /**
     * 打开动画
     */
    public void openAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        LayoutAnimationController controller = new LayoutAnimationController(animation);
        shaixuan_layout.setLayoutAnimation(controller);
    }

    /**
     * 关闭动画
     */
    public void closeAnimation() {
        // Only animates while the panel is on screen; the inner layout slides out and the outer
        // panel is hidden when the animation ends, so it stays visible during the slide.
        if (shaixuan_layout.isShown()) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shaixuan_layout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            findViewById(R.id.shaixuan_layoutinner).startAnimation(animation);
        }
    }

    /**
     * 搜索结果返回列表顶部
     */
    public void toSearchTop(View v) {
        // Makes the marker view focusable just long enough to take focus while the grid returns to
        // its first item, then removes focusability so it does not keep focus afterwards.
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
        // Stops the shared ImageLoader's image work so it does not continue after the screen
        // closes.
        ImageLoader.getInstance().stop();
    }
}
