/*
 * Shows one car model's details: it reads the car id and name from the launching Intent, posts the
 * id to a server, and fills an image carousel and spec rows from the JSON reply. The reply's hub
 * and tyre values are also cached in String fields, so the two tab buttons can relabel and refill
 * the same front and rear rows without another request. Extras from the caller decide whether the
 * buy and select-type views are shown, and are forwarded to the select-type and modification
 * screens. Resources acquired on create are released in onDestroy.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.App;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.adapter.ImagePagerAdapter;
import com.ralsazo.chebymall.listener.GuidePageChangeListener;
import com.ralsazo.chebymall.util.ImageResolutionUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * The front and rear rows are each a J-size row plus three title/value pairs. The hub view uses
 * all four rows, while the tyre view hides J-size and reuses the PCD, ET and CB pairs for tread
 * width, flat ratio and diameter.
 */
public class CarDetailActivity extends Activity {
    // ========================汽车详细======================
	// ======车型图片======
	Boolean tag = true;

	/**
	 * Volley queue created in onCreate; onDestroy stops it and then sets the field to null.
	 */
	private RequestQueue queue; 
	/**
	 * Set only once initImageWindow runs after a successful reply, so onDestroy checks it for null
	 * before stopping it.
	 */
	private ImagePagerAdapter pagerAdapter;
	// ======车型名称======
	TextView carDetailName;
	// ===停产/在产===
	TextView carDetailIsStop;
	// ===公布时间===
	TextView carDetailAnnouncedTime;
	// ===保养周期===
	TextView carDetailMaintenancePeriod;
	// ===规格切换===
	// ==轮毂==
	//按钮
	Button carDetailHub;
	//轮毂改装入口
	View carDetailByHub;
	// ==轮胎==
	Button carDetailTyre;
	//轮胎改装入口
	View carDetailByTyre;
 
	// ===前轮===
	TextView frontHub;
	// 前轮胎宽
	String treadWidth;
	// 前扁平比
	String flatRatio ;
	// 前直径
	String tyresize;
	/**
	 * 得到后轮胎宽
	 */
	String backtreadwidth ;
	
	/**
	 * 扁平比
	 */
	String backflatratio ;
	/**
	 * 直径
	 */
	String backtyresize ;
	

	// 前size*J,J为描述字母，例如8.5*J32
	LinearLayout fontJsize;
	TextView fontJsizeTitle;
	TextView fontJsizeValue;
	// 前PCD,两个单词缩写
	TextView fontPcdTitle;
	TextView fontPcdValue;
	// 前ET
	TextView fontEtTitle;
	TextView fontEtValue;
	// 前中心孔（CB）
	TextView fontCbTitle;
	TextView fontCbValue;

	// ===后轮===
	TextView lastHub;
	// 后size*J
	LinearLayout lastJsize;
	TextView lastJsizeTitle;
	TextView lastJsizeValue;
	// 后PCD
	TextView lastPcdTitle;
	TextView lastPcdValue;
	// 后ET
	TextView lastEtTitle;
	TextView lastEtValue;
	
	//车型Id
	private String carId;
	// 后中心孔（CB）
	TextView lastCbTitle;
	TextView lastCbValue;
	/**
	 * Hub values cached by getHubOrTyre for the hub tab; they stay null until a status-0 reply
	 * arrives, and a TextView given null shows empty text.
	 */
	String fontpcdvalue;
	String fontetvalue;
	String fontcbvalue;
	String fontjsizevalue ;
	String lastjsizevalue ;
	String lastpcdvalue ;
	String lastetvalue ;
	String lastcbvalue ;
	// 监听返回按钮
	ImageView carDetailLeftarrows;
	/**
	 * Set to false when the caller is SearchCarShowActivity, and passed as the showSelectType
	 * extra to ByHubTyreActivity from both modification entries.
	 */
	private boolean showSelectType = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_car_detail);
		// Registers this activity in the app-wide list; onDestroy removes the same instance.
		App.list.add(this);
		queue = Volley .newRequestQueue(this);
		// ========================汽车详细======================
		carDetailLeftarrows = (ImageView) findViewById(R.id.car_detail_leftarrows);
		carDetailLeftarrows.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CarDetailActivity.this.finish();
			}
		});
		//获得前一个Activity传过来的值
		Intent carintent = getIntent();
		// The car id is sent to the server by getCarDetail and forwarded to the modification
		// screens.
		carId = carintent.getStringExtra("carId");
		// Declared final so the anonymous click listeners below can capture it as the brand name
		// extra.
		final String name = carintent.getStringExtra("name");

		// 判断显示状态
		if(getIntent().hasExtra("resourceactivity")){
			
			resourceactivity = getIntent().getStringExtra("resourceactivity");
			// Callers from ByHubTyreActivity or RentProductActivity get no buy view; any other or
			// absent source leaves it visible.
			if("ByHubTyreActivity".equals(resourceactivity)||"RentProductActivity".equals(resourceactivity)){
				findViewById(R.id.cardetail_buy).setVisibility(View.GONE);
			}
			
			if("SearchCarShowActivity".equals(resourceactivity)){
				// For SearchCarShowActivity, the select-type view is hidden and the flag is
				// cleared so later screens receive it too.
				findViewById(R.id.car_detail_selectcartype).setVisibility(View.GONE);
				showSelectType = false;
			}

		}

		// Both J-size rows are found before the request is sent, because the success handler and
		// both tab listeners change their visibility through these fields.
		fontJsize = (LinearLayout) findViewById(R.id.car_front_jsize);
		lastJsize = (LinearLayout) findViewById(R.id.car_behind_jsize);
		getCarDetail(carId);

		// ===规格切换===
		carDetailHub = (Button) findViewById(R.id.car_detail_hub);
		carDetailHub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hub tab: its button turns red-on-white-text and the tyre button turns white with
				// red text. All values then come from the cached fields, not from the views,
				// because the tyre tab may have overwritten the views.
				carDetailTyre.setTextColor(Color.RED);
				carDetailTyre.setBackgroundColor(Color.WHITE);
				carDetailHub.setTextColor(Color.WHITE);
				carDetailHub.setBackgroundColor(Color.RED);
				frontHub = (TextView) findViewById(R.id.front_hub);
				frontHub.setText("前轮毂");

				// Re-shows the J-size rows, since the tyre tab sets them to GONE.
				fontJsize.setVisibility(View.VISIBLE);
				fontJsizeTitle = (TextView) findViewById(R.id.font_jsize_title);
				fontJsizeTitle.setText("SIZE*J ");
				fontJsizeValue = (TextView) findViewById(R.id.font_jsize_value);
				fontJsizeValue.setText(fontjsizevalue);

				fontPcdTitle = (TextView) findViewById(R.id.font_pcd_title);
				fontPcdTitle.setText("PCD ");
				fontPcdValue = (TextView) findViewById(R.id.font_pcd_value);
				fontPcdValue.setText(fontpcdvalue);

				fontEtTitle = (TextView) findViewById(R.id.font_et_title);
				fontEtTitle.setText("ET ");
				fontEtValue = (TextView) findViewById(R.id.font_et_value);
				fontEtValue.setText(fontetvalue);

				fontCbTitle = (TextView) findViewById(R.id.font_cb_title);
				fontCbTitle.setText("CB ");
				fontCbValue = (TextView) findViewById(R.id.font_cb_value);
				fontCbValue.setText(fontcbvalue);

				// 显示后轮
				lastHub = (TextView) findViewById(R.id.last_hub);
				lastHub.setText("后轮毂");

				lastJsize.setVisibility(View.VISIBLE);
				lastJsizeTitle = (TextView) findViewById(R.id.last_jsize_title);
				lastJsizeTitle.setText("SIZE*J ");
				lastJsizeValue = (TextView) findViewById(R.id.last_jsize_value);
				lastJsizeValue.setText(lastjsizevalue);

				lastPcdTitle = (TextView) findViewById(R.id.last_pcd_title);
				lastPcdTitle.setText("PCD ");
				lastPcdValue = (TextView) findViewById(R.id.last_pcd_value);
				lastPcdValue.setText(lastpcdvalue);

				lastEtTitle = (TextView) findViewById(R.id.last_et_title);
				lastEtTitle.setText("ET ");
				lastEtValue = (TextView) findViewById(R.id.last_et_value);
				lastEtValue.setText(lastetvalue);

				lastCbTitle = (TextView) findViewById(R.id.last_cb_title);
				lastCbTitle.setText("CB ");
				lastCbValue = (TextView) findViewById(R.id.last_cb_value);
				lastCbValue.setText(lastcbvalue);
				

			}
		});

		// This listener is attached after the hub listener, which refers to carDetailTyre; that
		// works because the field is read only at click time.
		carDetailTyre = (Button) findViewById(R.id.car_detail_tyre);
		carDetailTyre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				carDetailHub.setTextColor(Color.RED);
				carDetailHub.setBackgroundColor(Color.WHITE);
				carDetailTyre.setTextColor(Color.WHITE);
				carDetailTyre.setBackgroundColor(Color.RED);

				// Tyre data has no J-size, so both rows are hidden, and the three remaining
				// title/value pairs per side are relabelled below.
				fontJsize.setVisibility(View.GONE);
				lastJsize.setVisibility(View.GONE);

				frontHub = (TextView) findViewById(R.id.front_hub);
				frontHub.setText("前轮胎");
				// 前轮胎宽
				fontPcdTitle = (TextView) findViewById(R.id.font_pcd_title);
				fontPcdTitle.setText("胎面宽 ");
				fontPcdValue = (TextView) findViewById(R.id.font_pcd_value);
				// Tread width, flat ratio and diameter come from getHubOrTyre; before a reply they
				// are null and show as empty.
				fontPcdValue.setText(treadWidth);
				// 前扁平比
				fontEtTitle = (TextView) findViewById(R.id.font_et_title);
				fontEtTitle.setText("扁平比 ");
				fontEtValue = (TextView) findViewById(R.id.font_et_value);
				fontEtValue.setText(flatRatio);
				// 前直径
				fontCbTitle = (TextView) findViewById(R.id.font_cb_title);
				fontCbTitle.setText("直径 ");
				fontCbValue = (TextView) findViewById(R.id.font_cb_value);
				fontCbValue.setText(tyresize);

				// 显示后轮
				lastHub = (TextView) findViewById(R.id.last_hub);
				lastHub.setText("后轮胎");

				// 胎面宽
				lastPcdTitle = (TextView) findViewById(R.id.last_pcd_title);
				lastPcdTitle.setText("胎面宽 ");
				lastPcdValue = (TextView) findViewById(R.id.last_pcd_value);
				lastPcdValue.setText(backtreadwidth);
				// 扁平比
				lastEtTitle = (TextView) findViewById(R.id.last_et_title);
				lastEtTitle.setText("扁平比 ");
				lastEtValue = (TextView) findViewById(R.id.last_et_value);
				lastEtValue.setText(backflatratio);
				// 直径
				lastCbTitle = (TextView) findViewById(R.id.last_cb_title);
				lastCbTitle.setText("直径 ");
				lastCbValue = (TextView) findViewById(R.id.last_cb_value);
				lastCbValue.setText(backtyresize);

			}
		});

		//===轮毂改装===
		carDetailByHub= findViewById(R.id.car_detail_by_hub);
		carDetailByHub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent hubintent=new Intent(CarDetailActivity.this , ByHubTyreActivity.class);
				//品牌
				hubintent.putExtra("temporary_brandName",name);
				//车型
				String carId1="";
				   // String concatenation yields a String even if carId is null, in which case the
				   // extra holds the text "null".
				   carId1=carId1+carId;
				hubintent.putExtra("temporary_carId", carId1);
				//firstid
				hubintent.putExtra("firstid", "1");
				hubintent.putExtra("source", "carDetailPage");
				hubintent.putExtra("showSelectType", showSelectType);
				startActivity(hubintent);
				
			}
		});
		
		//===轮胎改装===
		carDetailByTyre = findViewById(R.id.car_detail_by_tyre);
		carDetailByTyre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent tyreintent=new Intent(CarDetailActivity.this, ByHubTyreActivity.class);
				//品牌
				tyreintent.putExtra("temporary_brandName", name);
				//车型
				String carId1 ="";
				  carId1=carId1+carId;
				tyreintent.putExtra("firstid", "2");
				tyreintent.putExtra("temporary_carId", carId1);
				tyreintent.putExtra("source", "carDetailPage");
				tyreintent.putExtra("showSelectType", showSelectType);
				startActivity(tyreintent);
			}
		});
		

	}

 /**
  * Opens SelectCarTypeActivity and passes on selected extras from this activity's own Intent;
  * nothing is forwarded for extras that are absent.
  */
 public void selectcarType(View v){

	 Intent selectcarTypeintent = new Intent(this,SelectCarTypeActivity.class);
	 if(getIntent().hasExtra("firstid")){
		// firstid is forwarded only when it is present, non-null and non-empty.
		if(getIntent().getStringExtra("firstid")!=null&&!"".equals(getIntent().getStringExtra("firstid"))){
			selectcarTypeintent.putExtra("firstid", getIntent().getStringExtra("firstid"));

		}

	 }
	 if(getIntent().hasExtra("bandid")){
		 // bandid is forwarded whenever the key exists, even if its value is null.
		 selectcarTypeintent.putExtra("bandid", getIntent().getStringExtra("bandid"));

	 }
	 // resourceactivity defaults to an empty string, so resource is added only when the caller
	 // supplied a non-empty source.
	 if(!TextUtils.isEmpty(resourceactivity)){

		selectcarTypeintent.putExtra("resource", resourceactivity);
	 }
	 startActivity(selectcarTypeintent);

 }
	// =============汽车图片轮播===================
	private void initImageWindow(String[] imgs) {
		ImageResolutionUtil.getWindowWidth(this);
		ViewPager imagePager = (ViewPager) findViewById(R.id.car_detail_img);
		// One empty ImageView per URL is handed to the adapter, which is then told the count and
		// the URL array.
		ImageView[] imageViews = new ImageView[imgs.length];
		for (int i = 0; i < imgs.length; i++) {
			imageViews[i] = new ImageView(imagePager.getContext());
		}
		pagerAdapter = new ImagePagerAdapter(imagePager.getContext(),
				imageViews, imgs);
		imagePager.setAdapter(pagerAdapter);
		pagerAdapter.setImageViews(imgs.length);
		pagerAdapter.setImageURLses(imgs);
		LinearLayout guide = (LinearLayout) findViewById(R.id.imageGroup);
		// Dot indicators: the first dot is red and each later one gray, all sharing one
		// LayoutParams with 5-pixel side margins. For example, three URLs give one red dot and two
		// gray dots.
		ImageView imageView = new ImageView(guide.getContext());
		imageView.setImageResource(R.drawable.redpoint);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 5, 0);
		imageView.setLayoutParams(layoutParams);
		guide.addView(imageView);
		for (int i = 1; i < imgs.length; i++) {
			ImageView imageView1 = new ImageView(guide.getContext());
			imageView1.setImageResource(R.drawable.graypoint);
			imageView1.setLayoutParams(layoutParams);
			guide.addView(imageView1);
		}
		// The page-change listener gets the dot container so it can change the dots as pages
		// change; the pager then starts on page 0.
		GuidePageChangeListener gpcl = new GuidePageChangeListener();
		gpcl.setLinearLayout(guide);
		imagePager.addOnPageChangeListener(gpcl);
		imagePager.setCurrentItem(0);
	}

	private void getCarDetail(String carid) {

		// The only request parameter is carId, sent as a POST body by HttpVolleyChebyUtils.
		RequestParams params = new RequestParams();
		params.addParameter("carId",carid);

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		String url = "http://ios.mobile.shop.example/index-getCar";
		httpUtils.sendPostRequest(this, url, params, new ICallBack() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				// Views are filled only when status is 0; any other status leaves the layout
				// unchanged.
				int status = jsonObject.optInt("status");
				if (status == 0) {
					JSONObject response = jsonObject.optJSONObject("response");
					JSONObject car = response.optJSONObject("car");

					String imgPath_Json = car.optString("imgPath_Json");
					// imgPath_Json is a comma-separated URL list. Only the first entry is checked:
					// if it does not contain "http" (for example an empty field, which splits into
					// one empty string), it is replaced with the default image URL before the
					// carousel is built.
					String[] img = imgPath_Json.split(",");
					if (img[0].indexOf("http") == -1) {
						img[0] = "http://img.shop.example/default.png";
					}
					initImageWindow(img);

					carDetailName = (TextView) findViewById(R.id.car_detail_name);
					carDetailName.setText(car.optString("name"));
					carDetailIsStop = (TextView) findViewById(R.id.car_detail_is_stop);
					// These four fields are shown as the server's raw strings; optString gives an
					// empty string for missing keys.
					carDetailIsStop.setText(car.optString("isProductionStopped"));
					carDetailAnnouncedTime = (TextView) findViewById(R.id.cat_detail_announced_time);
					carDetailAnnouncedTime.setText(car
							.optString("timeToMarket"));
					carDetailMaintenancePeriod = (TextView) findViewById(R.id.car_detail_maintenance_period);
					carDetailMaintenancePeriod.setText(car
							.optString("mainTainInterval"));

					// 显示前轮毂
					frontHub = (TextView) findViewById(R.id.front_hub);
					frontHub.setText("前轮毂");

					fontJsize.setVisibility(View.VISIBLE);
					fontJsizeTitle = (TextView) findViewById(R.id.font_jsize_title);
					fontJsizeTitle.setText("SIZE*J ");
					fontJsizeValue = (TextView) findViewById(R.id.font_jsize_value);
					// The SIZE*J value joins tyresize and j with an asterisk; for example, "18"
					// and "8.5" give "18*8.5". The rear row below uses backTyresize and backJ in
					// the same way.
					fontJsizeValue.setText(car.optString("tyresize") + "*"
							+ car.optString("j"));

					fontPcdTitle = (TextView) findViewById(R.id.font_pcd_title);
					fontPcdTitle.setText("PCD ");
					fontPcdValue = (TextView) findViewById(R.id.font_pcd_value);
					fontPcdValue.setText(car.optString("itemPcd"));

					fontEtTitle = (TextView) findViewById(R.id.font_et_title);
					fontEtTitle.setText("ET ");
					fontEtValue = (TextView) findViewById(R.id.font_et_value);
					fontEtValue.setText(car.optString("et"));

					fontCbTitle = (TextView) findViewById(R.id.font_cb_title);
					fontCbTitle.setText("CB ");
					fontCbValue = (TextView) findViewById(R.id.font_cb_value);
					fontCbValue.setText(car.optString("cb"));

					// 显示后轮
					lastHub = (TextView) findViewById(R.id.last_hub);
					lastHub.setText("后轮毂");

					lastJsize.setVisibility(View.VISIBLE);
					lastJsizeTitle = (TextView) findViewById(R.id.last_jsize_title);
					lastJsizeTitle.setText("SIZE*J ");
					lastJsizeValue = (TextView) findViewById(R.id.last_jsize_value);
					lastJsizeValue.setText(car.optString("backTyresize") + "*"
							+ car.optString("backJ"));

					lastPcdTitle = (TextView) findViewById(R.id.last_pcd_title);
					lastPcdTitle.setText("PCD ");
					lastPcdValue = (TextView) findViewById(R.id.last_pcd_value);
					lastPcdValue.setText(car.optString("backPcd"));

					lastEtTitle = (TextView) findViewById(R.id.last_et_title);
					lastEtTitle.setText("ET ");
					lastEtValue = (TextView) findViewById(R.id.last_et_value);
					lastEtValue.setText(car.optString("backEt"));

					lastCbTitle = (TextView) findViewById(R.id.last_cb_title);
					lastCbTitle.setText("CB ");
					lastCbValue = (TextView) findViewById(R.id.last_cb_value);
					lastCbValue.setText(car.optString("backCb"));

					// 调取汽车详情(是轮毂还是轮胎)的数据
					getHubOrTyre(car);

				}

			}

			// On failure the views keep their layout defaults and the cached fields stay null, so
			// both tabs then display empty values.
			@Override
			public void onFailure() {

			}
		});

	}

	/**
	 * 调取汽车详情(是轮毂还是轮胎)的数据
	 * @param car
	 */
	private void getHubOrTyre(JSONObject car) {
		// These keys match the ones the success handler shows for the hub view, so pressing the
		// hub tab redraws the same text as the first load.
		fontpcdvalue = car.optString("itemPcd");
		fontetvalue = car.optString("et");
		fontcbvalue = car.optString("cb");
		fontjsizevalue = car.optString("tyresize") + "*" + car.optString("j");
		
		lastjsizevalue = car.optString("backTyresize") + "*"
				+ car.optString("backJ");
		lastpcdvalue = car.optString("backPcd");
		lastetvalue = car.optString("backEt");
		lastcbvalue = car.optString("backCb");
		//得到前胎面宽
		treadWidth = car.optString("treadWidth");
		//得到前扁平比
		flatRatio  = car.optString("flatRatio");
		//得到前直径
		tyresize = car.optString("tyresize");
		/**
		 * 得到后轮胎宽
		 */
		backtreadwidth = car.optString("backTreadwidth");
		
		/**
		 * 扁平比
		 */
		backflatratio = car.optString("backFlatratio");
		/**
		 * 直径
		 */
		backtyresize = car.optString("backTyresize");

	}

	@Override
	protected void onDestroy() {
		// Tear-down undoes onCreate: it removes this activity from the app list and stops the
		// request queue. It also stops the ImageLoader singleton and the carousel adapter, if one
		// was created.
		super.onDestroy();
		App.list.remove(this);
		if (queue != null) {
			queue.stop();
			queue = null;
		}
		// ImageLoader.getInstance() returns a shared instance, so this stop applies to that shared
		// loader, not only to this screen's images.
		ImageLoader.getInstance().stop();
		if (pagerAdapter != null) {
			pagerAdapter.onStop();
			pagerAdapter = null;
		}
	}
	/**
	 * Starts as an empty string and is replaced only when the caller supplies the resourceactivity
	 * extra; selectcarType uses it as the resource extra.
	 */
	private String resourceactivity = "";



}
