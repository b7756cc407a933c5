/*
 * Shows a paged, sortable list of lease products loaded from a server, with a slide-in filter
 * panel for brands, car parameters and up to five advanced parameters. onCreate takes the selected
 * car from shared preferences or intent extras, wires the views and calls taskInit, which resets
 * paging and calls byHubInfo. byHubInfo's callback passes each response to onsuccessResponse,
 * which appends rows to the shared list and sets isall once the last page is reached. The first
 * successful response also stores brand and parameter data and builds the filter panel; isFirstIn
 * then becomes false and later requests go to the parameterised endpoint with every filter field.
 * firstid chooses hub ("1") or tyre ("2") data for each panel section.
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
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ralsazo.chebymall.view.ScreenCheckBox;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RentProductActivity extends BaseActivity implements OnClickListener {

	/**
	 * Loading indicator shown by onPageLoading and hidden by onLoadingComplete and by taskInit
	 * when offline.
	 */
	private View by_hub_loading_layout;
	LinearLayout sort_price;
	LinearLayout sort_shaixuan;
	TextView sort_xiaoliang, sort_moren, sort_pricetv, sort_shaixuantv,
			price_up, price_down;
	private RelativeLayout shaixuanLayout;
	private FlowRadioGroup flowRadioGroup;
	private FlowRadioGroup thirdSeries;
	private FlowRadioGroup carParamSeries;
	private FlowRadioGroup advanceSeries1, advanceSeries2, advanceSeries3,
			advanceSeries4, advanceSeries5;
	private TextView select_car_type_hub;
	private TextView showmore1, showmore2, showmore3, showmore4, showmore5,
			showmoreBrands;
	private TextView advancedname1, advancedname2, advancedname3, advancedname4,
			advancedname5;
	private LinearLayout shaixuan_advanced_all;
	/**
	 * Rows of the five advanced filter sections; index i lines up with paramCode[i],
	 * paramValue(i+1), checkboxs(i+1) and advanceSeries(i+1).
	 */
	private RelativeLayout[] shaixuan_advanced = new RelativeLayout[5];
	private ScrollView shaixuanScrollView;
	private ScreenCheckBox instock, share, original_binding, modifytype_update1,
			modifytype_update2, modify_type;
	RelativeLayout no_data_view_byhub;
	private Dialog dia;
	private EditText lowest_price;
	private EditText highest_price;
	private String lowestPrice;
	private String highestPrice;
	private PullToRefreshListView2 mPullRefreshScrollView;
	private ByHubAdapter dataAdapter;
	/**
	 * Current 1-based page: set to 1 by taskInit and pull-down, raised by one on pull-up, and
	 * lowered again when a later page fails.
	 */
	private int pageNo;
	/**
	 * Rows per request; onsuccessResponse also uses it to detect a short, final page.
	 */
	private int pageSize = 20;
	private ListView listView;
	/**
	 * Sort code sent as "sorttype": 0 from sort_moren, 1 from sort_xiaoliang, 2 or 3 from
	 * alternate clicks on the price sort.
	 */
	private int sortord = 0;
	/**
	 * Rows shared with the adapter by reference; it is cleared before every reload and only
	 * appended to while paging.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	/**
	 * carId is set to null when any car-parameter box is unticked, so requests fall back to
	 * parameter filters; carIdSave keeps the chosen id so ticking every box again restores it.
	 */
	private String carId = "";
	private String carIdSave = "";
	private String carName = "切换车型";
	/**
	 * True once no further page exists; pull-up then stops requesting and only closes the refresh.
	 */
	private Boolean isall = false;
	/**
	 * Set by taskInit so the first response after a reload scrolls the list back to row 0, once.
	 */
	private Boolean totop = false;
	/**
	 * 价格排序切换标识，每次点击在1和2之间切换
	 */
	private int ptag = 1;
	/**
	 * Rebuilt from the instock and share boxes on each request ("YES"/"ALL" and "Y"/"N").
	 */
	private String invonum = "YES";
	private String leaseStatus = "N";
	/**
	 * Comma-joined codes 0 to 3 from the four modify-type boxes; byHubInfo rebuilds it only when
	 * firstid is "1".
	 */
	private String modifiedtype = null;
	/**
	 * Comma-joined band ids from ticked brand boxes, or the value passed in the intent; sent only
	 * when non-empty and after the first load.
	 */
	private String bandid = null;
	/**
	 * Checkbox arrays built from server data; index i of checkbox_band matches branddata[i], and
	 * checkboxs1 to checkboxs5 hold the values of allProParams entries 0 to 4.
	 */
	ScreenCheckBox[] checkbox_band = null, checkbox_carparam = null,
			checkboxs1 = null, checkboxs2 = null, checkboxs3 = null,
			checkboxs4 = null, checkboxs5 = null;
	/**
	 * branddata is whichever of the hub or tyre brand arrays showBrands last chose; allProParams
	 * is chosen from hubParams or tyreParams the same way.
	 */
	private JSONArray branddata = null, branddata_hub = null, branddata_tyre = null,
			allProParams = null, hubParams = null, tyreParams = null;
	/**
	 * firstid "1" selects hub data and "2" tyre data, and "0" hides the brand and parameter
	 * sections; secondid may be replaced from the intent on each request.
	 */
	String firstid = "1", secondid = "0";
	/**
	 * paramSelect[i] holds comma-joined chosen values for the code in paramCode[i]; the pairs are
	 * sent only when no car id is set.
	 */
	private String[] paramSelect = new String[5];
	private String[] paramCode = new String[5];
	private String[] paramValue1 = null, paramValue2 = null, paramValue3 = null,
			paramValue4 = null, paramValue5 = null;
	private Button mReloadBtn;
	
	/**
	 * Set when any brand or advanced value is chosen at OK; while set, sort clicks and panel
	 * closing leave the filter label red.
	 */
	private boolean isParamSelected = false;
	private TextView showmoreModifyType;
	private TextView showmoreCarParam;
	/**
	 * selectParams maps parameter codes to the car's values and is taken from selectHubParams or
	 * selectTyreParams; a value containing ":MAX" is shown as a lower bound.
	 */
	private JSONObject selectParams = null, selectHubParams = null,
			selectTyreParams = null;
	TextView frontJSize, frontCB, frontPCD, frontET, behindCB,
			behindJSize, behindPCD, behindET;
	TableLayout tableHub, tableTyre;
	TextView frontTreadwidth, frontFlatratio, frontTyresize,
			behindTreadwidth, behindFlatratio, behindTyresize;

	/**
	 * True while the filter panel is closed; the filter button toggles it and each close path sets
	 * it back to true.
	 */
	private boolean shaixuantag = true;
	/**
	 * True when a car is set and each car-parameter box is ticked; showProParams then hides the
	 * advanced rows and byHubInfo sends the car id instead of parameters.
	 */
	private boolean iscarParamAllSelect = false;
	private ScreenCheckBox shareHub, shareTyre;
	/**
	 * Chooses the first-time endpoint, blocks the filter button until a response arrives, and
	 * limits the filter fields sent; the success callback clears it.
	 */
	private boolean isFirstIn = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shareproduct);
		App.list.add(this);
		initViews();
		onclickViews();

		// The saved car is read first and intent extras then override it, so a car passed in the
		// intent is used for this screen without changing the preferences.
		SharedPreferences preferences = getSharedPreferences("selectedCar",
				Context.MODE_PRIVATE);
		carId = preferences.getString("carId", "");
		carIdSave = carId;
		carName = preferences.getString("brandName", "切换车型");
		if (getIntent().hasExtra("temporary_carId")) {
			carId = getIntent().getStringExtra("temporary_carId");
			carIdSave = carId;
		}	
		// A known car starts with every car-parameter box treated as ticked.
		if (!TextUtils.isEmpty(carId)) {
			iscarParamAllSelect = true;
		}
		if (getIntent().hasExtra("temporary_brandName")) {
			carName = getIntent().getStringExtra("temporary_brandName");
		}
		// The default car-name text means no car is chosen, so the car-specific filter sections
		// and floating image are hidden.
		if ("切换车型".equals(carName)) {
			flowRadioGroup.setVisibility(View.GONE);
			findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
			findViewById(R.id.img_float).setVisibility(View.GONE);
			findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
		}
		select_car_type_hub.setText(carName);
		// Without a car the label opens the car picker; with one it opens the car detail screen.
		// bandid is read when clicked, so the intent value assigned below is included.
		select_car_type_hub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (TextUtils.isEmpty(carId)) {
					intent = new Intent(RentProductActivity.this,
							SelectCarTypeActivity.class);
					intent.putExtra("firstid", firstid);
					intent.putExtra("bandid", bandid);
					intent.putExtra("resource", "RentProductActivity");
					startActivity(intent);
				} else {
					intent = new Intent(RentProductActivity.this,
							CarDetailActivity.class);
					intent.putExtra("carId", carId);
					intent.putExtra("firstid", firstid);
					intent.putExtra("bandid", bandid);
					intent.putExtra("resourceactivity", "RentProductActivity");
					startActivity(intent);
				}
			}
		});
		if(getIntent().hasExtra("bandid")){
			bandid=getIntent().getStringExtra("bandid");
		}
		// Must run before getCarDetail, whose callback writes into the dialog text views bound
		// here.
		initcarDetail();
		if (carId != null && !"".equals(carId)) {
			getCarDetail(carId);
		}

		// Pull-down clears rows and reloads page 1; pull-up asks for the next page unless isall
		// says the list is complete. Both only close the refresh when offline.
		mPullRefreshScrollView = (PullToRefreshListView2) findViewById(R.id.pull_refresh_scrollview_byhub);
		mPullRefreshScrollView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (SystemUtil.isNetworkConnected(RentProductActivity.this)) {
							onPageLoading();
							isall = false;
							// 下拉刷新
							SystemUtil.initIndicator(mPullRefreshScrollView,
									false);
							list.clear();
							pageNo = 1;
							byHubInfo(pageNo, pageSize, sortord, carId);
						} else {
							mPullRefreshScrollView.onRefreshComplete();
							ToastCenterUtil.warningShowShort(RentProductActivity.this,
									"网络异常，请检查网络");
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (SystemUtil.isNetworkConnected(RentProductActivity.this)) {
							if (isall) {
								SystemUtil
										.initIndicator(
												mPullRefreshScrollView, true);
								mPullRefreshScrollView.onRefreshComplete();
								mPullRefreshScrollView
										.isallData(listView);
							} else {
								SystemUtil.initIndicator(
										mPullRefreshScrollView, false);
								// 上拉加载
								pageNo = pageNo + 1;
								byHubInfo(pageNo, pageSize, sortord, carId);
							}
						} else {
							mPullRefreshScrollView.onRefreshComplete();
							ToastCenterUtil.warningShowShort(RentProductActivity.this,
									"网络异常，请检查网络");
						}
					}

				});
		// taskInit and onsuccessResponse need both the pull view and listView, so the first load
		// starts only after they are assigned.
		listView = mPullRefreshScrollView.getRefreshableView();
		// A brand preset from the intent is an active filter, so the filter label starts red.
		if (bandid != null) {
			sort_shaixuantv.setTextColor(Color.RED);
		}
		taskInit();
	}

	public void initViews() {
		// The detail dialog is created here; its inner views are bound later by initcarDetail.
		mReloadBtn=(Button) findViewById(R.id.reload_button);
		flowRadioGroup = (FlowRadioGroup) findViewById(R.id.modifytype);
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
		sort_shaixuantv = (TextView) findViewById(R.id.sort_shaixuantv);
		price_down = (TextView) findViewById(R.id.price_down);
		price_up = (TextView) findViewById(R.id.price_up);
		shaixuanLayout = (RelativeLayout) findViewById(R.id.shaixuan_layout);
		instock = (ScreenCheckBox) findViewById(R.id.shaixuan_instock);
		share = (ScreenCheckBox) findViewById(R.id.shaixuan_showshare);
		no_data_view_byhub = (RelativeLayout) findViewById(R.id.no_data_view_byhub);
		original_binding = (ScreenCheckBox) findViewById(R.id.original_binding);
		modifytype_update1 = (ScreenCheckBox) findViewById(R.id.modify_update1);
		modifytype_update2 = (ScreenCheckBox) findViewById(R.id.modify_update2);
		modify_type = (ScreenCheckBox) findViewById(R.id.modify_type);
		dia = new Dialog(RentProductActivity.this, R.style.HubTyreDetailDialog);
		dia.setContentView(R.layout.buyhubandtyre_dialog);
		showmoreBrands = (TextView) findViewById(R.id.showmorebrands);
		showmoreModifyType = (TextView) findViewById(R.id.showmore_modifytype);
		showmoreCarParam = (TextView) findViewById(R.id.showmore_carparam);
		showmore1 = (TextView) findViewById(R.id.showmore1);
		showmore2 = (TextView) findViewById(R.id.showmore2);
		showmore3 = (TextView) findViewById(R.id.showmore3);
		showmore4 = (TextView) findViewById(R.id.showmore4);
		showmore5 = (TextView) findViewById(R.id.showmore5);
		by_hub_loading_layout = findViewById(R.id.loading_progress);
		shaixuan_advanced_all = (LinearLayout) findViewById(R.id.shaixuan_advanced_all);
		shaixuan_advanced[0] = (RelativeLayout) findViewById(R.id.shaixuan_advanced1);
		shaixuan_advanced[1] = (RelativeLayout) findViewById(R.id.shaixuan_advanced2);
		shaixuan_advanced[2] = (RelativeLayout) findViewById(R.id.shaixuan_advanced3);
		shaixuan_advanced[3] = (RelativeLayout) findViewById(R.id.shaixuan_advanced4);
		shaixuan_advanced[4] = (RelativeLayout) findViewById(R.id.shaixuan_advanced5);
		shaixuanScrollView = (ScrollView) findViewById(R.id.shaixuan_scrollview);
		lowest_price = (EditText) findViewById(R.id.lowest_price);
		highest_price = (EditText) findViewById(R.id.highest_price);
		shareHub = (ScreenCheckBox) findViewById(R.id.shaixuan_sharehub);
		shareTyre = (ScreenCheckBox) findViewById(R.id.shaixuan_sharetyre);

	}

	public void onclickViews() {
		// The default sort starts highlighted to match sortord 0.
		sort_moren.setTextColor(Color.RED);
		sort_shaixuan.setOnClickListener(this);
		sort_xiaoliang.setOnClickListener(this);
		sort_moren.setOnClickListener(this);
		sort_price.setOnClickListener(this);
		shaixuanLayout.setOnClickListener(this);
		no_data_view_byhub.setVisibility(View.GONE);
		findViewById(R.id.resetbutton).setOnClickListener(this);
		findViewById(R.id.okbutton).setOnClickListener(this);
		findViewById(R.id.by_huy_title_muddle).setOnClickListener(this);
		findViewById(R.id.image_back).setOnClickListener(this);
		mReloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击重新加载重新提交请求
				 boolean isNetConnect= SystemUtil.isNetworkConnected(RentProductActivity.this);
				 // Retry repeats the initial load and, when a car is set, the car detail request.
				 if(!isNetConnect){
					 	ToastCenterUtil.warningShowShort(RentProductActivity.this, getResources().getString(R.string.network_connected_error));
				 }else{
					 taskInit();		 
					 if(carId!=null && !"".equals(carId)){
							getCarDetail(carId);
					 }
				 }
			}
		});
		showmoreBrands.setOnClickListener(this);
		showmoreModifyType.setOnClickListener(this);
		showmoreCarParam.setOnClickListener(this);
		showmore1.setOnClickListener(this);
		showmore2.setOnClickListener(this);
		showmore3.setOnClickListener(this);
		showmore4.setOnClickListener(this);
		showmore5.setOnClickListener(this);
		shareHub.setOnClickListener(this);
		shareTyre.setOnClickListener(this);
	}

	public void openAnimation() {
		// Sets a layout animation so the panel's children slide in when the caller makes
		// shaixuanLayout visible right after.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.right_in);
		LayoutAnimationController controller = new LayoutAnimationController(
				animation);
		shaixuanLayout.setLayoutAnimation(controller);
	}

	public void closeAnimation() {
		// Only a visible panel is animated out; the outer layout is set GONE in onAnimationEnd so
		// it stays visible while the inner layout slides out.
		if (shaixuanLayout.isShown()) {
			Animation animation = AnimationUtils.loadAnimation(this,
					R.anim.right_out);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					shaixuanLayout.setVisibility(View.GONE);
				}
			});
			findViewById(R.id.shaixuan_layoutinner).startAnimation(animation);
		}
	}

	@Override
	public void onClick(View v) {

		// Each sort button clears rows, closes the panel, highlights its own label and reloads
		// from page 1 through taskInit.
		switch (v.getId()) {
		case R.id.image_back:
			// Back and the title both finish every activity registered in App.list, not just this
			// one.
			for (Activity activity : App.list) {
				activity.finish();
			}
			break;

		case R.id.by_huy_title_muddle:
			for (Activity activity : App.list) {
				activity.finish();
			}
			break;
		case R.id.hub_sort_order:

			sortord = 0;
			list.clear();
			closeAnimation();
			shaixuantag = true;
			boolean isNetConnect= SystemUtil.isNetworkConnected(this);
			if(!isNetConnect){
		 		ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
			}else{
				taskInit();
			}
			sort_moren.setTextColor(Color.RED);
			sort_xiaoliang.setTextColor(Color.BLACK);
			sort_pricetv.setTextColor(Color.BLACK);
			price_up.setTextColor(Color.BLACK);
			price_down.setTextColor(Color.BLACK);
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
		
			break;
		case R.id.sort_price:
			sort_pricetv.setTextColor(Color.RED);
			sort_xiaoliang.setTextColor(Color.BLACK);
			sort_moren.setTextColor(Color.BLACK);
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			// Sortord alternates between 2 and 3 across clicks; price_up is highlighted with 2 and
			// price_down with 3.
			if (ptag == 1) {
				sortord = 2;
				list.clear();
				closeAnimation();
				shaixuantag = true;
				 isNetConnect= SystemUtil.isNetworkConnected(this);
				if(!isNetConnect){
			 		ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
				}else{
					taskInit();
				}
				price_up.setTextColor(Color.RED);
				price_down.setTextColor(Color.BLACK);
				ptag = 2;
			} else {
				sortord = 3;
				list.clear();
				 isNetConnect= SystemUtil.isNetworkConnected(this);
				if(!isNetConnect){
			 		ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
				}else{
					taskInit();
				}
				closeAnimation();
				shaixuantag = true;
				price_down.setTextColor(Color.RED);
				price_up.setTextColor(Color.BLACK);
				ptag = 1;
			}

			break;
		case R.id.sort_xiaoliang:
			sort_xiaoliang.setTextColor(Color.RED);
			sort_moren.setTextColor(Color.BLACK);
			sort_pricetv.setTextColor(Color.BLACK);
			price_up.setTextColor(Color.BLACK);
			price_down.setTextColor(Color.BLACK);
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			sortord = 1;
			list.clear();
			closeAnimation();
			shaixuantag = true;
			 isNetConnect= SystemUtil.isNetworkConnected(this);
			if(!isNetConnect){
		 		ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
			}else{
				taskInit();
			}
			break;
		case R.id.sort_shaixuan:
			// The filter button does nothing until the first response has built the panel.
			if(!isFirstIn){
				// With firstid "0" the brand and parameter sections are hidden before the panel
				// opens.
				if ("0".equals(firstid)) {
					findViewById(R.id.shaixuan_brand).setVisibility(View.GONE);
					findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
					findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
				}
				sort_shaixuantv.setTextColor(Color.RED);
				if (shaixuantag) {
					openAnimation();
					shaixuanLayout.setVisibility(View.VISIBLE);
					shaixuantag = false;
				} else {
					if (!isParamSelected) {
						sort_shaixuantv.setTextColor(Color.BLACK);
					}
					closeAnimation();
					shaixuantag = true;
				}
			}
			
			break;
		case R.id.shaixuan_layout:
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			closeAnimation();
			shaixuantag = true;

			break;
		case R.id.resetbutton:
			// Reset re-ticks stock and share and unticks brand and advanced boxes; car-parameter
			// and modify-type boxes keep their state.
			instock.setChecked(true);
			share.setChecked(true);
			resetAdvancedRadio(checkbox_band);
			resetAdvancedRadio(checkboxs1);
			resetAdvancedRadio(checkboxs2);
			resetAdvancedRadio(checkboxs3);
			resetAdvancedRadio(checkboxs4);
			resetAdvancedRadio(checkboxs5);
			lowest_price.setText("");
			highest_price.setText("");
			break;
		case R.id.okbutton:
			// OK rebuilds bandid, isParamSelected and modifiedtype from the current boxes before
			// reloading.
			clearSelectHistory();
			if (!"".equals(checkbox_band) && checkbox_band != null) {
				// checkbox_band was built from branddata in order, so index i gives the matching
				// band id; e.g. ticking boxes 0 and 2 gives "id0,id2".
				for (int i = 0; i < checkbox_band.length; i++) {
					if (checkbox_band[i].isChecked()) {
						if (bandid == null) {
							bandid = branddata.optJSONObject(i).optString(
									"bandId");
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
			// If any car-parameter box is unticked, carId is cleared; if all are ticked it is
			// restored from carIdSave. E.g. with 3 boxes and one unticked, carId becomes null and
			// advanced values are read below.
			if(checkbox_carparam!=null && checkbox_carparam.length>0){
				iscarParamAllSelect = true;
				for (ScreenCheckBox checkBox:checkbox_carparam){
					if(!checkBox.isChecked()){
						iscarParamAllSelect = false;
						carId = null;
					}
				}
				if(iscarParamAllSelect){
					carId = carIdSave;				
				}
			}else{
				iscarParamAllSelect = false;
			}

			// With no car, each advanced row's ticked values go into its paramSelect slot, and a
			// row with nothing ticked gets null.
			if (carId == null || "".equals(carId)) {
				iscarParamAllSelect = false;
				paramSelect[0] = getSelectedAdvanceParam(checkboxs1);
				paramSelect[1] = getSelectedAdvanceParam(checkboxs2);
				paramSelect[2] = getSelectedAdvanceParam(checkboxs3);
				paramSelect[3] = getSelectedAdvanceParam(checkboxs4);
				paramSelect[4] = getSelectedAdvanceParam(checkboxs5);
				
			}
			
			// When only some car parameters are kept, each ticked one writes the car's value into
			// the paramSelect slot whose code matches its key, replacing the value read above.
			if(!iscarParamAllSelect && selectParams != null){
				int i =0;
				Iterator<String> iterator = selectParams.keys();
				while (iterator.hasNext()) {
					String key = String.valueOf(iterator.next());
					if(checkbox_carparam[i].isChecked()){
						for(int j=0;j<allProParams.length();j++){
							if (key.equals(paramCode[j])){
								paramSelect[j] = selectParams.optString(key);
							}
						}
					}
					i++;
				}
			}	
			
			if (!isParamSelected) {
				sort_shaixuantv.setTextColor(Color.BLACK);
			}
			closeAnimation();
			shaixuantag = true;
			list.clear();
			 isNetConnect= SystemUtil.isNetworkConnected(this);
			if(!isNetConnect){
		 		ToastCenterUtil.warningShowShort(this, getResources().getString(R.string.network_connected_error));
			}else{
				taskInit();
			}
			break;
		case R.id.showmore_modifytype:
			setDisplayMore(showmoreModifyType, null);
		
			break;
		case R.id.showmore_carparam:
			// Toggles by the label's current text between showing every car-parameter box and
			// showing only the first two.
			if (showmoreCarParam.getText().toString().indexOf("显示更多") != -1) {
				for (ScreenCheckBox checkbox : checkbox_carparam)
					checkbox.setVisibility(View.VISIBLE);
				showmoreCarParam.setText("点击收回↓↓");
			} else {
				if(2<checkbox_carparam.length){
					for(int i=2;i<checkbox_carparam.length;i++){
						checkbox_carparam[i].setVisibility(View.GONE);
					}
				}
				showmoreCarParam.setText("显示更多>>");
			}
			break;
		case R.id.showmorebrands:
			setDisplayMore(showmoreBrands, checkbox_band);
			break;
		case R.id.showmore1:
			setDisplayMore(showmore1, checkboxs1);
			break;
		case R.id.showmore2:
			setDisplayMore(showmore2, checkboxs2);
			break;
		case R.id.showmore3:
			setDisplayMore(showmore3, checkboxs3);
			break;
		case R.id.showmore4:
			setDisplayMore(showmore4, checkboxs4);
			break;
		case R.id.showmore5:
			setDisplayMore(showmore5, checkboxs5);
			break;
		case R.id.shaixuan_sharehub:
			// Clearing allProParams and selectParams makes the show methods rebuild from hub data;
			// unticking the other box keeps hub and tyre exclusive.
			allProParams = null;
			selectParams = null;
			if (shareTyre.isChecked()) {
				shareTyre.setChecked(false);

			} else {
				shareHub.setChecked(true);
			}
			firstid = "1";
			LogUtils.i("firstid", firstid);
			showModifyType();
			showProParams();
			showselectParam();
			showBrands();
			break;
		case R.id.shaixuan_sharetyre:
			allProParams = null;
			selectParams = null;
			if (shareHub.isChecked()) {
				shareHub.setChecked(false);
			} else {
				shareTyre.setChecked(true);
			}
			firstid = "2";
			LogUtils.i("firstid", firstid);
			showModifyType();
			showProParams();
			showselectParam();
			showBrands();
			break;
		}
	}

	private void clearSelectHistory() {
		// Clears the OK-built filter state so values from a previous OK are not appended to.
		bandid = null;

		isParamSelected = false;
		modifiedtype=null;
		
	}

	private void taskInit() {
		boolean isNetworkConnected = SystemUtil
				.isNetworkConnected(RentProductActivity.this);
		// Offline, the list is hidden, the reload button shown and pulling disabled until a retry
		// succeeds.
		if (isNetworkConnected) {
			this.list.clear();
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			onPageLoading();
			SystemUtil.initIndicator(mPullRefreshScrollView, false);
			isall = false;
			totop = true;
			pageNo = 1;
			byHubInfo(pageNo, pageSize, sortord, carId);

		} else {
			mPullRefreshScrollView.setVisibility(View.GONE);
			by_hub_loading_layout.setVisibility(View.GONE);
			mReloadBtn.setVisibility(View.VISIBLE);
			mPullRefreshScrollView.setMode(Mode.DISABLED);
		}
	}
	
    public void onsuccessResponse(JSONObject jsonObject, int sort_ord) {
		// Called from byHubInfo's success callback with the sort code captured when that request
		// was made.
		int status = jsonObject.optInt("status");
		// The empty-result banner is hidden at the start of each response and shown again only by
		// the check below.
		findViewById(R.id.empty_result).setVisibility(View.GONE);
		if (status == 0) {
			JSONArray data = jsonObject.optJSONObject("response")
					.optJSONObject("allPro").optJSONArray("list");
			if (sort_ord != sortord) {
				// 如果请求参数中排序方式改变,放弃后续的操作
				return;
			}
			boolean emptydata = false;
			if (data != null && data.length() > 0) {
				// When the first row carries isRecommentPro "1" the empty-result banner is shown
				// above the rows.
				if ("1".equals(data.optJSONObject(0).optString("isRecommentPro"))) {
					findViewById(R.id.empty_result)
							.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < data.length(); i++) {
					JSONObject obj = data.optJSONObject(i);
					list.add(obj);
				}
				// A count not divisible by pageSize means the last page was short, e.g. 45 % 20 =
				// 5 sets isall; with 40 rows, isall is set only once pageNo reaches totalPage.
				if (list.size() % pageSize != 0) {
					isall = true;
				} else {
					if (pageNo >= jsonObject.optJSONObject("response")
							.optJSONObject("allPro").optInt("totalPage")) {
						isall = true;
					}
				}
				// The adapter is created once over the shared list; later pages only notify it,
				// since rows are appended to that same list.
				if (dataAdapter == null) {
					dataAdapter = new ByHubAdapter(this, list);
					listView.setAdapter(dataAdapter);
				} else {
					dataAdapter.notifyDataSetChanged();
				}
			} else {
				// An empty page after earlier pages keeps the existing rows; only an empty first
				// load shows the no-data view.
				if (list.size() > 0) {
					if (dataAdapter == null) {
						dataAdapter = new ByHubAdapter(this, list);
						listView.setAdapter(dataAdapter);
					} else {
						dataAdapter.notifyDataSetChanged();
					}
				} else {
					emptydata = true;
				}
			}
			if (totop) {
				listView.setSelection(0);
				totop = false;
			}
			onLoadingComplete(emptydata);
		} else if (status == 1) {
			isall = true;
			if (pageNo <= 1) {
				onLoadingComplete(true);
			}
		}
		// Ends the pull-to-refresh spinner for both status branches.
		mPullRefreshScrollView.onRefreshComplete();

	}

	/**
	 * 筛选请求
	 */
	private void byHubInfo(final int pageNo, int pageSize,
			final int sort_ord,String carId) {
		// The pageNo and sort_ord parameters are captured by the callback, so onFailure and
		// onsuccessResponse see the values of this request, not later field changes.
		sort_moren.setClickable(true);
		sort_price.setClickable(true);
		sort_xiaoliang.setClickable(true);
		
		String fullUrl;
		// The first request uses the first-time lease endpoint; every later one uses the
		// parameterised endpoint.
		if (isFirstIn){
			fullUrl = "http://ios.mobile.mall.example/appNewProduct/AppNewProduct!showAllLeaseProductFirstTime";
		}else{
			fullUrl = "http://ios.mobile.mall.example/appNewProduct/AppNewProduct!showAllProductByParamsNew";	
		}
			
		RequestParams params = new RequestParams();
		if (getIntent().hasExtra("secondid")) {
			secondid = getIntent().getStringExtra("secondid");
		}
		// The back-to-top button is shown only while loading pages after the first.
		if (pageNo > 1) {
			findViewById(R.id.byhubtyre_totop).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.byhubtyre_totop).setVisibility(View.GONE);
		}
		if (instock.isChecked()) {
			invonum = "YES";
		} else {
			invonum = "ALL";
		}
		if (share.isChecked()) {
			leaseStatus = "Y";
		} else {
			leaseStatus = "N";
		}
		// For hub data the four boxes add their codes in fixed order, e.g. original_binding and
		// modifytype_update1 ticked give "0,2".
		if ("1".equals(firstid)) {
			modifiedtype = null;
			if (original_binding.isChecked()) {
				if (modifiedtype == null) {
					modifiedtype = "0";
				} else {
					modifiedtype = modifiedtype + "," + "0";
				}
			}
			if (modify_type.isChecked()) {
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
			if (modifytype_update2.isChecked()) {
				if (modifiedtype == null) {
					modifiedtype = "3";
				} else {
					modifiedtype = modifiedtype + "," + "3";
				}
			}
		}
		lowestPrice = lowest_price.getText().toString();
		highestPrice = highest_price.getText().toString();
		// Either bound alone is sent with the other side empty, e.g. low 100 only gives "100,".
		if (!TextUtils.isEmpty(lowestPrice) || !TextUtils.isEmpty(highestPrice)) {
			params.addParameter("priceSection", lowestPrice + "," + highestPrice);
		}
		params.addParameter("pageno", String.valueOf(pageNo));
		params.addParameter("pagesize", String.valueOf(pageSize));
		// Sort, type, area, stock, lease, modify-type and brand filters are sent only after the
		// first load.
		if (!isFirstIn){
			params.addParameter("sorttype", String.valueOf(sortord));						
			params.addParameter("firstid", firstid);
			params.addParameter("secondid", secondid);
			params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(this)));
			params.addParameter("availableValue", invonum);
			params.addParameter("leaseStatus", leaseStatus);
			if (modifiedtype != null) {
				params.addParameter("original", modifiedtype);
			}

			if (bandid != null && !"".equals(bandid)) {
				params.addParameter("bandid", bandid);
			}
		}	
		// A car id replaces the per-parameter filters; without one, each slot with both a code and
		// a value is sent as its own parameter.
		if (carId != null && !"".equals(carId)) {
			params.addParameter("carid", carId);
			                                                
		} else {
			for (int i = 0; i < paramSelect.length; i++) {
				if (paramSelect[i] != null) {
					if (paramCode[i] != null) {
						params.addParameter(paramCode[i], paramSelect[i]);
					}
				}
			}
		}
		
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(this, fullUrl, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				onsuccessResponse(jsonObject, sort_ord);
				// Brand, parameter and car-parameter data are stored only while still unset, so
				// they normally come from the first response.
				if ((branddata == null || "".equals(branddata.toString()))) {
					setBrand(jsonObject);
				}
		
				if ((allProParams == null || "".equals(allProParams.toString()))) {
					setParams(jsonObject);
				}
				
				if((selectParams == null || "".equals(selectParams.toString()))){
					setCarParams(jsonObject);
				}
				// The first response builds the filter panel; later ones leave it as the user set
				// it.
				if(isFirstIn){
					showModifyType();
					showProParams();
					showselectParam();
					showBrands();
				}
				isFirstIn=false;				
			}

			@Override
			public void onFailure() {
				// A failed request ends loading and the refresh. A failed later page rolls pageNo
				// back, and the empty view is shown only when no rows are loaded.
				if (pageNo > 1) {
					RentProductActivity.this.pageNo = pageNo - 1;
				}
				mPullRefreshScrollView.onRefreshComplete();
				onLoadingComplete(list.isEmpty());
			}
		});
	}

	/**
	 * 获取车型信息
	 * @param carid
	 *   车型的ID
	 */
	private void getCarDetail(String carid) {
		// The response fills the detail dialog and replaces the car label with the server's car
		// name.
		String fullUrl = "http://ios.mobile.mall.example/index-getCar";
		RequestParams params = new RequestParams();
		params.addParameter("carId", carid);
		
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendPostRequest(this, fullUrl, params,new ICallBack() {			
			@Override
			public void onSuccess(JSONObject response) {
				if (response.optInt("status") == 0) {
					JSONObject car = response.optJSONObject("response")
							.optJSONObject("car");
					frontPCD.setText(car.optString("itemPcd"));
					frontET.setText(car.optString("et"));
					// The size cell joins two fields with "*", e.g. tyresize 18 and j 8 show as
					// "18*8".
					frontJSize.setText(car.optString("tyresize") + "*"
							+ car.optString("j"));
					frontCB.setText(car.optString("cb"));
					behindPCD.setText(car.optString("backPcd"));
					behindET.setText(car.optString("backEt"));
					behindCB.setText(car.optString("backCb"));
					behindJSize.setText(car.optString("backTyresize") + "*"
							+ car.optString("backJ"));
					select_car_type_hub.setText(car.optString("name"));
					frontTreadwidth.setText(car.optString("treadWidth"));
					frontFlatratio.setText(car.optString("flatRatio"));
					frontTyresize.setText(car.optString("tyresize"));
					behindTreadwidth.setText(car.optString("backTreadwidth"));
					behindFlatratio.setText(car.optString("backFlatratio"));
					behindTyresize.setText(car.optString("backTyresize"));

				}
			}
			
			@Override
			public void onFailure() {
				ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
			}
		});

	}

	/**
	 * 设置品牌
	 */
	private void setBrand(JSONObject jsonObject) {
		// On status 0 the hub and tyre brand arrays are stored through GetBranddataUtil; otherwise
		// they are read back through GetBranddataUtil.
		if (jsonObject.optInt("status") == 0) {
			findViewById(R.id.shaixuan_brand).setVisibility(View.VISIBLE);
			branddata_hub = jsonObject.optJSONObject("response").optJSONArray(
					"hubBandMsg");
			branddata_tyre = jsonObject.optJSONObject("response").optJSONArray(
					"tyreBandMsg");
			GetBranddataUtil.setHubTyreBranddata(RentProductActivity.this,
					branddata_hub, branddata_tyre);
		} else {
			branddata_hub = GetBranddataUtil
					.getHubBranddata(RentProductActivity.this);
			branddata_tyre = GetBranddataUtil
					.getTyreBranddata(RentProductActivity.this);
		}	
	}

	private void showBrands() {

		// Brand boxes are rebuilt from scratch each time, so switching between hub and tyre drops
		// earlier ticks.
		if ("0".equals(firstid)) {
			findViewById(R.id.shaixuan_brand).setVisibility(View.GONE);
		} else {
			if ("1".equals(firstid)) {
				branddata = branddata_hub;
			} else if ("2".equals(firstid)) {
				branddata = branddata_tyre;
			}
			if (branddata != null && !"".equals(branddata)) {
				findViewById(R.id.shaixuan_brand).setVisibility(View.VISIBLE);
				thirdSeries.removeAllViews();
				checkbox_band = new ScreenCheckBox[branddata.length()];
				for (int i = 0; i < branddata.length(); i++) {
					String serialName = branddata.optJSONObject(i).optString(
							"bandName");
					checkbox_band[i] = (ScreenCheckBox) getLayoutInflater()
							.inflate(R.layout.shaixuan_checkbox, thirdSeries,
									false);
					checkbox_band[i].setText(serialName);
					checkbox_band[i].setMinimumWidth(400);
					// Only the first two brands show until the show-more toggle expands the list.
					if (i >= 2) {
						checkbox_band[i].setVisibility(View.GONE);
					}
					thirdSeries.addView(checkbox_band[i]);
				}
			}
		}		
	}
	
    private void setCarParams(JSONObject response) {
        // Car parameters are taken from the first response only.
        if(isFirstIn){
        	selectHubParams = response.optJSONObject("response").optJSONObject(
					"selectHubParams");
			selectTyreParams = response.optJSONObject("response").optJSONObject(
					"selectTyreParams");
        }				
	}

	public void showselectParam() {

		TextView title = (TextView) this.findViewById(R.id.shaixuan_paramtitle);
	
		// Must run after showProParams, which sets allProParams used below to turn codes into
		// display names.
		if ("0".equals(firstid)) {
			findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
		} else{
			if ("1".equals(firstid)) {
				selectParams = selectHubParams;	
				findViewById(R.id.shaixuan_carparam).setVisibility(View.VISIBLE);
				title.setText("轮毂参数");
			} else if ("2".equals(firstid)) {
				selectParams = selectTyreParams;
				findViewById(R.id.shaixuan_carparam).setVisibility(View.VISIBLE);
				title.setText("轮胎参数");
			}
				// One box per key of selectParams, all starting ticked, so the car's own values
				// are active filters by default.
				if (selectParams != null && selectParams.length() > 0) {
					checkbox_carparam=null;
					carParamSeries.removeAllViews();
					checkbox_carparam = new ScreenCheckBox[selectParams.length()];
					int i=0;
					Iterator<String> iterator = selectParams.keys();
					while(iterator.hasNext()){
						checkbox_carparam[i] = (ScreenCheckBox) getLayoutInflater()
								.inflate(R.layout.shaixuan_checkbox, carParamSeries,
										false);
						String key =String.valueOf(iterator.next());
						String name = key;
						// A key with no match in allProParams is shown by its code.
						for (int j = 0; j < allProParams.length(); j++) {
							if (key.equals(allProParams.optJSONObject(j).optString(
									"code"))) {
								name = allProParams.optJSONObject(j).optString(
										"name");
							}
						}
						String text;
						// "18:MAX" is shown as name >= 18, and any other value, e.g. "225", as
						// name = 225.
						if(selectParams.optString(key).indexOf(":MAX")!=-1){
							text=name+" >= "+ selectParams.optString(key)
									.substring(0, selectParams.optString(key).indexOf(":MAX"));
						}else{
							text=name+" = "+selectParams.optString(key);
						}					
						checkbox_carparam[i].setText(text);
						checkbox_carparam[i].setMinimumWidth(400);
						checkbox_carparam[i].setChecked(true);
						if (i>= 2) {
							checkbox_carparam[i].setVisibility(View.GONE);
						}
						carParamSeries.addView(checkbox_carparam[i]);
 						setonclick_carparam(checkbox_carparam[i], String.valueOf(key));
						i++;
					}		
				}else{
					findViewById(R.id.shaixuan_carparam).setVisibility(View.GONE);
				}
			
		}
		
	}
	public void setonclick_carparam(final ScreenCheckBox checkBox, final String key){
		// A ticked box hides the advanced row with the same code and an unticked one shows it, so
		// a parameter is not offered twice.
		checkBox.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkBox.isChecked()) {
					getdeleteParam(key, View.GONE);
				}else{
					getdeleteParam(key, View.VISIBLE);
				}
				
			}
		});
	}
	// 根据code设置对应高级筛选项的可见性
	public void getdeleteParam(String key, int visible) {
		// Only the first row whose code matches is changed; a key with no matching code changes
		// nothing.
		for  (int i=0;i<5;i++){
			if (key.equals(paramCode[i])) {
				shaixuan_advanced[i].setVisibility(visible);
				break;				
			}
		}
		
	}

	private void setParams(JSONObject response) {	
			// Stores hub and tyre parameter definitions; showProParams chooses between them.
			if (response.optInt("status") == 0) {
			hubParams = response.optJSONObject("response").optJSONArray(
					"hubParams");
			tyreParams = response.optJSONObject("response").optJSONArray(
					"tyreParams");
		} 
	}

	public void showProParams() {
		
		if ("0".equals(firstid)) {
			shaixuan_advanced_all.setVisibility(View.GONE);
		} else {		
			// When every car parameter is kept, all five advanced rows are hidden because the car
			// id is sent instead.
			if(iscarParamAllSelect){
				for(int i=0;i<shaixuan_advanced.length;i++){
					shaixuan_advanced[i].setVisibility(View.GONE);
				}
			}
			if ("1".equals(firstid)) {
				allProParams = hubParams;
				shaixuan_advanced_all.setVisibility(View.VISIBLE);
			} else if ("2".equals(firstid)) {
				allProParams = tyreParams;
				shaixuan_advanced_all.setVisibility(View.VISIBLE);
			}
			if (allProParams != null && allProParams.length() > 0) {	
				// Each definition's "params" string is split on '|', e.g. "15|16|17" gives three
				// values; definitions past the fifth are ignored.
				paramValue1 = allProParams.length() > 0 ? allProParams
						.optJSONObject(0).optString("params").split("\\|")
						: null;
				paramValue2 = allProParams.length() > 1 ? allProParams
						.optJSONObject(1).optString("params").split("\\|")
						: null;
				paramValue3 = allProParams.length() > 2 ? allProParams
						.optJSONObject(2).optString("params").split("\\|")
						: null;
				paramValue4 = allProParams.length() > 3 ? allProParams
						.optJSONObject(3).optString("params").split("\\|")
						: null;
				paramValue5 = allProParams.length() > 4 ? allProParams
						.optJSONObject(4).optString("params").split("\\|")
						: null;

				// Codes are filled for at most five entries; slots past allProParams' length keep
				// earlier values.
				for (int i = 0; i < allProParams.length() && i < paramCode.length; i++) {
					paramCode[i] = allProParams.optJSONObject(i).optString(
							"code");
				}

				// Each box array is sized to the full value count before setRadioGroupButtons
				// fills it.
				if (paramValue1 != null) {
					checkboxs1 = new ScreenCheckBox[paramValue1.length];
					for (int i = 0; i < paramValue1.length; i++) {
						checkboxs1[i] = (ScreenCheckBox) getLayoutInflater()
								.inflate(R.layout.shaixuan_checkbox,
										advanceSeries1, false);
					}
					setRadioGroupButtons(checkboxs1, shaixuan_advanced[0],
							paramCode[0],
							allProParams.optJSONObject(0).optString("name"),
							advancedname1, advanceSeries1, paramValue1);
				}
				if (paramValue2 != null) {
					checkboxs2 = new ScreenCheckBox[paramValue2.length];
					for (int i = 0; i < paramValue2.length; i++) {
						checkboxs2[i] = (ScreenCheckBox) getLayoutInflater()
								.inflate(R.layout.shaixuan_checkbox,
										advanceSeries2, false);
					}
					setRadioGroupButtons(checkboxs2, shaixuan_advanced[1],
							paramCode[1],
							allProParams.optJSONObject(1).optString("name"),
							advancedname2, advanceSeries2, paramValue2);
				}
				if (paramValue3 != null) {
					checkboxs3 = new ScreenCheckBox[paramValue3.length];
					for (int i = 0; i < paramValue3.length; i++) {
						checkboxs3[i] = (ScreenCheckBox) getLayoutInflater()
								.inflate(R.layout.shaixuan_checkbox,
										advanceSeries3, false);
					}
					setRadioGroupButtons(checkboxs3, shaixuan_advanced[2],
							paramCode[2],
							allProParams.optJSONObject(2).optString("name"),
							advancedname3, advanceSeries3, paramValue3);
				}
				if (paramValue4 != null) {
					checkboxs4 = new ScreenCheckBox[paramValue4.length];
					for (int i = 0; i < paramValue4.length; i++) {
						checkboxs4[i] = (ScreenCheckBox) getLayoutInflater()
								.inflate(R.layout.shaixuan_checkbox,
										advanceSeries4, false);
					}
					setRadioGroupButtons(checkboxs4, shaixuan_advanced[3],
							paramCode[3],
							allProParams.optJSONObject(3).optString("name"),
							advancedname4, advanceSeries4, paramValue4);
				}
				if (paramValue5 != null) {
					checkboxs5 = new ScreenCheckBox[paramValue5.length];
					for (int i = 0; i < paramValue5.length; i++) {
						checkboxs5[i] = (ScreenCheckBox) getLayoutInflater()
								.inflate(R.layout.shaixuan_checkbox,
										advanceSeries5, false);
					}
					setRadioGroupButtons(checkboxs5, shaixuan_advanced[4],
							paramCode[4],
							allProParams.optJSONObject(4).optString("name"),
							advancedname5, advanceSeries5, paramValue5);
				}
			} else {
				shaixuan_advanced_all.setVisibility(View.GONE);
			}
		}

	}

	public void setRadioGroupButtons(ScreenCheckBox[] checkboxs, View v,
			String code, String name, TextView tv_name,
			FlowRadioGroup radioGroup, String[] value) {
		// Values equal to the literal in the check are skipped, and tag packs the rest, e.g. three
		// values with one skipped fill boxes 0 and 1 and leave box 2 unused.
		tv_name.setText(name);
		radioGroup.removeAllViews();
		int tag = 0;
		for (int i = 0; i < value.length; i++) {
			if (!"不限".equals(value[i].trim())) {
				checkboxs[tag].setText(value[i].trim());
				checkboxs[tag].setMinimumWidth(400);
				checkboxs[tag].setVisibility(View.GONE);
				// Only the first two boxes start visible; setDisplayMore reveals the rest.
				if (tag < 2) {
					checkboxs[tag].setVisibility(View.VISIBLE);
				}
				radioGroup.addView(checkboxs[tag]);
				tag++;
			}
		}

	}

	private void showModifyType() {
		// Modify-type choices appear only for hub data and only when a car is set.
		if (!"1".equals(firstid)) {
			findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
		} else {
			if(carId!=null&&!"".equals(carId)){
				findViewById(R.id.shaixuan_modifyparam).setVisibility(View.VISIBLE);
			}								
			else{
				findViewById(R.id.shaixuan_modifyparam).setVisibility(View.GONE);
			}	
		}
		
	}

	public void resetAdvancedRadio(ScreenCheckBox[] checkBoxes) {
		// Null or empty arrays are skipped, so reset works before the panel is built.
		if (checkBoxes != null && checkBoxes.length > 0) {
			for (ScreenCheckBox checkBox : checkBoxes) {
				checkBox.setChecked(false);
			}
		}
	}


	public void setDisplayMore(TextView v, ScreenCheckBox[] checkboxs) {
		// A null array means the modify-type section, whose two extra boxes are fixed in the
		// layout rather than built from data.
		if (checkboxs == null) {
			if (v.getText().toString().indexOf("显示更多") != -1) {
				findViewById(R.id.modify_update1).setVisibility(View.VISIBLE);
				findViewById(R.id.modify_update2).setVisibility(View.VISIBLE);
				v.setText("点击收回↓↓");

			} else {
				findViewById(R.id.modify_update1).setVisibility(View.GONE);
				findViewById(R.id.modify_update2).setVisibility(View.GONE);
				v.setText("显示更多>>");
			}
		} else {
			if (v.getText().toString().indexOf("显示更多") != -1) {
				for (final ScreenCheckBox checkbox : checkboxs)
					checkbox.setVisibility(View.VISIBLE);
				v.setText("点击收回↓↓");
				// Scrolls so the expanded label moves to mid-panel, e.g. label at 900, panel top
				// 100 and height 600 gives 900 - 300 - 100 = 500; a label above the middle gives
				// no scroll.
				int[] position = new int[2];
				int[] position2 = new int[2];
				v.getLocationInWindow(position);
				shaixuanScrollView.getLocationInWindow(position2);
				final int y = position[1] - shaixuanScrollView.getHeight()
						/ 2 - position2[1];
				if (y > 0) {				
					// The scroll is posted so it runs after this click handler returns, once the
					// newly visible boxes are laid out.
					android.os.Handler mHandler = new android.os.Handler();
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							shaixuanScrollView.smoothScrollBy(0, y);
						}
					});
				}

			} else {
				// Collapsing hides every box from index 2 on, matching the initial two-box view.
				if(2<checkboxs.length){
					for(int i=2;i<checkboxs.length;i++){
						checkboxs[i].setVisibility(View.GONE);
					}
				}			
				v.setText("显示更多>>");
			}
		}

	}

	public String getSelectedAdvanceParam(ScreenCheckBox[] checkboxs) {
		// Joins the text of ticked boxes with commas, e.g. "16,17", sets isParamSelected on any
		// tick and returns null when none is ticked.
		String selected = null;
		if (!"".equals(checkboxs) && checkboxs != null) {
			for (int i = 0; i < checkboxs.length; i++) {
				if (checkboxs[i].isChecked()) {
					if (selected == null) {
						selected = checkboxs[i].getCheckBoxText();
					} else {
						selected = selected + "," + checkboxs[i].getCheckBoxText();
					}
					isParamSelected = true;
				}
			}
		}
		return selected;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 carries a new car id; the list is reloaded with sort code 0, so the
		// result is used only while sortord is 0.
		switch (requestCode) {
		case 2:
			if (data != null) {
				carId = data.getStringExtra("carId");
				carIdSave = carId;
				list.clear();
				byHubInfo(pageNo, pageSize, 0, carId);
			}
			break;
		}
	}
	
	public void initcarDetail() {
		// Binds the detail dialog's tables and cells; getCarDetail's callback needs these before
		// it runs.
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

	/**
	 * 车型配置详细
	 * 
	 * @param view
	 */
	public void showDialog(View view) {
		// Tyre data hides the hub table and hub data hides the tyre table; any firstid other than
		// "0" also hides table_line.
		if (!"1".equals(firstid)) {
			tableTyre.setVisibility(View.VISIBLE);
		} else {
			tableTyre.setVisibility(View.GONE);
		}
		if (!"2".equals(firstid)) {
			tableHub.setVisibility(View.VISIBLE);
		} else {
			tableHub.setVisibility(View.GONE);
		}
		if (!"0".equals(firstid)) {
			dia.findViewById(R.id.table_line).setVisibility(View.GONE);
		}

		Window window = dia.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Uses the dialog style for window animations and turns off background dimming; tapping
		// outside closes the dialog.
		layoutParams.windowAnimations = R.style.HubTyreDetailDialog;
		layoutParams.dimAmount = 0.0f;
		dia.getWindow().setAttributes(layoutParams);
		dia.show();
		dia.setCanceledOnTouchOutside(true);
	}



	private void onPageLoading() {
		// Shows only the loading indicator while a request runs.
		mReloadBtn.setVisibility(View.GONE);
		no_data_view_byhub.setVisibility(View.GONE);
		mPullRefreshScrollView.setVisibility(View.GONE);
		by_hub_loading_layout.setVisibility(View.VISIBLE);
	}

	private void onLoadingComplete(boolean isEmptyData) {
		// Empty data shows the no-data view; otherwise the list is shown. Both hide the loading
		// indicator.
		if (isEmptyData) {
			no_data_view_byhub.setVisibility(View.VISIBLE);
			by_hub_loading_layout.setVisibility(View.GONE);
		} else {
			mPullRefreshScrollView.setVisibility(View.VISIBLE);
			by_hub_loading_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		// Back, except for auto-repeat, finishes every activity in App.list, the same as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			for (Activity activity : App.list) {
				activity.finish();
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	public void toTop(View v) {
		// Smooth-scrolls to the first row; listView is null only before onCreate assigns it.
		if (listView != null) {
			listView.smoothScrollToPosition(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The detail dialog is dismissed before teardown so it does not outlive the activity.
		if (dia != null && dia.isShowing()) {
			dia.dismiss();
		}
		super.onDestroy();
		// Removing this activity keeps the close-all loops from calling finish on it; image
		// loading is stopped as well.
		App.list.remove(this);
		ImageLoader.getInstance().stop();
	}
}
