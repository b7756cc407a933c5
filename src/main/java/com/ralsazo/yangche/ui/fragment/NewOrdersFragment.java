/*
 * Paged list of the customer's orders for one task_type, shown in a CustomListView with
 * pull-to-refresh and load-more. PAGE_NUM counts the pages loaded since the last refresh; it sets
 * the requested page and decides whether results replace or extend the adapter. getOrders sends an
 * SSL GET whose page_num is PAGE_NUM + 1. Its callbacks switch between the progress bar, the list
 * and the empty-orders view through setVisible, then stop the list's indicators through
 * stopListview. Tapping a row opens NewOrderDetailActivity for that order.
 */
package com.ralsazo.yangche.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.request.HttpVolleyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.NewOrdersFragmentAdapter;
import com.ralsazo.yangche.http.model.FinishedOrderInfo;
import com.ralsazo.yangche.http.parser.MyFinishedOrdersParser;
import com.ralsazo.yangche.ui.NewOrderDetailActivity;

import java.util.List;

import org.json.JSONObject;

public class NewOrdersFragment extends Fragment {
    /**
     * View states for setVisible: progress bar only, empty text only, or list only.
     */
    private static int LOADING = 0, NODATA = 1, HAVEDATA = 2;// 开始加载，无数据，有数据
    private NewOrdersFragmentAdapter adapter;
    private CustomListView listView;
    private View tv_noData;// 暂无订单数据
    private ProgressBar bar;
    /**
     * Zero-based index of the next page; it rises only after a non-empty page and is set back to 0
     * by pull-to-refresh.
     */
    private int PAGE_NUM = 0;
    /**
     * True until the first response or failure, so a view built before then starts on the progress
     * bar.
     */
    boolean isLoading = true;
    /**
     * Becomes false when a later page comes back empty, which makes stopListview show the
     * end-of-data state.
     */
    boolean isHaveData = true;
    boolean isLoadData;// 最后一次，是否是有加载到数据
    private Activity activity;
    private int task_type;
    /**
     * The framework re-creates fragments through this no-arg constructor. task_type then comes
     * back from the arguments in onCreate.
     */
    public NewOrdersFragment() {
    }

    /**
     * Silences lint's check against non-default fragment constructors.
     */
    @SuppressLint("ValidFragment")
    public NewOrdersFragment(int task_type) {
        this.task_type = task_type;
        Bundle args = new Bundle();
        args.putInt("task_type", task_type);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        if (getArguments() != null) {
            task_type = getArguments().getInt("task_type");
        }
        // The adapter belongs to the fragment, not its view, so loaded orders survive the view
        // being rebuilt.
        adapter = new NewOrdersFragmentAdapter(getActivity(), R.layout.fragment_new_orders);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.finished_orders_cell_fragment, container, false);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs while no page has loaded; after an empty or failed first load PAGE_NUM is still 0,
        // so each resume retries.
        if (PAGE_NUM == 0) {
            // 只有第一次加载
            getOrders(PAGE_NUM);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView(View rootView) {
        listView = (CustomListView) rootView.findViewById(R.id.listview);
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setPullLoadEnable(true);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
        tv_noData = rootView.findViewById(R.id.tv_noOrder);
        bar = (ProgressBar) rootView.findViewById(R.id.pb_loadingbar);

        // 初始化listview状态
        if (isLoading) {
            // Once a response has arrived isLoading is false, and a rebuilt view shows the list or
            // the empty text according to the adapter's current content.
            setVisible(LOADING);
        } else {
            if (adapter.isEmpty()) {
                setVisible(NODATA);
            } else {
                setVisible(HAVEDATA);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                FinishedOrderInfo orderInfo = (FinishedOrderInfo) parent.getAdapter().getItem(position);
                intent.setClass(activity, NewOrderDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("bid_id", orderInfo.getBid_id() + "");
                intent.putExtra("complaint_status", orderInfo.getComplaint_status());
                intent.putExtra("bid_status", orderInfo.getBid_status());
                startActivity(intent);
            }
        });

        listView.setonListViewListener(new CustomListView.CustomListViewListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next success replace the rows via setItems instead of
                // appending.
                PAGE_NUM = 0;
                getOrders(PAGE_NUM);

            }

            // Asks for the page after the last one loaded; with PAGE_NUM 2, for example, the URL
            // carries page_num=3.
            @Override
            public void onLoadMore() {
                // 下一页
                getOrders(PAGE_NUM);

            }

        });


    }

    /**
     * 获取订单列表
     *
     * @param pageNum
     */
    private void getOrders(int pageNum) {
        // The server's page_num is one-based, so PAGE_NUM 0 requests page 1.
        String url = "https://api-secure.example:8443/yangche3/service/customer/private/get_cust_bids_new_121.do?user_id="
                + AppAplication.getInstance().getUserId_2() + "&task_type=" + task_type
                + "&page_num=" + (pageNum + 1) + "&udid=" + AppAplication.getInstance().getUdid();
        HttpVolleyUtils httpVolleyUtils = new HttpVolleyUtils();
        httpVolleyUtils.sendGetSSLRequest(getActivity(), url, null, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (jsonObject != null && !TextUtils.isEmpty(jsonObject.toString())) {

                    List<FinishedOrderInfo> list = MyFinishedOrdersParser.parserToListOrders(jsonObject);
                    // A null list is handled the same way as an empty one.
                    if (list != null && list.size() != 0) {
                        setVisible(HAVEDATA);
                        // 第一次加载，第二次加载
                        if (PAGE_NUM == 0) {
                            // 第一次加载
                            adapter.setItems(list);
                        } else {
                            adapter.addItems(list);
                        }
                        isLoadData = true;
                        isHaveData = true;
                        PAGE_NUM++;

                    } else {

                        isLoadData = false;
                        // An empty first page shows the empty view; an empty later page keeps the
                        // existing rows and marks the end of the data.
                        if (PAGE_NUM == 0) {
                            // 1.没有数据
                            setVisible(NODATA);
                        } else {
                            // 2.加载完所有数据
                            isHaveData = false;

                        }
                    }

                    // Passing isHaveData chooses between stopLoadMore and stopLoadMoreNoData.
                    stopListview(isHaveData);
                    // 停止动画
                    isLoading = false;

                } else {
                    // Passing true takes the stopLoadMore path rather than the no-data one.
                    stopListview(true);
                    isLoading = false;
                    // Rows already shown stay visible; only a first load switches to the empty
                    // view.
                    if (PAGE_NUM == 0) {
                        // 1.没有数据
                        setVisible(NODATA);
                    }

                    ToastUtil.showShort(activity, "服务器异常请稍候再试jsonObject is null");

                }
            }

            @Override
            public void onFailure() {
                // As for an empty response: the indicators stop and the empty text replaces the
                // progress bar on a first load.
                stopListview(true);
                isLoading = false;
                if (PAGE_NUM == 0) {
                    setVisible(NODATA);
                }
                ToastUtil.showShort(activity, "服务器异常请稍候再试Failure");
            }
        });
    }

    private void setVisible(int state) {
        // Each state shows one of the three views and hides the other two.
        if (state == LOADING) {
            listView.setVisibility(View.GONE);
            tv_noData.setVisibility(View.GONE);
            bar.setVisibility(View.VISIBLE);

        }
        if (state == NODATA) {
            listView.setVisibility(View.GONE);
            tv_noData.setVisibility(View.VISIBLE);
            bar.setVisibility(View.GONE);
        }
        if (state == HAVEDATA) {
            listView.setVisibility(View.VISIBLE);
            tv_noData.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
        }
    }

    /**
     * 停止刷新和加载数据
     */
    private void stopListview(boolean isHaveData) {
        // Also stamps the refresh time with Tools.getCurrentTime.
        listView.stopRefresh(isHaveData);
        listView.setRefreshTime(Tools.getCurrentTime());
        if (isHaveData) {
            listView.stopLoadMore();

        } else {
            listView.stopLoadMoreNoData();

        }
    }

}
