package com.ralsazo.chebymall.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MC-37: what LoginUtil.AfterLogin does after the server's login reply: the chat account and the guest's cart. */
@RunWith(RobolectricTestRunner.class)
public class FinishLoginJobsTest {

	private static void guestCart(String json) {
		RuntimeEnvironment.getApplication().getSharedPreferences("localCartData", 0).edit()
				.putString("cartChildItemArr", json).commit();
	}

	// MC-37: the guest's cart joins the user's cart on the server and leaves the phone; the chat account is kept
	@Test
	public void guestCartJoinsTheUsersCartAndTheChatAccountIsKept() throws Exception {
		guestCart("[{\"childId\":\"20003\",\"childItemAmount\":2,\"services\":[]}]");
		MallLogin.as("13800001701", "123456");
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(LocalServer.until(() -> app.getSharedPreferences("localCartData", 0).getAll().isEmpty()));
		JSONObject row = LocalServer.row("carts", "custid", "1701");
		assertEquals("20003", row.getString("chitemId"));
		assertEquals(2, row.getInt("amount"));
		assertEquals("13800001701", ContansUtils.getOpen_name(app));
		assertEquals("chat1701", ContansUtils.getOpen_pwd(app));
	}

	// MC-37: goods the mall no longer sells are refused by the server and stay in the guest's cart
	@Test
	public void refusedGuestCartStaysOnThePhone() throws Exception {
		guestCart("[{\"childId\":\"99999\",\"childItemAmount\":1,\"services\":[]}]");
		MallLogin.as("wu.er.1702@mail.example", "123456");
		Application app = RuntimeEnvironment.getApplication();
		long sent = System.currentTimeMillis();
		LocalServer.until(() -> System.currentTimeMillis() - sent > 1000); // the server's answer is delivered
		assertTrue(app.getSharedPreferences("localCartData", 0).getString("cartChildItemArr", "").contains("99999"));
		assertEquals(null, LocalServer.row("carts", "custid", "1702"));
	}
}
