package com.ralsazo.chebymall.adapter;

import static com.ralsazo.testsupport.Screens.meTab;
import static com.ralsazo.testsupport.Screens.row;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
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

	// MC-30: the seller entry lists the store's undelivered orders, then all of them, without buttons; a row opens its order
	@Test
	public void sellerSeesHisStoresOrdersAndOpensOne() throws Exception {
		MallLogin.as("13800001701", "123456");
		MainActivity main = meTab();
		main.findViewById(R.id.customer_center_seller).performClick();
		Intent sellerCentre = shadowOf(main).getNextStartedActivity();
		ThirdSalerOrdersActivity orders = Robolectric.buildActivity(ThirdSalerOrdersActivity.class, sellerCentre).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.orders_integral)).getRefreshableView();
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount() == 1));
		assertEquals("T170001", text(row(list, 0), R.id.orderNo_textview));
		assertEquals("等待配货", text(row(list, 0), R.id.order_status));

		orders.findViewById(R.id.orderlist_all_button).performClick();
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount() == 3));
		View second = row(list, 1);
		assertEquals("T170002", text(second, R.id.orderNo_textview));
		assertEquals("京南轮胎店", text(second, R.id.storeName));
		assertEquals("￥499.00", text(second, R.id.order_price));
		assertEquals("等待收货", text(second, R.id.order_status));
		assertEquals(View.GONE, second.findViewById(R.id.order_peration).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.order_delete).getVisibility());

		second.performClick();
		Intent detail = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("T170002", detail.getStringExtra("orderNum"));
		assertEquals(2, detail.getIntExtra("index", 0));
	}
}
