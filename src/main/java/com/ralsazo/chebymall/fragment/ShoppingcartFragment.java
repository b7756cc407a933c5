/*
 * Drives the shopping-cart screen: it loads the cart for the current area, rebuilds cart_body as
 * nested shop, goods and service rows, and keeps the selected total, the item badge and the
 * recommendation strip up to date. A logged-in customer's cart comes from the server; a guest's
 * cart is read from the "localCartData" preferences and sent to the server to be priced. Both
 * answers go through cartDetailListener. Selection state lives in hidden CheckBoxes mirrored by
 * ImageView icons, and per-row data such as stock, status and ids are parked in TextViews that
 * countAll, the delete, collect and order scans read back. onActivityCreated must run first,
 * because it creates the queue, the area picker and the broadcast receiver that onDestroy
 * unregisters.
 */
package com.ralsazo.chebymall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.GenerateOrderActivity;
import com.ralsazo.chebymall.activity.HotsaleActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.SubCouponActivity;
import com.ralsazo.chebymall.activity.SubPlanActivity;
import com.ralsazo.chebymall.model.ChangeProductNum;
import com.ralsazo.chebymall.model.ChangeServiceNum;
import com.ralsazo.chebymall.model.Coupon;
import com.ralsazo.chebymall.model.ProPlan;
import com.ralsazo.chebymall.optionpicker.OptionsPickerView;
import com.ralsazo.chebymall.util.AreaUtil;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.FreshUtil;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.volley.JSONObjectRequest;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingcartFragment extends Fragment
{
    /**
     * Host activity, assigned in onActivityCreated. handler checks it for null before showing the
     * coupon toast and logs instead when it is missing.
     */
    Context c;
    /**
     * Volley queue created in onActivityCreated. Every cart, count, delete and collect request is
     * added here, so it must exist before the first getCartData call.
     */
    private RequestQueue queue;
    /**
     * Pull-to-refresh container around the cart. Pulling down calls getCartData, and the spinner
     * is ended by onRefreshComplete in loadCartDataComplete or in either empty-cart branch.
     */
    private PullToRefreshScrollView cart_scroll_body;
    /**
     * Static so that the static onKeyDown can reach it. It is assigned in initAreaOptions, so
     * onKeyDown must not be called before that has run.
     */
    private static OptionsPickerView pvOptions;
    private int currentAreaCode = 110101; // 默认是北京市东城区
    /**
     * True while the cart is in edit mode. In that mode checkGoods, checkShop and onSelectAll let
     * rows whose amount exceeds stock be selected, and cartDetailListener skips its automatic
     * select-all after a rebuild.
     */
    private boolean isEdited = false;
    boolean clear = false;
    /**
     * Set by addCollectListListener before it issues the cart delete. cartDeleteListener reads it
     * to skip its own success toast, because the collect flow has already shown one, and then
     * resets it to false.
     */
    boolean isCollect = false;
    private AlertDialog deleteAlertDialog;
    /**
     * Comma-terminated id list such as "12,15,", built from the checked rows by
     * deleteProductFromCart or addCollectListListener. initAlertDialog's confirm handler sends it
     * or splits it. It is cleared before each build and after a successful delete.
     */
    private String cartDetailidArr;
    /**
     * Starts false. The first successful getsalesInfo response rebinds moreSales to open
     * HotsaleActivity and sets this to true, so that rebinding happens once per fragment.
     */
    private boolean getsales = false;
    /**
     * Cleared by onGenerateOrder when a checked row's status text is "-1". It is set back to true
     * in the branch that reports the off-shelf goods.
     */
    boolean canonGenerateOrder = true;
    /**
     * Set by onGenerateOrder when a checked row's amount is greater than its stock. It is cleared
     * again in the branch that shows the stock toast.
     */
    boolean outOfStock = false;
    /**
     * Set by onGenerateOrder when a checked logged-in row has a service with a non-zero count
     * while its not-supported label is visible. It is cleared in the branch that reports it.
     */
    boolean outOfServe = false;
    /**
     * Loading view sized in onActivityCreated. errorListener swaps its progress bar for the reload
     * button, and the reload click swaps them back.
     */
    private View loadingLayout;
    /**
     * Written by the coupon callbacks in onActivityResult immediately before they send message 0.
     * handler then reads it to pick the toast style and text.
     */
    String toastText;
    /**
     * Button under the recommendations. Its click target depends on connectivity in
     * onActivityCreated and is rebound by the first successful getsalesInfo.
     */
    Button moreSales;
    /**
     * Created and registered in onActivityCreated and unregistered in onDestroy. The same instance
     * must be used for both calls.
     */
    BroadcastReceiver receiver;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. MyThread workers post decoded bitmaps here, so setImageBitmap runs
     * on that thread and not on the download thread.
     */
    final Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // what 0 is the coupon toast sent from onActivityResult. Any other value is treated as
            // an image message from MyThread: obj is the target ImageView and the data Bundle
            // holds the Bitmap under "bitmap".
            if (msg.what == 0)
            {
                if (c != null)
                {
                    // Only the exact literal assigned by the coupon onFailure callback gets the
                    // error style. Any other text, such as the server description or the login
                    // prompt, is shown in the success style.
                    if (toastText.equals("领取失败"))
                    {
                        ToastCenterUtil.errorShowShort(c, toastText);
                    } else
                    {
                        ToastCenterUtil.sucessShowShort(c, toastText);
                    }
                } else
                {
                    Log.i("优惠券", "null");
                }
            } else
            {
                ImageView iv = (ImageView) msg.obj;
                Bundle b = msg.getData();
                Bitmap bitmap = (Bitmap) b.getParcelable("bitmap");
                iv.setImageBitmap(bitmap);
            }
        }

    };

    /**
     * Builds a new error listener for each request. A timeout or an HTTP 500 reply gets a warning
     * toast, and other errors are silent. In every case the loading layout then shows its reload
     * button instead of the spinner. getCartNum, delete and collect requests share this listener,
     * so their failures also offer the reload button.
     */
    protected Response.ErrorListener errorListener()
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {

                if (volleyError instanceof TimeoutError)
                {
                    ToastCenterUtil.warningShowShort(getActivity(), "网络请求超时");
                } else if (null != volleyError.networkResponse)
                {
                    if (500 == volleyError.networkResponse.statusCode)
                    {
                        ToastCenterUtil.warningShowShort(getActivity(), "服务器出现异常");
                    }
                }
                ProgressBar reload_progress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
                reload_progress.setVisibility(View.INVISIBLE);
                Button reload = (Button) loadingLayout.findViewById(R.id.reload_button);
                reload.setVisibility(View.VISIBLE);
                // A reload click restores the spinner, hides the button and calls getCartData
                // again. The listener is set anew on every error, which replaces the previous one.
                reload.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        ProgressBar reload_progress = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
                        reload_progress.setVisibility(View.VISIBLE);
                        Button reload = (Button) loadingLayout.findViewById(R.id.reload_button);
                        reload.setVisibility(View.INVISIBLE);
                        getCartData();
                    }
                });
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, and the fragment system attaches it. Later lookups in this
        // class go through getActivity().findViewById, except getsalesInfo, which uses getView().
        return inflater.inflate(R.layout.fragment_shoppingcart, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The steps below run in a required order. The receiver is registered, the layout is sized
        // and the title bar is set up. The queue is created before initAreaOptions, which loads
        // the area code. Only then is the first cart load started.
        super.onActivityCreated(savedInstanceState);

        // Handles the "notShoppingCart" broadcast by leaving edit mode in the same way onEdit
        // does. Each row whose amount is at most its stock is checked. A shop is checked if any of
        // its rows was checked, and select-all is checked if any shop was. The total is then
        // recomputed and the normal bottom bar restored.
        receiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                isEdited = false;
                Button editButton = (Button) getActivity().findViewById(R.id.title_right_button);
                LinearLayout showWhenUnEditable = (LinearLayout) getActivity().findViewById(R.id.showWhenUnEditable);
                LinearLayout showWhenEditable = (LinearLayout) getActivity().findViewById(R.id.showWhenEditable);
                editButton.setText("编辑");
                CheckBox selectAll = (CheckBox) getActivity().findViewById(R.id.selectAll);
                ImageView selectAllView = (ImageView) getActivity().findViewById(R.id.selectAllView);
                boolean allShopUnable = true;
                LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
                for (int i = 0; i < body.getChildCount(); i++)
                {
                    LinearLayout shop = (LinearLayout) body.getChildAt(i);
                    LinearLayout goods = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                    LogUtils.i("商品子类", "" + goods.getChildCount());
                    boolean allUnable = true;
                    for (int j = 0; j < goods.getChildCount(); j++)
                    {
                        LinearLayout oneGoods = (LinearLayout) goods.getChildAt(j);
                        TextView productNum = (TextView) oneGoods.findViewById(R.id.product_num);
                        // Amount and stock are read back from the TextViews filled by
                        // cartDetailListener. For example, amount 3 with stock 5 gets checked. A
                        // non-numeric text would throw NumberFormatException out of onReceive.
                        int pNum = Integer.parseInt(productNum.getText().toString());
                        TextView tv_stock = (TextView) oneGoods.findViewById(R.id.tv_goods_stock);
                        int sNum = Integer.parseInt(tv_stock.getText().toString());
                        if (pNum <= sNum)
                        {
                            CheckBox cb_goods = (CheckBox) oneGoods.findViewById(R.id.cb_shoppingcart_goods);
                            cb_goods.setChecked(true);
                            ImageView iv_goods = (ImageView) oneGoods.findViewById(R.id.iv_shoppingcart_check_goods);
                            iv_goods.setImageResource(R.mipmap.common_checked_box);

                            allUnable = false;
                        }
                    }
                    if (!allUnable)
                    {
                        CheckBox cb_shop = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
                        cb_shop.setChecked(true);
                        ImageView iv_shop = (ImageView) shop.findViewById(R.id.iv_shoppingcart_check_shop);
                        iv_shop.setImageResource(R.mipmap.common_checked_box);

                        allShopUnable = false;
                    }
                }
                if (!allShopUnable)
                {
                    selectAll.setChecked(true);
                    selectAllView.setImageResource(R.mipmap.common_checked_box);
                }
                countAll(getActivity());
                showWhenUnEditable.setVisibility(View.VISIBLE);
                showWhenEditable.setVisibility(View.GONE);

            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notShoppingCart");
        // The filter matches only the "notShoppingCart" action. The receiver is registered against
        // the activity, which is why onDestroy unregisters it through getActivity().
        getActivity().registerReceiver(receiver, intentFilter);

        c = getActivity();

        moreSales = (Button) getActivity().findViewById(R.id.shoppingcart_more_sales);
        // Connectivity is checked only once, here. When online, the button opens HotsaleActivity.
        // When offline, it retries getsalesInfo, whose first successful response rebinds the
        // button to HotsaleActivity.
        if (SystemUtil.isNetworkConnected(getActivity()))
        {
            moreSales.setText("点击查看更多");
            moreSales.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LogUtils.i("点击事件", "click_start_activity");
                    Intent intent = new Intent(getActivity(), HotsaleActivity.class);
                    startActivity(intent);
                }
            });
        } else
        {
            moreSales.setText("点击重新加载");
            moreSales.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LogUtils.i("点击事件", "click_reload");
                    getsalesInfo();
                }
            });
        }

        // The loading layout fills the screen height minus the title bar, the bottom bar and 25dp.
        // For example, a 1920px screen with a 150px head, a 140px bottom and 25dp converted by
        // dip2px to 75px gives 1920 - 150 - 140 - 75 = 1555px.
        int screenHeight = ImageResolutionUtil.getWindowHeight(getActivity());
        RelativeLayout pageHead = (RelativeLayout) getActivity().findViewById(R.id.logistics_head_layout);
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredHeight returns a usable value
        // before the first layout pass has happened.
        pageHead.measure(0, 0);
        int headHeight = pageHead.getMeasuredHeight();
        LinearLayout pageBottom = (LinearLayout) getActivity().findViewById(R.id.app_buttom);
        pageBottom.measure(0, 0);
        int bottomHeight = pageBottom.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, screenHeight - headHeight - bottomHeight
            - ImageResolutionUtil.dip2px(getActivity(), 25));
        loadingLayout = getActivity().findViewById(R.id.loading_layout);
        loadingLayout.setLayoutParams(params);

        View back = getActivity().findViewById(R.id.back);
        back.setVisibility(View.GONE);
        View image_back = getActivity().findViewById(R.id.image_back);
        image_back.setVisibility(View.GONE);
        TextView title_muddle_text = (TextView) getActivity().findViewById(R.id.title_muddle_text);
        title_muddle_text.setText("购物车");
        Button title_right_button = (Button) getActivity().findViewById(R.id.title_right_button);
        title_right_button.setText("编辑");
        // The title's right button toggles edit mode through onEdit. onEdit receives the clicked
        // view and casts it back to a Button to change its label.
        title_right_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onEdit(view);
            }
        });
        cart_scroll_body = (PullToRefreshScrollView) getActivity().findViewById(R.id.cart_scroll_body);
        // Only pull-down does anything: it reloads the cart. The pull-up callback is empty.
        cart_scroll_body.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                getCartData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {

            }
        });
        // Created before initAreaOptions and before the first getCartData, both of which can lead
        // to requests being added to it.
        queue = Volley.newRequestQueue(getActivity());
        ImageView selectAllView = (ImageView) getActivity().findViewById(R.id.selectAllView);
        selectAllView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onSelectAll();
            }
        });
        TextView toGenerateOrder = (TextView) getActivity().findViewById(R.id.toGenerateOrder);
        toGenerateOrder.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onGenerateOrder();
            }
        });
        // Must precede the first load, because loadDefaultArea, called at its end, sets
        // currentAreaCode, which getCartData sends as areaid.
        initAreaOptions();
        // When FreshUtil reports isReCreated, the cart is fetched afresh. Otherwise the flag is
        // set back to true and the JSON returned by FreshUtil.getShoppingData is rendered through
        // cartDetailListener without a request. loadCartDataComplete then shows the cart views.
        // cartDetailListener passes every response it handles to setShoppingData, and the coupon
        // and plan clicks set isReCreated to false before leaving.
        if (FreshUtil.isReCreated())
        {
            getCartData();

        } else
        {
            FreshUtil.setIsReCreated(true);
            cartDetailListener.onResponse(FreshUtil.getShoppingData());
            loadCartDataComplete();
        }
        TextView selectArea = (TextView) getActivity().findViewById(R.id.selectArea);
        selectArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens the three-column area picker. Its selection listener, installed in
                // initAreaOptions, stores the new area and reloads the cart.
                pvOptions.show();
            }
        });
        TextView delete = (TextView) getActivity().findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                deleteProductFromCart();
            }
        });
        TextView login = (TextView) getActivity().findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // An empty customer ID is treated as not logged in throughout this class. Here
                // that opens LoginActivity; otherwise the cart is simply reloaded.
                String custId = SystemUtil.getCustomerID(getActivity());
                if ("".equals(custId))
                {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else
                {
                    getCartData();
                }
            }
        });
        TextView mark = (TextView) getActivity().findViewById(R.id.mark);
        mark.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Collecting goes through a confirmation dialog first, because the collect flow
                // also removes the chosen goods from the cart.
                DialogUtil.showCustomMsgDialog(getActivity(), "收藏商品会将该商品从购物车移除，确认收藏？", new DialogListener()
                {
                    @Override
                    public void onClick()
                    {
                        onMarkProduct();
                    }
                });

            }
        });
    }

    /**
     * Creates the static picker from the province, city and area lists from AreaUtil, with no
     * cyclic scrolling and the first option preselected. Its listener turns a choice into
     * currentAreaCode, persists it and reloads. loadDefaultArea then restores any earlier choice.
     */
    private void initAreaOptions()
    {
        pvOptions = new OptionsPickerView(getActivity(), 3);
        pvOptions.setPicker(AreaUtil.getProvinceList("province"), AreaUtil.getProvinceList("city"),
            AreaUtil.getProvinceList("area"), true);
        pvOptions.setTitle("选择地区");
        pvOptions.setCyclic(false, false, false, false);
        pvOptions.setSelectOptions(0);
        // 设置三个选项的选中事件
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
        {
            @Override
            public void onOptionsSelect(JSONObject option1, JSONObject option2, JSONObject option3, JSONObject option4)
            {
                // The third column's "code" becomes the area code. A missing or non-numeric code
                // makes Integer.parseInt throw inside the listener.
                currentAreaCode = Integer.parseInt(option3.optString("code"));
                LogUtils.i("areaCode", "" + currentAreaCode);
                TextView areaView = (TextView) getActivity().findViewById(R.id.selectArea);
                // Names are joined with two spaces, the same layout as the default name in
                // loadDefaultArea. Storing both the name and the id under "defaultArea" is what
                // lets loadDefaultArea restore this choice on the next start.
                String str = option1.optString("name") + "  " + option2.optString("name") + "  "
                    + option3.optString("name");
                areaView.setText(str);
                // 存储当前选择的地区
                SharedPreferences preferences = getActivity().getSharedPreferences("defaultArea", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("defaultAreaName", str);
                editor.putString("defaultAreaId", "" + currentAreaCode);
                Log.i("putdefaultAreaId1", "" + currentAreaCode);
                editor.apply();

                // The cart is reloaded because prices and stock are requested per areaid.
                getCartData();
            }
        });
        loadDefaultArea();
    }

    /**
     * Switches the screen to the empty-cart state. It hides the area bar, the bottom bar, the cart
     * body, the edit button and the loading layout. The not-logged-in block is shown only when the
     * customer ID is empty, so a guest with an empty cart sees the login prompt.
     */
    private void showWhenCartEmpty()
    {
        LinearLayout showSelectArea = (LinearLayout) getActivity().findViewById(R.id.showSelectArea);
        showSelectArea.setVisibility(View.GONE);
        RelativeLayout cart_buttom = (RelativeLayout) getActivity().findViewById(R.id.cart_buttom);
        cart_buttom.setVisibility(View.GONE);
        LinearLayout cart_body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
        cart_body.setVisibility(View.GONE);
        Button editButton = (Button) getActivity().findViewById(R.id.title_right_button);
        editButton.setVisibility(View.GONE);
        View loadingLayout = getActivity().findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);

        ImageResolutionUtil.getWindowHeight(getActivity());
        RelativeLayout pageHead = (RelativeLayout) getActivity().findViewById(R.id.logistics_head_layout);
        pageHead.measure(0, 0);
        pageHead.getMeasuredHeight();
        LinearLayout pageBottom = (LinearLayout) getActivity().findViewById(R.id.app_buttom);
        pageBottom.measure(0, 0);
        pageBottom.getMeasuredHeight();

        // A logged-in customer has nothing to log into, so the block is hidden. A guest sees it.
        String custId = SystemUtil.getCustomerID(getActivity());
        if (!"".equals(custId))
        {
            RelativeLayout didntLogin = (RelativeLayout) getActivity().findViewById(R.id.didntLogin);
            didntLogin.setVisibility(View.GONE);
        } else
        {
            RelativeLayout didntLogin = (RelativeLayout) getActivity().findViewById(R.id.didntLogin);
            didntLogin.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the loading state first and then takes one of three paths. A logged-in customer's cart
     * is requested by custid and areaid. A guest with local items sends them to
     * addCartWithoutLogin so the server returns priced rows. A guest with an empty local cart gets
     * the empty layout at once. Both requests answer into cartDetailListener. getsalesInfo sits
     * after the try, so recommendations reload on every path, including a JSONException.
     */
    public void getCartData()
    {

        try
        {
            loadingCartData();
            String custId = SystemUtil.getCustomerID(getActivity());
            if (!"".equals(custId))
            {
                String URL = SystemUtil.addOauthOnURL(getActivity(),
                    "http://mall-api.example/appNewCart/AppNewCart!showOneCustCartDetailList?");
                URL += "&custid=" + custId + "&areaid=" + currentAreaCode;
                LogUtils.i("获取购物车内容", URL);
                JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null, cartDetailListener,
                    errorListener());
                request.setRetryPolicy(VolleyUtil.retryPolicy);
                queue.add(request);
            } else
            {
                // Guest carts are stored as a JSON array under "cartChildItemArr". Each entry has
                // childId, childItemAmount and an optional services array of serviceId and
                // serviceAmount. The "[]" default makes a missing key an empty cart.
                SharedPreferences preferences = getActivity().getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                JSONArray cartData = new JSONArray(cartChildItemArr);
                LogUtils.i("本地数据", cartData.toString());
                if (cartData.length() > 0)
                {
                    String childidarr = "";
                    String childitemamountarr = "";
                    String serviceinfo = "";
                    // Worked example: entries {childId A, amount 2, services [s1:1]} and {childId
                    // B, amount 1, no services} give childidarr "A,B,", childitemamountarr "2,1,"
                    // and serviceinfo "s1:1;null;" before the trailing separators are cut.
                    for (int i = 0; i < cartData.length(); i++)
                    {
                        JSONObject jsonObject = cartData.optJSONObject(i);
                        childidarr += jsonObject.optString("childId") + ",";
                        childitemamountarr += jsonObject.optInt("childItemAmount") + ",";

                        JSONArray servicelist = jsonObject.optJSONArray("services");
                        if (servicelist != null && servicelist.length() > 0)
                        {
                            for (int j = 0; j < servicelist.length(); j++)
                            {
                                JSONObject service = servicelist.optJSONObject(j);
                                String serviceid = service.optString("serviceId");
                                int serviceamount = service.optInt("serviceAmount");
                                serviceinfo += serviceid + ":" + serviceamount + ";";
                            }
                        } else
                        {
                            // An entry without services still adds one "null" token, so every cart
                            // entry contributes at least one token to the service list.
                            serviceinfo += "null" + ";";
                        }
                    }
                    // Each substring drops the last separator. The strings cannot be empty at this
                    // point because the array has at least one entry, and each entry appended at
                    // least one separator to every list.
                    String URL = "http://mall-api.example/appNewCart/AppNewCart!addCartWithoutLogin?areaid="
                        + currentAreaCode + "&productidsarr=" + childidarr.substring(0, childidarr.length() - 1)
                        + "&productamountarr="
                        + childitemamountarr.substring(0, childitemamountarr.length() - 1) + "&servicemsgsarr="
                        + serviceinfo.substring(0, serviceinfo.length() - 1);
                    LogUtils.i("获取购物车内容", URL);
                    JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null,
                        cartDetailListener, errorListener());
                    request.setRetryPolicy(VolleyUtil.retryPolicy);
                    queue.add(request);
                } else
                {
                    // Same reset as cartDetailListener's empty branch: the empty view is shown,
                    // edit mode is dropped, the refresh spinner is ended, the edit button is
                    // hidden and the badge is set to 0.
                    TextView cartNum = (TextView) getActivity().findViewById(R.id.cartNum);
                    LinearLayout ll_empty = (LinearLayout) getActivity().findViewById(R.id.showWhenCartEmpty);
                    ll_empty.setVisibility(View.VISIBLE);
                    showWhenCartEmpty();
                    isEdited = false;
                    cart_scroll_body.onRefreshComplete();
                    Button editButton = (Button) getActivity().findViewById(R.id.title_right_button);
                    editButton.setText("编辑");
                    editButton.setVisibility(View.INVISIBLE);
                    LinearLayout showWhenUnEditable = (LinearLayout) getActivity().findViewById(
                        R.id.showWhenUnEditable);
                    LinearLayout showWhenEditable = (LinearLayout) getActivity().findViewById(R.id.showWhenEditable);
                    showWhenUnEditable.setVisibility(View.VISIBLE);
                    showWhenEditable.setVisibility(View.GONE);

                    cartNum.setText("0");
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        getsalesInfo();
    }

    /**
     * Updates the cart badge from a showOneCustCartProductNum reply. Only status 0 is used, and
     * "response" is read as an int. The activity null check covers replies that arrive after the
     * fragment is detached. Exceptions are swallowed.
     */
    private Response.Listener<JSONObject> cartSumListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject jsonObject)
        {
            try
            {
                int status = jsonObject.optInt("status");
                LogUtils.i("status", "" + status);
                if (status == 0)
                {
                    Activity activity = getActivity();
                    if (activity != null)
                    {
                        TextView cartNum = (TextView) activity.findViewById(R.id.cartNum);
                        String str = "" + jsonObject.optInt("response");
                        cartNum.setText(str);
                    }

                }
            } catch (Exception e)
            {
            }

        }
    };

    /**
     * Renders a cart reply. Every reply, including failures, is first handed to
     * FreshUtil.setShoppingData. Status 0 with an empty array shows the empty layout. A non-empty
     * array rebuilds cart_body from scratch, with one shop row per element, goods rows inside it
     * and service rows inside each goods row. Other statuses toast the server description. An
     * exception during the build is printed and leaves the partly built body in place.
     */
    private Response.Listener<JSONObject> cartDetailListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject jsonObject)
        {
            // 将购物车里的内容缓存起来
            FreshUtil.setShoppingData(jsonObject);
            try
            {
                LogUtils.i("购物车", "" + jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0)
                {
                    try
                    {
                        JSONArray response = jsonObject.optJSONArray("response");
                        // The reply can arrive after the fragment has left its activity. In that
                        // case nothing is drawn, but the data has already been cached above.
                        if (getActivity() != null)
                        {
                            TextView cartNum = (TextView) getActivity().findViewById(R.id.cartNum);
                            LinearLayout ll_empty = (LinearLayout) getActivity().findViewById(R.id.showWhenCartEmpty);
                            if (response.length() == 0)
                            {
                                ll_empty.setVisibility(View.VISIBLE);
                                showWhenCartEmpty();
                                isEdited = false;
                                cart_scroll_body.onRefreshComplete();
                                Button editButton = (Button) getActivity().findViewById(R.id.title_right_button);
                                editButton.setText("编辑");
                                editButton.setVisibility(View.INVISIBLE);
                                LinearLayout showWhenUnEditable = (LinearLayout) getActivity().findViewById(
                                    R.id.showWhenUnEditable);
                                LinearLayout showWhenEditable = (LinearLayout) getActivity().findViewById(
                                    R.id.showWhenEditable);
                                showWhenUnEditable.setVisibility(View.VISIBLE);
                                showWhenEditable.setVisibility(View.GONE);

                                cartNum.setText("0");
                            } else
                            {
                                ll_empty.setVisibility(View.GONE);
                                LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
                                // The body is cleared so that each reply replaces the previous
                                // rows instead of appending to them.
                                body.removeAllViews();
                                CheckBox allCheck = (CheckBox) getActivity().findViewById(R.id.selectAll);
                                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                                for (int i = 0; i < response.length(); i++)
                                {
                                    JSONObject jsonShop = (JSONObject) response.get(i);// 每个商品套装的json
                                    int max;
                                    // The value "unlimited" maps to -1, which the quantity logic
                                    // below reads as no purchase limit. Any other value must parse
                                    // as an int; otherwise the exception ends the whole rebuild in
                                    // the outer catch.
                                    String maxNum = jsonShop.optString("maxAmount");
                                    if (maxNum.equals("unlimited"))
                                    {
                                        max = -1;
                                    } else
                                    {
                                        max = Integer.parseInt(jsonShop.optString("maxAmount"));
                                    }
                                    final LinearLayout ll_shop = (LinearLayout) layoutInflater.inflate(
                                        R.layout.shoppingcart_shop, body, false);
                                    ImageView iv_shop_check = (ImageView) ll_shop
                                        .findViewById(R.id.iv_shoppingcart_check_shop);
                                    // The icon is the tap target, and checkShop flips the hidden
                                    // shop CheckBox that the other scans read.
                                    iv_shop_check.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            checkShop(ll_shop);
                                        }
                                    });
                                    String shopName = jsonShop.optString("storeName");
                                    jsonShop.optString("storeId");
                                    final ArrayList<Coupon> couponlist;
                                    final ArrayList<ProPlan> planlist;

                                    JSONArray couponType = jsonShop.optJSONArray("couponType");// 优惠券
                                    JSONArray planMapList = jsonShop.optJSONArray("planMapList");// 购物方案
                                    TextView tv_plan = (TextView) ll_shop.findViewById(R.id.tv_plan);
                                    TextView tv_separator = (TextView) ll_shop.findViewById(R.id.tv_separator);
                                    TextView tv_coupon = (TextView) ll_shop.findViewById(R.id.tv_coupon);
                                    // 是否存在优惠券与购物方案
                                    boolean hasCoupon = true;
                                    boolean hasPlan = true;
                                    // A null or empty array counts as absent. Either one missing
                                    // also hides the separator between the plan and coupon labels.
                                    if (couponType == null || couponType.length() < 1)
                                        hasCoupon = false;
                                    if (planMapList == null || planMapList.length() < 1)
                                        hasPlan = false;
                                    if (!hasCoupon)
                                    {
                                        tv_coupon.setText("");
                                        tv_separator.setVisibility(View.INVISIBLE);
                                    }
                                    couponlist = new ArrayList<Coupon>();
                                    Log.i("couponType", String.valueOf(couponType));
                                    // The hasCoupon condition in the loop guard keeps couponType
                                    // from being dereferenced when it is null.
                                    for (int j = 0; hasCoupon && j < couponType.length(); j++)
                                    {
                                        String id, limit, num, start, name, value, end, type;
                                        JSONObject coupon = couponType.optJSONObject(j);
                                        if (coupon != null)
                                        {
                                            id = coupon.optString("id");
                                            limit = coupon.optString("useLimit");
                                            num = coupon.optString("number");
                                            start = coupon.optString("createDate");
                                            name = coupon.optString("type");
                                            type = coupon.optString("series_type");
                                            // The value field depends on series_type. "discount"
                                            // reads "discount", "satisfy" reads "reduce", and any
                                            // other type reads "denominationId".
                                            if (type.equals("discount"))
                                            {
                                                value = coupon.optString("discount");
                                            } else if (type.equals("satisfy"))
                                            {
                                                value = coupon.optString("reduce");
                                            } else
                                            {
                                                value = coupon.optString("denominationId");
                                            }

                                            end = coupon.optString("expireDate");
                                            Coupon c = new Coupon(id, limit, num, start, name, value, type, end);
                                            couponlist.add(c);
                                        }

                                    }

                                    // Before leaving, isReCreated is set to false and
                                    // LeftResumeTime to 2. If the fragment is recreated,
                                    // onActivityCreated replays the cached reply instead of
                                    // fetching. onResume skips two reloads: 2 becomes 1, then 0,
                                    // and only the third resume calls getCartData. Request code 1
                                    // is what onActivityResult matches.
                                    tv_coupon.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            FreshUtil.setIsReCreated(false);
                                            FreshUtil.setLeftResumeTime(2);
                                            Intent i = new Intent(getActivity(), SubCouponActivity.class);
                                            i.putExtra("couponlist", couponlist);
                                            startActivityForResult(i, 1);
                                            getActivity().overridePendingTransition(R.anim.activity_open, 0);
                                        }
                                    });
                                    if (!hasPlan)
                                    {
                                        tv_plan.setText("");
                                        tv_separator.setVisibility(View.INVISIBLE);
                                    }
                                    planlist = new ArrayList<ProPlan>();
                                    for (int j = 0; hasPlan && j < planMapList.length(); j++)
                                    {
                                        String start, end, description, sellerName;
                                        JSONObject plan = planMapList.optJSONObject(j);
                                        if (plan != null)
                                        {
                                            start = plan.optString("start");
                                            end = plan.optString("end");
                                            description = plan.optString("description");
                                            sellerName = plan.optString("sellerName");
                                            ProPlan p = new ProPlan(start, end, description, sellerName);
                                            planlist.add(p);
                                            // The listener is set again for every plan in the
                                            // list, but each copy opens SubPlanActivity with the
                                            // same planlist, so the last assignment behaves like
                                            // all the others.
                                            tv_plan.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    FreshUtil.setIsReCreated(false);
                                                    FreshUtil.setLeftResumeTime(2);
                                                    Intent i = new Intent(getActivity(), SubPlanActivity.class);
                                                    i.putExtra("planlist", planlist);
                                                    startActivity(i);
                                                    getActivity().overridePendingTransition(R.anim.activity_open, 0);
                                                }
                                            });
                                        }

                                    }

                                    TextView tv_shop_name = (TextView) ll_shop
                                        .findViewById(R.id.tv_shoppingcart_shop_name);
                                    tv_shop_name.setText(shopName);
                                    ImageView store_logo = (ImageView) ll_shop.findViewById(R.id.store_logo);
                                    // A storeType of "1" shows R.drawable.ziying, and any other
                                    // value shows R.drawable.disanfang.
                                    if (jsonShop.optString("storeType").equals("1"))
                                    {
                                        store_logo.setImageResource(R.drawable.ziying);
                                    } else
                                    {
                                        store_logo.setImageResource(R.drawable.disanfang);
                                    }

                                    LinearLayout ll_in_shop = (LinearLayout) ll_shop
                                        .findViewById(R.id.ll_shoppingcart_goods);
                                    // goodsList must be present, because the log call dereferences
                                    // it. Rows are built only when the first entry has a non-empty
                                    // title; otherwise the shop is added with no goods.
                                    JSONArray goodsList = jsonShop.optJSONArray("oneAppShopCartDetailList");
                                    LogUtils.i("goodsList ", goodsList.toString());
                                    if (goodsList.length() > 0)
                                    {
                                        String titleAttr = ((JSONObject) goodsList.get(0)).optString("title");
                                        if (!titleAttr.equals(""))
                                        {
                                            for (int j = 0; j < goodsList.length(); j++)
                                            {
                                                JSONObject jsonGoods = (JSONObject) goodsList.get(j);
                                                LogUtils.i("Goods", jsonGoods.toString());
                                                final String installStatus = jsonGoods.optString("installStatus");
                                                String goodsStatus = jsonGoods.optString("status");
                                                final LinearLayout ll_goods = (LinearLayout) layoutInflater.inflate(
                                                    R.layout.shoppingcart_goods, ll_shop, false);
                                                TextView sta = (TextView) ll_goods.findViewById(R.id.tv_goods_status);
                                                // The raw status is kept in a TextView so that
                                                // onGenerateOrder can refuse rows whose status is
                                                // "-1". The same value shows iv_goods_xiajia here.
                                                sta.setText(goodsStatus);
                                                if (goodsStatus.equals("-1"))
                                                {
                                                    ImageView xiajia = (ImageView) ll_goods
                                                        .findViewById(R.id.iv_goods_xiajia);
                                                    xiajia.setVisibility(View.VISIBLE);

                                                }
                                                // 商品数量修改前提抽取出来
                                                TextView tv_minus_product = (TextView) ll_goods
                                                    .findViewById(R.id.minusProduct);
                                                TextView tv_plus_product = (TextView) ll_goods
                                                    .findViewById(R.id.plusProduct);

                                                ImageView iv_goods_check = (ImageView) ll_goods
                                                    .findViewById(R.id.iv_shoppingcart_check_goods);
                                                iv_goods_check.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        checkGoods(ll_goods);
                                                    }
                                                });
                                                // The ids are parked in TextViews for later scans.
                                                // tv_goods_detail_id feeds the logged-in delete, the
                                                // collect removal and the order. tv_goods_id
                                                // (chitemId) feeds the guest delete, the collect
                                                // request and the detail page.
                                                final String cartDetailId = jsonGoods.optString("cartDetailId");
                                                final TextView tv_cart_detail_id = (TextView) ll_goods
                                                    .findViewById(R.id.tv_goods_detail_id);
                                                tv_cart_detail_id.setText(cartDetailId);

                                                TextView goodsSingle = (TextView) ll_goods
                                                    .findViewById(R.id.tv_goods_single_price);
                                                String goodsSinglePrice = jsonGoods.optString("price");
                                                goodsSingle.setText(goodsSinglePrice);

                                                final String goodsId = jsonGoods.optString("chitemId");
                                                TextView goods_id = (TextView) ll_goods.findViewById(R.id.tv_goods_id);
                                                goods_id.setText(goodsId);

                                                LinearLayout ll_to_detail = (LinearLayout) ll_goods
                                                    .findViewById(R.id.ll_click_to_detail);
                                                ll_to_detail.setOnClickListener(new View.OnClickListener()
                                                {
                                                    public void onClick(View v)
                                                    {
                                                        Intent i = new Intent(getActivity(), DetailPageActivity.class);
                                                        i.putExtra("childItemId", goodsId);
                                                        startActivity(i);
                                                    }
                                                });
                                                TextView goodsTitle = (TextView) ll_goods.findViewById(R.id.tv_goods_title);
                                                String title = jsonGoods.optString("title");
                                                goodsTitle.setText(title);

                                                TextView goodseExplain = (TextView) ll_goods
                                                    .findViewById(R.id.tv_goods_explain);
                                                String explain = jsonGoods.optString("attribute");
                                                goodseExplain.setText(explain);

                                                TextView goodsTotlePrice = (TextView) ll_goods
                                                    .findViewById(R.id.tv_goods_totle_price);
                                                // This total, and not the unit price, is what
                                                // countAll adds up for a checked row, so it must
                                                // parse as a double.
                                                String totlePrice = jsonGoods.optString("totalProductPrice");
                                                goodsTotlePrice.setText(totlePrice);

                                                final TextView leak_storage = (TextView) ll_goods
                                                    .findViewById(R.id.tv_out_invoice);
                                                leak_storage.setVisibility(View.INVISIBLE);

                                                final TextView productNum = (TextView) ll_goods
                                                    .findViewById(R.id.product_num);
                                                final String num = jsonGoods.optString("amount");
                                                productNum.setText(num);

                                                final JSONArray serviceList = jsonGoods.optJSONArray("servicesMapList");
                                                // Stock is parsed once for the button logic and also
                                                // written to tv_goods_stock. checkGoods, checkShop,
                                                // onSelectAll, onEdit and onGenerateOrder compare
                                                // the amount text against it.
                                                final int storage = Integer.parseInt(jsonGoods.optString("stock"));
                                                TextView tv_stock = (TextView) ll_goods
                                                    .findViewById(R.id.tv_goods_stock);
                                                tv_stock.setText(storage + "");

                                                final int pNum = Integer.parseInt(num);
                                                // A tap on the amount opens a digits-only dialog.
                                                // setContentView is called after show() so that the
                                                // custom layout replaces the dialog's built-in
                                                // content. The window width is four fifths of the
                                                // display, computed with integer division first:
                                                // width 1080 gives (1080 / 5) * 4 = 864.
                                                productNum.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        // 点击数量进行编辑
                                                        View dialogView = LayoutInflater.from(getActivity()).inflate(
                                                            R.layout.dialog_edit, null);
                                                        final AlertDialog myDialog = new AlertDialog.Builder(
                                                            getActivity()).create();
                                                        myDialog.setView(getActivity().getLayoutInflater().inflate(
                                                            R.layout.dialog_edit, null));
                                                        myDialog.show();
                                                        myDialog.getWindow().setContentView(dialogView);
                                                        WindowManager manager = getActivity().getWindowManager();
                                                        Window window = myDialog.getWindow();
                                                        Display display = manager.getDefaultDisplay();
                                                        int width = display.getWidth();
                                                        window.setLayout((width / 5) * 4, LayoutParams.WRAP_CONTENT);
                                                        final EditText et_msg = (EditText) dialogView
                                                            .findViewById(R.id.et_msg);
                                                        et_msg.setKeyListener(DigitsKeyListener
                                                            .getInstance("0123456789"));
                                                        et_msg.setHint("请输入商品数量");
                                                        TextView notice = (TextView) dialogView
                                                            .findViewById(R.id.tv_dialog_notice);
                                                        notice.setText("修改商品数量");
                                                        TextView ok = (TextView) dialogView.findViewById(R.id.ok);
                                                        ok.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                myDialog.dismiss();
                                                                // Empty input and a plain "0" are ignored. Any other
                                                                // value is written into the amount text at once and
                                                                // then handed, with the row, service list, area,
                                                                // stock, limit and cart detail id, to
                                                                // ChangeProductNum.
                                                                if (!TextUtils.isEmpty(et_msg.getText().toString())
                                                                    && !et_msg.getText().toString().equals("0"))
                                                                {
                                                                    productNum.setText(et_msg.getText().toString());
                                                                    ChangeProductNum cpn = new ChangeProductNum(
                                                                        getActivity(), ll_goods, true, et_msg.getText()
                                                                            .toString(), true, serviceList,
                                                                        currentAreaCode, storage, max, cartDetailId);
                                                                    cpn.change();
                                                                }

                                                            }
                                                        });
                                                        TextView no = (TextView) dialogView.findViewById(R.id.no);
                                                        no.setOnClickListener(new View.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(View v)
                                                            {
                                                                myDialog.dismiss();

                                                            }
                                                        });

                                                    }
                                                });
                                                // The minus button is disabled at an amount of 1 or
                                                // less, so the amount cannot be stepped down to 0
                                                // here.
                                                if (pNum <= 1)
                                                {
                                                    tv_minus_product.setEnabled(false);
                                                } else
                                                {
                                                    tv_minus_product.setEnabled(true);
                                                }
                                                // With a limit set, plus stays enabled only while
                                                // the amount is below both the limit and the stock.
                                                // With max 5 and stock 3, amount 3 shows the
                                                // stock-reached label on white. Amount 4 is over
                                                // stock: the row is greyed and unchecked. With max 5
                                                // and stock 10, amount 5 shows the maximum label.
                                                if (max != -1)
                                                {
                                                    // 有限制
                                                    if (!(pNum < max && pNum < storage))
                                                    {
                                                        tv_plus_product.setEnabled(false);
                                                        if (pNum == storage)
                                                        {
                                                            leak_storage.setText("已达库存");
                                                            leak_storage.setVisibility(View.VISIBLE);
                                                            ll_goods.setBackgroundColor(getResources().getColor(
                                                                R.color.white));
                                                            ImageView iv_shoppingcart_check_goods = (ImageView) ll_goods
                                                                .findViewById(R.id.iv_shoppingcart_check_goods);
                                                            iv_shoppingcart_check_goods.setClickable(true);
                                                        } else if (pNum > storage)
                                                        {
                                                            leak_storage.setText("超出库存");
                                                            leak_storage.setVisibility(View.VISIBLE);
                                                            ll_goods.setBackgroundColor(getResources().getColor(
                                                                R.color.unable));
                                                            CheckBox goodsCheck = (CheckBox) ll_goods
                                                                .findViewById(R.id.cb_shoppingcart_goods);
                                                            goodsCheck.setChecked(false);
                                                            ImageView iv_shoppingcart_check_goods = (ImageView) ll_goods
                                                                .findViewById(R.id.iv_shoppingcart_check_goods);
                                                            iv_shoppingcart_check_goods
                                                                .setImageResource(R.mipmap.common_check_box);
                                                        } else
                                                        {
                                                            leak_storage.setText("最大数量");
                                                            leak_storage.setVisibility(View.VISIBLE);
                                                        }
                                                    } else
                                                    {
                                                        ll_goods.setBackgroundColor(getResources().getColor(
                                                            R.color.white));
                                                        ImageView iv_shoppingcart_check_goods = (ImageView) ll_goods
                                                            .findViewById(R.id.iv_shoppingcart_check_goods);
                                                        iv_shoppingcart_check_goods.setClickable(true);
                                                        tv_plus_product.setEnabled(true);
                                                        leak_storage.setVisibility(View.INVISIBLE);
                                                    }

                                                } else
                                                {
                                                    // 无限制
                                                    if (pNum == storage)
                                                    {
                                                        tv_plus_product.setEnabled(false);
                                                        leak_storage.setText("已达库存");
                                                        leak_storage.setVisibility(View.VISIBLE);
                                                        ll_goods.setBackgroundColor(getResources().getColor(
                                                            R.color.white));
                                                        ImageView iv_shoppingcart_check_goods = (ImageView) ll_goods
                                                            .findViewById(R.id.iv_shoppingcart_check_goods);
                                                        iv_shoppingcart_check_goods.setClickable(true);
                                                    } else if (pNum > storage)
                                                    {
                                                        tv_plus_product.setEnabled(false);
                                                        leak_storage.setText("超出库存");
                                                        ll_goods.setBackgroundColor(getResources().getColor(
                                                            R.color.unable));
                                                        CheckBox goodsCheck = (CheckBox) ll_goods
                                                            .findViewById(R.id.cb_shoppingcart_goods);
                                                        goodsCheck.setChecked(false);
                                                        ImageView iv_shoppingcart_check_goods = (ImageView) ll_goods
                                                            .findViewById(R.id.iv_shoppingcart_check_goods);
                                                        iv_shoppingcart_check_goods
                                                            .setImageResource(R.mipmap.common_check_box);
                                                    } else
                                                    {
                                                        ll_goods.setBackgroundColor(getResources().getColor(
                                                            R.color.white));
                                                        ImageView iv_shoppingcart_check_goods = (ImageView) ll_goods
                                                            .findViewById(R.id.iv_shoppingcart_check_goods);
                                                        iv_shoppingcart_check_goods.setClickable(true);
                                                        tv_plus_product.setEnabled(true);
                                                        leak_storage.setVisibility(View.INVISIBLE);
                                                    }
                                                }

                                                // Both step buttons disable themselves before the
                                                // change is sent, so further taps on the same button
                                                // are ignored while the ChangeProductNum change is
                                                // under way. The two listeners differ in the boolean
                                                // passed to ChangeProductNum.
                                                tv_minus_product.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        v.setEnabled(false);
                                                        ChangeProductNum cpn = new ChangeProductNum(getActivity(),
                                                            ll_goods, false, null, false, serviceList,
                                                            currentAreaCode, storage, max, cartDetailId);
                                                        cpn.change();
                                                    }
                                                });
                                                tv_plus_product.setOnClickListener(new View.OnClickListener()
                                                {
                                                    @Override
                                                    public void onClick(View v)
                                                    {
                                                        v.setEnabled(false);
                                                        ChangeProductNum cpn = new ChangeProductNum(getActivity(),
                                                            ll_goods, false, null, true, serviceList, currentAreaCode,
                                                            storage, max, cartDetailId);
                                                        cpn.change();
                                                    }
                                                });
                                                ImageView goodsImageView = (ImageView) ll_goods
                                                    .findViewById(R.id.iv_goods_picture);
                                                String goodsImage = jsonGoods.optString("imagePath");

                                                // Each goods row starts its own download thread. The
                                                // bitmap returns through handler. If the download
                                                // throws IOException, no message is sent and the
                                                // picture keeps its layout default.
                                                MyThread m = new MyThread(goodsImage, goodsImageView);
                                                m.start();
                                                // Service rows are built only when the first service
                                                // has a non-empty serviceName. serviceList must not
                                                // be null, or the length call throws and ends the
                                                // rebuild.
                                                if (serviceList.length() > 0)
                                                {
                                                    String serviceNameAttr = ((JSONObject) serviceList.get(0))
                                                        .optString("serviceName");
                                                    if (!serviceNameAttr.equals(""))
                                                    {
                                                        for (int k = 0; k < serviceList.length(); k++)
                                                        {
                                                            JSONObject jsonService = (JSONObject) serviceList.get(k);
                                                            jsonService.optString("serviceStatus");
                                                            // Service rows are appended to the goods row itself,
                                                            // after its own children. countAll and
                                                            // onGenerateOrder therefore read every child from
                                                            // index 2 onward as a service row.
                                                            final LinearLayout ll_service = (LinearLayout) layoutInflater
                                                                .inflate(R.layout.shoppingcart_service, ll_goods, false);
                                                            TextView plusService = (TextView) ll_service
                                                                .findViewById(R.id.plusService);
                                                            TextView minusService = (TextView) ll_service
                                                                .findViewById(R.id.minusService);
                                                            final String serviceId = jsonService
                                                                .optString("serviceCode");
                                                            TextView service_id = (TextView) ll_service
                                                                .findViewById(R.id.tv_service_id);
                                                            service_id.setText(serviceId);
                                                            TextView serviceSingle = (TextView) ll_service
                                                                .findViewById(R.id.tv_service_single_price);
                                                            String serviceSinglePrice = jsonService
                                                                .optString("servicePrice");
                                                            serviceSingle.setText(serviceSinglePrice);
                                                            TextView serviceName = (TextView) ll_service
                                                                .findViewById(R.id.tv_service_name);
                                                            String name = jsonService.optString("serviceName");
                                                            serviceName.setText("[" + name + "]");
                                                            TextView servicePrice = (TextView) ll_service
                                                                .findViewById(R.id.tv_service_price);
                                                            String price = jsonService.optString("totalServicePrice");
                                                            servicePrice.setText(price);
                                                            final TextView serviceNum = (TextView) ll_service
                                                                .findViewById(R.id.service_num);
                                                            String snum = jsonService.optString("serviceAmount");
                                                            final int ser_num = Integer.parseInt(snum);
                                                            serviceNum.setText(snum);
                                                            // The service dialog accepts 0, unlike the product
                                                            // dialog. The typed count is capped at the product
                                                            // amount currently shown: 5 entered for 3 products
                                                            // sends 3, and 2 sends 2.
                                                            serviceNum.setOnClickListener(new View.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(View v)
                                                                {
                                                                    // 点击服务数量进行编辑
                                                                    View dialogView = LayoutInflater.from(getActivity())
                                                                        .inflate(R.layout.dialog_edit, null);
                                                                    final AlertDialog myDialog = new AlertDialog.Builder(
                                                                        getActivity()).create();
                                                                    myDialog.setView(getActivity().getLayoutInflater()
                                                                        .inflate(R.layout.dialog_edit, null));
                                                                    myDialog.show();
                                                                    myDialog.getWindow().setContentView(dialogView);
                                                                    WindowManager manager = getActivity()
                                                                        .getWindowManager();
                                                                    Window window = myDialog.getWindow();
                                                                    Display display = manager.getDefaultDisplay();
                                                                    int width = display.getWidth();
                                                                    window.setLayout((width / 5) * 4,
                                                                        LayoutParams.WRAP_CONTENT);
                                                                    final EditText et_msg = (EditText) dialogView
                                                                        .findViewById(R.id.et_msg);
                                                                    et_msg.setKeyListener(DigitsKeyListener
                                                                        .getInstance("0123456789"));
                                                                    et_msg.setHint("请输入服务数量");
                                                                    TextView notice = (TextView) dialogView
                                                                        .findViewById(R.id.tv_dialog_notice);
                                                                    notice.setText("修改服务数量");
                                                                    TextView ok = (TextView) dialogView
                                                                        .findViewById(R.id.ok);
                                                                    ok.setOnClickListener(new View.OnClickListener()
                                                                    {
                                                                        @Override
                                                                        public void onClick(View v)
                                                                        {
                                                                            myDialog.dismiss();
                                                                            if (!TextUtils.isEmpty(et_msg.getText()
                                                                                .toString()))
                                                                            {
                                                                                int pn = Integer
                                                                                    .parseInt(productNum.getText()
                                                                                        .toString());
                                                                                int sn = Integer.parseInt(et_msg
                                                                                    .getText().toString());
                                                                                if (sn >= pn)
                                                                                {
                                                                                    sn = pn;
                                                                                }
                                                                                ChangeServiceNum csn = new ChangeServiceNum(
                                                                                    getActivity(), true, ll_service,
                                                                                    true, sn, serviceId, currentAreaCode
                                                                                        + "", cartDetailId);
                                                                                csn.change();
                                                                            }

                                                                        }
                                                                    });
                                                                    TextView no = (TextView) dialogView
                                                                        .findViewById(R.id.no);
                                                                    no.setOnClickListener(new View.OnClickListener()
                                                                    {
                                                                        @Override
                                                                        public void onClick(View v)
                                                                        {
                                                                            myDialog.dismiss();
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                            // 按钮状态编辑
                                                            if (pNum <= ser_num)
                                                            {
                                                                plusService.setEnabled(false);
                                                            } else
                                                            {
                                                                plusService.setEnabled(true);
                                                            }
                                                            if (ser_num <= 0)
                                                            {
                                                                minusService.setEnabled(false);
                                                            } else
                                                            {
                                                                minusService.setEnabled(true);
                                                            }
                                                            // Each step disables its button and asks
                                                            // ChangeServiceNum for a single change. The count
                                                            // argument 0 accompanies a step, and the boolean
                                                            // argument differs between plus and minus.
                                                            plusService.setOnClickListener(new View.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(View view)
                                                                {
                                                                    view.setEnabled(false);
                                                                    ChangeServiceNum csn = new ChangeServiceNum(
                                                                        getActivity(), false, ll_service, true, 0,
                                                                        serviceId, currentAreaCode + "", cartDetailId);
                                                                    csn.change();
                                                                }
                                                            });

                                                            minusService.setOnClickListener(new View.OnClickListener()
                                                            {
                                                                @Override
                                                                public void onClick(View view)
                                                                {
                                                                    view.setEnabled(false);
                                                                    ChangeServiceNum csn = new ChangeServiceNum(
                                                                        getActivity(), false, ll_service, false, 0,
                                                                        serviceId, currentAreaCode + "", cartDetailId);
                                                                    csn.change();
                                                                }
                                                            });
                                                            ll_goods.addView(ll_service);
                                                            TextView tv_not_support_service = (TextView) ll_service
                                                                .findViewById(R.id.tv_not_support_service);
                                                            // Installation support comes from the goods'
                                                            // installStatus. Any value other than "1" shows the
                                                            // not-supported label, and onGenerateOrder reads
                                                            // that label's visibility to block ordering a
                                                            // non-zero service.
                                                            if (installStatus.equals("1"))
                                                            {
                                                                // 支持安装
                                                                tv_not_support_service.setVisibility(View.INVISIBLE);
                                                            } else
                                                            {
                                                                tv_not_support_service.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    }
                                                }
                                                LogUtils.i("goods", ll_goods.toString());
                                                ll_in_shop.addView(ll_goods);
                                            }
                                        }
                                    }
                                    LogUtils.i("shop", ll_shop.toString());
                                    body.addView(ll_shop);
                                    // These steps sit inside the shop loop, so they run after
                                    // every shop is added. The loading state closes, the badge is
                                    // requested and select-all is reapplied each time. allCheck is
                                    // unchecked first so that onSelectAll takes its selecting
                                    // branch. In edit mode that call is skipped and the rebuilt
                                    // rows remain unchecked.
                                    loadCartDataComplete();
                                    getCartNum();
                                    if (allCheck.isChecked())
                                    {
                                        allCheck.setChecked(false);
                                    }
                                    if (!isEdited)
                                    {
                                        onSelectAll();
                                    }
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // A non-zero status is reported by the server's description text, and the body
                    // is left as it was.
                    String description = jsonObject.optString("description");
                    if (getActivity() != null)
                    {
                        ToastCenterUtil.errorShowShort(getActivity(), description);
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();

            }
        }
    };

    /**
     * Handles the delete reply for both the delete and the collect flows. On status 0 it clears
     * cartDetailidArr, reloads the cart and zeroes the total label. The success toast is shown
     * only when the delete did not come from collecting, and then isCollect is reset. Other
     * statuses show an error toast, and exceptions are swallowed.
     */
    private Response.Listener<JSONObject> cartDeleteListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject jsonObject)
        {
            try
            {
                LogUtils.i("删除", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0)
                {
                    cartDetailidArr = "";
                    jsonObject.optString("response");
                    getCartData();
                    TextView sumTotle = (TextView) getActivity().findViewById(R.id.tv_sum_totle);
                    sumTotle.setText("￥0.0");
                    if (!isCollect)
                    {
                        ToastCenterUtil.sucessShowShort(getActivity(), "删除成功");
                    }
                    isCollect = false;
                    getCartData();
                } else
                {
                    ToastCenterUtil.errorShowShort(getActivity(), "删除商品出错");
                }
            } catch (Exception e)
            {

            }
        }
    };

    /**
     * Collects the checked rows into cartDetailidArr and opens the confirmation dialog when at
     * least one row is checked. Each shop's goods container is read positionally as its third
     * child (index 2). A JSONException from the local data or a cast failure ends the method
     * silently.
     */
    private void deleteProductFromCart()
    {
        try
        {
            cartDetailidArr = "";
            SharedPreferences preferences = getActivity().getSharedPreferences("localCartData", Context.MODE_PRIVATE);
            String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
            new JSONArray(cartChildItemArr);
            LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
            for (int i = 0; i < body.getChildCount(); i++)
            {
                LinearLayout item = (LinearLayout) body.getChildAt(i);
                LinearLayout goods = (LinearLayout) item.getChildAt(2);
                if (item.getChildCount() > 1)
                {
                    for (int j = 0; j < goods.getChildCount(); j++)
                    {
                        LogUtils.i("子类" + j, goods.getChildAt(j).toString());
                        LinearLayout ll_g = (LinearLayout) goods.getChildAt(j);
                        CheckBox checkGoods = (CheckBox) ll_g.findViewById(R.id.cb_shoppingcart_goods);
                        if (checkGoods.isChecked())
                        {
                            // Logged-in deletes use the cart detail id, which the server endpoint
                            // takes. Guests use the chitemId, because the local array is filtered
                            // by childId.
                            if (!"".equals(SystemUtil.getCustomerID(getActivity())))
                            {
                                TextView cartDetailId = (TextView) ll_g.findViewById(R.id.tv_goods_detail_id);
                                cartDetailidArr += cartDetailId.getText().toString() + ",";
                            } else
                            {
                                TextView goods_id = (TextView) ll_g.findViewById(R.id.tv_goods_id);
                                cartDetailidArr += goods_id.getText().toString() + ",";
                            }

                        }
                    }
                }
                LogUtils.i("cartDetailidArr", cartDetailidArr);

            }
            if (!"".equals(cartDetailidArr))
            {
                initAlertDialog();
            } else
            {
                ToastCenterUtil.warningShowShort(getActivity(), "请至少选择一件商品");
            }
        } catch (Exception e)
        {
        }

    }

    /**
     * 初始化删除商品按钮的AlertDialog
     */
    private void initAlertDialog()
    {
        // The cancel listener does nothing. The confirm listener either sends the logged-in
        // delete, whose reply goes to cartDeleteListener, or removes the chosen entries from the
        // local cart and reloads directly.
        DialogUtil.showCustomMsgDialog(getActivity(), "取消", "确定", "确定将所选商品从购物车里删除？", new DialogListener()
        {

            @Override
            public void onClick()
            {

            }
        }, new DialogListener()
        {

            @Override
            public void onClick()
            {

                try
                {
                    // 判断是否登录
                    String custId = SystemUtil.getCustomerID(getActivity());
                    if (!"".equals(custId))
                    {
                        String URL = SystemUtil.addOauthOnURL(getActivity(),
                            "http://mall-api.example/appNewCart/AppNewCart!deleteSelectCartWithLogin?");
                        URL += "&custid=" + SystemUtil.getCustomerID(getActivity()) + "&cartdetailidarr="
                            + cartDetailidArr;
                        LogUtils.i("删除商品", URL);
                        JSONObjectRequest request = new JSONObjectRequest(URL, null, cartDeleteListener,
                            errorListener());
                        request.setRetryPolicy(VolleyUtil.retryPolicy);
                        queue.add(request);
                    } else
                    {
                        LogUtils.i("删除detail", cartDetailidArr);
                        // Worked example: cartDetailidArr "A,C," becomes ["A", "C"]. With local
                        // entries A, B and C, only B is kept.
                        String[] childItemIds = cartDetailidArr.substring(0, cartDetailidArr.length() - 1).split(",");
                        SharedPreferences preferences = getActivity().getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                        LogUtils.i("删除cartChildItemArr", cartChildItemArr);
                        JSONArray cartData = new JSONArray(cartChildItemArr);
                        JSONArray newCartData = new JSONArray();

                        for (int i = 0; i < cartData.length(); i++)
                        {
                            JSONObject jsonObject = cartData.optJSONObject(i);
                            String childItemId = jsonObject.optString("childId");
                            LogUtils.i("删除locid", childItemId);
                            int j;
                            for (j = 0; j < childItemIds.length; j++)
                            {
                                LogUtils.i("删除atpid", childItemIds[j]);
                                if (childItemId.equals(childItemIds[j]))
                                {
                                    LogUtils.i("删除", jsonObject.toString());
                                    break;
                                }
                            }
                            // j reaches childItemIds.length only when the inner loop ended without
                            // a break, that is, when the entry matched none of the selected ids.
                            if (j == childItemIds.length)
                            {
                                LogUtils.i("删除保留", jsonObject.toString());
                                newCartData.put(jsonObject);
                            }
                        }
                        LogUtils.i("删除cartChildItemArr", newCartData.toString());
                        // apply updates the in-memory preferences at once and writes to disk
                        // later, so the getCartData call below already reads the filtered list.
                        editor.putString("cartChildItemArr", newCartData.toString());
                        editor.apply();
                        LogUtils.i("删除cartChildItemArr", preferences.getString("cartChildItemArr", "[]"));
                        TextView sumTotle = (TextView) getActivity().findViewById(R.id.tv_sum_totle);
                        sumTotle.setText("￥0.0");
                        ToastCenterUtil.sucessShowShort(getActivity(), "删除成功");
                        getCartData();
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Toggles select-all. If it is checked, every shop and goods row is unchecked. Otherwise rows
     * are checked by the current mode: in edit mode every row, shop and the select-all box are
     * checked. Outside edit mode only rows with amount at most stock are checked, a shop is
     * checked when any row is, and select-all is checked when any shop is. The total is then
     * recomputed.
     */
    private void onSelectAll()
    {
        CheckBox selectAll = (CheckBox) getActivity().findViewById(R.id.selectAll);
        ImageView selectAllView = (ImageView) getActivity().findViewById(R.id.selectAllView);
        if (selectAll.isChecked())
        {
            cartDetailidArr = "";
            selectAll.setChecked(false);
            selectAllView.setImageResource(R.mipmap.common_check_box);
            LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
            for (int i = 0; i < body.getChildCount(); i++)
            {
                LinearLayout shop = (LinearLayout) body.getChildAt(i);
                CheckBox cb_shop = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
                cb_shop.setChecked(false);
                ImageView iv_shop = (ImageView) shop.findViewById(R.id.iv_shoppingcart_check_shop);
                iv_shop.setImageResource(R.mipmap.common_check_box);
                LinearLayout goods = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                LogUtils.i("商品子类", "" + goods.getChildCount());
                for (int j = 0; j < goods.getChildCount(); j++)
                {
                    LinearLayout oneGoods = (LinearLayout) goods.getChildAt(j);
                    CheckBox cb_goods = (CheckBox) oneGoods.findViewById(R.id.cb_shoppingcart_goods);
                    cb_goods.setChecked(false);
                    ImageView iv_goods = (ImageView) oneGoods.findViewById(R.id.iv_shoppingcart_check_goods);
                    iv_goods.setImageResource(R.mipmap.common_check_box);
                }
            }
        } else
        {
            boolean allShopUnable = true;
            LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
            for (int i = 0; i < body.getChildCount(); i++)
            {
                LinearLayout shop = (LinearLayout) body.getChildAt(i);
                LinearLayout goods = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                LogUtils.i("商品子类", "" + goods.getChildCount());
                boolean allUnable = true;
                for (int j = 0; j < goods.getChildCount(); j++)
                {
                    LinearLayout oneGoods = (LinearLayout) goods.getChildAt(j);
                    TextView productNum = (TextView) oneGoods.findViewById(R.id.product_num);
                    int pNum = Integer.parseInt(productNum.getText().toString());
                    TextView tv_stock = (TextView) oneGoods.findViewById(R.id.tv_goods_stock);
                    int sNum = Integer.parseInt(tv_stock.getText().toString());
                    CheckBox cb_goods = (CheckBox) oneGoods.findViewById(R.id.cb_shoppingcart_goods);
                    ImageView iv_goods = (ImageView) oneGoods.findViewById(R.id.iv_shoppingcart_check_goods);
                    if (isEdited)
                    {
                        cb_goods.setChecked(true);
                        iv_goods.setImageResource(R.mipmap.common_checked_box);
                    } else
                    {
                        // Outside edit mode, a row with amount 4 and stock 3 is actively
                        // unchecked, so select-all never puts an over-stock row into the order.
                        if (pNum <= sNum)
                        {
                            cb_goods.setChecked(true);
                            iv_goods.setImageResource(R.mipmap.common_checked_box);

                            allUnable = false;
                        } else
                        {
                            cb_goods.setChecked(false);
                            iv_goods.setImageResource(R.mipmap.common_check_box);
                        }
                    }
                }
                if (isEdited)
                {
                    CheckBox cb_shop = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
                    cb_shop.setChecked(true);
                    ImageView iv_shop = (ImageView) shop.findViewById(R.id.iv_shoppingcart_check_shop);
                    iv_shop.setImageResource(R.mipmap.common_checked_box);

                    allShopUnable = false;
                } else if (!allUnable)
                {
                    CheckBox cb_shop = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
                    cb_shop.setChecked(true);
                    ImageView iv_shop = (ImageView) shop.findViewById(R.id.iv_shoppingcart_check_shop);
                    iv_shop.setImageResource(R.mipmap.common_checked_box);

                    allShopUnable = false;
                }
            }
            if (isEdited)
            {
                selectAll.setChecked(true);
                selectAllView.setImageResource(R.mipmap.common_checked_box);
            } else
            {
                if (!allShopUnable)
                {
                    selectAll.setChecked(true);
                    selectAllView.setImageResource(R.mipmap.common_checked_box);
                }
            }
        }
        countAll(getActivity());
    }

    /**
     * Scans checked rows and opens GenerateOrderActivity only if every check passes. The checks
     * are reported in a fixed order: off-shelf goods, then over-stock, then unsupported services.
     * Guests go through the same checks, without the service check, and are sent to login instead.
     * Nothing happens when SystemUtil.goAuthPhone returns true.
     */
    private void onGenerateOrder()
    {
        if (!SystemUtil.goAuthPhone(getActivity()))
        {
            // 认证通过的情况
            String custId = SystemUtil.getCustomerID(getActivity());
            if (!"".equals(custId))
            {
                // 已经登录
                String cartDetailIdArr = "";
                LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
                int body_count = body.getChildCount();
                if (body_count > 0)
                {
                    for (int i = 0; i < body_count; i++)
                    {
                        LinearLayout shop = (LinearLayout) body.getChildAt(i);
                        LinearLayout in_shop = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                        for (int j = 0; j < in_shop.getChildCount(); j++)
                        {
                            LinearLayout goods = (LinearLayout) in_shop.getChildAt(j);

                            CheckBox checkGoods = (CheckBox) goods.findViewById(R.id.cb_shoppingcart_goods);
                            if (checkGoods.isChecked())
                            {
                                TextView sta = (TextView) goods.findViewById(R.id.tv_goods_status);
                                String statu = sta.getText().toString();
                                TextView goodsNum = (TextView) goods.findViewById(R.id.product_num);
                                TextView goodsStock = (TextView) goods.findViewById(R.id.tv_goods_stock);
                                int goodsAmount = Integer.parseInt(goodsNum.getText().toString());
                                String gsa = goodsStock.getText().toString();
                                int goodsStockAmount = Integer.parseInt(gsa);
                                if (goodsAmount > goodsStockAmount)
                                {

                                    outOfStock = true;
                                }
                                if (statu.equals("-1"))
                                {
                                    canonGenerateOrder = false;
                                }
                                TextView cartDetailId = (TextView) goods.findViewById(R.id.tv_goods_detail_id);
                                cartDetailIdArr += cartDetailId.getText().toString() + ",";
                            }
                            // For each checked row, children from index 2 are service rows. A
                            // visible not-supported label together with a count other than "0"
                            // marks the selection as containing an unsupported service.
                            for (int k = 2; checkGoods.isChecked() && k < goods.getChildCount(); k++)
                            {
                                LinearLayout service = (LinearLayout) goods.getChildAt(k);
                                TextView tv_not_support_service = (TextView) service
                                    .findViewById(R.id.tv_not_support_service);
                                if (tv_not_support_service.getVisibility() == View.VISIBLE)
                                {
                                    TextView service_num = (TextView) service.findViewById(R.id.service_num);
                                    String num = service_num.getText().toString();
                                    if (!num.equals("0"))
                                    {
                                        outOfServe = true;
                                    }
                                }
                            }
                        }

                    }
                }
                // Worked example: checked rows "12" (status "-1") and "15" make cartDetailIdArr
                // "12,15,". Because canonGenerateOrder is false, the off-shelf toast is shown, the
                // flag is reset, and no order page opens.
                if (!"".equals(cartDetailIdArr))
                {
                    if (canonGenerateOrder)
                    {
                        if (!outOfStock)
                        {
                            if (!outOfServe)
                            {
                                Intent intent = new Intent(getActivity(), GenerateOrderActivity.class);
                                // The trailing comma is dropped before the list is handed over:
                                // "12,15," becomes "12,15".
                                intent.putExtra("cartDetailIdArr",
                                    cartDetailIdArr.substring(0, cartDetailIdArr.length() - 1));
                                getActivity().startActivity(intent);
                            } else
                            {
                                ToastCenterUtil.errorShowShort(getActivity(), "所选含有不支持的服务!");
                                outOfServe = false;
                            }

                        } else
                        {
                            ToastCenterUtil.errorShowShort(getActivity(), "有商品数量超过库存!");
                            outOfStock = false;
                        }

                    } else
                    {
                        ToastCenterUtil.errorShowShort(getActivity(), "所选含有下架商品!");
                        canonGenerateOrder = true;
                    }

                } else
                {
                    ToastCenterUtil.warningShowShort(getActivity(), "请至少选择一个商品!");
                }
            } else
            {
                // 跳转登陆界面
                String cartDetailIdArr = "";
                LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
                if (body.getChildCount() > 0)
                {
                    for (int i = 0; i < body.getChildCount(); i++)
                    {
                        LinearLayout shop = (LinearLayout) body.getChildAt(i);
                        LinearLayout inshop = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                        if (inshop.getChildCount() > 0)
                        {
                            for (int j = 0; j < inshop.getChildCount(); j++)
                            {
                                LinearLayout goods = (LinearLayout) inshop.getChildAt(j);
                                if (((CheckBox) goods.findViewById(R.id.cb_shoppingcart_goods)).isChecked())
                                {
                                    String statu = ((TextView) goods.findViewById(R.id.tv_goods_status)).getText()
                                        .toString();
                                    TextView goodsNum = (TextView) goods.findViewById(R.id.product_num);
                                    TextView goodsStock = (TextView) goods.findViewById(R.id.tv_goods_stock);
                                    int goodsAmount = Integer.parseInt(goodsNum.getText().toString());
                                    int goodsStockAmount = Integer.parseInt(goodsStock.getText().toString());
                                    if (goodsAmount > goodsStockAmount)
                                    {

                                        outOfStock = true;
                                    }
                                    if (statu.equals("-1"))
                                    {
                                        canonGenerateOrder = false;
                                    }
                                    TextView cartDetailId = (TextView) goods.findViewById(R.id.tv_goods_detail_id);
                                    cartDetailIdArr += cartDetailId.getText().toString() + ",";
                                }
                            }
                        }
                    }
                }
                if (!"".equals(cartDetailIdArr))
                {
                    if (canonGenerateOrder)
                    {
                        if (!outOfStock)
                        {
                            ToastCenterUtil.warningShowShort(getActivity(), "请先登录");
                            Intent toLogin = new Intent(getActivity(), LoginActivity.class);
                            startActivity(toLogin);
                        } else
                        {
                            ToastCenterUtil.errorShowShort(getActivity(), "有商品数量超过库存!");
                            outOfStock = false;
                        }

                    } else
                    {
                        ToastCenterUtil.errorShowShort(getActivity(), "所选含有下架商品!");
                        canonGenerateOrder = true;
                    }

                } else
                {
                    ToastCenterUtil.warningShowShort(getActivity(), "请至少选择一个商品!");
                }
            }
        }
    }

    /**
     * Toggles edit mode and relabels the button. Leaving edit mode checks each in-stock row,
     * checks a shop if any of its rows is checked and checks select-all if any shop is, while
     * unchecking over-stock rows. Entering edit mode clears every check and makes each goods icon
     * clickable. Both directions recompute the total and swap the bottom bars.
     */
    private void onEdit(View view)
    {
        Button editButton = (Button) view;
        LinearLayout showWhenUnEditable = (LinearLayout) getActivity().findViewById(R.id.showWhenUnEditable);
        LinearLayout showWhenEditable = (LinearLayout) getActivity().findViewById(R.id.showWhenEditable);
        if (isEdited)
        {
            isEdited = false;
            editButton.setText("编辑");
            CheckBox selectAll = (CheckBox) getActivity().findViewById(R.id.selectAll);
            ImageView selectAllView = (ImageView) getActivity().findViewById(R.id.selectAllView);
            boolean allShopUnable = true;
            LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
            for (int i = 0; i < body.getChildCount(); i++)
            {
                LinearLayout shop = (LinearLayout) body.getChildAt(i);
                LinearLayout goods = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                LogUtils.i("商品子类", "" + goods.getChildCount());
                boolean allUnable = true;
                for (int j = 0; j < goods.getChildCount(); j++)
                {
                    LinearLayout oneGoods = (LinearLayout) goods.getChildAt(j);
                    TextView productNum = (TextView) oneGoods.findViewById(R.id.product_num);
                    int pNum = Integer.parseInt(productNum.getText().toString());
                    TextView tv_stock = (TextView) oneGoods.findViewById(R.id.tv_goods_stock);
                    int sNum = Integer.parseInt(tv_stock.getText().toString());
                    if (pNum <= sNum)
                    {
                        CheckBox cb_goods = (CheckBox) oneGoods.findViewById(R.id.cb_shoppingcart_goods);
                        cb_goods.setChecked(true);
                        ImageView iv_goods = (ImageView) oneGoods.findViewById(R.id.iv_shoppingcart_check_goods);
                        iv_goods.setImageResource(R.mipmap.common_checked_box);

                        allUnable = false;
                    } else
                    {
                        CheckBox cb_goods = (CheckBox) oneGoods.findViewById(R.id.cb_shoppingcart_goods);
                        cb_goods.setChecked(false);
                        ImageView iv_goods = (ImageView) oneGoods.findViewById(R.id.iv_shoppingcart_check_goods);
                        iv_goods.setImageResource(R.mipmap.common_check_box);
                    }
                }
                if (!allUnable)
                {
                    CheckBox cb_shop = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
                    cb_shop.setChecked(true);
                    ImageView iv_shop = (ImageView) shop.findViewById(R.id.iv_shoppingcart_check_shop);
                    iv_shop.setImageResource(R.mipmap.common_checked_box);

                    allShopUnable = false;
                }
            }
            if (!allShopUnable)
            {
                selectAll.setChecked(true);
                selectAllView.setImageResource(R.mipmap.common_checked_box);
            }
            countAll(getActivity());
            showWhenUnEditable.setVisibility(View.VISIBLE);
            showWhenEditable.setVisibility(View.GONE);
        } else
        {
            isEdited = true;
            editButton.setText("完成");
            CheckBox selectAll = (CheckBox) getActivity().findViewById(R.id.selectAll);
            ImageView selectAllView = (ImageView) getActivity().findViewById(R.id.selectAllView);
            selectAll.setChecked(false);
            selectAllView.setImageResource(R.mipmap.common_check_box);
            LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
            for (int i = 0; i < body.getChildCount(); i++)
            {
                LinearLayout shop = (LinearLayout) body.getChildAt(i);
                CheckBox cb_shop = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
                cb_shop.setChecked(false);
                ImageView iv_shop = (ImageView) shop.findViewById(R.id.iv_shoppingcart_check_shop);
                iv_shop.setImageResource(R.mipmap.common_check_box);
                LinearLayout goods = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                LogUtils.i("商品子类", "" + goods.getChildCount());
                for (int j = 0; j < goods.getChildCount(); j++)
                {
                    LinearLayout oneGoods = (LinearLayout) goods.getChildAt(j);
                    CheckBox cb_goods = (CheckBox) oneGoods.findViewById(R.id.cb_shoppingcart_goods);
                    cb_goods.setChecked(false);
                    ImageView iv_goods = (ImageView) oneGoods.findViewById(R.id.iv_shoppingcart_check_goods);
                    iv_goods.setImageResource(R.mipmap.common_check_box);
                    // Rows greyed for over-stock had only their icon reset above, so clickability
                    // is set explicitly here to let them be picked for deletion.
                    iv_goods.setClickable(true);
                }
            }
            countAll(getActivity());

            showWhenUnEditable.setVisibility(View.GONE);
            showWhenEditable.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logged-in customers send the chitemIds of the checked rows, comma-joined without the
     * trailing comma, to the collect endpoint, and the reply goes to addCollectListListener.
     * Guests are told to log in and sent to LoginActivity, and nothing is sent.
     */
    private void onMarkProduct()
    {
        String custId = SystemUtil.getCustomerID(getActivity());
        if (!"".equals(custId))
        {
            // 登录后
            String chitemId = "";
            LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
            for (int i = 0; i < body.getChildCount(); i++)
            {
                LinearLayout item = (LinearLayout) body.getChildAt(i);
                LinearLayout goods = (LinearLayout) item.getChildAt(2);
                if (item.getChildCount() > 1)
                {
                    for (int j = 0; j < goods.getChildCount(); j++)
                    {
                        LogUtils.i("子类" + j, goods.getChildAt(j).toString());
                        LinearLayout ll_g = (LinearLayout) goods.getChildAt(j);
                        CheckBox checkGoods = (CheckBox) ll_g.findViewById(R.id.cb_shoppingcart_goods);
                        if (checkGoods.isChecked())
                        {
                            TextView goodsId = (TextView) ll_g.findViewById(R.id.tv_goods_id);
                            chitemId += goodsId.getText().toString() + ",";
                        }
                    }
                }
            }
            if (!"".equals(chitemId))
            {

                String URL = SystemUtil.addOauthOnURL(getActivity(),
                    "http://mall-api.example/collect-addCollectList?");
                URL += "&custId=" + custId + "&chitemId=" + chitemId.substring(0, chitemId.length() - 1);
                LogUtils.i("批量收藏", URL);
                JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null, addCollectListListener,
                    errorListener());
                request.setRetryPolicy(VolleyUtil.retryPolicy);
                queue.add(request);
            } else
            {
                ToastCenterUtil.warningShowShort(getActivity(), "请至少选择一件商品");
            }
        } else
        {
            // 跳转到登陆界面
            ToastCenterUtil.warningShowShort(getActivity(), "请先登录");
            Intent toLogin = new Intent(getActivity(), LoginActivity.class);
            startActivity(toLogin);
        }
    }

    /**
     * After a collect reply with status 0 or 1, gathers the cart detail ids of the still-checked
     * rows and deletes them from the cart. cartDeleteListener then reloads. isCollect is set first
     * so that the delete reply does not add a second toast. Status 1 also shows the server's
     * description. Other statuses do nothing.
     */
    private Response.Listener<JSONObject> addCollectListListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject jsonObject)
        {
            try
            {
                int status = jsonObject.optInt("status");
                // Cleared before the scan because the ids below are appended to whatever the field
                // held.
                cartDetailidArr = "";
                if (status == 0)
                {
                    isCollect = true;
                    ToastCenterUtil.sucessShowShort(getActivity(), "收藏成功");
                    LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
                    for (int i = 0; i < body.getChildCount(); i++)
                    {
                        LinearLayout item = (LinearLayout) body.getChildAt(i);
                        LinearLayout goods = (LinearLayout) item.getChildAt(2);
                        if (item.getChildCount() > 1)
                        {
                            for (int j = 0; j < goods.getChildCount(); j++)
                            {
                                LogUtils.i("子类" + j, goods.getChildAt(j).toString());
                                LinearLayout ll_g = (LinearLayout) goods.getChildAt(j);
                                CheckBox checkGoods = (CheckBox) ll_g.findViewById(R.id.cb_shoppingcart_goods);
                                if (checkGoods.isChecked())
                                {
                                    if (!"".equals(SystemUtil.getCustomerID(getActivity())))
                                    {
                                        TextView cartDetailId = (TextView) ll_g.findViewById(R.id.tv_goods_detail_id);
                                        cartDetailidArr += cartDetailId.getText().toString() + ",";
                                    }

                                }
                            }
                        }
                    }

                    String URL = SystemUtil.addOauthOnURL(getActivity(),
                        "http://mall-api.example/appNewCart/AppNewCart!deleteSelectCartWithLogin?");
                    URL += "&custid=" + SystemUtil.getCustomerID(getActivity()) + "&cartdetailidarr="
                        + cartDetailidArr.substring(0, cartDetailidArr.length() - 1);
                    LogUtils.i("删除商品", URL);
                    JSONObjectRequest request = new JSONObjectRequest(URL, null, cartDeleteListener,
                        errorListener());
                    request.setRetryPolicy(VolleyUtil.retryPolicy);
                    queue.add(request);

                } else if (status == 1)
                {
                    isCollect = true;
                    // 删除选中商品，采用id删除
                    LinearLayout body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
                    for (int i = 0; i < body.getChildCount(); i++)
                    {
                        LinearLayout item = (LinearLayout) body.getChildAt(i);
                        LinearLayout goods = (LinearLayout) item.getChildAt(2);
                        if (item.getChildCount() > 1)
                        {
                            for (int j = 0; j < goods.getChildCount(); j++)
                            {
                                LogUtils.i("子类" + j, goods.getChildAt(j).toString());
                                LinearLayout ll_g = (LinearLayout) goods.getChildAt(j);
                                CheckBox checkGoods = (CheckBox) ll_g.findViewById(R.id.cb_shoppingcart_goods);
                                if (checkGoods.isChecked())
                                {
                                    if (!"".equals(SystemUtil.getCustomerID(getActivity())))
                                    {
                                        TextView cartDetailId = (TextView) ll_g.findViewById(R.id.tv_goods_detail_id);
                                        cartDetailidArr += cartDetailId.getText().toString() + ",";
                                    }

                                }
                            }
                        }
                    }

                    String URL = SystemUtil.addOauthOnURL(getActivity(),
                        "http://mall-api.example/appNewCart/AppNewCart!deleteSelectCartWithLogin?");
                    URL += "&custid=" + SystemUtil.getCustomerID(getActivity()) + "&cartdetailidarr="
                        + cartDetailidArr.substring(0, cartDetailidArr.length() - 1);
                    LogUtils.i("删除商品", URL);
                    JSONObjectRequest request = new JSONObjectRequest(URL, null, cartDeleteListener,
                        errorListener());
                    request.setRetryPolicy(VolleyUtil.retryPolicy);
                    queue.add(request);

                    String description = jsonObject.optString("description"); // 错误描述
                    ToastCenterUtil.warningShowShort(getActivity(), description);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Reads the area saved by the picker listener under "defaultArea". The fallbacks are the same
     * default code as the field initializer and its display name. It sets both currentAreaCode and
     * the area label. A stored id that is not numeric makes parseInt throw.
     */
    public void loadDefaultArea()
    {
        SharedPreferences defaultArea = getActivity().getSharedPreferences("defaultArea", Context.MODE_PRIVATE);
        String defaultAreaId = defaultArea.getString("defaultAreaId", "110101");
        String defaultAreaName = defaultArea.getString("defaultAreaName", "北京市  市辖区  东城区");
        TextView areaView = (TextView) getActivity().findViewById(R.id.selectArea);
        currentAreaCode = Integer.parseInt(defaultAreaId);
        Log.i("currentAreaCode1", "" + currentAreaCode);
        areaView.setText(defaultAreaName);
    }

    /**
     * Loading state: only the loading layout stays visible. The bottom bar, area bar and body are
     * hidden until loadCartDataComplete or an empty-cart branch changes them.
     */
    private void loadingCartData()
    {
        View loadingLayout = getActivity().findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.VISIBLE);
        View cart_buttom = getActivity().findViewById(R.id.cart_buttom);
        cart_buttom.setVisibility(View.GONE);
        LinearLayout showSelectArea = (LinearLayout) getActivity().findViewById(R.id.showSelectArea);
        showSelectArea.setVisibility(View.GONE);
        LinearLayout cart_body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
        cart_body.setVisibility(View.GONE);
    }

    /**
     * Reverses loadingCartData. It shows the area bar, bottom bar, body and edit button, hides the
     * loading layout, and shows the not-logged-in block for guests only. The refresh spinner is
     * ended here.
     */
    private void loadCartDataComplete()
    {

        LinearLayout showSelectArea = (LinearLayout) getActivity().findViewById(R.id.showSelectArea);
        showSelectArea.setVisibility(View.VISIBLE);
        RelativeLayout cart_buttom = (RelativeLayout) getActivity().findViewById(R.id.cart_buttom);
        cart_buttom.setVisibility(View.VISIBLE);
        LinearLayout cart_body = (LinearLayout) getActivity().findViewById(R.id.cart_body);
        cart_body.setVisibility(View.VISIBLE);
        Button editButton = (Button) getActivity().findViewById(R.id.title_right_button);
        editButton.setVisibility(View.VISIBLE);
        View loadingLayout = getActivity().findViewById(R.id.loading_layout);
        loadingLayout.setVisibility(View.GONE);
        String custId = SystemUtil.getCustomerID(getActivity());
        RelativeLayout didntLogin = (RelativeLayout) getActivity().findViewById(R.id.didntLogin);
        if (!"".equals(custId))
        {
            didntLogin.setVisibility(View.GONE);
        } else
        {
            didntLogin.setVisibility(View.VISIBLE);
        }
        cart_scroll_body.onRefreshComplete();
    }

    /**
     * Toggles one shop row. Checking it checks its goods by the same rule as onSelectAll: every
     * row in edit mode, otherwise only rows with amount at most stock. Unchecking it clears its
     * goods and the select-all box. The total is recomputed either way.
     */
    public void checkShop(LinearLayout ll)
    {
        CheckBox shopCheck = (CheckBox) ll.findViewById(R.id.cb_shoppingcart_shop);
        ImageView shopImage = (ImageView) ll.findViewById(R.id.iv_shoppingcart_check_shop);
        LinearLayout ll_inshop = (LinearLayout) ll.findViewById(R.id.ll_shoppingcart_goods);
        if (!shopCheck.isChecked())
        {
            shopCheck.setChecked(true);
            shopImage.setImageResource(R.mipmap.common_checked_box);
            for (int i = 0; i < ll_inshop.getChildCount(); i++)
            {
                LinearLayout goods = (LinearLayout) ll_inshop.getChildAt(i);
                TextView productNum = (TextView) goods.findViewById(R.id.product_num);
                int pNum = Integer.parseInt(productNum.getText().toString());
                TextView tv_stock = (TextView) goods.findViewById(R.id.tv_goods_stock);
                int sNum = Integer.parseInt(tv_stock.getText().toString());
                CheckBox goodsCheck = (CheckBox) goods.findViewById(R.id.cb_shoppingcart_goods);
                ImageView goodsImageCheck = (ImageView) goods.findViewById(R.id.iv_shoppingcart_check_goods);
                if (isEdited)
                {
                    goodsCheck.setChecked(true);
                    goodsImageCheck.setImageResource(R.mipmap.common_checked_box);
                } else
                {
                    if (pNum <= sNum)
                    {
                        goodsCheck.setChecked(true);
                        goodsImageCheck.setImageResource(R.mipmap.common_checked_box);
                    } else
                    {
                        goodsCheck.setChecked(false);
                        goodsImageCheck.setImageResource(R.mipmap.common_check_box);
                    }
                }

            }
            // Counts checked shops from the top and stops at the first unchecked one, so
            // checkedNum equals the child count only when every shop is checked. With three shops
            // checked, unchecked, checked, the loop stops at 1 and select-all is left alone.
            LinearLayout body = (LinearLayout) ll.getParent();
            int checkedNum = 0;
            for (int i = 0; i < body.getChildCount(); i++)
            {
                LinearLayout shop = (LinearLayout) body.getChildAt(i);
                CheckBox shopOtherCheck = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
                if (shopOtherCheck.isChecked())
                {
                    checkedNum++;
                } else
                {
                    break;
                }
            }
            // With every shop checked, onSelectAll runs with select-all still unchecked, so it
            // takes its selecting branch and marks the select-all box.
            if (checkedNum == body.getChildCount())
            {
                // 全选
                onSelectAll();
            }
        } else
        {
            shopCheck.setChecked(false);
            shopImage.setImageResource(R.mipmap.common_check_box);
            for (int i = 0; i < ll_inshop.getChildCount(); i++)
            {
                LinearLayout goods = (LinearLayout) ll_inshop.getChildAt(i);
                CheckBox goodsCheck = (CheckBox) goods.findViewById(R.id.cb_shoppingcart_goods);
                goodsCheck.setChecked(false);
                ImageView goodsImageCheck = (ImageView) goods.findViewById(R.id.iv_shoppingcart_check_goods);
                goodsImageCheck.setImageResource(R.mipmap.common_check_box);
            }
            CheckBox cb_all = (CheckBox) getActivity().findViewById(R.id.selectAll);
            ImageView iv_all = (ImageView) getActivity().findViewById(R.id.selectAllView);
            cb_all.setChecked(false);
            iv_all.setImageResource(R.mipmap.common_check_box);
        }
        countAll(getActivity());
    }

    /**
     * Toggles one goods row. Unchecking it also unchecks its shop and select-all. Checking it is
     * allowed in edit mode or when stock covers the amount. If every row in the shop is then
     * checked, checkShop checks the shop itself. Otherwise a warning toast is shown. The total is
     * recomputed in all three cases.
     */
    public void checkGoods(LinearLayout ll)
    {
        CheckBox goodsCheck = (CheckBox) ll.findViewById(R.id.cb_shoppingcart_goods);
        ImageView goodsImageCheck = (ImageView) ll.findViewById(R.id.iv_shoppingcart_check_goods);
        TextView productNum = (TextView) ll.findViewById(R.id.product_num);
        int pNum = Integer.parseInt(productNum.getText().toString());
        TextView tv_stock = (TextView) ll.findViewById(R.id.tv_goods_stock);
        int sNum = Integer.parseInt(tv_stock.getText().toString());
        if (goodsCheck.isChecked())
        {
            goodsCheck.setChecked(false);
            goodsImageCheck.setImageResource(R.mipmap.common_check_box);
            // The row's parent is the shop's goods container and the grandparent is the shop row,
            // matching how cartDetailListener nests them.
            LinearLayout inshop = (LinearLayout) ll.getParent();
            LinearLayout shop = (LinearLayout) inshop.getParent();
            CheckBox cb_shop = (CheckBox) shop.findViewById(R.id.cb_shoppingcart_shop);
            ImageView iv_shop = (ImageView) shop.findViewById(R.id.iv_shoppingcart_check_shop);
            cb_shop.setChecked(false);
            iv_shop.setImageResource(R.mipmap.common_check_box);
            CheckBox cb_all = (CheckBox) getActivity().findViewById(R.id.selectAll);
            ImageView iv_all = (ImageView) getActivity().findViewById(R.id.selectAllView);
            cb_all.setChecked(false);
            iv_all.setImageResource(R.mipmap.common_check_box);

        } else if (isEdited || sNum >= pNum)
        {
            goodsCheck.setChecked(true);
            goodsImageCheck.setImageResource(R.mipmap.common_checked_box);
            LinearLayout inshop = (LinearLayout) ll.getParent();
            LinearLayout shop = (LinearLayout) inshop.getParent();
            int checkedNum = 0;
            // Same early-exit count as in checkShop: the first unchecked sibling stops the loop,
            // so checkShop runs only when all rows in this shop are checked.
            for (int i = 0; i < inshop.getChildCount(); i++)
            {
                LinearLayout goods = (LinearLayout) inshop.getChildAt(i);
                CheckBox goodsOtherCheck = (CheckBox) goods.findViewById(R.id.cb_shoppingcart_goods);
                if (goodsOtherCheck.isChecked())
                {
                    checkedNum++;
                } else
                {
                    break;
                }
            }
            if (checkedNum == inshop.getChildCount())
            {
                // 全选
                checkShop(shop);
            }
        } else
        {
            // 超出库存
            ToastCenterUtil.warningShowShort(getActivity(), "该商品已超出库存，请修改后再操作！");
        }
        countAll(getActivity());
    }

    /**
     * Static so that code holding only a Context can refresh the total. The Context must be the
     * Activity containing cart_body. For each checked goods row it adds the row total and the
     * tv_service_price of every child from index 2. Example: 120.00 plus services 30 and 15 gives
     * 165, formatted by StringUtil.formateDouble. An empty body shows "0.00".
     */
    public static void countAll(Context c)
    {
        LinearLayout body = (LinearLayout) ((Activity) c).findViewById(R.id.cart_body);
        TextView sumTotle = (TextView) ((Activity) c).findViewById(R.id.tv_sum_totle);
        double sum = 0;
        int body_count = body.getChildCount();
        if (body_count > 0)
        {
            for (int i = 0; i < body_count; i++)
            {
                LinearLayout shop = (LinearLayout) body.getChildAt(i);
                LinearLayout in_shop = (LinearLayout) shop.findViewById(R.id.ll_shoppingcart_goods);
                for (int j = 0; j < in_shop.getChildCount(); j++)
                {
                    LinearLayout goods = (LinearLayout) in_shop.getChildAt(j);

                    CheckBox checkGoods = (CheckBox) goods.findViewById(R.id.cb_shoppingcart_goods);

                    if (checkGoods.isChecked())
                    {

                        TextView goodsPrice = (TextView) goods.findViewById(R.id.tv_goods_totle_price);
                        // The texts come from totalProductPrice and totalServicePrice. A value
                        // that is not a number throws NumberFormatException out of countAll.
                        double goodsSum = Double.parseDouble(goodsPrice.getText().toString());
                        sum += goodsSum;
                        if (goods.getChildCount() > 2)
                        {
                            for (int k = 2; k < goods.getChildCount(); k++)
                            {
                                LinearLayout service = (LinearLayout) goods.getChildAt(k);
                                TextView servicePrice = (TextView) service.findViewById(R.id.tv_service_price);
                                double serviceSum = Double.parseDouble(servicePrice.getText().toString());
                                sum += serviceSum;
                            }
                        }
                    }
                }
            }
            String sum_totle = StringUtil.formateDouble(sum + "");
            sumTotle.setText(sum_totle);
        } else
        {
            sumTotle.setText("0.00");
        }
    }

    /**
     * Sets the cart badge. For guests it is the sum of childItemAmount in the local array, for
     * example amounts 2 and 1 give 3. For logged-in customers it is requested from the server, and
     * cartSumListener fills the badge.
     */
    public void getCartNum()
    {
        try
        {
            String custId = SystemUtil.getCustomerID(getActivity());
            if ("".equals(custId))
            {
                // 未登录时按本地缓存统计商品数量
                SharedPreferences preferences = getActivity().getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                JSONArray cartChildItem = new JSONArray(cartChildItemArr);
                int cartNum = 0;
                for (int i = 0; i < cartChildItem.length(); i++)
                {
                    JSONObject jsonObject = cartChildItem.optJSONObject(i);
                    int itemAmount = jsonObject.optInt("childItemAmount");
                    cartNum += itemAmount;
                }
                TextView cartNumView = (TextView) getActivity().findViewById(R.id.cartNum);
                String num = cartNum + "";
                cartNumView.setText(num);
            } else
            {
                // 已登录时从服务器获取商品数量
                String URL = SystemUtil.addOauthOnURL(getActivity(),
                    "http://mall-api.example/appNewCart/AppNewCart!showOneCustCartProductNum?");
                URL += "&custid=" + custId;
                JSONObjectRequest request = new JSONObjectRequest(Request.Method.POST, URL, null, cartSumListener,
                    errorListener());
                request.setRetryPolicy(VolleyUtil.retryPolicy);
                queue.add(request);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Loads the first page of six hot-sale items for SystemUtil.getAreaID, which is not
     * currentAreaCode, into hot_sales_cart_more. Each inflated view holds two items, so 5 items
     * give rows (0, 1), (2, 3) and (4). Failures are ignored, and exceptions while drawing are
     * logged.
     */
    private void getsalesInfo()
    {

        RequestParams params = new RequestParams();
        params.addParameter("pageNo", "1");
        params.addParameter("pageSize", "6");
        params.addParameter("areaid", "" + SystemUtil.getAreaID(getActivity()));

        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(getActivity(), "http://mall-api.example/index-getHotSales", params,
            new ICallBack()
            {
                @Override
                public void onSuccess(JSONObject jsonObject)
                {
                    try
                    {
                        LogUtils.i("购物车-为您推荐", jsonObject.toString());
                        int status = jsonObject.optInt("status");
                        if (status == 0)
                        {
                            JSONArray data = jsonObject.optJSONObject("response").optJSONArray("salesList");
                            LinearLayout group = (LinearLayout) getView().findViewById(R.id.hot_sales_cart_more);
                            // The strip is cleared on every successful reply, so repeated cart
                            // reloads do not pile up rows.
                            group.removeAllViews();
                            if (data != null && data.length() >= 0)
                            {
                                if (!getsales)
                                {
                                    // 当把页面刷回网络的时候，让加载跟多的功能找回来
                                    getsales = true;
                                    moreSales.setText("点击查看更多");
                                    moreSales.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            Intent intent = new Intent(getActivity(), HotsaleActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                }
                                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                                for (int i = 0; i < data.length(); i += 2)
                                {
                                    final JSONObject sale0 = data.optJSONObject(i);
                                    View view = layoutInflater.inflate(R.layout.layout_hotsaleadapter, group, false);
                                    ImageView sale_img0 = (ImageView) view.findViewById(R.id.sale_img0);

                                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                                        sale0.optString("chitemPage"), sale_img0, VolleyUtil.options);
                                    sale_img0.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            Intent intent = new Intent(getActivity(), DetailPageActivity.class);
                                            intent.putExtra("childItemId", sale0.optString("chitemId"));
                                            startActivity(intent);
                                        }
                                    });
                                    TextView sale_storeName0 = (TextView) view.findViewById(R.id.sale_storeName0);
                                    sale_storeName0.setText(sale0.optString("storeName"));
                                    ImageView store_logo0 = (ImageView) view.findViewById(R.id.store_logo0);
                                    // In this strip a storeType of "0" shows R.drawable.ziying,
                                    // and any other value shows R.drawable.disanfang.
                                    if (sale0.optString("storeType").equals("0"))
                                    {
                                        store_logo0.setImageResource(R.drawable.ziying);
                                    } else
                                    {
                                        store_logo0.setImageResource(R.drawable.disanfang);
                                    }
                                    TextView sale_desc0 = (TextView) view.findViewById(R.id.sale_desc0);
                                    sale_desc0.setText(sale0.optString("description"));
                                    TextView sale_adapter0 = (TextView) view.findViewById(R.id.sale_adapter0);
                                    sale_adapter0.setText(sale0.optString("adapterCar"));
                                    String price;
                                    price = StringUtil.formateDouble(sale0.optString("chitemPrice"));
                                    TextView sale_price_big0 = (TextView) view.findViewById(R.id.sale_price_big0);
                                    // The formatted price is split at the dot into a large integer
                                    // part with the dot and a small fraction: "12.50" shows as
                                    // "12." and "50". A price without a dot throws
                                    // ArrayIndexOutOfBoundsException, and the catch only logs it.
                                    sale_price_big0.setText(price.split("\\.")[0] + ".");
                                    TextView sale_price_small0 = (TextView) view.findViewById(R.id.sale_price_small0);
                                    sale_price_small0.setText(price.split("\\.")[1]);
                                    TextView inventoryAmount0 = (TextView) view.findViewById(R.id.inventoryAmount0);
                                    inventoryAmount0.setText("库存 " + sale0.optString("inventoryAmount"));
                                    // The right-hand slot is filled only when a next item exists,
                                    // so an odd count leaves the last view's second half as the
                                    // layout default.
                                    if (i + 1 < data.length())
                                    {
                                        final JSONObject sale = data.optJSONObject(i + 1);
                                        ImageView sale_img = (ImageView) view.findViewById(R.id.sale_img);
                                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
                                            sale.optString("chitemPage"), sale_img, VolleyUtil.options);
                                        sale_img.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                Intent intent = new Intent(getActivity(), DetailPageActivity.class);
                                                intent.putExtra("childItemId", sale.optString("chitemId"));
                                                startActivity(intent);
                                            }
                                        });
                                        TextView sale_storeName = (TextView) view.findViewById(R.id.sale_storeName);
                                        sale_storeName.setText(sale.optString("storeName"));
                                        ImageView store_logo = (ImageView) view.findViewById(R.id.store_logo);
                                        if (sale.optString("storeType").equals("0"))
                                        {
                                            store_logo.setImageResource(R.drawable.ziying);
                                        } else
                                        {
                                            store_logo.setImageResource(R.drawable.disanfang);
                                        }
                                        TextView sale_desc = (TextView) view.findViewById(R.id.sale_desc);
                                        sale_desc.setText(sale.optString("description"));
                                        TextView sale_adapter = (TextView) view.findViewById(R.id.sale_adapter);
                                        sale_adapter.setText(sale.optString("adapterCar"));
                                        price = StringUtil.formateDouble(sale.optString("chitemPrice"));
                                        TextView sale_price_big = (TextView) view.findViewById(R.id.sale_price_big);
                                        sale_price_big.setText(price.split("\\.")[0] + ".");
                                        TextView sale_price_small = (TextView) view.findViewById(R.id.sale_price_small);
                                        sale_price_small.setText(price.split("\\.")[1]);
                                        TextView inventoryAmount = (TextView) view.findViewById(R.id.inventoryAmount);
                                        inventoryAmount.setText("库存 " + sale.optString("inventoryAmount"));
                                    }

                                    group.addView(view);
                                }
                            }

                        }
                    } catch (Exception e)
                    {
                        LogUtils.i("Exception", e.toString());

                    }
                }

                @Override
                public void onFailure()
                {

                }
            });

    }

    /**
     * Skips the reload while FreshUtil's LeftResumeTime is non-zero and decrements it each time.
     * For example, after a coupon or plan click set it to 2, the next two resumes are skipped. At
     * 0 the cart is reloaded, after applying any areaId and area extras from the activity intent.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        if (FreshUtil.getLeftResumeTime() != 0)
        {
            // 当 LeftResumeTime 不为 0 的情况下
            FreshUtil.setLeftResumeTime(FreshUtil.getLeftResumeTime() - 1);
        } else
        { // 当LeftResumeTime为0的情况下
            if (getActivity().getIntent() != null)
            {
                if (getActivity().getIntent().hasExtra("id"))
                {
                    Log.i("hasid", "hasid");
                }

                String s = getActivity().getIntent().getStringExtra("areaId");
                // A non-empty areaId extra overrides currentAreaCode for this load, and the
                // matching area extra, if present, replaces the label. A non-numeric areaId makes
                // parseInt throw.
                if (s != null && !s.equals(""))
                {
                    LogUtils.i("去结算返回地址", s);
                    String area = getActivity().getIntent().getStringExtra("area");
                    LogUtils.i("去结算返回地址String", area);
                    if (!TextUtils.isEmpty(area))
                    {
                        TextView areaView = (TextView) getActivity().findViewById(R.id.selectArea);
                        areaView.setText(area);
                    }
                    int backAreaId = Integer.parseInt(s);
                    if (backAreaId != 0 && backAreaId != 110101)
                    {
                        clear = true;
                    }
                    LogUtils.i("清空", "" + clear);
                    currentAreaCode = backAreaId;
                    Log.i("currentAreaCode2", "" + currentAreaCode);

                }
                Log.i("1", "1");
                getCartData();
            }
        }
    }

    /**
     * Handles the coupon picker's return (request code 1, result code 0, non-null data). With a
     * user id, the chosen rule id is sent to coupon-chooseCoupon. Without one, the login prompt is
     * shown and LoginActivity is opened. Every outcome reports through toastText and handler
     * message 0.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("顺序", "onActivityResult");
        if (requestCode == 1 && resultCode == 0 && data != null)
        {
            String id = data.getStringExtra("id");
            String userId = AppAplication.getInstance().getUserId_2();
            if (!TextUtils.isEmpty(userId))
            {
                RequestParams params = new RequestParams();
                params.addParameter("ruleId", id);
                params.addParameter("custId", userId);
                params.addParameter("oauthId", userId);

                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(getActivity(), "https://mall-api.example/coupon-chooseCoupon", params,
                    new ICallBack()
                    {
                        @Override
                        public void onSuccess(JSONObject jsonObject)
                        {
                            toastText = jsonObject.optString("description");
                            LogUtils.i("优惠券", jsonObject.toString());
                            LogUtils.i("优惠券", toastText);
                            // The callback sets toastText before sending the message, so handler
                            // reads the text for this reply.
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure()
                        {
                            toastText = "领取失败";
                            handler.sendEmptyMessage(0);
                        }
                    });
            } else
            {
                toastText = "请先登录";
                handler.sendEmptyMessage(0);
                Intent to_login = new Intent(getContext(), LoginActivity.class);
                startActivity(to_login);
            }

        }
    }

    /**
     * Static back-key hook for the host activity. A back press closes the area picker if it is
     * showing and returns true. A back press with the picker hidden returns false. Any other key
     * returns true.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (pvOptions.isShowing())
            {
                pvOptions.dismiss();
            } else
            {
                flag = false;
            }
        }
        return flag;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with the registerReceiver call in onActivityCreated. Unregistering a receiver that
        // was never registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Downloads one goods picture over HttpURLConnection off the main thread. It then hands the
     * ImageView and the decoded Bitmap to handler as a what-1 message, because the view may only
     * be updated on the handler's thread.
     */
    class MyThread extends Thread
    {
        String imageurl;
        ImageView iv;

        public MyThread(String imageurl, ImageView iv)
        {
            this.imageurl = imageurl;
            this.iv = iv;
        }

        @Override
        public void run()
        {
            try
            {
                Looper.prepare();
                URL url = new URL(imageurl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                // decodeStream returns null for data it cannot decode. That null is still sent,
                // and setImageBitmap(null) clears the picture.
                Bitmap myBitmap = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
                LogUtils.e("Bitmap", "returned");

                Message message = Message.obtain();
                Bundle b = new Bundle();
                message.obj = iv;
                message.what = 1;
                b.putParcelable("bitmap", myBitmap);
                message.setData(b);
                handler.sendMessage(message);

            } catch (IOException e)
            {
                // On IOException nothing is posted, so the ImageView keeps whatever the layout
                // gave it.
                e.printStackTrace();
                LogUtils.e("Exception", e.getMessage());
            }

        }
    }
}
