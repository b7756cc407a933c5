/*
 * Drives the customer's order list, the actions on its rows and parcel tracking against the local
 * server, as customers seeded there. Each test logs in with MallLogin and builds the activity
 * through Robolectric with the extras a caller would send. Loading is asynchronous, so every check
 * of loaded data polls with LocalServer.until. The helpers orders, shown and row turn the
 * pull-to-refresh list into order numbers and row views, and confirm answers the app's own dialog.
 * The action tests check the toast, the HTTPS path that was hit and the stored row, so they depend
 * on the seeded orders of customers 1908 to 1910.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.testsupport.Screens;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-31 my orders (Main > CustomerCenterFragment > CustomerOrdersActivity, extra orderStatus "2"
 * unpaid, "3" paid), MA1-32 the order actions of its rows, MA1-30 order tracking
 * (OrderDetailActivity > CustomerLogisticsActivity, extra orderNum). Seed: data/mall-product.json
 * (customer 1908: three orders and one parcel; 1910: the orders the actions change; 1909: none).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerOrdersJobsTest {

	/**
	 * Runs before each test, so the server's seeded rows are there for every load below.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its first load has been
	 * requested by the time this returns. A null status leaves the extra out, which lists all the
	 * customer's orders; the tests pass "2", "3" and "4" for single tabs.
	 */
	static CustomerOrdersActivity orders(String orderStatus) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomerOrdersActivity.class);
		if (orderStatus != null) {
			intent.putExtra("orderStatus", orderStatus);
		}
		return Robolectric.buildActivity(CustomerOrdersActivity.class, intent).setup().get();
	}

	/**
	 * orders_integral is the pull-to-refresh wrapper; the adapter and rows live on the inner
	 * ListView it returns.
	 */
	private static ListView list(CustomerOrdersActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.orders_integral)).getRefreshableView();
	}

	/** The order numbers the list shows, in order. */
	static List<String> shown(CustomerOrdersActivity a) {
		// Each row is built afresh through adapter.getView with no recycled view, so this reads
		// the adapter's data whether or not the row is laid out on screen.
		List<String> nums = new ArrayList<String>();
		ListView list = list(a);
		ListAdapter adapter = list.getAdapter();
		// A null adapter yields an empty list instead of throwing, so polling before the first
		// load simply sees no orders yet.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			TextView num = (TextView) adapter.getView(i, null, list).findViewById(R.id.orderNo_textview);
			// Any row without an order-number view is skipped, so only order rows are counted.
			if (num != null) {
				nums.add(num.getText().toString());
			}
		}
		return nums;
	}

	static View row(CustomerOrdersActivity a, String orderNum) {
		View v = Screens.order(list(a), orderNum);
		// Fails with the order number in the message rather than with a null pointer further on.
		if (v == null) {
			throw new AssertionError("no row " + orderNum);
		}
		return v;
	}

	private static void confirm(String message) {
		// Must be called right after the click that opens the dialog, because it reads whichever
		// dialog was shown last.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		// The tests poll for the server's toast only after this OK click.
		d.findViewById(R.id.dialog_ok).performClick();
	}

	// MA1-31: all the customer's orders, newest first, with store, state and sum; a row opens the order
	@Test
	public void allOrdersNewestFirst() throws Exception {
		MallLogin.as("13800019008", "123456");
		CustomerOrdersActivity a = orders(null);
		// Waiting for all three rows first keeps a half-loaded list from failing the order check
		// that follows.
		assertTrue(LocalServer.until(() -> shown(a).size() == 3));
		// The whole list is compared, so both the order (newest first) and the absence of other
		// orders are checked.
		assertEquals(List.of("M190801", "M190802", "M190803"), shown(a));
		View first = row(a, "M190801");
		assertEquals("海淀改装坊", text(first, R.id.storeName));
		assertEquals("等待付款", text(first, R.id.order_status));
		assertEquals("¥350.00", text(first, R.id.order_price));
		assertEquals("等待收货", text(row(a, "M190802"), R.id.order_status));
		assertEquals("已完成", text(row(a, "M190803"), R.id.order_status));
		// A row click should start OrderDetailActivity with the row's order number as orderNum.
		row(a, "M190802").performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("M190802", detail.getStringExtra("orderNum"));
		// 1001's seeded orders hold their goods
		MallLogin.as("13800000001", "123456");
		CustomerOrdersActivity zhang = orders(null);
		assertTrue(LocalServer.until(() -> shown(zhang).contains("M202002")));
		// Store name and price are joined into one string, so a single assertion checks both.
		assertEquals("京南轮胎店 ¥1836.00", text(row(zhang, "M202002"), R.id.storeName) + " " + text(row(zhang, "M202002"), R.id.order_price));
	}

	// MA1-31: the me tab's unpaid and paid shortcuts open their tabs; a customer without orders sees the empty view
	@Test
	public void tabsFilterTheOrdersAndNoneShowsTheEmptyView() throws Exception {
		MallLogin.as("13800019008", "123456");
		CustomerOrdersActivity unpaid = orders("2");
		// The whole list is compared, so each tab is shown to hold only its order: M190801 unpaid,
		// M190802 paid.
		assertTrue(LocalServer.until(() -> List.of("M190801").equals(shown(unpaid))));
		CustomerOrdersActivity paid = orders("3");
		assertTrue(LocalServer.until(() -> List.of("M190802").equals(shown(paid))));

		MallLogin.as("13800019009", "123456");
		CustomerOrdersActivity none = orders(null);
		// Customer 1909 has no orders, so the test waits for the empty layout rather than for
		// rows.
		assertTrue(LocalServer.until(() -> none.findViewById(R.id.order_nodata_layout).getVisibility() == View.VISIBLE));
	}

	// MA1-32: 付款 opens the payment with the order's number and sum
	@Test
	public void payOpensThePayment() throws Exception {
		MallLogin.as("13800019010", "123456");
		CustomerOrdersActivity a = orders("2");
		assertTrue(LocalServer.until(() -> shown(a).contains("M191001")));
		View r = row(a, "M191001");
		// order_peration is the row's main action button; for an unpaid order it should read 付款.
		assertEquals("付款", text(r, R.id.order_peration));
		r.findViewById(R.id.order_peration).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlinePaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("M191001", pay.getStringExtra("orderNum"));
		// realPay is the bare amount, 350.00, without the ¥ sign the row shows.
		assertEquals("350.00", pay.getStringExtra("realPay"));
	}

	// MA1-32: cancel (its 余额抵扣 back in the balance), confirm receipt and delete change the order on the server and leave their tab
	@Test
	public void cancelConfirmAndDeleteChangeTheOrder() throws Exception {
		MallLogin.as("13800019010", "123456");
		CustomerOrdersActivity unpaid = orders("2");
		assertTrue(LocalServer.until(() -> shown(unpaid).contains("M191002")));
		// In the unpaid tab the row's order_delete button cancels the order, after the prompt that
		// confirm checks.
		row(unpaid, "M191002").findViewById(R.id.order_delete).performClick();
		confirm("确定取消订单？");
		assertTrue(LocalServer.until(() -> "用户取消订单成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/appNewOrder/AppNewOrder!orderCanceled"));
		// A cancelled order is stored with orderState "6".
		assertEquals("6", LocalServer.row("orders", "orderNum", "M191002").getString("orderState"));
		// The customer's wallet balance should now be 50.0, within 0.001, which checks that the
		// order's balance deduction was given back.
		assertEquals(50.0, LocalServer.row("users", "user_id", "1910").optDouble("wallet_balance"), 0.001);
		// The list reloads after the action, so the test polls until the cancelled order has left
		// the unpaid tab.
		assertTrue(LocalServer.until(() -> !shown(unpaid).contains("M191002")));

		CustomerOrdersActivity paid = orders("3");
		assertTrue(LocalServer.until(() -> shown(paid).contains("M191003")));
		// In the paid tab order_peration confirms receipt; the order is then stored with state
		// "4".
		row(paid, "M191003").findViewById(R.id.order_peration).performClick();
		confirm("是否确认收货？");
		assertTrue(LocalServer.until(() -> "用户确认收货成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/appNewOrder/AppNewOrder!confirmGoods"));
		assertEquals("4", LocalServer.row("orders", "orderNum", "M191003").getString("orderState"));

		CustomerOrdersActivity done = orders("4");
		assertTrue(LocalServer.until(() -> shown(done).contains("M191004")));
		// In tab "4" order_delete deletes the order, which is stored with state "8".
		row(done, "M191004").findViewById(R.id.order_delete).performClick();
		confirm("是否删除订单？");
		assertTrue(LocalServer.until(() -> "用户删除订单成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/appNewOrder/AppNewOrder!orderDelete"));
		assertEquals("8", LocalServer.row("orders", "orderNum", "M191004").getString("orderState"));
		CustomerOrdersActivity all = orders(null);
		// The full list still shows the cancelled M191002 but no longer the deleted M191004, so a
		// deleted order drops out of every tab.
		assertTrue(LocalServer.until(() -> shown(all).contains("M191002")));
		// No polling is needed here; the list loaded before the previous line returned.
		assertTrue(!shown(all).contains("M191004"));
	}

	// MA1-30 (MC-36: MyLogisticsAdapter rows): the order's parcel, newest record first
	@Test
	public void trackingShowsTheParcelNewestFirst() throws Exception {
		MallLogin.as("13800019008", "123456");
		// M190802 is 1908's shipped order with the seeded parcel; the activity is built directly
		// with the orderNum extra, the way OrderDetailActivity would open it.
		CustomerLogisticsActivity a = Robolectric.buildActivity(CustomerLogisticsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerLogisticsActivity.class).putExtra("orderNum", "M190802"))
				.setup().get();
		ListView list = (ListView) a.findViewById(R.id.logisice_list);
		// The test waits for all three tracking records before it reads any of them.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 3));
		assertEquals("快递单号：SF1908020001", ((TextView) a.findViewById(R.id.logistics_num)).getText().toString());
		assertEquals("快递公司：顺丰速运", ((TextView) a.findViewById(R.id.logistics_company)).getText().toString());
		// Position 0 is the newest record; its text comes from building row 0 through the adapter.
		assertEquals("派件中，快递员 138****0000", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.customer_logistics_info)).getText().toString());
		// Position 2 is the oldest record, read as the adapter's raw map under logisticsInfo.
		assertEquals("北京仓已发货", ((Map<?, ?>) list.getAdapter().getItem(2)).get("logisticsInfo"));
	}

	// MA1-30: an order not yet shipped shows the server's reason
	@Test
	public void trackingOfAnUnshippedOrderSaysWhy() throws Exception {
		MallLogin.as("13800019008", "123456");
		CustomerLogisticsActivity a = Robolectric.buildActivity(CustomerLogisticsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerLogisticsActivity.class).putExtra("orderNum", "M190801"))
				.setup().get();
		// M190801 is still unpaid, so instead of records the page should show the reason text the
		// server sends.
		assertTrue(LocalServer.until(() -> "暂无物流信息".equals(
				((TextView) a.findViewById(R.id.logistics_nodata_text)).getText().toString())));
		assertEquals(View.VISIBLE, a.findViewById(R.id.logistics_nodata_layout).getVisibility());
	}
}
