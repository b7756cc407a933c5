/*
 * Searches the products of a single store by keyword and shows the results page by page in a
 * pull-to-refresh list. The store id, name and type come from the launching intent. A keyboard
 * search action, a pull-down or a pull-up sets pageNo and allFlag, then calls loadData. loadData
 * sends a GET request, and its callback appends each returned item to the shared list that the
 * adapter displays. An empty page sets allFlag so later pull-ups stop requesting, and
 * FinishRefresh clears the pull indicator after a short delay.
 */
package com.ralsazo.chebymall.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.SearchInStoreAdapter;
import com.ralsazo.chebymall.util.ClickUtils;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺内搜索页面
 */
public class SearchInStoreActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "SearchInStoreActivity";
    private PullToRefreshListView refreshListView;
    private SearchInStoreAdapter adapter;
    private EditText search_edit;
    /**
     * Becomes true when the server returns an empty page; while true, pull-up does not request
     * another page.
     */
    private boolean allFlag = false; // 数据是否已全部加载完成
    private int pageNo = 1;
    private int pageSize = 10;
    private RelativeLayout reload;
    /**
     * Shared with the adapter created on page 1, so later pages only append to it and notify.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private Button searchBtn;
    private ImageButton clear_txt;
    private ProgressDialog dialog;
    private RelativeLayout null_layout;
    private String storeId;
    private String storeName;
    private String storeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchinstore);
        storeId = this.getIntent().getStringExtra("storeId");
        storeName = this.getIntent().getStringExtra("storeName");
        storeType = this.getIntent().getStringExtra("storeType");
        // finish() only schedules closing, so the view setup below still runs for an empty id.
        if(TextUtils.isEmpty(storeId)){
            StringUtil.showToast(this.getApplicationContext(), "storeId is null");
            finish();
        }

        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchBtn = (Button) findViewById(R.id.searchBtn);
        search_edit = (EditText) findViewById(R.id.search_edit);
        clear_txt = (ImageButton) findViewById(R.id.clear_txt);
        //为 EditText 设置 TextWatcher
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search and clear buttons are shown only while the box holds at least one
                // character.
                if(s.length() > 0){
                    searchBtn.setVisibility(View.VISIBLE);
                    clear_txt.setVisibility(View.VISIBLE);
                }else{
                    searchBtn.setVisibility(View.GONE);
                    clear_txt.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //软键盘点击搜索按钮
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A new search always restarts at page 1 with allFlag cleared; when isFastClick
                // returns true, the action is ignored. Returning true consumes the editor action
                // either way.
                if(!ClickUtils.isFastClick()){
                    pageNo = 1;
                    allFlag = false;
                    loadData();
                }
                return true;
            }
        });


        // The dialog is shown after each request is queued and dismissed in both callbacks;
        // touching outside it does not close it.
        dialog=new ProgressDialog(this);
        dialog.setMessage("正在查询数据...");
        dialog.setCanceledOnTouchOutside(false);
        null_layout = (RelativeLayout) findViewById(R.id.noData);
        reload = (RelativeLayout) findViewById(R.id.reload);
        refreshListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        // The list stays hidden until the first successful response makes it visible.
        refreshListView.setVisibility(View.GONE);
        // 设置上拉、下拉刷新
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 获取数据
                allFlag = false;
                // allFlag is cleared before the indicator is updated, so a pull-down re-enables
                // loading more pages.
                SystemUtil.initIndicator(refreshListView,allFlag);
                // FinishRefresh is started at once, so the pull indicator closes after about 100
                // ms whether or not the request has returned.
                new FinishRefresh().execute();
                if(SystemUtil.isNetworkAvailable(getApplicationContext())){
                    pageNo = 1;
                    loadData();
                }else{
                    StringUtil.showToast(getApplication(), "当前网络不可用！");
                }
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                SystemUtil.initIndicator(refreshListView,allFlag);
                new FinishRefresh().execute();
                if(SystemUtil.isNetworkAvailable(getApplicationContext())){
                    // Once every page is loaded, pull-up only resets the indicator and sends no
                    // request.
                    if (!allFlag) {
                        pageNo++;
                        loadData();
                    }
                }else{
                    StringUtil.showToast(getApplication(), "当前网络不可用！");
                }
            }

        });
    }

    private void loadData(){
        try{
            // When offline and nothing has been loaded yet, the reload panel is shown and tapping
            // it calls loadData again.
            if(!SystemUtil.isNetworkConnected(this)){
                StringUtil.showToast(getApplication(), "当前网络不可用！");
                if(list.size()==0){
                    reload.setVisibility(View.VISIBLE);
                    reload.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
                        }
                    });
                }
                new FinishRefresh().execute();
            }else{
                null_layout.setVisibility(View.GONE);
                String url="";
                RequestParams params=new RequestParams();
                // Spaces are sent as %20 and newlines are dropped; for example "brake pad" becomes
                // "brake%20pad".
                String keyword=search_edit.getText().toString().replace(" ", "%20").replace("\n", "");
                // An empty keyword returns here, before the dialog is shown, so no dismiss is
                // needed.
                if(TextUtils.isEmpty(keyword)){
                    StringUtil.showToast(getApplicationContext(), "搜索内容不能为空");
                    return;
                }
                LogUtils.i("店铺内搜索", keyword);
                url= "http://api.mall.example/search-searchProductByKeyAndStore";
                // pageNo counts from 1, and each page asks for pageSize (10) items.
                params.addParameter("pageNo",pageNo+"");
                params.addParameter("pageSize",pageSize+"");
                params.addParameter("keyword", keyword);
                params.addParameter("areaid",SystemUtil.getAreaID(getApplicationContext())+"");
                params.addParameter("storeid",storeId);
                HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        dialog.dismiss();
                        refreshListView.setVisibility(View.VISIBLE);
                        LogUtils.i("getSearchResult--"+pageNo, jsonObject.toString());
                        reload.setVisibility(View.GONE);
                        // Only status 0 is handled as a result. Any other status shows the reload
                        // panel and the server's description.
                        if(jsonObject.optInt("status")==0){
                            try {
                                // Page 1 replaces the old results, so a new search or a pull-down
                                // does not append to a previous keyword's items.
                                if(pageNo==1){
                                    list.clear();
                                }
                                JSONObject obj=jsonObject.optJSONObject("response");
                                if(obj!=null){
                                    JSONArray array=obj.optJSONArray("list");
                                    LogUtils.i("getSearchResult--array", String.valueOf(array));
                                    if(array!=null){
                                        if(array.length()>0){
                                            for(int i=0;i<array.length();i++){
                                                list.add(array.optJSONObject(i));
                                            }
                                            allFlag=false;
                                            if(pageNo==1){
                                                // The adapter is built on the same list instance, so
                                                // appends made for later pages show up after
                                                // notifyDataSetChanged.
                                                adapter = new SearchInStoreAdapter(getApplicationContext(),storeName,storeType,list);
                                                refreshListView.setAdapter(adapter);
                                            }else{
                                                adapter.notifyDataSetChanged();
                                            }
                                            refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    // The list view counts header views in the position.
                                                    // For example, with one header, a tap at position 1
                                                    // opens list item 0.
                                                    StringUtil.skipDetailPage(SearchInStoreActivity.this, list.get(position - refreshListView.getRefreshableView().getHeaderViewsCount()).optString("productId"));
                                                }
                                            });
                                        }else{
                                            // An empty page means no more data. If the list is
                                            // also empty, the search found nothing and the no-data
                                            // view is shown.
                                            allFlag=true;
                                            LogUtils.i("getSearchResult--"+pageNo, "已加载全部！");
                                            if(list.size()==0){
                                                null_layout.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        SystemUtil.initIndicator(refreshListView,allFlag);
                                    }
                                }
                            } catch (Exception e) {
                                LogUtils.i("Exception", e.toString());
                            }
                        }else{
                            reload.setVisibility(View.VISIBLE);
                            StringUtil.showToast(SearchInStoreActivity.this, jsonObject.optString("description"));
                        }
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onFailure() {
                        // On failure, pageNo is not rolled back, so a later pull-up asks for the
                        // page after the failed one.
                        dialog.dismiss();
                        null_layout.setVisibility(View.VISIBLE);
                    }
                });
                // The soft keyboard is hidden so the results are not covered while the dialog is
                // up.
                SystemUtils.hideInput(this);
                dialog.show();
            }
        }catch (Exception e){

        }
    }


    // 稍作延迟后结束刷新状态
    private class FinishRefresh extends AsyncTask<Void,Void,Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // 暂停100毫秒
            try {
                // The sleep runs on a background thread; onPostExecute then ends the refresh on
                // the main thread.
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // 刷新完毕，执行后续操作
            refreshListView.onRefreshComplete();
        }

    }

    /**
     * Handles the back, search and clear button ids. The search case repeats the editor action's
     * reset to page 1.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back: // 返回
                finish();
                break;
            case R.id.searchBtn://搜索
                pageNo = 1;
                allFlag = false;
                loadData();
                break;
            case R.id.clear_txt: //清除
                // Setting empty text fires onTextChanged with length 0, which hides both the
                // search and clear buttons.
                search_edit.setText("");
                break;
            default:
                break;
        }
    }
}
