package com.ralsazo.chebymall.fragment;

import static com.ralsazo.testsupport.LocalServer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.CustomerCouponActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.GenerateOrderActivity;
import com.ralsazo.chebymall.activity.HotsaleActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.SelectableCouponActivity;
import com.ralsazo.chebymall.activity.SubCouponActivity;
import com.ralsazo.chebymall.activity.SubPlanActivity;
import com.ralsazo.chebymall.model.Coupon;
import com.ralsazo.chebymall.model.ProPlan;
import com.ralsazo.chebymall.util.FreshUtil;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.http.model.TokenInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart tab (ShoppingcartFragment): Main > 购物车. A guest's cart lives in the preferences
 * (localCartData/cartChildItemArr) and the server prices it (addCartWithoutLogin).
 */
@RunWith(RobolectricTestRunner.class)
public class ShoppingCartJobsTest {

	/** A hub with one installation taken, a tyre without. */
	static final String GUEST_CART = "[{\"childId\":\"20001\",\"childItemAmount\":2,\"services\":[{\"serviceId\":901,\"serviceAmount\":1}]},"
			+ "{\"childId\":\"30001\",\"childItemAmount\":1,\"services\":[]}]";

	private ActivityController<MainActivity> main;
	MainActivity a;
	LinearLayout body;

	@Before
	public void startServer() {
		LocalServer.start();
		// the cart's cache flags are process-wide; a new app starts with them cleared
		FreshUtil.setIsReCreated(true);
		FreshUtil.setLeftResumeTime(0);
	}

	@After
	public void close() throws Exception {
		LocalServer.settled();
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	static SharedPreferences localCart() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("localCartData", 0);
	}

	/** MainActivity (from its intent), its cart tab tapped, until the cart shows the number of shops. */
	void openCart(Intent intent, int shops) throws Exception {
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		a = main.get();
		a.findViewById(R.id.shopping_cart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		body = (LinearLayout) a.findViewById(R.id.cart_body);
		assertTrue(run(() -> body.getChildCount() == shops && a.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
		// the tab asks twice (created, then resumed): let the second answer land before rows are tapped
		settle();
		assertTrue(body.getChildCount() == shops);
		started();
	}

	/** Some more time for the answers still under way (the cart is asked for twice on a reload). */
	static void settle() throws Exception {
		long settled = System.currentTimeMillis() + 600;
		run(() -> System.currentTimeMillis() > settled);
	}

	void openCart(int shops) throws Exception {
		openCart(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), shops);
	}

	/** The n-th goods row of the shop. */
	LinearLayout goods(int shop, int n) {
		return (LinearLayout) ((ViewGroup) body.getChildAt(shop).findViewById(R.id.ll_shoppingcart_goods)).getChildAt(n);
	}

	/** The goods row's k-th service row. */
	static LinearLayout service(LinearLayout goods, int k) {
		return (LinearLayout) goods.getChildAt(2 + k);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String total() {
		return text(a.getWindow().getDecorView(), R.id.tv_sum_totle);
	}

	Intent started() {
		Intent last = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	/** Taps a button of the dialog in front. */
	static void tapDialog(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// MC-16: a guest's local cart comes back priced by shop, goods with their services, all chosen
	@Test
	public void guestCartShowsByShopWithServicesAndTotal() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		assertEquals("车宝自营店", text(body.getChildAt(0), R.id.tv_shoppingcart_shop_name));
		assertEquals("京南轮胎店", text(body.getChildAt(1), R.id.tv_shoppingcart_shop_name));
		LinearLayout hub = goods(0, 0);
		assertEquals("17寸铝合金轮毂", text(hub, R.id.tv_goods_title));
		assertEquals("2", text(hub, R.id.product_num));
		assertEquals("1798.00", text(hub, R.id.tv_goods_totle_price));
		assertEquals("[轮毂安装]", text(service(hub, 0), R.id.tv_service_name));
		assertEquals("1", text(service(hub, 0), R.id.service_num));
		assertEquals("0", text(service(goods(1, 0), 0), R.id.service_num));
		assertEquals("2337.00", total());
		assertEquals("3", text(a.getWindow().getDecorView(), R.id.cartNum));
		assertEquals(View.VISIBLE, a.findViewById(R.id.didntLogin).getVisibility());
	}

	// MC-16: an empty local cart shows the empty view without asking the server
	@Test
	public void emptyGuestCartShowsTheEmptyView() throws Exception {
		openCart(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.showWhenCartEmpty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.cart_buttom).getVisibility());
		assertEquals("0", text(a.getWindow().getDecorView(), R.id.cartNum));
	}

	// MC-17: a guest's +/- change the local cart, the row's price, the total and the badge
	@Test
	public void guestPlusAndMinusChangeTheLocalCart() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		LinearLayout tyre = goods(1, 0);
		tyre.findViewById(R.id.plusProduct).performClick();
		assertEquals("2", text(tyre, R.id.product_num));
		assertEquals("918.00", text(tyre, R.id.tv_goods_totle_price));
		assertEquals("2796.00", total());
		assertEquals("4", text(a.getWindow().getDecorView(), R.id.cartNum));
		assertEquals("2", new JSONArray(localCart().getString("cartChildItemArr", "")).getJSONObject(1).optString("childItemAmount"));
		LinearLayout hub = goods(0, 0);
		hub.findViewById(R.id.minusProduct).performClick();
		assertEquals("1", text(hub, R.id.product_num));
		assertFalse(hub.findViewById(R.id.minusProduct).isEnabled());
		assertFalse("no more installations than goods", service(hub, 0).findViewById(R.id.plusService).isEnabled());
	}

	// MC-17: a service never outnumbers its goods: + stops at the goods' number
	@Test
	public void guestServiceStopsAtTheGoodsNumber() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		LinearLayout install = service(goods(0, 0), 0);
		install.findViewById(R.id.plusService).performClick();
		assertEquals("2", text(install, R.id.service_num));
		assertEquals("160.00", text(install, R.id.tv_service_price));
		assertFalse(install.findViewById(R.id.plusService).isEnabled());
		assertEquals(2, new JSONArray(localCart().getString("cartChildItemArr", "")).getJSONObject(0)
				.getJSONArray("services").getJSONObject(0).getInt("serviceAmount"));
		assertEquals("2417.00", total());
	}

	// MC-17: a typed number is cut to the shop's maxAmount, or to the stock where there is none
	@Test
	public void typedNumberIsCutToMaxAmountOrStock() throws Exception {
		localCart().edit().putString("cartChildItemArr", "[{\"childId\":\"20002\",\"childItemAmount\":1,\"services\":[]},"
				+ "{\"childId\":\"20003\",\"childItemAmount\":1,\"services\":[]}]").commit();
		openCart(2);
		LinearLayout forged = goods(0, 0);
		type(forged, "9");
		assertEquals("2", text(forged, R.id.product_num));
		assertEquals("最大数量", text(forged, R.id.tv_out_invoice));
		assertFalse(forged.findViewById(R.id.plusProduct).isEnabled());
		LinearLayout steel = goods(1, 0);
		type(steel, "100");
		assertEquals("40", text(steel, R.id.product_num));
		assertEquals("已达库存", text(steel, R.id.tv_out_invoice));
		assertEquals("40", new JSONArray(localCart().getString("cartChildItemArr", "")).getJSONObject(1).optString("childItemAmount"));
	}

	// MC-17: a typed number below a service's number brings the service down to it
	@Test
	public void typedNumberBringsTheServiceDownToIt() throws Exception {
		localCart().edit().putString("cartChildItemArr", "[{\"childId\":\"20001\",\"childItemAmount\":3,"
				+ "\"services\":[{\"serviceId\":901,\"serviceAmount\":3}]}]").commit();
		openCart(1);
		LinearLayout hub = goods(0, 0);
		type(hub, "1");
		assertEquals("1", text(hub, R.id.product_num));
		assertEquals("1", text(service(hub, 0), R.id.service_num));
		assertEquals(1, new JSONArray(localCart().getString("cartChildItemArr", "")).getJSONObject(0)
				.getJSONArray("services").getJSONObject(0).getInt("serviceAmount"));
	}

	/** Taps the goods' number and types a new one into the dialog. */
	static void type(LinearLayout goods, String number) {
		goods.findViewById(R.id.product_num).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_msg)).setText(number);
		d.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// MC-18: a goods' check leaves the total; edit mode clears every check; leaving the tab ends it
	@Test
	public void checksEditModeAndTotal() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		goods(1, 0).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		assertEquals("1878.00", total());
		assertFalse(((android.widget.CheckBox) a.findViewById(R.id.selectAll)).isChecked());
		TextView edit = (TextView) a.findViewById(R.id.title_right_button);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.showWhenEditable).getVisibility());
		assertEquals("0.00", total());
		a.findViewById(R.id.selectAllView).performClick();
		assertEquals("2337.00", total());
		a.findViewById(R.id.home_page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.showWhenUnEditable).getVisibility());
	}

	// MC-19: a guest deletes the checked goods from the local cart
	@Test
	public void guestDeletesCheckedGoods() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		a.findViewById(R.id.title_right_button).performClick();
		goods(1, 0).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		a.findViewById(R.id.delete).performClick();
		tapDialog(R.id.dialog_ok);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		JSONArray left = new JSONArray(localCart().getString("cartChildItemArr", ""));
		assertEquals(1, left.length());
		assertEquals("20001", left.getJSONObject(0).getString("childId"));
		assertTrue(run(() -> body.getChildCount() == 1));
	}

	// MC-19: deleting with nothing checked only says so
	@Test
	public void deleteWithNothingCheckedSaysSo() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		a.findViewById(R.id.title_right_button).performClick();
		a.findViewById(R.id.delete).performClick();
		assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());
		assertEquals(2, new JSONArray(localCart().getString("cartChildItemArr", "")).length());
	}

	// MC-20: a guest who moves goods to the favourites is sent to log in
	@Test
	public void guestMovingToFavouritesLogsInFirst() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		a.findViewById(R.id.title_right_button).performClick();
		a.findViewById(R.id.mark).performClick();
		started();
		tapDialog(R.id.dialog_ok);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	// MC-21: the area picker stores the district and reloads: Haidian's shop 1 does not install
	@Test
	public void pickedAreaIsStoredAndPricesTheCart() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		a.findViewById(R.id.selectArea).performClick();
		View picker = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		View district = ((ViewGroup) picker.findViewById(R.id.optionspicker)).getChildAt(2);
		drag(district, 7);
		picker.findViewById(R.id.btnSubmit).performClick();
		assertEquals("北京市  市辖区  海淀区", text(a.getWindow().getDecorView(), R.id.selectArea));
		assertEquals("110108", a.getSharedPreferences("defaultArea", 0).getString("defaultAreaId", ""));
		assertTrue(run(() -> body.getChildCount() == 2 && service(goods(0, 0), 0) != null
				&& service(goods(0, 0), 0).findViewById(R.id.tv_not_support_service).getVisibility() == View.VISIBLE));
		assertEquals(View.INVISIBLE, service(goods(1, 0), 0).findViewById(R.id.tv_not_support_service).getVisibility());
	}

	/** A finger moves the wheel up by that many rows. */
	public static void drag(View wheel, int rows) {
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		for (int i = 1; i <= rows; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 500 - i * row, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + rows + 1, MotionEvent.ACTION_UP, 10, 500 - rows * row, 0));
	}

	// MC-21: the back key closes the picker and stays on the cart; an area handed back to MainActivity (by the order screen) is used
	@Test
	public void backClosesThePickerAndAnAreaFromTheIntentIsUsed() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		main.newIntent(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("areaId", "110108").putExtra("area", "北京市 海淀区"));
		main.pause().resume();
		assertEquals("北京市 海淀区", text(a.getWindow().getDecorView(), R.id.selectArea));
		assertTrue(run(() -> service(goods(0, 0), 0).findViewById(R.id.tv_not_support_service).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.selectArea).performClick();
		assertTrue(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(shadowOf(a.getApplication()).getLatestPopupWindow().isShowing());
		assertEquals(View.VISIBLE, a.findViewById(R.id.cart_body).getVisibility());
	}

	// MC-22: a shop's coupons and plans open their lists; a guest who takes a coupon is sent to log in
	@Test
	@SuppressWarnings("unchecked")
	public void couponsAndPlansOpenTheirLists() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		assertEquals("", text(body.getChildAt(1), R.id.tv_coupon));
		body.getChildAt(0).findViewById(R.id.tv_coupon).performClick();
		Intent coupons = started();
		assertEquals(SubCouponActivity.class.getName(), coupons.getComponent().getClassName());
		ArrayList<Coupon> list = (ArrayList<Coupon>) coupons.getSerializableExtra("couponlist");
		assertEquals(2, list.size());
		assertEquals("501", list.get(0).getId());
		assertEquals("50", list.get(0).getValue());
		assertEquals("0.9", list.get(1).getValue());
		shadowOf(a).receiveResult(coupons, 0, new Intent().putExtra("id", "501"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		body.getChildAt(0).findViewById(R.id.tv_plan).performClick();
		Intent plans = started();
		assertEquals(SubPlanActivity.class.getName(), plans.getComponent().getClassName());
		assertEquals("机油满两桶包邮", ((ArrayList<ProPlan>) plans.getSerializableExtra("planlist")).get(1).getDescription());
	}

	// MC-23: a guest's checkout asks for the login
	@Test
	public void guestCheckoutAsksForLogin() throws Exception {
		localCart().edit().putString("cartChildItemArr", GUEST_CART).commit();
		openCart(2);
		started();
		a.findViewById(R.id.toGenerateOrder).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	// MC-24: the recommended goods under the cart, best sellers first; a picture opens its goods
	@Test
	public void recommendedGoodsUnderTheCart() throws Exception {
		openCart(0);
		LinearLayout hot = (LinearLayout) a.findViewById(R.id.hot_sales_cart_more);
		assertTrue(run(() -> hot.getChildCount() == 3));
		assertEquals("京南轮胎店", text(hot.getChildAt(0), R.id.sale_storeName0));
		assertEquals("225/45R17 94W 运动操控型", text(hot.getChildAt(0), R.id.sale_desc));
		started();
		hot.getChildAt(0).findViewById(R.id.sale_img0).performClick();
		Intent detail = started();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("30001", detail.getStringExtra("childItemId"));
		a.findViewById(R.id.shoppingcart_more_sales).performClick();
		assertEquals(HotsaleActivity.class.getName(), started().getComponent().getClassName());
	}

	// MC-16: a logged-in user's cart comes from the server by shop; an off-shelf good is marked
	@Test
	public void loggedInCartComesFromTheServer() throws Exception {
		MallLogin.as("13816000001", "123456");
		openCart(2);
		assertEquals(View.GONE, a.findViewById(R.id.didntLogin).getVisibility());
		assertEquals(3, ((ViewGroup) body.getChildAt(0).findViewById(R.id.ll_shoppingcart_goods)).getChildCount());
		assertEquals("全合成机油 4L", text(goods(0, 1), R.id.tv_goods_title));
		assertEquals(View.VISIBLE, goods(0, 2).findViewById(R.id.iv_goods_xiajia).getVisibility());
		assertEquals("1836.00", text(goods(1, 0), R.id.tv_goods_totle_price));
		assertEquals("4077.00", total());
		assertTrue(run(() -> "8".equals(text(a.getWindow().getDecorView(), R.id.cartNum))));
	}

	// MC-16: a token the server does not know gets its "log in again" answer, shown as a toast
	@Test
	public void cartWithAStaleTokenSaysLogInAgain() throws Exception {
		MallLogin.as("13816000001", "123456");
		AppAplication.getInstance().setToken(new TokenInfo("stale", "stale", "", ""));
		main = Robolectric.buildActivity(MainActivity.class).setup();
		a = main.get();
		a.findViewById(R.id.shopping_cart).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(run(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.cart_body)).getChildCount());
	}

	// MC-16: the login merges the guest's local cart into the server's and clears it
	@Test
	public void loginMergesTheLocalCart() throws Exception {
		localCart().edit().putString("cartChildItemArr", "[{\"childId\":\"30001\",\"childItemAmount\":2,\"services\":[]},"
				+ "{\"childId\":\"20003\",\"childItemAmount\":1,\"services\":[]}]").commit();
		MallLogin.as("13816000003", "123456");
		assertTrue(run(() -> LocalServer.row("carts", "cartDetailId", "1621").getInt("amount") == 3));
		assertTrue(run(() -> "[]".equals(localCart().getString("cartChildItemArr", "[]"))));
		openCart(2);
		assertEquals("16寸钢圈", text(goods(1, 0), R.id.tv_goods_title));
		assertEquals("3", text(goods(0, 0), R.id.product_num));
	}

	// MC-17: a logged-in +/- changes the server's row; the shop's maxAmount stops +; a service follows
	@Test
	public void loggedInQuantitiesChangeTheServersCart() throws Exception {
		MallLogin.as("13816000002", "123456");
		openCart(2);
		LinearLayout tyre = goods(1, 0);
		tyre.findViewById(R.id.plusProduct).performClick();
		assertTrue(run(() -> "2367.00".equals(text(tyre, R.id.tv_goods_totle_price))));
		assertEquals(3, LocalServer.row("carts", "cartDetailId", "1612").getInt("amount"));
		LinearLayout forged = goods(0, 0);
		forged.findViewById(R.id.plusProduct).performClick();
		assertTrue(run(() -> "5160.00".equals(text(forged, R.id.tv_goods_totle_price))));
		assertEquals("最大数量", text(forged, R.id.tv_out_invoice));
		assertFalse(forged.findViewById(R.id.plusProduct).isEnabled());
		LinearLayout install = service(forged, 0);
		install.findViewById(R.id.plusService).performClick();
		assertTrue(run(() -> "160.00".equals(text(install, R.id.tv_service_price))));
		assertFalse(install.findViewById(R.id.plusService).isEnabled());
		assertTrue(LocalServer.overHttps("/appNewCart/AppNewCart!changeCartNum"));
		assertEquals(2, LocalServer.row("carts", "cartDetailId", "1611").getJSONArray("services").getJSONObject(0)
				.getInt("serviceAmount"));
	}

	// MC-19: a logged-in user's checked goods leave the server's cart
	@Test
	public void loggedInDeleteRemovesTheServersRow() throws Exception {
		MallLogin.as("13816000004", "123456");
		openCart(2);
		assertEquals("超出库存", text(goods(1, 0), R.id.tv_out_invoice));
		a.findViewById(R.id.title_right_button).performClick();
		goods(1, 0).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		a.findViewById(R.id.delete).performClick();
		tapDialog(R.id.dialog_ok);
		assertTrue(run(() -> body.getChildCount() == 1 && a.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
		assertEquals(null, LocalServer.row("carts", "cartDetailId", "1632"));
		assertTrue(LocalServer.row("carts", "cartDetailId", "1631") != null);
	}

	// MC-20: checked goods go to the favourites and leave the cart; one already there is named
	@Test
	public void movingToFavouritesStoresAndRemoves() throws Exception {
		MallLogin.as("13816000005", "123456");
		openCart(2);
		a.findViewById(R.id.title_right_button).performClick();
		goods(0, 0).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		a.findViewById(R.id.mark).performClick();
		tapDialog(R.id.dialog_ok);
		assertTrue(run(() -> body.getChildCount() == 1 && a.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
		assertEquals(null, LocalServer.row("carts", "cartDetailId", "1641"));
		assertEquals("1605", LocalServer.row("collections", "chitemId", "31001").getString("custId"));
		settle();
		goods(0, 0).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		a.findViewById(R.id.mark).performClick();
		tapDialog(R.id.dialog_ok);
		assertTrue(run(() -> "有1件商品已在收藏夹中".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(run(() -> LocalServer.row("carts", "cartDetailId", "1642") == null));
	}

	// MC-22: a logged-in user takes a shop's coupon once; the second time the server says so
	@Test
	public void loggedInUserTakesACouponOnce() throws Exception {
		MallLogin.as("13816000001", "123456");
		openCart(2);
		body.getChildAt(0).findViewById(R.id.tv_coupon).performClick();
		Intent coupons = started();
		shadowOf(a).receiveResult(coupons, 0, new Intent().putExtra("id", "502"));
		assertTrue(run(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("1601", LocalServer.row("store_coupons_taken", "ruleId", "502").getString("custId"));
		body.getChildAt(0).findViewById(R.id.tv_coupon).performClick();
		shadowOf(a).receiveResult(started(), 0, new Intent().putExtra("id", "502"));
		assertTrue(run(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast())));

		// MA1-25: it is among my coupons
		CustomerCouponActivity mine = Robolectric.buildActivity(CustomerCouponActivity.class).setup().get();
		ViewGroup mineList = (ViewGroup) mine.findViewById(R.id.coupon_list);
		assertTrue(run(() -> mineList.getChildCount() == 1 && "全场九折".equals(text(mineList.getChildAt(0), R.id.coupon_type))));
		// MA3-22: the order's coupon chooser offers it; chosen, it takes its tenth of its shop's goods only (1798 + 318)
		GenerateOrderActivity order = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class).putExtra("cartDetailIdArr", "1601,1602,1603")).setup().get();
		assertTrue(run(() -> "1张可用".equals(text(order.getWindow().getDecorView(), R.id.enableCoupon))));
		order.selectCoupon(null);
		Intent toCoupons = shadowOf(order).getNextStartedActivityForResult().intent;
		SelectableCouponActivity chooser = Robolectric.buildActivity(SelectableCouponActivity.class, toCoupons).setup().get();
		View cell = ((ViewGroup) chooser.findViewById(R.id.couponContainer)).getChildAt(0);
		assertEquals("9", text(cell, R.id.coupon_price));
		cell.findViewById(R.id.coupon_bkg).performClick();
		chooser.findViewById(R.id.back).performClick();
		shadowOf(order).receiveResult(toCoupons, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertTrue(run(() -> "- ¥ 211.60".equals(text(order.getWindow().getDecorView(), R.id.discount))));
	}

	// MC-23: checkout refuses off-shelf goods; without them it opens the order with the chosen rows
	@Test
	public void checkoutRefusesOffShelfGoodsThenOpensTheOrder() throws Exception {
		MallLogin.as("13816000001", "123456");
		openCart(2);
		a.findViewById(R.id.toGenerateOrder).performClick();
		assertEquals("所选含有下架商品!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, started());
		goods(0, 2).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		a.findViewById(R.id.toGenerateOrder).performClick();
		Intent order = started();
		assertEquals(GenerateOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("1601,1602,1603", order.getStringExtra("cartDetailIdArr"));
	}

	// MC-23: goods with an installation the chosen area's shop does not offer cannot be ordered
	@Test
	public void checkoutRefusesAnInstallationTheAreaLacks() throws Exception {
		MallLogin.as("13816000001", "123456");
		RuntimeEnvironment.getApplication().getSharedPreferences("defaultArea", 0).edit()
				.putString("defaultAreaId", "110108").putString("defaultAreaName", "北京市  市辖区  海淀区").commit();
		openCart(2);
		assertTrue(run(() -> service(goods(0, 0), 0).findViewById(R.id.tv_not_support_service).getVisibility() == View.VISIBLE));
		goods(0, 2).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		a.findViewById(R.id.toGenerateOrder).performClick();
		assertEquals("所选含有不支持的服务!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, started());
		// the hub (its installation not offered) left out, the rest is ordered
		goods(0, 0).findViewById(R.id.iv_shoppingcart_check_goods).performClick();
		a.findViewById(R.id.toGenerateOrder).performClick();
		Intent order = started();
		assertTrue("no order opened; toast: " + ShadowToast.getTextOfLatestToast(), order != null);
		assertEquals("1602,1603", order.getStringExtra("cartDetailIdArr"));
	}
}
