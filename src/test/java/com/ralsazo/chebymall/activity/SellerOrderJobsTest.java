package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

	// MA3-28: the undelivered tab holds only the orders waiting for or being made ready
	@Test
	public void undeliveredTabHoldsOnlyOrdersNotSent() throws Exception {
		MallLogin.as("13800022006", "123456");
		ThirdSalerOrdersActivity a = Robolectric.buildActivity(ThirdSalerOrdersActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ThirdSalerOrdersActivity.class)).setup().get();
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.orders_integral)).getRefreshableView();
		assertTrue(LocalServer.until(() -> rows(list) == 2));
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
