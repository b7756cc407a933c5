package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The hot-activities page (started by its intent: nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class HotJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/** The page the screen loads, and the links on it (a person taps them). */
	private static List<String> links(HotActivity a) throws Exception {
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals("http://mall-api.example/hotActivity/hotActivity!outingCool", url);
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		List<String> links = new ArrayList<String>();
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		while (m.find()) {
			links.add(m.group(1));
		}
		return links;
	}

	/** A tap on a link of the page: the WebView asks the screen's client first. */
	private static boolean tap(HotActivity a, String link) {
		WebView web = (WebView) a.findViewById(R.id.webView);
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	private static HotActivity hot() {
		return Robolectric.buildActivity(HotActivity.class, new Intent(RuntimeEnvironment.getApplication(), HotActivity.class))
				.setup().get();
	}

	// MA2-43: the page's links open the goods and the store; logged out, 加购 puts the goods in the local cart
	@Test
	public void activityLinksOpenGoodsStoreAndLocalCart() throws Exception {
		HotActivity a = hot();
		List<String> links = links(a);
		assertEquals(3, links.size());
		assertTrue(tap(a, links.get(0)));
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals("20001", goods.getStringExtra("childItemId"));
		assertTrue(tap(a, links.get(2)));
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreIndexActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("1", store.getStringExtra("storeId"));
		assertTrue(tap(a, links.get(1)));
		assertEquals("成功添加至购物车!", ShadowToast.getTextOfLatestToast());
		JSONArray local = new JSONArray(a.getSharedPreferences("localCartData", Context.MODE_PRIVATE).getString("cartChildItemArr", "[]"));
		assertEquals("32001", local.getJSONObject(0).getString("childId"));
	}

	// MA2-43: logged in, 加购 adds the goods to the customer's cart on the server and shows the count
	@Test
	public void loggedInAddToCartGoesToTheServer() throws Exception {
		MallLogin.as("13800020006", "123456");
		HotActivity a = hot();
		assertTrue(tap(a, links(a).get(1)));
		assertTrue(LocalServer.until(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals("成功添加至购物车!", ShadowToast.getTextOfLatestToast());
		assertEquals("1", ((TextView) a.findViewById(R.id.cartNum)).getText().toString());
		assertEquals("1", LocalServer.row("carts", "custid", "2006").getString("amount"));
		assertEquals("32001", LocalServer.row("carts", "custid", "2006").getString("chitemId"));
	}
}
