/*
 * Tests paying an order from the online-payment screen through Alipay, through WeChat, and in
 * split parts, and then the pay-result screen. Each test logs in, builds the payment screen with
 * payScreen, taps a pay method and waits on the local server. payServiceConfirms then posts the
 * pay service's success notice. The test reads the order's status back from the server's orders
 * and payments tables. Pay-SDK answers are set through PayTask.setNextResult and WXAPIFactory's
 * installed flag. The @After hook clears that flag so one test's setting does not reach the next.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static com.ralsazo.testsupport.Screens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.wxapi.WXPayEntryActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Paying an order (Alipay, WeChat, split in parts) and the pay result. */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

	/**
	 * Starts the local server and calls noQuickTap before every test. Two tests call start() again
	 * before tapping a pay button a second time on the same screen.
	 */
	@Before
	public void start() throws Exception {
		LocalServer.start();
		LocalServer.noQuickTap();
	}

	/**
	 * Puts the WeChat-installed flag back to false, since one test turns it on.
	 */
	@After
	public void noWeChat() {
		WXAPIFactory.setWXAppInstalled(false);
	}

	/** The payment screen as the order's submit opens it (GenerateOrderActivity), once the split state is in. */
	static OnlinePaymentActivity payScreen(String orderNum, String realPay) throws Exception {
		// Builds the screen with an empty custId plus the order number and amount to pay, and
		// waits for it to show its pay info.
		OnlinePaymentActivity a = Robolectric.buildActivity(OnlinePaymentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OnlinePaymentActivity.class)
						.putExtra("custId", "").putExtra("orderNum", orderNum).putExtra("realPay", realPay)).setup().get();
		// The pay-info block becoming visible is the sign that the screen's load finished.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.payInfo).getVisibility() == View.VISIBLE));
		return a;
	}

	/** What the pay service tells the mall once the customer paid (its notify_url). */
	static void payServiceConfirms(String outTradeNo) throws Exception {
		// Setting doOutput makes HttpURLConnection send a POST. The body is the form pair of
		// out_trade_no and trade_status=TRADE_SUCCESS.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.store.example/appCart/AppShopCart!payNotify").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("out_trade_no=" + outTradeNo + "&trade_status=TRADE_SUCCESS").getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code sends the request, and a status of 200 is required.
		assertEquals(200, c.getResponseCode());
	}

	// MA2-26: Alipay answers cancelled: the payment screen stays, nothing opens, the order still waits for payment
	@Test
	public void alipayCancelledLeavesTheOrderUnpaid() throws Exception {
		MallLogin.as("13800020001", "123456");
		OnlinePaymentActivity a = payScreen("M2001A", "300.00");
		assertEquals("¥300.00元", text(a, R.id.realPay));
		assertEquals(View.GONE, a.findViewById(R.id.splitOrderlayout).getVisibility());
		a.findViewById(R.id.zhifubao).performClick();
		// Waits until the server holds a payment row for the order and the loading layer has gone,
		// i.e. the pay request completed.
		assertTrue(LocalServer.until(() -> LocalServer.row("payments", "ordernum", "M2001A") != null
				&& a.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
		// The short sleep and the looper idle let any late callback start an activity before the
		// test asserts that none did.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		// An order status of "2" is the status before payment; the cancelled pay leaves it there.
		assertEquals("2", LocalServer.row("orders", "orderNum", "M2001A").getString("orderStatus"));
	}

	// MA2-26, MA2-28: Alipay paid (the test's own answer): the pay result says so, the server has the order paid, it is listed under 待收货
	@Test
	public void alipayPaidShowsSuccessAndTheOrderIsPaid() throws Exception {
		MallLogin.as("13800020001", "123456");
		OnlinePaymentActivity a = payScreen("M2001B", "300.00");
		// Sets the answer the next PayTask gives: resultStatus 9000, which this test treats as
		// paid.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		a.findViewById(R.id.zhifubao).performClick();
		// A one-element array lets the lambda store the started intent, since lambdas can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		JSONObject payment = LocalServer.row("payments", "ordernum", "M2001B");
		assertEquals("300.00", payment.getString("fee"));
		// Confirms with the payment's own out_trade_no, after which the order status reads "3".
		payServiceConfirms(payment.getString("out_trade_no"));
		assertEquals("3", LocalServer.row("orders", "orderNum", "M2001B").getString("orderStatus"));
		// Opens the customer order list filtered on status "3" and waits for the order to appear
		// there.
		CustomerOrdersActivity paid = CustomerOrdersJobsTest.orders("3");
		assertTrue(LocalServer.until(() -> CustomerOrdersJobsTest.shown(paid).contains("M2001B")));
		assertEquals("等待配货", text(CustomerOrdersJobsTest.row(paid, "M2001B"), R.id.order_status));
		assertEquals(PayResultActivity.class.getName(), next[0].getComponent().getClassName());
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, next[0]).setup().get();
		assertEquals("支付成功！", text(result, R.id.paymentResult));
		assertEquals("订单支付成功，我们将尽快安排为您发货", text(result, R.id.resultContent));
		result.findViewById(R.id.toHomePage).performClick();
		Intent home = shadowOf(result).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("paymentResult", home.getStringExtra("source"));
	}

	// MA2-26: WeChat not installed: the screen says so; installed (the test's own answer) and paid: the pay result opens
	@Test
	public void weChatPayNeedsTheAppAndThenPays() throws Exception {
		MallLogin.as("13800020001", "123456");
		OnlinePaymentActivity a = payScreen("M2001C", "199.00");
		// With WeChat not installed, the tap only shows a dialog and creates no payment row.
		a.findViewById(R.id.weixin).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("您还没有安装微信app，请您安装后再继续支付！", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		assertNull(LocalServer.row("payments", "ordernum", "M2001C"));

		// The flag is turned on and start() is run again before the second tap.
		WXAPIFactory.setWXAppInstalled(true);
		start();
		a.findViewById(R.id.weixin).performClick();
		assertTrue(LocalServer.until(() -> WXAPIFactory.lastReq() != null));
		PayReq req = (PayReq) WXAPIFactory.lastReq();
		// The prepayId in the WeChat request equals the out_trade_no of the payment the server
		// recorded.
		assertEquals(LocalServer.row("payments", "ordernum", "M2001C").getString("out_trade_no"), req.prepayId);
		payServiceConfirms(req.prepayId);
		// Builds the WeChat pay entry screen with the command-type and error-code extras the
		// WeChat SDK delivers, error code 0. The payment screen then opens the result.
		Robolectric.buildActivity(WXPayEntryActivity.class, new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
				.putExtra("_wxapi_command_type", 5).putExtra("_wxapi_baseresp_errcode", 0)).setup();
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(PayResultActivity.class.getName(), next[0].getComponent().getClassName());
		// The result passed to the pay-result screen is "9000", the same code the Alipay success
		// answer carries.
		assertEquals("9000", next[0].getStringExtra("result"));
		assertEquals("3", LocalServer.row("orders", "orderNum", "M2001C").getString("orderStatus"));
	}

	// MA2-27: a large order is split: the part's sum is checked (a lone "." is refused), the part is made and is what the screen pays
	@Test
	public void largeOrderIsSplitIntoAPartToPay() throws Exception {
		MallLogin.as("13800020002", "123456");
		OnlinePaymentActivity a = payScreen("M2002A", "12000.00");
		// An amount of 12000.00 makes the pay info end with the split-payment offer.
		assertTrue(text(a, R.id.payInfo).endsWith("大额订单，可选择分批次拆单支付，多渠道支付！"));
		a.findViewById(R.id.splitOrder).performClick();
		Dialog[] d = new Dialog[1];
		// The split dialog is awaited until it shows the input field; its sum shows the full
		// 12000.00.
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].findViewById(R.id.input) != null));
		assertEquals("12000.00", ((TextView) d[0].findViewById(R.id.sum)).getText().toString());
		EditText input = (EditText) d[0].findViewById(R.id.input);
		input.requestFocus();
		// 13000 is more than the 12000.00 order sum, so confirming leaves the dialog open.
		input.setText("13000");
		d[0].findViewById(R.id.comfire).performClick();
		assertTrue(d[0].isShowing());
		// A lone "." is refused with the toast asking for an amount of two decimals.
		input.setText(".");
		d[0].findViewById(R.id.comfire).performClick();
		assertTrue(d[0].isShowing());
		assertTrue(toast("请输入保留两位小数的金额。"));
		// 4000 is accepted, and the confirm dialog shows it as ¥4000.00.
		input.setText("4000");
		d[0].findViewById(R.id.comfire).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString().endsWith("此次分批次支付 ¥4000.00"));
		confirm.findViewById(R.id.dialog_ok).performClick();
		// After confirming, the screen's amount to pay becomes the part's 4000.00.
		assertTrue(LocalServer.until(() -> "¥4000.00元".equals(text(a, R.id.realPay))));
		// The server's order now holds exactly one part, whose sum is 4000.00.
		JSONArray parts = LocalServer.row("orders", "orderNum", "M2002A").getJSONArray("dummyOrders");
		assertEquals(1, parts.length());
		assertEquals("4000.00", parts.getJSONObject(0).getString("dummyOrderSum"));
		assertEquals(View.GONE, a.findViewById(R.id.splitOrderlayout).getVisibility());
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		start();
		a.findViewById(R.id.zhifubao).performClick();
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		// The part is paid under its own number, the order number with "-1" added.
		assertEquals("M2002A-1", next[0].getStringExtra("order_num"));
		payServiceConfirms(LocalServer.row("payments", "ordernum", "M2002A-1").getString("out_trade_no"));
		JSONObject order = LocalServer.row("orders", "orderNum", "M2002A");
		// Confirming the part marks only that part PAID; the parent order keeps status "2".
		assertEquals("PAID", order.getJSONArray("dummyOrders").getJSONObject(0).getString("payStatus"));
		assertEquals("2", order.getString("orderStatus"));
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, next[0]).setup().get();
		assertEquals("恭喜您，此次分批支付成功！", text(result, R.id.paymentResult));
		assertEquals("本次支付金额：¥4000.00\n订单编号：M2002A-1", text(result, R.id.resultContent));
	}

	// MA2-28: an order paid in full from the wallet (zeroOder) shows the bought order's number
	@Test
	public void zeroOrderResultShowsTheOrderNumber() throws Exception {
		// The extra key and value "zeroOder" are spelled as the result screen reads them.
		PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class).putExtra("zeroOder", "zeroOder")
						.putExtra("orderNum", "M2004D")).setup().get();
		assertEquals("恭喜您，购买成功！", text(result, R.id.paymentResult));
		assertEquals("购买成功，我们将尽快安排为您发货！\n订单编号：M2004D", text(result, R.id.resultContent));
		result.findViewById(R.id.toOrderDetail).performClick();
		// The order-detail button leads to the customer order list.
		assertEquals(CustomerOrdersActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
	}
}
