/*
 * Submits out-of-stock notices through StockNoticeActivity, which gets an area id, a product id
 * and the customer id returned by MallLogin.as. A successful submission is posted to the local
 * server; the screen then reopens DetailPageActivity and remembers the phone, and the notice
 * appears in CustomerAppointment. An unknown product returns the server's reason and opens
 * nothing. The server is restarted before each test.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MA3-24: the out-of-stock notice (DetailPageActivity > StockNoticeActivity). */
@RunWith(RobolectricTestRunner.class)
public class StockNoticeJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	// MA3-24: a stock notice with a phone is stored, listed under the customer's appointments, and the product page opens again
	@Test
	public void stockNoticeIsStoredAndListedUnderAppointments() throws Exception {
		String custid = MallLogin.as("13800022005", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StockNoticeActivity.class);
		i.putExtra("areaid", 110105);
		i.putExtra("productid", "22001");
		i.putExtra("custid", custid);
		StockNoticeActivity a = Robolectric.buildActivity(StockNoticeActivity.class, i).setup().get();
		// With both fields empty the submit is refused on the device, and no notifies row exists
		// afterwards.
		a.findViewById(R.id.tv_ok).performClick();
		assertEquals("请输入手机号或邮箱", ShadowToast.getTextOfLatestToast());
		assertNull(LocalServer.row("notifies", "productId", "22001"));

		((EditText) a.findViewById(R.id.et_phone)).setText("13800022005");
		a.findViewById(R.id.tv_ok).performClick();
		// A one-slot array lets the lambda keep the intent it finds. getNextStartedActivity
		// removes the intent it returns, so the intent must be captured in the same call that
		// checks it.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertTrue(LocalServer.overHttps("/appNotify/AppNotify!addNewNotify"));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(DetailPageActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("StockNoticeActivity", next[0].getStringExtra("resourse"));
		assertEquals("22001", next[0].getStringExtra("childItemId"));
		JSONObject stored = LocalServer.row("notifies", "productId", "22001");
		// The row records customer 2205, and the int area extra is stored as the string 110105.
		assertEquals("2205", stored.getString("custid"));
		assertEquals("110105", stored.getString("areaid"));
		// The phone is saved in the shareNoticePhoneAndEmail file; mode 0 is MODE_PRIVATE.
		assertEquals("13800022005", RuntimeEnvironment.getApplication()
				.getSharedPreferences("shareNoticePhoneAndEmail", 0).getString("phone", ""));

		CustomerAppointment appointments = Robolectric.buildActivity(CustomerAppointment.class).setup().get();
		ListView list = (ListView) appointments.findViewById(R.id.appointment_list);
		// The appointment list loads asynchronously; exactly one row is expected, the notice
		// stored above.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
	}

	// MA3-24: an unknown product is refused with the server's reason
	@Test
	public void unknownProductIsRefused() throws Exception {
		String custid = MallLogin.as("13800022005", "123456");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StockNoticeActivity.class);
		i.putExtra("areaid", 110101);
		i.putExtra("productid", "22999");
		i.putExtra("custid", custid);
		StockNoticeActivity a = Robolectric.buildActivity(StockNoticeActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.et_mail)).setText("shop2205@mall.example");
		a.findViewById(R.id.tv_ok).performClick();
		assertTrue(LocalServer.until(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast())));
		// On refusal no product page is started.
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
