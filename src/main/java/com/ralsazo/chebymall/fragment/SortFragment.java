/*
 * Runs a category screen: once the activity exists it fetches the first-level categories into a
 * ListView, and a tap on a row, passed to onClickFirstClassify, shows either a two-column list of
 * hot products or a grid of second-level categories. Ids 1 and 2 take the hot-product path through
 * getsalesInfo and hotsale, which fill one of two LinearLayouts, group or groupTyre. firstHub and
 * firstTyre then record that the list was drawn, so switching back skips the request. Any other id
 * requests second-level categories and falls back to the hot-product path when the status is not
 * 0. Failed requests set nettag, and NetReceiver repeats the loads when connectivity returns.
 */
package com.ralsazo.chebymall.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AdvancedSearchActivity;
import com.ralsazo.chebymall.activity.ByHubTyreActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.SelectCarTypeActivity;
import com.ralsazo.chebymall.adapter.FirstClassifyAdapter;
import com.ralsazo.chebymall.adapter.GridAdapter;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.chebymall.view.MyGridView;
import com.ralsazo.chebymall.volley.JSONObjectRequest;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类别Fragment
 */
public class SortFragment extends Fragment {
	private String[] list_png;
	/**
	 * Name of the selected first-level category. getsalesInfo compares it with the literal 轮毂 to
	 * choose group and uses groupTyre for any other name, so the name, not the id, picks the
	 * target.
	 */
	private String currentfirstname = "轮毂";
	/**
	 * Id of the selected first-level row, read in getGoodsByFirst; it is null until a row has been
	 * tapped.
	 */
	private String currentfirstid;
	private NetReceiver receiver;
	private View contentView;
	private LinearLayout group;
	private LinearLayout groupTyre;
	private TextView head_name;
	private ImageView img_banner;
	private RelativeLayout topsearch;
	/**
	 * Hot-product category last set by getsalesInfo, "1" or "2". It is sent to the car-type picker
	 * and checked by responses to see whether their category is still the chosen one.
	 */
	private String firstid = "1";
	private RelativeLayout chexifind;
	/**
	 * These three lists are parallel: index i of each holds the name, image url and id of the same
	 * second-level category.
	 */
	private ArrayList<String> mNameList = new ArrayList<String>();// 名字
	private ArrayList<String> mDrawableList = new ArrayList<String>();// 标志
	private ArrayList<String> mIdList = new ArrayList<String>();// 编号
	/**
	 * Images are cached in memory and decoded as RGB_565, which uses two bytes per pixel rather
	 * than four.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private JSONObjectRequest request_hot;
	/**
	 * Set to true when a request fails and back to false after the first-category list
	 * loads. NetReceiver reloads only while it is true.
	 */
	boolean nettag = false;
	/**
	 * Set once a hot-product list for that category has been drawn. Nothing resets them, so a
	 * category drawn successfully is not fetched again while this instance lives.
	 */
	private boolean firstHub = false;
	private boolean firstTyre = false;

	/**
	 * Shows hot products for currentfirstname; urltype is not read. Both groups are hidden and the
	 * loader shown first, so only the chosen group reappears. A cached list is just revealed;
	 * otherwise the target group is cleared, firstid set, and products requested for that category
	 * and the area id.
	 */
	private void getsalesInfo(String urltype) {
		group.setVisibility(View.GONE);
		groupTyre.setVisibility(View.GONE);
		getActivity().findViewById(R.id.sort_loading_layout).setVisibility(View.VISIBLE);
		// Example: with firstHub true and currentfirstname 轮毂, the loader is hidden at once and
		// group reappears with its earlier rows, with no request.
		if (firstHub && "轮毂".equals(currentfirstname)) {
			getActivity().findViewById(R.id.sort_loading_layout).setVisibility(View.GONE);
			group.setVisibility(View.VISIBLE);
			firstid = "1";
		} else if (firstTyre && "轮胎".equals(currentfirstname)) {
			getActivity().findViewById(R.id.sort_loading_layout).setVisibility(View.GONE);
			groupTyre.setVisibility(View.VISIBLE);
			firstid = "2";
		} else {
			
			String URL = "http://mobile.shop.example/appNewProduct/AppNewProduct!showHotProductByCategoryId";

			// Any name other than 轮毂 lands in the else branch and is treated as category 2.
			if ("轮毂".equals(currentfirstname)) {
				group.setVisibility(View.VISIBLE);
				group.removeAllViews();
				firstid = "1";
			} else {
				groupTyre.setVisibility(View.VISIBLE);
				groupTyre.removeAllViews();
				firstid = "2";
			}
			RequestParams params = new RequestParams();
			params.addParameter("categoryid", firstid);
			params.addParameter("areaid", String.valueOf(SystemUtil.getAreaID(getActivity())));
			
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			 // The callback uses the category id captured when the request was sent, so each
			 // response fills its own group. Only the category picked last is made visible.
			 final String requestid = firstid;
			 httpUtils.sendGETRequest(getActivity(), URL, params, new ICallBack() {
				
				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						
						int status = jsonObject.optInt("status");
						if (status == 0) {
							JSONObject response = jsonObject.optJSONObject("response");
							JSONArray lists = response.optJSONArray("lists");
							
							// length() is never negative, so only a null lists array reaches the
							// warning. An empty array draws no rows, and hotsale still hides the
							// loader.
							if (lists != null && lists.length() >= 0) {

								if ("1".equals(requestid)) {
									group.removeAllViews();
									// Example: a request for 1 is sent, then the user taps 2 and
									// firstid becomes 2. This response still fills group but
									// leaves it GONE, and firstHub lets a later tap on 1 show it
									// without a request.
									group.setVisibility("1".equals(firstid) ? View.VISIBLE : View.GONE);
									hotsale(lists, group);
									firstHub = true;
								} else if ("2".equals(requestid)) {
									groupTyre.removeAllViews();
									groupTyre.setVisibility("2".equals(firstid) ? View.VISIBLE : View.GONE);
									hotsale(lists, groupTyre);
									firstTyre = true;
								}

							} else {
								// 网络不给力提示
								ToastCenterUtil.warningShowShort(getActivity(), "网络不给力, 请检查网络");
							}

						} else {
							// A non-zero status hides the loader here and shows the server's
							// description text as it is.
							getActivity().findViewById(R.id.sort_loading_layout).setVisibility(View.GONE);
							ToastCenterUtil.errorShowShort(getActivity(), jsonObject.optString("description"));
						}
					} catch (Exception e) {
						
					}
				}
				// 服务器出现异常
				 @Override
				public void onFailure() {
					 // Marks the load as failed so NetReceiver retries once a connection is
					 // available.
					 nettag = true;
					 ToastCenterUtil.warningShowShort(getActivity(),
					 "服务器出现异常");
				}});
		}
	}

	/**
	 * Adds one inflated row per pair of products: item i fills the left half and item i+1, when
	 * present, the right half. Example: 5 items give rows at i = 0, 2 and 4, and the last row has
	 * only its left half set. Tapping a product image opens DetailPageActivity with that product's
	 * id.
	 */
	public void hotsale(final JSONArray lists, LinearLayout group) {
		LayoutInflater layoutInflater = this.getActivity().getLayoutInflater();
		for (int i = 0; i < lists.length(); i += 2) {

			final JSONObject sale0 = lists.optJSONObject(i);
			View view = layoutInflater.inflate(R.layout.layout_classifyhotadapter, group, false);

			TextView title0 = (TextView) view.findViewById(R.id.classify_sales_title);
			title0.setText(sale0.optString("title"));
			TextView price0 = (TextView) view.findViewById(R.id.classify_sales_price);
			// This plain text is replaced three lines below by the styled price.
			price0.setText("¥ " + sale0.optString("price"));
			Spannable s0 = new SpannableString("¥" + StringUtil.formateDouble(sale0.optString("price")));
			// Enlarges everything after the ¥ sign except the last two characters. For a formatted
			// price 12.50 the string ¥12.50 has length 6, so the span covers characters 1 to 3,
			// "12.", and "50" keeps its normal size.
			s0.setSpan(new RelativeSizeSpan(1.5f), 1, s0.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			price0.setText(s0);

			final ImageView niv0 = (ImageView) view.findViewById(R.id.classify_sales_pic);
			ImageLoader.getInstance().displayImage(sale0.optString("colorImage"), niv0, options);

			niv0.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), DetailPageActivity.class);
					intent.putExtra("childItemId", sale0.optString("id"));
					startActivity(intent);
				}
			});

			TextView shareprice0 = (TextView) view.findViewById(R.id.classify_share_price);
			TextView inventoryAmount0 = (TextView) view.findViewById(R.id.classify_inventoryAmount);

			// The share icon and share price are hidden for every product in this list.
			view.findViewById(R.id.classify_share_pic).setVisibility(View.GONE);
			inventoryAmount0.setText("库存:" + sale0.optString("inventoryAmount"));

			shareprice0.setVisibility(View.GONE);

			// On the last row of an odd count the right half is skipped, and its views keep their
			// layout defaults.
			if (i + 1 < lists.length()) {

				final JSONObject sale = lists.optJSONObject(i + 1);
				TextView title = (TextView) view.findViewById(R.id.classify_sales_title1);
				title.setText(sale.optString("title"));
				TextView price = (TextView) view.findViewById(R.id.classify_sales_price1);
				Spannable s = new SpannableString("¥" + StringUtil.formateDouble(sale.optString("price")));
				s.setSpan(new RelativeSizeSpan(1.5f), 1, s.length() - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				price.setText(s);

				final ImageView niv = (ImageView) view.findViewById(R.id.classify_sales_pic1);
				ImageLoader.getInstance().displayImage(sale.optString("colorImage"), niv, options);

				niv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), DetailPageActivity.class);
						intent.putExtra("childItemId", sale.optString("id"));
						startActivity(intent);
					}
				});

				TextView shareprice = (TextView) view.findViewById(R.id.classify_share_price1);
				TextView inventoryAmount = (TextView) view.findViewById(R.id.classify_inventoryAmount1);

				view.findViewById(R.id.classify_share_pic1).setVisibility(View.GONE);
				inventoryAmount.setText("库存:" + sale.optString("inventoryAmount"));
				shareprice.setVisibility(View.GONE);

			}
			// group here is the parameter, which hides the field of the same name, so rows go to
			// whichever layout the caller passed.
			group.addView(view);
		}

		// Runs after the loop, so the loader disappears even when there are no items.
		getActivity().findViewById(R.id.sort_loading_layout).setVisibility(View.GONE);
	}

	/**
	 * Registers for connectivity changes, then inflates the layout. The root is kept in
	 * contentView because group and groupTyre are looked up in it later, while the other views
	 * come from the activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A receiver left from an earlier view is unregistered first. The one registered here is
		// unregistered in onDestroy.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		receiver = new NetReceiver();
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(receiver, filter);
		contentView = inflater.inflate(R.layout.fragment_classify, container, false);
		return contentView;
	}

	/**
	 * Wires the header buttons once the activity's views exist, then starts the first-category
	 * request. group and groupTyre must be found here before any hot-product load, since
	 * getsalesInfo uses them without checks.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		head_name = (TextView) getActivity().findViewById(R.id.classify_headname);
		img_banner = (ImageView) getActivity().findViewById(R.id.classify_imagebanner);

		chexifind = (RelativeLayout) getActivity().findViewById(R.id.classify_chexifind);
		chexifind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SelectCarTypeActivity.class);
				intent.putExtra("firstid", firstid);
				// Request code 1. onActivityResult only passes the result on to the superclass.
				startActivityForResult(intent, 1);
			}
		});

		topsearch = (RelativeLayout) getActivity().findViewById(R.id.classify_topsearch);
		topsearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentAdvancedsearch = new Intent(getActivity(), AdvancedSearchActivity.class);
				startActivity(intentAdvancedsearch);
			}
		});

		getActivity().findViewById(R.id.classify_showall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ByHubTyreActivity.class);
				// Sends currentfirstid, which is still null if no first-level row has been tapped.
				intent.putExtra("firstid", currentfirstid);
				startActivity(intent);
			}
		});

		group = (LinearLayout) contentView.findViewById(R.id.hot_sales_classify);
		groupTyre = (LinearLayout) contentView.findViewById(R.id.hottyre_sales_classify);

		getFirstClassify();
	}

	/**
	 * Loads the first-level categories with no query parameters. On status 0 it gives the array,
	 * this fragment and the banner view to FirstClassifyAdapter on the classify_first list;
	 * otherwise it shows the server's description.
	 */
	private void getFirstClassify() {
		String URL = "http://mobile.shop.example/appNewProduct/AppNewProduct!showAllFirstCategory";

		HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
		httpUtils.sendGETRequest(getActivity(), URL, null, new ICallBack() {
			
			@Override
			public void onSuccess(JSONObject jsonObject) {
				try {
					int status = jsonObject.optInt("status");
					if (status == 0) {
						JSONObject response = jsonObject.optJSONObject("response");
						JSONArray firstCategories = response.optJSONArray("firstCategories");
						ListView listView = (ListView) getActivity().findViewById(R.id.classify_first);
						listView.setAdapter(new FirstClassifyAdapter(getActivity(), firstCategories, SortFragment.this, img_banner));

						nettag = false;
					} else {
						// 请求失败原因
						String description = jsonObject.optString("description");
						 ToastCenterUtil.errorShowShort(getActivity(),description);
					}
				} catch (Exception e) {
				}
			}
			
			// 服务器出现异常
			@Override
			public void onFailure() {
				nettag = true;
				ToastCenterUtil.warningShowShort(getActivity(), "服务器出现异常");
			}
		});
	}

	// 点击一级目录
	public void onClickFirstClassify(View view) {
		// Clears the highlight on each row and highlights the tapped one before loading its
		// content. getChildCount counts only rows currently attached to the ListView, and each row
		// must be a RelativeLayout for the cast to succeed.
		ListView firstClassify = (ListView) getActivity().findViewById(R.id.classify_first);

		for (int i = 0; i < firstClassify.getChildCount(); i++) {
			RelativeLayout firstClassifyItem = (RelativeLayout) firstClassify.getChildAt(i);
			firstClassifyItem.setBackground(getResources().getDrawable(R.drawable.car_classify_brand_unselect));
		}

		view.setBackground(getResources().getDrawable(R.drawable.car_classify_brand_selected));
		getGoodsByFirst(view);
	}

	public void getGoodsByFirst(View view) {
		// Id and name are read from TextViews inside the tapped row, so the row layout must
		// contain the firstid and firstname views.
		TextView firstId = (TextView) view.findViewById(R.id.firstid);
		TextView firstName = (TextView) view.findViewById(R.id.firstname);

		currentfirstid = firstId.getText().toString();
		currentfirstname = firstName.getText().toString();
		head_name.setText(currentfirstname);

		// Ids 1 and 2 show the hot-product panel, and getsalesInfo then picks the group by name,
		// not by this id.
		if (currentfirstid.equals("1") || currentfirstid.equals("2")) {
			getActivity().findViewById(R.id.classify_change2).setVisibility(View.GONE);
			getActivity().findViewById(R.id.classify_change).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.hot_sales_classify).setVisibility(View.VISIBLE);
			getsalesInfo(currentfirstname);

		} else {
			// get ThirdClassify
			String url = "http://mobile.shop.example/appNewProduct/AppNewProduct!showAllSecondCategory";

			// Any other id requests the second-level categories of that first-level id.
			RequestParams params = new RequestParams();
			params.addParameter("firstid", currentfirstid);
			HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
			httpUtils.sendGETRequest(getActivity(), url, params, new ICallBack() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					try {
						int status = jsonObject.optInt("status");
						if (status == 0) {
							JSONObject response = jsonObject.optJSONObject("response");
							JSONArray data = response.optJSONArray("secondCategories");

							getActivity().findViewById(R.id.classify_change).setVisibility(View.GONE);
							getActivity().findViewById(R.id.hot_sales_classify).setVisibility(View.GONE);
							getActivity().findViewById(R.id.classify_change2).setVisibility(View.VISIBLE);
							MyGridView grid = (MyGridView) getActivity().findViewById(R.id.third_sales);

							// Cleared before refilling so entries from the previous category do
							// not stay in the grid. add(i, …) appends, because i always equals the
							// current size.
							mNameList.clear();
							mDrawableList.clear();
							mIdList.clear();

							for (int i = 0; i < data.length(); i++) {
								JSONObject category = data.optJSONObject(i);
								mNameList.add(i, category.optString("categoryName"));
								mDrawableList.add(i, category.optString("pddUrl"));
								mIdList.add(i, category.optString("categoryID"));
							}

							grid.setAdapter(new GridAdapter(SortFragment.this, getActivity(), mNameList, mDrawableList, mIdList));
						} else {
							// A non-zero status falls back to the hot-product panel for the
							// current name. With a name other than 轮毂 that fills groupTyre.
							getActivity().findViewById(R.id.classify_change2).setVisibility(View.GONE);
							getActivity().findViewById(R.id.classify_change).setVisibility(View.VISIBLE);
							getActivity().findViewById(R.id.hot_sales_classify).setVisibility(View.VISIBLE);
							getsalesInfo(currentfirstname);
						}

					} catch (Exception e) {

					}
				}

				// 服务器出现异常
				@Override
				public void onFailure() {
					// Marks the load as failed so NetReceiver retries on reconnect.
					nettag = true;
					ToastCenterUtil.warningShowShort(getActivity(), "服务器出现异常");
				}
			});
		}
	}

	/**
	 * Opens the product list for a second-level category. v is not read, and firstid comes from
	 * the last tapped first-level row.
	 */
	public void gridintent(View v, String secondid, String name) {
		Intent intent = new Intent(getActivity(), ByHubTyreActivity.class);
		intent.putExtra("firstid", currentfirstid);
		intent.putExtra("secondid", secondid);
		intent.putExtra("ThirdName", name);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 错误协议监听
	 */
	protected Response.ErrorListener errorListener() {

		// Builds a Volley error listener that marks the load as failed. It shows a toast only for
		// a timeout or an HTTP 500 response; other errors only set nettag.
		return new Response.ErrorListener() {
			public void onErrorResponse(VolleyError volleyError) {
				try {
					nettag = true;
					if (volleyError instanceof TimeoutError) {
						ToastCenterUtil.warningShowShort(getActivity(), "网络请求超时");
					} else if ((volleyError.networkResponse != null) && (500 == volleyError.networkResponse.statusCode)) {
						ToastCenterUtil.warningShowShort(getActivity(), "服务器出现异常");
					}
				} catch (Exception e) {

				}
			}
		};
	}

	// 断网重连后获取网络状态
	public class NetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast reaches this method, but it reloads only when a network
			// is available and nettag is set. A category already cached through firstHub or
			// firstTyre is just shown again, without a new request.
			if (SystemUtil.isNetworkAvailable(getActivity())) {

				if (nettag) {
					getFirstClassify();
					getsalesInfo(currentfirstname);
				}
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// receiver is set in onCreateView, so this undoes the registration made there.
		if (receiver != null)
			getActivity().unregisterReceiver(receiver);
		// Only asks the runtime for a collection; it may not run one.
		System.gc();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
