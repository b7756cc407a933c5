/*
 * Robolectric tests for two list adapters, checked on the screens that use them. One covers the
 * best-seller rows reached from the "me" tab, the other the car-series rows reached from a product
 * page's car tab. Both tests start LocalServer and poll with LocalServer.until until the
 * asynchronous load has filled the list. They then read row text with the Screens helpers and tap
 * rows to check the screen started or the expanded state. Row counts subtract header and footer
 * views, because the pull-to-refresh list and the paged list include them in the adapter's count.
 */
package com.ralsazo.chebymall.adapter;

import static com.ralsazo.testsupport.Screens.meTab;
import static com.ralsazo.testsupport.Screens.row;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.HotsaleActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.MoreSeriesActivity;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MC-36: the other list rows, shown on the screens that use them. */
@RunWith(RobolectricTestRunner.class)
public class ListRowsJobsTest {

	// MC-36: Me > 点击查看更多 lists the best sellers in HotSalesAdapter2 rows; a row opens its product
	@Test
	public void hotSaleRowsShowTheGoodsAndOpenOne() throws Exception {
		LocalServer.start();
		MainActivity main = meTab();
		TextView more = (TextView) main.findViewById(R.id.more_sales_my);
		// The label reads 点击查看更多 only once the tab has loaded, so waiting for that text puts the
		// tap after the data has arrived.
		assertTrue(LocalServer.until(() -> "点击查看更多".equals(more.getText().toString())));
		more.performClick();
		HotsaleActivity hot = Robolectric.buildActivity(HotsaleActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		ListView list = ((PullToRefreshListView) hot.findViewById(R.id.refreshListView)).getRefreshableView();
		// Two real rows means the adapter count minus its header and footer views is at least 2.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2));
		View first = row(list, 0);
		assertEquals("京南轮胎店", text(first, R.id.sale_storeName));
		assertEquals("适配车型:适配 本田 思域", text(first, R.id.sale_adapter));
		// The price 459.00 is split across two views: the whole part with its dot, then the cents.
		assertEquals("459.", text(first, R.id.sale_price_big));
		assertEquals("00", text(first, R.id.sale_price_small));
		// The expected stock is read from LocalServer's own products table for chitemId 30001, so
		// the row must show that stored inventoryAmount after "库存:".
		assertEquals("库存:" + LocalServer.row("products", "chitemId", "30001").getInt("inventoryAmount"),
				text(first, R.id.sale_inventoryAmount));

		// performItemClick takes the adapter position, which counts header views, so the second
		// row sits at the header count plus 1. Its product is 30002.
		list.performItemClick(row(list, 1), list.getHeaderViewsCount() + 1, 0);
		Intent detail = shadowOf(hot).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("30002", detail.getStringExtra("childItemId"));
	}

	// MC-36: the product page's car tab lists the series it fits in CarSeriesOutAdapter rows; "more" opens the
	// paged list, a row opens its models and closes again, and past the last page the footer says all is loaded
	@Test
	public void carSeriesRowsOpenTheirModels() throws Exception {
		LocalServer.start();
		DetailPageActivity page = Robolectric.buildActivity(DetailPageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class).putExtra("childItemId", "19001"))
				.setup().get();
		ListView tab = (ListView) page.findViewById(R.id.lv_cars);
		// Product 19001 fits two series. lv_cars is expected to hold those two rows plus its
		// footer once loading ends.
		assertTrue(LocalServer.until(() -> tab.getAdapter().getCount() - tab.getFooterViewsCount() == 2));
		// Tapping the car tab label is what makes the series list visible.
		page.findViewById(R.id.tv_cars).performClick();
		assertEquals(View.VISIBLE, tab.getVisibility());

		page.findViewById(R.id.tv_moreseries).performClick();
		MoreSeriesActivity more = Robolectric.buildActivity(MoreSeriesActivity.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		ListView list = (ListView) more.findViewById(R.id.more_series_list);
		TextView footer = (TextView) more.findViewById(R.id.tv_footer);
		// The footer reads 点击加载更多 once the first page has loaded, here with two series.
		assertTrue(LocalServer.until(() -> "点击加载更多".equals(footer.getText().toString())));
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		View first = row(list, 0);
		assertEquals("奥迪A4L", text(first, R.id.tv_series_name));
		ViewGroup models = (ViewGroup) first.findViewById(R.id.ll_in_cars);
		assertEquals(View.GONE, models.getVisibility());
		// Each tap on rl_car_series toggles the model list between GONE and VISIBLE. The first
		// model's name is expected at child index 1 of that list.
		first.findViewById(R.id.rl_car_series).performClick();
		assertEquals(View.VISIBLE, models.getVisibility());
		assertEquals("2020款 45 TFSI", ((TextView) models.getChildAt(1)).getText().toString());
		first.findViewById(R.id.rl_car_series).performClick();
		assertEquals(View.GONE, models.getVisibility());

		// Asking for another page adds no rows: the count stays at 2 and the footer changes to
		// 已加载全部数据.
		footer.performClick();
		assertTrue(LocalServer.until(() -> "已加载全部数据".equals(footer.getText().toString())));
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
	}
}
