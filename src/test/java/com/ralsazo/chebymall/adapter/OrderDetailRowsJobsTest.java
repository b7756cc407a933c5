/*
 * Robolectric tests of the order-detail screen's goods rows for both of its callers: index 1 opens
 * the screen as the customer's order, index 2 as the seller's. Each test logs in through
 * MallLogin, builds the screen with the detail helper, and polls LocalServer until the rows have
 * loaded. It then checks row text, whether the after-sale button shows, and what a tap starts. The
 * seller test also follows order tracking into the logistics screen, and checks that opening the
 * same store order in the customer view ends in a refusal toast.
 */
package com.ralsazo.chebymall.adapter;

import static com.ralsazo.testsupport.Screens.row;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AfterMarketPushActivity;
import com.ralsazo.chebymall.activity.CustomerLogisticsActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.OrderDetailActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MC-35: an order's goods in OrderDetailActivity (OrderDetailChitemAdapter). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailRowsJobsTest {

	/** The detail screen as the order lists open it: index 1 the customer's, 2 the seller's. */
	private static OrderDetailActivity detail(int index, String orderNum) {
		// The screen reads both extras during setup, so they must be on the intent before
		// buildActivity is called.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("index", index)
				.putExtra("orderNum", orderNum);
		return Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
	}

	// MC-35: the goods of a completed order offer after-sale with the good's data; a row opens its product
	@Test
	public void completedOrderRowsOfferAfterSaleAndOpenTheProduct() throws Exception {
		MallLogin.as("13800001701", "123456");
		OrderDetailActivity d = detail(1, "M170004");
		ListView list = (ListView) d.findViewById(R.id.orderdetail_chitems);
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		View second = row(list, 1);
		assertEquals("225/45R17 运动轮胎", text(second, R.id.orderdetail_item_info));
		assertEquals("¥789.00", text(second, R.id.orderdetail_item_price));
		assertEquals("X2", text(second, R.id.orderdetail_item_count));
		// In the customer view of a completed order, each good offers the after-sale button.
		assertEquals(View.VISIBLE, second.findViewById(R.id.goto_push).getVisibility());

		second.findViewById(R.id.goto_push).performClick();
		Intent push = shadowOf(d).getNextStartedActivity();
		assertEquals(AfterMarketPushActivity.class.getName(), push.getComponent().getClassName());
		// The after-sale screen gets index 0 and the good's record as a JSON string. Its
		// chitemCode and orderNum identify the good being returned.
		assertEquals(0, push.getIntExtra("index", -1));
		JSONObject data = new JSONObject(push.getStringExtra("data"));
		assertEquals("30002", data.getString("chitemCode"));
		assertEquals("M170004", data.getString("orderNum"));

		// Row 0 opens product 20001, while row 1's good was 30002, so each row opens its own good.
		row(list, 0).performClick();
		Intent product = shadowOf(d).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("20001", product.getStringExtra("childItemId"));
	}

	// MC-35: the seller sees the goods of his store's order, its buyer and its parcel without after-sale; another's order is refused
	@Test
	public void sellerRowsHaveNoAfterSaleAndAnotherCustomersOrderIsRefused() throws Exception {
		MallLogin.as("13800001701", "123456");
		OrderDetailActivity seller = detail(2, "T170002");
		ListView list = (ListView) seller.findViewById(R.id.orderdetail_chitems);
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
		assertEquals("195/65R15 经济轮胎", text(row(list, 0), R.id.orderdetail_item_info));
		assertEquals("适配 日产 轩逸", text(row(list, 0), R.id.orderdetail_item_adapter));
		// In the seller view (index 2) the after-sale button stays hidden on every row.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.goto_push).getVisibility());
		// the buyer's receiver; the goods' amount is the items' where the order stores none
		View s = seller.findViewById(android.R.id.content);
		assertEquals("李四", text(s, R.id.orderdetail_consignee_name));
		// The order stores no goods amount, so ¥499.00 is the total taken from its items.
		assertEquals("¥499.00", text(s, R.id.orderdetail_cost_price));
		// 订单跟踪: the parcel of the store's order
		s.findViewById(R.id.orderdetail_order_tracking).performClick();
		ListView parcel = (ListView) Robolectric.buildActivity(CustomerLogisticsActivity.class, shadowOf(seller).getNextStartedActivity())
				.setup().get().findViewById(R.id.logisice_list);
		// The logistics list for this store order is expected to hold three tracking entries.
		assertTrue(LocalServer.until(() -> parcel.getAdapter().getCount() == 3));

		// The same account opening the same order number with index 1 (customer view) is refused,
		// and the screen reports it with the toast 订单不存在.
		detail(1, "T170002");
		assertTrue(LocalServer.until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
	}
}
