/*
 * Logs user 1002 in through a plain GET and keeps the returned access token in AppAplication. It
 * then sends the same customer update through each plain and SSL sender of HttpVolleyUtils and
 * HttpVolleyChebyUtils. Each call is judged twice: by the JSON result its onSuccess receives and
 * by the address the local server stored. A GET to an unknown path must end in onFailure instead.
 */
package com.ralsazo.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.fether.DataProcessApi;
import com.ralsazo.process.RequestParams;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.http.model.TokenInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * CORE-03: HttpVolleyUtils and HttpVolleyChebyUtils, plain and SSL, GET and POST, reach the server
 * with the caller's and the token parameters (the customer path refuses a call without a valid
 * token) and hand the JSON to onSuccess; a failed call reaches onFailure.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpVolleyServerTest {
	private static final String UPDATE = "/yangche3/service/customer/private/V152/update_cust_info.do";

	/**
	 * One shape shared by every sender method, so a test passes them as method references and a
	 * single helper drives them all.
	 */
	interface Send {
		void send(android.content.Context context, String url, RequestParams params, ICallBack callBack);
	}

	private Application app;
	private JSONObject reply;
	private boolean failed;

	@Before
	public void setUp() throws Exception {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads nameValue as name, value, name, value; an odd count throws at nameValue[i + 1].
	 * Returns null when the call ended in onFailure.
	 */
	private JSONObject call(Send send, String url, String... nameValue) throws Exception {
		RequestParams params = new RequestParams();
		for (int i = 0; i < nameValue.length; i += 2) {
			params.addParameter(nameValue[i], nameValue[i + 1]);
		}
		// Cleared before each send so that the wait below is not satisfied by the previous call's
		// reply or failure.
		reply = null;
		failed = false;
		send.send(app, url, params, new ICallBack() {
			@Override
			public void onSuccess(JSONObject obj) {
				reply = obj;
			}

			@Override
			public void onFailure() {
				failed = true;
			}
		});
		// Fails the test if neither callback arrives within the ten seconds that until allows.
		assertTrue(LocalServer.until(() -> reply != null || failed));
		return reply;
	}

	/** Logs in through HttpVolleyUtils' GET (the caller's parameters) and keeps the token as the app does. */
	private void login() throws Exception {
		JSONObject response = call(new HttpVolleyUtils()::sendGETRequest, DataProcessApi.GET_TOKE,
				"userName", "13800000002", "password", "630a6b56d618e8094be188712977ff5d0d1305b7").getJSONObject("response");
		assertEquals("1", response.getString("result"));
		// Kept where the app keeps a login, which the later customer calls need for their token
		// parameters.
		AppAplication.getInstance().setUserId("1002");
		AppAplication.getInstance().setToken(new TokenInfo(response.getString("access_token"), "", "", ""));
	}

	private void assertStored(Send send, String url, String address) throws Exception {
		JSONObject json = call(send, url, "user_id", "1002", "address", address);
		// The URL is the assertion message, so a failure names the sender and host that broke.
		assertEquals(url, 1, json.getJSONObject("update_cust_info_response").getInt("result"));
		assertEquals(address, LocalServer.row("users", "user_id", "1002").getString("home_address"));
	}

	@Test
	public void httpVolleyUtilsSendsTheCallersAndTheTokenParameters() throws Exception {
		login();
		HttpVolleyUtils volley = new HttpVolleyUtils();
		assertStored(volley::sendPostRequest, "http://api.server.example:8080" + UPDATE, "北京市,海淀区,1号");
		assertStored(volley::sendGetSSLRequest, "https://secure.carservice.example:8443" + UPDATE, "北京市,海淀区,2号");
		assertStored(volley::sendPostSSLRequest, "https://secure.carservice.example:8443" + UPDATE, "北京市,海淀区,3号");
	}

	@Test
	public void httpVolleyChebyUtilsSendsOauthIdAndOauthToken() throws Exception {
		login();
		HttpVolleyChebyUtils cheby = new HttpVolleyChebyUtils();
		assertStored(cheby::sendGETRequest, "http://api.server.example:8080" + UPDATE, "北京市,朝阳区,1号");
		assertStored(cheby::sendPostRequest, "http://api.server.example:8080" + UPDATE, "北京市,朝阳区,2号");
		assertStored(cheby::sendMallGetSSLRequest, "https://mobile.shop.example:8443" + UPDATE, "北京市,朝阳区,3号");
		assertStored(cheby::sendMallPostSSLRequest, "https://mobile.shop.example:8443" + UPDATE, "北京市,朝阳区,4号");
	}

	@Test
	public void aFailedCallReachesOnFailure() throws Exception {
		// No login is needed here, because a call to a path the server lacks must end in
		// onFailure.
		call(new HttpVolleyUtils()::sendGETRequest, "http://api.example:8080/yangche3/no_such_path.do", "user_id", "1001");
		assertTrue(failed);
	}
}
