package com.ralsazo.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.coupon.activity.CouponActivity;
import com.ralsazo.coupon.activity.MainActivity;
import com.ralsazo.coupon.activity.RuleActivity;
import com.ralsazo.coupon.activity.UserLoginActivity;
import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The coupon screens against the local server (data/coupon.json): my coupons and the expired ones,
 * choosing one for a payment, the demo pay harness and its login, the help pages. User 2313 holds
 * three valid coupons (701, 702, 705), one expired (703) and one used (704); 163 is the demo login's user.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponJobsTest {

	@Before
	public void server() {
		LocalServer.start();
	}

	private static Intent couponIntent(String classification, int userId) {
		return new Intent().putExtra("classification", classification).putExtra("user_id", userId);
	}

	/** The list's rows, without the footer. */
	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static String text(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// COUP-01: "my" shows the user's unused coupons that are still valid, from the server
	@Test
	public void myCouponsShowOnlyTheValidUnusedOnes() throws Exception {
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class, couponIntent("my", 2313)).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_coupon);
		assertTrue(LocalServer.until(() -> rows(lv) == 3));
		assertEquals("10元通用券", text(lv, 0, R.id.tv_use_type));
		assertEquals("有效期至:2099-12-31", text(lv, 0, R.id.tv_date));
		assertEquals("通用券", text(lv, 0, R.id.tv_type));
		assertEquals("减20", text(lv, 1, R.id.tv_value));
		assertEquals("满200元可用", text(lv, 1, R.id.tv_full_reduce));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_out).getVisibility());
	}

	// COUP-01: a user with no coupons, and a user the server does not know, get the empty view
	@Test
	public void noCouponsShowTheEmptyView() throws Exception {
		for (int user : new int[] {2311, 99999}) {
			CouponActivity a = Robolectric.buildActivity(CouponActivity.class, couponIntent("my", user)).setup().get();
			View empty = a.findViewById(R.id.ll_null);
			assertTrue(LocalServer.until(() -> empty.getVisibility() == View.VISIBLE));
			assertEquals(View.GONE, a.findViewById(R.id.lv_coupon).getVisibility());
		}
	}

	// COUP-02, COUP-10: 查看失效券 hands the expired and used coupons (MyCoupon) to the "out" screen
	@Test
	public void expiredAndUsedCouponsOpenInTheOutList() throws Exception {
		CouponActivity my = Robolectric.buildActivity(CouponActivity.class, couponIntent("my", 2313)).setup().get();
		ListView myList = (ListView) my.findViewById(R.id.lv_coupon);
		assertTrue(LocalServer.until(() -> rows(myList) == 3));
		my.findViewById(R.id.tv_out).performClick();
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("out", next.getStringExtra("classification"));

		CouponActivity out = Robolectric.buildActivity(CouponActivity.class, next).setup().get();
		ListView lv = (ListView) out.findViewById(R.id.lv_coupon);
		assertEquals("失效券", ((TextView) out.findViewById(R.id.tv_titl)).getText().toString());
		assertEquals(2, rows(lv));
		assertEquals("已过期", text(lv, 0, R.id.tv_date));
		assertEquals("8.5折", text(lv, 0, R.id.tv_value));
		assertEquals("已使用", text(lv, 1, R.id.tv_date));
	}

	// COUP-07: the help link opens the rule page of the screen's kind in a WebView
	@Test
	public void helpOpensTheRulePageOfTheScreen() throws Exception {
		CouponActivity my = Robolectric.buildActivity(CouponActivity.class, couponIntent("my", 2313)).setup().get();
		my.findViewById(R.id.wentiku).performClick();
		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals("my", next.getStringExtra("type"));
		RuleActivity rule = Robolectric.buildActivity(RuleActivity.class, next).setup().get();
		assertEquals("优惠券帮助", ((TextView) rule.findViewById(R.id.tv_titl)).getText().toString());
		WebView wv = (WebView) rule.findViewById(R.id.webView1);
		assertEquals("http://img.coupons.example/html/integralcoupons/android/android_youhuiquanHelp.html",
				shadowOf(wv).getLastLoadedUrl());
	}

	// COUP-03: paying 50.10 lists the coupons that fit (type, useLimit) and returns the one tapped
	@Test
	public void choosingACouponReturnsItToThePayment() throws Exception {
		MainActivity pay = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("user_id", 2313)).setup().get();
		pay.findViewById(R.id.tv_use_coupon).performClick();
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertEquals("use", next.getStringExtra("classification"));

		CouponActivity use = Robolectric.buildActivity(CouponActivity.class, next).setup().get();
		ListView lv = (ListView) use.findViewById(R.id.lv_coupon);
		// 702 needs 200 yuan: left out
		assertTrue(LocalServer.until(() -> rows(lv) == 2));
		assertEquals("¥10", text(lv, 0, R.id.tv_value));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertTrue(use.isFinishing());
		assertEquals(1, shadowOf(use).getResultCode());
		Intent result = shadowOf(use).getResultIntent();
		MyCoupon mc = (MyCoupon) result.getSerializableExtra("mc");
		assertEquals("701", mc.getId());
		assertEquals("10.00", mc.getMoney());

		shadowOf(pay).receiveResult(next, 1, result);
		assertEquals("使用10元优惠券", ((TextView) pay.findViewById(R.id.tv_use_coupon)).getText().toString());
	}

	// COUP-03: at 250 the 满减 coupon fits too and shows what it needs; a user with no coupon that fits gets the empty view
	@Test
	public void useListShowsTheLimitOrTheEmptyView() throws Exception {
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class, couponIntent("use", 2313).putExtra("price", 250.0)
				.putExtra("type", "0")).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_coupon);
		assertTrue(LocalServer.until(() -> rows(lv) == 3));
		assertEquals("减20", text(lv, 1, R.id.tv_value));
		assertEquals("满200元可用", text(lv, 1, R.id.tv_full_reduce));

		CouponActivity none = Robolectric.buildActivity(CouponActivity.class, couponIntent("use", 2311).putExtra("price", 50.10)
				.putExtra("type", "0")).setup().get();
		assertTrue(LocalServer.until(() -> none.findViewById(R.id.ll_null).getVisibility() == View.VISIBLE));
		assertEquals(View.INVISIBLE, none.findViewById(R.id.lv_coupon).getVisibility());
	}

	// COUP-03: 不使用优惠券 returns no coupon
	@Test
	public void declineReturnsNoCoupon() throws Exception {
		Intent use = couponIntent("use", 2313).putExtra("price", 50.10).putExtra("type", "0");
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class, use).setup().get();
		a.findViewById(R.id.tv_out).performClick();
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("0", ((MyCoupon) shadowOf(a).getResultIntent().getSerializableExtra("mc")).getMoney());
	}

	// COUP-09, COUP-08: the demo login opens the harness as user 163; paying uses the chosen coupon and earns points
	@Test
	public void demoLoginThenPayUsesTheCouponAndEarnsPoints() throws Exception {
		Activity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		Intent harness = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), harness.getComponent().getClassName());
		assertEquals(163, harness.getIntExtra("user_id", -1));

		MainActivity pay = Robolectric.buildActivity(MainActivity.class, harness).setup().get();
		pay.findViewById(R.id.tv_use_coupon).performClick();
		Intent choose = shadowOf(pay).getNextStartedActivity();
		CouponActivity use = Robolectric.buildActivity(CouponActivity.class, choose).setup().get();
		ListView lv = (ListView) use.findViewById(R.id.lv_coupon);
		assertTrue(LocalServer.until(() -> rows(lv) == 1));
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		shadowOf(pay).receiveResult(choose, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());

		pay.findViewById(R.id.tv_pay).performClick();
		TextView earned = (TextView) pay.findViewById(R.id.tv_ap);
		LocalServer.until(() -> earned.getText().toString().equals("获得积分:50"));
		assertEquals("获得积分:50", earned.getText().toString());
		assertTrue(LocalServer.until(() -> "2".equals(LocalServer.row("cp_coupons", "youHuiQuanId", "706").optString("status"))));
	}

	// COUP-08: a coupon that is not the user's (2313's used 704) is refused; the server's description shows
	@Test
	public void payingWithACouponNotTheUsersIsRefused() throws Exception {
		MyCoupon used = new MyCoupon("", "10", "", "2099-12-31", "", "N", "", "", "", "0", "1", "0", "50", "704", "10",
				"使用10元优惠券", "通用", "");
		MainActivity pay = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("user_id", 163)).setup().get();
		pay.findViewById(R.id.tv_use_coupon).performClick();
		Intent choose = shadowOf(pay).getNextStartedActivity();
		shadowOf(pay).receiveResult(choose, 1, new Intent().putExtra("mc", used));
		pay.findViewById(R.id.tv_pay).performClick();
		assertTrue(LocalServer.until(() -> "优惠券不可用".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("2313", LocalServer.row("cp_coupons", "youHuiQuanId", "704").optString("user_id"));
	}
}
