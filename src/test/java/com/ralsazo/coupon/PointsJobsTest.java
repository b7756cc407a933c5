/*
 * Checks the points screens against the local server: the points total and its records, the two
 * rule links, the daily sign-in and exchanging points for a coupon. Each test builds MyApActivity
 * for one seeded user through myPoints. Any screen that screen starts is built from the intent it
 * actually started, so the extras it receives are the real ones. Server replies arrive
 * asynchronously, so the tests poll with LocalServer.until before reading text or toasts. Some
 * results are read straight back from the server's tables with LocalServer.row.
 */
package com.ralsazo.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.coupon.activity.CouponActivity;
import com.ralsazo.coupon.activity.MyApActivity;
import com.ralsazo.coupon.activity.RegistActivity;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * My points, the daily sign-in and exchanging points for a coupon (data/coupon.json): 2313 holds
 * 80 points in three records, 2311 20 points and no sign-in yet, 2312 250 points.
 */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {

	/**
	 * Starts the local server before every test, so each activity below finds it running when it
	 * is created.
	 */
	@Before
	public void server() {
		LocalServer.start();
	}

	private static MyApActivity myPoints(int userId) {
		// Runs the full lifecycle, so the screen's first server request starts as it would on a
		// real launch.
		return Robolectric.buildActivity(MyApActivity.class, new Intent().putExtra("user_id", userId)).setup().get();
	}

	private static String text(Object activity, int id) {
		// Takes Object so the one helper serves both MyApActivity and RegistActivity. The cast
		// fails if the argument is not an Activity.
		return ((TextView) ((android.app.Activity) activity).findViewById(id)).getText().toString();
	}

	private static String rowText(ListView lv, int position, int id) {
		// Builds a fresh row with no view to reuse and reads one of its text views.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	// COUP-05, COUP-10: my points show the sum and the records (ApRecord), newest first
	@Test
	public void myPointsShowTheSumAndNewestRecordFirst() throws Exception {
		MyApActivity a = myPoints(2313);
		ListView lv = (ListView) a.findViewById(R.id.lv_ap);
		// The adapter stays null until the first reply arrives, hence the null check before
		// counting.
		assertTrue(LocalServer.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3));
		assertEquals("80", text(a, R.id.tv_ap));
		// Row 0 is the newest record, a 50-point exchange. Row 2 is the oldest, a 100-point gain.
		assertEquals("-50", rowText(lv, 0, R.id.tv_score));
		assertEquals("兑换优惠券", rowText(lv, 0, R.id.tv_ori));
		assertEquals("+100", rowText(lv, 2, R.id.tv_score));
	}

	// COUP-05: a user the server does not know gets its description
	@Test
	public void unknownUserGetsTheServersDescription() throws Exception {
		myPoints(99999);
		// Nothing is shown for user 99999 except the server's own description, delivered as a
		// toast.
		assertTrue(LocalServer.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	// COUP-07: the two rule links open the points rule and the sign-in help
	@Test
	public void ruleLinksOpenTheirPages() throws Exception {
		MyApActivity a = myPoints(2313);
		a.findViewById(R.id.tv_rule).performClick();
		// getNextStartedActivity takes each started intent off the queue, so the second click's
		// intent is read separately below.
		assertEquals("ap", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
		a.findViewById(R.id.tv_ap_rule).performClick();
		assertEquals("sign", shadowOf(a).getNextStartedActivity().getStringExtra("type"));
	}

	// COUP-06: signing in adds 5 points once a day; a second try on the same screen is refused there
	@Test
	public void signInAddsPointsOnceADay() throws Exception {
		MyApActivity a = myPoints(2311);
		assertTrue(LocalServer.until(() -> "20".equals(text(a, R.id.tv_ap))));
		a.findViewById(R.id.tv_register).performClick();
		// A one-element array, because the lambda cannot assign a local variable. The screen
		// starts only after the server replies, so the intent is polled for.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals("Y", next[0].getStringExtra("flag"));
		// Flag Y and registed N tell the sign-in screen that user 2311 has not signed in today.
		assertEquals("N", next[0].getStringExtra("registed"));

		RegistActivity r = Robolectric.buildActivity(RegistActivity.class, next[0]).setup().get();
		assertEquals("我的积分：20", text(r, R.id.tv_regist_ap));
		assertEquals("http://img.coupons.example/html/integralcoupons/android/android_qiandaoHelp.html",
				shadowOf((WebView) r.findViewById(R.id.wv_regist)).getLastLoadedUrl());
		r.findViewById(R.id.tv_regist_regist).performClick();
		// The sum is 20 before and 25 after, the 5 points of one sign-in.
		assertTrue(LocalServer.until(() -> "我的积分：25".equals(text(r, R.id.tv_regist_ap))));
		assertEquals("连续1天", text(r, R.id.tv_regist_serial));
		assertEquals("签到成功,获得5积分", ShadowToast.getTextOfLatestToast());
		r.findViewById(R.id.tv_regist_regist).performClick();
		// Read at once, without polling: the second tap is refused on this screen without waiting
		// on the server.
		assertEquals("今天已经签过到了，明天再来吧^_^", ShadowToast.getTextOfLatestToast());

		// back on my points: the sum is read again and today counts as signed in
		shadowOf(a).receiveResult(next[0], Activity.RESULT_CANCELED, null);
		// Handing back a cancelled result makes the screen read its sum again: 25, not the 20 it
		// showed before.
		assertTrue(LocalServer.until(() -> "25".equals(text(a, R.id.tv_ap))));
		a.findViewById(R.id.tv_register).performClick();
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		RegistActivity again = Robolectric.buildActivity(RegistActivity.class, next[0]).setup().get();
		again.findViewById(R.id.tv_regist_regist).performClick();
		// A fresh sign-in screen refuses too, so the state carried over is today's sign-in and not
		// only the first screen's memory of it.
		assertEquals("今天已经签过到了，明天再来吧^_^", ShadowToast.getTextOfLatestToast());
	}

	// COUP-04: exchanging 100 points for a coupon; the points and the coupon count follow the server
	@Test
	public void exchangePaysPointsForACoupon() throws Exception {
		MyApActivity a = myPoints(2312);
		assertTrue(LocalServer.until(() -> "250".equals(text(a, R.id.tv_ap))));
		a.findViewById(R.id.tv_exchange).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The exchange list is the coupon screen opened with classification exchange.
		assertEquals("exchange", next.getStringExtra("classification"));

		CouponActivity c = Robolectric.buildActivity(CouponActivity.class, next).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.lv_coupon);
		// Four coupons are offered for points. Their rows come from the reply, so their count is
		// polled.
		assertTrue(LocalServer.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4));
		assertEquals("250", text(c, R.id.tv_my_ap));
		assertEquals("0", text(c, R.id.tv_my_coupon));
		assertEquals("¥10", rowText(lv, 0, R.id.tv_value));
		assertEquals("10元通用券", rowText(lv, 0, R.id.tv_use_type));

		exchange(lv, 0);
		// The first coupon costs 100 points: 250 - 100 = 150 left, and the coupon count goes from
		// 0 to 1.
		assertTrue(LocalServer.until(() -> "150".equals(text(c, R.id.tv_my_ap)) && "1".equals(text(c, R.id.tv_my_coupon))));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		// Result code 1 is what this screen reports back after a successful exchange.
		assertEquals(1, shadowOf(c).getResultCode());
		// The new coupon is stored on the server for user 2312 with type_id 11.
		assertEquals("11", LocalServer.row("cp_coupons", "user_id", "2312").optString("type_id"));

		// 200 points for the discount coupon: not enough left
		exchange(lv, 1);
		// The discount coupon needs 200 points and 150 are left, so the server refuses. The total
		// stays at 150.
		assertTrue(LocalServer.until(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("150", text(c, R.id.tv_my_ap));
	}

	private static void exchange(ListView lv, int position) {
		// Clicks the row as a user would, then confirms the dialog it opens.
		View row = lv.getAdapter().getView(position, null, lv);
		lv.performItemClick(row, position, position);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认兑换?", shadowOf(dialog).getMessage().toString());
		// Only the positive button sends the exchange to the server.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}
}
