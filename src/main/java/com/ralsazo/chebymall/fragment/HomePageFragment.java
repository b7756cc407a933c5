/*
 * Builds and runs a shopping home screen. onCreateView inflates the layout, and initView wires the
 * buttons, the pull-to-refresh container and a connectivity receiver. Content comes from six
 * loaders: banners, flash sales, store logos, hot hubs, hot tyres and recommendations. They run
 * only from that receiver or from a pull refresh, and each sets its isGet flag after a successful
 * response, so later triggers skip it. One Handler, gated by isRunning, advances the banner pager
 * and the broadcast strip together. The chosen car is re-read from the selectedCar preferences on
 * every resume and every time the fragment is shown again.
 */
package com.ralsazo.chebymall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnScrollChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chat.utils.SystemUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.ByHubTyreActivity;
import com.ralsazo.chebymall.activity.ConsultantMainActivityConsult;
import com.ralsazo.chebymall.activity.CouponListActivity;
import com.ralsazo.chebymall.activity.HotsaleActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.SalesActivity;
import com.ralsazo.chebymall.activity.SearchActivity;
import com.ralsazo.chebymall.activity.SelectCarTypeActivity;
import com.ralsazo.chebymall.activity.StoreIndexActivity;
import com.ralsazo.chebymall.activity.WebViewActivity;
import com.ralsazo.chebymall.adapter.AutoPlayImageAdapter;
import com.ralsazo.chebymall.adapter.ImageAdapter;
import com.ralsazo.chebymall.model.ShareModel;
import com.ralsazo.chebymall.model.Store;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.util.VolleyUtil;
import com.ralsazo.chebymall.view.GridViewForScrollView;
import com.ralsazo.chebymall.view.PullScrollView;
import com.ralsazo.chebymall.view.PullScrollView.onRefreshListener;
import com.ralsazo.dataprocess.DialogUtils;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.demo.util.DelayTask;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.ui.NewCallServiceActivity;
import com.ralsazo.yangche.ui.RecommendMechanicActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePageFragment extends Fragment {
	private AutoPlayImageAdapter adapter;
	private ViewAnimator animator;
	private String cachePath;
	private GridViewForScrollView store_gridView;
	private BitmapUtils bitmapUtils;
	private PullScrollView pullScrollView;
	private LinearLayout ll_forSales;
	private NetReceiver receiver;
	private ViewPager viewPager;
	/**
	 * Shared switch for the banner pager and the broadcast strip: the handler reschedules itself
	 * only while this is true, and showNext refuses to animate when it is false. Only play() and
	 * the page listeners below change it.
	 */
	private boolean isRunning = true;
	/**
	 * Parallel to shareModels: index i of both lists comes from the same banner entry. The adapter
	 * and the dot indicator are both built from urls.size().
	 */
	private ArrayList<String> urls = new ArrayList<String>();
	private List<ShareModel> shareModels = new ArrayList<ShareModel>();
	/**
	 * Rebuilt on each successful store-logo response. The grid click listener reads it by
	 * position, so it must match the adapter that is currently set.
	 */
	private List<Store> stores;
	/**
	 * Autoplay tick. Each message moves the pager one page forward, advances the broadcast strip,
	 * and posts the next tick 8000 ms later. A tick that arrives after play(false) does nothing
	 * and posts no further tick, which ends the loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				showNext();
				handler.sendEmptyMessageDelayed(0, 8000);
			}
		}
	};
	/**
	 * Empty string means no car is selected. showCarType refreshes it from preferences, the delete
	 * button resets it, and it is passed as "carId" to the hub and tyre screens.
	 */
	private String currentCarId = "";
	private Button moreSales_hub;
	private Button moreSales_tyre;
	private Button moreSales_rent;
	/**
	 * descs and urlList are filled together in showStreamer, so the text at index i of the
	 * broadcast strip opens urlList.get(i).
	 */
	private List<String> descs = new ArrayList<String>();
	private List<String> urlList = new ArrayList<String>();

	private View content;
	private LinearLayout ll_sales;
	/**
	 * Load-once flags, one per loader. A flag becomes true only when its request succeeds. It is
	 * never reset here, so a pull refresh or a network change retries only the sections that have
	 * not loaded yet.
	 */
	private boolean isGetHotSalesOfHub;
	private boolean isGetHotSalesOfTyre;
	private FrameLayout search_layout;
	private boolean isGetHotRecommend; // 当前是否获取推荐商品
	private boolean isGetSalesImge;
	private boolean isGetAllSales;
	private boolean isGetAllBanners;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.activity_main, container, false);
		// initView reads from content, so content must be inflated before it runs.
		initView();
		return content;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hidden fragments keep their views, so the car label is refreshed when the fragment
		// becomes visible again, in case another screen changed the stored selection.
		if (!hidden)
			showCarType();
	}

	@Override
	public void onResume() {
		super.onResume();
		showCarType();
	}

	private void initView() {

		// 注册广播接收者
		receiver = new NetReceiver();
		IntentFilter filter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(receiver, filter);

		search_layout=(FrameLayout)content.findViewById(R.id.search_topbar);
		
		showCarType();
		pullScrollView = (PullScrollView) content.findViewById(R.id.pullScrollView);

		pullScrollView.setOnRefreshListener(new onRefreshListener() {
			@Override
			public void refresh() {
				// While a load is running, the search bar is hidden and the container's touches
				// are swallowed, because the listener returns true. FinishRefresh later installs a
				// listener that returns false, which gives touches back.
				if (SystemUtil.isNetworkAvailable(getActivity())) {
					search_layout.setVisibility(View.GONE);
					pullScrollView.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View arg0, MotionEvent arg1) {
							return true;
						}
					});
					// Only sections whose flag is still false are requested. If every section has
					// already loaded, the refresh just runs FinishRefresh.
					if (!isGetAllBanners)
						getAllBanners();
					if(!isGetAllSales)
						getAllSales();
					if(!isGetSalesImge)
						getSalesImge();
					if (!isGetHotSalesOfHub)
						getHotSalesOfHub();
					if (!isGetHotSalesOfTyre)
						getHotSalesOfTyre();
					if(!isGetHotRecommend)
						getHotRecommend();
				} else {
					StringUtil.showToast(getActivity(), "当前网络不可用");
				}
				// Runs right away, without waiting for the requests. The hub, tyre and
				// recommendation loaders call FinishRefresh again when their data arrives.
				FinishRefresh();
			}
		});

		// ScrollView滑到一定高度，背景改变

		ScrollView scrollView=(ScrollView) content.findViewById(R.id.scrollView);
		// View.setOnScrollChangeListener exists only from API 23, so older devices keep the
		// default search-bar background.
		if(Build.VERSION.SDK_INT>=23){
			scrollView.setOnScrollChangeListener(new OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY,
											int oldScrollX, int oldScrollY) {
					LogUtils.i("onScrollChange","scrollY="+scrollY);
					// Past 500 px of scroll the search bar turns opaque red, and it turns fully
					// transparent again above that. For example, scrollY 501 is red and 500 is
					// transparent.
					if(scrollY>500){
						search_layout.setBackgroundColor(0xffff0000);
					}else{
						search_layout.setBackgroundColor(0x00000000);
					}
				}
			});
		}

		// 点击搜索框进入搜索页面
		content.findViewById(R.id.search_framlayout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								SearchActivity.class));

					}
				});

		content.findViewById(R.id.search).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								SearchActivity.class));
					}
				});

		ll_forSales = (LinearLayout) content.findViewById(R.id.ll_forSales);
		ll_sales= (LinearLayout) content.findViewById(R.id.ll_sales);
		ll_sales.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(getActivity(), SalesActivity.class));
			}
		});
		// 初始化bitmapUtils
		cachePath = Environment.getExternalStorageDirectory() + "/cacheFileDir";
		bitmapUtils = new BitmapUtils(getActivity(), cachePath);

		// 点击扫一扫调用扫一扫
		content.findViewById(R.id.toScan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								CaptureActivity.class));
					}
				});

		store_gridView = (GridViewForScrollView) content
				.findViewById(R.id.store_gridView);

		// 点击热卖轮毂轮胎广告进入热卖界面显示热卖商品
		content.findViewById(R.id.hub_banner).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(getActivity(),
								HotsaleActivity.class);
						// The "type" extra chooses the HotsaleActivity listing. Code 1 goes with
						// the hub section, matching the hub "more" button below, 2 with tyres, 3
						// with the car-part banner and 4 with the rent button.
						intent.putExtra("type", 1);
						startActivity(intent);

					}
				});
		content.findViewById(R.id.tyre_banner)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								HotsaleActivity.class);
						intent.putExtra("type", 2);
						startActivity(intent);

					}
				});

		content.findViewById(R.id.carpart_banner)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								HotsaleActivity.class);
						intent.putExtra("type", 3);
						startActivity(intent);

					}
				});

		// 点击热卖轮毂进入HotsaleActivity界面显示热卖轮毂
		moreSales_hub = (Button) content.findViewById(R.id.more_sales_hub);
		moreSales_hub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HotsaleActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		// 点击热卖轮胎进入HotsaleActivity界面显示热卖轮胎
		moreSales_tyre = (Button) content.findViewById(R.id.more_sales_tyre);
		moreSales_tyre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HotsaleActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		moreSales_rent = (Button) content.findViewById(R.id.more_sales_rent);
		moreSales_rent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HotsaleActivity.class);
				intent.putExtra("type", 4);
				startActivity(intent);
			}
		});

		// 显示主界面，隐藏加载界面
		onLoadingComplete();

		// 点击按轮毂进入ByHubTyreActivity界面
		content.findViewById(R.id.byhub).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						final Intent intentByHub = new Intent(getActivity(), ByHubTyreActivity.class);
						// 默认选中轮毂
						intentByHub.putExtra("carId", currentCarId);
						intentByHub.putExtra("firstid", "1");
						startActivity(intentByHub);
					}
				});
		// 点击按轮胎进入ByHubTyreActivity界面
		content.findViewById(R.id.bytyre).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// 默认选中轮胎
						final Intent intentByTyre = new Intent(getActivity(), ByHubTyreActivity.class);
						intentByTyre.putExtra("carId", currentCarId);
						intentByTyre.putExtra("firstid", "2");
						startActivity(intentByTyre);
					}
				});

		// 点击热卖栏目
		content.findViewById(R.id.hotsale).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								HotsaleActivity.class);
						startActivity(intent);
					}
				});

		// 点击热门活动界面
		content.findViewById(R.id.remenhuodong).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent hotActivity = new Intent(getActivity(),
								WebViewActivity.class);
						startActivity(hotActivity);
					}
				});

		// 点击优惠卷界面
		content.findViewById(R.id.coupon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 是否登陆
						if (TextUtils.isEmpty(AppAplication.getInstance()
								.getUserId_2())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else {
							Intent coupon = new Intent(getActivity(),
									CouponListActivity.class);
							startActivity(coupon);
						}

					}
				});

		// 点击安装按钮
		content.findViewById(R.id.anzhaung).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 是否登陆
						if (TextUtils.isEmpty(AppAplication.getInstance()
								.getUserId_2())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else {
							// Each service button follows the same chain: no user id opens login;
							// otherwise goAuthPhone decides. Only when it returns false is the
							// service screen started, with this button's type code.
							if (!SystemUtil.goAuthPhone(getActivity())) {
								startCallActivity("1");
							}

						}

					}
				});

		// 点击保养按钮
		content.findViewById(R.id.baoyang).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 是否登陆
						if (TextUtils.isEmpty(AppAplication.getInstance()
								.getUserId_2())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else {
							if (!SystemUtil.goAuthPhone(getActivity())) {
								startCallActivity("4");
							}

						}

					}
				});

		// 点击救援按钮
		content.findViewById(R.id.jiuyuan).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 是否登陆
						if (TextUtils.isEmpty(AppAplication.getInstance()
								.getUserId_2())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else {
							if (!SystemUtil.goAuthPhone(getActivity())) {
								startCallActivity("3");
							}

						}

					}
				});

		// 点击咨询
		content.findViewById(R.id.zixun).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent i;
						// equals("") is used here instead of TextUtils.isEmpty, so this check
						// relies on getUserId_2() not returning null.
						if (AppAplication.getInstance().getUserId_2().equals(""))
							i = new Intent(getActivity(), LoginActivity.class);
						else
							i = new Intent(getActivity(),
									ConsultantMainActivityConsult.class);
						startActivity(i);
					}
				});

		// 更多服务按钮
		final LinearLayout moreModellayout = (LinearLayout) content.findViewById(R.id.moreModellayout);
		final View moreModel = content.findViewById(R.id.moreModel);
		final View tag = content.findViewById(R.id.tag_more);
		moreModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap hides the tag_more marker for good. The extra service row then
				// toggles between shown and gone on every tap.
				if (tag.isShown())
					tag.setVisibility(View.GONE);
				if (moreModellayout.isShown())
					moreModellayout.setVisibility(View.GONE);
				else
					moreModellayout.setVisibility(View.VISIBLE);
			}
		});

		// 点击代驾游
		content.findViewById(R.id.daijiayou).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 是否登陆
						if (TextUtils.isEmpty(AppAplication.getInstance()
								.getUserId_2())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else {
							if (!SystemUtil.goAuthPhone(getActivity())) {
								startCallActivity("5");
							}
						}

					}
				});

		// 点击维修
		content.findViewById(R.id.weixiu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 是否登陆
						if (TextUtils.isEmpty(AppAplication.getInstance().getUserId_2())) {
							startActivity(new Intent(getActivity(), LoginActivity.class));
						} else {
							if (!SystemUtil.goAuthPhone(getActivity())) {
								startCallActivity("2");
							}
						}

					}
				});

		// 点击协助事故处理
		content.findViewById(R.id.xiezhushiguchuli).setOnClickListener(

				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// 是否登陆
						if (TextUtils.isEmpty(AppAplication.getInstance()
								.getUserId_2())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						} else {
							if (!SystemUtil.goAuthPhone(getActivity())) {
								startCallActivity("6");
							}
						}

					}
				});

		// 点击推荐技师
		content.findViewById(R.id.tuijianjishi).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Unlike the other buttons, this one uses isLogin(). A logged-out user
						// reaches LoginActivity only when goAuthPhone returns false.
						if (AppAplication.getInstance().isLogin()) {
							startActivity(new Intent(getActivity(),
									RecommendMechanicActivity.class));

						} else if (!SystemUtil.goAuthPhone(getActivity())) {
							startActivity(new Intent(getActivity(),
									LoginActivity.class));
						}
					}
				});

		// 点击推广分享
		content.findViewById(R.id.tocbyshare).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						StringUtil.skipCBYShareAPP(getActivity());
					}
				});
	}

	/**
	 * Checks the connection again at click time. When there is no connection it shows an error
	 * dialog instead of opening the service screen. The type string is passed through unchanged as
	 * the "type" extra.
	 */
	private void startCallActivity(String type) {
		if (!SystemUtil.isNetworkConnected(getActivity())) {
			DialogUtils.ErrorRemindDialogShow(getActivity(), "错误", "请先确认网络是否连接");
		} else {
			Intent intent = new Intent(getActivity(), NewCallServiceActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
		}
	}

	/**
	 *  显示车型
	 */
	private void showCarType(){
		// Runs on create, resume and unhide. Each run attaches new click listeners that open car
		// selection to the layout, both labels and the image, so every part of the car row opens
		// the same screen.
		LogUtils.i("HomePageFragment","显示已选车型showCarType");
		RelativeLayout selectCar_layout=(RelativeLayout)content.findViewById(R.id.selectCar_layout);
		selectCar_layout.setOnClickListener(new selectCarListener());
		final TextView selectCar=(TextView)content.findViewById(R.id.selectCar);
		selectCar.setOnClickListener(new selectCarListener());
		final TextView selectedCar=(TextView)content.findViewById(R.id.selectedCar);
		selectedCar.setOnClickListener(new selectCarListener());
		final ImageView select_car_img=(ImageView)content.findViewById(R.id.select_car_img);
		select_car_img.setOnClickListener(new selectCarListener());
		final ImageView deleteSelectedCar=(ImageView)content.findViewById(R.id.deleteSelectedCar);

		SharedPreferences preferences = getActivity().getSharedPreferences(
				"selectedCar", Context.MODE_PRIVATE);

		// The inner isEmpty check repeats the outer test. Any non-empty carId shows the stored
		// image and a label built as brandName | selectedYear  carType. An empty carId puts back
		// the "select car" prompt and the default icon, and hides the delete button.
		if(preferences!=null) {
			String imgpath = "", brandName = "", serieName = "",
					selectedYear = "", carType = "";
			currentCarId = preferences.getString("carId", "");
			LogUtils.i("HomePageFragment", "显示已选车型currentCarId" + currentCarId);
			if (!"".equals(currentCarId)) {
				if (!TextUtils.isEmpty(currentCarId)) {
					imgpath = preferences.getString("imgpath", "");
					brandName = preferences.getString("brandName", "");
					serieName = preferences.getString("serieName", "");
					selectedYear = preferences.getString("selectedYear", "");
					carType = preferences.getString("carType", "");
					ImageLoader.getInstance().displayImage(imgpath, select_car_img, VolleyUtil.iconOptions);
					selectCar.setText("");
					LogUtils.i("已选择车型","currentCarId"+currentCarId+",selectCar"+brandName);
					selectedCar.setText(brandName + " | " + selectedYear
							+ "  " + carType);
					deleteSelectedCar.setVisibility(View.VISIBLE);
					deleteSelectedCar
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SharedPreferences preferences = getActivity()
											.getSharedPreferences("selectedCar",
													Context.MODE_PRIVATE);
									Editor editor = preferences.edit();
									// clear() removes every key in the selectedCar file, not just
									// carId. The next showCarType run then finds an empty carId
									// and shows the empty state.
									editor.clear();
									editor.commit();
									currentCarId = "";
									selectCar.setText("选择车型");
									selectedCar.setText("");
									select_car_img
											.setImageResource(R.mipmap.scar);
									v.setVisibility(View.GONE);
								}
							});
				}
			} else {
				selectCar.setText("选择车型");
				selectedCar.setText("");
				deleteSelectedCar.setVisibility(View.GONE);
				select_car_img.setImageResource(R.mipmap.scar);
			}
		}
	}

	/**
	 * Runs half a second later through DelayTask. It shows the search bar again with a transparent
	 * background, scrolls back to the top, ends the refresh animation and lets touches through
	 * again. Several loaders call it, so it may run more than once for one refresh.
	 */
	private void FinishRefresh() {
		new DelayTask(500, new DelayTask.ICallBack() {
			@Override
			public void deal() {
				if(search_layout!=null) {
					search_layout.setVisibility(View.VISIBLE);
					search_layout.setBackgroundColor(0x00000000);
					ScrollView scrollView = (ScrollView) content.findViewById(R.id.scrollView);
					scrollView.scrollTo(0, 0);
				}
				pullScrollView.completedRefresh();
				pullScrollView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						return false;
					}
				});
			}
		}).execute();
	}

	public class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On each connectivity broadcast with a working network, the spinner is shown only
			// when the fragment arguments carry isReLoad=true. The unloaded sections are then
			// requested in the same order the pull refresh uses.
			if (SystemUtil.isNetworkAvailable(getActivity())) {
				if (getArguments() != null
						&& getArguments().getBoolean("isReLoad")&& pullScrollView != null) {
					search_layout.setVisibility(View.GONE);
					pullScrollView.setRefreshing();
				}
				if (!isGetAllBanners)
					getAllBanners();
				if(!isGetAllSales)
					getAllSales();
				if(!isGetSalesImge)
					getSalesImge();
				if (!isGetHotSalesOfHub)
					getHotSalesOfHub();
				if (!isGetHotSalesOfTyre)
					getHotSalesOfTyre();
				if(!isGetHotRecommend)
					getHotRecommend();
			}
			FinishRefresh();
		}

	}
	/**
	 * 获取第三方店铺推广图
	 */
	private void getSalesImge() {
		// Expects status at the top level and the logos under response.storeList. Each entry
		// becomes a Store of storeId and storeImg, and the flag is set before the list is parsed.
		String URL = "http://ios.mobile.example/appNewProduct/AppNewProduct!showAllThirdLogo";
		RequestParams params = new RequestParams();
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				LogUtils.i("第三方卖家推广图", jsonObject.toString());
				int status = jsonObject.optInt("status");
				if (status == 0) {
					isGetSalesImge=true;
					stores = new ArrayList<Store>();
					JSONObject jsonObject1 = jsonObject
							.optJSONObject("response");
					JSONArray data = jsonObject1.optJSONArray("storeList");
					// data.length() can never be negative, so only a null storeList leads to the
					// "network is poor" toast.
					if(data != null && data.length() >= 0) {
						for (int index = 0; index < data.length(); index++) {
							stores.add(new Store(data.optJSONObject(index)
									.optString("storeId"), data.optJSONObject(
									index).optString("storeImg")));
						}
						ImageAdapter adapter = new ImageAdapter(stores, getActivity());
						store_gridView.setAdapter(adapter);
						store_gridView
								.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Intent intent = new Intent(
												getActivity(),
												StoreIndexActivity.class);
										String storeId = stores.get(position)
												.getStoreId();
										intent.putExtra("storeId", storeId);
										// An empty storeId makes the grid item do nothing instead
										// of opening a store page with no id.
										if (!TextUtils.isEmpty(storeId))
											getActivity().startActivity(intent);
									}
								});
					}else{
						StringUtil.showToast(getActivity(), "网络不给力, 请检查网络");
					}
				}
			}

			@Override
			public void onFailure() {

			}

		});
	}
	/**
	 * 获取热卖轮毂
	 */
	private void getHotSalesOfHub() {
		// Asks for page 1 with 8 items for the current area id. The flag is set only when
		// response.status is 0, which is nested one level deeper than in the logo and banner
		// replies, and the list is rendered with type 1.
		if (SystemUtils.isNetworkAvailable(getActivity())) {
			String URL = "http://ios.mobile.example/index-getHotSalesOfHub";
			RequestParams params = new RequestParams();
			params.addParameter("page", "1");
			params.addParameter("pagesize", "8");
			params.addParameter("areaid", "" + SystemUtil.getAreaID(getActivity()));
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendPostRequest(getActivity(), URL, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							LogUtils.i("热卖轮毂", jsonObject.toString());
							JSONObject jsonObject1 = jsonObject
									.optJSONObject("response");
							int status = jsonObject1.optInt("status");
							if (status == 0) { // 返回成功
								isGetHotSalesOfHub=true;
								JSONArray data = jsonObject1.optJSONArray("list");
								showDate(1, data);
							}

						}

						@Override
						public void onFailure() {

						}
					});
		} else {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 获取热卖轮胎
	 */
	private void getHotSalesOfTyre() {
		// Same request shape as the hub loader, aimed at the tyre endpoint. A successful reply is
		// rendered into the tyre container with type 2.
		if (SystemUtils.isNetworkAvailable(getActivity())) {
			String URL = "http://ios.mobile.example/index-getHotSalesOfTyre";
			RequestParams params = new RequestParams();
			params.addParameter("page", "1");
			params.addParameter("pagesize", "8");
			params.addParameter("areaid", "" + SystemUtil.getAreaID(getActivity()));
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendPostRequest(getActivity(), URL, params,
					new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							LogUtils.i("热卖轮胎", jsonObject.toString());
							JSONObject jsonObject1 = jsonObject
									.optJSONObject("response");
							int status = jsonObject1.optInt("status");
							if (status == 0) { // 返回成功
								isGetHotSalesOfTyre=true;
								JSONArray data = jsonObject1.optJSONArray("list");
								showDate(2, data);
							}

						}

						@Override
						public void onFailure() {

						}
					});
		} else {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 显示数据
	 * @param type
	 */
	private void showDate(final int type, final JSONArray data) {
		LinearLayout group = null;
		if (type == 1) {
			group = (LinearLayout) content.findViewById(R.id.hot_sales_hub_more);

		} else if (type == 2)
			group = (LinearLayout) content.findViewById(R.id.hot_sales_tyre_more);
		group.removeAllViews();
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();

		for (int i = 0; i < data.length(); i += 2) {
			final JSONObject sale0 = data.optJSONObject(i);
			View view = layoutInflater.inflate(R.layout.layout_hotsaleadapter,group, false);
			ImageView sale_img0 = (ImageView) view.findViewById(R.id.sale_img0);
			ImageLoader.getInstance().displayImage(sale0.optString("chitemPage"),sale_img0, VolleyUtil.options);
			sale_img0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringUtil.skipDetailPage(getActivity(),
							sale0.optString("chitemId"));
				}
			});
			TextView sale_storeName0 = (TextView) view.findViewById(R.id.sale_storeName0);
			sale_storeName0.setText(sale0.optString("storeName"));
			ImageView store_logo0 = (ImageView) view.findViewById(R.id.store_logo0);
			// storeType "0" shows the ziying badge. Any other value, including a missing field
			// that optString turns into "", shows the disanfang badge.
			if (sale0.optString("storeType").equals("0"))
				store_logo0.setImageResource(R.drawable.ziying);
			else
				store_logo0.setImageResource(R.drawable.disanfang);

			TextView sale_desc0 = (TextView) view.findViewById(R.id.sale_desc0);
			sale_desc0.setText(sale0.optString("description"));

			TextView sale_adapter0 = (TextView) view.findViewById(R.id.sale_adapter0);
			sale_adapter0.setText(sale0.optString("adapterCar"));

			String price = StringUtil.formateDouble(sale0.optString("chitemPrice"));
			TextView sale_price_big0 = (TextView) view.findViewById(R.id.sale_price_big0);
			// The price is split at the dot into a large and a small part. If formateDouble
			// returned "199.00", the large text would be "199." and the small text "00". The code
			// therefore needs the formatted price to contain a dot.
			sale_price_big0.setText(price.split("\\.")[0] + ".");

			TextView sale_price_small0 = (TextView) view.findViewById(R.id.sale_price_small0);
			sale_price_small0.setText(price.split("\\.")[1]);

			TextView inventoryAmount0 = (TextView) view.findViewById(R.id.inventoryAmount0);
			inventoryAmount0.setText("库存 " + sale0.optString("inventoryAmount"));

			if (i + 1 < data.length()) {
				final JSONObject sale = data.optJSONObject(i + 1);
				ImageView sale_img = (ImageView) view.findViewById(R.id.sale_img);
				ImageLoader.getInstance().displayImage(sale.optString("chitemPage"),sale_img, VolleyUtil.options);
				sale_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StringUtil.skipDetailPage(getActivity(),
								sale.optString("chitemId"));

					}
				});
				TextView sale_storeName = (TextView) view.findViewById(R.id.sale_storeName);
				sale_storeName.setText(sale.optString("storeName"));
				ImageView store_logo = (ImageView) view.findViewById(R.id.store_logo);
				if (sale.optString("storeType").equals("0"))
					store_logo.setImageResource(R.drawable.ziying);
				else
					store_logo.setImageResource(R.drawable.disanfang);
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
		FinishRefresh();
	}

	/**
	 * 推荐商品
	 */
	private void getHotRecommend() {
		// The body is empty. A reply counts only when its top-level status is 0, and then response
		// must be an array of items, each shown as a full-width image 400 px tall with a 10 px
		// bottom margin.
		if (SystemUtils.isNetworkAvailable(getActivity())) {
			String URL = "http://ios.mobile.example/index-getStaticHotRecommend";
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendPostRequest(getActivity(), URL, new RequestParams(),
					new ICallBack() {

						@Override
						public void onSuccess(JSONObject jsonObject) {
							int status = jsonObject.optInt("status");
							if (status == 0) { // 加载数据成功
								isGetHotRecommend=true;
								LinearLayout hot_recommend = (LinearLayout) content.findViewById(R.id.hot_recommend);
								// Old images are removed before the new ones are added, so a
								// repeated load replaces the list instead of adding to it.
								hot_recommend.removeAllViews();
								LogUtils.i("推荐商品",jsonObject.toString());
								JSONArray array = jsonObject.optJSONArray("response");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										final JSONObject obj = array.optJSONObject(i);
										ImageView imageView = new ImageView(
												getActivity());
										ImageLoader
												.getInstance()
												.displayImage(
														obj.optString("colorImage"),
														imageView,
														VolleyUtil.iconOptions);
										imageView
												.setScaleType(ImageView.ScaleType.CENTER_CROP);
										LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
												LinearLayout.LayoutParams.MATCH_PARENT,
												400);
										params.bottomMargin = 10;
										imageView.setLayoutParams(params);
										imageView.setClickable(true);
										imageView
												.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														StringUtil
																.skipDetailPage(
																		getActivity(),
																		obj.optString("productId"));
													}
												});
										hot_recommend.addView(imageView);
									}

								}
								FinishRefresh();
							}
						}

						@Override
						public void onFailure() {

						}
					});
		} else {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	private void onLoadingComplete() {
		View home_context = getActivity().findViewById(R.id.home_context); // 主界面
		// Switches from the loading screen to the home content only once. If home_context is
		// already shown, loading_layout is left as it is.
		if (!home_context.isShown()) {
			home_context.setVisibility(View.VISIBLE); // 显示主界面
			getActivity().findViewById(R.id.loading_layout).setVisibility(View.GONE);
		}
	}
	/**
	 * 获取推广图
	 */
	private void getAllBanners() {

		String URL = "http://ios.mobile.example/appDetail/AppDetailPage!selectAllFirstPageImages";
		RequestParams params = new RequestParams();
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				LogUtils.i("banner", jsonObject.toString());
				int status = jsonObject.optInt("status");
				if (status == 0) {
					isGetAllBanners = true;
					// Autoplay is stopped before shareModels and urls are cleared, so no tick
					// moves the pager while its data is being rebuilt.
					play(false);
					shareModels.clear();
					urls.clear();
					JSONArray shareJSONObjectList = jsonObject
							.optJSONArray("shareJSONObjectList");
					if (shareJSONObjectList.length() > 0) {
						for (int i = 0; i < shareJSONObjectList.length(); i++) {
							JSONObject obj = shareJSONObjectList
									.optJSONObject(i);
							shareModels.add(new ShareModel(obj
									.optString("image"), obj
									.optString("openUrl"), obj
									.optString("shareTitle"), obj
									.optString("shareContent"), obj
									.optString("shareUrl")));
							urls.add(obj.optString("image"));
						}
						showBanners(); // 显示banner
					}
				}
			}

			@Override
			public void onFailure() {
				Log.i("getAllBanners", "onFailure");
			}
		});

		// The broadcast request is sent right after the banner request, without waiting for it, so
		// the broadcast strip loads whenever banners are requested, whatever the banner reply
		// turns out to be.
		showStreamer();// 显示滚动广播
	}
	/**
	 * 显示banners
	 */
	private void showBanners() {
		// A new adapter is made on every call. Its touch callback forwards the running state to
		// play(), so touching a banner can pause or resume autoplay.
		viewPager = (ViewPager) content.findViewById(R.id.imagePager);
		adapter = new AutoPlayImageAdapter(getActivity(), shareModels, urls);
		adapter.setOnTouchListener(new AutoPlayImageAdapter.onTouchListener() {

			@Override
			public void onTouch(boolean isRunning) {
				LogUtils.i("viewPager", "isRunning---" + isRunning);
				HomePageFragment.this.play(isRunning);
			}
		});

		if (urls.size() > 0) {
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			final LinearLayout guide = (LinearLayout) content.findViewById(R.id.imageGroup);
			guide.removeAllViews();
			ImageView imageView = new ImageView(guide.getContext());
			// One dot per banner. Only the first starts red, which matches the start page
			// urls.size(), because urls.size() % urls.size() is 0.
			imageView.setImageResource(R.drawable.redpoint);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 5, 0);
			imageView.setLayoutParams(layoutParams);
			guide.addView(imageView);

			for (int i = 1; i < urls.size(); i++) {
				ImageView imageView1 = new ImageView(guide.getContext());
				imageView1.setImageResource(R.drawable.graypoint);
				imageView1.setLayoutParams(layoutParams);
				guide.addView(imageView1);
			}
			play(true);
			viewPager
					.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						private int prePosition = 0;

						@Override
						public void onPageScrolled(int position,
												   float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int currentPosition) {
							try {
								// The dot index is the page modulo the dot count, and prePosition
								// remembers the red dot so it can be turned gray. With 3 dots,
								// reaching page 0 or page 3*100*2-3 = 597 jumps back to page 3,
								// which keeps the pager away from both ends. Any lookup error is
								// only logged.
								int length = guide.getChildCount();
								((ImageView) guide.getChildAt(prePosition))
										.setImageResource(R.drawable.graypoint);
								((ImageView) guide.getChildAt(currentPosition
										% length))
										.setImageResource(R.drawable.redpoint);
								prePosition = currentPosition % length;
								if (length * 100 * 2 - currentPosition == length
										|| (currentPosition == 0)) {
									viewPager.setCurrentItem(length);

								}
							} catch (Exception e) {
								LogUtils.i("Exception", e.toString());
							}

						}

						@Override
						public void onPageScrollStateChanged(int state) {
							// Dragging by hand pauses autoplay. Once the pager is idle again and
							// autoplay was paused, play(true) restarts it.
							if (state == ViewPager.SCROLL_STATE_DRAGGING) {
								play(false);
							} else if (state == ViewPager.SCROLL_STATE_IDLE && !isRunning) {
								play(true);
							}
						}
					});
			// Starts at page urls.size() rather than 0, so the first banner is shown with pages on
			// both sides of it.
			viewPager.setCurrentItem(urls.size());
		}
	}

	/**
	 * Sets the shared flag. true posts one tick 8000 ms ahead, and false removes every pending
	 * tick, which stops both the pager and the broadcast strip.
	 */
	private void play(boolean b) {
		isRunning = b;
		if (isRunning) {
			handler.sendEmptyMessageDelayed(0, 8000);
		} else
			handler.removeMessages(0);
	}

	private void showStreamer() {
		try {
			RequestParams params = new RequestParams();
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(getActivity(),
					"http://ios.mobile.example/appNewDetail/AppNewDetail!showDynamicBroadcast",
					params, new ICallBack() {
						@Override
						public void onSuccess(JSONObject jsonObject) {
							int status = jsonObject.optInt("status");
							if (status == 0) {
								// Expects response.allBroadcast. Each entry turns into "title |
								// content" text and its url, and both lists are cleared first so
								// the strip is rebuilt rather than added to.
								JSONArray array = jsonObject.optJSONObject(
										"response").optJSONArray("allBroadcast");
								descs.clear();
								urlList.clear();
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										descs.add(array.optJSONObject(i).optString("title")+" | "+ array.optJSONObject(i).optString("content"));
										urlList.add(array.optJSONObject(i).optString("url"));
									}
								}
								if (descs.size() > 0) {
									animator = (ViewAnimator) content.findViewById(R.id.animator);
									animator.removeAllViews();
									animator.setVisibility(View.VISIBLE);
									for (int i = 0; i < descs.size(); i++) {
										final int finalI = i;
										View view_streaner = View.inflate(getActivity(), R.layout.view_streaner, null);
										TextView streamer_txt = (TextView) view_streaner.findViewById(R.id.streamer_txt);
										streamer_txt.setText(descs.get(finalI));
										// Tapping the entry and tapping its side button both open
										// the url stored at the same index.
										view_streaner.setOnClickListener(new OnClickListener() { // 显示广播Item的点击事件
													@Override
													public void onClick(View v) {
														StringUtil.skipPage(getActivity(), urlList.get(finalI));
													}
												});
										view_streaner.findViewById(R.id.streamer_btn).setOnClickListener(new OnClickListener() { // 显示右侧查看详情的点击事件
													@Override
													public void onClick(View v) {
														StringUtil.skipPage(getActivity(), urlList.get(finalI));
													}
												});
										animator.addView(view_streaner);
									}
									// Moves past the first view straight away. Later moves come
									// from the autoplay handler.
									showNext();

								}
							}
						}

						@Override
						public void onFailure() {

						}
					});
		} catch (Exception e) {
		}
	}

	private void showNext() {
		try {
			// The strip slides up only when it exists, autoplay is on and there are at least two
			// entries. With a single entry it stays still. Any exception from the animation calls
			// is swallowed.
			if (animator != null && isRunning && descs.size() > 1) {
				animator.setOutAnimation(getActivity(), R.anim.slide_out_up);
				animator.setInAnimation(getActivity(), R.anim.slide_in_down);
				animator.showNext();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 限时抢购查询
	 */
	private void getAllSales() {
		// The old cells are removed before the request is sent, so the list stays empty until the
		// reply arrives.
		ll_forSales.removeAllViews();
		String URL = "http://ios.mobile.example/appNewProduct/AppNewProduct!showAllTimeLimitProduct";
		Log.i("URLS", URL);
		RequestParams params = new RequestParams();
		SharedPreferences sp = getActivity().getSharedPreferences("defaultArea",
				Context.MODE_PRIVATE);
		// The area id comes from the defaultArea preferences, falling back to the fixed default
		// 110101 when none has been stored.
		String defaultAreaId = sp.getString("defaultAreaId", "110101");
		params.addParameter("areaid", defaultAreaId);
		Log.i("限时抢购主页", defaultAreaId);
		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				Log.i("限时抢购主页", jsonObject.toString());
				int status = jsonObject.optInt("status");
				// The container becomes visible for any reply. An empty list, a non-zero status or
				// a failure hides the whole ll_sales section instead, and the flag is set only
				// when at least one cell was built.
				ll_forSales.setVisibility(View.VISIBLE);
				if (status == 0) {
					LayoutInflater inflater = getActivity()
							.getLayoutInflater();
					JSONArray response = jsonObject.optJSONArray("response");
					if (response.length() != 0) {
						Log.i("llllllll", "" + response.length());
						for (int i = 0; i < response.length(); i++) {
							View ll_sales_cell = inflater.inflate(
									R.layout.cell_for_sales, ll_forSales,
									false);
							JSONObject jo = response.optJSONObject(i);
							String oldPrice = jo.optString("oldPrice");
							String newPrice = jo.optString("newPrice");
							String title = jo.optString("title");
							String proImg = jo.optString("proImg");
							final String childItemId = jo.optString("proCode");// 产品id

							ImageView iv_cell_for_sales = (ImageView) ll_sales_cell
									.findViewById(R.id.iv_cell_for_sales);
							getBitmap(iv_cell_for_sales, proImg);
							TextView tv_sales_title = (TextView) ll_sales_cell
									.findViewById(R.id.tv_sales_title);
							tv_sales_title.setText(title);

							TextView tv_sales_new_price = (TextView) ll_sales_cell
									.findViewById(R.id.tv_sales_new_price);
							tv_sales_new_price.setText("¥" + newPrice);

							TextView tv_sales_old_price = (TextView) ll_sales_cell
									.findViewById(R.id.tv_sales_old_price);
							tv_sales_old_price.setText("¥" + oldPrice);
							// OR-ing STRIKE_THRU_TEXT_FLAG into the paint's existing flags strikes
							// through the old price while keeping its other paint settings.
							tv_sales_old_price.getPaint()
									.setFlags(
											tv_sales_old_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置删除线

							ll_sales_cell
									.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											StringUtil.skipDetailPage(
													getActivity(),
													childItemId);
										}
									});
							ll_forSales.addView(ll_sales_cell);
						}
						Log.i("salesnum", "salesnum:"
								+ ll_forSales.getChildCount());
						isGetAllSales=true;
					} else {
						ll_sales.setVisibility(View.GONE);
					}
				} else {
					ll_sales.setVisibility(View.GONE);
				}

			}

			@Override
			public void onFailure() {
				Log.i("限时抢购主页", "失败");
				ll_sales.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Picks the image source: a url containing "http" is used as given, and anything else,
	 * including null, is replaced by the default image url. For such a url the cache key is
	 * cachePath + "/" + url, and the name generator removes that prefix again, so the file on disk
	 * is named after the url itself. When that file exists, display loads the cached path;
	 * otherwise it loads the original url argument.
	 */
	public void getBitmap(View v, String url) {
		final String fileName = (url != null && url.contains("http")) ? url
				: "http://img.example/default.png";
		bitmapUtils.configDiskCacheFileNameGenerator(new FileNameGenerator() {
			@Override
			public String generate(String arg0) {
				String name = (arg0 != null && arg0.startsWith(cachePath + "/")) ? arg0
						.substring(cachePath.length() + 1) : arg0;
				return (name != null && name.contains("http")) ? name
						: "http://img.example/default.png";
			}
		});
		File bitmapFileFromDiskCache = bitmapUtils
				.getBitmapFileFromDiskCache(cachePath + "/" + fileName);
		if (bitmapFileFromDiskCache == null)
			bitmapUtils.display(v,url);
		else
			bitmapUtils.display(v, cachePath + "/" + fileName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops autoplay first so no pending tick touches the pager after destruction. Errors
		// while unregistering the receiver are ignored.
		play(false);
		try {
			if (receiver != null) {
				getActivity().unregisterReceiver(receiver);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every part of the car row uses this listener, and each one opens the car-type selection
	 * screen.
	 */
	class selectCarListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(),
					SelectCarTypeActivity.class));
		}

	}
}
