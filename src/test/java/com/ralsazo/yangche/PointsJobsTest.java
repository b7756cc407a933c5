/*
 * Tests the points, coupon-exchange, rules, car-service coupon and coupon-claim screens under
 * Robolectric against LocalServer, which is started before every test. Each test first logs a user
 * in, with YangcheLogin.as for the car-service side or mallLogin for the mall side. It then builds
 * an activity with Screens.build and polls with LocalServer.until for the screen's asynchronous
 * load. Finally it checks views, toasts and the rows the server stores. Navigation is checked by
 * taking the next started intent from the activity's shadow; the helper next also builds the
 * target activity from that intent, so a flow can go on on the new screen. Expected counts and
 * values come from the data LocalServer holds for each user.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.build;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.ui.coupon.CouponListCopyActivity;
import com.ralsazo.yangche.ui.coupon.CouponListInYangcheActivity;
import com.ralsazo.yangche.ui.coupon.DuihuanYouhuiquanActivity;
import com.ralsazo.yangche.ui.coupon.JifenguizeActivity;
import com.ralsazo.yangche.ui.coupon.MyJifenActivity;
import com.ralsazo.yangche.ui.coupon.MyYouhuiquanActivity;
import com.ralsazo.yangche.ui.coupon.MyYouhuiquanShixiaoActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Points, their exchange for a coupon, the rules page, the car-service coupons, all coupons and claiming one. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	/**
	 * Runs before each test so every screen's requests have a server to reach.
	 */
	@Before
	public void server() {
		LocalServer.start();
	}

	/**
	 * Asks the adapter for the view at position i, passing null so no recycled view is reused;
	 * this reads a row whether or not the ListView has laid it out as a child, unlike getChildAt.
	 */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * getNextStartedActivity consumes the intent it returns, so a later call sees only activities
	 * started after this one; the same intent is handed to build so its extras reach the new
	 * screen.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> c) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		return build(c, next);
	}

	// YC-23: my points shows the sum and each record, newest first; the rule and exchange entries open their screens
	@Test
	public void pointsShowTheSumAndRecords() throws Exception {
		YangcheLogin.as("13800002604", "car2604");
		MyJifenActivity a = build(MyJifenActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lv_jifenmingxi);
		// Polls until the adapter exists and holds exactly three records, since the list fills
		// only after the server answers.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals("300", text(a, R.id.tv_jifen));
		// The -20 exchange record comes before the +120 one, so row 0 is the newest record of the
		// seeded data.
		assertEquals("-20", text(row(list, 0), R.id.tv_score));
		assertEquals("兑换优惠券", text(row(list, 0), R.id.tv_ori));
		assertEquals("+120", text(row(list, 1), R.id.tv_score));
		a.findViewById(R.id.tv_jifenguize).performClick();
		// The rules entry passes type "ap", the value rulesPageLoadsTheNamedRule shows selects the
		// points-rule page.
		assertEquals("ap", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
		a.findViewById(R.id.rl_exchange).performClick();
		assertEquals(DuihuanYouhuiquanActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// YC-23: without a car-service user, my points sends to the login
	@Test
	public void pointsWithoutAUserOpenTheLogin() {
		// With an empty user id the screen redirects at once, so no server wait is needed; the
		// expected class is written out in full because the imported LoginActivity is the mall's.
		AppAplication.getInstance().setUserId("");
		MyJifenActivity a = build(MyJifenActivity.class, new Intent());
		assertEquals(com.ralsazo.yangche.ui.LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// YC-24: a coupon kind is exchanged: the points drop by its price and the coupon is the user's; too few points are refused
	@Test
	public void exchangeLowersThePointsAndAddsTheCoupon() throws Exception {
		YangcheLogin.as("13800002610", "car2610");
		DuihuanYouhuiquanActivity a = build(DuihuanYouhuiquanActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lv_youhuiquanduihuan);
		// Waits on getChildCount rather than the adapter count, because the checks below read
		// laid-out children with getChildAt, and also for the balance 300 to arrive.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getChildCount() == 3 && "300".equals(text(a, R.id.tv_jifen))));
		assertEquals("10", text(list.getChildAt(0), R.id.tv_jiazhi));
		assertEquals("通用券", text(list.getChildAt(0), R.id.tv_youhuileiixng));
		assertEquals("减", text(list.getChildAt(1), R.id.tv_flag));

		// Tapping the second kind opens a confirmation dialog; only its positive button sends the
		// exchange request.
		list.performItemClick(list.getChildAt(1), 1, 1);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The balance falls from 300 to 50, so this kind costs 250 points.
		assertTrue(LocalServer.until(() -> "50".equals(text(a, R.id.tv_jifen))));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertTrue(LocalServer.overHttps("/yangche3/jiFenController/convertYouhuiquan.do"));
		// The coupon row stored for user 2610 proves the exchange created a coupon with the kind's
		// type, reduction and origin.
		JSONObject coupon = LocalServer.row("yangche_coupons", "userId", "2610");
		assertEquals("3", coupon.getString("type"));
		assertEquals("30", coupon.getString("reduce"));
		assertEquals("积分兑换", coupon.getString("origin"));

		// With 50 points left the third kind is refused by the server, and the balance shown stays
		// 50.
		list.performItemClick(list.getChildAt(2), 2, 2);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("50", text(a, R.id.tv_jifen));
	}

	// YC-25: the rules page shows the rule the caller names
	@Test
	public void rulesPageLoadsTheNamedRule() {
		// The type extra alone picks both the title and the page the WebView loads; "ap" and
		// "exchange" load pages from different hosts.
		JifenguizeActivity ap = build(JifenguizeActivity.class, new Intent().putExtra("type", "ap"));
		assertEquals("积分规则", text(ap, R.id.tv_title));
		assertEquals("http://img.app-server.example/html/integralcoupons/android/android_jifenRule.html",
				shadowOf((android.webkit.WebView) ap.findViewById(R.id.wv_rule)).getLastLoadedUrl());
		JifenguizeActivity exchange = build(JifenguizeActivity.class, new Intent().putExtra("type", "exchange"));
		assertEquals("兑换帮助", text(exchange, R.id.tv_title));
		assertEquals("http://img.rules-host.example/html/integralcoupons/convertRule.html",
				shadowOf((android.webkit.WebView) exchange.findViewById(R.id.wv_rule)).getLastLoadedUrl());
	}

	// YC-26: my car-service coupons list the valid ones; the history lists the used and expired ones
	@Test
	public void myCouponsListValidAndHistory() throws Exception {
		YangcheLogin.as("13800002604", "car2604");
		MyYouhuiquanActivity a = build(MyYouhuiquanActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lv_myyouhuiquan);
		// The ListView has one footer, so the wrapping adapter's count of 3 covers two coupons
		// plus that footer.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals("养车优惠券", text(a, R.id.tv_title));
		assertEquals(1, list.getFooterViewsCount());
		assertEquals("20元养车代金券", text(list.getChildAt(0), R.id.tv_miaoshu));
		// the days left until 2030-12-31, not a stored number
		assertEquals("(" + java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.now(), java.time.LocalDate.of(2030, 12, 31)) + ")",
				text(list.getChildAt(0), R.id.tv_shengyutianshu));
		// The value is shown in the form of a double, "8.0", not as the integer 8.
		assertEquals("8.0", text(list.getChildAt(1), R.id.tv_jiazhi));

		// The history entry opens a separate activity whose layout reuses the id lv_myyouhuiquan
		// for its list.
		a.findViewById(R.id.tv_chakanlishiyouhuiquan).performClick();
		MyYouhuiquanShixiaoActivity old = next(a, MyYouhuiquanShixiaoActivity.class);
		ListView history = (ListView) old.findViewById(R.id.lv_myyouhuiquan);
		// At least two laid-out rows are awaited because only the first two are checked.
		assertTrue(LocalServer.until(() -> history.getAdapter() != null && history.getChildCount() >= 2));
		assertEquals("15元代金券", text(history.getChildAt(0), R.id.tv_miaoshu));
		assertEquals("5元代金券", text(history.getChildAt(1), R.id.tv_miaoshu));
	}

	// YC-26: at the cashier, the coupons usable on the order are offered; one is returned, or none
	@Test
	public void couponsForAnOrderReturnTheChosenOne() throws Exception {
		YangcheLogin.as("13800002604", "car2604");
		// These extras put the screen in choosing mode for an order of price 100.0 and type "4",
		// which changes its title to 可用优惠券.
		Intent cashier = new Intent().putExtra("user_id", 2604).putExtra("classification", "use").putExtra("price", 100.0)
				.putExtra("type", "4");
		MyYouhuiquanActivity a = build(MyYouhuiquanActivity.class, cashier);
		ListView list = (ListView) a.findViewById(R.id.lv_myyouhuiquan);
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
		assertEquals("可用优惠券", text(a, R.id.tv_title));
		// Tapping a coupon sets result code 1 and returns the chosen MyCoupon as the serializable
		// extra "mc"; row 1 is the coupon with id 26042.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("26042", ((MyCoupon) shadowOf(a).getResultIntent().getSerializableExtra("mc")).getId());

		// A second instance built from the same intent is used without waiting for its list:
		// tv_duihuan returns code 2 and a placeholder coupon whose description says no coupon is
		// used.
		MyYouhuiquanActivity none = build(MyYouhuiquanActivity.class, cashier);
		none.findViewById(R.id.tv_duihuan).performClick();
		assertEquals(2, shadowOf(none).getResultCode());
		assertEquals("不使用优惠券", ((MyCoupon) shadowOf(none).getResultIntent().getSerializableExtra("mc")).getDescription());
	}

	/** The mall's own login screen, which stores the mall's base_url the coupon lists call. */
	private static void mallLogin(String phone, String password) throws Exception {
		// setup drives the mall login screen through its full lifecycle, so its views exist before
		// they are filled in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.phone_num)).setText(phone);
		EditText pwd = (EditText) login.findViewById(R.id.password);
		pwd.setText(password);
		shadowOf(login).setCurrentFocus(pwd);
		login.findViewById(R.id.login_in).performClick();
		// Waits until the app is logged in and also holds a non-empty mall user id from
		// getUserId_2, which the coupon lists below need.
		assertTrue(LocalServer.until(() -> AppAplication.getInstance().isLogin() && !AppAplication.getInstance().getUserId_2().isEmpty()));
	}

	// YC-27: all coupons shows the user's valid and expired ones; 领取优惠券 shows no tabs; a coupon claimed in the list is the user's; a second claim is refused
	@Test
	public void allCouponsAndClaimingOne() throws Exception {
		mallLogin("13800002605", "car2605");
		CouponListInYangcheActivity all = build(CouponListInYangcheActivity.class, new Intent());
		LinearLayout cells = (LinearLayout) all.findViewById(R.id.coupon_list);
		// For this user there is no valid coupon, so the list stays empty and the tip view is what
		// the poll waits for.
		assertTrue(LocalServer.until(() -> all.findViewById(R.id.customer_coupon_tip).getVisibility() == View.VISIBLE));
		assertEquals(0, cells.getChildCount());
		// exchangeShowCoupon is called directly with the used tab's view, which switches the list
		// to the user's expired coupon.
		all.exchangeShowCoupon(all.findViewById(R.id.coupon_used));
		assertEquals(1, cells.getChildCount());
		assertEquals("过期救援券", text(cells.getChildAt(0), R.id.coupon_type));

		// exchangeOnClick is given null as its view and still starts the claim screen.
		all.exchangeOnClick(null);
		CouponListCopyActivity claim = next(all, CouponListCopyActivity.class);
		assertFalse(claim.findViewById(R.id.coupon_used).isShown()); // no mall tab to tap: this screen has no exchangeShowCoupon
		LinearLayout open = (LinearLayout) claim.findViewById(R.id.all_coupon);
		// The claim screen lists two open coupon rules, loaded from the server.
		assertTrue(LocalServer.until(() -> open.getChildCount() == 2));
		assertEquals("养车满100元可用减20", text(open.getChildAt(0), R.id.coupon_type));
		assertEquals("减", text(open.getChildAt(0), R.id.coupon_discount));
		// Tapping the second cell's background claims that coupon; afterwards the stock of rule
		// 2632 is 0.
		open.getChildAt(1).findViewById(R.id.coupon_bkg).performClick();
		assertTrue(LocalServer.until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("0", LocalServer.row("yangche_coupon_rules", "ruleId", "2632").getString("number"));
		// A second tap on the same cell is refused by the server with its own toast.
		open.getChildAt(1).findViewById(R.id.coupon_bkg).performClick();
		assertTrue(LocalServer.until(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast())));

		// A fresh instance reloads from the server and now shows the claimed coupon as valid, so
		// the no-coupon tip stays hidden.
		CouponListInYangcheActivity again = build(CouponListInYangcheActivity.class, new Intent());
		LinearLayout mine = (LinearLayout) again.findViewById(R.id.coupon_list);
		assertTrue(LocalServer.until(() -> mine.getChildCount() == 1));
		assertEquals("洗车代金券", text(mine.getChildAt(0), R.id.coupon_type));
		assertFalse(again.findViewById(R.id.customer_coupon_tip).getVisibility() == View.VISIBLE);
	}
}
