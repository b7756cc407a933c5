/*
 * Changes how many units of one service are attached to a cart row and keeps the screen and the
 * stored cart in step. change() works out the new count, shows it at once, then calls
 * updateSelectedNum. When a customer ID is present the count goes to the server, and the reply
 * decides the row's buttons and price or restores the old count. Without a customer ID the count
 * is written into the cart JSON kept in the "localCartData" preferences. The layout ll is the
 * service row, and its parent must hold the product count and goods id views.
 */
package com.ralsazo.chebymall.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.ShoppingcartFragment;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeServiceNum {
    Context context;
    /**
     * When true, num is taken as the new count as given; when false, isplus picks a step of +1 or
     * -1 from the count shown on screen.
     */
    boolean isDirect;
    LinearLayout ll;
    boolean isplus;
    /**
     * Read only when isDirect is true.
     */
    int num;
    String currentAreaCode;
    int serviceNum;
    String service_id;
    String cartDetailId;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    RequestQueue queue;
    /**
     * Static so every instance shares one queue; it is built on the first construction and reused
     * afterwards.
     */
    private static RequestQueue sharedQueue;
    /**
     * The count text shown before the latest change, put back when the server rejects the change
     * or the request fails.
     */
    private String previousNum;

    /**
     * The shared queue is built from the application context, so it does not hold on to the
     * Activity that created the first instance.
     */
    public ChangeServiceNum(Context context, boolean isDirect, LinearLayout ll, boolean isplus, int num,
                            String service_id,String currentAreaCode,String cartDetailId) {
        this.context = context;
        this.isDirect = isDirect;
        this.ll = ll;
        this.isplus = isplus;
        this.num = num;
        this.service_id = service_id;
        this.currentAreaCode=currentAreaCode;
        this.cartDetailId=cartDetailId;
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue = sharedQueue;
    }

    /**
     * Must run before any local update, because it opens the preferences and editor that the local
     * branch of updateSelectedNum writes through.
     */
    public void change() {
        preferences = context.getSharedPreferences("localCartData", Context.MODE_PRIVATE);
        editor = preferences.edit();
        TextView service_num = (TextView) ll.findViewById(R.id.service_num);
        if (!isDirect) {
            // The shown text must parse as an int, or a NumberFormatException escapes this method.
            // For example, "2" with isplus true gives 3; with isplus false it gives 1.
            serviceNum = Integer.parseInt(service_num.getText().toString());
            if (isplus) {
                serviceNum += 1;
            } else {
                serviceNum -= 1;
            }
        } else {
            serviceNum = num;
        }
        // Captured before setText so it still holds the old value, e.g. "2" while the view now
        // shows "3".
        previousNum = service_num.getText().toString();
        service_num.setText(serviceNum + "");
        updateSelectedNum(cartDetailId, serviceNum,service_id);
    }

    /**
     * Here num is the new count, which hides the num field. A non-empty customer ID sends it to
     * the server; otherwise the stored cart JSON is edited.
     */
    private void updateSelectedNum(String cartDetailId, int num,String sid) {//服务数量的修改
        try {
            String custId = SystemUtil.getCustomerID(context);
            // An empty customer ID means nobody is logged in, so the change stays on the device.
            if (!"".equals(custId)) {
                RequestParams params = new RequestParams();
                params.addParameter("custid", custId);
                params.addParameter("detailid", cartDetailId);
                // The new count is sent as changebutton, and the service_id field is sent as
                // changesign.
                params.addParameter("changebutton", num + "");
                params.addParameter("changesign", service_id);
                params.addParameter("areaid", currentAreaCode);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(context, "https://ios.mobile.shop.example/appNewCart/AppNewCart!changeCartNum", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("登录修改", jsonObject.toString());
                        int status = jsonObject.optInt("status");
                        JSONObject response = jsonObject.optJSONObject("response");
                        // Only status 0 updates the row; any other status puts back previousNum.
                        if (status == 0) {
                            // The product count is read from the parent row, because a service
                            // count is capped by the number of goods.
                            LinearLayout ll_goods = (LinearLayout) ll.getParent();
                            TextView goods_num = (TextView) ll_goods.findViewById(R.id.product_num);
                            String goodsNum = goods_num.getText().toString();
                            int gn = Integer.parseInt(goodsNum);
                            LogUtils.i("商品数量", goodsNum);
                            JSONArray serviceList = response.optJSONArray("servicesList");
                            // An empty servicesList leaves the buttons, the price and the shown
                            // count as they are.
                            if (serviceList.length() > 0) {
                                try {
                                    for (int i = 0; i < serviceList.length(); i++) {
                                        JSONObject service= (JSONObject) serviceList.get(i);
                                        String  id = service.optString("serviceCode");
                                        LogUtils.i("id:返回id",service_id+":"+id);
                                        if (id.equals(service_id)) {
                                            LogUtils.i("成功",id);
                                            String price=service.optString("totalServicePrice");
                                            TextView plusService = (TextView) ll.findViewById(R.id.plusService);
                                            TextView minusService = (TextView) ll.findViewById(R.id.minusService);
                                            String ser_num=service.optString("serviceAmount");
                                            int serNum=Integer.parseInt(ser_num);
                                            LogUtils.i("服务数:物品数",ser_num+":"+gn);
                                            // For example, with 2 goods and serviceAmount 2, plus
                                            // is disabled and minus stays enabled; with
                                            // serviceAmount 0, plus is enabled and minus is
                                            // disabled.
                                            if (serNum >= gn) {
                                                plusService.setEnabled(false);
                                            } else {
                                                plusService.setEnabled(true);
                                            }
                                            if (serNum <= 0) {
                                                minusService.setEnabled(false);
                                            } else {
                                                minusService.setEnabled(true);
                                            }
                                            TextView servicePrice= (TextView) ll.findViewById(R.id.tv_service_price);
                                            // The price is shown exactly as the server returned it
                                            // in totalServicePrice.
                                            servicePrice.setText(price);
                                            ShoppingcartFragment.countAll(context);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else {
                            ((TextView) ll.findViewById(R.id.service_num)).setText(previousNum);
                        }

                    }

                    @Override
                    public void onFailure() {
                        // 请求失败，恢复被点击时禁用的加/减号及显示的数量
                        ll.findViewById(isplus ? R.id.plusService : R.id.minusService).setEnabled(true);
                        ((TextView) ll.findViewById(R.id.service_num)).setText(previousNum);
                    }
                });
            } else {
                // An absent key falls back to an empty array, so the loop below does nothing and
                // an empty array is saved back.
                String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                LogUtils.i("change总", cartChildItemArr);
                JSONArray childItemArr = new JSONArray(cartChildItemArr);
                TextView plusService = (TextView) ll.findViewById(R.id.plusService);
                TextView minusService = (TextView) ll.findViewById(R.id.minusService);

                TextView stp= (TextView) ll.findViewById(R.id.tv_service_price);
                TextView ssp= (TextView) ll.findViewById(R.id.tv_service_single_price);//服务单价
                for (int i = 0; i < childItemArr.length(); i++) {
                    JSONObject jsonObject = childItemArr.optJSONObject(i);
                    LogUtils.i("change物", jsonObject.toString());
                    String childIdInLoc = jsonObject.optString("childId");
                    LinearLayout ll_g = (LinearLayout) ll.getParent();//父布局
                    TextView goodsId = (TextView) ll_g.findViewById(R.id.tv_goods_id);//物品Id
                    String childIdInData = goodsId.getText().toString();
                    // The stored item is matched by comparing its childId with the goods id text
                    // shown in the parent row.
                    if (childIdInLoc.equals(childIdInData)) {
                        JSONArray servicelist = jsonObject.optJSONArray("services");
                        if (servicelist.length() > 0) {
                            for (int j = 0; j < servicelist.length(); j++) {
                                JSONObject servicejson = servicelist.optJSONObject(j);
                                LogUtils.i("change服", servicejson.toString());
                                // serviceId is read as an int and turned into text before the
                                // comparison; a missing key reads as 0.
                                String serviceid = servicejson.optInt("serviceId") + "";
                                if (service_id.equals(serviceid)) {
                                    servicejson.put("serviceAmount", num);//jsonArray修改
                                    double singlePrice=Double.parseDouble(ssp.getText().toString());
                                    // For example, a unit price of 15.5 with num 3 gives 46.5,
                                    // which is formatted before it is shown as the service total.
                                    double sumtole=num*singlePrice;

                                    String totle= StringUtil.formateDouble(sumtole+"");
                                    stp.setText(totle);
                                }
                                // This runs for every service entry of the matched item, not only
                                // the one whose id matched. Plus is disabled once num reaches the
                                // product count, and minus is disabled at 0 or below.
                                LinearLayout goods = (LinearLayout) ll.getParent();
                                TextView proNum = (TextView) goods.findViewById(R.id.product_num);
                                int pronum = Integer.parseInt(proNum.getText().toString());
                                if (pronum <= num) {
                                    plusService.setEnabled(false);
                                } else {
                                    plusService.setEnabled(true);
                                }

                                if (num <= 0) {
                                    minusService.setEnabled(false);
                                } else {
                                    minusService.setEnabled(true);
                                }
                            }
                        } else {
                            // When the item has no services, a new entry holding only
                            // serviceAmount is put at index 0.
                            JSONObject servicejson = new JSONObject();
                            servicejson.put("serviceAmount", num);
                            servicelist.put(0, servicejson);
                        }
                    }
                    // Runs once for each stored item, whether or not it matched.
                    ShoppingcartFragment.countAll(context);
                }
                LogUtils.i("changed总", childItemArr.toString());
                // The whole array, with its changed entries, replaces the stored string; apply
                // writes it to disk in the background.
                editor.putString("cartChildItemArr", childItemArr.toString());
                editor.apply();
                // apply updates the in-memory preferences at once, so this read already sees the
                // new string.
                String c = preferences.getString("cartChildItemArr", "[]");
                LogUtils.i("changed完", c);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 网络错误提示
     */
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError) {// 连接超时
                    ToastCenterUtil.warningShowShort(context, "网络请求超时");
                } else {
                    //服务器错误检测
                    if (volleyError.networkResponse != null) {
                        int code = volleyError.networkResponse.statusCode;
                        if (500 == code) {
                            ToastCenterUtil.warningShowShort(context, "服务器出现异常");
                        }
                    }
                }
            }
        };
    }
}
