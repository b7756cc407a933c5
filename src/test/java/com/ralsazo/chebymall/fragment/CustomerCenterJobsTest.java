/*
 * Robolectric tests of the "me" tab for four kinds of visitor: a logged-in seller, a new customer
 * with registration coupons, a guest, and an account logged in by e-mail without a phone. Each
 * test logs in, or only starts LocalServer, and opens the tab through Screens.meTab. It then taps
 * entries with the tap helper and checks the class and extras of the intent each tap starts.
 * Counts and recommendations arrive asynchronously, so the seller test polls LocalServer.until on
 * their visibility before reading any text.
 */
package com.ralsazo.chebymall.fragment;

import static com.ralsazo.testsupport.Screens.meTab;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AfterMarketActivity;
import com.ralsazo.chebymall.activity.AppSetActivity;
import com.ralsazo.chebymall.activity.BindPhoneActivity;
import com.ralsazo.chebymall.activity.BrowsingHistoryActivity;
import com.ralsazo.chebymall.activity.CustomerAppointment;
import com.ralsazo.chebymall.activity.CustomerCouponActivity;
import com.ralsazo.chebymall.activity.CustomerInfoActivity;
import com.ralsazo.chebymall.activity.CustomerOpinionActivity;
import com.ralsazo.chebymall.activity.CustomerOrdersActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.EvaluateListActivity;
import com.ralsazo.chebymall.activity.HotsaleActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.MyWalletActivity;
import com.ralsazo.chebymall.activity.RecommendActivity;
import com.ralsazo.chebymall.activity.ThirdSalerOrdersActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.ui.MyAttentionsActivity;
import com.ralsazo.yangche.ui.MyCarsActivity;
import com.ralsazo.yangche.ui.NewOrdersActivity;
import com.ralsazo.yangche.ui.coupon.MyJifenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "me" tab (Main > CustomerCenterFragment): MC-25 header, MC-26 badges, MC-28 entries, MC-29 recommended. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCenterJobsTest {

	/** The entry tapped and the screen it starts. */
	private static Intent tap(MainActivity main, int id) {
		// Each call takes the intent out of Robolectric's queue, so the next tap sees only its
		// own. If the tap started nothing, the result is null and the caller's getComponent fails
		// with a NullPointerException.
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	// MC-25/MC-26/MC-29: a logged-in seller sees his record, his order and car-service counts, the seller entry and six recommendations
	@Test
	public void loggedInTabShowsTheCustomersRecordBadgesAndRecommendations() throws Exception {
		MallLogin.as("13800001701", "123456");
		MainActivity main = meTab();
		// The badges become visible only once their counts have loaded. Three child rows in
		// hot_sales_home mean the recommendations have loaded too, so the texts below are final.
		assertTrue(LocalServer.until(() -> main.findViewById(R.id.num_jinxingzhong).getVisibility() == View.VISIBLE
				&& main.findViewById(R.id.num_daishouhuo).getVisibility() == View.VISIBLE
				&& ((LinearLayout) main.findViewById(R.id.hot_sales_home)).getChildCount() == 3));
		assertEquals("钱一", text(main, R.id.custom_name));
		assertEquals("13800001701", text(main, R.id.custom_phone));
		assertEquals("2", text(main, R.id.num_daifukuan));
		assertEquals("1", text(main, R.id.num_daishouhuo));
		assertEquals("2", text(main, R.id.num_yiyueyue));
		assertEquals("1", text(main, R.id.num_jinxingzhong));
		assertEquals(View.VISIBLE, main.findViewById(R.id.customer_center_seller).getVisibility());
		assertEquals(ThirdSalerOrdersActivity.class.getName(),
				tap(main, R.id.customer_center_seller).getComponent().getClassName());
		// For a logged-in customer the name opens the info screen; for a guest it opens login
		// instead.
		assertEquals(CustomerInfoActivity.class.getName(), tap(main, R.id.custom_name).getComponent().getClassName());

		View firstRow = ((LinearLayout) main.findViewById(R.id.hot_sales_home)).getChildAt(0);
		// Only a non-empty id is required here, since the test does not fix which product comes
		// first among the recommendations.
		firstRow.findViewById(R.id.sale_img0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("childItemId").length() > 0);
		assertEquals("点击查看更多", text(main, R.id.more_sales_my));
		assertEquals(HotsaleActivity.class.getName(), tap(main, R.id.more_sales_my).getComponent().getClassName());
	}

	// MC-25/MC-28: a new customer given coupons at registration sees the banner once; each entry opens its screen with the extras the code gives
	@Test
	public void entriesOpenTheCustomersScreens() throws Exception {
		MallLogin.as("13800001704", "123456");
		MainActivity main = meTab();
		// The registration-coupon banner shows until its button is tapped once, then hides.
		assertEquals(View.VISIBLE, main.findViewById(R.id.register_coupon).getVisibility());
		assertEquals(CustomerCouponActivity.class.getName(), tap(main, R.id.goto_registercoupon).getComponent().getClassName());
		assertEquals(View.GONE, main.findViewById(R.id.register_coupon).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.customer_center_seller).getVisibility());
		// Each pair is a view id and the activity class its tap must start. The loop casts the two
		// items back to their types.
		Object[][] entries = {
				{R.id.go_address, CustomerInfoActivity.class}, {R.id.goto_trail, BrowsingHistoryActivity.class},
				{R.id.myorders, CustomerOrdersActivity.class}, {R.id.evaluate, EvaluateListActivity.class},
				{R.id.goto_after_market, AfterMarketActivity.class}, {R.id.goto_coupon, CustomerCouponActivity.class},
				{R.id.goto_wallet, MyWalletActivity.class}, {R.id.goto_integral, MyJifenActivity.class},
				{R.id.goto_opinion, CustomerOpinionActivity.class}, {R.id.goto_jishi, MyAttentionsActivity.class},
				{R.id.goto_mycar, MyCarsActivity.class}, {R.id.goto_myappoint, CustomerAppointment.class},
				{R.id.goto_friends, RecommendActivity.class}, {R.id.goto_set, AppSetActivity.class}};
		for (Object[] e : entries) {
			assertEquals(((Class<?>) e[1]).getName(), tap(main, (Integer) e[0]).getComponent().getClassName());
		}
		// The extras pinned here are collectionstatus "0", orderStatus "2" for unpaid and "3" for
		// paid.
		assertEquals("0", tap(main, R.id.goto_collection).getStringExtra("collectionstatus"));
		assertEquals("2", tap(main, R.id.customer_center_unpaid).getStringExtra("orderStatus"));
		assertEquals("3", tap(main, R.id.customer_center_paid).getStringExtra("orderStatus"));
		// The four car-order entries all open NewOrdersActivity with "item" equal to their index
		// in this array; for example, process passes 2.
		int[] carOrders = {R.id.buycarorders, R.id.alreadyorder, R.id.process, R.id.alreadyfinish};
		for (int item = 0; item < carOrders.length; item++) {
			Intent i = tap(main, carOrders[item]);
			assertEquals(NewOrdersActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(item, i.getIntExtra("item", -1));
		}
	}

	// MC-25/MC-28: a guest sees the login prompt, every entry but settings asks him to log in, and no badges
	@Test
	public void guestIsSentToLoginFromEveryEntryButSettings() throws Exception {
		// No login, so the tab is the guest's. The server is started only because the tab calls
		// it.
		LocalServer.start();
		MainActivity main = meTab();
		assertEquals("登录/注册", text(main, R.id.custom_name));
		assertEquals(View.GONE, main.findViewById(R.id.num_daifukuan).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.customer_center_seller).getVisibility());
		// Each of these ten entries sends a guest to LoginActivity; only settings opens its own
		// screen.
		int[] entries = {R.id.custom_name, R.id.go_address, R.id.goto_collection, R.id.myorders, R.id.goto_coupon,
				R.id.goto_wallet, R.id.buycarorders, R.id.goto_msg, R.id.goto_friendslist, R.id.goto_myappoint};
		for (int id : entries) {
			assertEquals(LoginActivity.class.getName(), tap(main, id).getComponent().getClassName());
		}
		assertEquals(AppSetActivity.class.getName(), tap(main, R.id.goto_set).getComponent().getClassName());
	}

	// MC-27: without a phone bound, the chat entries ask for one and open the bind-phone screen
	@Test
	public void chatEntriesWithoutAPhoneOpenBindPhone() throws Exception {
		// An e-mail login has no phone. Both chat entries show the toast 请绑定手机号 and open
		// BindPhoneActivity.
		MallLogin.as("wu.er.1702@mail.example", "123456");
		MainActivity main = meTab();
		assertEquals(BindPhoneActivity.class.getName(), tap(main, R.id.goto_msg).getComponent().getClassName());
		assertEquals("请绑定手机号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(BindPhoneActivity.class.getName(), tap(main, R.id.goto_friendslist).getComponent().getClassName());
	}
}
