/*
 * Robolectric tests of the home tab inside MainActivity, seen by a guest unless a test logs in.
 * Before each test LocalServer starts. After each test LocalServer.settled is called, then the
 * activity the test built is paused, stopped and destroyed. The home helper builds MainActivity
 * and, when asked, sends the connectivity broadcast that makes the tab load; tests that need no
 * server data pass false. Taps are checked through started, which drains the queue of recorded
 * intents, and screen, which turns an intent into a class name, or an action plus data URI, for
 * comparing.
 */
package com.ralsazo.chebymall.fragment;

import static com.ralsazo.testsupport.LocalServer.run;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.BannerSecondActivity;
import com.ralsazo.chebymall.activity.ByHubTyreActivity;
import com.ralsazo.chebymall.activity.ConsultantMainActivityConsult;
import com.ralsazo.chebymall.activity.CouponListActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.HotsaleActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.SalesActivity;
import com.ralsazo.chebymall.activity.SearchActivity;
import com.ralsazo.chebymall.activity.SelectCarTypeActivity;
import com.ralsazo.chebymall.activity.StoreIndexActivity;
import com.ralsazo.chebymall.activity.WebViewActivity;
import com.ralsazo.chebymall.model.ShareModel;
import com.ralsazo.chebymall.view.PullScrollView;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.ui.NewCallServiceActivity;
import com.ralsazo.yangche.ui.RecommendMechanicActivity;
import com.xys.libzxing.zxing.activity.CaptureActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab (HomePageFragment in MainActivity), as a new user who is not logged in sees it. */
@RunWith(RobolectricTestRunner.class)
public class HomePageJobsTest {

	/**
	 * Set by home so close() can end the activity's lifecycle after each test.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void startServer() {
		LocalServer.start();
	}

	@After
	public void close() throws Exception {
		LocalServer.settled();
		// main stays null when a test ends before calling home, and then there is nothing to tear
		// down.
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	/** MainActivity on its home tab; with the device's connectivity broadcast the tab loads. */
	private MainActivity home(boolean connectivity) {
		// setup runs create, start and resume, so the tab and its receiver exist before any
		// broadcast is sent.
		main = Robolectric.buildActivity(MainActivity.class).setup();
		if (connectivity) {
			// The tab loads its data on this broadcast. With false it stays empty, which the pull
			// tests rely on.
			main.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		return main.get();
	}

	/** The screen the last tap started (earlier ones dropped). */
	private Intent started() {
		Intent last = null;
		// Keeps only the last queued intent, so intents from startup or from earlier taps don't
		// hide the one under test. Returns null when nothing was started. Tests call it once
		// before tapping to empty the queue.
		for (Intent i; (i = shadowOf(main.get()).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	private static String screen(Intent intent) {
		return intent.getComponent() == null ? intent.getAction() + " " + intent.getData()
				: intent.getComponent().getClassName();
	}

	// MC-01: the server's banners fill the pager with one dot each; a banner opens its page with its share model
	@Test
	public void bannersShowWithDotsAndOpenTheirPage() throws Exception {
		MainActivity a = home(true);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.imageGroup);
		// Three dots in the indicator mean three banners arrived from the server.
		assertTrue(run(() -> dots.getChildCount() == 3));
		ViewPager pager = (ViewPager) a.findViewById(R.id.imagePager);
		assertTrue(run(() -> shown(pager) != null));
		// Drops intents from startup, so the next call returns only what the banner tap started.
		started();
		shown(pager).performClick();
		Intent banner = started();
		assertEquals(BannerSecondActivity.class.getName(), screen(banner));
		ShareModel model = (ShareModel) banner.getSerializableExtra("shareModel");
		assertEquals("http://mall.example/activity/hub.html", model.getOpenUrl());
		assertEquals("轮毂团购", model.getShareTitle());

		// The banner two pages further on, reached without animation, links by an implicit VIEW
		// intent rather than to BannerSecondActivity.
		pager.setCurrentItem(pager.getCurrentItem() + 2, false);
		assertTrue(run(() -> shown(pager) != null));
		shown(pager).performClick();
		assertEquals(Intent.ACTION_VIEW + " activities://LeaseProductList", screen(started()));
	}

	/** The pager's page in view. */
	private static View shown(ViewPager pager) {
		// A page is in view when it has been laid out with a width and its left edge equals the
		// pager's scroll offset. Before layout no page qualifies and the result is null, so
		// callers poll on it.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.getWidth() > 0 && page.getLeft() == pager.getScrollX()) {
				return page;
			}
		}
		return null;
	}

	// MC-02: the ticker shows the broadcasts; a tap opens the page its link names (a store, goods on sale)
	@Test
	public void tickerShowsBroadcastsAndOpensTheirLink() throws Exception {
		MainActivity a = home(true);
		ViewAnimator ticker = (ViewAnimator) a.findViewById(R.id.animator);
		// Two ticker children mean both broadcasts have loaded. Child 0 links to store 2 and child
		// 1 to goods 20002.
		assertTrue(run(() -> ticker.getChildCount() == 2));
		assertEquals("限时抢购 | 锻造轮毂今日特价",
				((TextView) ticker.getChildAt(1).findViewById(R.id.streamer_txt)).getText().toString());
		started();
		ticker.getChildAt(0).performClick();
		Intent store = started();
		assertEquals(StoreIndexActivity.class.getName(), screen(store));
		assertEquals("2", store.getStringExtra("storeId"));
		ticker.getChildAt(1).performClick();
		assertEquals("20002", started().getStringExtra("childItemId"));
	}

	// MC-03: flash sales show new and old price; a cell opens its goods, the header the sales list
	@Test
	public void flashSalesShowAndOpenTheGoods() throws Exception {
		MainActivity a = home(true);
		LinearLayout sales = (LinearLayout) a.findViewById(R.id.ll_forSales);
		assertTrue(run(() -> sales.getChildCount() == 3));
		// The third flash-sale cell, index 2, is checked for its title and both prices.
		View cell = sales.getChildAt(2);
		assertEquals("225/45R17 运动轮胎", ((TextView) cell.findViewById(R.id.tv_sales_title)).getText().toString());
		assertEquals("¥659.00", ((TextView) cell.findViewById(R.id.tv_sales_new_price)).getText().toString());
		assertEquals("¥789.00", ((TextView) cell.findViewById(R.id.tv_sales_old_price)).getText().toString());
		started();
		cell.performClick();
		Intent detail = started();
		assertEquals(DetailPageActivity.class.getName(), screen(detail));
		assertEquals("30002", detail.getStringExtra("childItemId"));
		// The section header, not a cell, opens the full sales list.
		a.findViewById(R.id.ll_sales).performClick();
		assertEquals(SalesActivity.class.getName(), screen(started()));
	}

	// MC-04: the third-party stores' logos; a logo opens its store
	@Test
	public void storeLogosOpenTheirStore() throws Exception {
		MainActivity a = home(true);
		GridView grid = (GridView) a.findViewById(R.id.store_gridView);
		// The grid is ready when its adapter is set and four logo cells are laid out. The click
		// below passes position 1 and id 1 for the second logo, which belongs to store 2.
		assertTrue(run(() -> grid.getAdapter() != null && grid.getChildCount() == 4));
		started();
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent store = started();
		assertEquals(StoreIndexActivity.class.getName(), screen(store));
		assertEquals("2", store.getStringExtra("storeId"));
	}

	// MC-05: hot hubs and tyres two a row, best sellers first; a picture opens the goods, "more" the hot list
	@Test
	public void hotHubsAndTyresShowTwoARowAndOpen() throws Exception {
		MainActivity a = home(true);
		LinearLayout hubs = (LinearLayout) a.findViewById(R.id.hot_sales_hub_more);
		LinearLayout tyres = (LinearLayout) a.findViewById(R.id.hot_sales_tyre_more);
		// Each list gets three rows. In each row the left item's views carry the "0" suffix and
		// the right item's do not.
		assertTrue(run(() -> hubs.getChildCount() == 3 && tyres.getChildCount() == 3));
		View row = hubs.getChildAt(0);
		assertEquals("车宝自营店", text(row, R.id.sale_storeName0));
		assertEquals("17寸五辐铝合金轮毂 银色", text(row, R.id.sale_desc0));
		// 899.00 is split into "899." and "00". A zero stock still shows as "库存 0", as the tyre
		// row checks.
		assertEquals("899.", text(row, R.id.sale_price_big0));
		assertEquals("00", text(row, R.id.sale_price_small0));
		assertEquals("库存 12", text(row, R.id.inventoryAmount0));
		assertEquals("海淀改装坊", text(row, R.id.sale_storeName));
		assertEquals("京南轮胎店", text(tyres.getChildAt(0), R.id.sale_storeName0));
		assertEquals("库存 0", text(tyres.getChildAt(1), R.id.inventoryAmount0));
		started();
		// The right-hand picture of the first hub row opens goods 20002.
		row.findViewById(R.id.sale_img).performClick();
		Intent detail = started();
		assertEquals(DetailPageActivity.class.getName(), screen(detail));
		assertEquals("20002", detail.getStringExtra("childItemId"));
		a.findViewById(R.id.more_sales_tyre).performClick();
		Intent more = started();
		assertEquals(HotsaleActivity.class.getName(), screen(more));
		// HotsaleActivity's "type" extra tells the lists apart: 2 for tyres, 3 from the car-part
		// banner, 4 for rentals.
		assertEquals(2, more.getIntExtra("type", 0));
		a.findViewById(R.id.carpart_banner).performClick();
		assertEquals(3, started().getIntExtra("type", 0));
		a.findViewById(R.id.more_sales_rent).performClick();
		assertEquals(4, started().getIntExtra("type", 0));
	}

	// MC-06: the recommended goods' pictures; a picture opens its goods
	@Test
	public void recommendedPicturesOpenTheirGoods() throws Exception {
		MainActivity a = home(true);
		LinearLayout recommend = (LinearLayout) a.findViewById(R.id.hot_recommend);
		assertTrue(run(() -> recommend.getChildCount() == 3));
		started();
		recommend.getChildAt(2).performClick();
		Intent detail = started();
		assertEquals(DetailPageActivity.class.getName(), screen(detail));
		assertEquals("31001", detail.getStringExtra("childItemId"));
	}

	// MC-07: with no connectivity broadcast nothing loads; pulling the page down loads it
	@Test
	public void pullingDownLoadsWhatIsNotLoadedYet() throws Exception {
		MainActivity a = home(false);
		LinearLayout sales = (LinearLayout) a.findViewById(R.id.ll_forSales);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.imageGroup);
		// The loop lets one second of wall time pass so that any load would have had the chance to
		// arrive. Its result is ignored, because the condition is only a timer.
		long wait = System.currentTimeMillis() + 1000;
		run(() -> System.currentTimeMillis() > wait);
		assertEquals(0, sales.getChildCount());
		// A pull-down gesture alone, without the broadcast, must load both the sales and the
		// banners.
		pull((PullScrollView) a.findViewById(R.id.pullScrollView));
		assertTrue(run(() -> sales.getChildCount() == 3 && dots.getChildCount() == 3));
	}

	// MC-07: tapping the home tab again builds the tab anew and reloads it (isReLoad)
	@Test
	public void tappingHomeAgainReloadsTheTab() throws Exception {
		MainActivity a = home(true);
		assertTrue(run(() -> ((LinearLayout) a.findViewById(R.id.ll_forSales)).getChildCount() == 3));
		View oldTab = a.findViewById(R.id.ll_forSales);
		// Tapping the home tab again replaces the fragment. Idling the main looper runs the
		// pending fragment transaction before the fragment is read.
		a.findViewById(R.id.home_page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HomePageFragment tab = (HomePageFragment) a.getSupportFragmentManager().getFragments().get(0);
		assertTrue(tab.getArguments().getBoolean("isReLoad"));
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LinearLayout sales = (LinearLayout) tab.getView().findViewById(R.id.ll_forSales);
		// A different view instance proves the tab was rebuilt rather than refreshed in place.
		assertTrue(sales != oldTab);
		assertTrue(run(() -> sales.getChildCount() == 3));
	}

	// MC-07: without a network a pull only says so
	@Test
	public void pullingWithoutANetworkSaysSo() throws Exception {
		MainActivity a = home(false);
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no network and no active network info, the pull only shows 当前网络不可用 and loads
		// nothing.
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).setActiveNetworkInfo(null);
		pull((PullScrollView) a.findViewById(R.id.pullScrollView));
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) a.findViewById(R.id.ll_forSales)).getChildCount());
	}

	/** A finger drags the page down 300 px and lets go. */
	private static void pull(PullScrollView view) {
		// The gesture goes down at y 10, moves to y 310 after 50 ms and lifts there at 100 ms: a
		// 300 px drag with x fixed at 100.
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 310, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 310, 0));
	}

	// MC-08: the chosen car from the preferences shows; the cross forgets it, also for 轮胎; the bar opens the car picker
	@Test
	public void chosenCarShowsAndCanBeCleared() throws Exception {
		// The chosen car is saved in the "selectedCar" preferences (mode 0, private) before the
		// activity starts, so the tab reads it at creation.
		android.content.SharedPreferences car = org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("selectedCar", 0);
		car.edit().putString("carId", "12").putString("brandName", "大众").putString("serieName", "速腾")
				.putString("selectedYear", "2015款").putString("carType", "1.6L 手动").commit();
		MainActivity a = home(false);
		// The label joins brand, " | ", year, two spaces and type. The series name is not part of
		// it.
		assertEquals("大众 | 2015款  1.6L 手动", ((TextView) a.findViewById(R.id.selectedCar)).getText().toString());
		started();
		a.findViewById(R.id.byhub).performClick();
		// While a car is chosen, the hub entry passes its carId, "12".
		assertEquals("12", started().getStringExtra("carId"));
		// The cross clears the saved carId, resets the label to 选择车型 and hides itself. After that
		// the tyre entry passes an empty carId.
		a.findViewById(R.id.deleteSelectedCar).performClick();
		assertEquals("", car.getString("carId", ""));
		assertEquals("选择车型", ((TextView) a.findViewById(R.id.selectCar)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.deleteSelectedCar).getVisibility());
		a.findViewById(R.id.bytyre).performClick();
		assertEquals("", started().getStringExtra("carId"));
		a.findViewById(R.id.selectCar_layout).performClick();
		assertEquals(SelectCarTypeActivity.class.getName(), screen(started()));
	}

	// MC-09: the search box opens the search, the scan button the scanner
	@Test
	public void searchAndScanOpenTheirScreens() throws Exception {
		MainActivity a = home(false);
		started();
		a.findViewById(R.id.search_framlayout).performClick();
		assertEquals(SearchActivity.class.getName(), screen(started()));
		a.findViewById(R.id.toScan).performClick();
		assertEquals(CaptureActivity.class.getName(), screen(started()));
	}

	// MC-10: the entry grid: by hub / by tyre with the car and first category, hot activities,
	// share; coupons and the consultant ask a guest to log in
	@Test
	public void entryGridOpensItsScreens() throws Exception {
		MainActivity a = home(false);
		started();
		a.findViewById(R.id.bytyre).performClick();
		Intent byTyre = started();
		assertEquals(ByHubTyreActivity.class.getName(), screen(byTyre));
		// The tyre entry passes firstid "2" and the hub entry "1", along with the chosen carId,
		// empty here.
		assertEquals("2", byTyre.getStringExtra("firstid"));
		assertEquals("", byTyre.getStringExtra("carId"));
		a.findViewById(R.id.byhub).performClick();
		assertEquals("1", started().getStringExtra("firstid"));
		a.findViewById(R.id.remenhuodong).performClick();
		assertEquals(WebViewActivity.class.getName(), screen(started()));
		a.findViewById(R.id.hotsale).performClick();
		assertEquals(HotsaleActivity.class.getName(), screen(started()));
		a.findViewById(R.id.tocbyshare).performClick();
		assertEquals(Intent.ACTION_VIEW + " activities://LeaseProductList", screen(started()));
		// For a guest, both coupons and the consultant lead to LoginActivity.
		a.findViewById(R.id.coupon).performClick();
		assertEquals(LoginActivity.class.getName(), screen(started()));
		a.findViewById(R.id.zixun).performClick();
		assertEquals(LoginActivity.class.getName(), screen(started()));
	}

	// MC-11: the car services ask a guest to log in first; "more" shows the other three
	@Test
	public void carServicesAskAGuestToLogIn() throws Exception {
		MainActivity a = home(false);
		View more = a.findViewById(R.id.moreModellayout);
		// moreModel reveals the extra services. All seven services, including those three, must
		// then send a guest to login.
		a.findViewById(R.id.moreModel).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		started();
		for (int id : new int[] {R.id.anzhaung, R.id.baoyang, R.id.jiuyuan, R.id.daijiayou, R.id.weixiu,
				R.id.xiezhushiguchuli, R.id.tuijianjishi}) {
			a.findViewById(id).performClick();
			Intent login = started();
			// Checking for null first reports "nothing started" clearly, instead of a
			// NullPointerException inside screen.
			assertNotNull(login);
			assertEquals(LoginActivity.class.getName(), screen(login));
		}
	}

	// MC-10, MC-11: logged in with a phone, coupons, the consultant and each car service open their
	// screens (service "type" 1..6); without a network a service only says so
	@Test
	public void loggedInEntriesAndCarServicesOpenTheirScreens() throws Exception {
		// Logged in with a phone, the entries open their own screens rather than login.
		MallLogin.as("13816000001", "123456");
		MainActivity a = home(false);
		started();
		a.findViewById(R.id.coupon).performClick();
		assertEquals(CouponListActivity.class.getName(), screen(started()));
		a.findViewById(R.id.zixun).performClick();
		assertEquals(ConsultantMainActivityConsult.class.getName(), screen(started()));
		// The array follows the service types in order: anzhaung 1, weixiu 2, jiuyuan 3, baoyang
		// 4, daijiayou 5, xiezhushiguchuli 6.
		int[] ids = {R.id.anzhaung, R.id.weixiu, R.id.jiuyuan, R.id.baoyang, R.id.daijiayou, R.id.xiezhushiguchuli};
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			Intent call = started();
			assertEquals(NewCallServiceActivity.class.getName(), screen(call));
			assertEquals(String.valueOf(i + 1), call.getStringExtra("type"));
		}
		a.findViewById(R.id.tuijianjishi).performClick();
		assertEquals(RecommendMechanicActivity.class.getName(), screen(started()));
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network a service starts nothing and shows a dialog asking to check the
		// connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.findViewById(R.id.anzhaung).performClick();
		assertEquals(null, started());
		assertEquals("请先确认网络是否连接",
				shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
