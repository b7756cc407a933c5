package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.ShareModel;
import com.ralsazo.testsupport.LocalServer;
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

/** MA1-13 the home banner's web page and its share entry; MA1-14 the old share sheet. */
@RunWith(RobolectricTestRunner.class)
public class BannerShareJobsTest {

	private static final String SHARE_URL = "http://mall.example/share/hub.html";

	@Before
	public void setUp() {
		LocalServer.start();
	}

	@After
	public void tearDown() {
		WXAPIFactory.setWXAppInstalled(false);
	}

	// MA1-13: the banner the home tab shows opens its page on the local server; share passes its title, text and link on.
	@Test
	public void bannerPageLoadsAndSharesItsLink() throws Exception {
		ShareModel banner = new ShareModel("http://img.example/banner/hub.png", "http://mall.example/activity/hub.html",
				"轮毂团购", "原厂轮毂八折起", SHARE_URL);
		Bundle extras = new Bundle();
		extras.putSerializable("shareModel", banner);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerSecondActivity.class).putExtras(extras);
		BannerSecondActivity screen = Robolectric.buildActivity(BannerSecondActivity.class, intent).setup().get();
		WebView web = (WebView) screen.findViewById(R.id.wv_banner);
		assertEquals("http://mall.example/activity/hub.html", shadowOf(web).getLastLoadedUrl());

		screen.findViewById(R.id.share_img).performClick();
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(RecommendThirdShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("轮毂团购", share.getStringExtra("title"));
		assertEquals("原厂轮毂八折起", share.getStringExtra("description"));
		assertEquals(SHARE_URL, share.getStringExtra("url"));
	}

	// MA1-13: a banner page opened without its model closes at once.
	@Test
	public void bannerPageWithoutModelCloses() {
		BannerSecondActivity screen = Robolectric.buildActivity(BannerSecondActivity.class).setup().get();
		assertTrue(screen.isFinishing());
	}

	/** A tap, not a double tap: the sheet ignores a second tap within 0.8 s of the last one anywhere. */
	private static void tap(BannerSecondShareActivity screen, int id) throws InterruptedException {
		Thread.sleep(850);
		screen.findViewById(id).performClick();
	}

	private BannerSecondShareActivity shareSheet() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerSecondShareActivity.class).putExtra("url", SHARE_URL);
		return Robolectric.buildActivity(BannerSecondShareActivity.class, intent).setup().get();
	}

	// MA1-14: copy link puts the page's link on the clipboard once the thumbnail has come from the server.
	@Test
	public void copyLinkCopiesTheUrl() throws Exception {
		BannerSecondShareActivity screen = shareSheet();
		tap(screen, R.id.layout_share_link);
		assertTrue(LocalServer.until(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast())));
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(SHARE_URL, clipboard.getText().toString());
	}

	// MA1-14: WeChat not installed gives the warning and keeps the sheet; installed, the request carries the link to Moments.
	@Test
	public void wechatSharesTheLinkWhenInstalled() throws Exception {
		BannerSecondShareActivity screen = shareSheet();
		tap(screen, R.id.layout_share_friends);
		assertTrue(LocalServer.until(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(screen.isFinishing());

		WXAPIFactory.setWXAppInstalled(true);
		BannerSecondShareActivity again = shareSheet();
		tap(again, R.id.layout_share_friends);
		assertTrue(LocalServer.until(() -> again.isFinishing()));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals(SHARE_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("好友邀请你加入车必应", req.message.title);
	}
}
