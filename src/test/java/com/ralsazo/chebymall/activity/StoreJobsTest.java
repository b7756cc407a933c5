/*
 * Tests a store's page and the in-store search against store data served by LocalServer. shown
 * renders every adapter row to collect the sale_desc texts, and favourite reads the
 * store-favourite row from the server's collections table. The favourite toggle is checked three
 * ways: by the button label, by the HTTPS path the client called, and by the stored row. Tests
 * that sign in rely on MallLogin.as; the others call LocalServer.start themselves.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * MA3-09 a store's page, its goods and the favourite store; MA3-10 searching in the store. Store
 * 2101 of data/mall-search.json has three goods; user 2101 keeps the favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/** The descriptions shown by an adapter's rows. */
	private static List<String> shown(AdapterView<?> list) {
		// Each row is built with getView and a null convertView, so rows need not be laid out.
		// Rows without sale_desc are skipped, and a null adapter gives an empty list.
		List<String> texts = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			if (row.findViewById(R.id.sale_desc) != null) {
				texts.add(((TextView) row.findViewById(R.id.sale_desc)).getText().toString());
			}
		}
		return texts;
	}

	private static JSONObject favourite() throws Exception {
		// Only a collections row of sort "S" counts as a store favourite; any other row, or none,
		// gives null.
		JSONObject row = LocalServer.row("collections", "custId", "2101");
		return row != null && "S".equals(row.optString("sort")) ? row : null;
	}

	// MA3-09 (MC-36: HotSalesAdapter rows): the store's page shows its name and best sellers; the store is made a favourite and back; the search opens for it.
	@Test
	public void storePageGoodsAndFavourite() throws Exception {
		MallLogin.as("13800021001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreIndexActivity.class).putExtra("storeId", "2101");
		StoreIndexActivity store = Robolectric.buildActivity(StoreIndexActivity.class, intent).setup().get();
		AdapterView<?> goods = (AdapterView<?>) store.findViewById(R.id.gridView);
		// Goods load asynchronously; the test waits for all three rows before checking their
		// default order.
		assertTrue(LocalServer.until(() -> shown(goods).size() == 3));
		assertEquals(List.of("防雨车衣 全车款", "防晒车衣 全车款", "防晒车衣 半身款"), shown(goods));
		assertTrue(LocalServer.until(() -> "车衣专营店".equals(((TextView) store.findViewById(R.id.title)).getText().toString())));
		TextView collect = (TextView) store.findViewById(R.id.collect);
		assertTrue(LocalServer.until(() -> "+ 收藏".equals(collect.getText().toString())));
		// The initial label comes from the checkCollect request.
		assertTrue(LocalServer.overHttps("/collect-checkCollect"));

		collect.performClick();
		assertTrue(LocalServer.until(() -> "取消收藏".equals(collect.getText().toString())));
		assertTrue(LocalServer.overHttps("/collect-addCollectNew"));
		// The favourite row stores the store id in chitemId.
		assertEquals("2101", favourite().optString("chitemId"));
		collect.performClick();
		assertTrue(LocalServer.until(() -> "+ 收藏".equals(collect.getText().toString())));
		assertTrue(LocalServer.overHttps("/collect-deleteCollect"));
		assertNull(favourite());

		store.findViewById(R.id.all_tab).performClick();
		// The all tab reloads the same three goods in a different order, with the first two
		// swapped.
		assertTrue(LocalServer.until(() -> shown(goods).equals(List.of("防晒车衣 全车款", "防雨车衣 全车款", "防晒车衣 半身款"))));
		store.findViewById(R.id.toSearch).performClick();
		Intent search = shadowOf(store).getNextStartedActivity();
		assertEquals(SearchInStoreActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("2101", search.getStringExtra("storeId"));
		assertEquals("车衣专营店", search.getStringExtra("storeName"));
		// The search screen receives the store's id, its name as loaded and store type "0".
		assertEquals("0", search.getStringExtra("storeType"));
	}

	// MA3-09: without a login the favourite button opens the login screen.
	@Test
	public void favouriteNeedsLogin() throws Exception {
		LocalServer.start();
		// Store 2102 is opened without a login, so the favourite button leads to LoginActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreIndexActivity.class).putExtra("storeId", "2102");
		StoreIndexActivity store = Robolectric.buildActivity(StoreIndexActivity.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> "车衣贴膜工坊".equals(((TextView) store.findViewById(R.id.title)).getText().toString())));
		store.findViewById(R.id.collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	// MA3-10 (MC-36: SearchInStoreAdapter rows): words searched in a store list its matching goods; a row opens the product.
	@Test
	public void searchInStoreListsItsGoods() throws Exception {
		LocalServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInStoreActivity.class)
				.putExtra("storeId", "2101").putExtra("storeName", "车衣专营店").putExtra("storeType", "0");
		SearchInStoreActivity screen = Robolectric.buildActivity(SearchInStoreActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.search_edit)).setText("全车");
		screen.findViewById(R.id.searchBtn).performClick();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
		assertTrue(LocalServer.until(() -> shown(list).size() == 2));
		assertEquals(List.of("防晒车衣 全车款", "防雨车衣 全车款"), shown(list));
		// populateItems lays out children so getChildAt can return them.
		shadowOf(list).populateItems();
		// Positions count the header views the pull-to-refresh list adds, so the second item sits
		// at header count plus 1. It opens product 21002.
		int second = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(second), second, second);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals("21002", detail.getStringExtra("childItemId"));
	}

	// MA3-10: a store the server does not know gives its message and the reload view.
	@Test
	public void searchInUnknownStoreShowsError() throws Exception {
		LocalServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInStoreActivity.class)
				.putExtra("storeId", "2199").putExtra("storeName", "无").putExtra("storeType", "0");
		SearchInStoreActivity screen = Robolectric.buildActivity(SearchInStoreActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.search_edit)).setText("车衣");
		screen.findViewById(R.id.searchBtn).performClick();
		// Unknown store 2199 makes the reload view visible, with the server's message in a toast.
		assertTrue(LocalServer.until(() -> screen.findViewById(R.id.reload).getVisibility() == View.VISIBLE));
		assertEquals("店铺不存在", ShadowToast.getTextOfLatestToast());
	}
}
