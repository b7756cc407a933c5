/*
 * Checks the two in-app web screens against LocalServer. WebViewActivity opened without a url asks
 * the server for the current activity and loads that page; given a url and a theme, it loads the
 * page as given and uses the theme as its title. Robolectric renders no pages, so the tests call
 * the WebView's client by hand. onPageFinished makes the share button visible.
 * shouldOverrideUrlLoading sends item?id= links to DetailPageActivity with the id as childItemId,
 * and on the ad screen with isOpenOutside set it sends other links to the browser. The ad test
 * stores its ad through SystemUtil.setAD and clears the "advertising" preferences at its end.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.testsupport.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MA3-38 hot or banner web page (WebViewActivity) and MA3-39 start-ad web page (WebViewADActivity). */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

	@Before
	public void start() {
		// Runs before every test, so the activity lookup below reaches a live server.
		LocalServer.start();
	}

	// MA3-38: the home page's hot activity loads the server's current activity page; once loaded, share hands on its share text, and a product link opens the product
	@Test
	public void hotActivityLoadsTheCurrentActivityAndSharesIt() throws Exception {
		// With no url extra, the address to load has to come from the server's activity reply.
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)).setup().get();
		assertEquals("热门活动", ((TextView) a.findViewById(R.id.title_muddle_text)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.webView);
		// The page load happens only after the server answers, so the test waits for the loaded
		// URL instead of reading it at once.
		assertTrue(LocalServer.until(() -> "http://mobile.shop.example/activity/spring.html".equals(shadowOf(web).getLastLoadedUrl())));
		// "local_obj" is the name under which the page's script reaches the screen's JavaScript
		// bridge.
		assertNotNull(shadowOf(web).getJavascriptInterface("local_obj"));
		assertTrue(LocalServer.overHttps("/solicitActivity/solicitActivity!getCurrentSolicitActivityDetail"));

		// The share button stays hidden until this call, so it must come before the visibility
		// check.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://mobile.shop.example/activity/spring.html");
		assertEquals(View.VISIBLE, a.findViewById(R.id.share_img).getVisibility());
		a.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(RecommendThirdShareActivity.class.getName(), share.getComponent().getClassName());
		// The share title and description come from the server's activity detail, not from the
		// page.
		assertEquals("春季保养节", share.getStringExtra("title"));
		assertEquals("保养套餐低至五折", share.getStringExtra("description"));

		Thread.sleep(2100);
		// The id in the product link's query becomes the childItemId extra of the started product
		// screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://mobile.shop.example/item?id=22001");
		Intent product = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), product.getComponent().getClassName());
		assertEquals("22001", product.getStringExtra("childItemId"));
	}

	// MA3-38: a banner's page is loaded as given; its title comes from the page and its own share text from the page's script
	@Test
	public void bannerPageSharesThePagesOwnText() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		i.putExtra("url", "http://mobile.shop.example/activity/tyre.html");
		// The theme becomes the header title when the banner is opened with its own url.
		i.putExtra("theme", "轮胎节");
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		// A page opened with a url is loaded straight away, so no wait is needed here.
		assertEquals("http://mobile.shop.example/activity/tyre.html", shadowOf(web).getLastLoadedUrl());
		assertEquals("轮胎节", ((TextView) a.findViewById(R.id.title_muddle_text)).getText().toString());
		// Plays the part of the page's script calling the bridge; this call sets the share text
		// that the share intent carries.
		a.showSource("轮胎节", "买四条轮胎送一次四轮定位");
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://mobile.shop.example/activity/tyre.html");
		a.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		// The share link is the banner's own address.
		assertEquals("http://mobile.shop.example/activity/tyre.html", share.getStringExtra("url"));
		assertEquals("买四条轮胎送一次四轮定位", share.getStringExtra("description"));
	}

	// MA3-39: the start ad's page loads its address; with isOpenOutside a plain web link goes to the browser, a product link opens the product
	@Test
	public void startAdPageOpensLinksOutsideWhenTheAdSaysSo() throws Exception {
		// isOpenOutside is stored as the string "true", which is the value the screen is expected
		// to act on.
		SystemUtil.setAD(RuntimeEnvironment.getApplication(), new JSONObject().put("pic_url", "http://img.example/ad/22.png")
				.put("web_url", "http://mobile.shop.example/activity/spring.html").put("theme", "春季保养节")
				.put("shareContent", "保养套餐低至五折").put("shareUrl", "http://mobile.shop.example/activity/spring.html")
				.put("isOpenOutside", "true"));
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WebViewADActivity.class);
		i.putExtra("url", "http://mobile.shop.example/activity/spring.html");
		WebViewADActivity a = Robolectric.buildActivity(WebViewADActivity.class, i).setup().get();
		WebView web = (WebView) a.findViewById(R.id.webView);
		assertEquals("http://mobile.shop.example/activity/spring.html", shadowOf(web).getLastLoadedUrl());
		assertNotNull(shadowOf(web).getJavascriptInterface("local_obj"));

		Thread.sleep(2100);
		// A link that is not a product link becomes an ACTION_VIEW intent that carries the link as
		// its data.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example/news.html");
		Intent outside = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://www.example/news.html", outside.getDataString());

		Thread.sleep(2100);
		// Product links still open inside the app, even with isOpenOutside set.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://mobile.shop.example/item?id=22001");
		assertEquals("22001", shadowOf(a).getNextStartedActivity().getStringExtra("childItemId"));

		shadowOf(web).getWebViewClient().onPageFinished(web, "http://mobile.shop.example/activity/spring.html");
		a.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals("http://mobile.shop.example/activity/spring.html", share.getStringExtra("url"));
		// commit() writes at once, so the stored ad cannot reach a later test.
		RuntimeEnvironment.getApplication().getSharedPreferences("advertising", 0).edit().clear().commit();
	}
}
