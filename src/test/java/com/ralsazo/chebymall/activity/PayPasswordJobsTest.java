package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.row;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * MA3-36 pay password (WalletEnterPasswordActivity) and MA3-37 set or verify the pay password
 * (WalletSetPasswordActivity), against the wallet's pay_code on the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobsTest {

	private static final int[] KEYS = {R.id.tv_pw_0, R.id.tv_pw_1, R.id.tv_pw_2, R.id.tv_pw_3, R.id.tv_pw_4,
			R.id.tv_pw_5, R.id.tv_pw_6, R.id.tv_pw_7, R.id.tv_pw_8, R.id.tv_pw_9};

	@Before
	public void start() {
		LocalServer.start();
	}

	private static void type(Activity a, String digits) {
		for (char c : digits.toCharArray()) {
			a.findViewById(KEYS[c - '0']).performClick();
		}
	}

	private static Intent set(String type, String pw) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WalletSetPasswordActivity.class);
		i.putExtra("type", type);
		if (pw != null) {
			i.putExtra("pw", pw);
		}
		return i;
	}

	// MA3-37: a first pay password typed twice alike is stored on the server and the pages close
	@Test
	public void firstPayPasswordTypedTwiceIsStored() throws Exception {
		MallLogin.as("13800022002", "123456");
		WalletSetPasswordActivity first = Robolectric.buildActivity(WalletSetPasswordActivity.class, set("first", null)).setup().get();
		assertEquals("支付密码", ((TextView) first.findViewById(R.id.title_muddle_text)).getText().toString());
		type(first, "135790");
		first.findViewById(R.id.tv_go_next).performClick();
		Intent again = shadowOf(first).getNextStartedActivity();
		assertEquals("re", again.getStringExtra("type"));
		WalletSetPasswordActivity re = Robolectric.buildActivity(WalletSetPasswordActivity.class, again).setup().get();
		type(re, "135790");
		re.findViewById(R.id.tv_go_next).performClick();
		assertTrue(LocalServer.until(() -> re.isFinishing() && first.isFinishing()));
		assertEquals(SystemUtil.sha1("135790"), LocalServer.row("users", "user_id", "2202").optString("pay_code"));
	}

	// MA3-37: a second entry unlike the first is refused on the phone, and nothing is stored
	@Test
	public void secondEntryUnlikeTheFirstIsRefused() throws Exception {
		MallLogin.as("13800022005", "123456");
		WalletSetPasswordActivity re = Robolectric.buildActivity(WalletSetPasswordActivity.class, set("re", "111111")).setup().get();
		type(re, "222222");
		re.findViewById(R.id.tv_go_next).performClick();
		assertEquals("两次输入密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertTrue(!re.isFinishing());
		assertEquals("", LocalServer.row("users", "user_id", "2205").optString("pay_code"));
	}

	// MA3-37: changing the pay password (PaySetActivity's "other") checks the old one first: a wrong one is refused, the right one leads to setting a new one
	@Test
	public void changingThePayPasswordChecksTheOldOne() throws Exception {
		MallLogin.as("13800022003", "123456");
		PaySetActivity paySet = Robolectric.buildActivity(PaySetActivity.class).setup().get();
		paySet.goModifyPayPwd(null);
		WalletSetPasswordActivity old = Robolectric.buildActivity(WalletSetPasswordActivity.class,
				shadowOf(paySet).getNextStartedActivity()).setup().get();
		assertEquals("重置支付密码", ((TextView) old.findViewById(R.id.title_muddle_text)).getText().toString());
		type(old, "123456");
		old.findViewById(R.id.tv_go_next).performClick();
		assertTrue(LocalServer.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("", ((TextView) old.findViewById(R.id.tv_pw_show_1)).getText().toString());
		type(old, "246810");
		old.findViewById(R.id.tv_go_next).performClick();
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(old).getNextStartedActivity()) != null));
		assertEquals(WalletSetPasswordActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("set", next[0].getStringExtra("type"));
	}

	// MA3-36: the balance payment's check (GenerateOrderActivity, "check") answers Y for the right pay password, N for a wrong one
	@Test
	public void balancePaymentCheckAnswersYesOrNo() throws Exception {
		MallLogin.as("13800022001", "123456");
		Intent check = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WalletEnterPasswordActivity.class);
		check.putExtra("type", "check");
		check.putExtra("tradeTotal", "50.00");
		WalletEnterPasswordActivity right = Robolectric.buildActivity(WalletEnterPasswordActivity.class, check).setup().get();
		assertEquals("余额支付", ((TextView) right.findViewById(R.id.tv_detail_above)).getText().toString());
		type(right, "246810");
		assertTrue(LocalServer.until(right::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
		assertEquals("Y", shadowOf(right).getResultIntent().getStringExtra("result"));

		WalletEnterPasswordActivity wrong = Robolectric.buildActivity(WalletEnterPasswordActivity.class, check).setup().get();
		type(wrong, "000000");
		assertTrue(LocalServer.until(wrong::isFinishing));
		assertEquals("N", shadowOf(wrong).getResultIntent().getStringExtra("result"));
		assertEquals("验证失败", ShadowToast.getTextOfLatestToast());
	}

	// MA3-36: a withdrawal ("W") with the right pay password (a seventh tap adds nothing) lowers the balance once, opens the success page and reads -300.00 in 我的钱包; a wrong one is refused
	@Test
	public void withdrawalWithThePayPasswordLowersTheBalance() throws Exception {
		MallLogin.as("13800022001", "123456");
		Intent w = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WalletEnterPasswordActivity.class);
		w.putExtra("type", "W");
		w.putExtra("tradeTotal", "300.00");
		w.putExtra("sumdetail", "300.00");
		w.putExtra("note", "提现");
		w.putExtra("custno", "6222000022010001");
		w.putExtra("custname", "钱包甲");
		WalletEnterPasswordActivity a = Robolectric.buildActivity(WalletEnterPasswordActivity.class, w).setup().get();
		assertEquals("¥300.00", ((TextView) a.findViewById(R.id.tv_pw_price)).getText().toString());
		type(a, "999999");
		assertTrue(LocalServer.until(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(800.0, LocalServer.row("users", "user_id", "2201").optDouble("wallet_balance"), 0.001);

		// the right one, then one tap too many: the seventh digit sends nothing more (one withdrawal, not two)
		type(a, "2468100");
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(WalletWithdrawSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		String record = next[0].getStringExtra("tardeRecordId");
		assertEquals("6222000022010001", LocalServer.row("wallet_withdrawals", "tardeRecordId", record).optString("custno"));
		assertTrue(LocalServer.settled());
		assertEquals(500.0, LocalServer.row("users", "user_id", "2201").optDouble("wallet_balance"), 0.001);
		// 我的钱包 lists it as money out
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		ListView records = (ListView) wallet.findViewById(R.id.lv_wallet_detail);
		assertTrue(LocalServer.until(() -> records.getCount() > 0));
		assertEquals("-300.00", text(row(records, 0), R.id.tv_sum));
	}
}
