package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MA3-02: the flash sales (the seed's goods with a flashPrice) with their countdown. */
@RunWith(RobolectricTestRunner.class)
public class FlashSaleJobsTest {

	// MA3-02 (MC-36: GoodsForSalesAdapter rows): each flash sale shows its store, title, both prices and the time left, which counts down every second.
	@Test
	public void flashSalesCountDown() throws Exception {
		LocalServer.start();
		SalesActivity sales = Robolectric.buildActivity(SalesActivity.class).setup().get();
		ListView list = (ListView) sales.findViewById(R.id.lv_sales);
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 3));
		assertEquals(View.GONE, sales.findViewById(R.id.loading_layout).getVisibility());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("17寸铝合金轮毂", text(first, R.id.tv_sales_title));
		assertEquals("车宝自营店", text(first, R.id.tv_sales_storeName));
		assertEquals("¥699.00", text(first, R.id.tv_sales_new_price));
		assertEquals("¥899.00", text(first, R.id.tv_sales_old_price));
		String left = text(first, R.id.tv_sales_left_time);
		assertTrue(left, left.matches("00天\\d\\d:\\d\\d:\\d\\d"));
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotEquals(left, text(list.getAdapter().getView(0, null, list), R.id.tv_sales_left_time));
	}
}
