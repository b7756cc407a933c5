/*
 * Shows a paged list of after-sale (return/exchange) requests fetched over HTTP. Pulling down
 * reloads from page 1, and pulling up fetches the next page. loadData builds the request from
 * pageNo and pagesize; its callback appends rows to the static list, builds or refreshes the
 * adapter, and sets allFlag when a page comes back empty. The same response refills the static
 * expresslist, which AfterMarketInvoiceActivity reads as its courier choices; that activity also
 * writes courier data back into list by position. Each path ends with FinishRefresh, which closes
 * the pull-to-refresh indicator.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.Express;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 售后申请列表
 *
 */
public class AfterMarketActivity extends BaseActivity {

    /**
     * Static so the invoice screen can update an entry by its position. Holds raw order JSON
     * objects in server order, page after page, and outlives any single activity instance.
     */
    public static List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Couriers from the latest response that carried a non-empty "expresslist". Each such response
     * replaces the whole list rather than appending to it.
     */
    public static List<Express> expresslist = new ArrayList<Express>();
    private AfterMarketAdapter adapter;

    private TextView titleMuddleText;
    private Button backButton;
    private RelativeLayout null_layout;
    private RelativeLayout reload;
    private PullToRefreshListView refreshListView;

    /**
     * Set to true when a page returns zero orders. While true, a pull-up does not load, and the
     * flag is passed to initIndicator. A pull-down clears it.
     */
    private boolean allFlag = false;
    /**
     * One-based page number sent as "page". It is incremented before a pull-up load and stepped
     * back in onFailure.
     */
    private int pageNo = 1;
    private int pagesize = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_after_market);
        titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
        titleMuddleText.setText("退货/换货");
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        null_layout = (RelativeLayout) findViewById(R.id.after_market_tip);
        reload = (RelativeLayout) findViewById(R.id.after_market_reload);
        refreshListView = (PullToRefreshListView) findViewById(R.id.refresh_after_market);
        // BOTH enables pull-down (reload) and pull-up (next page) on the same list.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down starts over, so the end-of-data flag is cleared before the
                        // indicator is set up.
                        allFlag = false;
                        SystemUtil.initIndicator(refreshListView, allFlag);
                        // Started before the request, so the spinner closes about 100 ms later
                        // whatever the request does; loadData's callbacks start another.
                        new FinishRefresh().execute();

                        // 刷新代码
                        if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                            // Going back to page 1 makes onSuccess clear the list and install a
                            // new adapter.
                            pageNo = 1;
                            loadData();
                        } else {
                            ToastCenterUtil.errorShowLong(getApplication(), "当前网络不可用！");
                        }
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        SystemUtil.initIndicator(refreshListView, allFlag);
                        new FinishRefresh().execute();
                        // 刷新代码
                        if (SystemUtil.isNetworkAvailable(getApplicationContext())) {
                            // Once allFlag is set, a pull-up only closes the indicator and pageNo
                            // stays put. For example, if pages 1 and 2 had rows and page 3 came
                            // back empty, pageNo stays 3 and further pull-ups do nothing until a
                            // pull-down.
                            if (!allFlag) {
                                pageNo++;
                                loadData();
                            }
                        } else {
                            ToastCenterUtil.errorShowLong(getApplication(), "当前网络不可用！");
                        }
                    }
                });
        // First load, with pageNo still 1.
        loadData();
    }

    private void loadData() {
        // Offline, the reload overlay appears only when nothing has been loaded yet, so rows from
        // earlier pages stay visible.
        if (!SystemUtil.isNetworkConnected(this)) {
            ToastCenterUtil.errorShowLong(getApplication(), "当前网络不可用！");
            if (list.size() == 0) {
                reload.setVisibility(View.VISIBLE);
                reload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
            new FinishRefresh().execute();
        } else {
            String url = "https://ios.mobile.shop.example/appNewOrder/AppNewOrder!showRefundmentOrder";
            RequestParams params = new RequestParams();
            // oauthId and custid both carry the customer ID.
            params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
            params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
            params.addParameter("custid", SystemUtil.getCustomerID(this));
            // Both are sent as strings, e.g. page "2" and pagesize "5".
            params.addParameter("page", "" + pageNo);
            params.addParameter("pagesize", "" + pagesize);

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(getApplicationContext(), url, params, new ICallBack() {

                @Override
                public void onSuccess(JSONObject jsonObject) {

                    LogUtils.i("已申请售后列表--" + pageNo, jsonObject.toString());
                    reload.setVisibility(View.GONE);
                    // Status 0 means success. Any other status shows the reload overlay and the
                    // server's description.
                    if (jsonObject.optInt("status") == 0) {
                        try {
                            // Page 1 replaces rather than appends. The adapter shares this same
                            // list, so it is notified right after clearing.
                            if (pageNo == 1) {
                                list.clear();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            JSONObject resObject = jsonObject.optJSONObject("response");
                            if (resObject != null) {
                                JSONArray orderArray = resObject.optJSONArray("orderLists");
                                if (orderArray != null) {
                                    // An empty orderLists array means no more pages.
                                    if (orderArray.length() > 0) {
                                        LogUtils.i("已申请售后列表--" + pageNo, orderArray.length() + "");
                                        for (int i = 0; i < orderArray.length(); i++) {
                                            list.add(orderArray.optJSONObject(i));
                                        }
                                        allFlag = false;
                                        // Page 1 gets a new adapter over the shared static list.
                                        // Later pages append to that same list, so notifying the
                                        // existing adapter is enough. For example, page 2
                                        // returning 5 rows grows the list from 5 to 10.
                                        if (pageNo == 1) {
                                            adapter = new AfterMarketAdapter(AfterMarketActivity.this, list);
                                            refreshListView.setAdapter(adapter);
                                        } else {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        LogUtils.i("已申请售后列表--" + pageNo, "已加载全部！");
                                        allFlag = true;
                                        // The empty hint is shown only when no order has been
                                        // loaded at all.
                                        if (list.size() == 0) {
                                            null_layout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Updates the indicator with the final value of allFlag.
                                    SystemUtil.initIndicator(refreshListView, allFlag);
                                }

                                JSONArray expressArray = resObject.optJSONArray("expresslist");
                                if (expressArray != null) {
                                    if (expressArray.length() > 0) {
                                        // Cleared only when the new array has entries, so a
                                        // missing or empty array keeps the earlier couriers.
                                        expresslist.clear();
                                        for (int i = 0; i < expressArray.length(); i++) {
                                            // Each Express is built from id, expressCode and
                                            // expressName; the opt calls fall back to 0 or "" for
                                            // missing fields.
                                            expresslist.add(new Express(expressArray.optJSONObject(i).optInt("id"), expressArray.optJSONObject(i).optString("expressCode"), expressArray.optJSONObject(i).optString("expressName")));
                                        }
                                        LogUtils.i("expresslist", expresslist.size() + "---" + expresslist.toString());
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // A parse exception is only logged; the FinishRefresh below still
                            // runs.
                            LogUtils.i("Exception", e.toString());
                        }
                    } else {
                        reload.setVisibility(View.VISIBLE);
                        ToastCenterUtil.warningShowLong(AfterMarketActivity.this, jsonObject.optString("description"));
                    }
                    new FinishRefresh().execute();
                }

                @Override
                public void onFailure() {
                    // Undoes the pull-up increment so the next pull-up asks for the same page
                    // again. Page 1 stays 1.
                    if (pageNo > 1) {
                        pageNo--;
                    }
                    ToastCenterUtil.errorShowLong(getApplication(), "加载失败，请重试！");
                    if (list.size() == 0) {
                        reload.setVisibility(View.VISIBLE);
                        reload.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                    new FinishRefresh().execute();
                }
            });
        }
    }

    /**
     * Adapter over the list reference it is given (the static list here). Each row shows the order
     * number, review status, apply time, item image, title and refund amount, plus two action
     * buttons.
     */
    class AfterMarketAdapter extends BaseAdapter {
        private List<JSONObject> list;
        private Activity activity;

        public AfterMarketAdapter(Activity activity, List<JSONObject> list) {
            this.activity = activity;
            this.list = list;
        }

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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and looks up the child views once per row view, then reuses them through
            // the tag holder when the view is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.after_market_cell, null);
                holder = new ViewHolder();
                holder.order_num = (TextView) convertView.findViewById(R.id.order_num);
                holder.staus = (TextView) convertView.findViewById(R.id.staus);
                holder.order_date = (TextView) convertView.findViewById(R.id.order_date);
                holder.item_image = (ImageView) convertView.findViewById(R.id.item_image);
                holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
                holder.item_mount = (TextView) convertView.findViewById(R.id.item_mount);
                holder.goto_push = (Button) convertView.findViewById(R.id.goto_push);
                holder.goto_invoice = (Button) convertView.findViewById(R.id.goto_invoice);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The row's JSON and its position are captured by the click listeners below.
            final JSONObject finalData = list.get(position);
            final String image = finalData.optString("imageUrl");
            // Only rows with an imageUrl load a picture and open the item detail page by
            // chitemCode. Otherwise the recycled view's pending load, drawable and listener are
            // cleared, so another row's image is not shown here.
            if (!TextUtils.isEmpty(finalData.optString("imageUrl"))) {
                ImageLoader.getInstance().displayImage(image, holder.item_image, VolleyUtil.options);
                holder.item_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringUtil.skipDetailPage(activity,finalData.optString("chitemCode"));
                    }
                });
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.item_image);
                holder.item_image.setImageDrawable(null);
                holder.item_image.setOnClickListener(null);
            }
            holder.order_num.setText(finalData.optString("orderNum"));
            String status = finalData.optString("checkStatus");
            // "N" shows not passed and "INREVIEW" shows under review; both hide the return-slip
            // button. Only "Y" (passed) shows it.
            if (status.equals("N")) {
                holder.staus.setText("未通过");
                holder.goto_invoice.setVisibility(View.GONE);
            } else if (status.equals("INREVIEW")) {
                holder.staus.setText("审核中");
                holder.goto_invoice.setVisibility(View.GONE);
            } else if (status.equals("Y")) {
                holder.staus.setText("已通过");
                holder.goto_invoice.setVisibility(View.VISIBLE);
                // An empty mailNo means the return slip is not filled yet.
                // AfterMarketInvoiceActivity makes the same check on the passed data to choose
                // fill or view mode.
                if (TextUtils.isEmpty(finalData.optString("mailNo"))) {
                    holder.goto_invoice.setText("填写退货单");
                }else{
                    holder.goto_invoice.setText("查看退货单");
                }
                holder.goto_invoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, AfterMarketInvoiceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The position lets the invoice screen write mailNo and courierCode back
                        // into list at this row.
                        intent.putExtra("index", position);
                        intent.putExtra("data", finalData.toString());
                        activity.startActivity(intent);
                    }
                });
            }
            holder.order_date.setText(finalData.optString("applyTime"));
            holder.item_title.setText(finalData.optString("title"));
            // For example, getRefundAmount "2" shows "X2"; an empty value shows "X0".
            if (!TextUtils.isEmpty(finalData.optString("getRefundAmount"))) {
                holder.item_mount.setText("X" + finalData.optString("getRefundAmount"));
            } else {
                holder.item_mount.setText("X0");
            }
            holder.goto_push.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AfterMarketPushActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("index", 1);
                    intent.putExtra("data", finalData.toString());
                    activity.startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView order_num;
            TextView staus;
            TextView order_date;
            ImageView item_image;
            TextView item_title;
            TextView item_mount;
            Button goto_push;
            Button goto_invoice;
        }
    }

    /**
     * Sleeps 100 ms on a background thread, then calls onRefreshComplete on the UI thread in
     * onPostExecute.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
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
            refreshListView.onRefreshComplete();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the invoice screen, which may have written a mailNo into list, redraws
        // the rows so the button shows its new text.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the image loader's running tasks.
        ImageLoader.getInstance().stop();
    }
}
