/*
 * One Robolectric test walks a seller from the "me" tab into the store's order list and on to one
 * order's detail. It logs in a seller account, taps the seller entry, and builds
 * ThirdSalerOrdersActivity from the captured intent. It finds rows by order number with
 * Screens.order, polling LocalServer until the wanted order appears. The list first shows
 * undelivered orders. The all-orders button reloads it, and the reloaded rows show no action or
 * delete buttons.
 */
package com.ralsazo.chebymall.adapter;

import static com.ralsazo.testsupport.Screens.meTab;
import static com.ralsazo.testsupport.Screens.order;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.OrderDetailActivity;
import com.ralsazo.chebymall.activity.ThirdSalerOrdersActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MC-30: a seller's store orders (Main > CustomerCenterFragment > ThirdSalerOrdersActivity, OrderListAdapter). */
@RunWith(RobolectricTestRunner.class)
public class SellerOrdersJobsTest {

	// MC-30: the seller entry lists the store's undelivered orders (those its customers placed too), then all of them, without buttons; a row opens its order
	@Test
	public void sellerSeesHisStoresOrdersAndOpensOne() throws Exception {
		MallLogin.as("13800001701", "123456");
		MainActivity main = meTab();
		main.findViewById(R.id.customer_center_seller).performClick();
		Intent sellerCentre = shadowOf(main).getNextStartedActivity();
		ThirdSalerOrdersActivity orders = Robolectric.buildActivity(ThirdSalerOrdersActivity.class, sellerCentre).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orders_integral)).getRefreshableView();
		// order() returns null until a row with that number exists, so polling on it waits for the
		// first load.
		assertTrue(LocalServer.until(() -> order(list, "T170001") != null));
		assertEquals("等待配货", text(order(list, "T170001"), R.id.order_status));
		assertEquals("等待配货", text(order(list, "M202002"), R.id.order_status));
		// T170002 is awaiting receipt, so the first, undelivered-only list must leave it out.
		assertNull(order(list, "T170002"));

		orders.findViewById(R.id.orderlist_all_button).performClick();
		assertTrue(LocalServer.until(() -> order(list, "T170002") != null));
		View second = order(list, "T170002");
		assertEquals("京南轮胎店", text(second, R.id.storeName));
		assertEquals("￥499.00", text(second, R.id.order_price));
		assertEquals("等待收货", text(second, R.id.order_status));
		// Seller rows hide both the operation button and the delete button.
		assertEquals(View.GONE, second.findViewById(R.id.order_peration).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.order_delete).getVisibility());

		second.performClick();
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("T170002", detail.getStringExtra("orderNum"));
		// Index 2 asks the detail screen for the seller view, the same value
		// OrderDetailRowsJobsTest passes for the seller.
		assertEquals(2, detail.getIntExtra("index", 0));
	}
}
