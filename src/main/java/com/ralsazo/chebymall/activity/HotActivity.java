/*
 * Shows a promotions web page in a WebView, loaded from base_url plus a fixed path with JavaScript
 * enabled. Links whose URL contains "activities" are caught and handed to skipPage, which picks a
 * native screen by substrings in the URL and passes along the "id=" value. An add-to-cart link
 * goes to addToShoppingCar. That method merges the item into a JSON cart kept in SharedPreferences
 * when no customer id is saved, and sends a GET request to the cart endpoint when one is. The back
 * key walks back through the WebView history before it leaves the activity, and the WebView is
 * destroyed with the activity.
 */
package com.ralsazo.chebymall.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.MyServiceNum;
import com.ralsazo.chebymall.model.MySubService;
import com.ralsazo.chebymall.util.StringUtil;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.coupon.activity.CouponActivity;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.process.RequestParams;
import com.ralsazo.request.HttpVolleyChebyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Per-service counts that addToShoppingCar copies into a cart entry's services array. While it
	 * is empty, a new entry gets an empty services array.
	 */
	private ArrayList<MyServiceNum> mySubServiceNums = new ArrayList<MyServiceNum>();// 服务各种类的数量
	private ArrayList<MySubService> mySubServices = new ArrayList<MySubService>();// 服务种类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hot);
		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title_textView = (TextView) findViewById(R.id.title_muddle_text);
		title_textView.setText("热门活动");
		webView = (WebView) findViewById(R.id.webView);
		// 支持javascript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.base_url)
				+ "hotActivity/hotActivity!outingCool");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the link itself. Only URLs
				// containing "activities" are routed natively, and every other link loads inside
				// the page.
				boolean web = false;
				if (url.contains("activities")) {
					web = true;
					skipPage(url);
				}

				return web;

			}
		});

	}

	/**
	 * Matching is by substring, and the first match wins, in this order: forum, FlashSales or
	 * item, coupon, store, maintenance, addShoppingCart. Any exception is logged, a toast is
	 * shown and nothing opens.
	 */
	private void skipPage(String url) {
		try {
			// Stays null when the URL has no "id=", and the extras then carry null.
			String id = null;
			if (url.contains("id=")) {
				// Takes the text after the first "id=" up to the next "&". For example,
				// "x?id=12&t=1" gives "12".
				String[] result = url.split("id=");
				// If the URL ends right after "id=", split drops the empty tail, so result[1]
				// throws and the catch below shows the failure toast.
				id = result[1].split("&")[0];
			}
			if (url.contains("forum")) {
				Intent intent = new Intent(getApplicationContext(),
						TopicDetialActivity.class);
				intent.putExtra("tid",id );
				startActivity(intent);
			
			} else if (url.contains("FlashSales") || url.contains("item")) {
				Intent intent = new Intent(getApplicationContext(),
						DetailPageActivity.class);
				intent.putExtra("childItemId", id);
				startActivity(intent);

			} else if (url.contains("coupon")) {
				Intent intent = new Intent(getApplicationContext(),
						CouponActivity.class);
				intent.putExtra("classification", "my");
				String customerId = SystemUtil.getCustomerID(this);
				// An empty customer id means no one is logged in, so the coupon screen is not
				// opened.
				if ("".equals(customerId)) {
					StringUtil.showToast(this, "请先登录");
					return;
				}
				// A customer id that is not numeric makes parseInt throw, and the outer catch
				// turns that into the failure toast.
				intent.putExtra("user_id", Integer.parseInt(customerId));
				startActivity(intent);
				
			} else if (url.contains("store")) {
				Intent intent = new Intent(getApplicationContext(),
						StoreIndexActivity.class);
				intent.putExtra("storeId", id);
				startActivity(intent);
			} else if (url.contains("maintenance")) {
                // 不做处理
			} 
			else //添加购物车
			if(url.contains("addShoppingCart"))
			{
			addToShoppingCar(id);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringUtil.showToast(this, "页面打开失败");
		}
	}

	/**
	 * 判断是否登陆状态：1. 登陆，请求加入购物车接口，成功后刷新显示的购物车商品数量；
	 * 2. 未登陆，将商品信息保存到本地购物车数据中
	 *
	 */
	public void addToShoppingCar(String childItemId) {
		// As in skipPage, an empty customer id selects the local-cart branch and any other value
		// selects the server request.
		String custId = SystemUtil.getCustomerID(this);
		try {
			if ("".equals(custId)) {// 未登陆状态
				SharedPreferences preferences = getSharedPreferences(
						"localCartData", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();

				// The default "[]" means that on first use the cart parses to an empty array and
				// the item is added as a new entry.
				String cartChildItemArr = preferences.getString(
						"cartChildItemArr", "[]");// 获取已保存的购物车数据
				JSONArray childItemArr = new JSONArray(cartChildItemArr);
				LogUtils.i("加入前", cartChildItemArr.toString());

				// The index is declared outside the loop so that the check after it can tell a
				// match from no match. A break leaves i below the length, and a full pass ends
				// with i equal to the length.
				int i = 0;
				for (; i < childItemArr.length(); i++) {
					JSONObject jsonObject = childItemArr.optJSONObject(i);
					String id = jsonObject.optString("childId");
					if (!childItemId.equals(id)) {
						continue;
					}
					int chidItemAmount = jsonObject.optInt("childItemAmount");// 获取子件数量

					chidItemAmount += 1;// 子件数量加1

					JSONArray sl = jsonObject.optJSONArray("services");// 获取服务列表
					LogUtils.i("解析", sl.toString());
					// When the stored entry has more than one service, amounts are added onto
					// entries with a matching serviceId. With one or no stored services, the
					// counts are appended as new service objects instead of being merged.
					if (sl.length() > 1) {// 如果有服务
						for (int l = 0; l < sl.length(); l++) {
							JSONObject ser = sl.optJSONObject(l);
							int serviceId = ser.optInt("serviceId");// 获取服务种类id
							int serviceAmount = ser.optInt("serviceAmount");// 获取各服务种类数量

							// 遍历我的服务购物集合
							if (mySubServiceNums.isEmpty()) {

							} else {
								for (int k = 0; k < mySubServices.size(); k++) {
									MyServiceNum pm = mySubServiceNums.get(k);
									int sid = pm.getId();// 服务种类的id
									if (sid == serviceId) {
										int count = pm.getNum();// 对应服务种类的数量
										ser.put("serviceAmount", count
												+ serviceAmount);// 服务种类的数量相加
									}
								}
							}
						}

					}
					else if (mySubServiceNums.isEmpty()) {

					} else {
						for (int k = 0; k < mySubServices.size(); k++) {
							MyServiceNum pm = mySubServiceNums.get(k);
							JSONObject ser = new JSONObject();
							int sid = pm.getId();// 服务种类的id
							int count = pm.getNum();// 对应服务种类的数量
							ser.put("serviceAmount", count);
							ser.put("serviceId", sid);
							sl.put(ser);
						}
					}
					// The incremented count is written back into the same JSONObject held by
					// childItemArr, so the array saved below already contains it. For example, a
					// stored amount of 2 becomes 3.
					jsonObject.put("childItemAmount", chidItemAmount);
					break;
				}
				if (i == childItemArr.length()) {//购物车中无相同商品
					// A new entry looks like {"childId":"12","childItemAmount":1,"services":[]}
					// when there are no service counts.
					JSONObject childItem = new JSONObject();
					childItem.put("childId", childItemId);
					childItem.put("childItemAmount", 1);
					// 保存服务种类数量
					JSONArray services = new JSONArray();

					if (mySubServiceNums.size() <= 0) {
					} else {
						for (int j = 0; j < mySubServiceNums.size(); j++) {
							MyServiceNum pm = mySubServiceNums.get(j);
							JSONObject service = new JSONObject();
							service.put("serviceId", pm.getId());
							service.put("serviceAmount", pm.getNum());
							services.put(service);
						}
					}

					childItem.put("services", services);
					childItemArr.put(childItem);
				}

				editor.putString("cartChildItemArr", childItemArr.toString());// 更新本地购物车数据
				// apply writes to disk in the background, but the in-memory preferences are
				// updated at once. That is why the read just below already sees the new cart
				// string.
				editor.apply();
				StringUtil.showToast(this, "成功添加至购物车!");
				String cartChildItemArr1 = preferences.getString(
						"cartChildItemArr", "[]");// 获取已保存的购物车数据
				LogUtils.i("加入后", cartChildItemArr1);
			} else {// 登陆状态 :请求对应网络接口
				// The logged-in path always asks the server to add a quantity of 1 for this
				// product in the customer's current area.
				RequestParams params = new RequestParams();
				params.addParameter("custid", custId);
				params.addParameter("areaid", "" + SystemUtil.getAreaID(getApplicationContext()));
				params.addParameter("productid", childItemId);
				params.addParameter("productamount", "1");
				HttpVolleyChebyUtils httpUtils = new HttpVolleyChebyUtils();
				httpUtils.sendGETRequest(
						HotActivity.this,
						getString(R.string.base_url)
								+ "appNewCart/AppNewCart!addCartAfterLogin",
						params, new ICallBack() {
							@Override
							public void onSuccess(JSONObject jsonObject) {
								LogUtils.i("加入购物车", jsonObject.toString());
								// Status 0 means success, and "response" then holds the cart total
								// shown in the cartNum view. Any other status shows the server's
								// description text.
								int status = jsonObject.optInt("status");
								if (status == 0) {
									StringUtil.showToast(HotActivity.this, "成功添加至购物车!");
									String amountAll = jsonObject
											.optString("response");
	                             TextView cartNum=(TextView)findViewById(R.id.cartNum);
	                             cartNum.setText(amountAll);
								} else {
									String description = jsonObject
											.optString("description");
									StringUtil.showToast(HotActivity.this,
											description);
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

	// 设置返回键的功能，需要重写方法
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history, and only when there is none does the
		// activity handle the key and close.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is cleared, including files on disk, while the WebView is still usable, and
		// only then is it destroyed.
		webView.clearCache(true);
		webView.destroy();
	}
}
