package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.row;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * MA3-32 wallet top-up, MA3-33 wallet pay method, MA3-34 top-up success (MyWalletActivity >
 * WalletChargeActivity > SelectWalletPayModeActivity / WalletChargeSuccessActivity) and MA3-35
 * confirm a withdrawal (WalletCheckWithdrawActviity).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/** What Alipay's server sends to the notify_url the top-up's order names once it is paid. */
	private static String alipayNotice(String notifyUrl, String outTradeNo) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl + "?out_trade_no=" + outTradeNo
				+ "&trade_status=TRADE_SUCCESS").openConnection();
		c.setRequestMethod("POST");
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	// MA3-32: a top-up paid through Alipay (the stand-in set to paid) opens the success page and, once Alipay's notice comes, raises the balance the wallet shows
	@Test
	public void paidTopUpRaisesTheWalletsBalance() throws Exception {
		MallLogin.as("13800022004", "123456");
		ActivityController<MyWalletActivity> walletController = Robolectric.buildActivity(MyWalletActivity.class).setup();
		MyWalletActivity wallet = walletController.get();
		assertTrue(LocalServer.until(() -> "¥100.00".equals(text(wallet, R.id.tv_wallet_balance))));
		wallet.toCharge(null);
		WalletChargeActivity charge = Robolectric.buildActivity(WalletChargeActivity.class,
				shadowOf(wallet).getNextStartedActivity()).setup().get();
		((EditText) charge.findViewById(R.id.et_price)).setText("66.50");
		((EditText) charge.findViewById(R.id.et_bz)).setText("加油卡");
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		charge.findViewById(R.id.tv_pay).performClick();
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(charge).getNextStartedActivity()) != null));
		assertEquals(WalletChargeSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		JSONObject topUp = LocalServer.row("wallet_recharges", "custid", "2204");
		assertEquals(false, topUp.optBoolean("paid"));
		assertEquals("加油卡", topUp.optString("note"));

		assertEquals("success", alipayNotice("http://mobile.example/appWallet/AppWallet!rechargeNotify",
				topUp.optString("out_trade_no")));
		walletController.pause().resume();
		assertTrue(LocalServer.until(() -> "¥166.50".equals(text(wallet, R.id.tv_wallet_balance))));
		assertEquals(android.view.View.GONE, wallet.findViewById(R.id.tv_wallet_empty).getVisibility());
		// a record's kind and time have their room beside its sum
		android.view.View record = row((ListView) wallet.findViewById(R.id.lv_wallet_detail), 0);
		assertTrue(record.findViewById(R.id.tv_detail_wd).getWidth() > 0 && record.findViewById(R.id.tv_detail_time).getWidth() > 0);
	}

	// MA3-32: an amount that is not above zero or has more than two decimals is refused on the phone, and nothing is asked of the server
	@Test
	public void wrongTopUpAmountsAreRefused() throws Exception {
		MallLogin.as("13800022004", "123456");
		WalletChargeActivity charge = Robolectric.buildActivity(WalletChargeActivity.class).setup().get();
		for (String price : new String[] {"", "0", "12.345"}) {
			((EditText) charge.findViewById(R.id.et_price)).setText(price);
			charge.findViewById(R.id.tv_pay).performClick();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("充值金额不正确，请重新输入！", shadowOf(d).getMessage().toString());
			d.dismiss();
		}
		assertEquals(null, shadowOf(charge).getNextStartedActivity());
	}

	// MA3-33: the pay-method sheet hands back Alipay or WeChat, which the top-up page then shows (MA3-32: WeChat not installed is told, no loading covers the page); its card row opens the add-card page
	@Test
	public void payMethodSheetChoosesHowToTopUp() throws Exception {
		WalletChargeActivity charge = Robolectric.buildActivity(WalletChargeActivity.class).setup().get();
		charge.findViewById(R.id.rl_to_select_charge_mode).performClick();
		Intent pick = shadowOf(charge).getNextStartedActivity();
		assertEquals(SelectWalletPayModeActivity.class.getName(), pick.getComponent().getClassName());
		SelectWalletPayModeActivity mode = Robolectric.buildActivity(SelectWalletPayModeActivity.class, pick).setup().get();
		mode.findViewById(R.id.rl_weixin).performClick();
		assertTrue(mode.isFinishing());
		shadowOf(charge).receiveResult(pick, shadowOf(mode).getResultCode(), shadowOf(mode).getResultIntent());
		assertEquals("微信支付", text(charge, R.id.tv_charge_name));
		((EditText) charge.findViewById(R.id.et_price)).setText("10");
		charge.findViewById(R.id.tv_pay).performClick();
		assertEquals("您还没有安装微信app，请您安装后再继续支付！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(android.view.View.GONE, charge.findViewById(R.id.loading_layout).getVisibility());

		SelectWalletPayModeActivity again = Robolectric.buildActivity(SelectWalletPayModeActivity.class, pick).setup().get();
		again.findViewById(R.id.rl_zhifubao).performClick();
		shadowOf(charge).receiveResult(pick, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		assertEquals("支付宝支付", text(charge, R.id.tv_charge_name));

		SelectWalletPayModeActivity card = Robolectric.buildActivity(SelectWalletPayModeActivity.class, pick).setup().get();
		card.findViewById(R.id.rl_add_card).performClick();
		assertEquals(WalletAddCardActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
	}

	// MA3-34: the success page shows how much came by which way; done closes it and, by its broadcast, the top-up page
	@Test
	public void topUpSuccessPageClosesTheTopUp() throws Exception {
		WalletChargeActivity charge = Robolectric.buildActivity(WalletChargeActivity.class).setup().get();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WalletChargeSuccessActivity.class);
		i.putExtra("price", "66.50");
		i.putExtra("type", "alipay");
		WalletChargeSuccessActivity done = Robolectric.buildActivity(WalletChargeSuccessActivity.class, i).setup().get();
		assertEquals("支付宝", text(done, R.id.tv_charge_way_detail));
		assertEquals("¥66.50", text(done, R.id.tv_charge_sum_detail));
		done.findViewById(R.id.tv_done).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(done.isFinishing());
		assertTrue(charge.isFinishing());
	}

	// MA3-35: the withdrawal's check page lists each channel and goes on to the pay password with the sums, or to the fingerprint when fingerprint pay is on
	@Test
	public void withdrawalCheckGoesOnToThePassword() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WalletCheckWithdrawActviity.class);
		i.putExtra("custno", "pay2201@mail.example");
		i.putExtra("custname", "钱包甲");
		i.putExtra("sumdetail", "reward:200.00,deposit:100.00");
		i.putExtra("data", new JSONObject().put("tradeNote", "月底提现").put("tradeTotal", "300.00")
				.put("tradeList", new org.json.JSONArray()
						.put(new JSONObject().put("tradeChannelId", "reward").put("tradeChannelCust", "").put("sum", "200.00")
								.put("reachTime", "两个工作日内").put("notice", "奖励金提现到支付宝"))
						.put(new JSONObject().put("tradeChannelId", "deposit").put("tradeChannelCust", "原路退回")
								.put("sum", "100.00").put("reachTime", "即时到账").put("notice", ""))).toString());
		WalletCheckWithdrawActviity check = Robolectric.buildActivity(WalletCheckWithdrawActviity.class, i).setup().get();
		assertEquals("300.00", text(check, R.id.tv_withdraw_sum));
		LinearLayout items = (LinearLayout) check.findViewById(R.id.ll_withdraw_check_items);
		assertEquals(2, items.getChildCount());
		assertEquals("钱包甲(pay2201@mail.example)", ((TextView) items.getChildAt(0).findViewById(R.id.tv_cust_user)).getText().toString());
		assertEquals("原路退回", ((TextView) items.getChildAt(1).findViewById(R.id.tv_cust_user)).getText().toString());

		GestureSPUtil.saveFingerPayStatus(check, false);
		check.findViewById(R.id.tv_withdraw_ready).performClick();
		Intent password = shadowOf(check).getNextStartedActivity();
		assertEquals(WalletEnterPasswordActivity.class.getName(), password.getComponent().getClassName());
		assertEquals("W", password.getStringExtra("type"));
		assertEquals("300.00", password.getStringExtra("tradeTotal"));
		assertEquals("reward:200.00,deposit:100.00", password.getStringExtra("sumdetail"));

		GestureSPUtil.saveFingerPayStatus(check, true);
		check.findViewById(R.id.tv_withdraw_ready).performClick();
		assertEquals(FingerOrPasswordActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		GestureSPUtil.saveFingerPayStatus(check, false);
	}
}
