/*
 * Changes the quantity of one product row in a shopping cart view from a typed value, a plus press
 * or a minus press, then stores it and refreshes the row. change() first lowers attached service
 * rows through ChangeServiceNum where they would exceed the product count, writes the new count
 * into the row, and hands it to updateSelectedNum. With an empty customer ID the count goes into
 * the "cartChildItemArr" JSON in the "localCartData" preferences and the row is recomputed
 * locally. Otherwise a GET request is sent and its response drives the same UI updates. Both paths
 * then call getCartNum to refresh the cart badge. preferences and editor are only assigned inside
 * change(), so updateSelectedNum relies on change() running first.
 */
package com.ralsazo.chebymall.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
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
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.volley.JSONObjectRequest;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改商品的数量
 *
 */
public class ChangeProductNum {
    Context context;//上下文 对象
    LinearLayout cartItem;//一条数据
    boolean isDirect;//是否是直接填写的数量
    /**
     * Only read when isDirect is true, and then it must parse as an int or Integer.parseInt throws
     * a NumberFormatException.
     */
    String directNum;//直接填写的数量
    boolean isplus;//是否是加号
    JSONArray serviceList;//服务列表
    int currentAreaCode;//当前地区码
    /**
     * Compared with the new count to decide between the "已达库存" (count equals stock) and "超出库存"
     * (count exceeds stock) states.
     */
    int inventoryAmount;//当前商品库存
    /**
     * The value -1 means there is no purchase limit; the clamp in change() and both status blocks
     * in updateSelectedNum branch on it.
     */
    int maxNum;//当前商品最大购买数量
    String cartDetailId;//子购物车ID

    /**
     * Sent unchanged as the "changesign" request parameter when the customer is logged in.
     */
    String changeSign = "chitem";//加减标识  主单:chitem
    /**
     * Assigned in change() rather than the constructor; updateSelectedNum's local path reads and
     * writes through them.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    RequestQueue queue;
    /**
     * One queue for the whole process, created on first use; every instance adds its badge
     * requests to it.
     */
    private static RequestQueue sharedQueue;
    public ChangeProductNum (Context c,LinearLayout cartItem,boolean isDirect,String directNum,
                             boolean isplus, JSONArray serviceList,int currentAreaCode,
                             int inventoryAmount,int maxNum,String cartDetailId){
        this.context=c;
        this.cartItem=cartItem;
        this.isDirect=isDirect;
        this.directNum=directNum;
        this.isplus=isplus;
        this.serviceList=serviceList;
        this.currentAreaCode=currentAreaCode;
        this.inventoryAmount=inventoryAmount;
        this.maxNum=maxNum;
        this.cartDetailId=cartDetailId;
        queue = getSharedQueue(context);
    }

    /**
     * synchronized so two callers on first use cannot both see null and create two queues; the
     * application context is used so the static queue does not hold on to the Activity passed in.
     */
    private static synchronized RequestQueue getSharedQueue(Context c) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(c.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * Works out the new count as a string in num and writes it to product_num before
     * updateSelectedNum runs. Service rows are adjusted before the product count changes, so that
     * no service keeps a higher amount than the product it belongs to.
     */
    public void change() {
        // Each branch below overwrites this, so "0" is only a starting value.
        String num="0";//商品数量

        final String custId = SystemUtil.getCustomerID(context);
        preferences = context.getSharedPreferences("localCartData", Context.MODE_PRIVATE);
        editor = preferences.edit();

        TextView product_num=(TextView)cartItem.findViewById(R.id.product_num);
        // The current count is taken from the row's text, not from stored data, so it must hold a
        // plain integer.
        int productNum=Integer.parseInt(product_num.getText().toString());

        if(isDirect){//直接填写数量
            //判断直接填写的数量是否超过子服务的数量
            try {
                // A guest's service amounts exist only in the locally stored child items, so the
                // row is matched by its goods id against "childId".
                if (custId.equals("")) {//未登陆 判断子服务是否需要设置数量
                    String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                    JSONArray childItemArr = new JSONArray(cartChildItemArr);//购物车子条目对象
                    //得到当前的条目ID
                    String getGoodsId = ((TextView) cartItem.findViewById(R.id.tv_goods_id)).getText().toString();

                    for (int i = 0; i < childItemArr.length(); i++) {
                        JSONObject jsonObject = childItemArr.optJSONObject(i);
                        String goodsIdInJSON = jsonObject.optString("childId");
                        if (getGoodsId.equals(goodsIdInJSON)) {
                            // Only a matching child item with a non-empty "services" array leads
                            // to any service changes.
                            JSONArray sarray=jsonObject.optJSONArray("services");
                            if(sarray.length()>0){//子服务大于0
                                for(int j=0;j<sarray.length();j++){
                                    JSONObject sjson=sarray.optJSONObject(j);
                                    String sid=""+sjson.optInt("serviceId");
                                    int snum=sjson.optInt("serviceAmount");
                                    LogUtils.i("s:p",snum+":"+directNum);
                                    // Services at or below the typed number are left alone. For
                                    // example, with a typed 3, a service at 2 stays and a service
                                    // at 5 is changed.
                                    if(snum<=Integer.parseInt(directNum)) continue;
                                    //子服务数量高于填写的数量时设为该数量
                                    LinearLayout ll_this_service=(LinearLayout)cartItem.getChildAt(j+2);
                                    LogUtils.i("ll",ll_this_service.toString());
                                    // The direct path passes true and the typed number, while the
                                    // minus path below passes false and 0.
                                    ChangeServiceNum c=new ChangeServiceNum(context,true,ll_this_service,false,Integer.parseInt(directNum),sid, currentAreaCode + "", cartDetailId);
                                    c.change();
                                }
                            }
                        }
                    }
                }else {
                    //需要判断子服务的数量是否需要设置
                    if(serviceList.length()>0&&!((JSONObject)serviceList.get(0)).optString("serviceName").equals("")){
                        for(int i=0 ;i<serviceList.length();i++) {
                            // 得到每个jsonobject
                            JSONObject jsonService = (JSONObject) serviceList.get(i);
                            // "serviceAmount" is read as a string and parsed, so a missing value
                            // gives "" and a NumberFormatException that the JSONException handler
                            // does not catch.
                            int serviceNum = Integer.parseInt(jsonService.optString("serviceAmount"));
                            if (serviceNum <= Integer.parseInt(directNum)) continue;
                            //子服务数量高于填写的数量时设为该数量
                            LinearLayout ll_this_service=(LinearLayout)cartItem.getChildAt(i+2);
                            LogUtils.i("ll",ll_this_service.toString());
                            String id=jsonService.optString("serviceCode");
                            ChangeServiceNum c=new ChangeServiceNum(context,true,ll_this_service,false,Integer.parseInt(directNum),id, currentAreaCode + "", cartDetailId);
                            c.change();
                        }
                    }
                }
            }  catch (JSONException e) {
                // A JSON error is only printed; the count clamping below still runs.
                e.printStackTrace();
            }
            // Services were compared with the raw typed number, and only now is the product count
            // clamped.
            int dn=Integer.parseInt(directNum);
            // Worked example: maxNum 10, inventoryAmount 8, typed 12 gives "8". maxNum 5,
            // inventoryAmount 8, typed 7 gives "5". maxNum -1, inventoryAmount 8, typed 9 gives
            // "8". The result is the smaller of the limit and the stock whenever either is
            // exceeded.
            if((maxNum != -1 && dn > maxNum) || dn >inventoryAmount){//超过最大值(-1 不限)或者库存值
                if(maxNum == -1 || maxNum>=inventoryAmount){
                    num=""+inventoryAmount;
                }else {
                    num=""+maxNum;
                }
            }else {
                // Within limits the typed text is kept exactly as entered rather than re-formatted
                // from the parsed int.
                num=""+directNum;
            }
            product_num.setText(num);

        }else{//加减号
            // The plus path checks no bound here; it only adds one. It is updateSelectedNum that
            // disables the plus button once stock or the maximum is reached.
            if(isplus){//加号
                productNum++;
                num=""+productNum;
                product_num.setText(num);
            }else {//减号
                //判断减少后的数量是否低于子服务的数量
                try {
                    // Before the decrement, services whose amount is at least the current count
                    // are adjusted, so none ends up above the reduced count.
                    if (custId.equals("")) {//未登陆 判断子服务是否需要设置数量
                        String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                        JSONArray childItemArr = new JSONArray(cartChildItemArr);//购物车子条目对象
                        //得到当前的条目ID
                        String getGoodsId = ((TextView) cartItem.findViewById(R.id.tv_goods_id)).getText().toString();

                        for (int i = 0; i < childItemArr.length(); i++) {
                            JSONObject jsonObject = childItemArr.optJSONObject(i);
                            String goodsIdInJSON = jsonObject.optString("childId");
                            if (getGoodsId.equals(goodsIdInJSON)) {
                                JSONArray sarray=jsonObject.optJSONArray("services");
                                if(sarray.length()>0){//子服务不为零
                                    for(int j=0;j<sarray.length();j++){
                                        JSONObject sjson=sarray.optJSONObject(j);
                                        String sid=""+sjson.optInt("serviceId");
                                        int snum=sjson.optInt("serviceAmount");
                                        LogUtils.i("s:p",snum+":"+productNum);
                                        // Uses < rather than <=, so a service equal to the current
                                        // count is included. For example, with a product at 3 and
                                        // a service at 3, the service is adjusted before the
                                        // product drops to 2.
                                        if(snum<productNum) continue;
                                        //对每个子服务进行加减操作
                                        LinearLayout ll_this_service=(LinearLayout)cartItem.getChildAt(j+2);
                                        LogUtils.i("ll",ll_this_service.toString());
                                        ChangeServiceNum c=new ChangeServiceNum(context,false,ll_this_service,false,0,sid, currentAreaCode + "", cartDetailId);
                                        c.change();
                                    }
                                }
                            }
                        }
                    }else {
                        //需要判断子服务的数量是否需要设置
                        if(serviceList.length()>0&&!((JSONObject)serviceList.get(0)).optString("serviceName").equals("")){
                            for(int i=0 ;i<serviceList.length();i++) {
                            // 得到每个jsonobject
                            JSONObject jsonService = (JSONObject) serviceList.get(i);
                            int serviceNum = Integer.parseInt(jsonService.optString("serviceAmount"));
                            // The same "equal counts are included" rule applies to the logged-in
                            // service list.
                            if (serviceNum < productNum) continue;
                            //对每个子服务进行加减操作
                            LinearLayout ll_this_service=(LinearLayout)cartItem.getChildAt(i+2);
                            LogUtils.i("ll",ll_this_service.toString());
                            String id=jsonService.optString("serviceCode");
                            ChangeServiceNum c=new ChangeServiceNum(context,false,ll_this_service,false,0,id, currentAreaCode + "", cartDetailId);
                            c.change();
                            }
                        }
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                }

                // The decrement has no lower bound here; updateSelectedNum disables the minus
                // button at a count of 1 or less.
                productNum--;
                num=""+productNum;
                product_num.setText(num);
            }
        }
        //只针对 产品 进行操作
        updateSelectedNum(cartDetailId, num, changeSign);

    }

    /**
     * 更新产品的个数
     */
    private void updateSelectedNum(String cartDetailId, String num, String changeSign) {
        // Writes the new count either to local storage or to the server, then sets the row's total
        // price, the plus and minus buttons, the stock label, the background and the checkbox, and
        // the service buttons.
        try {
        String custId = SystemUtil.getCustomerID(context);
        // An empty customer ID selects the guest path, which does all the work on the device.
        if ("".equals(custId)) {
            String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
            JSONArray childItemArr = new JSONArray(cartChildItemArr);//购物车子条目对象

            TextView goodsId = (TextView) cartItem.findViewById(R.id.tv_goods_id);
            String getGoodsId = goodsId.getText().toString();

            TextView plus = (TextView) cartItem.findViewById(R.id.plusProduct);//加
            TextView minus = (TextView) cartItem.findViewById(R.id.minusProduct);//减

            // Only the first child item whose "childId" matches is updated, because the loop
            // breaks after handling it.
            for (int i = 0; i < childItemArr.length(); i++) {
                JSONObject jsonObject = childItemArr.optJSONObject(i);
                String goodsIdInJSON = jsonObject.optString("childId");
                if (getGoodsId.equals(goodsIdInJSON)) {
                    // The count is stored as a string; getCartNum later reads it with optInt,
                    // which turns numeric strings into ints.
                    jsonObject.put("childItemAmount", num);
                    //得到单价
                    TextView singlePrice = (TextView) cartItem.findViewById(R.id.tv_goods_single_price);
                    String singlePriceString = singlePrice.getText().toString();
                    double singlePriceDouble = Double.parseDouble(singlePriceString);

                    TextView price = (TextView) cartItem.findViewById(R.id.tv_goods_totle_price);//总价
                    // Total = count × unit price taken from the row's text. For example, 3 × 12.5
                    // is passed as "37.5" to StringUtil.formateDouble before it is shown.
                    String sum = StringUtil.formateDouble(Integer.parseInt(num) * singlePriceDouble + "");
                    price.setText(sum);
                    int pronum = Integer.parseInt(num);
                    /******** 状态显示 **********/
                    if (pronum <= 1) {//1个-------减号不可点击
                        minus.setEnabled(false);
                    } else {
                        minus.setEnabled(true);
                    }

                    TextView leak_storage = (TextView) cartItem.findViewById(R.id.tv_out_invoice);//库存显示UI
                    // Hidden first, so that only the branches below that set a message show it
                    // again.
                    leak_storage.setVisibility(View.INVISIBLE);

                    // With a limit, plus is disabled once the count reaches the stock or the
                    // maximum. Stock equality is tested first, so with stock 5, max 10 and count 5
                    // the row shows "已达库存" on white and stays selectable. With stock 8, max 5 and
                    // count 5 it falls to the last case: red background, unchecked, and checkbox
                    // locked.
                    if (maxNum != -1) {
                        //存在最大值
                        if (pronum >= inventoryAmount || pronum >= maxNum) {
                            //加号不可点击
                            plus.setEnabled(false);
                            if (pronum == inventoryAmount) {//已达库存
                                leak_storage.setText("已达库存");
                                leak_storage.setVisibility(View.VISIBLE);
                                cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                                ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                iv_shoppingcart_check_goods.setClickable(true);
                            } else if (pronum > inventoryAmount) {//超出库存
                                leak_storage.setText("超出库存");
                                leak_storage.setVisibility(View.VISIBLE);
                                cartItem.setBackgroundColor(context.getResources().getColor(R.color.unable));
                                CheckBox goodsCheck = (CheckBox) cartItem.findViewById(R.id.cb_shoppingcart_goods);
                                goodsCheck.setChecked(false);
                                ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                iv_shoppingcart_check_goods.setClickable(false);//复选框不可点击
                                iv_shoppingcart_check_goods.setImageResource(R.mipmap.common_check_box);//不选
                            } else {//达到最大值-----底色变红
                                cartItem.setBackgroundColor(context.getResources().getColor(R.color.unable));
                                CheckBox goodsCheck = (CheckBox) cartItem.findViewById(R.id.cb_shoppingcart_goods);
                                goodsCheck.setChecked(false);
                                ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                iv_shoppingcart_check_goods.setClickable(false);//复选框不可点击
                                iv_shoppingcart_check_goods.setImageResource(R.mipmap.common_check_box);//不选
                                leak_storage.setText("最大数量");
                                leak_storage.setVisibility(View.VISIBLE);
                            }
                        } else {//小于最大值
                            //加号可点击
                            plus.setEnabled(true);
                            leak_storage.setVisibility(View.INVISIBLE);
                            cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                            ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                            iv_shoppingcart_check_goods.setClickable(true);//复选框可点击
                        }
                    } else {//不存在最大值
                        // Without a limit, only the stock decides the state: equal disables plus,
                        // and above it also unchecks and locks the row.
                        if (pronum == inventoryAmount) {//达到库存------显示已达库存
                            cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                            ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                            iv_shoppingcart_check_goods.setClickable(true);//复选框可点击
                            leak_storage.setVisibility(View.INVISIBLE);
                            //加号不可以点击
                            plus.setEnabled(false);
                            leak_storage.setText("已达库存");
                            leak_storage.setVisibility(View.VISIBLE);
                        } else if (pronum > inventoryAmount) { //超出库存-------底色变红
                            //加号不可点击
                            plus.setEnabled(false);
                            leak_storage.setText("超出库存");
                            leak_storage.setVisibility(View.VISIBLE);
                            cartItem.setBackgroundColor(context.getResources().getColor(R.color.unable));
                            CheckBox goodsCheck = (CheckBox) cartItem.findViewById(R.id.cb_shoppingcart_goods);
                            goodsCheck.setChecked(false);
                            ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                            iv_shoppingcart_check_goods.setClickable(false);//复选框不可点击
                            iv_shoppingcart_check_goods.setImageResource(R.mipmap.common_check_box);//不选
                        } else {//小于库存
                            //加号可点击
                            cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                            ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                            iv_shoppingcart_check_goods.setClickable(true);//复选框可点击

                            plus.setEnabled(true);
                            leak_storage.setVisibility(View.INVISIBLE);
                        }
                    }
                    // For each service row from index 2 on, plus is disabled once the service
                    // count reaches the product count and minus is disabled at 0, which keeps
                    // service amounts between 0 and the product count.
                    if (cartItem.getChildCount() >= 3) {
                        for (int j = 2; j < cartItem.getChildCount(); j++) {
                            LinearLayout service = (LinearLayout) cartItem.getChildAt(j);
                            TextView plusservice = (TextView) service.findViewById(R.id.plusService);
                            TextView minusservice = (TextView) service.findViewById(R.id.minusService);
                            TextView servicenum = (TextView) service.findViewById(R.id.service_num);

                            // The service count comes from the row's text view, so it must hold a
                            // plain integer.
                            int sn = Integer.parseInt(servicenum.getText().toString());
                            if (sn >= pronum) {
                                plusservice.setEnabled(false);
                            } else {
                                plusservice.setEnabled(true);
                            }
                            if (sn <= 0) {
                                minusservice.setEnabled(false);
                            } else {
                                minusservice.setEnabled(true);
                            }
                        }
                    }
                    LogUtils.i("更新后单条数据", jsonObject.toString());

                    // Runs for the matched item before the edited array is written back below.
                    ShoppingcartFragment.countAll(context);
                    break;
                }
            }

            // The whole array is written back even when no item matched. apply() updates the
            // in-memory preferences at once and writes to disk later, so the getCartNum call just
            // after reads the new amount.
            editor.putString("cartChildItemArr", childItemArr.toString());
            editor.apply();
            LogUtils.i("cartChildItemArr", childItemArr.toString());
            getCartNum();
        } else {
            // The logged-in path sends the count and lets the server's reply drive the UI instead
            // of computing it on the device.
            RequestParams params = new RequestParams();
            params.addParameter("custid", custId);
            params.addParameter("detailid", cartDetailId);
            params.addParameter("changebutton", num);
            params.addParameter("changesign", changeSign);
            params.addParameter("areaid", currentAreaCode + "");

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            // The callback updates the same row; on failure only the pressed button is enabled
            // again.
            httpUtils.sendGETRequest(context, "https://api.mall.example/appNewCart/AppNewCart!changeCartNum", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("登录修改", jsonObject.toString());
                    // A non-zero status skips every row update, but countAll and getCartNum still
                    // run after the if.
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONObject response = jsonObject.optJSONObject("response");
                        // The server's "allProduct" figure replaces the locally computed
                        // product-times-price total used on the guest path.
                        String productSum = response.optString("allProduct");//总的商品价格
                        String productNum = response.optString("cartAmount");//当前产品的个数
                        // The server's "cartAmount", not the num that was sent, decides the button
                        // and label state, so a count the server has corrected is what gets shown.
                        int proNum = Integer.parseInt(productNum);

                        TextView price = (TextView) cartItem.findViewById(R.id.tv_goods_totle_price);
                        price.setText(productSum);

                        /******** 状态显示 **********/
                        TextView tv_out_invoice = (TextView) cartItem.findViewById(R.id.tv_out_invoice);
                        TextView plus = (TextView) cartItem.findViewById(R.id.plusProduct);//加
                        TextView minus = (TextView) cartItem.findViewById(R.id.minusProduct);//减

                        // These are the same rules as the guest path, but written as "below both
                        // limits" first. For example, with max 5, stock 8 and count 5 the row
                        // shows "最大数量" with a red background and is unchecked.
                        if (maxNum != -1) {//最大值存在
                            if (proNum < inventoryAmount && proNum < maxNum) {
                                //加号可点击
                                plus.setEnabled(true);
                                tv_out_invoice.setVisibility(View.INVISIBLE);
                                cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                                ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                iv_shoppingcart_check_goods.setClickable(true);//复选框可点击
                            } else {
                                //加号不可点击
                                plus.setEnabled(false);
                                tv_out_invoice.setVisibility(View.VISIBLE);
                                if (proNum == inventoryAmount) {//已达库存
                                    tv_out_invoice.setText("已达库存");
                                    cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                                    ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                    iv_shoppingcart_check_goods.setClickable(true);//复选框可点击
                                } else if (proNum > inventoryAmount) {//超出库存
                                    tv_out_invoice.setText("超出库存");
                                    cartItem.setBackgroundColor(context.getResources().getColor(R.color.unable));
                                    CheckBox goodsCheck = (CheckBox) cartItem.findViewById(R.id.cb_shoppingcart_goods);
                                    goodsCheck.setChecked(false);
                                    ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                    iv_shoppingcart_check_goods.setClickable(false);//复选框不可点击
                                    iv_shoppingcart_check_goods.setImageResource(R.mipmap.common_check_box);//不选
                                } else {//最大值显示
                                    tv_out_invoice.setText("最大数量");
                                    cartItem.setBackgroundColor(context.getResources().getColor(R.color.unable));
                                    CheckBox goodsCheck = (CheckBox) cartItem.findViewById(R.id.cb_shoppingcart_goods);
                                    goodsCheck.setChecked(false);
                                    ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                    iv_shoppingcart_check_goods.setClickable(false);//复选框不可点击
                                    iv_shoppingcart_check_goods.setImageResource(R.mipmap.common_check_box);//不选
                                }
                            }
                        } else {//最大值不存在
                            if (proNum == inventoryAmount) {
                                plus.setEnabled(false);
                                tv_out_invoice.setVisibility(View.VISIBLE);
                                tv_out_invoice.setText("已达库存");
                                cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                                ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                iv_shoppingcart_check_goods.setClickable(true);//复选框可点击
                            } else if (proNum > inventoryAmount) {
                                //加号不可点击
                                plus.setEnabled(false);
                                tv_out_invoice.setVisibility(View.VISIBLE);
                                tv_out_invoice.setText("超出库存");
                                cartItem.setBackgroundColor(context.getResources().getColor(R.color.unable));
                                CheckBox goodsCheck = (CheckBox) cartItem.findViewById(R.id.cb_shoppingcart_goods);
                                goodsCheck.setChecked(false);
                                ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                iv_shoppingcart_check_goods.setClickable(false);//复选框不可点击
                                iv_shoppingcart_check_goods.setImageResource(R.mipmap.common_check_box);//不选
                            } else {
                                plus.setEnabled(true);
                                tv_out_invoice.setVisibility(View.INVISIBLE);
                                cartItem.setBackgroundColor(context.getResources().getColor(R.color.white));
                                ImageView iv_shoppingcart_check_goods = (ImageView) cartItem.findViewById(R.id.iv_shoppingcart_check_goods);
                                iv_shoppingcart_check_goods.setClickable(true);//复选框可点击
                            }
                        }
                        if (proNum <= 1) {
                            minus.setEnabled(false);
                        } else {
                            minus.setEnabled(true);
                        }
                        // This local serviceList, taken from the response, shadows the field of
                        // the same name inside this block.
                        JSONArray serviceList = response.optJSONArray("servicesList");//全部服务
                        if (serviceList != null) {
                            for(int i=0;i<serviceList.length();i++){
                                try {
                                    JSONObject service = (JSONObject) serviceList.get(i);
                                    String id = service.optString("serviceCode");
                                    String servicePrice = service.optString("totalServicePrice");
                                    // Service rows are matched by the text of tv_service_id
                                    // against "serviceCode" rather than by position.
                                    for (int j = 2; j < cartItem.getChildCount(); j++) {
                                        LinearLayout oneService = (LinearLayout) cartItem.getChildAt(j);
                                        TextView service_id = (TextView) oneService.findViewById(R.id.tv_service_id);
                                        String serId = service_id.getText().toString();
                                        if (serId.equals(id)) {
                                            TextView service_num = (TextView) oneService.findViewById(R.id.service_num);
                                            TextView plusService = (TextView) oneService.findViewById(R.id.plusService);
                                            TextView minusService = (TextView) oneService.findViewById(R.id.minusService);
                                            TextView serPrice = (TextView) oneService.findViewById(R.id.tv_service_price);
                                            // The old service count is read before the text
                                            // changes, so the minus check below uses the old
                                            // value. For example, with serNum 4 and proNum 3 the
                                            // text becomes "3", plus is disabled and minus stays
                                            // enabled.
                                            int serNum = Integer.parseInt(service_num.getText().toString());
                                            if (serNum >= proNum) {
                                                //修改value
                                                service_num.setText(productNum);
                                                serPrice.setText(servicePrice);
                                                plusService.setEnabled(false);
                                            } else {
                                                plusService.setEnabled(true);
                                            }
                                            if (serNum <= 0) {
                                                minusService.setEnabled(false);
                                            } else {
                                                minusService.setEnabled(true);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    ShoppingcartFragment.countAll(context);
                    getCartNum();
                }

                @Override
                public void onFailure() {
                    // 请求失败，恢复被点击时禁用的加/减号
                    cartItem.findViewById(isplus ? R.id.plusProduct : R.id.minusProduct).setEnabled(true);
                }
            });
        }
        } catch (JSONException e) {
            // On a JSON error in the guest path, the rest of that path is skipped, including the
            // save and the badge refresh.
            e.printStackTrace();
        }

    }


    /**
     * Only a timeout or an HTTP 500 shows a toast; other errors, including ones with no network
     * response, are silent.
     */
    protected Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (volleyError instanceof TimeoutError) {
                    ToastCenterUtil.warningShowShort(context, "网络请求超时");
                } else if(volleyError.networkResponse != null) {
                    if (500 == volleyError.networkResponse.statusCode) {
                        ToastCenterUtil.warningShowShort(context, "服务器出现异常");
                    }
                }
            }
        };
    }

    /**
     * 网络请求购物车数量
     */
    public void getCartNum() {
        // Shows the total item count in the view with id cartNum, which is looked up on context
        // cast to Activity; a context that is not an Activity throws a ClassCastException.
        try {
            String custId = SystemUtil.getCustomerID(context);
            // For a guest, the badge is the sum of every stored "childItemAmount". For example,
            // items at 2 and 3 give 5.
            if ("".equals(custId)) {
                SharedPreferences sp = context.getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                String cartChildItemArr = sp.getString("cartChildItemArr", "[]");
                JSONArray cartChildItem = new JSONArray(cartChildItemArr);
                int cartNum = 0;
                for (int i = 0; i < cartChildItem.length(); i++) {
                    JSONObject childItem = cartChildItem.optJSONObject(i);
                    cartNum = cartNum + childItem.optInt("childItemAmount");
                }
                TextView cartNumView = (TextView) ((Activity) context).findViewById(R.id.cartNum);
                cartNumView.setText("" + cartNum);
            } else {
                String URL = "http://api.mall.example/appNewCart/AppNewCart!showOneCustCartProductNum?";
                // The custid parameter is added with "&" after this step, so it relies on the URL
                // already ending in a query part, which the trailing "?" above starts.
                URL = SystemUtil.addOauthOnURL((Activity) context, URL);//登陆的URL
                URL = URL + "&" + "custid" + "=" + custId;

                LogUtils.i("购物车数量", URL);
                // A POST with a null body; everything the server needs is carried in the query
                // string.
                JSONObjectRequest request = new JSONObjectRequest(
                        Request.Method.POST, URL, null,
                        cartSumListener, errorListener());
                request.setRetryPolicy(VolleyUtil.retryPolicy);
                // The request goes on the static shared queue, and its result arrives through
                // cartSumListener.
                queue.add(request);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the integer under "response" only when status is 0; on any other status the badge
     * keeps its previous text.
     */
    private Response.Listener<JSONObject> cartSumListener = new Response.Listener<JSONObject>() {
        @Override //返回
        public void onResponse(JSONObject jsonObject) {
            LogUtils.i("购物车数量", jsonObject.toString());
            int status = jsonObject.optInt("status");
            LogUtils.i("status", "" + status);
            if (status == 0) {
                TextView cartNum = (TextView) ((Activity) context).findViewById(R.id.cartNum);
                String cartNumText = "" + jsonObject.optInt("response");
                cartNum.setText(cartNumText);
            }
        }
    };
}
