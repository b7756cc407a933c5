/*
 * Lists the customer's saved delivery addresses in three tabs (normal, store installation, pick-up
 * point), lets the user set a default, delete, edit or add entries, and can return a chosen
 * address to the caller. onResume clears the cache flag and calls getAddrs. getAddrs either
 * redraws the current tab from the three cached JSONArrays or fetches all three lists in one GET
 * request. showAddresses then inflates one row per entry and wires each row's controls to POST
 * requests or to the add and edit activities. The tab handlers only change addressTag and the tab
 * backgrounds before calling getAddrs, while hasValue, isupdate and issubmitpick decide whether
 * cached data is reused and whether pick-up actions are allowed.
 */
package com.ralsazo.chebymall.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DialogListener;
import com.ralsazo.chebymall.util.DialogUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity{
	private RelativeLayout reload;
	private LinearLayout listViews;
	private View loadingLayout;
	private TextView titleMuddleText;
	private boolean issubmitpick=true;			// 产品是否支持自提
	private JSONArray list_address = null;	// 普通地址列表数据
	private JSONArray list_storeAddtess = null;	// 门店安装地址列表数据
	private JSONArray list_pickAddress = null;	// 自提地址列表数据
	private String addressTag = "normal";	// "normal",普通地址；"store"，安装地址；"pick"，自提地址
	private Button backButton;
	/**
	 * True once a successful list response has filled the three arrays; onResume clears it, so
	 * returning to the screen always refetches.
	 */
	private boolean hasValue = false;
	/**
	 * Set after a successful default change or delete; nothing here resets it, so from then on
	 * every getAddrs call goes to the network instead of the cache.
	 */
	private boolean isupdate = false;
	/**
	 * Read when a fetch starts and reused as the "cid" parameter of the default and delete
	 * requests, so it only has a value once a network fetch has begun.
	 */
	private String custId;
	private LinearLayout tip;
	private TextView address_none;
	/**
	 * Cart data passed in by the caller, forwarded to the list request and to the pick-up address
	 * screens; wareHouseCode travels with it.
	 */
	private String cartDetailArr;
	private String wareHouseCode;
	/**
	 * Overwritten for every row showAddresses builds, so after a render it holds the last row's
	 * pickpointcode, and that is what the pick-up edit screen receives.
	 */
	private String pickpointcode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_select_address);
		loadingLayout = findViewById(R.id.address_loading_layout);
		titleMuddleText = (TextView) findViewById(R.id.title_muddle_text);
		titleMuddleText.setText("选择地址");
		backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SelectAddressActivity.this.finish();
			}
		});
		listViews = (LinearLayout) findViewById(R.id.ship_addrs);

		tip = (LinearLayout) findViewById(R.id.select_addr_tip);
		reload = (RelativeLayout) findViewById(R.id.select_addr_reload);
		address_none = (TextView) findViewById(R.id.address_none);
		// Without a "resource" extra the screen acts as an address manager: the title changes, the
		// list_head, store_none and pick_none views are hidden, and the scroll view is pinned to
		// the parent top to use the freed space.
		if(!getIntent().hasExtra("resource")){
			titleMuddleText.setText("地址管理");
			findViewById(R.id.list_head).setVisibility(View.GONE);
			findViewById(R.id.store_none).setVisibility(View.GONE);
			findViewById(R.id.pick_none).setVisibility(View.GONE);
			ScrollView scrollView = (ScrollView) findViewById(R.id.list_center);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			scrollView.setLayoutParams(layoutParams);
		}
		// Only when a cart is passed do cartDetailArr and wareHouseCode get values; otherwise they
		// stay null and are put into the pick-up intents as null extras.
		if(getIntent().hasExtra("cartDetailArr")){
			cartDetailArr = getIntent().getStringExtra("cartDetailArr");
			wareHouseCode = getIntent().getStringExtra("wareHouseCode");
		}
	}

	/**
	 * 显示地址栏
	 */
	private void getAddrs(){
		// Shows the spinner and hides the empty hint first; each branch below decides what
		// replaces them.
		loadingLayout.setVisibility(View.VISIBLE);
		address_none.setVisibility(View.GONE);
		// 地址不需要请求网络
		if(hasValue && isupdate == false){
			loadingLayout.setVisibility(View.GONE);
			reload.setVisibility(View.GONE);
			tip.setVisibility(View.GONE);
			listViews.removeAllViews();
			if("normal".equals(addressTag) && list_address != null && list_address.length()>0){
				showAddresses(list_address);
			}else if("store".equals(addressTag) && list_storeAddtess != null && list_storeAddtess.length()>0){
				showAddresses(list_storeAddtess);
			}else if("pick".equals(addressTag) && list_pickAddress != null && list_pickAddress.length()>0){
				showAddresses(list_pickAddress);
			}else{
				address_none.setVisibility(View.VISIBLE);
				if((list_address == null || list_address.length() < 1) && (list_storeAddtess == null || list_storeAddtess.length() < 1) && (list_pickAddress == null || list_pickAddress.length() < 1)){
					tip.setVisibility(View.VISIBLE);
				}
			}
		}else if(!SystemUtil.isNetworkConnected(SelectAddressActivity.this)){
			ToastCenterUtil.warningShowShort(SelectAddressActivity.this,
					getResources().getString(R.string.network_connected_error));
			reload.setVisibility(View.VISIBLE);
			reload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getAddrs();
				}
			});
		}else{
			// One request returns all three lists, which is what lets later tab switches be served
			// from the cache.
			custId = SystemUtil.getCustomerID(SelectAddressActivity.this);
			RequestParams params = new RequestParams();
			params.addParameter("custid", custId);
			if(getIntent().hasExtra("cartDetailArr")){
				params.addParameter("cartDetailArr", cartDetailArr);
			}
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			String baseUrl = "https://api.shop.example/appAddr/AppAddr!showAllRecipient";
			httpUtils.sendGETRequest(this, baseUrl, params, new ICallBack() {
				@Override
				public void onSuccess(JSONObject jsonObject) {
					loadingLayout.setVisibility(View.GONE);
					reload.setVisibility(View.GONE);
					// Status 0 means success; each array is read from "response" and stays null
					// when that object or its key is absent.
					if(jsonObject.optInt("status") == 0){
						list_address = (jsonObject.optJSONObject("response")!=null) ? jsonObject.optJSONObject("response").optJSONArray("listNormal") : null;
						list_storeAddtess = (jsonObject.optJSONObject("response")!=null) ? jsonObject.optJSONObject("response").optJSONArray("listInstall") : null;
						list_pickAddress = (jsonObject.optJSONObject("response")!=null) ? jsonObject.optJSONObject("response").optJSONArray("listPickPiont") : null;
						// Pick-up is allowed only when the response carries issubmitpick "0"; a
						// missing response object turns it off. Before the first response the
						// field keeps its default of true.
						issubmitpick = jsonObject.optJSONObject("response") != null && "0".equals(jsonObject.optJSONObject("response").optString("issubmitpick"));
						hasValue = true;
						listViews.removeAllViews();
						tip.setVisibility(View.GONE);
						// Same per-tab choice as the cache path, but reading the freshly stored
						// arrays.
						switch(addressTag){
						case "normal":
							if(SelectAddressActivity.this.list_address != null && SelectAddressActivity.this.list_address.length()>0){
								showAddresses(SelectAddressActivity.this.list_address);
							}else{
								address_none.setVisibility(View.VISIBLE);
							}
							break;
						case "store":
							if(SelectAddressActivity.this.list_storeAddtess != null && SelectAddressActivity.this.list_storeAddtess.length()>0){
								showAddresses(SelectAddressActivity.this.list_storeAddtess);
							}else{
								address_none.setVisibility(View.VISIBLE);
							}
							break;
						case "pick":
							if(SelectAddressActivity.this.list_pickAddress != null && SelectAddressActivity.this.list_pickAddress.length()>0){
								showAddresses(SelectAddressActivity.this.list_pickAddress);
							}else{
								address_none.setVisibility(View.VISIBLE);
							}
							break;
						}
						if((SelectAddressActivity.this.list_address == null || SelectAddressActivity.this.list_address.length() < 1) && (SelectAddressActivity.this.list_storeAddtess == null || SelectAddressActivity.this.list_storeAddtess.length() < 1) && (SelectAddressActivity.this.list_pickAddress == null || SelectAddressActivity.this.list_pickAddress.length() < 1)){
							tip.setVisibility(View.VISIBLE);
						}
					}else{
						// A non-zero status clears hasValue so the next call retries instead of
						// drawing old arrays; the server's description is shown.
						hasValue = false;
						tip.setVisibility(View.VISIBLE);
						ToastCenterUtil.errorShowShort(SelectAddressActivity.this, jsonObject.optString("description"));
					}
				}

				@Override
				public void onFailure() {
					loadingLayout.setVisibility(View.GONE);
					ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
					tip.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * 展示列表项
	 */
	private void showAddresses(JSONArray list) {
		// Appends one ship_addr_cell row per array element to listViews; every caller clears
		// listViews first, so rows are not duplicated. Each listener below captures its own row's
		// data and view.
		tip.setVisibility(View.GONE);
		LayoutInflater layoutInflater = getLayoutInflater();
		for(int i=0;i<list.length();i++){
			final View view = layoutInflater.inflate(R.layout.ship_addr_cell, listViews, false);
			final JSONObject data = list.optJSONObject(i);
			RelativeLayout select_oneaddress = (RelativeLayout) view.findViewById(R.id.select_oneaddress);
			TextView name = (TextView)view.findViewById(R.id.name);
			TextView phone = (TextView)view.findViewById(R.id.phone);
			TextView address = (TextView)view.findViewById(R.id.address);
			TextView storename = (TextView)view.findViewById(R.id.storename);
			LinearLayout defaultAddr = (LinearLayout)view.findViewById(R.id.default_addr);
			TextView editAddr = (TextView)view.findViewById(R.id.edit_addr);
			TextView deleteAddr = (TextView)view.findViewById(R.id.delete_addr);
			CheckBox setDefault = (CheckBox)view.findViewById(R.id.default_box);
			ImageView defaultImg = (ImageView)view.findViewById(R.id.default_image);
			ImageView shangbiao = (ImageView)view.findViewById(R.id.shangbiao);
			LinearLayout storeName = (LinearLayout)view.findViewById(R.id.store_name);
			// Pick-up rows get no delete or default controls, so the edit link is moved to the
			// right edge of the row.
			if("pick".equals(addressTag)){
				deleteAddr.setVisibility(View.GONE);
				defaultAddr.setVisibility(View.GONE);
				RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams)editAddr.getLayoutParams();
				rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				editAddr.setLayoutParams(rLayoutParams);
			}
			name.setText(data.optString("name"));
			phone.setText(data.optString("phone"));
			address.setText(data.optString("address"));
			storename.setText(data.optString("installName"));
			pickpointcode =  data.optString("pickpointcode");
			// optString returns an empty string for a missing key, so the store-name line is
			// hidden whenever installName is absent or empty.
			if(data.optString("installName") == null || "".equals(data.optString("installName"))){
				storeName.setVisibility(View.GONE);
			}
			if("-1".equals(data.optString("foursid"))){
				shangbiao.setImageResource(R.mipmap.cangkubiao);
			}
			// Status 1 marks the server's default address; the checkbox state set here is what the
			// default click later tests.
			if(1 == data.optInt("status")){
				setDefault.setChecked(true);
				defaultImg.setImageResource(R.mipmap.common_duigou3x);
			}
			defaultAddr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// v is the clicked default_addr container, so these lookups stay inside this
					// row. Clicking an already checked default sends nothing.
					final CheckBox def = (CheckBox)v.findViewById(R.id.default_box);
					final ImageView img = (ImageView)v.findViewById(R.id.default_image);
					if(!def.isChecked()){
						RequestParams params = new RequestParams();
						params.addParameter("rid",data.optString("id"));
						params.addParameter("cid",custId);
						params.addParameter("oauthId",SystemUtil.getCustomerID(activity));
						HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
						String baseUrl = "https://api.shop.example/ipam-setDefaultRecipient";
						httpUtils.sendPostRequest(SelectAddressActivity.this, baseUrl, params, new ICallBack() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								if(jsonObject.optInt("status") == 0){
									ToastCenterUtil.sucessShowShort(SelectAddressActivity.this,jsonObject.optString("description"));
									def.setChecked(true);
									img.setImageResource(R.mipmap.common_duigou3x);
									// The chosen address JSON is stored in the private
									// "defaultAddress" preferences under "defaultAddressData";
									// commit writes it synchronously.
									SharedPreferences bPref = getSharedPreferences("defaultAddress", Activity.MODE_PRIVATE);
									SharedPreferences.Editor bEdit = bPref.edit();
									bEdit.putString("defaultAddressData", data.toString());
									bEdit.commit();
									// Unchecks every other row by comparing CheckBox identity with
									// the clicked one; each child is cast to RelativeLayout, so
									// the row layout's root must be one.
									for(int i=0;i<listViews.getChildCount();i++){
										RelativeLayout relativeLayout = (RelativeLayout)listViews.getChildAt(i);
										ImageView image = (ImageView) relativeLayout.findViewById(R.id.default_image);
										CheckBox checkBox = (CheckBox)relativeLayout.findViewById(R.id.default_box);
										if(def != checkBox){
											checkBox.setChecked(false);
											image.setImageResource(R.mipmap.common_huiduigou3x);
										}
									}
									isupdate = true;
								}else{
									ToastCenterUtil.errorShowShort(SelectAddressActivity.this,jsonObject.optString("description"));
								}
							}

							@Override
							public void onFailure() {
								ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
							}
						});
					}
				}
			});
			deleteAddr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View vi) {
					DialogUtil.showCustomMsgDialog(SelectAddressActivity.this, "确认", "取消", "是否删除？",
							new DialogListener() {
						@Override
						public void onClick() {
							RequestParams params = new RequestParams();
							params.addParameter("rid", data.optString("id"));
							params.addParameter("cid", custId);
							params.addParameter("oauthId",SystemUtil.getCustomerID(activity));
							HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
							String baseUrl = "https://api.shop.example/ipam-deleteRecipient";
							httpUtils.sendPostRequest(SelectAddressActivity.this, baseUrl, params, new ICallBack() {
								@Override
								public void onSuccess(JSONObject jsonObject) {
									if(jsonObject.optInt("status") == 0){
										ToastCenterUtil.sucessShowShort(SelectAddressActivity.this,jsonObject.optString("description"));
										// The row is removed at once. The getAddrs call after the
										// branch then refetches because isupdate is now true, or,
										// on an error status with nothing changed yet, redraws
										// from the cache.
										listViews.removeView(view);
										isupdate = true;
									}else{
										ToastCenterUtil.errorShowShort(SelectAddressActivity.this,jsonObject.optString("description"));
									}
									getAddrs();
								}

								@Override
								public void onFailure() {
									ToastCenterUtil.warningShowShort(activity, "服务器出现异常");
								}
							});
						}
					}, new DialogListener() {
						@Override
						public void onClick() {

						}
					});
				}
			});

			editAddr.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Editing is blocked only on the pick tab when the purchased products do not
					// support pick-up; the other tabs always pass.
					if(!"pick".equals(addressTag)||issubmitpick){
						// The previously stored edit address is cleared and replaced by this row's
						// data before the edit screen starts, so the screen opened for the current
						// tab reads this row, with "index" set to "editAddress".
						SystemUtil.deleteStoreAddress(SelectAddressActivity.this);
						Intent intent = null;
						if("normal".equals(addressTag)){
							intent = new Intent(SelectAddressActivity.this,AddAddressActivity.class);
						}else if("store".equals(addressTag)){
							intent = new Intent(SelectAddressActivity.this,AddStoreAddressActivity.class);
						}else{
							intent = new Intent(SelectAddressActivity.this,AddPickAddressActivity.class);
							intent.putExtra("cartDetailArr", cartDetailArr);
							intent.putExtra("wareHouseCode", wareHouseCode);
							intent.putExtra("pickpointcode", pickpointcode);
						}
						SystemUtil.setStoreAddress(SelectAddressActivity.this,data);
						intent.putExtra("index", "editAddress");
						startActivity(intent);
					}else{
						ToastCenterUtil.warningShowShort(SelectAddressActivity.this,"您所购买的产品不支持仓库自提");
					}
				}
			});

			select_oneaddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap returns the row only when the caller passed "addressId": the row's
					// JSON string goes back under "address" with RESULT_OK. In manager mode a tap
					// on a normal or store row does nothing.
					if(!"pick".equals(addressTag)||issubmitpick){
						if(getIntent().hasExtra("addressId")){
							Intent intent =new Intent();
							intent.putExtra("address", data.toString());
							SelectAddressActivity.this.setResult(Activity.RESULT_OK, intent);
							SelectAddressActivity.this.finish();
						}
					}else{
						ToastCenterUtil.warningShowShort(SelectAddressActivity.this,"您所购买的产品不支持仓库自提");
					}
				}
			});
			listViews.addView(view);
		}
	}

	/**
	 *    添加收货地址
	 */
	public void newAddress(View v){
		// Takes a View so it can be bound as a layout click handler; it opens the normal-address
		// form with no extras.
		startActivity(new Intent(this,AddAddressActivity.class));
	}

	/**
	 *  添加安装地址
	 */
	public void newStoreAddress(View v){
		startActivity(new Intent(this,AddStoreAddressActivity.class));
	}

	public void newPickAddress(View v){
		// Same pick-up gate as the edit link; unlike newAllAddress it does not check how many
		// pick-up addresses already exist.
		if(!issubmitpick){
			ToastCenterUtil.warningShowShort(SelectAddressActivity.this,"您所购买的产品不支持仓库自提");
		}else{
			Intent intent = new Intent(SelectAddressActivity.this, AddPickAddressActivity.class);
			intent.putExtra("cartDetailArr", cartDetailArr);
			intent.putExtra("wareHouseCode", wareHouseCode);
			startActivity(intent);
		}
	}

	/**
	 *  添加地址
	 */
	public void newAllAddress(View v){
		// Opens the add screen for the current tab. Only one pick-up address is allowed, so the
		// pick branch refuses as soon as the cached pick list has any entry, e.g. one entry makes
		// it toast instead of opening the form.
		if("normal".equals(addressTag)){
			startActivity(new Intent(this,AddAddressActivity.class));
		}
		if("store".equals(addressTag)){
			startActivity(new Intent(this,AddStoreAddressActivity.class));
		}
		if("pick".equals(addressTag)){
			if(!issubmitpick){
				ToastCenterUtil.warningShowShort(SelectAddressActivity.this,"您所购买的产品不支持仓库自提");
			}else if(list_pickAddress != null && list_pickAddress.length()>0){
				ToastCenterUtil.warningShowShort(SelectAddressActivity.this,"只能添加一个自提地址");
			}else{
				Intent intent = new Intent(SelectAddressActivity.this, AddPickAddressActivity.class);
				intent.putExtra("cartDetailArr", cartDetailArr);
				intent.putExtra("wareHouseCode", wareHouseCode);
				startActivity(intent);
			}
		}
	}

	public void normalAddress(View v){
		// Each tab handler sets addressTag, marks its own view red and the other two tabs gray,
		// then redraws through getAddrs.
		addressTag = "normal";
		v.setBackgroundResource(R.drawable.red_bkg_border);
		findViewById(R.id.list_storeaddress).setBackgroundResource(R.drawable.gray_bkg_border);
		findViewById(R.id.list_pickaddress).setBackgroundResource(R.drawable.gray_bkg_border);
		getAddrs();
	}

	public void storeAddress(View v){
		addressTag = "store";
		v.setBackgroundResource(R.drawable.red_bkg_border);
		findViewById(R.id.list_address).setBackgroundResource(R.drawable.gray_bkg_border);
		findViewById(R.id.list_pickaddress).setBackgroundResource(R.drawable.gray_bkg_border);
		getAddrs();
	}

	public void pickAddress(View v){
		addressTag = "pick";
		v.setBackgroundResource(R.drawable.red_bkg_border);
		findViewById(R.id.list_address).setBackgroundResource(R.drawable.gray_bkg_border);
		findViewById(R.id.list_storeaddress).setBackgroundResource(R.drawable.gray_bkg_border);
		// When pick-up is not supported, the tab shows the empty hint without fetching or drawing
		// any rows.
		if(!issubmitpick){
			ToastCenterUtil.warningShowShort(SelectAddressActivity.this,"您所购买的产品不支持仓库自提");
			listViews.removeAllViews();
			address_none.setVisibility(View.VISIBLE);
		}else{
			getAddrs();
		}
	}

	@Override
	protected void onResume() {
		// Clearing hasValue forces a fresh request on every resume, so addresses added or edited
		// in the screens started above show up on return.
		hasValue = false;
		getAddrs();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
