/*
 * Checks the hot-sale list screen for two values of its type extra: 3 lists car parts with the
 * best seller first, and 4 lists goods for lease, narrowed to the chosen car when one is set. The
 * hot helper builds the screen and waits until descriptions, which binds each data row and reads
 * its description, returns at least one row. The tests then click rows and check the childItemId
 * of the detail intent that is started.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hot-sale lists. */
@RunWith(RobolectricTestRunner.class)
public class HotsaleJobsTest {

	/**
	 * Each screen loads its list from the local server, so the server is started before each test.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/**
	 * Waiting for at least one row means that a type with no goods fails the assertion instead of
	 * returning an empty screen.
	 */
	private static HotsaleActivity hot(int type) throws Exception {
		HotsaleActivity a = Robolectric.buildActivity(HotsaleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HotsaleActivity.class).putExtra("type", type)).setup().get();
		assertTrue(LocalServer.until(() -> descriptions(a).length > 0));
		return a;
	}

	/** The goods' descriptions the list shows, in its order. */
	private static String[] descriptions(HotsaleActivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// Header and footer views are left out of the count, and Math.max keeps the array size
		// from going below zero.
		int n = adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		String[] rows = new String[Math.max(0, n)];
		for (int i = 0; i < rows.length; i++) {
			// Each row is bound with a null convertView at its position shifted past the headers.
			View row = adapter.getView(i + list.getHeaderViewsCount(), null, list);
			rows[i] = ((TextView) row.findViewById(R.id.sale_desc)).getText().toString();
		}
		return rows;
	}

	// MA2-34: the home page's 热卖车品: the car parts, best sellers first; a row opens its goods
	@Test
	public void hotCarPartsListBestSellersAndOpen() throws Exception {
		HotsaleActivity a = hot(3);
		assertEquals("热卖车品", ((TextView) a.findViewById(R.id.title_bar)).getText().toString());
		String[] rows = descriptions(a);
		assertEquals(3, rows.length);
		assertEquals("亚麻座垫 五座通用", rows[0]);
		assertEquals("全包围丝圈脚垫 黑色", rows[1]);
		assertEquals("米色", rows[2]);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		// The first data row sits at the header offset and shows the best seller's sales volume.
		assertEquals("销量:75", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
				.findViewById(R.id.sale_volume)).getText().toString());
		// No view is passed to the click; the position, counted with the headers, picks the second
		// data row.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("32001", open.getStringExtra("childItemId"));
	}

	// MA2-34: the home page's 租赁商品 (type 4): the goods for lease, opened by their productId
	@Test
	public void hotLeaseListsTheGoodsForLease() throws Exception {
		HotsaleActivity a = hot(4);
		String[] rows = descriptions(a);
		assertEquals(3, rows.length);
		assertEquals("225/45R17 94W 运动操控型", rows[0]);
		assertEquals("18寸锻造轮毂 枪灰色", rows[1]);
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.refreshListView)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertEquals("30002", shadowOf(a).getNextStartedActivity().getStringExtra("childItemId"));
		// with a chosen car, only the lease goods that fit it (20002 and 20003 don't fit 2152)
		RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE).edit()
				.putString("carId", "2152").commit();
		// A new screen is built because the car filter is read when the list loads, and here only
		// one lease good is left.
		assertEquals("[225/45R17 94W 运动操控型]", java.util.Arrays.toString(descriptions(hot(4))));
	}
}
