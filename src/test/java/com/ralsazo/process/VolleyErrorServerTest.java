/*
 * Sends one mall SSL POST while the saved access token is "expired", first with a saved password
 * hash the local server accepts and then with one it refuses. The accepted case expects one
 * onSuccess, a new saved token, the login call made over HTTPS and the address stored. The refused
 * case expects exactly one onFailure and the address not stored.
 */
package com.ralsazo.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.request.HttpVolleyChebyUtils;
import com.ralsazo.testsupport.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** CORE-04: after a 401, VolleyError refreshes the token through RefleshTokenImp and resends by the method code. */
@RunWith(RobolectricTestRunner.class)
public class VolleyErrorServerTest {
	private static final String UPDATE = "https://mobile.shop.example:8443/yangche3/service/customer/private/V152/update_cust_info.do";

	private Application app;
	private SharedPreferences prefs;
	/**
	 * Every callback in arrival order; a size of one proves a callback came once and no later
	 * duplicate followed it.
	 */
	private final List<Object> answers = new ArrayList<Object>();

	@Before
	public void setUp() {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Saves the phone, password hash, user id and stale token in the default preferences before
	 * sending, so the request starts with "expired" as its token.
	 */
	private void postExpired(String savedPassword, String address) throws Exception {
		prefs.edit().putString("phone_num", "13800000002").putString("password", savedPassword)
				.putString("user_id", "1002").putString("access_token", "expired").commit();
		RequestParams params = new RequestParams();
		params.addParameter("user_id", "1002");
		params.addParameter("address", address);
		new HttpVolleyChebyUtils().sendMallPostSSLRequest(app, UPDATE, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject obj) {
				answers.add(obj);
			}

			@Override
			public void onFailure() {
				answers.add("failure");
			}
		});
		assertTrue(LocalServer.until(() -> !answers.isEmpty()));
		// After the first answer, this pause and a further idle of the main looper let any late
		// second callback be delivered, so the size checks in the tests would see it.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void after401TheTokenIsRefreshedAndTheCallResent() throws Exception {
		postExpired("6367c48dd193d56ea7b0baad25b19455e529f5ee", "天津市,和平区,5号");
		assertEquals(1, answers.size());
		assertEquals(1, ((JSONObject) answers.get(0)).getJSONObject("update_cust_info_response").getInt("result"));
		assertNotEquals("expired", prefs.getString("access_token", ""));
		assertTrue(LocalServer.overHttps("/yangche3/user/V152/user_login_new.do"));
		assertEquals("天津市,和平区,5号", LocalServer.row("users", "user_id", "1002").getString("home_address"));
	}

	@Test
	public void aFailedRefreshEndsInOneOnFailure() throws Exception {
		postExpired("0000000000000000000000000000000000000000", "天津市,和平区,6号");
		assertEquals("failure", answers.get(0));
		assertEquals(1, answers.size());
		// Only asserts that the new address is absent, because the earlier test may have left
		// another address in the row of the shared server.
		assertFalse("天津市,和平区,6号".equals(LocalServer.row("users", "user_id", "1002").getString("home_address")));
	}
}
