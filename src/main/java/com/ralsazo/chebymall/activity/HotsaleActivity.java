/*
 * Shows a paged, pull-to-refresh list of hot-selling items. The "type" extra chooses one of five
 * endpoints (0 to 4) and the title. taskInit either starts again from page 1 or requests the next
 * page. Each endpoint handler adds rows to the shared list through showDate and then runs
 * FinishRefresh, which closes the refresh indicator and updates the footer from isAll. pageNo and
 * isAll are shared across these callbacks: pageNo goes back one step when a request fails, and
 * isAll stops further pull-ups once the server reports the last page. bindHotSalesAdapter rebuilds
 * the adapter on each page while keeping the scroll position.
 */
package com.ralsazo.chebymall.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.HotSalesAdapter2;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotsaleActivity extends BaseActivity {
    private PullToRefreshListView refreshListView;
    private ImageButton top_btn;
    /**
     * The page most recently requested. taskInit sets or increments it before a request, and
     * onHotSalesRequestFailed moves it back one page.
     */
    private int pageNo;
    private int pageSize = 10;
    private HotSalesAdapter2 adapter;
    private View noDataView;
    /**
     * Becomes true once a response reports lastPage. After that, pull-up only closes the refresh
     * indicator. It is reset to false on each fresh load.
     */
    private boolean isAll = false;
    /**
     * 0 is general hot sales, 1 to 3 also change the title, and 4 fetches lease products and opens
     * details by "productId".
     */
    private int type = 0;
    private static final String TAG = "HotsaleActivity";
    /**
     * Rows from all pages loaded so far, in order. It is cleared only by a fresh load.
     */
    private List<JSONObject> list = new ArrayList<JSONObject>();
    private View loadingLayout;
    private ProgressBar progressBar;
    private Button mReloadBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_hotsalemore);
        noDataView = findViewById(R.id.no_data_hot_sales);
        top_btn = (ImageButton) findViewById(R.id.top_btn);

        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
            TextView title_bar = (TextView) findViewById(R.id.title_bar);
            if (type == 1) {
                title_bar.setText("热卖轮毂");
            }
            if (type == 2) {
                title_bar.setText("热卖轮胎");
            }
            if (type == 3) {
                title_bar.setText("热卖车品");
            }
        }

        // Mode BOTH lets the user pull down to reload from page 1 and pull up to fetch the next
        // page.
        refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
        // 设置支持上来或者下拉
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置刷新监听器
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                // With no network the indicator must still be closed by hand, or it stays
                // spinning.
                if (SystemUtil.isNetworkConnected(HotsaleActivity.this)) {
                    LogUtils.i("pull", "pulldown");
                    taskInit(true);
                } else {
                    refreshListView.onRefreshComplete();
                    ToastCenterUtil.errorShowLong(HotsaleActivity.this, "网络异常，请检查网络");
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                if (SystemUtil.isNetworkConnected(HotsaleActivity.this)) {
                    // Checks isAll before calling taskInit, so a pull-up after the last page only
                    // runs FinishRefresh and sends no request.
                    SystemUtil.getFooterView(activity,
                            refreshListView, isAll);
                    if (isAll == true) {
                        // 加载完成
                        new FinishRefresh().execute();
                    } else {
                        LogUtils.i("pull", "pullup");
                        taskInit(false);
                    }
                } else {
                    refreshListView.onRefreshComplete();
                    ToastCenterUtil.errorShowLong(HotsaleActivity.this, "网络异常，请检查网络");

                }
            }
        });

        final ListView listView = refreshListView.getRefreshableView();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                SystemUtil.getFooterView(activity,
                        refreshListView, isAll);

                // position is one more than the list index, so the first data row at position 1
                // reads list.get(0).
                if (type == 4) {
                    StringUtil.skipDetailPage(HotsaleActivity.this,
                            list.get(position - 1).optString("productId"));
                } else {
                    StringUtil.skipDetailPage(HotsaleActivity.this,
                            list.get(position - 1).optString("chitemId"));
                }
            }
        });
        // View.setOnScrollChangeListener exists only from API 23, so on older devices the
        // back-to-top button never appears.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 滑动超过一定距离显示回到顶部按钮
            listView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    View first = listView.getChildAt(0);
                    // Estimates the scroll distance from the first child's height. For example,
                    // first visible position 3, row height 200 and top -50 give 3*200+50 = 650,
                    // which is over 500, so the button shows.
                    int offset = first == null ? 0
                            : listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
                    if (offset > 500) {
                        top_btn.setVisibility(View.VISIBLE);
                        top_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listView.setSelection(0);
                            }
                        });
                    } else {
                        top_btn.setVisibility(View.GONE);
                    }
                }
            });
        }


        loadingLayout = findViewById(R.id.hot_sale_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress);
        mReloadBtn = (Button) findViewById(R.id.reload_button);
        mReloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns pulling back on, because taskInit sets it to DISABLED when there is no
                // network.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                taskInit(true);

            }
        });


        ImageView hot_sale_return = (ImageView) findViewById(R.id.hot_sale_return);
        hot_sale_return.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HotsaleActivity.this.finish();
            }
        });


        taskInit(true);


    }

    /**
     * isStart true starts over from page 1 and shows the loading layout. false requests pageNo+1
     * unless isAll is already set.
     */
    private void taskInit(boolean isStart) {

        if (isStart) {

            if (SystemUtil.isNetworkConnected(this)) {

                onPageLoading();

                // Clearing the list and isAll before the request means the new page 1 replaces the
                // old rows instead of being added after them.
                list.clear();
                isAll = false;

                SystemUtil.getFooterView(activity,
                        refreshListView, isAll);
                pageNo = 1;

                // Types outside 0 to 4 match no branch, so no request is sent and the loading
                // layout stays visible.
                if (type == 0) {
                    getsalesInfo(pageNo);
                }
                if (type == 1) {
                    getHotSalesOfHub(pageNo);
                }
                if (type == 2) {
                    getHotSalesOfTyre(pageNo);
                }
                if (type == 3) {
                    getHotSalesOfCarpart(pageNo);
                }
                if (type == 4) {
                    getHotSalesOfRent(pageNo);
                }
            } else {
                // With no network on a fresh load, the reload button replaces the spinner and
                // pulling is disabled until a reload.
                mReloadBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                StringUtil.showToast(this, "网络不给力, 请检查网络");
                refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

        } else {
            if (SystemUtil.isNetworkConnected(this)) {
                SystemUtil.getFooterView(activity,
                        refreshListView, isAll);
                if (isAll == true) {
                    // 加载完成
                    refreshListView.onRefreshComplete();
                } else {
                    // pageNo is incremented before the request. If the request fails,
                    // onHotSalesRequestFailed moves it back so the same page is tried again.
                    pageNo++;
                    if (type == 0) {
                        getsalesInfo(pageNo);
                    }
                    if (type == 1) {
                        getHotSalesOfHub(pageNo);
                    }
                    if (type == 2) {
                        getHotSalesOfTyre(pageNo);
                    }
                    if (type == 3) {
                        getHotSalesOfCarpart(pageNo);
                    }
                    if (type == 4) {
                        getHotSalesOfRent(pageNo);
                    }
                }
            } else {
                refreshListView.onRefreshComplete();
                StringUtil.showToast(this, "网络异常，请检查网络");
            }
        }
    }

    /**
     * Reads status from the top-level object and rows from response.salesList. This handler never
     * sets isAll, so for type 0 pull-up keeps asking for later pages.
     */
    private void getsalesInfo(int pageNo) {
        String url = "http://mobile.mall.example/index-getHotSales";
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", pageNo + "");
        params.addParameter("pageSize", pageSize + "");
        params.addParameter("areaid", SystemUtil.getAreaID(getApplicationContext()) + "");

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("index-getHotSales", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    LogUtils.i(TAG, "" + jsonObject.toString());
                    JSONArray data = jsonObject.optJSONObject("response").optJSONArray(
                            "salesList");
                    showDate(data);
                }
                // Runs whether or not status was 0, so the indicator always closes once a reply
                // arrives.
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure() {
                onHotSalesRequestFailed();
            }
        });
    }

    private void getHotSalesOfHub(int pageNo) {
        String url = "http://mobile.mall.example/index-getHotSalesOfHub";
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", pageNo + "");
        params.addParameter("pageSize", pageSize + "");
        params.addParameter("areaid", SystemUtil.getAreaID(getApplicationContext()) + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("热卖轮毂", "" + jsonObject.toString());
                JSONObject response = jsonObject.optJSONObject("response");
                // These endpoints put status and lastPage inside "response", unlike getsalesInfo,
                // which reads status from the top level.
                if (response.optInt("status") == 0) {
                    if (response.optBoolean("lastPage") == true) isAll = true;
                    JSONArray data = response.optJSONArray(
                            "list");
                    showDate(data);

                }
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure() {
                onHotSalesRequestFailed();
            }
        });
    }

    private void getHotSalesOfTyre(int pageNo) {
        String url = "http://mobile.mall.example/index-getHotSalesOfTyre";
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", pageNo + "");
        params.addParameter("pageSize", pageSize + "");
        params.addParameter("areaid", SystemUtil.getAreaID(getApplicationContext()) + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("热卖轮胎", "" + jsonObject.toString());
                JSONObject response = jsonObject.optJSONObject("response");
                if (response.optInt("status") == 0) {
                    if (response.optBoolean("lastPage") == true) isAll = true;
                    JSONArray data = response.optJSONArray(
                            "list");
                    showDate(data);

                }
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure() {
                onHotSalesRequestFailed();
            }
        });
    }

    private void getHotSalesOfCarpart(int pageNo) {
        String url = "http://mobile.mall.example/index-getHotSalesOfCarPart";
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", pageNo + "");
        params.addParameter("pageSize", pageSize + "");
        params.addParameter("areaid", SystemUtil.getAreaID(getApplicationContext()) + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("热卖车品", "" + jsonObject.toString());
                JSONObject response = jsonObject.optJSONObject("response");
                if (response.optInt("status") == 0) {
                    if (response.optBoolean("lastPage") == true) isAll = true;
                    JSONArray data = response.optJSONArray(
                            "list");
                    showDate(data);

                }
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure() {
                onHotSalesRequestFailed();
            }
        });
    }

    private void getHotSalesOfRent(int pageNo) {
        String url = "http://mobile.mall.example/appNewProduct/AppNewProduct!getHotLeaseProduct";
        RequestParams params = new RequestParams();
        params.addParameter("pageNo", pageNo + "");
        // This endpoint takes "pagesize" in lower case and also sends the selected car id, which
        // is empty when none is saved under "carId".
        params.addParameter("pagesize", pageSize + "");
        SharedPreferences sp = getSharedPreferences("selectedCar", Context.MODE_PRIVATE);
        String currentCarId = sp.getString("carId", "");

        params.addParameter("carid", currentCarId);
        params.addParameter("areaid", SystemUtil.getAreaID(this) + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("最热共享", "" + jsonObject.toString());
                JSONObject response = jsonObject.optJSONObject("response");
                if (response.optInt("status") == 0) {
                    if (response.optBoolean("lastPage") == true) isAll = true;
                    // Lease products are nested one level deeper, under response.allPro.list.
                    JSONArray data = response.optJSONObject(
                            "allPro").optJSONArray("list");
                    showDate(data);

                }
                new FinishRefresh().execute();
            }

            @Override
            public void onFailure() {
                onHotSalesRequestFailed();
            }
        });
    }

    /**
     * A failed later page moves pageNo back, for example from 3 to 2, so the next pull-up asks for
     * page 3 again. A failed first page shows the reload button instead.
     */
    private void onHotSalesRequestFailed() {
        if (pageNo > 1) {
            pageNo--;
        } else {
            mReloadBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        new FinishRefresh().execute();
    }

    /**
     * Waits half a second off the UI thread, then closes the refresh indicator and redraws the
     * footer on the UI thread with the current isAll.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // 使线程休眠0.5秒
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            refreshListView.onRefreshComplete();

            SystemUtil.getFooterView(activity,
                    refreshListView, isAll);

        }
    }

    /**
     * Adds the new rows and shows the list. An empty page still shows the list when earlier pages
     * filled it, and the no-data view appears only when nothing has loaded at all.
     */
    private void showDate(JSONArray data) {

        if (data != null && data.length() > 0) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = data.optJSONObject(i);
                list.add(obj);
            }
            if (list != null && list.size() > 0) {
                bindHotSalesAdapter();
            }
            onPageLoadingComplete(false);
        } else {
            if (list != null && list.size() > 0) {
                bindHotSalesAdapter();
                onPageLoadingComplete(false);
            } else {
                onPageLoadingComplete(true);
            }
        }
    }


    /**
     * Setting a new adapter would send the list back to the top, so the first visible row and its
     * top offset are saved first.
     */
    private void bindHotSalesAdapter() {
        ListView listView = refreshListView.getRefreshableView();
        int position = listView.getFirstVisiblePosition();
        View first = listView.getChildAt(0);
        int top = first == null ? 0 : first.getTop();
        adapter = new HotSalesAdapter2(HotsaleActivity.this, list);
        refreshListView.setAdapter(adapter);
        // Only later pages restore the position; for example, row 12 with top -30 is put back at
        // 12/-30, while page 1 starts at the top.
        if (pageNo > 1) {
            listView.setSelectionFromTop(position, top);
        }
    }

    /**
     * Hides both the list and the no-data view while the first page loads.
     */
    private void onPageLoading() {
        noDataView.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading layout and shows either the no-data view or the list, never both.
     */
    private void onPageLoadingComplete(boolean isEmpty) {
        loadingLayout.setVisibility(View.GONE);
        if (isEmpty) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
        }
    }


}
