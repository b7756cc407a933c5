/*
 * Covers the mall's coupon list, where a customer takes coupons or spends points on car-service
 * coupons, and the customer's own coupons screen, whose mall and car-service tabs each split into
 * unused and used-or-expired. Tests log in a seeded customer, build the screen, wait on the local
 * server's replies and read cells by child view ids. The points test then opens the customer's
 * coupons and the car-service coupon list to find the bought coupon in both, and buys again to be
 * refused. One test drives the main looper by hand to deliver a late mall-tab reply after the
 * car-service tab is picked.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.ui.coupon.CouponListInYangcheActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-22 taking the mall's coupons and swapping points for car-service coupons (Main >
 * HomePageFragment > CouponListActivity), MA1-25 my coupons (Main > CustomerCenterFragment >
 * CustomerCouponActivity). Seed: data/mall-product.json (1903 takes and swaps, 300 points; 1904
 * holds mall and car-service coupons; 1909 none).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerCouponJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/**
	 * Both tabs of the customer's coupons fill this one container, so after each switch its
	 * children are what the selected tab shows.
	 */
	private static ViewGroup cells(CustomerCouponActivity a) {
		return (ViewGroup) a.findViewById(R.id.coupon_list);
	}

	// MA1-22: the mall's coupons to take; one is taken once, a second time the server says why
	@Test
	public void mallCouponIsTakenOnce() throws Exception {
		MallLogin.as("13800019003", "123456");
		CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.all_coupon);
		assertTrue(LocalServer.until(() -> list.getChildCount() == 2));
		View first = list.getChildAt(0);
		assertEquals("满300减30", text(first, R.id.coupon_type));
		assertEquals("30", text(first, R.id.coupon_price));
		// The description and the date each carry a leading dot.
		assertEquals("· 满300可用", text(first, R.id.coupon_desc));
		assertEquals("· 有效期至2030-12-31", text(first, R.id.coupon_date));
		first.findViewById(R.id.coupon_bkg).performClick();
		assertTrue(LocalServer.until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/coupon-chooseCoupon"));
		// The taken coupon is this customer's only coupon row, so finding it by customer id is
		// enough; it records the rule id.
		JSONObject taken = LocalServer.row("user_coupons", "custid", "1903");
		assertEquals("R1901", taken.getString("ruleId"));
		first.findViewById(R.id.coupon_bkg).performClick();
		assertTrue(LocalServer.until(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast())));
	}

	// MA1-22: a guest who taps a coupon is asked to log in
	@Test
	public void guestIsAskedToLogIn() throws Exception {
		CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		ViewGroup list = (ViewGroup) a.findViewById(R.id.all_coupon);
		assertTrue(LocalServer.until(() -> list.getChildCount() == 2));
		list.getChildAt(1).findViewById(R.id.coupon_bkg).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// MA1-22: the car-service coupon kinds by name; points buy one; without enough points the server refuses
	@Test
	public void pointsBuyACarServiceCouponWhileTheyLast() throws Exception {
		MallLogin.as("13800019003", "123456");
		CouponListActivity a = Robolectric.buildActivity(CouponListActivity.class).setup().get();
		// The points tab loads both the coupon kinds and the customer's points, and the wait needs
		// both: at least three kinds and the seeded 300 points.
		a.findViewById(R.id.coupon_used).performClick();
		ListView kinds = (ListView) a.findViewById(R.id.lv_youhuiquanduihuan);
		TextView points = (TextView) a.findViewById(R.id.tv_jifen);
		assertTrue(LocalServer.until(() -> kinds.getAdapter() != null && kinds.getAdapter().getCount() >= 3
				&& "300".equals(points.getText().toString())));
		// getView builds the second kind's row straight from the adapter, and performItemClick
		// reports a tap at position 1 with that row.
		View row = kinds.getAdapter().getView(1, null, kinds);
		assertEquals("道路救援券", text(row, R.id.tv_youhuileiixng));
		// The description joins two dotted lines with a blank line between them.
		assertEquals("· 道路救援\n\n· 满200可用", text(row, R.id.tv_miaoshu));
		kinds.performItemClick(row, 1, 1);
		confirm("确认兑换?");
		// Worked numbers: the seeded 300 points less the purchase leave 50, so this kind costs
		// 250.
		assertTrue(LocalServer.until(() -> "50".equals(points.getText().toString())));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertTrue(LocalServer.overHttps("/yangche3/jiFenController/convertYouhuiquan.do"));
		CustomerCouponActivity mine = Robolectric.buildActivity(CustomerCouponActivity.class).setup().get();
		// The new screen opens on the mall tab; its replies are let settle so the car-service tab
		// is picked after them.
		assertTrue(LocalServer.settled());
		mine.findViewById(R.id.coupon_yangche).performClick();
		assertTrue(LocalServer.until(() -> cells(mine).getChildCount() == 1
				&& "道路救援满200减30".equals(text(cells(mine).getChildAt(0), R.id.coupon_type))));
		// the car service's 所有优惠券 reads the same coupons
		CouponListInYangcheActivity all = Robolectric.buildActivity(CouponListInYangcheActivity.class).setup().get();
		ViewGroup held = (ViewGroup) all.findViewById(R.id.coupon_list);
		assertTrue(LocalServer.until(() -> held.getChildCount() == 1
				&& "道路救援满200减30".equals(text(held.getChildAt(0), R.id.coupon_type))));
		// Buying again with 50 points, less than the 250 the first purchase took, brings the
		// server's refusal, and the shown points stay at 50.
		kinds.performItemClick(row, 1, 1);
		confirm("确认兑换?");
		assertTrue(LocalServer.until(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("50", points.getText().toString());
	}

	/**
	 * Checks the latest dialog's message and presses dialog_ok, which confirms the exchange.
	 */
	private static void confirm(String message) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
	}

	// MA1-25: the mall coupons not used, then the used or expired ones; the car-service tab likewise; exchange leads to the coupons to take
	@Test
	public void myCouponsByKindAndUse() throws Exception {
		MallLogin.as("13800019004", "123456");
		CustomerCouponActivity a = Robolectric.buildActivity(CustomerCouponActivity.class).setup().get();
		// The mall tab opens on unused coupons, two for this customer, fetched by customer id over
		// HTTPS.
		assertTrue(LocalServer.until(() -> cells(a).getChildCount() == 2));
		assertTrue(LocalServer.overHttps("/coupon-getCouponByCustId"));
		assertEquals("满200减20", text(cells(a).getChildAt(0), R.id.coupon_type));
		assertEquals("·满200元可用", text(cells(a).getChildAt(0), R.id.coupon_desc));
		assertEquals("20", text(cells(a).getChildAt(0), R.id.coupon_price));
		assertEquals("50元无门槛券", text(cells(a).getChildAt(1), R.id.coupon_type));
		assertEquals("·无门槛", text(cells(a).getChildAt(1), R.id.coupon_desc));

		// The used switch is asserted at once with no wait, unlike the car-service tab, which
		// needs one.
		a.findViewById(R.id.coupon_used).performClick();
		assertEquals(2, cells(a).getChildCount());
		assertEquals("满100减15", text(cells(a).getChildAt(0), R.id.coupon_type));
		assertEquals("满50减10", text(cells(a).getChildAt(1), R.id.coupon_type));

		a.findViewById(R.id.coupon_yangche).performClick();
		assertTrue(LocalServer.until(() -> cells(a).getChildCount() == 1
				&& "10元通用券".equals(text(cells(a).getChildAt(0), R.id.coupon_type))));
		assertEquals("10", text(cells(a).getChildAt(0), R.id.coupon_price));
		// A fixed-amount coupon shows a currency sign in the series-type view and a discount shows
		// its unit there, with the number, 10 or 8.5, in the price view.
		assertEquals("¥", text(cells(a).getChildAt(0), R.id.coupon_seriestype));
		a.findViewById(R.id.coupon_used).performClick();
		assertEquals("保养8.5折券", text(cells(a).getChildAt(0), R.id.coupon_type));
		assertEquals("8.5", text(cells(a).getChildAt(0), R.id.coupon_price));
		assertEquals("折", text(cells(a).getChildAt(0), R.id.coupon_seriestype));
		// The exchange button leads to the mall's coupon list to take more.
		a.findViewById(R.id.coupon_exchange).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponListActivity.class.getName(), next.getComponent().getClassName());
	}

	// MA1-25: back on the screen, 养车 tapped before the mall tab's reply is in: that reply is not shown as the car-service coupons
	@Test
	public void mallReplyAfterTheCarServiceTapIsNotItsCoupons() throws Exception {
		MallLogin.as("13800019004", "123456");
		ActivityController<CustomerCouponActivity> screen = Robolectric.buildActivity(CustomerCouponActivity.class).setup();
		CustomerCouponActivity a = screen.get();
		// Setup's requests settle first; pausing and resuming then makes the mall tab ask again,
		// idle lets that request go out, and the sleep lets its reply arrive while still queued on
		// the main looper.
		assertTrue(LocalServer.settled());
		screen.pause().resume(); // the mall tab asks again
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500); // its reply is in, not yet handed to the screen
		a.findViewById(R.id.coupon_yangche).performClick();
		// runOneTask hands only that queued mall reply to the screen, now on the car-service tab;
		// the first cell must then be the car-service coupon or absent, never a mall coupon.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the mall tab's reply
		View first = cells(a).getChildAt(0);
		assertTrue("养车 shows " + (first == null ? "" : text(first, R.id.coupon_type)),
				first == null || "10元通用券".equals(text(first, R.id.coupon_type)));
		// Once everything settles, the car-service tab holds just its one coupon.
		assertTrue(LocalServer.settled());
		assertEquals(1, cells(a).getChildCount());
		assertEquals("10元通用券", text(cells(a).getChildAt(0), R.id.coupon_type));
	}

	// MA1-25: a customer without coupons sees the empty view
	@Test
	public void noCouponsShowsTheTip() throws Exception {
		MallLogin.as("13800019009", "123456");
		CustomerCouponActivity a = Robolectric.buildActivity(CustomerCouponActivity.class).setup().get();
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.customer_coupon_tip).getVisibility() == View.VISIBLE));
		// Along with the tip, the container must hold no cells.
		assertEquals(0, cells(a).getChildCount());
	}
}
