package com.ralsazo.chebymall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.ui.EvaluateMechanicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MC-43: WeChat's pay answer for a car-service order (the cashier left the order in the session). */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayServiceOrderJobsTest {

	/** What CashierActivity keeps in the session before it hands the payment to WeChat. */
	private static void cashierPaying(String tradeNo) {
		AppAplication app = AppAplication.getInstance();
		app.setIsYangCheOrder(true);
		app.setTradeNo(tradeNo);
		app.setBidIdPay("17001");
		app.setMcName("李师傅");
	}

	private static ActivityController<WXPayEntryActivity> paid() {
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0);
		return Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
	}

	// MC-43: a paid service order is confirmed to the server (it becomes to evaluate) and the mechanic's evaluation opens
	@Test
	public void paidServiceOrderIsConfirmedAndTheEvaluationOpens() throws Exception {
		MallLogin.as("13800001701", "123456");
		cashierPaying("T17PAY01");
		ActivityController<WXPayEntryActivity> c = paid();
		assertTrue(LocalServer.until(() -> c.get().isFinishing()));
		assertEquals("支付成功,获得180积分", ShadowToast.getTextOfLatestToast());
		Intent evaluate = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(EvaluateMechanicActivity.class.getName(), evaluate.getComponent().getClassName());
		assertEquals("17001", evaluate.getStringExtra("bid_id"));
		assertEquals("李师傅", evaluate.getStringExtra("mc_name"));
		assertEquals(6, LocalServer.row("cust_bids", "trade_no", "T17PAY01").getInt("bid_status"));
	}

	// MC-43: a payment the server does not confirm closes the entry screen and its dialog, and opens nothing
	@Test
	public void unconfirmedPaymentClosesTheEntry() throws Exception {
		MallLogin.as("13800001701", "123456");
		cashierPaying("T17NONE");
		ActivityController<WXPayEntryActivity> c = paid();
		assertTrue(LocalServer.until(() -> c.get().isFinishing()));
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
		android.app.Dialog waiting = org.robolectric.util.ReflectionHelpers.getField(c.get(), "progressDialog");
		assertTrue(!waiting.isShowing());
	}
}
