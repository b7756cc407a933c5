/*
 * Binds a list of order maps to the rows of an order list and turns each row's "orderSta" code
 * into a status label and up to two action buttons. getView reads the map at a position and sets
 * the label, button texts, colors and click listeners for that code, then passes the row's image
 * URLs to a horizontal scroller. Each MyOnClickListener keeps the customer id, status and position
 * it was bound with. On a click it either starts another activity or, after a confirm dialog,
 * builds a CancelOrder, ConfirmOrder or DeleteOrder helper. Those helpers post a request and, on a
 * success status, change or remove the shared map in list, then call notifyDataSetChanged so the
 * rows redraw.
 */
package com.ralsazo.chebymall.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.EvaluateListActivity;
import com.ralsazo.chebymall.activity.OnlinePaymentActivity;
import com.ralsazo.chebymall.activity.OrderDetailActivity;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.MyHorizontalScrollView;
import com.ralsazo.chebymall.volley.CustomOrderDetailJsonObjectRequest;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.dataprocess.LogUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor stores the caller's list by reference. The caller, getView and the request
 * callbacks below all read and change the same LinkedList and the same maps.
 */
public class OrderListAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read colors and strings, show dialogs, start activities, read the
     * stored customer id and token, and find the activity's completed-list button.
     */
    private Activity activity;
    /**
     * Keys read from each map are storeName, storeType, orderId, orderPrice, orderCreateDate,
     * orderSta, url, orderType and isStoreEvaluate. Most values are used through toString or a
     * String cast.
     */
    private LinkedList<Map<String, Object>> list;
    /**
     * Shared by every getView call and reset at the start of each one. It only holds the holder of
     * the row currently being bound.
     */
    private ViewHolder viewHolder;
    /**
     * getView overwrites this with SystemUtil.getCustomerID on every row it binds, so a value
     * given to setCustid lasts only until the next bind.
     */
    private String custid;
    /**
     * Screen mode from the constructor. When it is 2, most status branches hide both buttons, and
     * states 0, 10 and 14 relabel the row as 等待配货. It is also passed to
     * HorizontalScrollViewAdapter and to OrderDetailActivity as the "index" extra.
     */
    private int index;

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    /**
     * Caches a row's child views once per inflated row. It is stored as the row's tag, so a
     * recycled row skips the findViewById calls.
     */
    static class ViewHolder {
        MyHorizontalScrollView myHorizontalScrollView;
        ImageView storeLogo;
        TextView storeName;
        TextView orderNo;
        TextView orderStatus;
        TextView orderPrice;
        TextView orderCreateDate;
        TextView payStatus;
        TextView operatStatus;
        TextView delOrder;
    }

    /**
     * orderList is kept as given, not copied, and index fixes the screen mode for the adapter's
     * lifetime.
     */
    public OrderListAdapter(Activity activity, LinkedList<Map<String, Object>> orderList, int index) {
        this.activity = activity;
        this.list = orderList;
        this.index = index;
    }

    @Override
    public int getCount() {
        // Read live from the list, so rows removed by the request callbacks vanish from the count
        // on the next notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing. A negative position still
        // reaches list.get.
        if (position < list.size()) {
            return list.get(position);
        } else {
            return null;
        }

    }

    /**
     * Every row is reported enabled. Taps on the row body are handled by the listener that getView
     * sets on convertView, not by an item-click callback.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so after a row is removed the rows below it get new ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Any exception while binding is logged below and the row is returned in whatever state it
        // reached. Binding one bad map does not stop the list.
        try {
            // Cleared so a holder from the previous call can never be bound to this row by
            // mistake.
            viewHolder = null;
            if (convertView == null) {
                // With a null parent, the layout_ attributes on the root of order_cell are not
                // resolved against the list at inflation time.
                convertView = LayoutInflater.from(activity).inflate(R.layout.order_cell, null);
                convertView.setFocusable(true);
                viewHolder = new ViewHolder();
                viewHolder.storeLogo = (ImageView) convertView
                        .findViewById(R.id.storeLogo);
                viewHolder.storeName = (TextView) convertView
                        .findViewById(R.id.storeName);
                viewHolder.orderNo = (TextView) convertView
                        .findViewById(R.id.orderNo_textview);
                viewHolder.orderStatus = (TextView) convertView
                        .findViewById(R.id.order_status);
                viewHolder.orderPrice = (TextView) convertView
                        .findViewById(R.id.order_price);
                viewHolder.payStatus = (TextView) convertView
                        .findViewById(R.id.order_pay_status);
                viewHolder.delOrder = (TextView) convertView
                        .findViewById(R.id.order_delete);
                viewHolder.operatStatus = (TextView) convertView
                        .findViewById(R.id.order_peration);
                viewHolder.orderCreateDate = (TextView) convertView
                        .findViewById(R.id.order_createdate);

                viewHolder.myHorizontalScrollView = (MyHorizontalScrollView) convertView
                        .findViewById(R.id.id_horizontalScrollView);

                // Tagging the holder lets the else branch fetch the same child views when the list
                // hands this view back for another position.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The String cast throws ClassCastException for a non-String value, and the outer
            // catch then logs it.
            viewHolder.storeName.setText((String) list.get(position).get("storeName"));
            // A storeType of "1" shows the disanfang drawable and any other value shows ziying. A
            // missing storeType throws on toString and is caught below.
            if (list.get(position).get("storeType").toString().equals("1")) {
                viewHolder.storeLogo.setImageResource(R.drawable.disanfang);
            } else {
                viewHolder.storeLogo.setImageResource(R.drawable.ziying);
            }
            viewHolder.orderNo.setText((String) list.get(position).get("orderId"));
            // The raw price string is formatted by StringUtil.formateDouble and prefixed with ￥.
            // The unformatted value is what the pay screen later receives as realPay.
            viewHolder.orderPrice.setText("￥" + StringUtil.formateDouble((String) list.get(position).get("orderPrice")));
            viewHolder.orderCreateDate.setText((String) list.get(position).get("orderCreateDate"));
            // The code is compared as a string, so a stored Integer 3 becomes "3" and takes the
            // 待收货 branch.
            final String orderState = list.get(position).get("orderSta").toString();  //订单的状态
            // Refreshed on each bind. The listeners created below capture this value, so a button
            // always carries the id that was current when its row was last bound.
            custid = SystemUtil.getCustomerID(activity);
            // Set back to visible because the final else hides this label, and a recycled row may
            // come from such an order.
            viewHolder.orderStatus.setVisibility(View.VISIBLE);

            // Pay and cancel buttons share state "0". onClick tells them apart by view id:
            // order_peration opens the payment screen and order_delete asks to cancel.
            if ("0".equals(orderState)) {      //待付款
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("等待付款");
                viewHolder.operatStatus.setText("付款");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.red));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
                viewHolder.delOrder.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setText("取消订单");
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);

                // Runs after the listeners are attached. The buttons keep their listeners but are
                // hidden, and the label shows 等待配货 instead of 等待付款.
                if (index == 2) {  //index 为 2 时隐藏操作按钮
                    viewHolder.orderStatus.setText("等待配货");
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("1".equals(orderState)) {   //待配货
                // A single gray operatStatus button offers cancel. onClick case "1" reacts only to
                // order_peration and opens the cancel dialog.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.orderStatus.setText("等待配货");
                viewHolder.operatStatus.setText("取消订单");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.gray));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }
            } else if ("2".equals(orderState)) {  //配货中
                // Label only. No listener is set on either button for this state.
                viewHolder.operatStatus.setVisibility(View.GONE);
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.orderStatus.setText("配货中");
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }
            } else if ("3".equals(orderState)) {  //待收货
                // The red button confirms receipt. onClick case "3" shows a dialog and then posts
                // ConfirmOrder for this row.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("等待收货");
                viewHolder.operatStatus.setText("确认收货");
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.red));
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }
            } else if ("4".equals(orderState)) {  //已完成
                // Two buttons: operatStatus opens EvaluateListActivity and delOrder asks to
                // delete. onClick case "4" routes between them by view id.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("已完成");
                viewHolder.operatStatus.setText("评价");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.red));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
                viewHolder.delOrder.setText("删除订单");
                viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);

                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }
            } else if ("5".equals(orderState)) { //退款中
                // Label only. Both buttons are hidden whatever the value of index.
                viewHolder.orderStatus.setText("退款中");
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.operatStatus.setVisibility(View.GONE);
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("6".equals(orderState)) { //已取消
                // operatStatus offers delete here. onClick case "6" reacts to order_peration by
                // posting DeleteOrder after the dialog.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.orderStatus.setText("已取消");
                viewHolder.operatStatus.setText("删除订单");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.gray));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("8".equals(orderState)) {  //已删除
                // The button is left visible with empty text, and its listener reaches case "8",
                // which does nothing.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.orderStatus.setText("已删除");
                viewHolder.operatStatus.setText("");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.gray));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("9".equals(orderState)) {  //退货订单
                // Same layout and listeners as state 4. onClick case "9" repeats the evaluate and
                // delete handling of case "4".
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("退货订单");
                viewHolder.operatStatus.setText("评价");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.red));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
                viewHolder.delOrder.setText("删除订单");
                viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("10".equals(orderState)) {  //异常订单
                // Later calls override earlier ones, so both buttons end up GONE. With index 2
                // only the label changes, to 等待配货.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("异常订单");
                viewHolder.operatStatus.setVisibility(View.GONE);
                viewHolder.delOrder.setVisibility(View.VISIBLE);
                viewHolder.operatStatus.setVisibility(View.GONE);
                viewHolder.delOrder.setVisibility(View.GONE);
                if (index == 2) {
                    viewHolder.orderStatus.setText("等待配货");
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("11".equals(orderState)) {  //取消订单
                // A single gray cancel button. onClick case "11" posts CancelOrder after the
                // dialog.
                viewHolder.orderStatus.setText("取消订单");
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.operatStatus.setText("取消订单");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.gray));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_border);
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("12".equals(orderState)) {   //换货订单
                // Same buttons as state 4. onClick case "12" handles evaluate and delete the same
                // way.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("换货订单");
                viewHolder.operatStatus.setText("评价");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.red));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
                viewHolder.delOrder.setText("删除订单");
                viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                if (index == 2) {
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else if ("13".equals(orderState)) {  //支付中
                // Both buttons are hidden with no index check, and no listener is attached in this
                // branch.
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("支付中");
                viewHolder.operatStatus.setVisibility(View.GONE);
                viewHolder.delOrder.setVisibility(View.GONE);

            } else if ("14".equals(orderState)) {  //等待付款
                // Same as state 0, including the index 2 override. The listeners carry "14", and
                // onClick case "14" repeats case "0".
                viewHolder.operatStatus.setVisibility(View.VISIBLE);
                viewHolder.orderStatus.setText("等待付款");
                viewHolder.operatStatus.setText("付款");
                viewHolder.operatStatus.setTextColor(activity.getResources().getColor(R.color.red));
                viewHolder.operatStatus.setBackgroundResource(R.drawable.order_detail_pay_border);
                viewHolder.delOrder.setVisibility(View.VISIBLE);
                viewHolder.delOrder.setText("取消订单");
                viewHolder.operatStatus.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                viewHolder.delOrder.setOnClickListener(new MyOnClickListener(custid, orderState, position));
                viewHolder.delOrder.setBackgroundResource(R.drawable.order_detail_border);

                if (index == 2) {  //index 为 2 时隐藏操作按钮
                    viewHolder.orderStatus.setText("等待配货");
                    viewHolder.delOrder.setVisibility(View.GONE);
                    viewHolder.operatStatus.setVisibility(View.GONE);
                }

            } else {  //其余状态为隐藏显示
                // Any code not matched above, for example "7", hides the label and both buttons,
                // leaving only store, number, price, date and images.
                viewHolder.operatStatus.setVisibility(View.GONE);
                viewHolder.delOrder.setVisibility(View.GONE);
                viewHolder.orderStatus.setVisibility(View.GONE);
            }
            //每个订单里对应的图片路径
            final List urls = (List) list.get(position).get("url");
            // The "url" value must be a List, since urls.size() is called here. A missing value
            // throws and is caught below. The list, the orderId string and index then go to
            // HorizontalScrollViewAdapter, which initDatas hands to the row's scroller.
            LogUtils.i("urls:", urls.size() + ";urls:" + urls.toString());
            //设置适配器
            HorizontalScrollViewAdapter mAdapter = new HorizontalScrollViewAdapter(activity, urls, list.get(position).get("orderId").toString(), index);
            //添加适配器
            viewHolder.myHorizontalScrollView.initDatas(mAdapter);
            // 订单条目的点击事件,进入订单详情页面
            convertView.setOnClickListener(new MyOnClickListener(null, "-1", position));

        } catch (Exception e) {
            // Only the message is logged. The exception does not reach the list view.
            LogUtils.i("订单列表数据适配异常！", e.getMessage());
        }

        // The row body's own listener was built with a null id and state "-1". No case in onClick
        // matches "-1", so tapping the row opens OrderDetailActivity through the default branch.
        return convertView;
    }

    /***********
     * 订单点击事件的操作接口
     *****************************************************/
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Null for the whole-row listener. For buttons it is the id read in getView at bind time.
         */
        private String custid;  //客户ID
        /**
         * The status string chosen in getView, or "-1" for a tap on the row body. It selects the
         * case in onClick.
         */
        private String orderState;  //状态
        /**
         * Index into the outer list at bind time. onClick reads list.get(position) again when
         * clicked, so it uses whatever map is at that index then.
         */
        private int position;

        /**
         * A new listener is created for each button on every bind, so a button's listener always
         * reflects its row's latest binding.
         */
        public MyOnClickListener(String custid, String orderState, int position) {
            this.custid = custid;
            this.orderState = orderState;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A switch on a String compares with equals. One listener type serves both buttons, so
            // each case checks v.getId(); a click from a view with another id does nothing in that
            // case.
            switch (orderState) {
                case "0":    //待付款
                    // The pay screen receives custId, the order id as orderNum, and the raw
                    // orderPrice string as realPay.
                    if (v.getId() == R.id.order_peration) {
                        Intent orderInfo = new Intent(activity, OnlinePaymentActivity.class);  //跳转到付款界面
                        orderInfo.putExtra("custId", custid);
                        orderInfo.putExtra("orderNum", list.get(position).get("orderId").toString());
                        orderInfo.putExtra("realPay", list.get(position).get("orderPrice").toString());
                        LogUtils.i("realpay", list.get(position).get("orderPrice").toString());
                        activity.startActivity(orderInfo);
                    }

                    // CancelOrder is only built after the user confirms, so its token and map are
                    // read at confirm time, not at bind time.
                    if (v.getId() == R.id.order_delete) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否取消订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                //跳转到取消订单的请求接口
                                new CancelOrder(custid, list.get(position).get("orderId").toString(), position).cancelOrderByCustid();
                            }
                        });

                    }
                    break;

                // Waiting-for-goods orders only offer cancel, and only on order_peration, matching
                // the single button shown by getView.
                case "1": //待配货
                    if (v.getId() == R.id.order_peration) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否取消订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                //跳转到取消订单的请求接口
                                new CancelOrder(custid, list.get(position).get("orderId").toString(), position).cancelOrderByCustid();
                            }
                        });
                    }
                    break;

                // Confirm receipt goes through ConfirmOrder. On success that helper also clicks
                // the activity's completed-list button.
                case "3": //待收货
                    if (v.getId() == R.id.order_peration) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否确认收货？", new DialogListener() {
                            @Override
                            public void onClick() {
                                new ConfirmOrder(custid, list.get(position).get("orderId").toString(), position).confirmGoodsByOrderNum();
                            }
                        });
                    }
                    break;

                // Completed orders: order_delete posts DeleteOrder after the dialog, and
                // order_peration opens the evaluation list.
                case "4": //已完成
                    if (v.getId() == R.id.order_delete) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否删除订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                new DeleteOrder(custid, list.get(position).get("orderId").toString(), position).deleteOrderByOrderNum();
                            }
                        });
                    }
                    if (v.getId() == R.id.order_peration) {
                        // EvaluateListActivity receives orderId and isStoreEvaluate, both read as
                        // strings from the row's map.
                        Intent orderInfo = new Intent(activity, EvaluateListActivity.class);
                        orderInfo.putExtra("orderId", list.get(position).get("orderId").toString());
                        orderInfo.putExtra("isStoreEvaluate", list.get(position).get("isStoreEvaluate").toString());
                        LogUtils.i("dummy-", list.get(position).get("orderId").toString() + list.get(position).get("isStoreEvaluate").toString());
                        activity.startActivity(orderInfo);
                    }
                    break;

                // A cancelled order's single button deletes it, so the row is removed once the
                // server reports success.
                case "6": //已取消
                    if (v.getId() == R.id.order_peration) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否删除订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                new DeleteOrder(custid, list.get(position).get("orderId").toString(), position).deleteOrderByOrderNum();
                            }
                        });
                    }
                    break;

                // No action. getView never attaches a listener with "7", because that code falls
                // into its hiding branch.
                case "7":
                    break;

                case "8": //已删除
                    break;

                // Returned orders are handled exactly like completed ones: delete on order_delete,
                // evaluate on order_peration.
                case "9": //退货订单
                    if (v.getId() == R.id.order_delete) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否删除订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                new DeleteOrder(custid, list.get(position).get("orderId").toString(), position).deleteOrderByOrderNum();
                            }
                        });
                    }
                    if (v.getId() == R.id.order_peration) {
                        Intent orderInfo = new Intent(activity, EvaluateListActivity.class);
                        orderInfo.putExtra("orderId", list.get(position).get("orderId").toString());
                        orderInfo.putExtra("isStoreEvaluate", list.get(position).get("isStoreEvaluate").toString());
                        LogUtils.i("dummy-", list.get(position).get("orderId").toString() + list.get(position).get("isStoreEvaluate").toString());
                        activity.startActivity(orderInfo);
                    }

                    break;

                // No action for abnormal orders. getView also hides both of their buttons.
                case "10": //异常订单
                    break;

                // Cancel on order_peration, the only button getView shows for state 11.
                case "11": //取消订单
                    if (v.getId() == R.id.order_peration) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否取消订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                //跳转到取消订单的请求接口
                                new CancelOrder(custid, list.get(position).get("orderId").toString(), position).cancelOrderByCustid();
                            }
                        });
                    }

                    break;

                // Exchange orders repeat the delete and evaluate handling of case "4".
                case "12": // 换货订单
                    if (v.getId() == R.id.order_delete) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否删除订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                new DeleteOrder(custid, list.get(position).get("orderId").toString(), position).deleteOrderByOrderNum();
                            }
                        });
                    }
                    if (v.getId() == R.id.order_peration) {
                        Intent orderInfo = new Intent(activity, EvaluateListActivity.class);
                        orderInfo.putExtra("orderId", list.get(position).get("orderId").toString());
                        orderInfo.putExtra("isStoreEvaluate", list.get(position).get("isStoreEvaluate").toString());
                        LogUtils.i("dummy-", list.get(position).get("orderId").toString() + list.get(position).get("isStoreEvaluate").toString());
                        activity.startActivity(orderInfo);
                    }

                    break;

                // Pay and cancel are handled like case "0". A listener with "13" only comes from
                // setOrderState, because getView attaches none for that state.
                case "13": //支付中
                    if (v.getId() == R.id.order_peration) {
                        Intent orderInfo = new Intent(activity, OnlinePaymentActivity.class);  //跳转到付款界面
                        orderInfo.putExtra("custId", custid);
                        orderInfo.putExtra("orderNum", list.get(position).get("orderId").toString());
                        orderInfo.putExtra("realPay", list.get(position).get("orderPrice").toString());
                        LogUtils.i("realpay", list.get(position).get("orderPrice").toString());
                        activity.startActivity(orderInfo);
                    }

                    if (v.getId() == R.id.order_delete) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否取消订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                //跳转到取消订单的请求接口
                                new CancelOrder(custid, list.get(position).get("orderId").toString(), position).cancelOrderByCustid();
                            }
                        });

                    }

                    break;

                // Same two actions as case "0": the payment screen on order_peration and the
                // cancel dialog on order_delete.
                case "14": //等待付款
                    if (v.getId() == R.id.order_peration) {
                        Intent orderInfo = new Intent(activity, OnlinePaymentActivity.class);  //跳转到付款界面
                        orderInfo.putExtra("custId", custid);
                        orderInfo.putExtra("orderNum", list.get(position).get("orderId").toString());
                        orderInfo.putExtra("realPay", list.get(position).get("orderPrice").toString());
                        LogUtils.i("realpay", list.get(position).get("orderPrice").toString());
                        activity.startActivity(orderInfo);
                    }

                    if (v.getId() == R.id.order_delete) {
                        DialogUtil.showCustomMsgDialog(activity, "确定", "是否取消订单？", new DialogListener() {
                            @Override
                            public void onClick() {
                                //跳转到取消订单的请求接口
                                new CancelOrder(custid, list.get(position).get("orderId").toString(), position).cancelOrderByCustid();
                            }
                        });
                    }

                    break;

                // Reached by the row-body listener ("-1") and by any state without its own case.
                // It opens OrderDetailActivity with index and the order id as orderNum.
                default:// 订单条目的点击事件,进入订单详情页面
                    String orderId = list.get(position).get("orderId").toString();
                    Intent orderInfo = new Intent(activity, OrderDetailActivity.class);
                    orderInfo.putExtra("index", index);
                    orderInfo.putExtra("orderNum", orderId);
                    activity.startActivity(orderInfo);
                    break;
            }
        }

        /**
         * onClick reads these fields at click time, so a setter called after binding changes what
         * the next click does.
         */
        public String getCustid() {
            return custid;
        }

        public void setCustid(String custid) {
            this.custid = custid;
        }

        public String getOrderState() {
            return orderState;
        }

        public void setOrderState(String orderState) {
            this.orderState = orderState;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * 取消订单操作
     */
    private class CancelOrder {
        /**
         * A field initializer runs before the constructor body, so the token is read when the
         * helper is created, which is after the user confirms the dialog.
         */
        String oauthToken = SystemUtil.getOauthToken(activity);
        private String custid;
        private String ordernum;
        private int position;

        /**
         * Captured when the helper is built. The success callback updates this exact map and
         * removes it by value, so rows shifting during the request do not send the change to
         * another row.
         */
        private Map<String, Object> item;

        /**
         * ordernum comes from the same map as item, so the request and the local update refer to
         * the same order.
         */
        public CancelOrder(String custid, String ordernum, int position) {
            this.custid = custid;
            this.ordernum = ordernum;
            this.position = position;
            this.item = list.get(position);
        }

        /**
         * Builds the request URL with custid, ordernum, oauth_token and oauthId, appending each
         * value as it is. For custid c1 and ordernum o9 the path part is
         * appNewOrder/AppNewOrder!orderCanceled?custid=c1&ordernum=o9&oauth_token=…&oauthId=c1.
         */
        private String getUrl() {
            String MOUDEL = "appNewOrder/AppNewOrder";
            StringBuffer sb = new StringBuffer();
            sb.append("https://ios.mobile.mall.example/").append(MOUDEL).append("!orderCanceled?").append("custid=");
            sb.append(custid).append("&").append("ordernum=").append(ordernum);
            sb.append("&oauth_token=").append(oauthToken).append("&oauthId=").append(custid);
            // 日志中不输出 oauth_token
            LogUtils.i("取消订单的url", MOUDEL + "!orderCanceled?ordernum=" + ordernum);

            // The same custid appears twice in the returned URL, as custid and as oauthId.
            return sb.toString();
        }

        /**
         * 取消订单
         */
        private void cancelOrderByCustid() {
            // Sent as POST with all parameters in the URL. On a network or server error only the
            // server_error toast appears and the list stays unchanged.
            CustomOrderDetailJsonObjectRequest cancelOrderRequest = new CustomOrderDetailJsonObjectRequest(Request.Method.POST, getUrl(),
                    cancelOrderResonse(), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    StringUtil.showToast(activity, activity.getResources().getString(R.string.server_error));
                }
            }, null);

            // Queued on the shared request queue. The method returns at once and the listener runs
            // when the response arrives.
            RequestManager.getRequestQueue().add(cancelOrderRequest);
        }

        //取消订单的返回数据
        private Response.Listener<JSONObject> cancelOrderResonse() {
            // Each call returns a new listener that closes over this helper's item.
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtils.i("取消订单：", response.toString());
                        // optString does not throw when status is missing. The other two helpers
                        // use getString, which does.
                        String status = response.optString("status");
                        // Only the status "0" counts as success. Any other status shows the
                        // server's description text and leaves the row as it was.
                        if (StringUtil.isShow(status) && "0".equals(status)) {
                            //刷新列表状态
                            String ordersSta = item.get("orderSta").toString();
                            if (!StringUtil.isEmpty(ordersSta) && ordersSta.equals("1")) {
                                item.put("orderSta", "5"); // 待配货订单取消后状态为退款中
                            } else {
                                item.put("orderSta", "6"); // 其余订单取消后状态为已取消
                            }

                            // Decides whether the row stays on this screen. An orderType of "1"
                            // keeps it with its new state, and another non-empty value such as "2"
                            // removes it.
                            String orderType = item.get("orderType").toString(); // 订单类型不为 1 时移除
                            if (!StringUtil.isEmpty(orderType) && !"1".equals(orderType)) {
                                list.remove(item); // 从列表中移除item
                            }

                            // Rebinds the visible rows, so a kept row picks up the buttons for its
                            // new state and a removed one disappears.
                            notifyDataSetChanged();
                            StringUtil.showToast(activity, "用户取消订单成功");
                        } else {
                            StringUtil.showToast(activity, response.optString("description"));
                        }
                    } catch (Exception e) {
                        // Catches any failure, including missing keys in the map. It is logged
                        // only, with no toast.
                        LogUtils.i("orderListAdapter取消订单", e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * 确认收货的操作
     */
    private class ConfirmOrder {
        /**
         * Read when the helper is constructed, after the receipt dialog is confirmed.
         */
        String oauthToken = SystemUtil.getOauthToken(activity);
        private String custid;
        private String ordernum;
        private int position;

        /**
         * Captured at construction so the success update targets this map even if rows move.
         */
        private Map<String, Object> item;

        public ConfirmOrder(String custid, String ordernum, int position) {
            this.custid = custid;
            this.ordernum = ordernum;
            this.position = position;
            this.item = list.get(position);
        }

        /**
         * Unlike the cancel and delete URLs, there is no custid parameter; the id is sent only as
         * oauthId. For ordernum o9 and custid c1 the path part is
         * appNewOrder/AppNewOrder!confirmGoods?ordernum=o9&oauth_token=…&oauthId=c1.
         */
        private String getUrl() {
            String MOUDEL = "appNewOrder/AppNewOrder";
            StringBuffer sb = new StringBuffer();
            sb.append("https://ios.mobile.mall.example/").append(MOUDEL).append("!confirmGoods?");
            sb.append("ordernum=").append(ordernum).append("&oauth_token=");
            sb.append(oauthToken).append("&oauthId=").append(custid);
            // 日志中不输出 oauth_token
            LogUtils.i("确认收货url", MOUDEL + "!confirmGoods?ordernum=" + ordernum);
            return sb.toString();
        }

        /**
         * 根据订单号确认收货
         */
        private void confirmGoodsByOrderNum() {
            // A failed request shows the server_error toast and changes nothing.
            CustomOrderDetailJsonObjectRequest confirmGoodsRequest = new CustomOrderDetailJsonObjectRequest(Request.Method.POST, getUrl(),
                    confirmGoodsResonse(), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    StringUtil.showToast(activity, activity.getResources().getString(R.string.server_error));
                }
            }, null);
            // Asynchronous. The result arrives through the listener returned by
            // confirmGoodsResonse.
            RequestManager.getRequestQueue().add(confirmGoodsRequest);
        }

        // 确认收货返回结果
        private Response.Listener<JSONObject> confirmGoodsResonse() {
            // Success marks the order completed locally, refreshes the list, then triggers the
            // activity's completed-list button.
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtils.i("确认收货：", response.toString());
                        // getString throws JSONException when status is missing, and the catch at
                        // the bottom of this listener handles it.
                        String status = response.getString("status");
                        if (StringUtil.isShow(status) && "0".equals(status)) {
                            // 确认成功后将列表中的状态改为 4 已完成
                            item.put("orderSta", "4");

                            // Same rule as in cancel: a row with orderType "1" stays and shows
                            // state 4, and other non-empty types are removed.
                            String orderType = item.get("orderType").toString(); // 订单类型不为 1 时移除
                            if (!StringUtil.isEmpty(orderType) && !"1".equals(orderType)) {
                                list.remove(item); // 从列表中移除item
                            }

                            // Must run before the simulated click, so this adapter's rows already
                            // reflect the change when the activity's handler runs.
                            notifyDataSetChanged();
                            StringUtil.showToast(activity, "用户确认收货成功");

                            // performClick runs whatever click listener the activity attached to
                            // that view, which lets the activity react to a completed receipt.
                            View complete = activity.findViewById(R.id.orderlist_complete_button);
                            complete.performClick(); //模拟点击事件，调用这个按钮中的onclick事件
                        } else {
                            // getString also throws here if description is missing. That is caught
                            // and logged instead of shown.
                            StringUtil.showToast(activity, response.getString("description"));
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught in this listener, unlike the cancel
                        // listener, which catches Exception.
                        LogUtils.i("orderListAdapter确认收货", e.getMessage());
                    }
                }
            };
        }
    }

    /**
     * 删除订单的操作
     */
    private class DeleteOrder {
        /**
         * Read at construction, after the delete dialog is confirmed.
         */
        String oauthToken = SystemUtil.getOauthToken(activity);
        private String custid;
        private String ordernum;
        private int position;

        /**
         * The map removed on success. It is found by value, not by the position saved at
         * construction.
         */
        private Map<String, Object> item;

        /**
         * Used for completed, cancelled, returned and exchange orders from the cases in onClick.
         */
        public DeleteOrder(String custid, String ordernum, int position) {
            this.custid = custid;
            this.ordernum = ordernum;
            this.position = position;
            this.item = list.get(position);
        }

        /**
         * Same parameter layout as cancel, with !orderDelete. For custid c1 and ordernum o9 the
         * path part is
         * appNewOrder/AppNewOrder!orderDelete?custid=c1&ordernum=o9&oauth_token=…&oauthId=c1.
         */
        private String getUrl() {
            String MOUDEL = "appNewOrder/AppNewOrder";
            StringBuffer sb = new StringBuffer();
            sb.append("https://ios.mobile.mall.example/").append(MOUDEL).append("!orderDelete?custid=");
            sb.append(custid).append("&ordernum=").append(ordernum);
            sb.append("&oauth_token=").append(oauthToken).append("&oauthId=").append(custid);
            // 日志中不输出 oauth_token
            LogUtils.i("删除订单url", MOUDEL + "!orderDelete?ordernum=" + ordernum);

            return sb.toString();
        }

        /**
         * 根据订单号删除订单
         */
        private void deleteOrderByOrderNum() {
            // A failed request only shows the server_error toast, and the row stays.
            CustomOrderDetailJsonObjectRequest deleteOrderRequest = new CustomOrderDetailJsonObjectRequest(Request.Method.POST, getUrl(),
                    deleteOrderResonse(), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    StringUtil.showToast(activity, activity.getResources().getString(R.string.server_error));

                }
            }, null);
            // Queued asynchronously. Nothing in the list changes until the listener runs.
            RequestManager.getRequestQueue().add(deleteOrderRequest);
        }

        //删除订单返回结果
        private Response.Listener<JSONObject> deleteOrderResonse() {
            // On status "0" the row is removed whatever its orderType, unlike cancel and confirm,
            // which keep rows of type "1".
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        LogUtils.i("删除订单：", response.toString());
                        // getString throws JSONException when status is missing, which the catch
                        // below logs.
                        String status = response.getString("status");
                        if (StringUtil.isShow(status) && "0".equals(status)) {
                            // 删除成功 删除对应订单并更新页面
                            list.remove(item);

                            // Rebinds the remaining rows, so getCount and positions now reflect
                            // the shorter list.
                            notifyDataSetChanged();
                            StringUtil.showToast(activity, "用户删除订单成功");
                        } else {
                            // A non-success status shows the server's description, and the row is
                            // kept.
                            StringUtil.showToast(activity, response.getString("description"));
                        }
                    } catch (JSONException e) {
                        // Logs the message only. The user sees no toast in this case.
                        LogUtils.i("orderListAdapter删除订单：", e.getMessage());
                    }
                }
            };
        }
    }

}
