/*
 * Drives the wallet's phone check and the consult form against LocalServer and reads the server's
 * tables back to check what was stored. check() reaches CheckPhoneActivity the way the app does:
 * it clicks the password screen's title button and builds the check screen from the intent that
 * button started. code() reads the SMS code the server keeps for a phone, so a test can type the
 * right code. The consult tests log in one customer, fill the form, and use pick() to set the
 * category through its dialog and the car through a faked activity result before they submit.
 * Server replies arrive asynchronously, so each one is awaited with an asserted LocalServer.until
 * on a toast, a started intent or a table row.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-20 the wallet's phone check (… PaySetActivity > WalletSetPasswordActivity 忘记密码 >
 * CheckPhoneActivity), MA1-21 asking a question and asking for a phone consult (Main >
 * HomePageFragment > ConsultantMainActivityConsult). Seed: data/mall-product.json (1901 has a pay
 * password, 1909 none; 1902 asks).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAndConsultJobsTest {

	/**
	 * Runs before every test, so each test can reach the server without starting it itself.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/** The phone check as the password screen's 忘记密码 opens it. */
	private static CheckPhoneActivity check() {
		// Opens the password screen with type "other"; its title's right button is what leads to
		// the phone check.
		WalletSetPasswordActivity w = Robolectric.buildActivity(WalletSetPasswordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WalletSetPasswordActivity.class).putExtra("type", "other"))
				.setup().get();
		w.findViewById(R.id.title_right_button).performClick();
		// The shadow pops recorded intents one at a time, so this takes the intent started by the
		// click just made.
		Intent next = shadowOf(w).getNextStartedActivity();
		assertEquals(CheckPhoneActivity.class.getName(), next.getComponent().getClassName());
		// Building from the captured intent carries over any extras the password screen put on it.
		return Robolectric.buildActivity(CheckPhoneActivity.class, next).setup().get();
	}

	private static String code(String phone) throws Exception {
		// Codes are keyed by phone plus "/wallet". The method returns null until a code row
		// exists, and walletWithoutPasswordSetsItsFirst waits on that.
		JSONObject row = LocalServer.row("sms_codes", "key", phone + "/wallet");
		return row == null ? null : row.optString("code");
	}

	// MA1-20: the code sent to the customer's phone opens the new pay password; "pwsuccess" closes the check
	@Test
	public void phoneCodeOpensThePasswordReset() throws Exception {
		MallLogin.as("13800019001", "123456");
		CheckPhoneActivity a = check();
		// The label keeps the first three and last four digits of the logged-in number and masks
		// the four in between.
		assertEquals("138****9001", ((TextView) a.findViewById(R.id.tv_phone_number)).getText().toString());
		// With the code field empty, the check is refused on the phone with a toast and sends no
		// request.
		a.findViewById(R.id.tv_check_code).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.tv_getCode).performClick();
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		// After the send succeeds, the button becomes a countdown that starts at 60 seconds.
		assertEquals("60秒", ((TextView) a.findViewById(R.id.tv_getCode)).getText().toString());
		((EditText) a.findViewById(R.id.et_code)).setText("000000");
		a.findViewById(R.id.tv_check_code).performClick();
		assertTrue(LocalServer.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		((EditText) a.findViewById(R.id.et_code)).setText(code("13800019001"));
		a.findViewById(R.id.tv_check_code).performClick();
		// A one-element array lets the lambda store the intent, because locals used in a lambda
		// must be effectively final.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(WalletSetPasswordActivity.class.getName(), next[0].getComponent().getClassName());
		// For a wallet that already has a pay password, the check opens the password screen in
		// "set" mode with the reset title.
		assertEquals("set", next[0].getStringExtra("type"));
		assertEquals("重置支付密码", next[0].getStringExtra("title"));
		// The check screen closes when it receives "pwsuccess". Idling the main looper delivers
		// the broadcast before isFinishing is read.
		a.sendBroadcast(new Intent("pwsuccess"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	// MA1-20: a wallet without a pay password is sent to set its first one
	@Test
	public void walletWithoutPasswordSetsItsFirst() throws Exception {
		MallLogin.as("13800019009", "123456");
		CheckPhoneActivity a = check();
		a.findViewById(R.id.tv_getCode).performClick();
		// Waits for the code row itself, because only its presence matters before the code is
		// typed.
		assertTrue(LocalServer.until(() -> code("13800019009") != null));
		((EditText) a.findViewById(R.id.et_code)).setText(code("13800019009"));
		a.findViewById(R.id.tv_check_code).performClick();
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		// A wallet without a pay password gets "first" where the one with a password got "set".
		assertEquals("first", next[0].getStringExtra("type"));
	}

	/**
	 * Logs in before building the screen, so the form starts with this customer's session; no
	 * intent extras are given.
	 */
	private static ConsultantMainActivityConsult askForm() throws Exception {
		MallLogin.as("13800019002", "123456");
		return Robolectric.buildActivity(ConsultantMainActivityConsult.class).setup().get();
	}

	/** The category picked in the category dialog, and the car the car picker returns (result 1200). */
	private static void pick(ConsultantMainActivityConsult a) {
		a.findViewById(R.id.rl_xuanzeleixing).performClick();
		// Clicking the category row shows a dialog, and the latest dialog is taken to be that one.
		Dialog d = ShadowDialog.getLatestDialog();
		ListView kinds = (ListView) d.findViewById(R.id.consult_cartype_listview);
		// Builds the row view for position 9 to pass as the clicked view; position 9 is stored as
		// classification_id 10, as the later checks show.
		kinds.performItemClick(kinds.getAdapter().getView(9, null, kinds), 9, 9);
		a.findViewById(R.id.rl_xuanzechexing).performClick();
		Intent car = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectCarTypeActivity.class.getName(), car.getComponent().getClassName());
		// The car picker is started with the consult flag, which tells it to send its choice back.
		assertTrue(car.getBooleanExtra("isForConsult", false));
		// Skips the real picker and feeds the form the result it would get for request code 1200,
		// with the car id, name and brand extras the form reads.
		shadowOf(a).receiveResult(car, 1200,
				new Intent().putExtra("carid", "5002").putExtra("carName", "宝马3系").putExtra("carband", 2));
	}

	// MA1-21: a question with category and car is stored where the consult lists read it
	@Test
	public void questionIsStoredForTheConsultLists() throws Exception {
		ConsultantMainActivityConsult a = askForm();
		EditText text = (EditText) a.findViewById(R.id.woyaotiwen_multiline_detail);
		text.setText("轮毂太短");
		// This four-character text fails the length check before any other field is looked at.
		a.findViewById(R.id.woyaotiwen_consult_netfriend).performClick();
		assertEquals("问题内容应不小于10个字符", ShadowToast.getTextOfLatestToast());
		text.setText("换19寸轮毂后方向盘抖动怎么办？");
		a.findViewById(R.id.woyaotiwen_consult_netfriend).performClick();
		// With a long enough text, the missing category is the next refusal.
		assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
		// Neither refused submit stored anything on the server.
		assertNull(LocalServer.row("consult_questions", "text", "换19寸轮毂后方向盘抖动怎么办？"));
		pick(a);
		// The dialog's choice and the returned car name both show on the form.
		assertEquals("汽车赛事", ((TextView) a.findViewById(R.id.woyaotiwen_yongche)).getText().toString());
		assertEquals("宝马3系", ((TextView) a.findViewById(R.id.tv_consult_suoyouchexing)).getText().toString());
		a.findViewById(R.id.woyaotiwen_consult_netfriend).performClick();
		assertTrue(LocalServer.until(() -> "提问成功".equals(ShadowToast.getTextOfLatestToast())));
		// Checks that the submit reached this path over HTTPS.
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/consult_question.do"));
		JSONObject q = LocalServer.row("consult_questions", "text", "换19寸轮毂后方向盘抖动怎么办？");
		// 1902 is the id of the customer logged in by askForm().
		assertEquals("1902", q.getString("user_id"));
		assertEquals(10, q.getInt("classification_id"));
		assertEquals("宝马", q.getString("car_brand"));
		assertEquals("3系 2016款 320Li", q.getString("car_series"));
		// A new question is stored with solved "0".
		assertEquals("0", q.getString("solved"));
	}

	// MA1-21: a phone consult is stored for a consultant to call back
	@Test
	public void phoneConsultIsStored() throws Exception {
		ConsultantMainActivityConsult a = askForm();
		// No consult exists beforehand, so the row found later comes from this submit.
		assertNull(LocalServer.row("phone_consults", "user_id", "1902"));
		((EditText) a.findViewById(R.id.woyaotiwen_multiline_detail)).setText("想预约顾问电话咨询改装备案");
		pick(a);
		a.findViewById(R.id.woyaotiwen_consult_telconsultant).performClick();
		assertTrue(LocalServer.until(() -> "已提交，顾问将尽快与您电话联系".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/phone_consult.do"));
		JSONObject c = LocalServer.row("phone_consults", "user_id", "1902");
		// The stored phone is the login number, not one typed on the form.
		assertEquals("13800019002", c.getString("phone"));
		assertEquals("宝马", c.getString("car_brand"));
		// Here the classification id is read as a string, while the question test reads it as an
		// int.
		assertEquals("10", c.getString("classification_id"));
	}
}
