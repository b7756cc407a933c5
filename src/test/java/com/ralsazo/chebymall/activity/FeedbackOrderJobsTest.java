package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** MA3-40: the order a feedback is about (SelectOrderForOpinionActivity). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackOrderJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	// MA3-40 (MC-36: MallOrderAdapter rows): the customer's mall orders are listed newest first; the tapped one's number goes back to the feedback
	@Test
	public void customersOrderIsPickedForFeedback() throws Exception {
		MallLogin.as("13800022005", "123456");
		SelectOrderForOpinionActivity a = Robolectric.buildActivity(SelectOrderForOpinionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_order_list);
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2));
		assertEquals("M220502", ((TextView) row(list, 0).findViewById(R.id.orderNo_textview)).getText().toString());
		assertEquals("¥176.00", ((TextView) row(list, 1).findViewById(R.id.order_price)).getText().toString());
		assertEquals("2016-06-01 09:00:00", ((TextView) row(list, 1).findViewById(R.id.order_createdate)).getText().toString());

		list.performItemClick(row(list, 1), 1, 1);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("M220501", shadowOf(a).getResultIntent().getStringExtra("orderNum"));
	}

	// MA3-40: the service tab asks the car service for the customer's orders; with none, the list ends empty
	@Test
	public void serviceTabWithoutOrdersEndsEmpty() throws Exception {
		MallLogin.as("13800022005", "123456");
		SelectOrderForOpinionActivity a = Robolectric.buildActivity(SelectOrderForOpinionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_order_list);
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2));
		a.findViewById(R.id.tv_serve_order).performClick();
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_footer).getVisibility());
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}

	// MA3-40: 服务订单, 商城订单, 服务订单 tapped before the mall reply came: the service list ends empty, without the late mall orders
	@Test
	public void mallReplyAfterServiceTabTappedIsNotListed() throws Exception {
		MallLogin.as("13800022005", "123456");
		SelectOrderForOpinionActivity a = Robolectric.buildActivity(SelectOrderForOpinionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_order_list);
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 2));
		a.findViewById(R.id.tv_serve_order).performClick();
		a.findViewById(R.id.tv_mall_order).performClick();
		a.findViewById(R.id.tv_serve_order).performClick();
		assertTrue(LocalServer.settled());
		assertEquals(View.GONE, a.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
	}
}
