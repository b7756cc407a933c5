/*
 * Checks the coupon centre against the local server: it lists the coupons on offer, lets a
 * logged-in customer claim one, stores the claim among that customer's coupons and refuses a
 * second claim of the same one. The centre helper builds the screen and waits for its rows before
 * a test goes on; the logged-out test shows that a claim leads to the login and stores nothing.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The coupon centre (started by its intent: nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class CouponCentreJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/**
	 * Waits for at least two cells, not exactly two, so a test that needs the exact count asserts
	 * it itself.
	 */
	private static ExchangeCouponMallActivity centre() throws Exception {
		ExchangeCouponMallActivity a = Robolectric.buildActivity(ExchangeCouponMallActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeCouponMallActivity.class)).setup().get();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.all_coupon);
		assertTrue(LocalServer.until(() -> list.getChildCount() >= 2));
		return a;
	}

	// MA2-41: the coupons still to be had are listed; one is claimed once, and is then the customer's
	@Test
	public void couponIsListedAndClaimedOnce() throws Exception {
		MallLogin.as("13800020006", "123456");
		ExchangeCouponMallActivity a = centre();
		LinearLayout list = (LinearLayout) a.findViewById(R.id.all_coupon);
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0);
		assertEquals("满300可用", text(first, R.id.coupon_type));
		assertEquals("30", text(first, R.id.coupon_price));
		assertEquals("减", text(first, R.id.coupon_discount));
		// The first coupon's threshold, amount, type and end date each land in their own view.
		assertEquals("· 有效期至2027-03-31", text(first, R.id.coupon_date));
		first.findViewById(R.id.coupon_bkg).performClick();
		assertTrue(LocalServer.until(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast())));
		// The stored row is found by an id ending in the customer's id, and records that customer
		// and the coupon's threshold of 300.
		JSONObject mine = LocalServer.row("user_coupons", "id", "2601-2006");
		assertEquals("2006", mine.getString("custid"));
		assertEquals("300", mine.getString("condition"));
		// A second click on the same cell must bring the already-claimed message, not a new row.
		first.findViewById(R.id.coupon_bkg).performClick();
		assertTrue(LocalServer.until(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast())));
	}

	// MA2-41: logged out, a coupon asks for the login first
	@Test
	public void loggedOutClaimOpensTheLogin() throws Exception {
		ExchangeCouponMallActivity a = centre();
		((LinearLayout) a.findViewById(R.id.all_coupon)).getChildAt(1).findViewById(R.id.coupon_bkg).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The second coupon is looked up by its rule id: no customer coupon row for it exists
		// after the refused claim.
		assertNull(LocalServer.row("user_coupons", "ruleId", "2602"));
	}
}
