/*
 * Checks the referral screen and its share screen in Robolectric against the local server. A
 * logged-in user's link is loaded and passed to the share screen in the url extra. A token the
 * server does not know yields the server's reason and no link to share. The share screen either
 * copies the link or hands it to WeChat through WXAPIFactory. The test switches whether WeChat
 * counts as installed and reads back the last request sent; noWeChat switches it off after every
 * test so the installed state cannot carry into the next one.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The customer's referral link and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	@After
	public void noWeChat() {
		WXAPIFactory.setWXAppInstalled(false);
	}

	// MA2-35: the customer's referral link (with the customer's code) is shown and 分享 opens the share with it
	@Test
	public void referralLinkIsShownAndShared() throws Exception {
		MallLogin.as("13800020006", "123456");
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		TextView url = (TextView) a.findViewById(R.id.recommend_url);
		// The link arrives from the server after the screen starts, so the test waits for
		// non-empty text. The refeCode value is the user's referral code.
		assertTrue(LocalServer.until(() -> url.getText().length() > 0));
		assertEquals("http://m.shop.example/register.html?refeCode=R2006", url.getText().toString());
		a.findViewById(R.id.recommend_share).performClick();
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(RecommendThirdShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("http://m.shop.example/register.html?refeCode=R2006", share.getStringExtra("url"));
	}

	// MA2-35: with a session the server no longer knows, its reason is shown and there is nothing to share
	@Test
	public void referralLinkOfAnExpiredSessionSaysWhy() throws Exception {
		MallLogin.as("13800020006", "123456");
		// Replaces the logged-in token with one the server does not know, so the referral request
		// is refused.
		com.ralsazo.yangche.AppAplication.getInstance().setToken(new com.ralsazo.yangche.http.model.TokenInfo("gone", "gone", "", ""));
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		assertTrue(LocalServer.until(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())));
		a.findViewById(R.id.recommend_share).performClick();
		// With no link loaded, 分享 gives this toast instead of a share with a link.
		assertEquals("暂无可用分享的url", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the share screen with the link in the same url extra the referral screen sets.
	 */
	private static RecommendThirdShareActivity share(String url) {
		return Robolectric.buildActivity(RecommendThirdShareActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RecommendThirdShareActivity.class).putExtra("url", url)).setup().get();
	}

	// MA2-36: the link is copied; WeChat not installed is said; installed (the test's own answer) it gets the link
	@Test
	public void shareCopiesTheLinkOrSendsItToWeChat() throws Exception {
		String link = "http://m.shop.example/register.html?refeCode=R2006";
		RecommendThirdShareActivity a = share(link);
		a.findViewById(R.id.layout_share_link).performClick();
		assertTrue(LocalServer.until(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast())));
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copying puts the link on the system clipboard, read back here as text.
		assertEquals(link, clip.getText().toString());

		LocalServer.noQuickTap();
		a.findViewById(R.id.layout_share_weixin).performClick();
		assertTrue(LocalServer.until(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast())));

		// From here WXAPIFactory reports WeChat as installed. A new share screen is built after
		// the switch.
		WXAPIFactory.setWXAppInstalled(true);
		RecommendThirdShareActivity b = share(link);
		LocalServer.noQuickTap();
		b.findViewById(R.id.layout_share_friends).performClick();
		// The test waits until WXAPIFactory has recorded a request before reading it.
		assertTrue(LocalServer.until(() -> WXAPIFactory.lastReq() != null));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq();
		// The friends entry targets the timeline scene and carries the link as a webpage object.
		// The screen finishes after sending.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertTrue(b.isFinishing());
	}
}
