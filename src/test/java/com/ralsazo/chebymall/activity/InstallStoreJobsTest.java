/*
 * Robolectric tests that open the install-store map, the pick-up point list and the booking
 * install-store screen, wait for LocalServer's data to show, act through clicks or the screens'
 * public handlers, and read what each screen hands back through its Robolectric shadow. The
 * pick-up test reaches its list the way a customer does, building each screen from the intent the
 * previous one started, so extras pass along exactly as the app sets them. Most other tests build
 * their screen from a hand-made intent. The cached-store test instead fills the default shared
 * preferences before its screen is created.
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
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.ShoppingCartJobsTest;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * MA3-12 the install store picked on the map, MA3-13 the pick-up point, MA3-14 the install store
 * for a booking (data/mall-search.json: install_stores 2161/2162 in town 110101001, pick_points of
 * warehouse WH2101, user 2101's cart rows 2111/2112 of its store).
 */
@RunWith(RobolectricTestRunner.class)
public class InstallStoreJobsTest {

	/**
	 * Runs before every test, so LocalServer is up before any screen is built in the test body.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	// MA3-12: the town's stores are stepped through on the map; the one shown is returned with the area codes.
	@Test
	public void storeOnMapIsStepped() throws Exception {
		SelectStoreMap map = Robolectric.buildActivity(SelectStoreMap.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectStoreMap.class)).setup().get();
		// The assertion passes only if LocalServer.until reports the condition true, here that the
		// first of the town's stores has been loaded and shown.
		assertTrue(LocalServer.until(() -> "景山车衣安装店".equals(text(map, R.id.store_name))));
		assertEquals("联系电话: 010-21610001", text(map, R.id.store_phone));
		// With the town's two stores, stepping forward twice from the first comes back to the
		// first, and stepping back from the first gives the second, so the test expects the
		// stepping to wrap at both ends.
		map.afterStore(null);
		assertEquals("东华门轮胎服务站", text(map, R.id.store_name));
		map.afterStore(null);
		assertEquals("景山车衣安装店", text(map, R.id.store_name));
		map.beforeStore(null);
		assertEquals("东华门轮胎服务站", text(map, R.id.store_name));
		// Confirming returns whichever store is on screen at that moment, the second one (2162)
		// after the steps above, with RESULT_OK.
		map.findViewById(R.id.store_confirm).performClick();
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		assertEquals("2162", result.getStringExtra("fours_id"));
		assertEquals("东华门轮胎服务站", result.getStringExtra("service"));
		assertEquals("110101001", result.getStringExtra("townid"));
		// The expected area id is the town id's first six digits: 110101001 gives 110101.
		assertEquals("110101", result.getStringExtra("areaid"));
	}

	// MA3-13: the order's warehouses' pick-up points are listed; the one ticked is returned; saving without one asks for it.
	@Test
	public void pickPointIsChosen() throws Exception {
		MallLogin.as("13800021001", "123456");
		GenerateOrderActivity order = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class).putExtra("cartDetailIdArr", "2111,2112")).setup().get();
		// Both cart rows are expected to show as a single productInfo child, consistent with the
		// two rows belonging to one store in the data.
		assertTrue(LocalServer.until(() -> ((ViewGroup) order.findViewById(R.id.productInfo)).getChildCount() == 1));
		order.findViewById(R.id.defaulAddress).performClick();
		// Each next screen is built from the intent its predecessor started, not from a new one;
		// the pick-up list is started for a result, so its intent is read with
		// getNextStartedActivityForResult.
		SelectAddressActivity book = Robolectric.buildActivity(SelectAddressActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		assertTrue(LocalServer.until(() -> ((ViewGroup) book.findViewById(R.id.ship_addrs)).getChildCount() > 0));
		book.newPickAddress(null);
		AddPickAddressActivity add = Robolectric.buildActivity(AddPickAddressActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
		add.findViewById(R.id.store_service).performClick();
		SelectPickAddress pick = Robolectric.buildActivity(SelectPickAddress.class, shadowOf(add).getNextStartedActivityForResult().intent).setup().get();
		ViewGroup rows = (ViewGroup) pick.findViewById(R.id.ship_addrs);
		// Two rows are expected, the warehouse's pick-up points; row index 1 is checked for its
		// name and later ticked.
		assertTrue(LocalServer.until(() -> rows.getChildCount() == 2));
		assertEquals("西单自提点", ((TextView) rows.getChildAt(1).findViewById(R.id.pickstorename)).getText().toString());
		// Saving before any row is ticked must give the ask-to-choose toast; ticking row 1 and
		// saving again returns its code, area id and full address.
		pick.savePickPoint(null);
		assertEquals("请选择自提点", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(1).findViewById(R.id.select_pickaddress).performClick();
		pick.savePickPoint(null);
		Intent result = shadowOf(pick).getResultIntent();
		assertEquals("PP2102", result.getStringExtra("pickPointCode"));
		assertEquals("110102", result.getStringExtra("areaid"));
		assertEquals("北京市西城区西单北大街21号", result.getStringExtra("addressdetail"));
	}

	// MA3-13: an area without pick-up points (朝阳区) shows the notice over the warehouses' other points.
	@Test
	public void areaWithoutPickPointRecommendsOthers() throws Exception {
		// Built directly from an intent carrying the cart rows and warehouse code, without going
		// through the address chain.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPickAddress.class)
				.putExtra("cartDetailArr", "2111,2112").putExtra("wareHouseCode", "WH2101");
		SelectPickAddress pick = Robolectric.buildActivity(SelectPickAddress.class, intent).setup().get();
		ViewGroup rows = (ViewGroup) pick.findViewById(R.id.ship_addrs);
		assertTrue(LocalServer.until(() -> rows.getChildCount() == 2));
		// search opens the area picker as a popup window; its content view is taken from the
		// application's latest popup.
		pick.search(null);
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The picker's third column is dragged by 4 through ShoppingCartJobsTest's helper, and the
		// test expects the area this lands on to have no pick-up points of its own.
		ShoppingCartJobsTest.drag(((ViewGroup) picker.findViewById(R.id.optionspicker)).getChildAt(2), 4);
		picker.findViewById(R.id.btnSubmit).performClick();
		// The empty notice becomes visible while the row count stays at 2, so the warehouse's
		// other points remain listed under it.
		assertTrue(LocalServer.until(() -> pick.findViewById(R.id.selectpickpoint_null).getVisibility() == View.VISIBLE));
		assertEquals(2, rows.getChildCount());
	}

	// MA3-13: goods whose warehouses have no pick-up point: the address book's 自提 tab refuses.
	@Test
	public void goodsWithoutPickPointRefusePickUp() throws Exception {
		MallLogin.as("13816000001", "123456");
		SelectAddressActivity book = Robolectric.buildActivity(SelectAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("cartDetailArr", "1601")).setup().get();
		// Waits until the loading layout is gone, so the pick-up tab is clicked only after the
		// screen has its data for cart row 1601.
		assertTrue(LocalServer.until(() -> book.findViewById(R.id.address_loading_layout).getVisibility() == View.GONE));
		book.findViewById(R.id.list_pickaddress).performClick();
		assertEquals("您所购买的产品不支持仓库自提", ShadowToast.getTextOfLatestToast());
	}

	// MA3-14: the area's install stores for a booking, with their times and the install price of the amount; the one shown is returned.
	@Test
	public void installStoreForBooking() throws Exception {
		// Amount 2 of product 21001; the returned install price is compared as the formatted
		// string.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectInstallStore.class).putExtra("pid", "21001")
				.putExtra("amount", "2");
		SelectInstallStore screen = Robolectric.buildActivity(SelectInstallStore.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> "景山车衣安装店".equals(text(screen, R.id.store_name))));
		screen.afterStore(null);
		assertEquals("东华门轮胎服务站", text(screen, R.id.store_name));
		screen.findViewById(R.id.store_confirm).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		// The chosen store comes back as a JSON string, parsed here to read its name; the times
		// come back as a JSON array string.
		assertEquals("东华门轮胎服务站", new org.json.JSONObject(result.getStringExtra("oneInstallStore")).optString("storeName"));
		assertEquals("110101", result.getStringExtra("areaid"));
		assertEquals("[\"10:00-16:00\"]", result.getStringExtra("timeMapList"));
		assertEquals("60.00", result.getStringExtra("proOneInstallPrice"));
	}

	// MA3-14: shown from the cache only, the stores cannot be chosen.
	@Test
	public void cachedStoresAreOnlyShown() throws Exception {
		// commit() writes synchronously, so the cached list is in the preferences before the
		// screen is created.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("storeJson", "[{\"storeName\":\"缓存门店\",\"storePhone\":\"010-1\",\"storeAddr\":\"东城\",\"latitude\":39.9,\"longitude\":116.4}]")
				.commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectInstallStore.class).putExtra("isLocal", true);
		SelectInstallStore screen = Robolectric.buildActivity(SelectInstallStore.class, intent).setup().get();
		// No LocalServer.until here: the cached store is expected on screen right after setup,
		// with the confirm button hidden so it cannot be chosen.
		assertEquals("缓存门店", text(screen, R.id.store_name));
		assertEquals(View.GONE, screen.findViewById(R.id.store_confirm).getVisibility());
	}
}
