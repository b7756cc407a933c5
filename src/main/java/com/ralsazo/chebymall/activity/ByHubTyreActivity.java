/*
 * Shows a paged, sortable product grid for a category taken from the intent's firstid and
 * secondid, optionally narrowed to one car, with a slide-in filter panel. onCreate reads the car
 * from shared preferences or intent extras and wires the listeners. taskInit then resets paging
 * and calls byHubInfo, which builds a GET request from the sort order, price range, stock switch,
 * modification types, brand ids, car id and up to five advanced parameters. Each success passes
 * through onsuccessResponse, which appends rows to the list backing ByHubAdapter and builds the
 * brand checkboxes once; setParams and setCarParams build the advanced and car-parameter
 * checkboxes until a response supplies them. The panel's OK button turns checked boxes into bandid
 * and paramSelect strings, then reloads from page 1.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.App;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.ByHubAdapter;
import com.ralsazo.chebymall.util.GetBranddataUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.chebymall.view.GridViewForScrollView;
import com.ralsazo.chebymall.view.ScreenCheckBox;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance registers itself in App.list in onCreate and removes itself in onDestroy, so the
 * back key, back image and title can finish every listed activity at once.
 */
public class ByHubTyreActivity extends BaseActivity implements OnClickListener {
	/**
	 * Pull-to-refresh container around the grid; its mode is switched between BOTH and DISABLED
	 * depending on network state.
	 */
	private PullToRefreshScrollView mPullRefreshScrollView;
	// 指定每页加载数据的大小
	private int pageSize = 10;
	// 指定当前的排序规则
	private int sortord = 0;
	/**
	 * Rows accumulated across all loaded pages. The adapter is built on this same instance, so
	 * clearing or adding here and then calling notifyDataSetChanged is what changes the grid; the
	 * field is never reassigned.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>(0);
	/**
	 * Grid that shows the rows; toTop and the first response after taskInit move its selection
	 * back to 0.
	 */
	private GridViewForScrollView productGrid;
	/**
	 * 1-based number of the page last requested. Pull-up increments it before sending, and a
	 * failed request past page 1 decrements it again, so the next pull-up asks for the same page.
	 */
	private int pageNo;
	/**
	 * Car id sent as "carid". The OK button sets it to null when any car-parameter box is
	 * unchecked and restores it from carIdSave when all are checked.
	 */
	private String carId = "";
	/**
	 * Last car actually chosen (from preferences, intent or SelectCarTypeActivity), kept so that
	 * carId can be restored after the car filter has been switched off.
	 */
	private String carIdSave = "";
	/**
	 * Placeholder label; while carName still equals it after reading preferences and extras,
	 * onCreate hides the car-dependent filter sections.
	 */
	private String carName = "切换车型";
	/**
	 * Becomes true once the last page has arrived; pull-up then only ends the refresh and shows
	 * the finished footer.
	 */
	private Boolean isall = false;
	/**
	 * Reload button that is shown by taskInit when there is no network.
	 */
	private Button mReloadBtn;
	/**
	 * Set by taskInit so that the next successful response scrolls the grid back to its first
	 * item, then cleared.
	 */
	private Boolean totop = false;
	/**
	 * Sort tabs; the selected tab is drawn red and the rest black.
	 */
	private TextView sort_moren, sort_xiaoliang, sort_pricetv, sort_shaixuantv;
	/**
	 * Price arrows: price_up is red for sortord 2 and price_down for sortord 3.
	 */
	TextView price_up, price_down;
	/**
	 * sort_shaixuan opens and closes the filter panel; it only reacts once data_list is set.
	 */
	LinearLayout sort_price, sort_shaixuan;
	// 用来标识升降序
	private int ptag = 1;
	// 原配炫配
	private FlowRadioGroup modifyType, thirdSeries,carParamSeries, advanceSeries1, advanceSeries2, advanceSeries3,
			advanceSeries4, advanceSeries5;
	/**
	 * Modification-type boxes. For firstid "1", byHubInfo maps them to codes in this order:
	 * modifyType0 to "0", modifyType1 to "1", modifytype_update1 to "2" and modifyType2 to "3".
	 */
	private ScreenCheckBox modifyType0,modifyType1,modifyType2,modifytype_update1;
	
	/**
	 * Titles of the five advanced slots, set from each parameter's "name" in setRadioGroupButtons.
	 */
	private TextView advancedname1, advancedname2, advancedname3,
			advancedname4, advancedname5, select_car_type_hub;
	// 判断用户是否有选择筛选条件
	private boolean isParamSelected = false;
	/**
	 * Keys of selectParams in iterator order. Entry i belongs to checkbox_carparam[i], which is
	 * why both are filled from the same iteration.
	 */
	private List carParamKey = null;
	/**
	 * Maps each advanced parameter code to its display name. setRadioGroupButtons fills it, and
	 * setCarParams reads it both to label car boxes and to find the slots it should hide.
	 */
	private JSONObject code_name = null;
	// 相对布局，筛选的内容放在该相对布局之中
	private RelativeLayout shaixuanLayout;
	// 是否有货
	private ScreenCheckBox instock;
	/**
	 * Category id, read from the intent in every byHubInfo call; "1" enables the modification-type
	 * filter, and showDialog uses it to choose which size tables to show.
	 */
	String firstid;
	/**
	 * "YES" when the in-stock box is checked and "ALL" otherwise; recomputed before each request
	 * and sent as "availableValue".
	 */
	private String invonum = "YES";
	/**
	 * Sent unchanged as "leaseStatus" with every request; nothing in this class reassigns it.
	 */
	private String leaseStatus = "N";
	// 设置改装类型用于筛选的值
	private String modifiedtype = null;
	// 使用一个String类型的变量bandid，用于存储品牌的id，分割。
	private String bandid = null;
	/**
	 * Brand boxes; index i corresponds to branddata entry i, which the OK button relies on to read
	 * "bandId". On status 0 they are built only while this is null.
	 */
	ScreenCheckBox[] checkboxs = null;
	/**
	 * Boxes for the car's own parameter values, all checked by default and index-aligned with
	 * carParamKey.
	 */
	ScreenCheckBox[] checkbox_carparam = null;
	/**
	 * checkboxs1 to checkboxs5 hold the value boxes of advanced slots 1 to 5, each built once from
	 * paramValue1 to paramValue5.
	 */
	ScreenCheckBox[] checkboxs1 = null;
	ScreenCheckBox[] checkboxs2 = null;
	ScreenCheckBox[] checkboxs3 = null;
	ScreenCheckBox[] checkboxs4 = null;
	ScreenCheckBox[] checkboxs5 = null;
	/**
	 * Brand entries, either "allBandMsg" from a status 0 response or the cached copy read through
	 * GetBranddataUtil on status 1.
	 */
	JSONArray branddata = null;
	
	
	/**
	 * Advanced parameter definitions from "allProParams". While this is null, every successful
	 * request calls setParams again.
	 */
	JSONArray allProParams = null;
	/**
	 * Second-level category id; stays "0" unless the intent carries "secondid".
	 */
	String secondid = "0";
	/**
	 * Created on the first response that yields rows and reused afterwards.
	 */
	private ByHubAdapter dataAdapter;
	private View by_hub_loading_layout, view_totop;
	/**
	 * Dialog holding the car size tables. initViews creates it, initcarDetail looks up its text
	 * views, getCarDetail fills them and showDialog displays it.
	 */
	private Dialog dia;
	/**
	 * Hub and tyre tables inside the dialog; showDialog only ever makes them visible, so their
	 * starting visibility comes from the layout.
	 */
	private TableLayout tableHub, tableTyre;
	/**
	 * Car size fields in the dialog; getCarDetail fills each one from the matching field of the
	 * "car" object.
	 */
	TextView frontJSize, frontCB, frontPCD, frontET, behindET, behindCB,
			behindPCD, behindJSize, frontTreadwidth, frontFlatratio,
			frontTyresize, behindTreadwidth, behindFlatratio, behindTyresize;
	/**
	 * paramSelectN is the comma-joined selection for slot N and is sent under the key paramCodeN,
	 * which is the "code" of allProParams entry N-1.
	 */
	private String paramSelect1 = null, paramSelect2 = null, paramSelect3 = null,
			paramSelect4 = null, paramSelect5 = null, paramCode1 = null, paramCode2 = null,
			paramCode3 = null, paramCode4 = null, paramCode5 = null;
	/**
	 * paramValueN is the "params" string of allProParams entry N-1, split on "|".
	 */
	private String[] paramValue1 = null, paramValue2 = null, paramValue3 = null,
			paramValue4 = null, paramValue5 = null;
	/**
	 * Scroll view of the filter panel; setDisplayMore scrolls it after expanding a group.
	 */
	private ScrollView shaixuanScrollView;
	/**
	 * Containers of the five advanced slots; getdeleteParam hides a slot while the car supplies
	 * that value.
	 */
	private RelativeLayout shaixuan_advanced1, shaixuan_advanced2,
			shaixuan_advanced3, shaixuan_advanced4, shaixuan_advanced5, no_data_view_byhub;
	/**
	 * "Show more" toggles; each one decides its action by whether its text still contains "显示更多".
	 */
	private TextView showmore1, showmore2, showmore3, showmore4, showmore5,
			showmoreBrands, showmoreModifytype, showmoreCarParam;
	/**
	 * Price range inputs; their text is read again in every byHubInfo call.
	 */
	private EditText lowest_price, highest_price;
	/**
	 * Raw text of the two price inputs, either of which may be empty.
	 */
	private String lowestPrice, highestPrice;
	/**
	 * The car's own parameter values keyed by parameter code. A value ending in ":MAX" is shown as
	 * a lower bound, and the "modifiedtype" key is removed before use.
	 */
	private JSONObject selectParams = null;
	/**
	 * List array from the latest status 0 response; the filter panel only opens once this is
	 * non-null.
	 */
	private JSONArray data_list = null;
	/**
	 * True while the filter panel is closed, so the next filter tap opens it; every path that
	 * closes the panel sets it back to true.
	 */
	private boolean shaixuantag = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_byhub);
		// Registration lets the back handlers finish this activity together with the others in
		// App.list.
		App.list.add(this);
		// initViews has to run first because onclickViews and the rest of onCreate use the fields
		// it assigns.
		initViews();
		onclickViews();
		// 获得一个存放当前车辆id的去全局变量
		SharedPreferences sp = getSharedPreferences("selectedCar",
				Context.MODE_PRIVATE);
		// Preferences supply the default car; the temporary_carId and temporary_brandName extras
		// below override it for this screen only.
		carId = sp.getString("carId", "");
		carIdSave = carId;
		carName = sp.getString("brandName", "切换车型");
		if (getIntent().hasExtra("temporary_carId")) {
			carId = getIntent().getStringExtra("temporary_carId");
			carIdSave = carId;
		}
		if (getIntent().hasExtra("temporary_brandName")) {
			carName = getIntent().getStringExtra("temporary_brandName");
		}
		// 未选择车型时隐藏与车型相关的筛选项
		if ("切换车型".equals(carName)) {
			// With no car chosen there is nothing to compare against, so the modification-type and
			// car-parameter sections and the float image are hidden.
			modifyType.setVisibility(View.GONE);
			findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
			findViewById(R.id.img_float).setVisibility(View.GONE);
			findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
		}
		if (getIntent().hasExtra("ThirdName")) {
			// With a ThirdName extra the label is fixed: its drawable is removed and no click
			// listener is attached.
			select_car_type_hub.setText(getIntent().getStringExtra("ThirdName"));
			select_car_type_hub.setCompoundDrawables(null, null, null, null);
			findViewById(R.id.img_float).setVisibility(View.GONE);
		} else {
			select_car_type_hub.setText(carName);
			// 点击切换车型事件响应
			select_car_type_hub.setOnClickListener(new OnClickListener() {
				// With no car, SelectCarTypeActivity opens under request code 1, handled in
				// onActivityResult. With a car, CarDetailActivity opens unless the intent sets
				// showSelectType to false.
				public void onClick(View v) {
					if (TextUtils.isEmpty(carId)) {
						Intent intent = new Intent(ByHubTyreActivity.this,
								SelectCarTypeActivity.class);
						intent.putExtra("firstid", firstid);
						intent.putExtra("bandid", bandid);
						startActivityForResult(intent, 1);
					} else {
						if (!getIntent().hasExtra("showSelectType")
								|| getIntent().getBooleanExtra("showSelectType",
										false)) {
							Intent i = new Intent(ByHubTyreActivity.this,
									CarDetailActivity.class);
							i.putExtra("carId", carId);
							i.putExtra("firstid", firstid);
							i.putExtra("bandid", bandid);
							i.putExtra("resourceactivity", "ByHubTyreActivity");
							startActivity(i);
						}
					}
				}
			});
		}
		// 接收跳转意图携带过来的品牌指向数据
		if (getIntent().hasExtra("bandid")) {
			// A brand id passed in is sent with the first request, and it is also what turns the
			// filter tab red further down.
			bandid = getIntent().getStringExtra("bandid");
		}
		// Must run after initViews, because it looks up views inside dia.
		initcarDetail();
		if (carId != null && !"".equals(carId)) {
			if(!getIntent().hasExtra("ThirdName")){
				// Car details only matter when a car is set and the label was not fixed by
				// ThirdName.
				getCarDetail(carId);
				
			}
		}
		// 初始化刷新控件，设置刷新方式。
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview_byhub);
		// BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
		mPullRefreshScrollView.setMode(Mode.BOTH);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
					// 下拉刷新
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Pull-down repeats what taskInit does: empty the list, reset isall and
						// request page 1 in the current sort order.
						if (SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
							// 指定刷新标识状态
							onPageLoading();
							isall = false;
							SystemUtil.initIndicator(
									mPullRefreshScrollView, false);
							list.clear();
							pageNo = 1;
							byHubInfo(pageNo, pageSize, sortord, carId);
						} else {
							// Without network, pulling is disabled until taskInit succeeds in
							// turning it back on.
							mPullRefreshScrollView
									.setMode(Mode.DISABLED);
							ToastCenterUtil.warningShowShort(ByHubTyreActivity.this,
									"网络异常，请检查网络");
						}
					}

					// 上拉加载更多
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
							// When every page is loaded, the refresh is ended at once and no
							// request is sent.
							if (isall == true) {
								// 如果加载完了，则切换刷新的文本状态，并提示用户。
								SystemUtil.initIndicator(
										mPullRefreshScrollView, true);
								// 调用onRefreshComplete函数停止刷新
								mPullRefreshScrollView
										.onRefreshComplete();
							} else {
								// 如果没有加载完，则切换刷新文本状态，继续上拉刷新
								SystemUtil.initIndicator(
										mPullRefreshScrollView, false);
								// 指定每页刷新的页码
								pageNo += 1;
								// The page number is raised before the request; onFailure lowers
								// it again if the request fails.
								byHubInfo(pageNo, pageSize, sortord, carId);
							}
						} else {
							// The refresh indicator must be stopped by hand, or it keeps spinning.
							mPullRefreshScrollView.onRefreshComplete();
							ToastCenterUtil.warningShowShort(ByHubTyreActivity.this,
									"网络异常，请检查网络");
						}
					}
				});
		productGrid = (GridViewForScrollView) findViewById(R.id.list_byhubtyre);
		// The grid sits inside the pull-to-refresh scroll view, so its own scrollbar is turned
		// off.
		productGrid.setHaveScrollbar(false);
		if (bandid != null) {
			// A brand preselected through the intent counts as an active filter, so the filter tab
			// starts red.
			sort_shaixuantv.setTextColor(Color.RED);
		}
		// 主任务初始化，动态填充源数据,界面初始化包括开始界面加载布局的显示、控件显示状态的控制。
		// 主任务初始化之前的页面数据并加载网络数据。
		taskInit();
	}

	/**
	 * 该函数用于初始化布局控件
	 */
	public void initViews() {
		// Each view below is looked up once here and kept in a field for the rest of the
		// activity's life.
		mReloadBtn = (Button) findViewById(R.id.reload_button);
		// 将所有的布局样式通过id值获取过来
		modifyType0 = (ScreenCheckBox) findViewById(R.id.original_binding);
		modifyType = (FlowRadioGroup) findViewById(R.id.modifytype);
		select_car_type_hub = (TextView) findViewById(R.id.select_car_type_hub);
		sort_shaixuan = (LinearLayout) findViewById(R.id.sort_shaixuan);
		thirdSeries = (FlowRadioGroup) findViewById(R.id.thirdseries);
		carParamSeries = (FlowRadioGroup) findViewById(R.id.carparam);
		advanceSeries1 = (FlowRadioGroup) findViewById(R.id.advancedselected1);
		advanceSeries2 = (FlowRadioGroup) findViewById(R.id.advancedselected2);
		advanceSeries3 = (FlowRadioGroup) findViewById(R.id.advancedselected3);
		advanceSeries4 = (FlowRadioGroup) findViewById(R.id.advancedselected4);
		advanceSeries5 = (FlowRadioGroup) findViewById(R.id.advancedselected5);
		advancedname1 = (TextView) findViewById(R.id.shaixuan_advancedname1);
		advancedname2 = (TextView) findViewById(R.id.shaixuan_advancedname2);
		advancedname3 = (TextView) findViewById(R.id.shaixuan_advancedname3);
		advancedname4 = (TextView) findViewById(R.id.shaixuan_advancedname4);
		advancedname5 = (TextView) findViewById(R.id.shaixuan_advancedname5);
		sort_moren = (TextView) findViewById(R.id.hub_sort_order);
		sort_price = (LinearLayout) findViewById(R.id.sort_price);
		sort_xiaoliang = (TextView) findViewById(R.id.sort_xiaoliang);
		sort_pricetv = (TextView) findViewById(R.id.sort_pricetv);
		// 按钮
		sort_shaixuantv = (TextView) findViewById(R.id.sort_shaixuantv);
		price_down = (TextView) findViewById(R.id.price_down);
		price_up = (TextView) findViewById(R.id.price_up);
		shaixuanLayout = (RelativeLayout) findViewById(R.id.shaixuan_layout);
		// 添加是否有货选框
		instock = (ScreenCheckBox) findViewById(R.id.shaixuan_instock);
		no_data_view_byhub = (RelativeLayout) findViewById(R.id.no_data_view_byhub);
		// 改装类型添加选框
		modifyType1 = (ScreenCheckBox) findViewById(R.id.modify_type);
		modifyType2 = (ScreenCheckBox) findViewById(R.id.modify_update2);
		modifytype_update1 = (ScreenCheckBox) findViewById(R.id.modify_update1);
		//生成一个Dialog
		dia = new Dialog(this, R.style.HubTyreDetailDialog);
		dia.setContentView(R.layout.buyhubandtyre_dialog);
		// 显示更多
		showmoreBrands = (TextView) findViewById(R.id.showmorebrands);
		showmoreModifytype = (TextView) findViewById(R.id.showmore_modifytype);
		showmoreCarParam = (TextView) findViewById(R.id.showmore_carparam);
		showmore1 = (TextView) findViewById(R.id.showmore1);
		showmore2 = (TextView) findViewById(R.id.showmore2);
		showmore3 = (TextView) findViewById(R.id.showmore3);
		showmore4 = (TextView) findViewById(R.id.showmore4);
		showmore5 = (TextView) findViewById(R.id.showmore5);
		// 初始化等待布局
		by_hub_loading_layout = findViewById(R.id.loading_progress);
		shaixuan_advanced1 = (RelativeLayout) findViewById(R.id.shaixuan_advanced1);
		shaixuan_advanced2 = (RelativeLayout) findViewById(R.id.shaixuan_advanced2);
		shaixuan_advanced3 = (RelativeLayout) findViewById(R.id.shaixuan_advanced3);
		shaixuan_advanced4 = (RelativeLayout) findViewById(R.id.shaixuan_advanced4);
		shaixuan_advanced5 = (RelativeLayout) findViewById(R.id.shaixuan_advanced5);
		// 滚动视图
		shaixuanScrollView = (ScrollView) findViewById(R.id.shaixuan_scrollview);
		// 添加编辑框
		lowest_price = (EditText) findViewById(R.id.lowest_price);
		highest_price = (EditText) findViewById(R.id.highest_price);
		// 初始化置顶view
		view_totop = findViewById(R.id.view_totop);
	}

	/**
	 * 添加点击事件
	 */
	public void onclickViews() {
		// 设置正序的tv字体颜色为红色
		sort_moren.setTextColor(Color.RED);
		// These views share onClick(View), which switches on the view id.
		sort_shaixuan.setOnClickListener(this);
		sort_xiaoliang.setOnClickListener(this);
		sort_moren.setOnClickListener(this);
		sort_price.setOnClickListener(this);
		shaixuanLayout.setOnClickListener(this);
		no_data_view_byhub.setVisibility(View.GONE);
		// 分别为重置按钮和确认按钮添加响应事件
		findViewById(R.id.resetbutton).setOnClickListener(this);
		findViewById(R.id.okbutton).setOnClickListener(this);
		findViewById(R.id.by_huy_title_muddle).setOnClickListener(this);
		findViewById(R.id.image_back).setOnClickListener(this);
		// 点击之后初始化数据
		mReloadBtn.setOnClickListener(new View.OnClickListener() {
			// Reload retries the page request and, when a car is set and no ThirdName was given,
			// the car detail request too.
			public void onClick(View v) {
				if (!SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
					ToastCenterUtil.warningShowShort(
							ByHubTyreActivity.this,
							getResources()
									.getString(R.string.network_connected_error));
				} else {
					// 加载数据
					taskInit();
					// 将车型信息放在控件中现实
					if (carId != null && !"".equals(carId)) {
						if(!getIntent().hasExtra("ThirdName")){
							getCarDetail(carId);
							
						}
					}
				}
			}
		});
		// 显示更多按钮
		// 显示更多品牌选框
		showmoreBrands.setOnClickListener(this);
		// 改装类型显示更多
		showmoreModifytype.setOnClickListener(this);
		// 车辆参数显示更多
		showmoreCarParam.setOnClickListener(this);
		// 显示更多进行添加事件，分别对应改装参数的更多布局显示。
		showmore1.setOnClickListener(this);
		showmore2.setOnClickListener(this);
		showmore3.setOnClickListener(this);
		showmore4.setOnClickListener(this);
		showmore5.setOnClickListener(this);
	}

	/**
	 * 打开动画
	 */
	public void openAnimation() {
		// 筛选开始的动画
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.right_in);
		// The layout animation runs on the panel's children the next time it is laid out, which
		// happens when onClick makes it visible right after this call.
		LayoutAnimationController controller = new LayoutAnimationController(
				anim);
		shaixuanLayout.setLayoutAnimation(controller);
	}

	/**
	 * 关闭动画
	 */
	public void closeAnimation() {
		// Only a visible panel is animated out; the outer layout is hidden in onAnimationEnd, so
		// it stays on screen until the slide finishes.
		if (shaixuanLayout.isShown()) {
			Animation rightOut = AnimationUtils.loadAnimation(this,
					R.anim.right_out);
			rightOut
					.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
						public void onAnimationStart(Animation anim) {

						}

						// 当动画结束后的时候将布局设置为gone
						public void onAnimationEnd(Animation arg0) {
							shaixuanLayout.setVisibility(View.GONE);
						}

						public void onAnimationRepeat(Animation arg0) {

						}
					});
			findViewById(R.id.shaixuan_layoutinner)
					.startAnimation(rightOut);
		}
	}

	/**
	 * 点击事件响应
	 */
	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回按钮事件响应
		case R.id.image_back:
			// Finishes every activity in App.list, this one included.
			for (Activity pa : App.list) {
				pa.finish();
			}
			break;
		
		// 点击标题栏
		case R.id.by_huy_title_muddle:
			for (Activity pa : App.list) {
				pa.finish();
			}
			break;
		// 默认
		case R.id.hub_sort_order:
			// 排序规则值设置为0
			sortord = 0;
			// Sort order 0 is the default sort; the list is cleared so the reload starts from an
			// empty grid.
			list.clear();
			closeAnimation();
			shaixuantag = true;
			if (!SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
				ToastCenterUtil.warningShowShort(
						ByHubTyreActivity.this,
						getResources().getString(
								R.string.network_connected_error));
			} else {
				taskInit();
			}
			// 默认按钮被点击之后，修改字体颜色，进行显示
			sort_moren.setTextColor(Color.RED);
			// 恢复其他所有的样式字体颜色为默认色
			sort_xiaoliang.setTextColor(Color.BLACK);
			sort_pricetv.setTextColor(Color.BLACK);
			price_up.setTextColor(Color.BLACK);
			price_down.setTextColor(Color.BLACK);
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			break;
		// Price alternates on each tap. With ptag 1 the request uses sortord 2 and price_up is
		// drawn red, then ptag becomes 2; the next tap uses sortord 3 with price_down red and sets
		// ptag back to 1.
		case R.id.sort_price:
			// 价格
			sort_pricetv.setTextColor(Color.RED);
			// 恢复其他所有的字体颜色为默认颜色
			sort_xiaoliang.setTextColor(Color.BLACK);
			sort_moren.setTextColor(Color.BLACK);
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			if (ptag == 1) {
				sortord = 2;
				list.clear();
				closeAnimation();
				shaixuantag = true;
				if (!SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
					ToastCenterUtil.warningShowShort(
							ByHubTyreActivity.this,
							getResources().getString(
									R.string.network_connected_error));
				} else {
						taskInit();
				}
				// 设置为升序样式
				price_up.setTextColor(Color.RED);
				price_down.setTextColor(Color.BLACK);
				ptag = 2;
			} else {
				sortord = 3;
				list.clear();
				if (!SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
					ToastCenterUtil.warningShowShort(
							ByHubTyreActivity.this,
							getResources().getString(
									R.string.network_connected_error));
				} else {
						taskInit();
				}
      			closeAnimation();
      			shaixuantag = true;
				// 设置为降序样式
				price_down.setTextColor(Color.RED);
				price_up.setTextColor(Color.BLACK);
				ptag = 1;
			}
			break;
		// Sales sort is sortord 1; like the other tabs it closes the filter panel and reloads from
		// page 1.
		case R.id.sort_xiaoliang:
			sort_xiaoliang.setTextColor(Color.RED);
			// 恢复其他字体颜色为默认色
			sort_moren.setTextColor(Color.BLACK);
			sort_pricetv.setTextColor(Color.BLACK);
			price_up.setTextColor(Color.BLACK);
			price_down.setTextColor(Color.BLACK);
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			// 0为默认，1为销量，2、3为价格升降序
			sortord = 1;
			list.clear();
			closeAnimation();
			shaixuantag = true;
			if (!SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
				ToastCenterUtil.warningShowShort(
						ByHubTyreActivity.this,
						getResources().getString(
								R.string.network_connected_error));
			} else {
				taskInit();
			}
			break;
		// 筛选按钮被点击
		case R.id.sort_shaixuan:
			//当服务器传过来数据不为空时，再显示筛选布局
			if (data_list != null) {
				if (checkboxs == null || checkboxs.length <= 0) {
					findViewById(R.id.shaixuan_brand).setVisibility(View.GONE);
				}
				// 设置筛选按钮选字体颜色
				sort_shaixuantv.setTextColor(Color.RED);
				// shaixuantag decides whether this tap opens or closes the panel.
				if (shaixuantag == true) {
					// 将筛选布局设置为可见
					openAnimation();
					shaixuanLayout.setVisibility(View.VISIBLE);
					shaixuantag = false;
					break;
				} else {
					if (!isParamSelected) {
						sort_shaixuantv.setTextColor(Color.BLACK);
					}
					closeAnimation();
					shaixuantag = true;
					break;
				}
			}
			break;
		// 筛选页面被点击之后进行处理
		case R.id.shaixuan_layout:
			// 设置筛选按钮恢复字体颜色
			if (!isParamSelected) {
				// Tapping outside the inner panel closes it. The tab stays red when filters are
				// active.
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			// 关闭筛选布局
			closeAnimation();
			shaixuantag = true;
			break;
		// 点击重置按钮之后
		case R.id.resetbutton:
			// Reset only changes the boxes and fields: car boxes, carId and the modification types
			// go back to checked, in-stock is checked, brand and advanced boxes are cleared and
			// prices emptied. Nothing is requested until OK is pressed.
			if(carIdSave!=null){
				resetWhileExistCar();
			}
			instock.setChecked(true);
			// 重置品牌选择器
			resetAdvancedRadio(checkboxs);
			resetAdvancedRadio(checkboxs1);
			resetAdvancedRadio(checkboxs2);
			resetAdvancedRadio(checkboxs3);
			resetAdvancedRadio(checkboxs4);
			resetAdvancedRadio(checkboxs5);
			// 重置最底端和最高端的价格。
			lowest_price.setText("");
			highest_price.setText("");
			break;
		// 点击确认按钮之后将筛选的布局给隐藏，设置数据通知query查询，更新界面。
		case R.id.okbutton:
			//用户点击确认之后，首先需要将所有的有关选择的内容进行清除包括bandid、paramSelect参数。因为若是筛选得到的数据为空，
			//此时清除选择的内容，全部显示出来，而不是显示一片空白。
			clearSelectHistory();
			// 若是选择了品牌
			if (!"".equals(checkboxs) && checkboxs != null) {
				// Checked brands are joined with commas in index order; with boxes 0 and 2
				// checked, bandid becomes the bandId of entry 0, then ",", then the bandId of
				// entry 2.
				for (int i = 0; i < checkboxs.length; i++) {
					if (checkboxs[i].isChecked() == true) {
						// 第一种情况，未选择，直接判断该布局是否被选择，若是被选择，则将id拼接上该品牌id。
						if (bandid == null) {
							bandid = branddata.optJSONObject(i).optString(
									"bandId");
							// 第二种情况，选择了一个，得到了bandid的值后，若再次被选择则将后面的又进行拼接
						} else {
							bandid = bandid
									+ ","
									+ branddata.optJSONObject(i).optString(
											"bandId");
						}
						isParamSelected = true;
					}
				}
			}
			// A single unchecked car-parameter box is enough to drop the car id from the request.
			// If all are checked, carIdSave is restored. With no boxes at all, carId is left as it
			// is.
			boolean iscarParamAllSelect = true;
			if(checkbox_carparam!=null&&checkbox_carparam.length>0){
				for(ScreenCheckBox checkBoxA:checkbox_carparam){
					if(!checkBoxA.isChecked()){
						iscarParamAllSelect = false;
						carId =null;
					} 
				}
				if(iscarParamAllSelect){
					carId = carIdSave;
				}
			}
			// The advanced selections are collected, with or without a car id. The car's own
			// values for still-checked car-parameter boxes then replace the matching ones below.
			paramSelect1 = getSelectedAdvanceParam(checkboxs1);
			paramSelect2 = getSelectedAdvanceParam(checkboxs2);
			paramSelect3 = getSelectedAdvanceParam(checkboxs3);
			paramSelect4 = getSelectedAdvanceParam(checkboxs4);
			paramSelect5 = getSelectedAdvanceParam(checkboxs5);
			if(checkbox_carparam!=null){
				for(int i=0;i<checkbox_carparam.length;i++){
					// Index i pairs a box with carParamKey entry i; a key that matches none of the
					// five codes changes nothing.
					if(i<carParamKey.size()){
						if(checkbox_carparam[i].isChecked()){
							if(carParamKey.get(i).equals(paramCode1)){
								paramSelect1 = selectParams.optString(paramCode1);
								}
							else if(carParamKey.get(i).equals(paramCode2)){
								paramSelect2 = selectParams.optString(paramCode2);
								}
							else if(carParamKey.get(i).equals(paramCode3)){
								paramSelect3 = selectParams.optString(paramCode3);
								}
							else if(carParamKey.get(i).equals(paramCode4)){
								paramSelect4 = selectParams.optString(paramCode4);
								}
							else if(carParamKey.get(i).equals(paramCode5)){
								paramSelect5 = selectParams.optString(paramCode5);
								}
						}
					}
				}
			 } 
			// isParamSelected is only set by a checked brand or advanced box, so otherwise the
			// filter tab goes back to black.
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			// 关闭筛选界面
			closeAnimation();
			shaixuantag = true;
			// 清空已加载的数据
			list.clear();
			if (!SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
				ToastCenterUtil.warningShowShort(
						ByHubTyreActivity.this,
						getResources().getString(
								R.string.network_connected_error));
			} else {
				taskInit();
			}
			break;
		// 改装类型更多
		case R.id.showmore_modifytype:
			// Passing null selects the branch of setDisplayMore that toggles the two extra
			// modification-type boxes.
			setDisplayMore(showmoreModifytype,null);
			break;
		// 车辆参数更多
		case R.id.showmore_carparam:
			// Expanding shows every car box; collapsing hides boxes from index 2 on, leaving the
			// first two visible.
			if(showmoreCarParam.getText().toString().indexOf("显示更多")!=-1){
				for(ScreenCheckBox checkBox : checkbox_carparam){
					checkBox.setVisibility(View.VISIBLE);
				}
				showmoreCarParam.setText("点击收回↓↓");
			}else{
				if(2<checkbox_carparam.length){
					for(int i=2;i<checkbox_carparam.length;i++){
						checkbox_carparam[i].setVisibility(View.GONE);
					}
				}
				showmoreCarParam.setText("显示更多>>");
			}
			break;
		case R.id.showmorebrands:
			// Each "show more" button toggles its own checkbox array, beyond the first two boxes.
			setDisplayMore(showmoreBrands,checkboxs);
			break;
		case R.id.showmore1:
			setDisplayMore(showmore1,checkboxs1);
			break;
		case R.id.showmore2:
			setDisplayMore(showmore2,checkboxs2);
			break;
		case R.id.showmore3:
			setDisplayMore(showmore3,checkboxs3);
			break;
		case R.id.showmore4:
			setDisplayMore(showmore4,checkboxs4);
			break;
		case R.id.showmore5:
			setDisplayMore(showmore5,checkboxs5);
			break;
		default:
			break;
		}
	}

	/**
	 * 清除之前的选择样式
	 */
	private void clearSelectHistory() {
		// modifiedtype is rebuilt in byHubInfo when firstid is "1"; for any other category it
		// stays null after this reset.
		bandid = null;
		isParamSelected = false;
		modifiedtype = null;
		paramSelect1 = null;
		paramSelect2 = null;
		paramSelect3 = null;
		paramSelect4 = null;
		paramSelect5 = null;
	}

	/**
	 * 网络请求初始化函数
	 */
	private void taskInit() {
		// 网络是否连接
		if (SystemUtil.isNetworkConnected(ByHubTyreActivity.this)) {
			// Starts a fresh first page: clears rows, shows the loading view, resets isall,
			// re-enables pulling and asks for a scroll to the top on the next result.
			list.clear();
			// 显示刷新控件
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			// 显示加载中布局
			onPageLoading();
			// 指定刷新标识状态
			SystemUtil.initIndicator(mPullRefreshScrollView, false);
			isall = false;
			mPullRefreshScrollView.setMode(Mode.BOTH);
			totop = true;
			pageNo = 1;
			// 网络请求初始化
			byHubInfo(pageNo, pageSize, sortord, carId);
			// 只有firstid为1时才显示改装类型的选择器
			if (!"1".equals(firstid)) {
				// byHubInfo has just read firstid from the intent, so this test sees the current
				// category; the modification-type filter is only kept for "1".
				findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
				findViewById(R.id.modifytype).setVisibility(View.GONE);
			}
		} else {
			// 隐藏下拉刷新的控件
			mPullRefreshScrollView.setVisibility(View.GONE);
			// Offline, the loading view and the grid are hidden and only the reload button is
			// left.
			by_hub_loading_layout.setVisibility(View.GONE);
			// 显示重新加载
			mReloadBtn.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.setMode(Mode.DISABLED);
		}
	}

	// 加载列表视图
	/**
	 * 网络访问成功后的内部处理
	 * 
	 * @param resp
	 *            网络访问得到的数据对象
	 */
	public void onsuccessResponse(JSONObject resp, int sort_ord) {
		// 数据是否为空，决定加载完成后显示的布局
		boolean isEmptyData = true;
		// Status 0 carries data; status 1 is treated as "no products" and falls back to the cached
		// brands.
		int statuscode = resp.optInt("status");
		//成功则开始解析数据
		findViewById(R.id.empty_result).setVisibility(View.GONE);
		if (statuscode == 0) {
			JSONObject response = resp.optJSONObject("response");
			// 从response中取得需要返回的数据
			data_list = response.optJSONObject("allPro").optJSONArray("list");
			// sort_ord is the sort order in effect when the request was sent. If the user has
			// changed sorting since then, the response is dropped so that rows from two orders
			// never mix in the list.
			if(sort_ord!=sortord){
				return;
			}
			if (data_list != null && data_list.length() > 0) {
				// 遍历List数组
				if("1".equals(data_list.optJSONObject(0).optString("isRecommentPro"))){
					findViewById(R.id.empty_result).setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < data_list.length(); i++) {
					JSONObject dataModel = data_list.optJSONObject(i);
					list.add(dataModel);
				}
				// 判断是否已加载全部数据
				if (list.size() % pageSize != 0) {
					isall = true;
				} else if (pageNo >= response.optJSONObject("allPro")
						.optInt("totalPage")) {
					isall = true;
				}
				// 解析数据成功，创建适配器
				if (dataAdapter == null) {
					dataAdapter = new ByHubAdapter(ByHubTyreActivity.this, list);
					productGrid.setAdapter(dataAdapter);
				} else {
					dataAdapter.notifyDataSetChanged();
				}
				// 刷新状态已成功
				isEmptyData = false;
			} else {
				// An empty later page leaves the rows already loaded on screen instead of showing
				// the empty view.
				if (list.size() > 0) {
					// 解析数据成功，创建适配器
					if (dataAdapter == null) {
						dataAdapter = new ByHubAdapter(ByHubTyreActivity.this,
								list);
						productGrid.setAdapter(dataAdapter);
					} else {
						dataAdapter.notifyDataSetChanged();
					}
					// 刷新状态已成功
					isEmptyData = false;
				}
			}
			// 设置totop为false
			if (totop) {
				// Runs once after taskInit, so that reloads begin at the first item.
				productGrid.setSelection(0);
				totop = false;
			}
			// 设置车辆品牌，如果品牌数组为空那么就进行初始化
			if (checkboxs == null) {
				findViewById(R.id.shaixuan_brand).setVisibility(View.VISIBLE);
				// 下拉框内容装置
				branddata = response.optJSONArray("allBandMsg");
				thirdSeries.removeAllViews();
				// 创建品牌下拉框该数组的值等于品牌数组的大小
				checkboxs = new ScreenCheckBox[branddata.length()];
				// 遍历品牌数组，为每个品牌创建复选框
				for (int i = 0; i < branddata.length(); i++) {
					String brandName = branddata.optJSONObject(i)
							.optString("bandName");
					// The box is inflated with attachToRoot false and then added to thirdSeries by
					// hand below.
					checkboxs[i] = (ScreenCheckBox) getLayoutInflater().inflate(
							R.layout.shaixuan_checkbox, thirdSeries, false);
					checkboxs[i].setText(brandName);
					// 隐藏多余的复选框
					if (i >= 2) {
						checkboxs[i].setVisibility(View.GONE);
					}
					// 向单选按钮组中添加每一个单选按钮
					thirdSeries.addView(checkboxs[i]);
				}
				// Stored so that a later status 1 response can still offer brand filters.
				GetBranddataUtil.setBranddata(ByHubTyreActivity.this, branddata);
			}
			// 更新加载状态
			onLoadingComplete(isEmptyData);
		} else if (statuscode == 1) {
			// 没有数据时使用缓存的品牌数据
			branddata = GetBranddataUtil.getBranddata(ByHubTyreActivity.this);
			if (branddata != null && !"".equals(branddata)) {
				findViewById(R.id.shaixuan_brand).setVisibility(View.VISIBLE);
				// 只有前两个显示、剩下显示更多才显示
				thirdSeries.removeAllViews();
				checkboxs = new ScreenCheckBox[branddata.length()];
				for (int i = 0; i < branddata.length(); i++) {
					String brandName = branddata.optJSONObject(i)
							.optString("bandName");
					checkboxs[i] = (ScreenCheckBox) getLayoutInflater().inflate(
							R.layout.shaixuan_checkbox, thirdSeries, false);
					checkboxs[i].setText(brandName);
					if (i >= 2) {
						checkboxs[i].setVisibility(View.GONE);
					}
					thirdSeries.addView(checkboxs[i]);
				}
			}
			// Status 1 means nothing more to load; the empty view appears only on page 1, and rows
			// from earlier pages stay.
			isall = true;
			if(pageNo<=1){
				// 如果数据为空，那么就将加载的布局数据隐藏，进行显示图片效果
				isEmptyData = true;
				// 修改刷新状态为完成，并显示指定的文本描述
				onLoadingComplete(isEmptyData);
			}
		}
		// 调用onRefreshComplete函数停止刷新
		mPullRefreshScrollView.onRefreshComplete();
		// 判断是否加载所有的数据。加载完所有数据，切换尾部的文本描述
		SystemUtil.getFooterView(ByHubTyreActivity.this,
				mPullRefreshScrollView, isall);
	}

	/**
	 * 网络请求初始化窗口
	 * 
	 * @param pageno
	 *            当前页码
	 * @param pagesize
	 *            前端数据视图容纳的数据的个数
	 * @param sort_ord
	 *            发起请求时的排序方式，用于校验响应
	 * @param carid
	 *            车辆id
	 */
	private void byHubInfo(int pageno, int pagesize, int sort_ord, String carid) {
		// Sort tabs are clickable again whenever a request starts.
		sort_moren.setClickable(true);
		sort_price.setClickable(true);
		sort_xiaoliang.setClickable(true);
		// 给一个访问的路径供网络请求连接api调用
		final String url = "http://api.mall.example/appNewProduct/AppNewProduct!showAllProductByParamsNew";
		RequestParams params = new RequestParams();
		// Category ids are read from the intent on every call, so firstid is always set before the
		// parameters below are built.
		if (getIntent().hasExtra("firstid")) {
			firstid = getIntent().getStringExtra("firstid");
		}
		if (getIntent().hasExtra("secondid")) {
			secondid = getIntent().getStringExtra("secondid");
		}
		// The back-to-top button is shown only when requesting a page after the first.
		if (pageno > 1) {
			// 显示置顶按钮
			findViewById(R.id.byhubtyre_totop).setVisibility(View.VISIBLE);
		} else {
			// 隐藏置顶按钮
			findViewById(R.id.byhubtyre_totop).setVisibility(View.GONE);
		}
		// In-stock checked sends "YES"; unchecked sends "ALL".
		if (instock.isChecked()) {
			invonum = "YES";
		} else {
			invonum = "ALL";
		}
		// 设在原配升级的值，只有在只有轮胎分类的时候
		if ("1".equals(firstid)) {
			// Rebuilt on each request. All four boxes checked gives "0,1,2,3"; only modifyType1
			// and modifyType2 checked gives "1,3"; none checked sends no "original" parameter.
			modifiedtype = null;
			if (modifyType0.isChecked()) {
				if (modifiedtype == null) {
					modifiedtype = "0";
				} else {
					modifiedtype = modifiedtype + "," + "0";
				}
			}
			if (modifyType1.isChecked()) {
				if (modifiedtype == null) {
					modifiedtype = "1";
				} else {
					modifiedtype = modifiedtype + "," + "1";
				}
			}
			if (modifytype_update1.isChecked()) {
				if (modifiedtype == null) {
					modifiedtype = "2";
				} else {
					modifiedtype = modifiedtype + "," + "2";
				}
			}
			if (modifyType2.isChecked()) {
				if (modifiedtype == null) {
					modifiedtype = "3";
				} else {
					modifiedtype = modifiedtype + "," + "3";
				}
			}
		}
		// 得到最低价格和最高价格的值串入接口，进行过滤条件查询
		lowestPrice = lowest_price.getText().toString();
		highestPrice = highest_price.getText().toString();
		// 添加参数，表明查询数据的价格需要查询的范围。
		if(!TextUtils.isEmpty(lowestPrice)||!TextUtils.isEmpty(highestPrice)){
			// The section is sent as "low,high"; for example "100" and an empty high field give
			// "100,".
			params.addParameter("priceSection", lowestPrice+","+highestPrice);
		}
		// 页码
		params.addParameter("pageno", String.valueOf(pageno));
		// 每页大小
		params.addParameter("pagesize", String.valueOf(pagesize));
		// 排序方式
		params.addParameter("sorttype", String.valueOf(sortord));
		// 传入分类id和二级分类用以查询
		params.addParameter("firstid", firstid);
		// The "sorttype" parameter uses the field sortord; every caller passes sortord as
		// sort_ord, so both match when the request is built.
		params.addParameter("secondid", secondid);
		// 城市id，用以查询所在城市商品
		params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(ByHubTyreActivity.this)));
		// 查询条件
		params.addParameter("availableValue", invonum);
		// 租赁状态
		params.addParameter("leaseStatus", leaseStatus);
		// 改装类型
		if (modifiedtype != null)
			params.addParameter("original", modifiedtype);
		// 判断是否有bandid值进行拼接
		if (bandid != null && !"".equals(bandid)) {
			// bandid holds comma-joined brand ids, from the OK button or from the intent.
			params.addParameter("bandid", bandid);
		}
		// 传递车辆信息
		if (carid != null && !"".equals(carid) && ("1".equals(firstid) || "2".equals(firstid))) {
			// 向后台传递安装该车型尺寸车型的轮胎
			params.addParameter("carid", carid);
		}
		// 如果在筛选布局中车型尺寸样式被点击的话，加入该条件（有车辆时也加入）
		if (paramSelect1 != null&&!"".equals(paramSelect1)) {
			// Advanced filters go out under the server's own parameter codes, and empty or null
			// selections are left out.
			params.addParameter(paramCode1, paramSelect1);
		}
		if (paramSelect2 != null&&!"".equals(paramSelect2)) {
			params.addParameter(paramCode2, paramSelect2);
		}
		if (paramSelect3 != null&&!"".equals(paramSelect3)) {
			params.addParameter(paramCode3, paramSelect3);
		}
		if (paramSelect4 != null&&!"".equals(paramSelect4)) {
			params.addParameter(paramCode4, paramSelect4);
		}
		if (paramSelect5 != null&&!"".equals(paramSelect5)) {
			params.addParameter(paramCode5, paramSelect5);
		}
		// 发送GET请求获取商品列表
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		// The callback keeps sort_ord, so onsuccessResponse can tell whether the response still
		// matches the current sort.
		httpUtils.sendGETRequest(ByHubTyreActivity.this, url,params, new ICallBack() {
			public void onSuccess(JSONObject resp) {
				// onsuccessResponse runs first. setParams must come before setCarParams, because
				// setCarParams reads code_name, which setParams creates and setRadioGroupButtons
				// fills.
				onsuccessResponse(resp, sort_ord);
				// 首次请求成功后初始化筛选参数
				if (allProParams == null || "".equals(allProParams.toString())) {
					setParams(resp);
				}
				if(selectParams == null || "".equals(selectParams.toString())){
					setCarParams(resp);
				}
			}
			public void onFailure() {
				// The indicator is stopped; past page 1 the page number goes back one, and on page
				// 1 the empty view is shown.
				mPullRefreshScrollView.onRefreshComplete();
				if (pageNo > 1) {
					pageNo -= 1;
				} else {
					onLoadingComplete(true);
				}
			}
		});
	}

	/**
	 * 车辆详情请求函数
	 * 
	 * @param carid
	 *            车辆id
	 */
	private void getCarDetail(String carid) {
		// POSTs the car id and, on status 0, copies the "car" fields into the dialog and the car
		// label.
		final String url = "http://api.mall.example/index-getCar";
		RequestParams params = new RequestParams();
		params.addParameter("carId", carid);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(ByHubTyreActivity.this, url,params, new ICallBack() {
			public void onSuccess(JSONObject resp) {
				int statuscode = resp.optInt("status");
				if (statuscode == 0) {
					JSONObject car = resp.optJSONObject("response").optJSONObject("car");
					frontPCD.setText(car.optString("itemPcd"));
					frontET.setText(car.optString("et"));
					// Size fields are joined with "*": tyresize "17" and j "7.5" give "17*7.5".
					frontJSize.setText(car.optString("tyresize") + "*"
							+ car.optString("j"));
					frontCB.setText(car.optString("cb"));
					behindPCD.setText(car.optString("backPcd"));
					behindET.setText(car.optString("backEt"));
					behindCB.setText(car.optString("backCb"));
					behindJSize.setText(car.optString("backTyresize") + "*"
							+ car.optString("backJ"));
					select_car_type_hub.setText(car.optString("name"));
					// When the intent sets showSelectType to false, the label loses its drawable,
					// matching the click listener doing nothing in that case.
					if (getIntent().hasExtra("showSelectType")
							&& !getIntent().getBooleanExtra("showSelectType",
									false)) {
						select_car_type_hub.setCompoundDrawables(null, null,
								null, null);
					}
					frontTreadwidth.setText(car.optString("treadWidth"));
					frontFlatratio.setText(car.optString("flatRatio"));
					frontTyresize.setText(car.optString("tyresize"));

					behindTreadwidth.setText(car.optString("backTreadwidth"));
					behindFlatratio.setText(car.optString("backFlatratio"));
					behindTyresize.setText(car.optString("backTyresize"));
				}
			}
			public void onFailure() {
				ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
			}
		});
	}
	/**
	 * 设置筛选的车辆参数
	 */
	private void setCarParams(JSONObject resp){
		// Only status 0 responses can supply selectParams.
		int statuscode = resp.optInt("status");
		if (statuscode == 0) {
			JSONObject response = resp.optJSONObject("response");
			// 从response中取得需要返回的数据
			selectParams = response.optJSONObject("selectParams");
		if(selectParams != null && selectParams.length()>0){
			// The "modifiedtype" entry is removed so it never becomes a car-parameter box.
			selectParams.remove("modifiedtype");
			if(selectParams == null || selectParams.length()<=0){
				findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
			}else{
			// carParamKey follows the selectParams iterator order, which checkbox_carparam and
			// resetWhileExistCar both rely on.
			Iterator<String> iterator = selectParams.keys();
			carParamKey = new ArrayList<String>(selectParams.length());
			int ii =0;
		while(iterator.hasNext()){
			carParamKey.add(iterator.next()+"");
			ii++;
		}
		// Every advanced slot whose code the car already supplies is hidden, since the car's value
		// is used while its box stays checked.
		Iterator<String> iterator2 = code_name.keys();
		//遍历车辆参数
		while(iterator2.hasNext()){
			String name = iterator2.next()+"";
			if(carParamKey.contains(name)){
				LogUtils.i("iterator.next()",name);
				if(name!=null){
					getdeleteParam(name,View.GONE);
				}
			}
		}
		// Car boxes are built once; later calls keep the existing boxes and their checks.
		if(checkbox_carparam==null){
			carParamSeries.removeAllViews();
			checkbox_carparam = new ScreenCheckBox[selectParams.length()];
			for(int j=0;j<selectParams.length();j++){
				checkbox_carparam[j] = (ScreenCheckBox) getLayoutInflater().inflate(R.layout.shaixuan_checkbox, carParamSeries, false);
				String checkValue ;
				// A value ending in ":MAX" is shown as a lower bound: "205:MAX" becomes "<name> >=
				// 205", while any other value "v" becomes "<name> = v".
				if(selectParams.optString(carParamKey.get(j)+"").indexOf(":MAX")!=-1){
					checkValue = code_name.optString(carParamKey.get(j)+"")+" >= "+selectParams.optString(carParamKey.get(j)+"").substring(0,selectParams.optString(carParamKey.get(j)+"").indexOf(":MAX"));
				}else{
					checkValue = code_name.optString(carParamKey.get(j)+"")+ " = "+ selectParams.optString(carParamKey.get(j)+"");
				}
				checkbox_carparam[j].setText(checkValue);
				//默认选中
				checkbox_carparam[j].setChecked(true);
				if(j>=2){
					checkbox_carparam[j].setVisibility(View.GONE);
				}
				carParamSeries.addView(checkbox_carparam[j]);
				setonclick_carparam(checkbox_carparam[j],carParamKey.get(j)+"");
				}
		   }
		 }
		}else{
			findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
		}
	 }
    }  
	/**
	 * 车辆参数点
	 */
	public void setonclick_carparam(final ScreenCheckBox checkBox,final String key){
		// The box's checked state at click time decides whether the matching advanced slot is
		// hidden (car value used) or shown (user picks by hand).
		checkBox.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//选中时隐藏对应的筛选项
				if(checkBox.isChecked()){
					getdeleteParam(key,View.GONE);
				}else{
				//未选中时显示对应的筛选项
					getdeleteParam(key,View.VISIBLE);
				}
			}
		});
	}
	/**
	 * 根据车辆传过来的参数，进行显示或者是隐藏选择器布局
	 * @param key
	 * @param status
	 */
	public void getdeleteParam(String key,int status){
		// The key is compared with paramCode1 to paramCode5 in order; a key matching none of them
		// changes nothing.
		if(key.equals(paramCode1)){
			shaixuan_advanced1.setVisibility(status);
		}else if(key.equals(paramCode2)){
			shaixuan_advanced2.setVisibility(status);
		}else if(key.equals(paramCode3)){
			shaixuan_advanced3.setVisibility(status);
		}else if(key.equals(paramCode4)){
			shaixuan_advanced4.setVisibility(status);
		}else if(key.equals(paramCode5)){
			shaixuan_advanced5.setVisibility(status);
		}
	}
	/**
	 * 存在车辆的情况下，点击重置按钮
	 */
	public void resetWhileExistCar(){
		// Both the iterator and the boxes follow selectParams key order, so index i re-checks the
		// box for the key being handled and hides that key's slot.
		if(selectParams != null && selectParams.length()>0){
			Iterator<String> iterator = selectParams.keys();
			for(int i=0;iterator.hasNext();i++){
				checkbox_carparam[i].setChecked(true);
				getdeleteParam(iterator.next()+"",View.GONE);
			}
		}
         // Restores the car filter and checks all four modification types, the same as the initial
         // state.
         carId = carIdSave;
         modifyType0.setChecked(true);
         modifyType1.setChecked(true);
         modifytype_update1.setChecked(true);
         modifyType2.setChecked(true);
	}
	/**
	 * 设置筛选的高级参数
	 */
	private void setParams(JSONObject resp) {
		int statuscode = resp.optInt("status");
		if (statuscode == 0) {
			// code_name is recreated here, so it exists before setRadioGroupButtons writes to it
			// and before setCarParams reads it.
			code_name = new JSONObject();
			JSONObject response = resp.optJSONObject("response");
			// 从response中取得需要返回的数据
			allProParams = response.optJSONArray("allProParams");
		if (allProParams != null && allProParams.length() > 0) {
			// At most five definitions are used; a sixth or later entry is ignored. For example,
			// "a|b|不限" splits into three values.
			paramValue1 = allProParams.length()>0 ? allProParams.optJSONObject(0)
					.optString("params").split("\\|") : null;
			paramValue2 = allProParams.length()>1 ? allProParams.optJSONObject(1)
					.optString("params").split("\\|") : null;
			paramValue3 = allProParams.length()>2 ? allProParams.optJSONObject(2)
					.optString("params").split("\\|") : null;
			paramValue4 = allProParams.length()>3 ? allProParams.optJSONObject(3)
					.optString("params").split("\\|") : null;
			paramValue5 = allProParams.length()>4 ? allProParams.optJSONObject(4)
					.optString("params").split("\\|") : null;
			// Each slot is built only once; the box array is as long as the raw value list, "不限"
			// included.
			if (checkboxs1 == null && paramValue1 != null) {
				paramCode1 = allProParams.optJSONObject(0).optString("code");
				checkboxs1 = new ScreenCheckBox[paramValue1.length];
				for (int i = 0; i < paramValue1.length; i++) {
					checkboxs1[i] = (ScreenCheckBox) getLayoutInflater()
							.inflate(R.layout.shaixuan_checkbox,
									advanceSeries1, false);
				}
				setRadioGroupButtons(checkboxs1, shaixuan_advanced1, paramCode1,
						allProParams.optJSONObject(0).optString("name"),
						advancedname1, advanceSeries1, paramValue1);
			}
			if (checkboxs2 == null && paramValue2 != null) {
				paramCode2 = allProParams.optJSONObject(1).optString("code");
				checkboxs2 = new ScreenCheckBox[paramValue2.length];
				for (int i = 0; i < paramValue2.length; i++) {
					checkboxs2[i] = (ScreenCheckBox) getLayoutInflater()
							.inflate(R.layout.shaixuan_checkbox,
									advanceSeries2, false);
				}
				setRadioGroupButtons(checkboxs2, shaixuan_advanced2, paramCode2,
						allProParams.optJSONObject(1).optString("name"),
						advancedname2, advanceSeries2, paramValue2);
			}
			if (checkboxs3 == null && paramValue3 != null) {
				paramCode3 = allProParams.optJSONObject(2).optString("code");
				checkboxs3 = new ScreenCheckBox[paramValue3.length];
				for (int i = 0; i < paramValue3.length; i++) {
					checkboxs3[i] = (ScreenCheckBox) getLayoutInflater()
							.inflate(R.layout.shaixuan_checkbox,
									advanceSeries3, false);
				}
				setRadioGroupButtons(checkboxs3, shaixuan_advanced3, paramCode3,
						allProParams.optJSONObject(2).optString("name"),
						advancedname3, advanceSeries3, paramValue3);
			}
			if (checkboxs4 == null && paramValue4 != null) {
				paramCode4 = allProParams.optJSONObject(3).optString("code");
				checkboxs4 = new ScreenCheckBox[paramValue4.length];
				for (int i = 0; i < paramValue4.length; i++) {
					checkboxs4[i] = (ScreenCheckBox) getLayoutInflater()
							.inflate(R.layout.shaixuan_checkbox,
									advanceSeries4, false);
				}
				setRadioGroupButtons(checkboxs4, shaixuan_advanced4, paramCode4,
						allProParams.optJSONObject(3).optString("name"),
						advancedname4, advanceSeries4, paramValue4);
			}
			if (checkboxs5 == null && paramValue5 != null) {
				paramCode5 = allProParams.optJSONObject(4).optString("code");
				checkboxs5 = new ScreenCheckBox[paramValue5.length];
				for (int i = 0; i < paramValue5.length; i++) {
					checkboxs5[i] = (ScreenCheckBox) getLayoutInflater()
							.inflate(R.layout.shaixuan_checkbox,
									advanceSeries5, false);
				}
				setRadioGroupButtons(checkboxs5, shaixuan_advanced5, paramCode5,
						allProParams.optJSONObject(4).optString("name"),
						advancedname5, advanceSeries5, paramValue5);
			}
		}else{
			// Without definitions, all five slot containers are hidden.
			shaixuan_advanced1.setVisibility(View.GONE);
			shaixuan_advanced2.setVisibility(View.GONE);
			shaixuan_advanced3.setVisibility(View.GONE);
			shaixuan_advanced4.setVisibility(View.GONE);
			shaixuan_advanced5.setVisibility(View.GONE);
		}
		}
	}

	/**
	 * 为选择器组填充参数值，跳过"不限"。
	 * 
	 * @param checkboxs
	 *            单选选择器数组
	 * @param v
	 *            响应布局
	 * @param code
	 *            参数对应code
	 * @param name
	 *            参数对应名字
	 * @param tv_name
	 *            显示名称
	 * @param radioGroup
	 *            选择器容器
	 * @param value
	 *            参数值数组
	 */
	public void setRadioGroupButtons(ScreenCheckBox[] checkboxs,
									 View v, String code, String name, TextView tv_name,
									 FlowRadioGroup radioGroup, String[] value) {
		try {
			// Records code to name so setCarParams can label the car boxes and find the slots to
			// hide.
			code_name.put(code, name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		tv_name.setText(name);
		radioGroup.removeAllViews();
		// length counts the boxes actually used. For values ["不限","16","17"], boxes 0 and 1 get
		// "16" and "17", and box 2 is neither labelled nor added.
		int length = 0;
		for (int i = 0; i < value.length; i++) {
			// 不限不进行单选选择器的加载
			if (!"不限".equals(value[i].trim())) {
				checkboxs[length].setText(value[i].trim());
				// 先设置全部为不可见
				checkboxs[length].setVisibility(View.GONE);
				// 判断立马让前两个设置为可见
				if (length < 2) {
					// Only the first two values are visible until the slot's "show more" is
					// tapped.
					checkboxs[length].setVisibility(View.VISIBLE);
				}
				radioGroup.addView(checkboxs[length]);
				length++;
			}
		}
	}

	/**
	 * 重置单选选择器
	 */
	public void resetAdvancedRadio(ScreenCheckBox[] checkboxs) {
		// 遍历每一个选择器元素的属性，isChecked设置为false。
		if (checkboxs != null && checkboxs.length > 0) {
			// Unchecks every box; null or empty arrays are skipped.
			for (ScreenCheckBox checkbox : checkboxs) {
				checkbox.setChecked(false);
			}
		}
	}

	// 品牌筛选的显示更多点击响应事件
	public void setDisplayMore(TextView v,ScreenCheckBox[] checkboxs) {
		// A null array means the modification-type toggle, which shows or hides modify_update1 and
		// modify_update2 instead.
		if(checkboxs==null){
			//原配升级和查询方式
			if (v.getText().toString()
					.indexOf("显示更多") != -1) {
				findViewById(R.id.modify_update1).setVisibility(
						View.VISIBLE);
				findViewById(R.id.modify_update2).setVisibility(
						View.VISIBLE);
				v.setText("点击收回↓↓");
			} else {
				findViewById(R.id.modify_update1).setVisibility(
						View.GONE);
				findViewById(R.id.modify_update2).setVisibility(
						View.GONE);
				v.setText("显示更多>>");
			}
		}else{
			// Whether to expand or collapse is decided from the current label text, which each
			// branch swaps.
			if (v.getText().toString().indexOf("显示更多") != -1) {
				for (ScreenCheckBox checkbox : checkboxs) {
					checkbox.setVisibility(View.VISIBLE);
				}
				v.setText("点击收回↓↓");
				final int[] position = new int[2];
				final int[] position2 = new int[2];
				v.getLocationInWindow(position);
				shaixuanScrollView.getLocationInWindow(position2);
				// Distance from the button to the middle of the scroll view. For a button at y
				// 900, a scroll view at y 100 with height 1000: 900 - 500 - 100 = 300, so the
				// panel scrolls by 300 px and the button ends up in the middle.
				final int y1 = position[1] - shaixuanScrollView.getHeight()/2 - position2[1];
				if(y1>0){
					// The scroll is posted so that it runs after the current click has been
					// handled and the newly shown boxes can be laid out.
					new Handler().post(new Runnable() {
						public void run() {
							shaixuanScrollView.smoothScrollBy(0, y1);
						}
					});
				}
			} else {
				// Collapsing hides boxes from index 2 on; groups of two or fewer are unchanged.
				if (2 < checkboxs.length) {
					for (int i = 2; i < checkboxs.length; i++) {
						checkboxs[i].setVisibility(View.GONE);
					}
				}
				v.setText("显示更多>>");
			}
		}
	}

	/**
	 * 获取单选选择器中选中的值，每个获取后都拼接在value中单独对应一个key用于向后台返回数据。
	 * 
	 * @param checkboxs
	 *            单选选择器的数组
	 * @return 返回典型数据
	 */
	public String getSelectedAdvanceParam(ScreenCheckBox[] checkboxs) {
		// Joins the text of the checked boxes with commas, for example "16,17". Returns null when
		// none is checked, which byHubInfo treats as no filter.
		String value = null;
		if (!"".equals(checkboxs) && checkboxs != null) {
			for (int i = 0; i < checkboxs.length; i++) {
				if (checkboxs[i].isChecked()) {
					if (value == null) {
						value = checkboxs[i].getCheckBoxText();
					} else {
						value += "," + checkboxs[i].getCheckBoxText();
					}
					isParamSelected = true;
				}
			}
		}
		return value;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 先对请求的代码进行判断，只有接收的请求代码存在才继续执行后续
		switch (requestCode) {
		// Request code 1 is the car selection started from the car label; a null result means
		// nothing was chosen.
		case 1:
			// data!=null,表示该数据跳转界面返回了数据
			if (data != null) {
				carId = data.getStringExtra("carId");
				// The new car becomes both the active id and the one that reset restores.
				carIdSave = carId;
				list.clear();
				isall = false;
				// The list starts again from page 1 in the current sort order for the new car.
				pageNo = 1;
				byHubInfo(pageNo, pageSize, sortord, carId);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化显示车辆详情
	 */
	public void initcarDetail() {
		// The views are looked up in the dialog, not the activity, because they belong to its
		// layout.
		tableHub = (TableLayout) dia.findViewById(R.id.table_hub);
		tableTyre = (TableLayout) dia.findViewById(R.id.table_tyre);
		frontJSize = (TextView) dia.findViewById(R.id.front_jsize);
		frontCB = (TextView) dia.findViewById(R.id.front_cb);
		frontPCD = (TextView) dia.findViewById(R.id.front_pcd);
		frontET = (TextView) dia.findViewById(R.id.front_et);
		behindCB = (TextView) dia.findViewById(R.id.behind_cb);
		behindJSize = (TextView) dia.findViewById(R.id.behind_jsize);
		behindPCD = (TextView) dia.findViewById(R.id.behind_pcd);
		behindET = (TextView) dia.findViewById(R.id.behind_et);
		frontTreadwidth = (TextView) dia.findViewById(R.id.front_treadwidth);
		frontFlatratio = (TextView) dia.findViewById(R.id.front_flatratio);
		frontTyresize = (TextView) dia.findViewById(R.id.front_tyresize);
		behindTreadwidth = (TextView) dia.findViewById(R.id.behind_treadwidth);
		behindFlatratio = (TextView) dia.findViewById(R.id.behind_flatratio);
		behindTyresize = (TextView) dia.findViewById(R.id.behind_tyresize);
	}

	// 展示车辆尺寸信息
	public void showDialog(View view) {
		// firstid "1" shows only the hub table and "2" only the tyre table; "0" shows both with
		// the divider, and any other value shows both without it.
		if(!"1".equals(firstid)){
			tableTyre.setVisibility(View.VISIBLE);
		} 
		if(!"2".equals(firstid)){
			tableHub.setVisibility(View.VISIBLE);
		}
		if(!"0".equals(firstid)){
			dia.findViewById(R.id.table_line).setVisibility(View.GONE);
		}
		Window dialogWindow = dia.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.windowAnimations = R.style.HubTyreDetailDialog;
		// A dim amount of 0 keeps the screen behind the dialog undimmed.
		lp.dimAmount = 0f;
		dia.getWindow().setAttributes(lp);
		dia.show();
		// Touching outside the dialog dismisses it.
		dia.setCanceledOnTouchOutside(true);
	}

	/**
	 * 对页面进行加载时触发的效果
	 */
	private void onPageLoading() {
		// Shows only the loading view; the grid reappears in onLoadingComplete once data arrives.
		mReloadBtn.setVisibility(View.GONE);
		no_data_view_byhub.setVisibility(View.GONE);
		by_hub_loading_layout.setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setVisibility(View.GONE);
	}

	/**
	 * 页面加载完成之后
	 */
	private void onLoadingComplete(boolean isEmptyData) {
		// With empty data, only the no-data view is shown; the grid stays hidden from
		// onPageLoading.
		if (isEmptyData) {
			no_data_view_byhub.setVisibility(View.VISIBLE);
			by_hub_loading_layout.setVisibility(View.GONE);
			// 提示数据为空信息
		} else {
			by_hub_loading_layout.setVisibility(View.GONE);
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 按返回键时关闭所有相关页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is acted on (repeat count 0); it finishes every activity in
		// App.list.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			for (Activity pa : App.list) {
				pa.finish();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 移动到顶部
	 */
	public void toTop(View v) {
		// view_totop takes and then releases focus around setSelection(0), which moves the grid
		// back to its first item.
		view_totop.setFocusableInTouchMode(true);
		view_totop.requestFocus();
		if (productGrid != null) {
			productGrid.setSelection(0);
		}
		view_totop.setFocusableInTouchMode(false);
		view_totop.clearFocus();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing this activity keeps App.list from holding a destroyed activity.
		App.list.remove(this);
		// Stops the shared ImageLoader's pending loads.
		ImageLoader.getInstance().stop();
	}
}
