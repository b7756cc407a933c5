package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.order;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MA3-28: seller orders (ThirdSalerOrdersActivity), the orders of the logged-in seller's own store. */
@RunWith(RobolectricTestRunner.class)
public class SellerOrderJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	private static ThirdSalerOrdersActivity sellerOrders(String orderStatus) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ThirdSalerOrdersActivity.class);
		return Robolectric.buildActivity(ThirdSalerOrdersActivity.class, orderStatus == null ? i : i.putExtra("orderStatus", orderStatus)).setup().get();
	}

	private static ListView list(ThirdSalerOrdersActivity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.orders_integral)).getRefreshableView();
	}

	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// MA3-28: orderStatus "2" opens all of the store's orders, newest first; a pull-up past the last page says there are no more and keeps the rows
	@Test
	public void allOrdersOfTheSellersStoreThenNoMore() throws Exception {
		MallLogin.as("13800022006", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ThirdSalerOrdersActivity.class);
		i.putExtra("orderStatus", "2");
		ThirdSalerOrdersActivity a = Robolectric.buildActivity(ThirdSalerOrdersActivity.class, i).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.orders_integral);
		ListView list = pull.getRefreshableView();
		assertTrue(LocalServer.until(() -> rows(list) == 3));
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 4000);
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("T220601", ((TextView) first.findViewById(R.id.orderNo_textview)).getText().toString());

		a.onPullUpToRefresh(pull);
		assertTrue(LocalServer.until(() -> "没有更多了".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(3, rows(list));
	}

	// MA3-28: a store whose orders are all sent: its undelivered tab, tapped after the rows of all orders, lays out empty under the no-orders layout
	@Test
	public void undeliveredTabOfAStoreWithEverythingSentEndsEmpty() throws Exception {
		MallLogin.as("13800022007", "123456");
		ThirdSalerOrdersActivity a = sellerOrders("2");
		ListView list = list(a);
		assertTrue(LocalServer.until(() -> rows(list) == 1));
		a.findViewById(R.id.orderlist_send_button).performClick();
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.order_loading_layout).getVisibility() == View.GONE));
		// the next layout of the list (ListView re-reads the count only on a measure or a notification)
		list.layout(0, 0, 1080, 4000);
		assertEquals(0, rows(list));
		assertEquals(View.VISIBLE, a.findViewById(R.id.order_nodata_layout).getVisibility());
	}

	// MA3-28: the undelivered tab holds only the orders waiting for or being made ready
	@Test
	public void undeliveredTabHoldsOnlyOrdersNotSent() throws Exception {
		MallLogin.as("13800022006", "123456");
		ThirdSalerOrdersActivity a = Robolectric.buildActivity(ThirdSalerOrdersActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ThirdSalerOrdersActivity.class)).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.orders_integral)).getRefreshableView();
		assertTrue(LocalServer.until(() -> rows(list) == 2));
	}

	// MA3-28: an order that a customer places at the store is the seller's once it is paid: both tabs list it, and it opens
	@Test
	public void orderPlacedAndPaidAtTheStoreIsListedForItsSeller() throws Exception {
		MallLogin.as("13800001504", "123456");
		GenerateOrderActivity placing = OrderJobsTest.orderScreen("1544");
		((ViewGroup) placing.findViewById(R.id.page_bottom)).getChildAt(1).performClick();
		Intent[] pay = new Intent[1];
		assertTrue(LocalServer.until(() -> (pay[0] = shadowOf(placing).getNextStartedActivity()) != null));
		String orderNum = pay[0].getStringExtra("orderNum");
		MallLogin.as("13800001701", "123456");
		ListView unpaid = list(sellerOrders("2"));
		assertTrue(LocalServer.until(() -> order(unpaid, "T170002") != null));
		assertNull(order(unpaid, orderNum));

		MallLogin.as("13800001504", "123456");
		OnlinePaymentActivity payment = PayJobsTest.payScreen(orderNum, pay[0].getStringExtra("realPay"));
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		payment.findViewById(R.id.zhifubao).performClick();
		assertTrue(LocalServer.until(() -> LocalServer.row("payments", "ordernum", orderNum) != null));
		PayJobsTest.payServiceConfirms(LocalServer.row("payments", "ordernum", orderNum).getString("out_trade_no"));
		MallLogin.as("13800001701", "123456");
		for (String tab : new String[] {"2", null}) {
			ThirdSalerOrdersActivity a = sellerOrders(tab);
			assertTrue(LocalServer.until(() -> order(list(a), orderNum) != null));
			assertEquals("等待配货", text(order(list(a), orderNum), R.id.order_status));
		}
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderDetailActivity.class).putExtra("index", 2).putExtra("orderNum", orderNum)).setup().get();
		assertTrue(LocalServer.until(() -> detail.findViewById(R.id.orderdetail_loading_layout).getVisibility() == View.GONE));
		assertEquals("周九", text(detail, R.id.orderdetail_consignee_name));
		assertEquals("\u00a5469.00", text(detail, R.id.orderdetail_cheap_price));
		ListView goods = (ListView) detail.findViewById(R.id.orderdetail_chitems);
		assertEquals(1, goods.getAdapter().getCount());
	}

	// MA3-28: a customer without a store is sent to log in as a seller
	@Test
	public void customerWithoutAStoreIsSentToLogIn() throws Exception {
		MallLogin.as("13800022005", "123456");
		ThirdSalerOrdersActivity a = Robolectric.buildActivity(ThirdSalerOrdersActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ThirdSalerOrdersActivity.class)).setup().get();
		assertEquals("非店家账号，请用店家账号登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
