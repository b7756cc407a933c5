/*
 * Drives the two pickers the order screen opens, the promotion-plan list and the coupon chooser,
 * through Robolectric against the local server, checking which rows each shows and what it hands
 * back in its result intent. The plan tests build their request with plans, log a customer in,
 * then read the usable and unusable containers once the server's rows are in; the coupon tests
 * build their list locally with coupons and need no login. Two tests go through
 * GenerateOrderActivity itself: they take the intent it starts for a result, run the picker on it
 * and, for the plan, feed the picker's result back and check how the order is priced and stored.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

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

/** MA3-21 promotion plan (SelectPromotionPlanActivity) and MA3-22 coupon chooser (SelectableCouponActivity), both GenerateOrderActivity's pickers. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutSheetsJobsTest {

	/**
	 * Each test gets a freshly started local server before it logs in or builds a screen.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/**
	 * Builds the extras the plan screen starts with. The amount goes in as productNum and, with
	 * hasSelectedCoupon, decides which plans the tests expect to be usable: with "1" one plan is
	 * usable and one is not, with "2" both are usable, and with a coupon chosen neither is.
	 */
	private static Intent plans(String amount, boolean hasSelectedCoupon) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectPromotionPlanActivity.class);
		i.putExtra("areaId", "110101");
		i.putExtra("childItemId", "22001");
		i.putExtra("productCategory", "2201");
		i.putExtra("productNum", amount);
		i.putExtra("serviceNum", "0");
		i.putExtra("warehouseCode", "BJ01");
		i.putExtra("promotionPlanId", "");
		i.putExtra("hasSelectedCoupon", hasSelectedCoupon);
		return i;
	}

	// MA3-21: the order's goods get the plans made for them; a usable one is picked and handed back with its text
	@Test
	public void usablePlanIsPickedAndHandedBack() throws Exception {
		MallLogin.as("13800022005", "123456");
		SelectPromotionPlanActivity a = Robolectric.buildActivity(SelectPromotionPlanActivity.class, plans("1", false)).setup().get();
		LinearLayout usable = (LinearLayout) a.findViewById(R.id.enablePlanContainer);
		LinearLayout unusable = (LinearLayout) a.findViewById(R.id.unenabledPlanContainer);
		// The rows come from a server reply, so the combined count of both containers is waited on
		// first; only then is the split checked, which also shows that exactly two plans exist for
		// these goods.
		assertTrue(LocalServer.until(() -> usable.getChildCount() + unusable.getChildCount() == 2));
		assertEquals(1, usable.getChildCount());
		assertEquals("雨刮器立减10元", text(usable.getChildAt(0), R.id.promotionContent));
		assertEquals("2016-03-01至2026-12-31", text(usable.getChildAt(0), R.id.planDuration));
		assertEquals("雨刮器两件八折", text(unusable.getChildAt(0), R.id.promotionContent));

		// Clicking the usable row and then back is what produces the result; the asserts read the
		// result code and intent recorded on the activity, with the plan's id returned as planId.
		usable.getChildAt(0).performClick();
		a.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("2201", shadowOf(a).getResultIntent().getStringExtra("planId"));
		assertEquals("雨刮器立减10元", shadowOf(a).getResultIntent().getStringExtra("promotionContent"));
	}

	// MA3-21: with two of the goods both plans are usable; with a coupon chosen none is
	@Test
	public void plansFollowTheAmountAndTheChosenCoupon() throws Exception {
		MallLogin.as("13800022005", "123456");
		SelectPromotionPlanActivity two = Robolectric.buildActivity(SelectPromotionPlanActivity.class, plans("2", false)).setup().get();
		LinearLayout usable = (LinearLayout) two.findViewById(R.id.enablePlanContainer);
		assertTrue(LocalServer.until(() -> usable.getChildCount() == 2));

		// A second screen with the same amount but a coupon chosen: both plans move to the
		// unusable list, and the usable container is hidden, not just left empty.
		SelectPromotionPlanActivity withCoupon = Robolectric.buildActivity(SelectPromotionPlanActivity.class, plans("2", true)).setup().get();
		LinearLayout unusable = (LinearLayout) withCoupon.findViewById(R.id.unenabledPlanContainer);
		assertTrue(LocalServer.until(() -> unusable.getChildCount() == 2));
		assertEquals(View.GONE, withCoupon.findViewById(R.id.enablePlanContainer).getVisibility());
	}

	// MA3-21: the plan chosen on the order takes its sum off the price, and the submitted order is stored with it
	@Test
	public void chosenPlanPricesAndIsStoredWithTheOrder() throws Exception {
		MallLogin.as("13800021001", "123456");
		GenerateOrderActivity order = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class).putExtra("cartDetailIdArr", "2113")).setup().get();
		// The price text shows that the cart row's goods are loaded; the order screen's requests
		// are then let settle before the picker is opened.
		assertTrue(LocalServer.until(() -> "¥ 199.00".equals(text(order, R.id.goodsPrice))));
		LocalServer.settled();
		// selectPromotionPlan is called as a handler with a null view; the intent it started for a
		// result is taken, so the picker is built with exactly the extras the order screen chose.
		order.selectPromotionPlan(null);
		Intent toPlans = shadowOf(order).getNextStartedActivityForResult().intent;
		SelectPromotionPlanActivity plans = Robolectric.buildActivity(SelectPromotionPlanActivity.class, toPlans).setup().get();
		LinearLayout usable = (LinearLayout) plans.findViewById(R.id.enablePlanContainer);
		assertTrue(LocalServer.until(() -> usable.getChildCount() == 1));
		usable.getChildAt(0).performClick();
		plans.findViewById(R.id.back).performClick();
		// receiveResult hands the picker's result intent back to the order screen under the
		// request it was started with, as happens when the picker finishes.
		shadowOf(order).receiveResult(toPlans, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
		// The discount text changes only after the order screen prices the chosen plan, so it is
		// waited on; the payment is read after it.
		assertTrue(LocalServer.until(() -> "- ¥ 20.00".equals(text(order, R.id.discount))));
		assertEquals("实付款:¥ 189.00", text(order, R.id.payment));

		((ViewGroup) order.findViewById(R.id.page_bottom)).getChildAt(1).performClick();
		// A one-slot array lets the lambda keep the intent it found, since a lambda can't assign a
		// local variable; the condition holds only for an intent carrying orderNum, so a started
		// activity without one doesn't end the wait.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(order).getNextStartedActivity()) != null && next[0].hasExtra("orderNum")));
		// The stored order is looked up by the order number handed on, and must carry the chosen
		// plan's id and the same sum shown as the payment.
		JSONObject stored = LocalServer.row("orders", "orderNum", next[0].getStringExtra("orderNum"));
		assertEquals("2111", stored.getString("promotionId"));
		assertEquals("189.00", stored.getString("orderSum"));
	}

	/**
	 * Builds the chooser's intent with a JSON list shaped like the order screen's coupon data, a
	 * response object holding listCouM: two coupons of store 1, one a fixed amount and one a
	 * discount, and one coupon of store 2. couponId holds what is already picked, and
	 * hasSelectedPromotionPlan true is the case in which coupons are refused.
	 */
	private static Intent coupons(String couponId, boolean hasSelectedPromotionPlan) throws Exception {
		JSONArray list = new JSONArray()
				.put(new JSONObject().put("id", "701").put("description", "店铺券").put("condition", "满100减20")
						.put("date", "2016-01-01至2026-12-31").put("price", "20元").put("storeId", "1").put("isExpire", "N")
						.put("series_type", "1"))
				.put(new JSONObject().put("id", "702").put("description", "店铺折扣券").put("condition", "全场通用")
						.put("date", "2016-01-01至2026-12-31").put("price", "8折").put("storeId", "1").put("isExpire", "N")
						.put("series_type", "1"))
				.put(new JSONObject().put("id", "703").put("description", "轮胎店券").put("condition", "无门槛")
						.put("date", "2016-01-01至2026-10-01").put("price", "5元").put("storeId", "2").put("isExpire", "N")
						.put("series_type", "1"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectableCouponActivity.class);
		i.putExtra("couponData", new JSONObject().put("response", new JSONObject().put("listCouM", list)).toString());
		i.putExtra("promotionPlanId", "");
		i.putExtra("couponId", couponId);
		i.putExtra("hasSelectedPromotionPlan", hasSelectedPromotionPlan);
		return i;
	}

	// MA3-22: one coupon a store: picking a second of the same store replaces the first; the picked ids go back to the order
	@Test
	public void oneCouponAStoreIsHandedBack() throws Exception {
		SelectableCouponActivity a = Robolectric.buildActivity(SelectableCouponActivity.class, coupons("701", false)).setup().get();
		LinearLayout cells = (LinearLayout) a.findViewById(R.id.couponContainer);
		// The rows come from the intent alone, so they're checked right after setup with no wait;
		// the discount coupon's price is split into its number and its unit, and the date view
		// shows only the range's end.
		assertEquals(3, cells.getChildCount());
		assertEquals("8", text(cells.getChildAt(1), R.id.coupon_price));
		assertEquals("折", text(cells.getChildAt(1), R.id.coupon_discount));
		assertEquals("· 有效期至2026-10-01", text(cells.getChildAt(2), R.id.coupon_date));
		// Coupon 701 was passed in as picked, so its box starts checked.
		assertTrue(((CheckBox) cells.getChildAt(0).findViewById(R.id.isSelected)).isChecked());

		// 702 is picked by its background and 703 by its checkbox; 702 shares store 1 with 701 and
		// unchecks it, while 703's store 2 adds to the choice, so 702 and 703 come back joined by
		// a comma in list order.
		cells.getChildAt(1).findViewById(R.id.coupon_bkg).performClick();
		cells.getChildAt(2).findViewById(R.id.checkBox).performClick();
		assertTrue(!((CheckBox) cells.getChildAt(0).findViewById(R.id.isSelected)).isChecked());
		a.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("702,703", shadowOf(a).getResultIntent().getStringExtra("couponId"));
	}

	// MA3-22: the order's usable coupon is listed as the order screen hands it over and is handed back when picked
	@Test
	public void ordersCouponIsPicked() throws Exception {
		MallLogin.as("13800001506", "123456");
		GenerateOrderActivity order = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class).putExtra("cartDetailIdArr", "1561,1562")).setup().get();
		// The order screen's coupon label shows the usable count once its data is in; selectCoupon
		// is then called with a null view and the intent it started is used to build the chooser.
		assertTrue(LocalServer.until(() -> "1张可用".equals(text(order, R.id.enableCoupon))));
		order.selectCoupon(null);
		SelectableCouponActivity a = Robolectric.buildActivity(SelectableCouponActivity.class,
				shadowOf(order).getNextStartedActivityForResult().intent).setup().get();
		LinearLayout cells = (LinearLayout) a.findViewById(R.id.couponContainer);
		assertEquals("30", text(cells.getChildAt(0), R.id.coupon_price));
		assertEquals("· 有效期至2026-12-31", text(cells.getChildAt(0), R.id.coupon_date));
		cells.getChildAt(0).findViewById(R.id.coupon_bkg).performClick();
		a.findViewById(R.id.back).performClick();
		// With one coupon picked the id comes back alone, with no comma.
		assertEquals("1561", shadowOf(a).getResultIntent().getStringExtra("couponId"));
	}

	// MA3-22: with a promotion plan chosen no coupon can be checked; the link opens the customer's coupons
	@Test
	public void planChosenRefusesCoupons() throws Exception {
		SelectableCouponActivity a = Robolectric.buildActivity(SelectableCouponActivity.class, coupons("", true)).setup().get();
		LinearLayout cells = (LinearLayout) a.findViewById(R.id.couponContainer);
		// With a plan chosen, the click brings a refusal toast and leaves the box unchecked;
		// toCouponListPage is then called directly with a null view.
		cells.getChildAt(0).findViewById(R.id.coupon_bkg).performClick();
		assertEquals("该优惠券不能与优惠计划同时使用", ShadowToast.getTextOfLatestToast());
		assertTrue(!((CheckBox) cells.getChildAt(0).findViewById(R.id.isSelected)).isChecked());
		a.toCouponListPage(null);
		assertEquals(CustomerCouponActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
