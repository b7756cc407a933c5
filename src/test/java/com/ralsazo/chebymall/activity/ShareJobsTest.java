/*
 * Covers two share screens. ThirdShareActivity asks the local server for a share link for an item
 * or an order, then copies it or sends it to WeChat. ThirdShare2Activity shares a page given
 * entirely in its intent. WXAPIFactory's installed flag controls whether a WeChat send happens,
 * and lastReq exposes the request that was sent. The flag is reset to false before and after every
 * test so no test inherits an installed WeChat.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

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

/** MA3-29 share a product or order (ThirdShareActivity) and MA3-30 share a topic or page (ThirdShare2Activity). */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

	@Before
	public void start() {
		LocalServer.start();
		WXAPIFactory.setWXAppInstalled(false);
	}

	@After
	public void noWeChat() {
		WXAPIFactory.setWXAppInstalled(false);
	}

	private static ClipboardManager clipboard() {
		return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
	}

	/**
	 * The id goes under orderNum for both shareType values, so an item id travels in that extra
	 * too.
	 */
	private static ThirdShareActivity share(String type, String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ThirdShareActivity.class);
		i.putExtra("shareType", type);
		i.putExtra("orderNum", id);
		return Robolectric.buildActivity(ThirdShareActivity.class, i).setup().get();
	}

	// MA3-29: a product's share link comes from the server with the customer's referral code; copying it puts it on the clipboard, WeChat (installed) gets the page
	@Test
	public void productShareCopiesTheLinkAndSendsItToWeChat() throws Exception {
		MallLogin.as("13800022005", "123456");
		ThirdShareActivity a = share("item", "22001");
		// Each click is preceded by an 850 ms real-time pause on the test thread.
		Thread.sleep(850);
		a.findViewById(R.id.layout_share_link).performClick();
		// For this login the link carries customer id 2205 and referral code R2205.
		String link = "http://mobile.shop.example/share/item/22001?cld=2205&refeCode=R2205";
		// The link comes back from the server asynchronously, so the test polls until the
		// clipboard holds exactly this text.
		assertTrue(LocalServer.until(() -> clipboard().getText() != null && link.equals(clipboard().getText().toString())));
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		Thread.sleep(850);
		// WeChat is marked installed only now, so the copy above ran without it.
		WXAPIFactory.setWXAppInstalled(true);
		a.findViewById(R.id.layout_share_friends).performClick();
		assertTrue(LocalServer.until(a::isFinishing));
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq();
		// The friends button targets the timeline scene. The title and web page come from the
		// server's product data and the same link.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("钱包测试雨刮器", req.message.title);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
	}

	// MA3-29: an order's share carries no referral code; another's order is refused; without WeChat the page says so and stays
	@Test
	public void orderShareHasNoReferralAndOthersOrdersAreRefused() throws Exception {
		MallLogin.as("13800022005", "123456");
		ThirdShareActivity own = share("order", "M220501");
		Thread.sleep(850);
		own.findViewById(R.id.layout_share_weixin).performClick();
		assertTrue(LocalServer.until(() -> "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast())));
		// Without WeChat the screen shows a toast and stays open instead of finishing.
		assertTrue(!own.isFinishing());

		Thread.sleep(850);
		own.findViewById(R.id.layout_share_link).performClick();
		// An order link carries only cld, with no refeCode.
		assertTrue(LocalServer.until(() -> clipboard().getText() != null
				&& "http://mobile.shop.example/share/order/M220501?cld=2205".equals(clipboard().getText().toString())));

		Thread.sleep(850);
		// M170001 belongs to another customer, and the server's refusal text reaches the toast.
		ThirdShareActivity other = share("order", "M170001");
		other.findViewById(R.id.layout_share_link).performClick();
		assertTrue(LocalServer.until(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast())));
	}

	// MA3-30: a topic's page is copied as the forum gave it, or sent to WeChat when it is installed
	@Test
	public void topicShareCopiesOrSendsThePage() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ThirdShare2Activity.class);
		i.putExtra("webpageUrl", "http://bbs.example/topic/22");
		i.putExtra("title", "雨刮器怎么换");
		i.putExtra("description", "我在示例论坛发现了一个不错的帖子");
		i.putExtra("imagePath", "");
		ThirdShare2Activity a = Robolectric.buildActivity(ThirdShare2Activity.class, i).setup().get();
		Thread.sleep(850);
		a.findViewById(R.id.layout_share_link).performClick();
		// The page is copied synchronously, unchanged from the intent's webpageUrl, so no polling
		// is needed.
		assertEquals("http://bbs.example/topic/22", clipboard().getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		Thread.sleep(850);
		a.findViewById(R.id.layout_share_weixin).performClick();
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());

		Thread.sleep(850);
		WXAPIFactory.setWXAppInstalled(true);
		a.findViewById(R.id.layout_share_weixin).performClick();
		assertTrue(a.isFinishing());
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq();
		// The weixin button sends to the chat scene, unlike the timeline scene used by the friends
		// button above.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("雨刮器怎么换", req.message.title);
	}
}
