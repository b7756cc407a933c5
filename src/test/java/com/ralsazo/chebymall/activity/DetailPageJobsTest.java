/*
 * Exercises the product page, DetailPageActivity, against the local server, which is started
 * before each test. The page helpers build it from a childItemId or from a given intent, then poll
 * until the body is shown and the stock, evaluation, store and freight texts are filled in,
 * because these arrive in separate loads. Tests read the page's text views, click its controls,
 * check the intents it starts through shadowOf and feed results back with receiveResult. Server
 * effects are checked with LocalServer.row and overHttps. Guest cases skip MallLogin, and the
 * car-fit cases write the selectedCar preferences before the page opens.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-34..38: the product page (DetailPageActivity, opened with childItemId by the sort, cart and
 * me tabs): what it shows, add to cart, collect, take a coupon, the stock notice and where it leads.
 * Seed: data/mall-product.json (goods 19001 hub of the self-run store, 19002 tyre out of stock,
 * 19003 tyre of a third-party store; customer 1906; 1910 has collected store 2).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailPageJobsTest {

	@Before
	public void start() {
		// Runs before each test, so every page load finds the seeded goods, stores and customers.
		LocalServer.start();
	}

	/** The page as a tab's row opens it, once the product, its stock and evaluations are in. */
	private static DetailPageActivity page(Intent intent) throws Exception {
		// Taking a whole intent lets a test reopen the page with the intent another screen
		// started, as the stock notice test does.
		DetailPageActivity a = Robolectric.buildActivity(DetailPageActivity.class, intent).setup().get();
		// All five conditions must hold together, because the body can become visible before the
		// stock, evaluations, store or freight have loaded.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.page_body).getVisibility() == View.VISIBLE
				&& !text(a, R.id.inveStatus).isEmpty() && !text(a, R.id.num_eva).isEmpty()
				&& !text(a, R.id.tv_shop_name).isEmpty() && !text(a, R.id.freight).isEmpty()));
		return a;
	}

	private static DetailPageActivity page(String childItemId) throws Exception {
		return page(new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class).putExtra("childItemId", childItemId));
	}

	// MA1-34: the server's product: title, prices, stock, install parameters, services, coupons, evaluations, store, freight
	@Test
	public void pageShowsTheServersProduct() throws Exception {
		// 19001 is the self-run store's hub, in stock, with one service and two coupons.
		DetailPageActivity a = page("19001");
		assertEquals("19寸旋压轮毂", text(a, R.id.brand_name));
		assertEquals("¥1200.00", text(a, R.id.price));
		assertEquals("¥1380.00", text(a, R.id.tv_normal_price));
		assertEquals("有货", text(a, R.id.inveStatus));
		assertEquals("8", text(a, R.id.inveAmount));
		assertEquals("19x8.5J", text(a, R.id.tv_guige));
		assertEquals("5x112", text(a, R.id.tv_pcd));
		assertEquals("适用于奥迪A4L/A6L 2019款起", text(a, R.id.carSerie));
		// No car has been chosen, so the car line shows the page's prompt.
		assertEquals("您暂未选任何车型", text(a, R.id.tv_car));
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.frg_service_list)).getChildCount());
		// Coupons load on their own, so this is polled even after page() has returned.
		assertTrue(LocalServer.until(() -> ((ViewGroup) a.findViewById(R.id.frg_coupon)).getChildCount() == 2));
		assertEquals("3", text(a, R.id.num_eva));
		assertEquals("4.0", text(a, R.id.avg_score));
		assertEquals("车宝自营店", text(a, R.id.tv_shop_name));
		// Freight is ¥ 0.00 under the default delivery mode named next.
		assertEquals("¥ 0.00", text(a, R.id.freight));
		assertEquals("普通快递", text(a, R.id.tv_select_deliver));
		// The self-run badge is shown only for the self-run store; 19003 checks that it is hidden
		// for a third-party store.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_isziying).getVisibility());
	}

	// MA1-34: with a car chosen, the page says whether the good fits it: by the good's cars list, by its fit text, or not
	@Test
	public void chosenCarIsToldWhetherTheGoodFits() throws Exception {
		// The chosen car is written to the selectedCar preferences before the page is built, so
		// the page's first load can read it; commit writes it at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE).edit().putString("carId", "5002").commit();
		DetailPageActivity a = page("20002");
		assertEquals("宝马 3系 2016款 320Li", text(a, R.id.tv_car));
		assertEquals("适配您的爱车", text(a, R.id.tv_not_suit));
		// With car 5002, good 20002 fits and 20001 does not. After the switch to 5001, 21001 fits
		// as well; together these cover the three outcomes the test comment names.
		assertEquals("可能不适配您的爱车", text(page("20001"), R.id.tv_not_suit));
		RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE).edit().putString("carId", "5001").commit();
		assertEquals("适配您的爱车", text(page("21001"), R.id.tv_not_suit));
	}

	// MA1-34: 我的车型 picks a car; back from the picker the page tells the fit, shows the car in plain text and each coupon once
	@Test
	public void carPickedOnThePageReloadsIt() throws Exception {
		DetailPageActivity a = page("20001");
		ViewGroup coupons = (ViewGroup) a.findViewById(R.id.frg_coupon);
		assertTrue(LocalServer.until(() -> coupons.getChildCount() == 2));
		((View) a.findViewById(R.id.tv_car).getParent()).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		CarPickerJobsTest.pick(Robolectric.buildActivity(SelectCarTypeActivity.class, picker).setup().get(), 2, "速腾", "2015", "2015款 1.4T");
		// The page gets RESULT_CANCELED with no data, yet the fit appears next, so the page does
		// not read the picked car from the result.
		shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertTrue(LocalServer.until(() -> "适配您的爱车".equals(text(a, R.id.tv_not_suit))));
		assertTrue(LocalServer.settled());
		// After the reload has settled there are still two coupons, so reloading does not add them
		// a second time.
		assertEquals(2, coupons.getChildCount());
		// The car is drawn in the same colour as the fit text, which is what "plain text" means in
		// the test comment.
		assertEquals(((TextView) a.findViewById(R.id.tv_not_suit)).getCurrentTextColor(), ((TextView) a.findViewById(R.id.tv_car)).getCurrentTextColor());
	}

	// MA1-34: an unknown product leaves the page loading with the server's reason on the reload button
	@Test
	public void unknownProductShowsTheServersReason() throws Exception {
		// 99999 is not seeded and the body never appears, so page() is not used here; the wait is
		// for the reason text on the reload button.
		DetailPageActivity a = Robolectric.buildActivity(DetailPageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class).putExtra("childItemId", "99999"))
				.setup().get();
		assertTrue(LocalServer.until(() -> "商品不存在".equals(text(a, R.id.reload_button))));
		assertEquals(View.VISIBLE, a.findViewById(R.id.reload_button).getVisibility());
	}

	// MA1-35: a logged-in customer's "add to cart" goes to the server's cart, and the count follows it
	@Test
	public void addToCartStoresTheRowOnTheServer() throws Exception {
		MallLogin.as("13800019006", "123456");
		DetailPageActivity a = page("19001");
		a.findViewById(R.id.addToCart).performClick();
		assertTrue(LocalServer.until(() -> "成功添加至购物车!".equals(ShadowToast.getTextOfLatestToast())));
		// The server's cart should gain one row for customer 1906, holding 19001 with amount 1.
		JSONObject row = LocalServer.row("carts", "custid", "1906");
		assertEquals("19001", row.getString("chitemId"));
		assertEquals(1, row.getInt("amount"));
		assertTrue(LocalServer.until(() -> "1".equals(text(a, R.id.cartNum))));
	}

	// MA1-35: a guest's goods go to the local cart, never beyond the stock
	@Test
	public void guestCartIsLocalAndKeptWithinTheStock() throws Exception {
		// No login, so each add goes to the local cart; the 8 clicks match the stock of 8 that the
		// first test shows.
		DetailPageActivity a = page("19001");
		for (int i = 0; i < 8; i++) {
			a.findViewById(R.id.addToCart).performClick();
		}
		assertEquals("8", text(a, R.id.cartNum));
		// The guest cart is a JSON array in the localCartData preferences; adding the same good
		// again raises its amount instead of adding an entry.
		JSONArray local = new JSONArray(RuntimeEnvironment.getApplication()
				.getSharedPreferences("localCartData", Context.MODE_PRIVATE).getString("cartChildItemArr", "[]"));
		assertEquals(1, local.length());
		assertEquals("19001", local.getJSONObject(0).getString("childId"));
		assertEquals(8, local.getJSONObject(0).getInt("childItemAmount"));
		// the hub's one service (none taken) is kept once, not once more for every add
		assertEquals(1, local.getJSONObject(0).getJSONArray("services").length());
		// A ninth add goes over the stock, so it is refused with a toast and the count stays at 8.
		a.findViewById(R.id.addToCart).performClick();
		assertEquals("此产品已在您购物车当中，已超出库存！", ShadowToast.getTextOfLatestToast());
		assertEquals("8", text(a, R.id.cartNum));
	}

	// MA1-36: collect, then uncollect: the server's collections follow; a guest is sent to the login
	@Test
	public void collectAndUncollect() throws Exception {
		DetailPageActivity guest = page("19003");
		((View) guest.findViewById(R.id.isCollected).getParent()).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

		MallLogin.as("13800019006", "123456");
		DetailPageActivity a = page("19003");
		View like = (View) a.findViewById(R.id.isCollected).getParent();
		like.performClick();
		assertTrue(LocalServer.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		JSONObject row = LocalServer.row("collections", "custId", "1906");
		assertEquals("19003", row.getString("chitemId"));
		// A collected product is stored with sort "P"; a collected store uses "S".
		assertEquals("P", row.getString("sort"));
		// The test waits until the control is clickable again before the second click, so the
		// uncollect is not sent while the first request is still running.
		assertTrue(LocalServer.until(like::isClickable));
		like.performClick();
		assertTrue(LocalServer.until(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(LocalServer.row("collections", "custId", "1906"));
	}

	// MA1-36: the product's store, collected, is uncollected from its page and collected again
	@Test
	public void storeIsUncollectedAndCollected() throws Exception {
		MallLogin.as("13800019010", "123456");
		DetailPageActivity a = page("19002");
		TextView state = (TextView) a.findViewById(R.id.tv_iscollected);
		// Customer 1910 already has store 2 in the seed, so the control starts in its uncollect
		// state. The texts start with a space and are matched exactly.
		assertTrue(LocalServer.until(() -> " 取消收藏".equals(state.getText().toString())));
		assertTrue(LocalServer.overHttps("/collect-checkCollect"));
		assertEquals("京南轮胎店", text(a, R.id.tv_shop_name));
		a.findViewById(R.id.ll_collect).performClick();
		assertTrue(LocalServer.until(() -> " 收藏店铺".equals(state.getText().toString())));
		assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
		assertTrue(LocalServer.overHttps("/collect-deleteCollect"));
		assertNull(LocalServer.row("collections", "custId", "1910"));
		a.findViewById(R.id.ll_collect).performClick();
		assertTrue(LocalServer.until(() -> " 取消收藏".equals(state.getText().toString())));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(LocalServer.overHttps("/collect-addCollectNew"));
		JSONObject row = LocalServer.row("collections", "custId", "1910");
		assertEquals("S", row.getString("sort"));
		// For a store the collection row keeps the store id, 2, in chitemId.
		assertEquals("2", row.getString("chitemId"));
	}

	// MA1-36: a coupon picked on the coupon sheet is taken once; a second time the server says why
	@Test
	public void couponIsTakenOnce() throws Exception {
		MallLogin.as("13800019006", "123456");
		DetailPageActivity a = page("19001");
		assertTrue(LocalServer.until(() -> ((ViewGroup) a.findViewById(R.id.frg_coupon)).getChildCount() == 2));
		a.findViewById(R.id.rl_coupon).performClick();
		Intent sheet = shadowOf(a).getNextStartedActivity();
		assertEquals(SubCouponActivity.class.getName(), sheet.getComponent().getClassName());
		// The coupon sheet receives the page's two coupons as a serializable list.
		assertEquals(2, ((java.util.List<?>) sheet.getSerializableExtra("couponlist")).size());
		// The page takes the coupon id from the result even under RESULT_CANCELED; the result code
		// is not what makes it claim the coupon.
		shadowOf(a).receiveResult(sheet, Activity.RESULT_CANCELED, new Intent().putExtra("id", "R1904"));
		assertTrue(LocalServer.until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/coupon-chooseCoupon"));
		JSONObject coupon = LocalServer.row("user_coupons", "custid", "1906");
		assertEquals("R1904", coupon.getString("ruleId"));
		// The stored coupon takes its rule and its value of 50 from rule R1904.
		assertEquals("50", coupon.getString("price"));

		a.findViewById(R.id.rl_coupon).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED,
				new Intent().putExtra("id", "R1904"));
		// A second claim of the same rule is refused by the server, and its reason is shown as the
		// toast.
		assertTrue(LocalServer.until(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast())));
	}

	// MA1-37: goods out of stock offer the stock notice; booked, the page offers to cancel it, which the server drops
	@Test
	public void stockNoticeIsBookedAndCancelled() throws Exception {
		MallLogin.as("13800019006", "123456");
		DetailPageActivity a = page("19002");
		// 19002 has no stock, so the add-to-cart button becomes the stock-notice button.
		assertEquals("无货", text(a, R.id.inveStatus));
		assertEquals("到货提醒", text(a, R.id.addToCart));
		a.findViewById(R.id.addToCart).performClick();
		Intent notice = shadowOf(a).getNextStartedActivity();
		assertEquals(StockNoticeActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("19002", notice.getStringExtra("productid"));
		assertEquals("1906", notice.getStringExtra("custid"));

		StockNoticeActivity n = Robolectric.buildActivity(StockNoticeActivity.class, notice).setup().get();
		((EditText) n.findViewById(R.id.et_phone)).setText("");
		((EditText) n.findViewById(R.id.et_mail)).setText("");
		n.findViewById(R.id.tv_ok).performClick();
		assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
		((EditText) n.findViewById(R.id.et_phone)).setText("13800019006");
		n.findViewById(R.id.tv_ok).performClick();
		// The single-element array lets the polling lambda keep the intent, since a captured local
		// must be effectively final.
		Intent[] back = new Intent[1];
		assertTrue(LocalServer.until(() -> (back[0] = shadowOf(n).getNextStartedActivity()) != null));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject booked = LocalServer.row("notifies", "custid", "1906");
		assertEquals("19002", booked.getString("productId"));
		assertEquals("13800019006", booked.getString("phone"));

		// The page is reopened from the intent the notice screen started, which should now offer
		// to cancel the booking.
		DetailPageActivity again = page(back[0]);
		assertEquals("取消提醒", text(again, R.id.addToCart));
		again.findViewById(R.id.addToCart).performClick();
		assertTrue(LocalServer.until(() -> "到货提醒".equals(text(again, R.id.addToCart))));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertNull(LocalServer.row("notifies", "custid", "1906"));
	}

	// MA1-38: share, attributes, delivery mode, evaluations, plans, car, store, cart, customer service (self-run: QQ; third party: contacts)
	@Test
	public void pageLeadsToShareAttributesDeliveryAndService() throws Exception {
		DetailPageActivity a = page("19001");
		// popView is the page's popup; its share entry starts ThirdShareActivity, with the item id
		// passed as orderNum.
		a.popView.findViewById(R.id.toSharePage).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ThirdShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("item", share.getStringExtra("shareType"));
		assertEquals("19001", share.getStringExtra("orderNum"));

		((View) a.findViewById(R.id.attribute).getParent()).performClick();
		Intent attributes = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectChilditemActivity.class.getName(), attributes.getComponent().getClassName());
		// The attributes screen receives price, stock, id and quantity as strings, with quantity
		// starting at "1".
		assertEquals("1200.00", attributes.getStringExtra("price"));
		assertEquals("8", attributes.getStringExtra("inventoryAmount"));
		assertEquals("19001", attributes.getStringExtra("chItemId"));
		assertEquals("1", attributes.getStringExtra("seletedNum"));

		a.findViewById(R.id.ll_deliver).performClick();
		Intent deliver = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectDeliverModeActivity.class.getName(), deliver.getComponent().getClassName());
		JSONArray modes = new JSONArray(deliver.getStringExtra("data"));
		assertEquals(2, modes.length());
		// The mode is fed back directly, and the page updates freight and delivery name at once,
		// with no polling.
		shadowOf(a).receiveResult(deliver, Activity.RESULT_OK,
				new Intent().putExtra("expressSelection", modes.getJSONObject(1).toString()));
		assertEquals("¥ 25.00", text(a, R.id.freight));
		assertEquals("顺丰速运", text(a, R.id.tv_select_deliver));

		((View) a.findViewById(R.id.num_eva).getParent()).performClick();
		Intent evaluations = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailPageEvaluateActivity.class.getName(), evaluations.getComponent().getClassName());
		assertEquals("19001", evaluations.getStringExtra("itemId"));
		DetailPageEvaluateActivity all = Robolectric.buildActivity(DetailPageEvaluateActivity.class, evaluations).setup().get();
		// The evaluations screen loads its own count; 全部3 matches the 3 on the product page.
		assertTrue(LocalServer.until(() -> "全部3".equals(text(all, R.id.tv_all))));
		assertEquals("3", text(a, R.id.num_eva));
		a.findViewById(R.id.rl_plan).performClick();
		assertEquals(SubPlanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		((View) a.findViewById(R.id.tv_car).getParent()).performClick();
		assertEquals(SelectCarTypeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.shop).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreIndexActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("1", store.getStringExtra("storeId"));
		a.findViewById(R.id.cart).performClick();
		Intent cart = shadowOf(a).getNextStartedActivity();
		// The cart button goes to MainActivity, tagged with source detailPage.
		assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals("detailPage", cart.getStringExtra("source"));

		// On a self-run product the service button copies the product link to the clipboard and
		// then reports that the chat client is missing, since none is installed under Robolectric.
		a.findViewById(R.id.kefu).performClick();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://mall.example/item?id=19001", clip.getText().toString());
		assertEquals("您的手机暂未安装QQ客户端", ShadowToast.getTextOfLatestToast());

		DetailPageActivity third = page("19003");
		assertEquals(View.GONE, third.findViewById(R.id.iv_isziying).getVisibility());
		// On a third-party product the same button opens CallOpinionActivity instead.
		third.findViewById(R.id.kefu).performClick();
		assertEquals(CallOpinionActivity.class.getName(),
				shadowOf(third).getNextStartedActivity().getComponent().getClassName());
	}
}
