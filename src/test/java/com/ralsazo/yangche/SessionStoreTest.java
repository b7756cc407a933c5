/*
 * Checks that what AppAplication stores lands in the default SharedPreferences under the keys its
 * other readers use: SharedPreUtils, raw preference lookups, the Volley fetcher's constructor and
 * SharePreUtils.getTokenParams. The @Before method writes a full logged-in session into the shared
 * application singleton. Each test then reads that session back through these readers, both while
 * logged in and after each kind of logout.
 */
package com.ralsazo.yangche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralsazo.dataprocess.SharedPreUtils;
import com.ralsazo.dataprocess.SpUtils;
import com.ralsazo.dataprocess.fether.JsonObjectVolleyNetworkDataFetcher;
import com.ralsazo.process.SharePreUtils;
import com.ralsazo.yangche.http.model.TokenInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What AppAplication stores is what the classes reading the same default-preference keys see. */
@RunWith(RobolectricTestRunner.class)
public class SessionStoreTest {
	private AppAplication app;
	private SharedPreferences prefs;

	@Before
	public void login() {
		app = AppAplication.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		app.setUserId("42");
		app.setPhoneNum("13800000000");
		app.setPassword("5bc321d213e91c51bdc9f308e3206873acf1293f");
		// The access token "tok-1" is what the fetcher and the mall parameters are expected to
		// send.
		app.setToken(new TokenInfo("tok-1", "ref-1", "", ""));
		app.setForumId("7");
		app.setForumToken("forum-tok");
		app.setIsLogin(true);
	}

	@Test
	public void readersOfTheSameKeysSeeTheSession() {
		// re-login of the fetchers and RefleshTokenImp
		assertEquals("13800000000", SharedPreUtils.getPhoneNumber(app));
		assertEquals("5bc321d213e91c51bdc9f308e3206873acf1293f", SharedPreUtils.getPassword(app));
		// keys jfinalbbs Tools reads: isAppLogin/getUserid, getPhone, getId, getToken
		assertEquals("42", prefs.getString("user_id", ""));
		assertEquals("13800000000", prefs.getString("phone_num", ""));
		// The forum id is stored under the key forum_avatar, not under a key named for the id.
		assertEquals("7", prefs.getString("forum_avatar", ""));
		assertEquals("forum-tok", prefs.getString("forum_token", ""));

		// a first-commit fetcher adds the stored udid and access_token to the caller's pairs
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The constructor appends the stored udid and access token to the caller's own list, which
		// is why the test can inspect pairs afterwards.
		new JsonObjectVolleyNetworkDataFetcher(app, "http://api.example:8080/x.do", pairs);
		assertTrue(pairs.contains(new BasicNameValuePair("udid", app.getUdid())));
		assertTrue(pairs.contains(new BasicNameValuePair("access_token", "tok-1")));

		// mall calls: oauthId and oauth_token
		List<NameValuePair> mall = new ArrayList<NameValuePair>();
		SharePreUtils.getTokenParams(app, mall);
		// Both pairs come in this order: the user id as oauthId, then the access token as
		// oauth_token.
		assertEquals("[oauthId=42, oauth_token=tok-1]", mall.toString());
	}

	@Test
	public void logoutEndsTheSessionForEveryReader() {
		// logout with false clears the user id, the token and the login flag, so the fetcher adds
		// only the udid and the mall list stays empty.
		app.logout(app, false);
		assertFalse(app.isLogin());
		assertEquals("", prefs.getString("user_id", ""));
		assertEquals("", app.getToken().getAccess_token());
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		new JsonObjectVolleyNetworkDataFetcher(app, "http://api.example:8080/x.do", pairs);
		assertEquals(1, pairs.size());// udid only
		List<NameValuePair> mall = new ArrayList<NameValuePair>();
		SharePreUtils.getTokenParams(app, mall);
		assertTrue(mall.isEmpty());

		// logout with true also clears the stored phone number and photo and puts the login type
		// back to its default value.
		app.logout(app, true);
		assertEquals("", SharedPreUtils.getPhoneNumber(app));
		assertEquals("", app.getPhoto());
		assertEquals("ralsazo", app.getLoginType());
	}

	@Test
	public void spUtilsKeepsOtherTypesAsTextInTheDefaultFile() {
		// SpUtils stores a double as text, so reading with a String default gives "39.9087"; a
		// boolean stays a boolean that getBoolean can read.
		SpUtils.put(app, "last_know_lat", 39.9087);
		assertEquals("39.9087", SpUtils.get(app, "last_know_lat", ""));
		SpUtils.put(app, "is_polling", false);
		assertFalse(prefs.getBoolean("is_polling", true));
	}
}
