package com.ralsazo.chebymall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsazo.testsupport.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** MC-42 (share answer) and MC-43 (pay answer): WeChat's answers reach the app's wxapi entry screens. */
@RunWith(RobolectricTestRunner.class)
public class WeChatEntryJobsTest {

	/** The Intent WeChat sends back to an entry screen: command 2 share, 5 pay. */
	private static Intent answer(Class<?> entry, int command, int errCode) {
		return new Intent(RuntimeEnvironment.getApplication(), entry).putExtra("_wxapi_command_type", command)
				.putExtra("_wxapi_baseresp_errcode", errCode);
	}

	// MC-42: a share WeChat reports done is toasted and the entry screen closes
	@Test
	public void sharedToWeChatIsToastedAndTheEntryCloses() {
		ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class,
				answer(WXEntryActivity.class, 2, 0)).setup();
		assertEquals("微信分享成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
	}

	// MC-43: a mall order paid in WeChat tells the payment screen ("onlinepayclose", result 9000); a cancel only toasts
	@Test
	public void paidMallOrderTellsThePaymentScreenAndCancelOnlyToasts() throws Exception {
		LocalServer.start();
		Application app = RuntimeEnvironment.getApplication();
		List<Intent> got = new ArrayList<Intent>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got.add(intent);
			}
		}, new IntentFilter("onlinepayclose"));

		ActivityController<WXPayEntryActivity> paid = Robolectric.buildActivity(WXPayEntryActivity.class,
				answer(WXPayEntryActivity.class, 5, 0)).setup();
		ShadowLooper.idleMainLooper();
		assertEquals(1, got.size());
		assertEquals("9000", got.get(0).getStringExtra("result"));
		assertTrue(paid.get().isFinishing());

		ActivityController<WXPayEntryActivity> cancelled = Robolectric.buildActivity(WXPayEntryActivity.class,
				answer(WXPayEntryActivity.class, 5, -2)).setup();
		ShadowLooper.idleMainLooper();
		assertEquals("您取消了微信支付！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, got.size());
		assertTrue(cancelled.get().isFinishing());
	}
}
