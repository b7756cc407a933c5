/*
 * Tests the order-detail screen against the local server with logged-in users. The index extra
 * chooses the order source: with 1 the screen calls the customer order endpoint, and with 0 it
 * calls the store order endpoint, as the overHttps checks confirm. The load is asynchronous, so
 * each test first waits for one of two outcomes. Success hides the loading layout. Refusal shows
 * the reload button with the server's reason. Views are read only after that.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A customer's order in detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailJobsTest {

	/**
	 * Runs before every test, so each one starts with the local server up before any screen sends
	 * its request.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/** The detail as the order lists open it (index 1 = the customer's order, 0 = a store's order). */
	private static OrderDetailActivity detail(String orderNum, int index) {
		// setup() runs create, start and resume, so the load request is already sent when this
		// returns; callers must still wait for the reply.
		return Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("index", index)
						.putExtra("orderNum", orderNum)).setup().get();
	}

	// MA2-29: the order's address, goods, prices, invoice and notes; the share icon opens the order's share
	@Test
	public void orderDetailShowsTheOrder() throws Exception {
		MallLogin.as("13800020003", "123456");
		OrderDetailActivity a = detail("M2003A", 1);
		// Hiding the loading layout marks a successful load; the next line checks that the
		// customer endpoint was reached over HTTPS.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.orderdetail_loading_layout).getVisibility() == View.GONE));
		assertTrue(LocalServer.overHttps("/appNewOrder/AppNewOrder!showSigleOrderByOrderNum"));
		View s = a.findViewById(android.R.id.content);
		assertEquals("M2003A", text(s, R.id.orderdetail_num));
		assertEquals("李详情", text(s, R.id.orderdetail_consignee_name));
		assertEquals("北京市朝阳区建国路03号", text(s, R.id.orderdetail_consignee_address));
		// Worked numbers: goods 499.00 plus freight 10.00 gives the 509.00 shown in the
		// cheap_price field.
		assertEquals("¥499.00", text(s, R.id.orderdetail_cost_price));
		assertEquals("¥10.00", text(s, R.id.orderdetail_freight_price));
		assertEquals("¥509.00", text(s, R.id.orderdetail_cheap_price));
		assertEquals("普通发票", text(s, R.id.orderdetail_invoice_type));
		assertEquals("发票抬头：车宝科技有限公司", text(s, R.id.orderdetail_invoice_title));
		assertEquals("发票内容：明细", text(s, R.id.orderdetail_invoice_detail));
		assertEquals("工作日送货", text(s, R.id.orderdetail_remark_info));
		ListView goods = (ListView) a.findViewById(R.id.orderdetail_chitems);
		// Two goods rows; getView with a null convertView inflates a fresh row, so each check
		// reads that row's own bound text.
		assertEquals(2, goods.getAdapter().getCount());
		assertEquals("四季通用亚麻座垫", text(goods.getAdapter().getView(1, null, goods), R.id.orderdetail_item_info));
		assertEquals("X2", text(goods.getAdapter().getView(0, null, goods), R.id.orderdetail_item_count));
		a.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(ThirdShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("order", share.getStringExtra("shareType"));
		assertEquals("M2003A", share.getStringExtra("orderNum"));
	}

	// MA2-29: another customer's order is not shown: the reload button says why
	@Test
	public void anotherCustomersOrderIsRefused() throws Exception {
		MallLogin.as("13800020003", "123456");
		OrderDetailActivity a = detail("M2001A", 1);
		// For an order that is not the customer's, the reload button appears instead of the
		// detail, and its text carries the refusal.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.reload_button).getVisibility() == View.VISIBLE));
		assertEquals("订单不存在", ((TextView) a.findViewById(R.id.reload_button)).getText().toString());
	}

	// MA2-29: a seller opens an order of the store: the buyer's address and the goods, without the after-sale button
	@Test
	public void sellerSeesTheStoresOrder() throws Exception {
		MallLogin.as("13800020009", "123456");
		OrderDetailActivity a = detail("T2009A", 0);
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.orderdetail_loading_layout).getVisibility() == View.GONE));
		assertTrue(LocalServer.overHttps("/appStore/AppStoreOrder!findOrderDetailByOrderNum"));
		View s = a.findViewById(android.R.id.content);
		assertEquals("蒋买家", text(s, R.id.orderdetail_consignee_name));
		assertEquals("无发票信息", text(s, R.id.orderdetail_invoice_type));
		ListView goods = (ListView) a.findViewById(R.id.orderdetail_chitems);
		assertEquals(2, goods.getAdapter().getCount());
		// In the store view the row's goto_push button is hidden, so a seller gets no after-sale
		// action.
		assertEquals(View.GONE, goods.getAdapter().getView(0, null, goods).findViewById(R.id.goto_push).getVisibility());
		// A second order number opened with the same seller login ends on the reload button rather
		// than the detail.
		OrderDetailActivity other = detail("T170001", 0);
		assertTrue(LocalServer.until(() -> other.findViewById(R.id.reload_button).getVisibility() == View.VISIBLE));
	}
}
