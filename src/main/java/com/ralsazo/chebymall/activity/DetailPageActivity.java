/*
 * Shows one product (a child item) with its image gallery, price or flash-sale countdown, stock,
 * delivery, services, coupons, reviews, store card and compatible car series, and lets the user
 * favorite the item or its store and add it to a server cart or a local cart. onCreate picks the
 * item id from the launching intent and starts independent loads for detail, introduction, car
 * series and cart count. The success callback of getProductInfo stores shared fields such as
 * currentChildItemId, storeId, appointStatus and the service list, then chains the inventory,
 * delivery, review, coupon, parameter and store requests that read them. The quantity, area code
 * and per-service counts are shared by every request and by the cart logic, and the loading
 * overlay stays up until isComplete receives three true flags. Sub-screens report back through
 * onActivityResult by request code, and the isToLogin flag and onNetChange trigger reloads after a
 * login or a reconnection.
 */
package com.ralsazo.chebymall.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.App;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.CarSeriesOutAdapter;
import com.ralsazo.chebymall.adapter.ImagePageAdapter;
import com.ralsazo.chebymall.listener.GuidePageChangeListener;
import com.ralsazo.chebymall.model.CarSeries;
import com.ralsazo.chebymall.model.Coupon;
import com.ralsazo.chebymall.model.GoodsNum;
import com.ralsazo.chebymall.model.HistoryDao;
import com.ralsazo.chebymall.model.MyServiceNum;
import com.ralsazo.chebymall.model.MySubService;
import com.ralsazo.chebymall.model.ProPlan;
import com.ralsazo.chebymall.optionpicker.OptionsPickerView;
import com.ralsazo.chebymall.util.AreaUtil;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.BubblePopupWindow;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.chebymall.view.ISlideCallback;
import com.ralsazo.chebymall.view.SlideDetailsLayout;
import com.ralsazo.dataprocess.reques.CustomJsonObjectRequest;
import com.ralsazo.chebymall.volley.OauthTokenParams;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPageActivity extends BaseActivity implements ISlideCallback{

    /**
     * Menu layout inflated in onCreate and handed to the bubble popup; its rows carry the home,
     * search and share click handlers.
     */
    View popView;
    /**
     * Three-level area picker; initAreaOptions builds a new instance on each call.
     */
    OptionsPickerView pvOptions;
    LinearLayout ll_deliver;
    LinearLayout ll_detail_for_sales;
    LinearLayout ll_product_price;
    /**
     * Becomes true once the picker has been given its data and listener; the address label shows
     * the picker only when this is true and otherwise calls initAreaOptions again.
     */
    boolean pvOptionsEnable;
    TextView tv_sales_reduce;
    TextView tv_sales_price;
    TextView tv_sales_normal_price;
    TextView tv_left_day;
    TextView tv_left_hour;
    TextView tv_left_minute;
    TextView tv_left_second;
    TextView tv_none;
    TextView tv_car;
    /**
     * Original text colors of the car label, captured before any tinting so getProductInfo can
     * restore them once a car has been chosen.
     */
    ColorStateList carColor;
    /**
     * Quantity as a string, default "1"; sent with the inventory, delivery and coupon requests and
     * parsed as an int in addToShoppingCar. When launched from SelectChilditemActivity it comes
     * from the "productNum" extra, which falls back to "0".
     */
    String seletedNum="1";
    /**
     * Flash-sale end time from the detail response, parsed with the pattern yyyy-MM-dd HH:mm:ss to
     * start the countdown.
     */
    String endTime;
    LinearLayout ll_install_parent;
    TextView tv_guige;
    TextView tv_pcd;
    TextView tv_et;
    TextView tv_cb;
    /**
     * Rebuilt on every add-to-cart tap as comma-joined "id:num" pairs, or the literal "null" when
     * there are no service entries.
     */
    String serviceNum;
    ImagePageAdapter pagerAdapter;
    ViewPager imagePager;
    LinearLayout guide;
    /**
     * One view per gallery URL; replaced on each initImageWindow call so its length matches
     * imageURLses.
     */
    ImageView[] imageViews;
    /**
     * Item id used by almost every request; first taken from the intent, then replaced by the
     * "productId" field of each successful detail response.
     */
    String currentChildItemId;
    TextView tv_detail;
    TextView tv_params;
    TextView tv_cars;
    TextView tv_dd;
    TextView tv_dp;
    TextView tv_dc;
    TextView tv_empty_detail;
    WebView wv_details;
    WebView wv_params;
    ListView lv_cars;
    WindowManager wm;
    /**
     * Packed int colors used for the tab underline bars, while the ColorStateList fields below
     * color the tab text.
     */
    int w;
    int r;
    int g;
    ColorStateList white;
    ColorStateList red;
    ColorStateList gray;
    String parentId;
    /**
     * Per-service quantities that become the servicemsg parameter and the local cart's services
     * array. getProductInfo seeds it with zero counts only while it is empty, so a list seeded
     * from the selector screen is kept.
     */
    ArrayList<MyServiceNum> mySubServiceNums=new ArrayList<>();
    ScrollView msv;
    ArrayList<Coupon> couponlist=new ArrayList<Coupon>();
    ArrayList<ProPlan> planlist=new ArrayList<ProPlan>();
    ArrayList<GoodsNum> algn=new ArrayList<>();
    /**
     * Area code sent as areaid; the initializer is replaced by the saved default once
     * initAreaOptions runs and by each valid picker selection.
     */
    int currentAreaCode=110101;
    /**
     * Whether the item is in the user's favorites; likeThisProduct flips it before its request and
     * isCollected sets it from the server.
     */
    boolean collect=false;
    ImageView iv_iscollected;
    TextView tv_iscollected;
    boolean isShopCollected=false;
    /**
     * Server id of a favorite record; written by isCollected, likeThisProduct, isShopCollected and
     * collectStroe, and sent as the id to delete by likeThisProduct and collectStroe.
     */
    int collectId=0;
    /**
     * One slot per gallery URL, reallocated in initImageWindow.
     */
    Bitmap[] bitmaps;
    /**
     * Root folder on external storage for the BitmapUtils disk cache; getBitmap also uses it as a
     * key prefix.
     */
    String cachePath;
    BitmapUtils bitmapUtils;
    /**
     * Completion flags handed to isComplete: eva is set once reviews arrive, while number and info
     * are set only when the inventory request returns an error status.
     */
    boolean number=false;
    boolean eva=false;
    boolean info=false;
    TextView tv_moreseries;
    /**
     * Favorite category sent for the item; store favorites send "S" instead.
     */
    String sort="P";
    /**
     * Services parsed from the detail or inventory response; rebuilt from scratch on each parse
     * and passed to SubServiceViewActivity.
     */
    ArrayList<MySubService> mySubServices=new ArrayList<>();
    /**
     * Car id saved under "carId" in the "selectedCar" preferences; empty when no car has been
     * chosen, and sent as carid with the detail request.
     */
    String car_id="";
    /**
     * Price string from the detail response, forwarded to the attribute selector.
     */
    String currentPrice;
    TextView tv_pfs_price;
    TextView tv_yuanjia;

    TextView tv_normal_price;
    ImageView iv_p_c;

    /**
     * Store favorite button; its click handler is bound only after store info loads, and
     * collectStroe disables it while a request is pending.
     */
    LinearLayout ll_collect;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detailpage);
        msv = (ScrollView)findViewById(R.id.page_body);
        red=getResources().getColorStateList(R.color.red);
        r=getResources().getColor(R.color.red);
        white=getResources().getColorStateList(R.color.white);
        w=getResources().getColor(R.color.white);
        gray= getResources().getColorStateList(R.color.consult_gray);
        g= getResources().getColor(R.color.consult_gray);
        // The details tab starts selected: red text, red underline, not clickable; the parameter
        // and car tabs start gray and clickable.
        tv_empty_detail= (TextView) findViewById(R.id.tv_empty_detail);
        iv_p_c= (ImageView) findViewById(R.id.isCollected);
        tv_detail= (TextView) findViewById(R.id.tv_detail);
        tv_detail.setTextColor(red);
        tv_detail.setClickable(false);

        tv_params= (TextView) findViewById(R.id.tv_params);
        tv_params.setTextColor(gray);
        tv_params.setClickable(true);
        tv_cars= (TextView) findViewById(R.id.tv_cars);
        tv_cars.setTextColor(gray);
        tv_cars.setClickable(true);

        tv_dd= (TextView) findViewById(R.id.tv_dd);

        tv_dd.setBackgroundColor(r);
        tv_dp= (TextView) findViewById(R.id.tv_dp);
        tv_dp.setBackgroundColor(w);
        tv_dc= (TextView) findViewById(R.id.tv_dc);
        tv_dc.setBackgroundColor(w);

        wv_details = (WebView) findViewById(R.id.wv_details);
        wv_params = (WebView) findViewById(R.id.wv_params);
        // Only the details web view can be visible at first; the parameter view and car list wait
        // for their tab.
        wv_params.setVisibility(View.GONE);
        lv_cars= (ListView) findViewById(R.id.lv_cars);
        // The footer text doubles as paging state: getMoreSeries sets the "load more" text on
        // success and the "all loaded" text on a non-zero status.
        View footer= LayoutInflater.from(this).inflate(R.layout.my_footer,null);
        lv_cars.addFooterView(footer);
        load= (TextView) footer.findViewById(R.id.tv_footer);
        load.setText("点击加载更多");
        load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap loads the next page only while the all-loaded text is not showing;
                // page is raised before the request because page 1 was already fetched from
                // onCreate.
                if(!load.getText().toString().equals("已加载全部数据")){
                    page++;
                    getMoreSeries(currentChildItemId);
                }

            }
        });
        lv_cars.setVisibility(View.GONE);
        // Infinite scroll in two steps: onScroll records that the last row is on screen, and
        // onScrollStateChanged acts only once scrolling has stopped.
        lv_cars.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean isLastRow=false;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: 20 series rows plus the footer give totalItemCount 21; with 15 rows
                // above and 6 visible, 15+6 == 21 and the flag is set. The totalItemCount > 0 test
                // keeps an empty list from matching 0+0 == 0.
                if((firstVisibleItem+visibleItemCount)==totalItemCount&&totalItemCount>0){

                    isLastRow=true;

                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the scroll settles at the bottom, shows the loading text, disables the
                // footer, asks for the next page and clears the flag so that reaching the bottom
                // once sends a single request.
                if(isLastRow&&scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    load.setText("正在加载数据...");
                    load.setClickable(false);
                    page++;
                    getMoreSeries(currentChildItemId);
                    isLastRow=false;

                }
            }
        });
        // The adapter reads alout directly; getMoreSeries appends to that list and calls
        // notifyDataSetChanged.
        csoa= new CarSeriesOutAdapter(this,alout);
        lv_cars.setAdapter(csoa);
        // Each tab handler selects itself, unselects the other two, and picks the view to show
        // from hasDetail, hasParams or hasCars. Those flags are read at click time, so a tab
        // chosen before its data arrives keeps the empty text until it is tapped again.
        tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_detail.setTextColor(red);
                tv_params.setTextColor(gray);
                tv_cars.setTextColor(gray);
                tv_detail.setClickable(false);
                tv_params.setClickable(true);
                tv_cars.setClickable(true);
                tv_dd.setBackgroundColor(r);
                tv_dp.setBackgroundColor(w);
                tv_dc.setBackgroundColor(w);
                // hasDetail is set only when getIntroduce receives an http or https URL; otherwise
                // the empty placeholder is shown.
                if(hasDetail){
                    wv_details.setVisibility(View.VISIBLE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.GONE);
                }else {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_params.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_detail.setTextColor(gray);
                tv_params.setTextColor(red);
                tv_cars.setTextColor(gray);
                tv_detail.setClickable(true);
                tv_params.setClickable(false);
                tv_cars.setClickable(true);
                tv_dd.setBackgroundColor(w);
                tv_dp.setBackgroundColor(r);
                tv_dc.setBackgroundColor(w);
                if(hasParams){
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.VISIBLE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.GONE);
                }else {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        tv_cars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_detail.setTextColor(gray);
                tv_params.setTextColor(gray);
                tv_cars.setTextColor(red);
                tv_detail.setClickable(true);
                tv_params.setClickable(true);
                tv_cars.setClickable(false);
                tv_dd.setBackgroundColor(w);
                tv_dp.setBackgroundColor(w);
                tv_dc.setBackgroundColor(r);

                if(hasCars){
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.VISIBLE);
                    tv_empty_detail.setVisibility(View.GONE);
                }else {
                    wv_details.setVisibility(View.GONE);
                    wv_params.setVisibility(View.GONE);
                    lv_cars.setVisibility(View.GONE);
                    tv_empty_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        ll_collect= (LinearLayout) findViewById(R.id.ll_collect);
        iv_iscollected= (ImageView) findViewById(R.id.iv_iscollected);
        tv_iscollected= (TextView) findViewById(R.id.tv_iscollected);

        ll_detail_for_sales= (LinearLayout) findViewById(R.id.ll_detail_for_sales);
        // The flash-sale block is hidden and the normal price block shown by default;
        // getProductInfo swaps them when productStatus is "timeLimitProduct".
        ll_detail_for_sales.setVisibility(View.GONE);
        ll_product_price= (LinearLayout) findViewById(R.id.ll_product_price);
        ll_product_price.setVisibility(View.VISIBLE);
        tv_sales_reduce= (TextView) findViewById(R.id.tv_sales_reduce);
        tv_sales_price= (TextView) findViewById(R.id.tv_sales_price);
        tv_sales_normal_price= (TextView) findViewById(R.id.tv_sales_normal_price);
        tv_left_second= (TextView) findViewById(R.id.tv_left_second);
        tv_left_minute= (TextView) findViewById(R.id.tv_left_minute);
        tv_left_hour= (TextView) findViewById(R.id.tv_left_hour);
        tv_left_day= (TextView) findViewById(R.id.tv_left_day);

        tv_moreseries= (TextView) findViewById(R.id.tv_moreseries);
        tv_moreseries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(DetailPageActivity.this,MoreSeriesActivity.class);
                i.putExtra("id",currentChildItemId);
                startActivity(i);
            }
        });

        tv_car= (TextView) findViewById(R.id.tv_car);
        // Must be read before getProductInfo tints the label, so the restore uses the layout's own
        // colors.
        carColor=tv_car.getTextColors();
        tv_not_suit= (TextView) findViewById(R.id.tv_not_suit);
        // An empty car id tells the detail service that no car is chosen; request code 4 re-reads
        // it after the car picker returns.
        SharedPreferences preferences=getSharedPreferences("selectedCar",MODE_PRIVATE);
        car_id=preferences.getString("carId","");
        App.DETAILSTACK.push(this);
        // External-storage folder used as the BitmapUtils cache root; getBitmap builds keys from
        // the same string, so both must stay in step.
        cachePath = Environment
                .getExternalStorageDirectory() + "/cacheFileDir";
        bitmapUtils =new BitmapUtils(this, cachePath);
        wm = getWindowManager();
        TextView addToCart = (TextView) findViewById(R.id.addToCart);
        // Disabled until getShoppingCartNum has loaded the current cart quantity and switches it
        // back on.
        addToCart.setClickable(false);
        guide = (LinearLayout) findViewById(R.id.imageGroup);
        imagePager = (ViewPager) findViewById(R.id.imagePager);
        // The "resourse" extra selects how the item id is read. From StockNoticeActivity the id is
        // "childItemId" and the button starts in the gray cancel-reminder look. From
        // SelectChilditemActivity it is "currentChildItem", the gallery and dots are cleared, and
        // quantity and service count come from extras. Any other launch reads "childItemId".
        if(getIntent().hasExtra("resourse")&&"StockNoticeActivity".equals(getIntent().getStringExtra("resourse"))){
            addToCart.setBackgroundResource(R.color.gray);
            addToCart.setText("取消提醒");
            currentChildItemId=getIntent().getStringExtra("childItemId");
        }else if(getIntent().hasExtra("resourse")&&"SelectChilditemActivity".equals(getIntent().getStringExtra("resourse"))){
            currentChildItemId=getIntent().getStringExtra("currentChildItem");
            guide.removeAllViews();
            imagePager.removeAllViews();
            // A missing "serviceNum" extra yields a count of 0.
            int sn=getIntent().getIntExtra("serviceNum",0);
            LogUtils.i("服务数",sn+"");
            // A missing "productNum" extra makes the quantity "0".
            seletedNum=getIntent().getIntExtra("productNum",0)+"";
            // Replaces any earlier counts with one entry whose id is 1 and whose count is the
            // serviceNum extra; since the list is now non-empty, getProductInfo will not add its
            // own zero-count entries.
            MyServiceNum msn=new MyServiceNum(1,sn);
            mySubServiceNums.clear();
            mySubServiceNums.add(msn);
            LogUtils.i("服务长度",mySubServiceNums.size()+mySubServiceNums.toString());
        }else{
            currentChildItemId = getIntent().getStringExtra("childItemId");
        }
        tv_none = (TextView) findViewById(R.id.tv_none);
        // 230 of 255 leaves the sold-out overlay about 90% opaque.
        tv_none.getBackground().setAlpha(230);//0~255透明度值
        // These four calls do not wait on each other; each reads currentChildItemId and the other
        // fields at call time. Only getProductInfo chains further requests, from its success
        // callback.
        getProductInfo(currentChildItemId);
        getIntroduce(currentChildItemId);
        getMoreSeries(currentChildItemId);
        saveVisitHistory(currentChildItemId);

        /**
         * 返回按钮
         */
        ImageView roll_back= (ImageView) findViewById(R.id.detailpage_roll_back);
        roll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        /*
         * 选择地区-1
         * */
        initAreaOptions();
        TextView selectAddress= (TextView) findViewById(R.id.selectAddress);
        selectAddress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker is shown only when initAreaOptions has fully configured it; otherwise
                // the tap only rebuilds it, and a second tap is needed to open it.
                if(pvOptionsEnable){
                    pvOptions.show();
                }else{
                    initAreaOptions();
                }

            }
        });

        /*
         * 安装参数
         * */
        ll_install_parent= (LinearLayout) findViewById(R.id.ll_install_params_parent);
        tv_guige= (TextView) findViewById(R.id.tv_guige);
        tv_pcd= (TextView) findViewById(R.id.tv_pcd);
        tv_et= (TextView) findViewById(R.id.tv_et);
        tv_cb= (TextView) findViewById(R.id.tv_cb);

        // Both read the intent's item id, because the detail response that may replace it has not
        // arrived yet.
        getCartNum();
        isCollected();
        LinearLayout cart=(LinearLayout)findViewById(R.id.cart);
        cart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(DetailPageActivity.this,MainActivity.class);
                intent.putExtra("source","detailPage");
                startActivity(intent);
            }
        });
        LinearLayout kefu=(LinearLayout)findViewById(R.id.kefu);
        kefu.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                //跳转qq
                if(isProprietary.equals("1")){
                    // isProprietary is filled by getProductInfo. When it is "1", the product
                    // detail URL is copied to the clipboard and a chat intent is started, but only
                    // if the chat client's package is installed.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(productDetailUrl);
                    ToastCenterUtil.sucessShowShort(DetailPageActivity.this, "已经为您复制商品信息到剪贴板");
                    // Without the package, startActivity on this custom-scheme URI would find no
                    // handler, so a warning toast is shown instead.
                    if(isQQClientAvailable(DetailPageActivity.this)) {
                        String url = "mqqwpa://im/chat?chat_type=crm&uin=100000001&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        ToastCenterUtil.warningShowShort(getApplicationContext(),"您的手机暂未安装QQ客户端");
                    }
                }else {
                    // Items whose isProprietary value is anything other than "1" open the feedback
                    // screen instead of the chat client.
                    Intent intent=new Intent(DetailPageActivity.this,CallOpinionActivity.class);
                    startActivity(intent);
                }
            }
        });
        LinearLayout shop=(LinearLayout)findViewById(R.id.shop);
        shop.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(DetailPageActivity.this, StoreIndexActivity.class);
                intent.putExtra("storeId",storeId);
                startActivity(intent);
            }
        });

        /*
         * 右上角菜单
         * */
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.detailpage_head);
        // Inflated with a null parent because the view lives inside the popup window, not the
        // activity layout.
        popView = this.getLayoutInflater().inflate(R.layout.layout_detailpage_menu, null);
        popupWindow = new BubblePopupWindow(this);
        popupWindow.setBubbleView(popView);
        // Puts the window alpha back to 1.0 whenever the menu closes, so the page is fully opaque
        // again after a dim.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        RelativeLayout toHomePage = (RelativeLayout) popView.findViewById(R.id.toHomePage);
        toHomePage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(DetailPageActivity.this, MainActivity.class);
                // MainActivity receives "paymentResult" as its source here, while the cart button
                // sends "detailPage".
                intent.putExtra("source","paymentResult");
                startActivity(intent);
            }
        });
        RelativeLayout toSearchPage = (RelativeLayout) popView.findViewById(R.id.toSearchPage);
        toSearchPage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(DetailPageActivity.this, SearchActivity.class);
                // The first category id is forwarded to search only when this screen was itself
                // launched with it.
                if(getIntent().hasExtra("firstid")){
                    intent.putExtra("firstcategory",getIntent().getStringExtra("firstid"));
                }
                startActivity(intent);
            }
        });

        RelativeLayout toSharePage = (RelativeLayout) popView.findViewById(R.id.toSharePage);
        toSharePage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //进入分享页面
                Intent shareIntent = new Intent(DetailPageActivity.this, ThirdShareActivity.class);
                shareIntent.putExtra("shareType", "item");
                shareIntent.putExtra("orderNum", currentChildItemId);
                startActivity(shareIntent);
                // The menu is dismissed after launching the share screen; the home and search rows
                // leave it open.
                popupWindow.dismiss();
            }
        });

        ImageView operations = (ImageView) findViewById(R.id.operations);
        operations.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                LogUtils.i("click", "click");
                // Looks up the same view that was clicked and uses it as the anchor for the bubble
                // menu.
                ImageView parent = (ImageView) findViewById(R.id.operations);
                showPop(parent);
            }
        });
    }
    //判断qq是否在手机上安装了
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for an exact name match; returns false when the list is
        // null or has no match. Example: with 200 packages and no match, all 200 are compared
        // before false is returned.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 from toGetCoupon, 2 from the delivery selector, 4 from toSelectCar;
        // code 3 is also handled below.
        super.onActivityResult(requestCode, resultCode, data);
        // The coupon screen reports a chosen rule with RESULT_CANCELED, so this branch acts on a
        // cancel result that carries data and ignores a cancel with no data.
        if(requestCode==1&&resultCode==RESULT_CANCELED){
            if (data != null) {
                String id=data.getStringExtra("id");//ruleId
                //先判断登录,然后执行
                String userID=AppAplication.getInstance().getUserId_2();
                // Claiming a coupon needs a user id; without one, isToLogin makes onResume reload
                // the page after the login screen closes.
                if(!TextUtils.isEmpty(userID)){
                    // Sent through the Volley-based executeRequest; responseListener only shows
                    // the server's description, whatever the outcome.
                    OauthTokenParams params=new OauthTokenParams(this).with("ruleId", id).with("custId",userID);

                    //测试用
                    LogUtils.i("获取优惠券","https://mobile.mall.example/coupon-chooseCoupon?ruleId="+id+"&custId="+userID);
                    //获取优惠券
                    executeRequest(new CustomJsonObjectRequest(
                            Request.Method.POST,
                            "https://mobile.mall.example/coupon-chooseCoupon",
                            responseListener(),
                            errorListener(),
                            params));
                }else{
                    // Set before leaving so onResume reloads favorites and detail once the user
                    // returns.
                    isToLogin=true;
                    ToastCenterUtil.warningShowShort(this, "请先登录");
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
        }else if(requestCode==2&&resultCode==RESULT_OK){

            // The selector returns the chosen option as a JSON string with expressId, freight and
            // expressOrderName.
            String expressSelection=data.getStringExtra("expressSelection");
            try {
                JSONObject jo=new JSONObject(expressSelection);
                String es=jo.optString("expressId");
                // Stored so the next getDeliverInfo call asks for freight under this express
                // choice.
                selectedExpressId=es;
                TextView freightView=(TextView)findViewById(R.id.freight);
                freightView.setText("¥ "+jo.optString("freight"));
                TextView tv_select_deliver= (TextView) findViewById(R.id.tv_select_deliver);
                tv_select_deliver.setText(jo.optString("expressOrderName"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else if(requestCode==3&&resultCode==RESULT_OK){
            // Shows the gray cancel-reminder look; appointStatus is not changed here.
            TextView addToCart = (TextView) findViewById(R.id.addToCart);
            addToCart.setBackgroundResource(R.color.gray);
            addToCart.setText("取消提醒");
        }
        else if(requestCode==4){
            // Handled for any result code: the car id is re-read and the detail reloaded so the
            // car name and fit status match the current choice.
            SharedPreferences preferences=getSharedPreferences("selectedCar",MODE_PRIVATE);
            car_id=preferences.getString("carId","");
            getProductInfo(currentChildItemId);
        }
    }

    /**
     * 根据id查
     * @param view
     */
    public void toProductDetails(View view){
        // The area code goes out as a string extra here, whereas toSelectChildItemPage sends it as
        // an int.
        Intent intent=new Intent(this,DetailPageParamActivity.class);
        intent.putExtra("currentAreaCode",currentAreaCode+"");
        intent.putExtra("childitemId",currentChildItemId);
        startActivity(intent);
    }

    /**
     * 规格颜色等信息
     * @param view
     */
    boolean canSelectAtr=true;
    public void toSelectChildItemPage(View view){
        // canSelectAtr turns false only when the detail status is "-1", and nothing sets it back,
        // so the selector stays blocked for this screen.
        if(canSelectAtr){
            // jsonObject_response is non-null only after a successful detail load, so taps before
            // that do nothing.
            if(jsonObject_response!=null){
                jsonObject_response.optJSONObject("response");

                Intent intent = new Intent(this, SelectChilditemActivity.class);
                // currentPrice and attribute come from the detail response.
                intent.putExtra("price", currentPrice);
                TextView tv = (TextView) findViewById(R.id.inveAmount);
                // Passes the stock count exactly as displayed; getProductInveInfo writes "0" there
                // for sold-out items.
                intent.putExtra("inventoryAmount", tv.getText().toString());
                intent.putExtra("chItemId", currentChildItemId);
                // Sent as an int extra, unlike toProductDetails, which sends a string.
                intent.putExtra("currentAreaCode",currentAreaCode);
                intent.putExtra("seletedNum",seletedNum);
                intent.putExtra("attribute",attribute);
                startActivity(intent);
            }
        }else{
            ToastCenterUtil.errorShowShort(this,"该商品已下架");
        }

    }

    /**
     * 心得体会
     * @param view
     */
    public void toEvaluatePage(View view){

        Intent intent=new Intent(this,DetailPageEvaluateActivity.class);
        intent.putExtra("itemId",currentChildItemId);
        startActivity(intent);
    }

    /**
     * 优惠券
     * @param v
     */
    public void toGetCoupon(View v){
        // The coupon list filled by getCouponAndPlan is sent whole; the chosen rule comes back
        // under request code 1.
        Intent intent=new Intent(this,SubCouponActivity.class);
        intent.putExtra("couponlist",couponlist);
        // Started for a result so onActivityResult can claim the chosen coupon.
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.activity_open, 0);
    }

    /**
     * 套餐
     * @param v
     */
    public void toGetPlan(View v){
        // Plans are display-only, so no result is requested.
        Intent intent=new Intent(this,SubPlanActivity.class);
        intent.putExtra("planlist",planlist);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_open, 0);
    }

    public void likeThisProduct(final View view){
        // Blocks repeat taps until a request callback or the login branch re-enables the view.
        view.setClickable(false);
        // collect is flipped before the request; a status-0 reply confirms it, while a non-zero
        // status or failure only re-enables the view.
        if(collect){
            collect=false;
            RequestParams params=new RequestParams();
            // Removes the record by the collectId saved from the last check or add.
            params.addParameter("id",""+collectId);
            params.addParameter("oauthId", SystemUtil.getCustomerID(this));
            HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
            httpUtils.sendGETRequest(DetailPageActivity.this, "https://mobile.mall.example/collect-deleteCollect", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("移除收藏",jsonObject.toString());
                    int status=jsonObject.optInt("status");
                    // Status 0 means the record was removed; any other status shows the server's
                    // description as a warning.
                    if(status==0){
                        iv_p_c.setImageResource(R.mipmap.white_collect);
                        ToastCenterUtil.sucessShowShort(DetailPageActivity.this, "已取消收藏");
                        collect=false;
                    }
                    else{
                        String description=jsonObject.optString("description");
                        ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                    }
                    view.setClickable(true);

                }

                @Override
                public void onFailure() {
                    view.setClickable(true);
                }
            });
        }else{
            String custId= SystemUtil.getCustomerID(this);
            // An empty customer id means nobody is logged in.
            if("".equals(custId)){
                ToastCenterUtil.warningShowShort(this, "请先登录");
                isToLogin=true;
                view.setClickable(true);
                Intent toLogin= new Intent(view.getContext(), LoginActivity.class);
                startActivity(toLogin);
            }else{
                // Adding a favorite sends the item id, the customer id as both custId and oauthId,
                // and sort "P".
                collect=true;
                RequestParams params=new RequestParams();
                params.addParameter("chitemId", currentChildItemId);
                params.addParameter("custId", custId);
                params.addParameter("oauthId", custId);
                params.addParameter("sort", sort);
                HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(DetailPageActivity.this, "https://mobile.mall.example/collect-addCollectNew", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtil.i("收藏", jsonObject.toString());
                        int status=jsonObject.optInt("status");
                        if(status==0){
                            JSONObject response=jsonObject.optJSONObject("response");
                            // The returned collectId is kept so a later tap can delete this exact
                            // record.
                            collectId=response.optInt("collectId");
                            iv_p_c.setImageResource(R.mipmap.red_collect);
                            collect=true;
                            ToastCenterUtil.sucessShowShort(DetailPageActivity.this,"收藏成功");
                        }
                        else{
                            String description=jsonObject.optString("description");
                            ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                        }
                        view.setClickable(true);

                    }
                    @Override
                    public void onFailure() {
                        view.setClickable(true);
                    }
                });
            }
        }
    }

    /*
     * 加入购物车-10
     * */
    public void addToShoppingCar(View view){
        // Disabled while the add is processed; every exit path re-enables it, directly or through
        // getShoppingCartNum.
        TextView addToCart = (TextView) findViewById(R.id.addToCart);
        addToCart.setClickable(false);
        // Reset on each tap so earlier pairs are not repeated.
        serviceNum="";
        final String custId= SystemUtil.getCustomerID(this);
        // Example: entries (5,1) and (7,0) give "5:1,7:0,"; the trailing comma is removed later,
        // only on the logged-in path.
        if(mySubServiceNums.size()>0){
            for(int i=0;i<mySubServiceNums.size();i++){
                MyServiceNum msn=mySubServiceNums.get(i);
                String id=""+msn.getId();
                String num=""+msn.getNum();
                serviceNum+=id+":"+num+",";
            }
        }else{
            // The literal "null" is sent as servicemsg when there are no service entries.
            serviceNum="null";
        }

        try {
            // Stock status and amount are read back from the labels that getProductInveInfo
            // filled.
            TextView inveStatusView = (TextView) findViewById(R.id.inveStatus);
            String inveStatus = inveStatusView.getText().toString();
            final TextView inveAmountView = (TextView) findViewById(R.id.inveAmount);
            // Sold-out items display "0" here, so parsing succeeds on that path.
            int inveAmount = Integer.parseInt(inveAmountView.getText().toString());
            int productNum = Integer.parseInt(seletedNum);
            // Sold-out branch: a logged-out user is sent to login, then falls through to the
            // in-stock test below, which fails and only re-enables the button.
            if(inveStatus.equals("无货")){
                if(custId.equals("")){
                    addToCart.setClickable(true);
                    isToLogin=true;
                    startActivity(new Intent(this, LoginActivity.class));
                }else{
                    // "UNBOOK" opens the arrival-notice form with area, product and customer ids.
                    if(appointStatus.equals("UNBOOK")){
                        Intent i = new Intent(this, StockNoticeActivity.class);
                        i.putExtra("areaid",currentAreaCode);
                        i.putExtra("productid",currentChildItemId);
                        i.putExtra("custid",custId);
                        startActivity(i);
                        addToCart.setClickable(true);
                        return;
                    }else{
                        // "BOOKED" cancels the notice using notifyid and warehouseCode from the
                        // detail response; any other appointStatus falls through to the checks
                        // below.
                        if(appointStatus.equals("BOOKED")){
                            RequestParams params=new RequestParams();
                            params.addParameter("custid",SystemUtil.getCustomerID(this));
                            params.addParameter("productidaddr",currentChildItemId);
                            params.addParameter("type","NORMAL");
                            params.addParameter("notifyid",notifyid);
                            params.addParameter("warehousecodeaddr",warehouseCode);
                            HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
                            httpUtils.sendGETRequest(DetailPageActivity.this, "http://mobile.mall.example/appNotify/AppNotify!delSelectedNotify", params, new ICallBack() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    LogUtils.i("取消通知",jsonObject.toString());
                                    // The success toast appears only when response is "1", but the
                                    // button is reset to the orange reminder and appointStatus to
                                    // "UNBOOK" either way.
                                    if("1".equals(jsonObject.optString("response"))){
                                        ToastCenterUtil.sucessShowShort(DetailPageActivity.this,"取消成功");
                                    }
                                    // Looked up again because the outer addToCart is not final and
                                    // cannot be captured.
                                    TextView addToCart = (TextView) findViewById(R.id.addToCart);
                                    addToCart.setBackgroundResource(R.color.orange);
                                    addToCart.setText("到货提醒");
                                    appointStatus="UNBOOK";
                                    addToCart.setClickable(true);
                                }

                                @Override
                                public void onFailure() {
                                    TextView addToCart = (TextView) findViewById(R.id.addToCart);
                                    addToCart.setClickable(true);
                                }
                            });
                            // Return so the in-stock logic below does not run while the cancel
                            // request is pending.
                            return;
                        }
                    }
                }
            }
            // Adds only when the status label reads in stock and the quantity fits the stock.
            // Example: quantity 3 with stock 2 falls to the final else, which only re-enables the
            // button.
            if(!"".equals(inveStatus)&&"有货".equals(inveStatus)&&productNum<=inveAmount){
                // Logged-in users add on the server; others use the local cart in preferences.
                if(!custId.equals("")){
                    if (!serviceNum.equals("null")){
                        // Drops the trailing comma left by the pair loop, e.g. "5:1,7:0," becomes
                        // "5:1,7:0".
                        serviceNum=serviceNum.substring(0,serviceNum.length()-1);
                    }
                    //登录后加入购物车
                    RequestParams params=new RequestParams();
                    params.addParameter("custid",custId);
                    params.addParameter("areaid",""+currentAreaCode);
                    params.addParameter("productid",currentChildItemId);
                    params.addParameter("productamount",seletedNum);
                    params.addParameter("servicemsg",serviceNum);
                    HttpVolleyChebyUtils httpUtils=new HttpVolleyChebyUtils();
                    httpUtils.sendGETRequest(this, "http://mobile.mall.example/appNewCart/AppNewCart!addCartAfterLogin", params, new ICallBack() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            LogUtils.i("加入购物车",jsonObject.toString());
                            int status=jsonObject.optInt("status");
                            // On status 0 the response is the new cart total; getCartNum refreshes
                            // it again and getShoppingCartNum re-enables the button.
                            if(status==0){
                                ToastCenterUtil.sucessShowShort(DetailPageActivity.this, "成功添加至购物车!");
                                String amountAll=jsonObject.optString("response");
                                TextView cartNum= (TextView) findViewById(R.id.cartNum);
                                cartNum.setText(amountAll);
                                getCartNum();
                                getShoppingCartNum();
                            }else{
                                // On errors getShoppingCartNum still runs, and the button is also
                                // re-enabled here.
                                getShoppingCartNum();
                                String description=jsonObject.optString("description");
                                ToastCenterUtil.warningShowShort(DetailPageActivity.this,description);
                                TextView addToCart = (TextView) findViewById(R.id.addToCart);
                                addToCart.setClickable(true);
                            }
                        }

                        @Override
                        public void onFailure() {
                            getShoppingCartNum();
                            TextView addToCart = (TextView) findViewById(R.id.addToCart);
                            addToCart.setClickable(true);
                        }
                    });
                }else{
                    /**
                     * 本地操作
                     */
                    if (inCart+productNum>100){
                        // Local carts cap the item at 100 units in total. Example: 98 already in
                        // the cart plus 3 more gives 101, so nothing is added.
                        ToastCenterUtil.errorShowShort(this,"超过最大购买数量");
                        addToCart.setClickable(true);
                        return;
                    }
                    // Counts what is already in the local cart against stock. Example: inCart 2
                    // plus 1 with stock 2 gives 3 > 2, so the add is refused.
                    if(inCart+productNum>inveAmount){
                        String bs = addToCart.getText().toString();
                        // No toast while the button shows the arrival-reminder text; with stock
                        // below 1 the message reports low stock, otherwise that the cart already
                        // exceeds it.
                        if (!bs.equals("到货提醒")){
                            if(inveAmount<1){
                                ToastCenterUtil.warningShowShort(this, "库存不足");
                            }else {
                                ToastCenterUtil.warningShowShort(this, "此产品已在您购物车当中，已超出库存！");
                            }
                        }
                        addToCart.setClickable(true);
                        return;
                    }

                    // The local cart is a JSON array of {childId, childItemAmount,
                    // services:[{serviceId, serviceAmount}]} stored under "cartChildItemArr".
                    SharedPreferences preferences = getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    JSONArray sl;
                    // An absent key is read as an empty array; a malformed string throws
                    // JSONException, caught at the end of the method.
                    String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                    JSONArray childItemArr = new JSONArray(cartChildItemArr);
                    LogUtils.i("加入前",cartChildItemArr.toString());
                    int i;
                    // Looks for an existing entry with the same childId; i keeps its value after
                    // the loop so the code below can tell whether one was found.
                    for ( i=0; i < childItemArr.length(); i++){
                        JSONObject jsonObject = childItemArr.optJSONObject(i);
                        // Entries for other items are skipped.
                        if (!currentChildItemId.equals(jsonObject.optString("childId"))){
                            continue;
                        }
                        // Existing quantity plus the new one. Example: 2 stored plus "3" selected
                        // gives 5.
                        int childItemAmount = jsonObject.optInt("childItemAmount")+Integer.parseInt(seletedNum);
                        sl=jsonObject.optJSONArray("services");
                        LogUtils.i("解析",sl.toString());
                        // Stored services are merged by id: each matching selected count is added
                        // to its amount, and selected ids not already stored are not added.
                        if (sl.length() > 0 ) {
                            for (int j = 0; j < sl.length(); j++) {
                                JSONObject ser = sl.optJSONObject(j);
                                int id = ser.optInt("serviceId");
                                int num = ser.optInt("serviceAmount");
                                if(!mySubServiceNums.isEmpty()){
                                    for(int k=0;k<mySubServiceNums.size();k++){
                                        MyServiceNum msn = mySubServiceNums.get(k);
                                        int serid = msn.getId();
                                        if(serid==id){
                                            int sernum = msn.getNum();
                                            ser.put("serviceAmount",(num+sernum));
                                        }
                                    }
                                }
                            }
                        }else{
                            // An entry stored without services takes every current entry, zero
                            // counts included.
                            if (!mySubServiceNums.isEmpty()){
                                for(int k=0;k<mySubServiceNums.size();k++){
                                    MyServiceNum msn = mySubServiceNums.get(k);
                                    JSONObject ser = new JSONObject();
                                    int serid = msn.getId();
                                    int sernum = msn.getNum();
                                    ser.put("serviceAmount",sernum);
                                    ser.put("serviceId",serid);
                                    sl.put(ser);}
                            }
                        }
                        // Written only after the services merge, then break leaves i pointing at
                        // the match.
                        jsonObject.put("childItemAmount", childItemAmount);
                        break;
                    }
                    // i equals the length only when no break happened, so this appends a new entry
                    // with the selected quantity and services.
                    if (i == childItemArr.length()){
                        JSONObject childItem = new JSONObject();
                        childItem.put("childId", currentChildItemId);
                        childItem.put("childItemAmount", Integer.parseInt(seletedNum));
                        JSONArray services = new JSONArray();
                        if(mySubServiceNums.size()>0){
                            for(int j=0;j<mySubServiceNums.size();j++){
                                MyServiceNum msn=mySubServiceNums.get(j);
                                JSONObject service=new JSONObject();
                                service.put("serviceId",msn.getId());
                                service.put("serviceAmount",msn.getNum());
                                services.put(service);
                            }
                        }
                        childItem.put("services", services);
                        childItemArr.put(childItem);
                    }
                    // apply updates the in-memory preferences at once, so getCartNum and the read
                    // below already see the new array.
                    editor.putString("cartChildItemArr", childItemArr.toString());
                    editor.apply();
                    ToastCenterUtil.sucessShowShort(this, "成功添加至购物车!");
                    getCartNum();
                    // Re-read only to log the stored array after the add.
                    String s=preferences.getString("cartChildItemArr", "[]");
                    LogUtils.i("加入后",s);
                    getShoppingCartNum();
                    addToCart = (TextView) findViewById(R.id.addToCart);
                    addToCart.setClickable(true);
                }
            }else if("已下架".equals(inveStatus)){
                ToastCenterUtil.errorShowShort(this, "该商品已下架!");
                addToCart.setClickable(true);
            }else{
                addToCart.setClickable(true);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 得到商品详情
     *
     * @param childItemId
     */
    String productDetailUrl;
    /**
     * Set from the detail subtitle and later replaced by getMoreSeries with the raw JSON of the
     * series array.
     */
    String series;
    /**
     * Content flags read by the three tab handlers; hasDetail and hasParams are set only by
     * getIntroduce and getcontent, while getProductInfo and getMoreSeries both write hasCars.
     */
    boolean hasDetail=false;
    boolean hasParams=false;
    boolean hasCars=false;
    /**
     * Express id sent by getDeliverInfo; set from the option marked selected in each delivery
     * response or from the selector's result.
     */
    String selectedExpressId="";
    /**
     * Warehouse code from the detail response, needed to cancel an arrival notice.
     */
    String warehouseCode;
    /**
     * Arrival-notice state from the detail response; "BOOKED" or "UNBOOK" decide the button text
     * and the sold-out tap handling.
     */
    String appointStatus;
    String leaseAppointStatus;
    String notifyid;
    /**
     * "1" routes the service button to the chat client; other values open the feedback screen.
     */
    String isProprietary;
    String QQ;
    String normalPrice;
    /**
     * Attribute text shown with the quantity and forwarded to the selector.
     */
    String attribute;
    /**
     * Store id used by the shop buttons, getStoreInfo and the store favorite requests.
     */
    String storeId;
    /**
     * Loads the item for the current car, customer and area, fills the page, and only then starts
     * the follow-up requests, because they read fields set here. A non-zero status shows the
     * server's description on the reload button; a failure clears nettag so onNetChange retries.
     */
    private void getProductInfo(final String childItemId) {
        RequestParams params = new RequestParams();
        params.addParameter("id", childItemId);
        params.addParameter("carid", car_id);
        params.addParameter("custid", SystemUtil.getCustomerID(this));
        params.addParameter("areaid", currentAreaCode + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(DetailPageActivity.this, "http://mobile.mall.example/appNewDetail/AppNewDetail!showOneProductById", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("详情数据", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    //增加历史记录
                    HistoryDao hd = new HistoryDao(DetailPageActivity.this, response);
                    hd.addHistory();
                    //填写车型
                    String carName = response.optString("carName");
                    tv_car.setText(carName);
                    // Compares against a fixed server text meaning no car is chosen, and
                    // highlights it in the main color; any other name gets the captured colors
                    // back.
                    if (carName.equals("您暂未选任何车型")) {
                        tv_car.setTextColor(getResources().getColor(R.color.maincolor));
                    } else {
                        tv_car.setTextColor(carColor);
                    }

                    //填写车型配件信息
                    String proCarStatus = response.optString("proCarStatus");
                    tv_not_suit.setText(proCarStatus);
                    //判断是否为限时抢购商品
                    String productStatus = response.optString("productStatus");
                    // Flash-sale items swap the normal price block for the sale block and start a
                    // countdown.
                    if (productStatus.equals("timeLimitProduct")) {
                        ll_detail_for_sales.setVisibility(View.VISIBLE);
                        ll_product_price.setVisibility(View.GONE);

                        //1加载主界面数据
                        endTime = response.optString("endTime");
                        String reducePrice = response.optString("reducePrice");
                        String price = response.optString("price");
                        String normalPrice = response.optString("normalPrice");
                        tv_sales_reduce.setText("¥ -" + reducePrice);
                        tv_sales_price.setText(price);
                        tv_sales_normal_price.setText("¥" + normalPrice);
                        //处理删除线
                        tv_sales_normal_price.getPaint().setFlags(tv_sales_normal_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        //2开启任务计时
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date endtime;
                        try {
                            // A parse failure is caught below, leaving no countdown running.
                            endtime = df.parse(endTime);


                            Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                            // Milliseconds left; negative when the end time has passed, which the
                            // handler clamps to 0.
                            diff = endtime.getTime() - curDate.getTime();

                            // Removing pending ticks before sending a new one keeps a single
                            // countdown chain when the detail is reloaded.
                            mHandler.removeMessages(1);
                            mHandler.sendEmptyMessage(1);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // These fields are set before the follow-up requests at the end of this
                    // callback, which read them.
                    warehouseCode = response.optString("warehouseCode");
                    appointStatus = response.optString("appointStatus");
                    leaseAppointStatus = response.optString("leaseAppointStatus");
                    // The server's productId replaces the intent's id, so every later request uses
                    // it.
                    currentChildItemId = response.optString("productId");
                    notifyid = response.optString("notifyId");
                    isProprietary = response.optString("isProprietary");
                    QQ = response.optString("qq");
                    productDetailUrl = response.optString("productDetailUrl");
                    storeId = response.optString("storeId");
                    parentId = response.optString("parentId");
                    // The whole envelope is kept; toSelectChildItemPage only checks it for null.
                    jsonObject_response = jsonObject;
                    String st = response.optString("status");
                    // Status "-1" in the response blocks the attribute selector for the rest of
                    // this screen's life.
                    if(st.equals("-1")){
                        canSelectAtr=false;
                    }
                    currentPrice = response.optString("price");
                    normalPrice = response.optString("normalPrice");

                    TextView priceTextView = (TextView) findViewById(R.id.price);
                    priceTextView.setText("¥" + currentPrice);
                    // Compared as text: "10" and "10.00" count as different and show the
                    // struck-through original price.
                    if(!currentPrice.equals(normalPrice)){
                        tv_pfs_price = (TextView) findViewById(R.id.tv_pfs_price);
                        tv_yuanjia = (TextView) findViewById(R.id.tv_yuanjia);
                        tv_normal_price = (TextView) findViewById(R.id.tv_normal_price);
                        tv_pfs_price.setVisibility(View.VISIBLE);
                        tv_yuanjia.setVisibility(View.VISIBLE);
                        tv_normal_price.setVisibility(View.VISIBLE);
                        tv_normal_price.setText( "¥" + normalPrice );
                        tv_normal_price.getPaint().setFlags(tv_normal_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    JSONArray jsonArray = response.optJSONArray("cycleScroll");

                    // A missing or empty gallery gets one default image at index 0, so
                    // initImageWindow always builds at least one page.
                    if (jsonArray == null || jsonArray.length() <= 0) {
                        try {
                            if (jsonArray == null) {
                                jsonArray = new JSONArray();
                            }
                            jsonArray.put(0, "http://img.mall.example/default.png");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Rebuilds the pager, the views and the dots for these URLs.
                    initImageWindow(jsonArray);


                    TextView shop_name = (TextView) findViewById(R.id.brand_name);
                    shop_name.setText(response.optString("title"));

                    /*
                     * 自营标-3
                     * */
                    ImageView iv_isziying = (ImageView) findViewById(R.id.iv_isziying);
                    Log.i("sasa",response.optString("storeType"));
                    // A storeType of "0" shows the self-operated badge.
                    if(response.optString("storeType").equals("0")){
                        iv_isziying.setVisibility(View.VISIBLE);
                    }else {
                        iv_isziying.setVisibility(View.GONE);
                    }

                    TextView arrivalTime= (TextView) findViewById(R.id.tv_transport_tips);
                    // The arrival tip is set only when the key is present; otherwise the layout's
                    // text stays.
                    if(response.has("arrivalTime")){
                        arrivalTime.setText(response.optString("arrivalTime"));
                    }

                    /*
                     * 适用车型-4
                     * */
                    String carType = response.optString("subtitle");
                    // An empty subtitle shows the no-series text, hides the more-series link and
                    // clears hasCars; getMoreSeries can later set hasCars again from its own
                    // results.
                    if ("".equals(carType)) {
                        series = carType;
                        tv_moreseries.setVisibility(View.GONE);
                        TextView carSerieView = (TextView) findViewById(R.id.carSerie);
                        String s="暂无适配车型数据";
                        carSerieView.setText(s);
                        hasCars=false;
                    } else {
                        TextView carSerieView = (TextView) findViewById(R.id.carSerie);
                        series = carType;
                        carSerieView.setText("适用于" + carType);
                        hasCars=true;
                    }

                    //获取商品大小等属性
                    attribute= response.optString("attribute");

                    TextView tv_attribute = (TextView) findViewById(R.id.attribute);
                    // Shows the attribute followed by the quantity, e.g. "18 inch    ×  2".
                    tv_attribute.setText(attribute + "    ×  " + seletedNum);

                    TextView tv_sales = (TextView) findViewById(R.id.tv_sales);
                    String sales = response.optString("sales");
                    // An empty sales value is shown as the unknown text.
                    if (sales.equals("")) {
                        sales = "未知";
                    }
                    tv_sales.setText(sales);

                    /*
                     * 服务-6
                     * */
                    JSONArray services = response.optJSONArray("services");

                    // The service block is hidden first and shown again only if at least one
                    // service object is parsed.
                    final RelativeLayout rl_service = (RelativeLayout) findViewById(R.id.rl_service);
                    rl_service.setVisibility(View.GONE);
                    if (services.length() >= 1) {
                        try {
                            LayoutInflater layoutInflater = getLayoutInflater();
                            FlowRadioGroup frg = (FlowRadioGroup) findViewById(R.id.frg_service_list);
                            frg.removeAllViews();
                            mySubServices.clear();
                            // Parsing runs only when the first element is an object; an array of
                            // other values leaves the block hidden.
                            if(services.get(0) instanceof JSONObject){
                                for (int i = 0; i < services.length(); i++) {

                                    JSONObject service= (JSONObject) services.get(i);
                                    int id=service.optInt("id");
                                    String code=service.optString("serviceCode");
                                    String explain=service.optString("serviceExplain");
                                    String type=service.optString("serviceType");
                                    String statu=service.optString("serviceStatus");
                                    String price=service.optString("servicePrice");
                                    String name=service.optString("serviceName");
                                    LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.service_linear_layout, null);
                                    TextView tv_serve = (TextView) ll.findViewById(R.id.tv_service_name_in_detail_page);
                                    tv_serve.setText(name);
                                    frg.addView(ll);
                                    // Each service is kept as a MySubService so the service screen
                                    // can show its details.
                                    MySubService mss=new MySubService(id,code,explain,type,statu,price,name);
                                    mySubServices.add(mss);
                                }
                                rl_service.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    /*
                     * 安装参数-9
                     * */
                    JSONObject install_params = response.optJSONObject("loadAttributes");
                    // Install parameters are shown only when the object has at least one key.
                    if(install_params.length()>0){
                        tv_guige.setText(install_params.optString("attributeFormat"));
                        tv_pcd.setText(install_params.optString("attributePcd"));
                        tv_et.setText(install_params.optString("attributeEt"));
                        tv_cb.setText(install_params.optString("attributeCb"));
                        ll_install_parent.setVisibility(View.VISIBLE);
                    }else{
                        ll_install_parent.setVisibility(View.GONE);
                    }

                    // Seeds one zero count per service id so the cart has an entry for each
                    // service. Example: ids 5 and 7 give (5,0) and (7,0), sent as "5:0,7:0".
                    if(mySubServiceNums.size()<1){
                        for (int i = 0; i < mySubServices.size(); i++) {
                            int si=mySubServices.get(i).getId();
                            MyServiceNum msn=new MyServiceNum(si,0);
                            mySubServiceNums.add(msn);
                        }
                    }
                    // Passes the parsed services to the service screen.
                    rl_service.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i=new Intent(DetailPageActivity.this,SubServiceViewActivity.class);
                            i.putExtra("service", mySubServices);
                            startActivity(i);
                            overridePendingTransition(R.anim.activity_open, 0);
                        }
                    });

                    /*
                     * 物流方式-7
                     * */
                    final JSONArray wuLiuListParams = response.optJSONArray("wuLiuListParams");
                    // The option marked selected "1" fills freight and express name and sets
                    // selectedExpressId; if several are marked, the last one wins, and with none
                    // the delivery row keeps whatever handler it had.
                    for (int i = 0; i < wuLiuListParams.length(); i++) {
                        final JSONObject wuLiuListParam = wuLiuListParams.optJSONObject(i);
                        String selected = wuLiuListParam.optString("selected");
                        if (selected.equals("1")) {
                            TextView freightView = (TextView) findViewById(R.id.freight);
                            freightView.setText("¥ " + wuLiuListParam.optString("freight"));
                            TextView tv_select_deliver= (TextView) findViewById(R.id.tv_select_deliver);
                            tv_select_deliver.setText(wuLiuListParam.optString("expressOrderName"));
                            selectedExpressId = wuLiuListParam.optString("expressId");
                            ll_deliver= (LinearLayout) findViewById(R.id.ll_deliver);
                            // The selector receives the full option list and the current choice,
                            // and its answer arrives as request code 2.
                            ll_deliver.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent=new Intent(DetailPageActivity.this,SelectDeliverModeActivity.class);
                                    intent.putExtra("data",wuLiuListParams.toString());
                                    intent.putExtra("itemPosition",0);
                                    intent.putExtra("expressSelection",wuLiuListParam.toString());
                                    startActivityForResult(intent,2);
                                    overridePendingTransition(R.anim.activity_open, 0);
                                }
                            });
                            ll_deliver.setClickable(true);
                        }
                    }

                    // Follow-ups that need the ids set above; getProductInveInfo also reads
                    // appointStatus, which is why it runs only after that field is set.
                    getShoppingCartNum();
                    getAllEvaluates();
                    getProductInveInfo();
                    getcontent();

                    getStoreInfo();
                    getCouponAndPlan(childItemId);
                    // Marks a good load so onNetChange does not reload.
                    nettag=true;

                } else {
                    // An error status hides the spinner and shows the server's description on the
                    // reload button.
                    String description = jsonObject.optString("description");
                    ProgressBar pb = (ProgressBar) findViewById(R.id.loading_progress);
                    pb.setVisibility(View.INVISIBLE);
                    Button reload = (Button) findViewById(R.id.reload_button);
                    reload.setText(description);
                    reload.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure() {
                // Lets onNetChange reload the detail once the network comes back.
                nettag=false;
            }
        });
    }

    /**
     * Envelope of the last successful detail response; null until one arrives.
     */
    JSONObject jsonObject_response;

    /**
     * Fetches the coupons and plans for the item at the current quantity and area, and rebuilds
     * both chip groups and both lists.
     */
    private void getCouponAndPlan(String childItemId) {
        RequestParams params = new RequestParams();
        params.addParameter("pid", childItemId);
        params.addParameter("num", seletedNum);
        params.addParameter("areaid", currentAreaCode + "");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(DetailPageActivity.this, "http://mobile.mall.example/appNewDetail/AppNewDetail!showAllCouponByProductId", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("优惠", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    JSONObject response = jsonObject.optJSONObject("response");
                    JSONArray couponList = response.optJSONArray("couponList");
                    JSONArray planList = response.optJSONArray("planList");
                    // Divider above the coupon and plan rows, shown when either list has entries.
                    View v= findViewById(R.id.v_coupon);
                    ((FlowRadioGroup) findViewById(R.id.frg_coupon)).removeAllViews();
                    ((FlowRadioGroup) findViewById(R.id.frg_plan)).removeAllViews();
                    // Views and lists are cleared first so a reload does not duplicate chips.
                    couponlist.clear();
                    planlist.clear();

                    // Both lists are read with length(), so the response is expected to carry both
                    // arrays.
                    if (couponList.length() > 0) {
                        v.setVisibility(View.VISIBLE);
                        RelativeLayout rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
                        rl_coupon.setVisibility(View.VISIBLE);
                        FlowRadioGroup frg_coupon = (FlowRadioGroup) findViewById(R.id.frg_coupon);
                        for (int i = 0; i < couponList.length(); i++) {
                            JSONObject coupon = couponList.optJSONObject(i);
                            // Parsing stops at the first entry that is not an object.
                            if (coupon == null) {
                                break;
                            }
                            String id = coupon.optString("id");
                            String limit = coupon.optString("limit");
                            String num = coupon.optString("num");
                            String start = coupon.optString("start");
                            String name = coupon.optString("name");
                            String value = coupon.optString("value");
                            String type = coupon.optString("type");
                            String end = coupon.optString("end");
                            Coupon c = new Coupon(id, limit, num, start, name, value, type, end);
                            couponlist.add(c);
                            String couponDescription = "";
                            // Chip label by type: "cash" shows the value plus the coupon word
                            // (e.g. "20" becomes the 20-yuan label), "discount" a discount label,
                            // and any other type a spend-and-save label.
                            if(type.equals("cash")){
                                couponDescription=value+"元优惠券";
                            }else if(type.equals("discount")){
                                couponDescription="折扣券";
                            }else{
                                couponDescription="满减券";
                            }
                            LayoutInflater layoutInflater = getLayoutInflater();
                            LinearLayout ll_coupon = (LinearLayout) layoutInflater.inflate(R.layout.coupon_in_detailpage_surface, null);
                            TextView tv = (TextView) ll_coupon.findViewById(R.id.tv_coupon_n);
                            tv.setText(couponDescription);
                            frg_coupon.addView(ll_coupon);
                        }
                    }
                    // Plans appear as plain text views with their description.
                    if (planList.length() > 0) {
                        v.setVisibility(View.VISIBLE);
                        RelativeLayout rl_plan = (RelativeLayout) findViewById(R.id.rl_plan);
                        rl_plan.setVisibility(View.VISIBLE);
                        FlowRadioGroup frg_plan = (FlowRadioGroup) findViewById(R.id.frg_plan);
                        for (int i = 0; i < planList.length(); i++) {
                            JSONObject plan = planList.optJSONObject(i);
                            if (plan == null) {
                                break;
                            }
                            String start = plan.optString("start");
                            String end = plan.optString("end");
                            String description = plan.optString("description");
                            String sellerName = plan.optString("sellerName");
                            ProPlan p = new ProPlan(start, end, description, sellerName);
                            planlist.add(p);
                            // Built in code with default styling rather than from a layout.
                            TextView tv = new TextView(DetailPageActivity.this);
                            tv.setText(description);
                            frg_plan.addView(tv);
                        }
                    }
                } else {
                    // A non-zero status shows the server's description.
                    String description = jsonObject.optString("description");
                    ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Fetches the introduction page URL for the item and loads it into the details web view.
     */
    private void getIntroduce(String childItemId) {
        RequestParams params = new RequestParams();
        params.addParameter("childid", childItemId);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this, "http://mobile.mall.example/appDetail/AppDetailPage!showChildItemIntroduceById", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("商品介绍", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    // The response field is the URL of the introduction page itself.
                    String introduceURL = jsonObject.optString("response");
                    Log.i("detailURL",introduceURL);
                    // Only http and https URLs are loaded; other schemes leave hasDetail false, so
                    // the tab shows the empty text.
                    String scheme = Uri.parse(introduceURL.trim()).getScheme();
                    if("http".equalsIgnoreCase(scheme)||"https".equalsIgnoreCase(scheme)){
                        hasDetail=true;
                        // File access is off; JavaScript is on and single-column layout fits the
                        // page to the screen width.
                        wv_details.getSettings().setAllowFileAccess(false);
                        wv_details.getSettings().setJavaScriptEnabled(true);
                        wv_details.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        wv_details.getSettings().setLoadWithOverviewMode(true);
                        wv_details.loadUrl(introduceURL);
                    }
                }
            }
            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * 初始化地区选择器-1
     */
    private void initAreaOptions()
    {
        // 初始化选项数据
        pvOptions = new OptionsPickerView<JSONObject>(this, 3);//3级地区
        // A new picker is created on every call; it gets data and a listener only while the flag
        // is false.
        if (!pvOptionsEnable)
        {
            // Three columns of province, city and area lists from AreaUtil.
            pvOptions.setPicker(AreaUtil.getProvinceList("province"), AreaUtil.getProvinceList("city"), AreaUtil.getProvinceList("area"), true);
            pvOptions.setTitle("选择地区");
            pvOptions.setCyclic(false, false, false, false);
            //设置默认选中的三级项目
            pvOptions.setSelectOptions(0);
            //监听确定选择按钮
            pvOptionsEnable = true;
            // The listener refreshes stock and freight for the chosen area and saves it as the
            // default.
            pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener()
            {
                @Override
                public void onOptionsSelect(JSONObject option1, JSONObject option2, JSONObject option3, JSONObject option4)
                {
                    //获取地区修改一些该地区内所有商品的价格库存信息，存本地
                    currentAreaCode = Integer.parseInt(option3.optString("code", "-1"));
                    // An area with no code yields -1; the toast is shown and no requests are sent,
                    // but the label and the saved default are still written below.
                    if (currentAreaCode == -1)
                    {
                        ToastCenterUtil.errorShowShort(DetailPageActivity.this,"该地区不支持配送!");
                    } else
                    {
                        // Stock and freight depend on the area, so both are fetched again.
                        getProductInveInfo();
                        getDeliverInfo();
                    }
                    //修改界面三排对应地区即可
                    TextView areaView = (TextView) findViewById(R.id.selectAddress);
                    String str = option1.optString("name") + "  " + option2.optString("name") + "  " + option3.optString("name");
                    areaView.setText(str);
                    //所有信息存在本地
                    SharedPreferences preferences = getSharedPreferences("defaultArea", Context.MODE_PRIVATE);
                    // Saved with apply, so the next call of this method shows the same area.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("defaultAreaName", str);
                    editor.putString("defaultAreaId", "" + currentAreaCode);
                    Log.i("putdefaultAreaId2", currentAreaCode + "");
                    editor.apply();
                }
            });
        }
        //显示上次保存的上次修改的默认地区和地区id
        SharedPreferences defaultArea = getSharedPreferences("defaultArea", Context.MODE_PRIVATE);
        // Defaults used on first run when nothing is saved: code 110101 and its matching label.
        String defaultAreaId = defaultArea.getString("defaultAreaId", "110101");
        String defaultAreaName = defaultArea.getString("defaultAreaName", "北京市  市辖区  东城区");
        // Runs on every call, so the saved default replaces the current code.
        currentAreaCode = Integer.parseInt(defaultAreaId);
        TextView areaView = (TextView) findViewById(R.id.selectAddress);
        areaView.setText(defaultAreaName);
    }

    /**
     * Shows the cart total: summed from the local cart when logged out, or fetched from the server
     * for a logged-in customer.
     */
    private void getCartNum() {
        try {
            String custId = SystemUtil.getCustomerID(this);
            // Logged out: the badge is the sum of every local entry's quantity. Example: entries
            // with 2 and 3 give 5.
            if ("".equals(custId)) {
                SharedPreferences preferences = getSharedPreferences("localCartData", Context.MODE_PRIVATE);
                String cartChildItemArr = preferences.getString("cartChildItemArr", "[]");
                JSONArray cartChildItem = new JSONArray(cartChildItemArr);
                int cartNum = 0;
                // A malformed stored array throws JSONException, caught below, and the badge keeps
                // its old text.
                for (int i = 0; i < cartChildItem.length(); i++) {
                    JSONObject jsonObject = cartChildItem.optJSONObject(i);
                    cartNum += jsonObject.optInt("childItemAmount");
                }
                TextView cartNumView = (TextView) findViewById(R.id.cartNum);
                String num = cartNum + "";
                cartNumView.setText(num);
            } else {
                // Logged in: the server's response field is the count; a non-zero status shows its
                // description.
                RequestParams params = new RequestParams();
                params.addParameter("custid", custId);
                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendGETRequest(DetailPageActivity.this, "http://mobile.mall.example/appNewCart/AppNewCart!showOneCustCartProductNum", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        LogUtils.i("购物车数量", jsonObject.toString());
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            TextView cartNum = (TextView) findViewById(R.id.cartNum);
                            int amount = jsonObject.optInt("response");
                            String count = amount + "";
                            cartNum.setText(count);
                        } else {
                            String description = jsonObject.optString("description");
                            ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                        }
                    }
                    @Override
                    public void onFailure() {

                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 得到本商品的库存
     */
    int inventoryAmount ;
    /**
     * Fetches stock status and amount for the current item, quantity and area, updates the stock
     * labels and button, then refreshes freight and reveals the page.
     */
    private void getProductInveInfo() {
        RequestParams params = new RequestParams();
        params.addParameter("childitemid", currentChildItemId);
        params.addParameter("childitemnum", seletedNum);
        params.addParameter("areaid", currentAreaCode+"");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(DetailPageActivity.this, "http://mobile.mall.example/appDetail/AppDetailPage!showInventoryStatusByAreaId", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("库存",jsonObject.toString());
                int status=jsonObject.optInt("status");
                if(status==0){
                    // The response may carry its own services list, which replaces the one parsed
                    // from the detail response.
                    final RelativeLayout rl_service = (RelativeLayout) findViewById(R.id.rl_service);
                    JSONArray services=jsonObject.optJSONObject("response").optJSONArray("services");
                    // With no services array the service block is left as the detail response set
                    // it.
                    if(services!=null){
                        rl_service.setVisibility(View.GONE);
                        if (services.length() >= 1) {
                            try {
                                LayoutInflater layoutInflater = getLayoutInflater();
                                FlowRadioGroup frg = (FlowRadioGroup) findViewById(R.id.frg_service_list);
                                frg.removeAllViews();
                                mySubServices.clear();
                                if(services.get(0).toString()!=""){
                                    for (int i = 0; i < services.length(); i++) {
                                        JSONObject service= (JSONObject) services.get(i);
                                        int id=service.optInt("id");
                                        String code=service.optString("serviceCode");
                                        String explain=service.optString("serviceExplain");
                                        String type=service.optString("serviceType");
                                        String statu=service.optString("serviceStatus");
                                        String price=service.optString("servicePrice");
                                        String name=service.optString("serviceName");
                                        LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.service_linear_layout, null);
                                        TextView tv_serve = (TextView) ll.findViewById(R.id.tv_service_name_in_detail_page);
                                        tv_serve.setText(name);
                                        frg.addView(ll);
                                        MySubService mss=new MySubService(id,code,explain,type,statu,price,name);
                                        mySubServices.add(mss);
                                    }
                                    rl_service.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    JSONObject jorep=jsonObject.optJSONObject("response");
                    // Stock amount as an int; a missing field reads as 0.
                    inventoryAmount=jorep.optInt("inventoryAmount");
                    String str=""+inventoryAmount;
                    TextView inveAmount = (TextView) findViewById(R.id.inveAmount);
                    inveAmount.setText(str);

                    TextView tv_leak= (TextView) findViewById(R.id.tv_leak_num);
                    tv_leak.setVisibility(View.INVISIBLE);
                    int num=Integer.parseInt(str);
                    // Fewer than 12 units shows the low-stock label. Example: 11 shows it, 12
                    // keeps it hidden.
                    if(num< 12){
                        tv_leak.setVisibility(View.VISIBLE);
                    }

                    String inveStatus = jorep.optString("inveStatus");
                    TextView inveStatusView = (TextView) findViewById(R.id.inveStatus);
                    //状态 -1：下架 0：有货 2：无货
                    if ("2".equals(inveStatus)) {

                        // Status "2" is sold out: the amount label is forced to "0" and the
                        // overlay shown, which addToShoppingCar relies on.
                        inveStatusView.setText("无货");
                        inveAmount.setText("0");
                        tv_none.setVisibility(View.VISIBLE);
                        TextView addToCart = (TextView) findViewById(R.id.addToCart);

                        // appointStatus is filled by getProductInfo before this request is sent;
                        // "BOOKED" shows the cancel look, anything else the orange reminder.
                        if(appointStatus.equals("BOOKED")){
                            addToCart.setBackgroundResource(R.color.gray);
                            addToCart.setText("取消提醒");
                        } else {
                            addToCart.setBackgroundResource(R.color.orange);
                            addToCart.setText("到货提醒");
                        }
                    } else if ("0".equals(inveStatus)) {
                        // Only this text lets addToShoppingCar add the item.
                        inveStatusView.setText("有货");
                    } else if ("-1".equals(inveStatus)) {
                        inveStatusView.setText("已下架");
                    }else{
                        // Any status other than "-1", "0" and "2" is shown as bookable.
                        inveStatusView.setText("可预订");
                    }
                    // Freight depends on area and quantity, so it is refreshed after each stock
                    // update.
                    getDeliverInfo();
                    isComplete(true,true,true);
                }else{
                    // On an error status the number and info flags are set, and the page appears
                    // only if reviews have already arrived.
                    String description=jsonObject.optString("description");
                    ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                    number=true;
                    info=true;
                    isComplete(number, eva, info);
                }

            }

            @Override
            public void onFailure() {

            }
        });
    }
    /*
     * 当地区改变时需重新获取物流信息
     * */
    private void getDeliverInfo(){
        // Fetches delivery options for the current item, area, quantity and express choice, and
        // shows the one the server marks selected.
        RequestParams params = new RequestParams();
        params.addParameter("childitemid", currentChildItemId);
        params.addParameter("areaid", currentAreaCode+"");
        params.addParameter("childitemnum", seletedNum);
        // Empty until a delivery response or the selector sets it.
        params.addParameter("expressid", selectedExpressId);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(DetailPageActivity.this,
                "http://mobile.mall.example/appDetail/AppDetailPage!showFreightByAreaIdAndExpressId",
                params,
                new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        Log.i("配送方式",jsonObject.toString());
                        // Reads wuLiuListParams the same way getProductInfo does.
                        JSONObject jo=jsonObject.optJSONObject("response");
                        final JSONArray wuLiuListParams=jo.optJSONArray("wuLiuListParams");
                        for (int i = 0; i < wuLiuListParams.length(); i++) {
                            final JSONObject wuLiuListParam = wuLiuListParams.optJSONObject(i);
                            String selected=wuLiuListParam.optString("selected");
                            // Same handling as in getProductInfo: the selected option sets the
                            // freight, name and express id and rebinds the delivery row.
                            if(selected.equals("1")){
                                TextView freightView= (TextView) findViewById(R.id.freight);
                                freightView.setText("¥ "+wuLiuListParam.optString("freight"));
                                TextView tv_select_deliver= (TextView) findViewById(R.id.tv_select_deliver);
                                tv_select_deliver.setText(wuLiuListParam.optString("expressOrderName"));
                                selectedExpressId=wuLiuListParam.optString("expressId");
                                ll_deliver= (LinearLayout) findViewById(R.id.ll_deliver);
                                ll_deliver.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent=new Intent(DetailPageActivity.this,SelectDeliverModeActivity.class);
                                        intent.putExtra("data",wuLiuListParams.toString());
                                        intent.putExtra("itemPosition",0);
                                        intent.putExtra("expressSelection",wuLiuListParam.toString());
                                        startActivityForResult(intent, 2);
                                        overridePendingTransition(R.anim.activity_open, 0);
                                    }
                                });
                                ll_deliver.setClickable(true);
                            }
                        }
                    }
                    @Override
                    public void onFailure() {

                    }
                });
    }

    /**
     * 是否收藏了这个商品
     */
    private void isCollected() {
        // Logged-out users skip the check, so the heart keeps its layout image.
        String custId = SystemUtil.getCustomerID(this);
        if(!"".equals(custId)){
            RequestParams params = new RequestParams();
            params.addParameter("chitemId", currentChildItemId);
            params.addParameter("custId", custId);
            params.addParameter("oauthId", custId);

            /** 测试用 */
            Log.i("是否收藏url","https://mobile.mall.example/collect-checkCollect");
            Log.i("是否收藏params","chitemId:"+currentChildItemId+";custId:"+custId);

            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            // Sent as POST, unlike the GET requests that add or delete the item favorite.
            httpUtils.sendPostRequest(this, "https://mobile.mall.example/collect-checkCollect", params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("是否收藏", jsonObject.toString());
                    int status = jsonObject.optInt("status");
                    if(status==0){
                        JSONObject response = jsonObject.optJSONObject("response");
                        int collectResult = response.optInt("result");
                        // A positive result is the favorite record id, kept for deletion; 0 or
                        // less means not favorited.
                        if(collectResult>0){
                            collectId=collectResult;
                            iv_p_c.setImageResource(R.mipmap.red_collect);
                            collect=true;
                        }else{
                            iv_p_c.setImageResource(R.mipmap.white_collect);
                            collect=false;
                        }
                    }else{
                        String description = jsonObject.optString("description");
                        ToastCenterUtil.warningShowShort(DetailPageActivity.this,description);
                    }

                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * 获取评价
     */
    private void getAllEvaluates() {
        // Loads all reviews (type "0"), shows the count and average, up to three reviews with
        // images and stars, and a photo-album row; it then marks reviews as loaded.
        RequestParams params = new RequestParams();
        params.addParameter("itemid", currentChildItemId);
        params.addParameter("evaluatetype", "0");  //0  全部心得
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(DetailPageActivity.this, "http://mobile.mall.example/appDetail/AppDetailPage!selectAllEvaluateByItemId", params, new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("评论", jsonObject.toString());
                final int status = jsonObject.optInt("status");
                final JSONObject jo=jsonObject.optJSONObject("response");

                if(status==0){
                    TextView num_eva = (TextView)findViewById(R.id.num_eva);
                    num_eva.setText(jo.optString("allRow"));
                    int allRow = jo.optInt("allRow");
                    int allImageRow = jo.optInt("allimageRow");
                    // With no reviews the grade area is hidden and the empty view shown.
                    if(allRow == 0){
                        LinearLayout showEvaluateGrade = (LinearLayout) findViewById(R.id.showEvaluateGrade);
                        showEvaluateGrade.setVisibility(View.GONE);
                        LinearLayout showWhenEvaluateEmpty =(LinearLayout)findViewById(R.id.showWhenEvaluateEmpty);
                        showWhenEvaluateEmpty.setVisibility(View.VISIBLE);
                    }else{
                        LinearLayout showEvaluateGrade = (LinearLayout) findViewById(R.id.showEvaluateGrade);
                        showEvaluateGrade.setVisibility(View.VISIBLE);
                        LinearLayout showWhenEvaluateEmpty =(LinearLayout)findViewById(R.id.showWhenEvaluateEmpty);
                        showWhenEvaluateEmpty.setVisibility(View.GONE);
                        TextView avg_score = (TextView)findViewById(R.id.avg_score);
                        avg_score.setText(jsonObject.optJSONObject("response").optString("evaluateLevel"));
                        // The list sits under response.pageBean.list.
                        JSONArray list = jsonObject.optJSONObject("response").optJSONObject("pageBean").optJSONArray("list");

                        LinearLayout evaCountainer = (LinearLayout)findViewById(R.id.showEva);
                        evaCountainer.removeAllViews();

                        //评论最多展示三个
                        for (int i = 0 ; i < list.length() && i<3 ; i++){
                            // The loop stops after three reviews even if the page holds more.
                            JSONObject eva = list.optJSONObject(i);
                            final View evaItem = getLayoutInflater().inflate(R.layout.view_show_evaluate,evaCountainer,false);
                            TextView textView = (TextView)evaItem.findViewById(R.id.nickName);
                            textView.setText(eva.optString("nickName"));
                            TextView textView1 = (TextView)evaItem.findViewById(R.id.evaluateDate);
                            textView1.setText(eva.optString("evaluateDate"));
                            TextView textView2 = (TextView)evaItem.findViewById(R.id.evaluateContent);
                            textView2.setText(eva.optString("evaluateContent"));

                            String url = eva.optString("imageId");
                            LogUtils.i("图片数据",url);
                            // An empty imageId hides the picture row.
                            if(url.equals("")){
                                LinearLayout evaImage =(LinearLayout)evaItem.findViewById(R.id.ll_eva_image);
                                evaImage.setVisibility(View.GONE);
                            }else{
                                // imageId holds URLs separated by ";". Example: "a;b" fills the
                                // first two thumbnails only.
                                final String[] urls  = url.split(";");
                                final ImageView iv0 = (ImageView) evaItem.findViewById(R.id.iv_eva_0);
                                final ImageView iv1 = (ImageView) evaItem.findViewById(R.id.iv_eva_1);
                                final ImageView iv2 = (ImageView) evaItem.findViewById(R.id.iv_eva_2);
                                final ImageView iv3 = (ImageView) evaItem.findViewById(R.id.iv_eva_3);

                                // Each thumbnail opens the image pager at its own index with all
                                // URLs and the review JSON.
                                iv0.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this,ViewPagerActivity.class);
                                        i.putExtra("position",0);
                                        i.putExtra("urls",urls);
                                        i.putExtra("type","eva");
                                        i.putExtra("json",eva.toString());
                                        startActivity(i);
                                    }
                                });
                                iv1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this,ViewPagerActivity.class);
                                        i.putExtra("position",1);
                                        i.putExtra("urls",urls);
                                        i.putExtra("type","eva");
                                        i.putExtra("json",eva.toString());
                                        startActivity(i);
                                    }
                                });
                                iv2.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this,ViewPagerActivity.class);
                                        i.putExtra("position",2);
                                        i.putExtra("urls",urls);
                                        i.putExtra("type","eva");
                                        i.putExtra("json",eva.toString());
                                        startActivity(i);
                                    }
                                });

                                iv3.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(DetailPageActivity.this,ViewPagerActivity.class);
                                        i.putExtra("position",3);
                                        i.putExtra("urls",urls);
                                        i.putExtra("type","eva");
                                        i.putExtra("json",eva.toString());
                                        startActivity(i);
                                    }
                                });
                                // All four start unclickable; the loop below enables only those
                                // that get an image.
                                iv0.setClickable(false);
                                iv1.setClickable(false);
                                iv2.setClickable(false);
                                iv3.setClickable(false);

                                LogUtils.i("图片长度",urls.length+"");
                                // URLs beyond the fourth are ignored because only four thumbnail
                                // views exist.
                                for(int k =0 ; k<urls.length;k++){
                                    LogUtils.i("图片",k+"");
                                    if(k==0){
                                        getBitmap(iv0,urls[k]);
                                        iv0.setClickable(true);
                                    }else if(k==1){
                                        getBitmap(iv1,urls[k]);
                                        iv1.setClickable(true);
                                    }else if(k==2){
                                        getBitmap(iv2,urls[k]);
                                        iv2.setClickable(true);
                                    }else if(k==3){
                                        getBitmap(iv3,urls[k]);
                                        iv3.setClickable(true);
                                    }

                                }
                            }

                            // Grade from the review; the loops below draw grade red stars, then
                            // gray stars up to five.
                            int evaluateGrade = eva.optInt("evaluateGrade");
                            LinearLayout evaGrade = (LinearLayout)evaItem.findViewById(R.id.evaluateGrade);
                            int height,width;

                            // 10 dp converted to pixels for this screen's density.
                            height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                            width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                            params.setMargins(10, 0, 0, 0);

                            int j = 0;
                            // 添加红星
                            for(; j < evaluateGrade; j++) {
                                ImageView imageView = new ImageView(context);
                                params = new LinearLayout.LayoutParams(width, height);
                                // Only the first star gets a 10-pixel left margin, keeping the row
                                // tight.
                                if (j != 0){
                                    params.setMargins(0,0,0,0);
                                }else{
                                    params.setMargins(10, 0, 0, 0);
                                }
                                imageView.setLayoutParams(params);
                                imageView.setImageResource(R.mipmap.red_star);
                                evaGrade.addView(imageView);
                            }
                            // 添加灰星
                            for(; j < 5; j++){
                                ImageView imageView = new ImageView(context);
                                params = new LinearLayout.LayoutParams(width, height);
                                // Gray stars continue the count j, so a grade of 0 gives the first
                                // gray star the margin. Example: grade 3 draws 3 red and 2 gray.
                                params.setMargins(j == 0 ? 10 : 0, 0, 0, 0);
                                imageView.setLayoutParams(params);
                                imageView.setImageResource(R.mipmap.gray_star);
                                evaGrade.addView(imageView);
                            }

                            evaCountainer.addView(evaItem);
                        }

                        // A positive photo count adds a row that opens the review screen in image
                        // mode.
                        if(allImageRow > 0){
                            final View imageItem = getLayoutInflater().inflate(R.layout.eva_picture_show,evaCountainer,false);
                            TextView tv_pic_show_num = (TextView)imageItem.findViewById(R.id.tv_pic_show_num);
                            tv_pic_show_num.setText("晒图相册(" + allImageRow +")");
                            imageItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(DetailPageActivity.this, DetailPageEvaluateActivity.class);
                                    intent.putExtra("type","image");
                                    intent.putExtra("itemId",currentChildItemId);
                                    startActivity(intent);
                                }
                            });
                            evaCountainer.addView(imageItem);
                        }
                    }
                }else{
                    String description=jsonObject.optString("description");
                    ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                }
                // Set for any answer, so an error status still counts as loaded.
                eva=true;
                isComplete(number, eva, info);
            }
            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Quantity of this item already in the local cart; stays 0 for logged-in users.
     */
    int inCart=0;

    /**
     * Reads this item's local cart quantity into inCart and re-enables the add button in every
     * branch, including a JSONException.
     */
    private void getShoppingCartNum() {

        String localCartData;
        Log.i("incart", "get");
        final String custId = SystemUtil.getCustomerID(this);
        try {
            if("".equals(custId)){
                SharedPreferences preferences=getSharedPreferences("localCartData",Context.MODE_PRIVATE);
                localCartData=preferences.getString("cartChildItemArr","[]");
                JSONArray cartData=new JSONArray(localCartData);
                LogUtils.i("本地数据",cartData.toString());
                LogUtils.i("本地数据",cartData.length()+"");
                // inCart is reset and then set from the entry matching currentChildItemId; if
                // several match, the last one wins.
                if(cartData.length()>0){
                    //有数据
                    inCart=0;
                    for (int i = 0; i <cartData.length() ; i++) {
                        JSONObject jsonObject=cartData.optJSONObject(i);
                        String childId=jsonObject.optString("childId");
                        if(currentChildItemId.equals(childId)){
                            inCart=jsonObject.optInt("childItemAmount");
                        }
                        Log.i("incart", "inCart = "+inCart);
                        TextView addToCart = (TextView) findViewById(R.id.addToCart);
                        addToCart.setClickable(true);
                    }
                }else{
                    inCart=0;
                    Log.i("incart", "inCart = "+inCart);
                    TextView addToCart = (TextView) findViewById(R.id.addToCart);
                    addToCart.setClickable(true);
                }
            }else{
                // Logged-in users have no local limit, so inCart is 0.
                inCart=0;
                TextView addToCart = (TextView) findViewById(R.id.addToCart);
                addToCart.setClickable(true);
            }
        }catch (JSONException je){
            // A malformed stored array is treated as an empty cart.
            inCart=0;
            Log.i("incart", "inCart = "+inCart);
            TextView addToCart = (TextView) findViewById(R.id.addToCart);
            addToCart.setClickable(true);
            je.printStackTrace();
        }

    }

    private void showPop(View parent){
        // Focus is set after showing the popup.
        popupWindow.show(parent, Gravity.BOTTOM);
        popupWindow.setFocusable(true);
    }

    /**
     * Builds the gallery from a URL array: a square pager, one image view per URL, and dot
     * indicators with the first dot red.
     */
    private void initImageWindow(JSONArray jsonArray) {

        /**
         * 根据屏幕宽度定images的高
         */
        int w_screen = ImageResolutionUtil.getWindowWidth(this);
        imagePager=(ViewPager)findViewById(R.id.imagePager);
        // Height equals screen width, so each page is square.
        imagePager.getLayoutParams().height = w_screen;

        // Old pages, views and bitmaps are dropped so a reload does not mix galleries.
        imagePager.removeAllViews();
        imageViews=null;

        // Arrays are sized to the URL count; the adapter gets the views and URLs.
        imageViews = new ImageView[jsonArray.length()];
        imageURLses =new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {
            String imageURL=jsonArray.optString(i);
            imageURLses[i]=imageURL;
            imageViews[i] = new ImageView(imagePager.getContext());
        }
        bitmaps=null;
        // One empty slot per URL.
        bitmaps=new Bitmap[imageURLses.length];
        pagerAdapter = new ImagePageAdapter(this, imageViews, imageURLses);
        imagePager.setAdapter(pagerAdapter);
        guide.removeAllViews();
        ImageView imageView = new ImageView(guide.getContext());
        imageView.setImageResource(R.drawable.redpoint);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5, 0, 5, 0);
        imageView.setLayoutParams(layoutParams);
        // A single image gets no dots; with more than one, the red dot comes first and gray dots
        // follow.
        if(jsonArray.length()!=1){
            guide.addView(imageView);
            for (int i = 1; i < jsonArray.length(); i++) {
                ImageView imageView1 = new ImageView(guide.getContext());
                imageView1.setImageResource(R.drawable.graypoint);
                imageView1.setLayoutParams(layoutParams);
                guide.addView(imageView1);
            }
        }
        // Page-change listener updates the dots; added only with two or more images.
        if(jsonArray.length()>1){
            GuidePageChangeListener gpcl=new GuidePageChangeListener();
            gpcl.setLinearLayout(guide);
            imagePager.addOnPageChangeListener(gpcl);
            imagePager.setCurrentItem(0);
        }
    }

    /**
     * Static, so every instance of this activity shares it, and the latest initImageWindow call
     * decides its contents.
     */
    public static  String[] imageURLses;

    /**
     * 保存访问记录用于推荐
     * @param childItemId
     */
    private void saveVisitHistory(String childItemId) {

        // Appends the item id to a comma-separated visit list in preferences, per customer or for
        // the logged-out user, skipping ids already listed.
        String custId= SystemUtil.getCustomerID(this);
        if(!"".equals(custId)){
            SharedPreferences preferences=getSharedPreferences("customerVisitHistory",MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Each customer has a separate key: "visitHistory_" plus the customer id.
            String visitId="visitHistory_"+custId;
            String visitHistory=preferences.getString(visitId, "");
            if(!"".equals(visitHistory)){
                // Exact match on split values. Example: "11,12" plus 13 becomes "11,12,13", while
                // adding 12 leaves it unchanged.
                String[] visitHistoryArray=visitHistory.split(",");
                int i=0;
                for(;i<visitHistoryArray.length;i++){
                    if(visitHistoryArray[i].equals(childItemId)){
                        break;
                    }
                }
                // i reaches the length only when no entry matched.
                if(i==visitHistoryArray.length){
                    visitHistory=visitHistory+","+childItemId;
                    editor.putString(visitId, visitHistory);
                    editor.apply();
                }
            }else{
                visitHistory=childItemId;
                editor.putString(visitId, visitHistory);
                editor.apply();
            }
        }else{
            // Logged-out visits go to a separate file under one key.
            SharedPreferences preferences=getSharedPreferences("localVisitHistory",Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String visitHistory=preferences.getString("visitHistory", "");
            if(!"".equals(visitHistory)){
                String[] visitHistoryArray=visitHistory.split(",");
                int i=0;
                for(;i<visitHistoryArray.length;i++){
                    if(visitHistoryArray[i].equals(childItemId)){
                        break;
                    }
                }
                if(i==visitHistoryArray.length){
                    visitHistory=visitHistory+","+childItemId;
                    editor.putString("visitHistory", visitHistory);
                    editor.apply();
                }
            }else{
                visitHistory=childItemId;
                editor.putString("visitHistory", visitHistory);
                editor.apply();
            }
        }

    }

    private void isComplete(boolean num,boolean eva,boolean info){
        // All three flags must be true; then the loading layout is hidden and the bottom bar and
        // page body shown.
        if (num & eva & info){
            View loading =findViewById(R.id.loading_layout);
            loading.setVisibility(View.GONE);
            View buttom = findViewById(R.id.detailpage_buttom);
            buttom.setVisibility(View.VISIBLE);
            page_body=findViewById(R.id.page_body);
            page_body.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Bubble menu built in onCreate and shown by showPop.
     */
    BubblePopupWindow popupWindow;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending countdown ticks so the handler stops posting once the screen is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void finish() {
        // Resets the loading spinner and the reload button before closing.
        ProgressBar pb = (ProgressBar) findViewById(R.id.loading_progress);
        pb.setVisibility(View.VISIBLE);
        Button reload = (Button) findViewById(R.id.reload_button);
        reload.setText("点击重新加载");
        reload.setVisibility(View.INVISIBLE);
        super.finish();

    }

    @Override
    public void onNetChange() {
        super.onNetChange();
        // Reloads only when the network is back and the last detail request failed; nettag is set
        // first so another change event does not start a second reload.
        if(SystemUtil.isNetworkAvailable(this)&&!nettag){
            nettag=true;
            getProductInfo(currentChildItemId);
            getCartNum();
            isCollected();
        }
    }

    /**
     * 优惠券的回调
     * @return
     */
    Response.Listener<JSONObject> responseListener(){

        // Used only for the coupon claim; shows the server's description whatever the status.
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                LogUtils.i("优惠券", "" + jsonObject.toString());
                ToastCenterUtil.sucessShowShort(DetailPageActivity.this, jsonObject.optString("description"));
            }
        };

    }

    /**
     * Assigned in isComplete when the page is revealed.
     */
    View page_body;
    /**
     * True after a good detail load; false after a failed one.
     */
    private boolean nettag = true;
    TextView tv_not_suit;

    public void getBitmap(View v,String url){
        // Strips the cachePath + "/" prefix when naming cache files. Example: with cachePath
        // "/x/cacheFileDir", key "/x/cacheFileDir/u" becomes "u", and keys without the prefix are
        // used as they are.
        bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator(){
            @Override
            public String generate(String s) {
                return s.startsWith(cachePath + "/") ? s.substring(cachePath.length() + 1) : s;
            }
        });
        // Asks the disk cache for the prefixed key, which the generator maps to the plain name.
        File bitmapFileFromDiskCache = bitmapUtils.getBitmapFileFromDiskCache(
                cachePath + "/" + url);
        // With no cache hit the URL is loaded directly; otherwise the prefixed key is displayed.
        if (bitmapFileFromDiskCache == null) {
            bitmapUtils.display(v, url);
        } else {
            bitmapUtils.display(v, cachePath + "/" + url);
        }
    }

    /**
     * Countdown on the main thread: message 1 redraws and then posts itself again one second
     * later.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // A past end time is clamped to 0 so the display shows zeros.
                    if (diff < 0) {
                        diff = 0;
                    }
                    updateView();
                    // diff is never negative here after the clamp, so a tick is posted again until
                    // onDestroy removes the messages.
                    if (diff >= 0) {
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 倒计时
     */
    long diff;
    public void updateView() {
        // Splits diff in ms into days, hours, minutes and seconds. Example: 90,061,000 ms gives 1
        // day, 1 hour, 1 minute and 1 second.
        long days = diff / (1000 * 60 * 60 * 24);
        long hours = (diff - days * (1000 * 60 * 60 * 24))
                / (1000 * 60 * 60);
        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
                * (1000 * 60 * 60))
                / (1000 * 60);
        long seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
                * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;

        // One second is taken off after each draw to match the 1000 ms delay.
        diff -= 1000;
        Log.i("ltmmmm", days + ":" + hours + ":" + minutes + ":"
                + seconds);

        String d=""+days;
        String h=""+hours;
        String m=""+minutes;
        String s=""+seconds;

        // Pads single digits with a zero; 100 days or more show three digits.
        if(days<10){
            d="0"+d;
        }
        if(hours<10){
            h="0"+h;
        }
        if(minutes<10){
            m="0"+m;
        }
        if(seconds<10){
            s="0"+s;
        }

        tv_left_day.setText(d);
        tv_left_hour.setText(h);
        tv_left_minute.setText(m);
        tv_left_second.setText(s);
        tv_left_day.invalidate();
        tv_left_hour.invalidate();
        tv_left_minute.invalidate();
        tv_left_second.invalidate();
    }

    /**
     * 详细参数二级
     */
    public void getcontent(){
        // Fetches the parameter HTML for the item and area and loads it into the parameter web
        // view.
        RequestParams params = new RequestParams();
        params.addParameter("childid", currentChildItemId);
        params.addParameter("areaid", currentAreaCode+"");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendGETRequest(this,
                "http://mobile.mall.example/appDetail/AppDetailPage!showChildItemDetailByIdNew", params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            LogUtils.i("商品详情次级页面", jsonObject.toString());

                            // The response is an HTML string, not a URL.
                            String html = jsonObject.optString("response");
                            // Only responses containing "html" set hasParams; anything else leaves
                            // the tab on its empty text.
                            if(html.contains("html")){
                                hasParams=true;
                                wv_params.getSettings().setAllowFileAccess(false);
                                // Loaded without a base URL and with file access off; JavaScript
                                // keeps its default.
                                wv_params.loadDataWithBaseURL(null, html, "text/html", "UTF-8", "about:blank");
                            }
                        }
                    }
                    @Override
                    public void onFailure() {
                    }
                });
    }
    /**
     * Loads the store card for storeId, binds the enter and store-favorite buttons, then checks
     * the store favorite.
     */
    private void getStoreInfo(){
        String URL = "http://mobile.mall.example/appNewProduct/AppNewProduct!showOneThirdStoreDetail";
        RequestParams params = new RequestParams();
        params.addParameter("storeid",storeId);
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        // Uses the application context.
        httpUtils.sendGETRequest(getApplicationContext(),URL,params,new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtils.i("storeInfo",jsonObject.toString());
                int status = jsonObject.optInt("status");
                if(status == 0){
                    JSONObject response = jsonObject.optJSONObject("response");
                    String storeName = response.optString("storeName");
                    String evaAverage=response.optString("evaAverage");
                    String lAverage=response.optString("lAverage");
                    String sAverage=response.optString("sAverage");
                    String storeAverage=response.optString("storeAverage");
                    String storeLogo=response.optString("storeLogo");

                    ImageView iv_shop_logo=(ImageView)findViewById(R.id.iv_shop_logo);
                    // The logo goes through getBitmap's disk cache.
                    getBitmap(iv_shop_logo,storeLogo);

                    TextView tv_shop_name= (TextView) findViewById(R.id.tv_shop_name);
                    tv_shop_name.setText(storeName);

                    ImageView iv_is_shop_ziying=(ImageView)findViewById(R.id.iv_is_shop_ziying);
                    // A fixed store name gets the self-operated badge; every other name gets the
                    // third-party badge.
                    if(storeName.equals("车必应商城")){
                        iv_is_shop_ziying.setImageResource(R.mipmap.ziying);
                    }else{
                        iv_is_shop_ziying.setImageResource(R.mipmap.disanfang);
                    }

                    TextView tv_speed= (TextView) findViewById(R.id.tv_speed);
                    tv_speed.setText(lAverage);

                    TextView tv_service= (TextView) findViewById(R.id.tv_service);
                    tv_service.setText(sAverage);

                    TextView tv_goods= (TextView) findViewById(R.id.tv_goods);
                    tv_goods.setText(evaAverage);

                    TextView tv_allcount= (TextView) findViewById(R.id.tv_allcount);
                    tv_allcount.setText(storeAverage);

                    LinearLayout ll_enter= (LinearLayout) findViewById(R.id.ll_enter);
                    ll_enter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(DetailPageActivity.this, StoreIndexActivity.class);
                            intent.putExtra("storeId",storeId);
                            startActivity(intent);
                        }
                    });

                    // The store favorite button gets its handler only here, so it does nothing
                    // until store info loads; isShopCollected runs right after.
                    ll_collect.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            collectStroe();
                        }
                    });
                    //是否收藏了本店
                    isShopCollected();

                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * 是否收藏店铺
     */
    private void isShopCollected(){
        // Logged-out users skip the check.
        String custId = SystemUtil.getCustomerID(getApplicationContext());
        if (!"".equals(custId)) {
            String URL = "https://mobile.mall.example/collect-checkCollect";
            RequestParams params = new RequestParams();
            params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
            // Store requests carry oauth_token, which the item favorite requests do not send.
            params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
            params.addParameter("chitemId", storeId);
            params.addParameter("custId", custId);
            params.addParameter("sort","S");//S标记是店铺吧
            HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
            httpUtils.sendPostRequest(getApplicationContext(), URL, params, new ICallBack() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    LogUtils.i("checkCollect",jsonObject.toString());
                    int status = jsonObject.optInt("status");
                    if (status == 0) {
                        JSONObject response = jsonObject.optJSONObject("response");
                        int resultID = response.optInt("result");
                        // A positive result is the store favorite's record id, and the button
                        // switches to the cancel look.
                        if (resultID > 0) {
                            collectId=resultID;
                            iv_iscollected.setImageResource(R.drawable.yishoucang);
                            tv_iscollected.setText(" 取消收藏");
                            isShopCollected=true;
                        } else {
                            iv_iscollected.setImageResource(R.drawable.collect_shop);
                            tv_iscollected.setText(" 收藏店铺");
                            isShopCollected=false;
                        }
                    } else {
                        String description = jsonObject.optString("description");
                        ToastCenterUtil.warningShowShort(DetailPageActivity.this, description);
                    }
                }

                @Override
                public void onFailure() {

                }
            });

        }
    }

    /*
     * 收藏店铺
     * */
    public void collectStroe(){
        // Disabled until a callback or the login branch re-enables it.
        ll_collect.setClickable(false);
        final String custId = SystemUtil.getCustomerID(this);
        if ("".equals(custId)) {
            ll_collect.setClickable(true);
            isToLogin=true;
            ToastCenterUtil.warningShowShort(this, "请先登录");
            startActivity(new Intent(this, LoginActivity.class));
        }else{
            // The current state picks delete or add.
            if(isShopCollected){
                //已经收藏，取消收藏
                String URL = "https://mobile.mall.example/collect-deleteCollect";
                RequestParams params = new RequestParams();
                params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
                params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
                // Deletes the record by collectId.
                params.addParameter("id",collectId+"");

                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendPostRequest(getApplicationContext(), URL, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            LogUtils.i("移出收藏",jsonObject.toString());
                            tv_iscollected.setText(" 收藏店铺");
                            iv_iscollected.setImageResource(R.drawable.collect_shop);
                            isShopCollected=false;
                            ll_collect.setClickable(true);
                            String description = jsonObject.optString("description");
                            ToastCenterUtil.sucessShowShort(DetailPageActivity.this, description);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ll_collect.setClickable(true);
                    }
                });
            }else{
                //未收藏过，添加收藏
                String URL = "https://mobile.mall.example/collect-addCollectNew";
                RequestParams params = new RequestParams();
                params.addParameter("oauthId", SystemUtil.getCustomerID(getApplicationContext()));
                params.addParameter("oauth_token", SystemUtil.getOauthToken(getApplicationContext()));
                params.addParameter("chitemId", storeId);
                params.addParameter("custId", custId);
                params.addParameter("sort","S");//S标记是店铺吧

                HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
                httpUtils.sendPostRequest(getApplicationContext(), URL, params, new ICallBack() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        int status = jsonObject.optInt("status");
                        if (status == 0) {
                            LogUtils.i("添加收藏",jsonObject.toString());
                            JSONObject response = jsonObject.optJSONObject("response");
                            // The new record id is kept for a later delete.
                            collectId = response.optInt("collectId");
                            tv_iscollected.setText(" 取消收藏");
                            iv_iscollected.setImageResource(R.drawable.yishoucang);
                            isShopCollected=true;
                            ll_collect.setClickable(true);
                            String description = jsonObject.optString("description");
                            ToastCenterUtil.sucessShowShort(DetailPageActivity.this, description);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ll_collect.setClickable(true);
                    }
                });
            }
        }
    }

    /**
     * Result code 4 makes onActivityResult reload the detail for the chosen car.
     */
    public void toSelectCar(View view){
        Intent i=new Intent(this,SelectCarTypeActivity.class);
        startActivityForResult(i,4);
    }

    public void toRentDetail(View view){
        Intent i=new Intent(this,RentDetailActivity.class);
        startActivity(i);
    }

    /**
     * Set before sending the user to login; onResume consumes it once.
     */
    boolean isToLogin=false;
    @Override
    protected void onResume() {

        super.onResume();
        // After login the item favorite, detail and store favorite are fetched again for the new
        // user.
        if(isToLogin){
            isCollected();
            getProductInfo(currentChildItemId);
            isShopCollected();
            isToLogin=false;
        }
    }
    TextView load;
    CarSeriesOutAdapter csoa;
    /**
     * Rows shown by the car series list; getMoreSeries only appends to it.
     */
    ArrayList<CarSeries> alout=new ArrayList<>();
    /**
     * Next page number; starts at 1 and is raised before each further request.
     */
    int page=1;
    /**
     * Fetches one page of compatible car series and appends it to the list; the footer text shows
     * whether more can load.
     */
    public void getMoreSeries(String id){
        RequestParams params = new RequestParams();
        params.addParameter("pid",id);
        params.addParameter("page",page+"");
        HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
        httpUtils.sendPostRequest(getApplicationContext(),"http://mobile.mall.example/appNewDetail/AppNewDetail!showAllAdaptProductByProId",params,new ICallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Log.i("mycarsseries", jsonObject.toString());
                int status = jsonObject.optInt("status");
                if (status == 0) {
                    // Each entry is a series with carName and a carNameList of objects with name.
                    JSONArray jacars=jsonObject.optJSONArray("response");
                    // Replaces the subtitle stored by getProductInfo with the raw array JSON.
                    series=jacars.toString();
                    Log.i("mycarsseries",series);
                    // A non-empty page sets hasCars; an empty page sets it from whether any rows
                    // were already loaded.
                    if(jacars.length()>0){
                        hasCars=true;
                        for (int i = 0; i < jacars.length(); i++) {
                            JSONObject jo=jacars.optJSONObject(i);
                            String s_name=jo.optString("carName");
                            JSONArray jacar=jo.optJSONArray("carNameList");
                            ArrayList<String> alin=new ArrayList<String>();
                            for (int j= 0; j < jacar.length(); j++) {
                                String c_name = jacar.optJSONObject(j).optString("name");
                                alin.add(c_name);
                            }
                            CarSeries cs=new CarSeries(s_name,alin);
                            alout.add(cs);
                        }
                        csoa.notifyDataSetChanged();
                    }else{
                        hasCars=!alout.isEmpty();
                    }
                    // Status 0 re-enables the footer, even when the page was empty.
                    load.setText("点击加载更多");
                    load.setClickable(true);
                }else{
                    // Any non-zero status is treated as the end of the list and disables the
                    // footer.
                    load.setText("已加载全部数据");
                    load.setClickable(false);
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    @Override
    public void openDetails(boolean smooth)
    {
        mSlideDetailsLayout.smoothOpen(smooth);
    }

    @Override
    public void closeDetails(boolean smooth)
    {
        mSlideDetailsLayout.smoothClose(smooth);
    }

    SlideDetailsLayout mSlideDetailsLayout;
}
