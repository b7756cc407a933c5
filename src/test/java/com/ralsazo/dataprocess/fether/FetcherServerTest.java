/*
 * Runs real DataProcess subclasses against the local server and records what reaches their
 * handler. It covers a parsed login reply, a failing request, and a post sent with an expired
 * token. The handler appends the data and then the code, so two entries mean one callback. In the
 * expired-token case the stored credentials are used to log in again, the new token is saved to
 * the default preferences and the post is repeated. The test checks this against the server's
 * tokens and users tables.
 */
package com.ralsazo.dataprocess.fether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.http.model.LoginResult;
import com.ralsazo.yangche.http.model.Result;
import com.ralsazo.yangche.http.process.LoginDataProcess;
import com.ralsazo.yangche.http.process.UpdateUserInfoDataProcess;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CORE-01 and CORE-02: a DataProcess's fetcher against the local server, and its silent re-login. */
@RunWith(RobolectricTestRunner.class)
public class FetcherServerTest {
	/**
	 * Filled as data, code pairs, in callback order.
	 */
	private final List<Object> handled = new ArrayList<Object>();
	private final DataProcessHandler handler = new DataProcessHandler() {
		@Override
		public void process(Object data, int errorCode) {
			handled.add(data);
			handled.add(errorCode);
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		LocalServer.start();
		// A plain Activity is built only to serve as the Context the processes need.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static List<NameValuePair> pairs(String... nameValue) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Arguments are read as name, value pairs; an odd count throws on the missing value.
		for (int i = 0; i < nameValue.length; i += 2) {
			pairs.add(new BasicNameValuePair(nameValue[i], nameValue[i + 1]));
		}
		return pairs;
	}

	@Test
	public void theParsersResultReachesTheHandlerWith200() throws Exception {
		new LoginDataProcess(activity, pairs("userName", "13800000001", "password", "7c823c1ddd340d38026b9262b73043c4591dd1b0"),
				DataProcessApi.GET_TOKE).processDataWithHandler(handler);
		// The fetch is asynchronous, so the test polls until the single callback has added its two
		// entries.
		assertTrue(LocalServer.until(() -> handled.size() == 2));
		assertEquals(200, handled.get(1));
		// The parsed LoginResult carries result "1" and the user id 1001 from the server's reply.
		assertEquals("1", ((LoginResult) handled.get(0)).getResult());
		assertEquals("1001", ((LoginResult) handled.get(0)).getUser_id());
	}

	@Test
	public void aServerErrorReachesTheHandlerAsTheFetchersCode() throws Exception {
		new LoginDataProcess(activity, pairs("userName", "13800000001"),
				"http://api.example:8080/yangche3/user/V152/no_such_path.do").processDataWithHandler(handler);
		assertTrue(LocalServer.until(() -> handled.size() == 2));
		assertNull(handled.get(0));
		// An unknown path yields no parsed data and the fetcher's FAIL_CODE in place of 200.
		assertEquals(FetchBehavior.FAIL_CODE, handled.get(1));
	}

	@Test
	public void anExpiredTokenLogsInAgainStoresTheNewTokenAndRetriesThePost() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The stored phone number and password let the process log in again. The access token is
		// deliberately stale.
		prefs.edit().putString("phone_num", "13800000002").putString("password", "630a6b56d618e8094be188712977ff5d0d1305b7")
				.putString("access_token", "expired").commit();
		String address = "上海市,浦东新区,世纪大道2号";
		new UpdateUserInfoDataProcess(activity, pairs("user_id", "1002", "address", address)).processDataWithHandler(handler);
		assertTrue(LocalServer.until(() -> handled.size() == 2));
		assertEquals(200, handled.get(1));
		assertEquals(1, ((Result) handled.get(0)).getResult());
		String token = prefs.getString("access_token", "");
		// A new token replaced the stale one in preferences.
		assertNotEquals("expired", token);
		// The server ties the saved token to user 1002, so the re-login used the stored account.
		assertEquals("1002", LocalServer.row("tokens", "access_token", token).optString("user_id"));
		// The retried post reached the server: the address is saved on user 1002.
		assertEquals(address, LocalServer.row("users", "user_id", "1002").optString("home_address"));
	}
}
