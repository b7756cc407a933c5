/*
 * Shows one category of the customer's finished orders, chosen by the task_type argument, as a
 * paged list with pull-to-load-more. Each request builds an HTTPS URL and runs RequestBySSLTask,
 * which calls parserResult with the JSON. A normal load replaces the adapter contents, and a pull
 * load appends. The type field records which kind of request is in flight, and PAGE_NUM tracks the
 * last page requested. Tapping a row opens the order detail screen with the order's id and
 * statuses.
 */
package com.ralsazo.yangche.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastUtil;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.R;
import com.ralsazo.yangche.adapter.FinishedOrderFragmentAdapter;
import com.ralsazo.yangche.adapter.MyFinishedOrdersAdapter;
import com.ralsazo.yangche.callback.ILoadListener;
import com.ralsazo.yangche.http.RequestBySSLTask;
import com.ralsazo.yangche.http.model.FinishedOrderInfo;
import com.ralsazo.yangche.http.parser.MyFinishedOrdersParser;
import com.ralsazo.yangche.ui.NewOrderDetailActivity;
import com.ralsazo.yangche.ui.view.LoadListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishedOrderFragment extends Fragment implements ILoadListener,RequestBySSLTask.CallBack{
  //请求数据时的默认加载类型
  private static final int TYPE_NORMALLOAD = 0;
  //请求数据时的上拉加载类型
  private static final int TYPE_PULLLOAD = 1;

  /**
   * Each instance of this fragment keeps its own page counter, which onResume and onDestroy
   * reset.
   */
  private int PAGE_NUM = 1;

  /**
   * Host activity captured in onCreateView; used for the request task, toasts and the detail
   * intent.
   */
  private FragmentActivity activity;
  private FinishedOrderFragmentAdapter adapter;
  private LoadListView listView;

  //是否有更多数据
  private boolean hasMore = true;
  /**
   * Load type of the latest request, TYPE_NORMALLOAD or TYPE_PULLLOAD, read by parserResult to
   * choose replace or append.
   */
  private int type;
 
  /**
   * 服务器返回的清单类型 type
   */
  private int task_type;
  /**
   * Empty-state view, shown whenever the adapter holds no items after a successful parse.
   */
  private View tv_noData;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    activity = getActivity();
    // Defaults to 0 when absent. The value must also be a valid index into
    // MyFinishedOrdersAdapter.titles, or the log line below throws.
    task_type = getArguments().getInt("task_type", 0);
    LogUtils.i("接收的参数","task_type:"+task_type+" title:"+MyFinishedOrdersAdapter.titles.get(task_type));
    View rootView = inflater.inflate(R.layout.finished_orders_fragment, container, false);
    initView(rootView);
    // On first display onResume also runs and requests page 1, and both are normal loads, so the
    // last response to arrive sets the list.
    getOrders(PAGE_NUM);
    return rootView;
  }

  private void initView(View rootView){
    listView = (LoadListView) rootView.findViewById(R.id.listview);
    tv_noData = rootView.findViewById(R.id.tv_noData);
    listView.setInterface(this);
    adapter = new FinishedOrderFragmentAdapter(getActivity(), R.layout.finished_orders_cell);
    listView.setAdapter(adapter);
  }

  private void getOrders(int pageNum){
    // Query values are concatenated without URL encoding, and getToken() must be non-null here.
    String url ="https://secure-api.example:8443/yangche3/service/customer/private/get_cust_bids_new_121.do?user_id="
            +AppAplication.getInstance().getUserId_2()+
             "&task_type="+task_type+"&page_num="+pageNum+"&udid="+AppAplication.getInstance().getUdid()
            + "&access_token=" + AppAplication.getInstance().getToken().getAccess_token();
    // Results come back asynchronously through parserResult on this fragment.
    new RequestBySSLTask(activity,url,this,false).execute();

  }

  @Override
  public void onLoad() {
    LogUtils.i("FinishedOrderFragment","加载更多");
    if(hasMore){
      type = TYPE_PULLLOAD;
      // Pre-increment advances the counter before the request, e.g. from 1 the request is for page
      // 2.
      getOrders(++PAGE_NUM);
    }else{
      // Ends the footer's loading state when no more pages are expected.
      listView.loadComplete(hasMore);
    }

  }

  @Override
  public void onResume(){
    super.onResume();
    type = TYPE_NORMALLOAD;
    // Each resume reloads page 1 as a normal load and resets PAGE_NUM to match.
    PAGE_NUM = 1;
    getOrders(1);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    PAGE_NUM = 1;
  }

  @Override
  public void parserResult(String resultJson) {
    // Called first with the previous hasMore, so the footer stops loading whatever the outcome.
    listView.loadComplete(hasMore);
    if(TextUtils.isEmpty(resultJson)){
      ToastUtil.showShort(activity,"服务器异常请稍候再试");
    }else{
      List<FinishedOrderInfo> list = null;
      try {
        list = MyFinishedOrdersParser.parserToListOrders(new JSONObject(resultJson));
      } catch (JSONException e) {
        e.printStackTrace();
        ToastUtil.showShort(activity,"服务器异常请稍候再试");
        // A failed pull load rolls the page back, e.g. a failed page 3 returns PAGE_NUM to 2, so
        // the next pull asks for page 3 again.
        if (type == TYPE_PULLLOAD) {
          PAGE_NUM--;
        }
        return;
      }
      // A non-null list, even an empty one, keeps hasMore true; only a null result from the parser
      // stops further pull loads.
      hasMore = list != null;
      if (type == TYPE_NORMALLOAD) {
        adapter.setItems(list);
      } else {
        adapter.addItems(list);
      }
      tv_noData.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
      // The listener is set again on each response; it reads the adapter at tap time, so it always
      // matches the current items.
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
          // 跳过列表底部的加载项
          if(position !=adapter.getCount()){
            // NEW_TASK is set on the intent, and bid_id is passed as a string while the two
            // statuses keep their own types.
            Intent intent = new Intent();
            FinishedOrderInfo orderInfo = adapter.getItem(position);
            intent.setClass(activity, NewOrderDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("bid_id", orderInfo.getBid_id()+"");
            intent.putExtra("complaint_status", orderInfo.getComplaint_status());
            intent.putExtra("bid_status", orderInfo.getBid_status());
            startActivity(intent);
          }
        }
      });
    }

    }
}
