/*
 * Robolectric tests that drive the register and forgot-password screens as a user would, against
 * LocalServer. Each screen is reached through fromLogin, which taps a button on a freshly built
 * LoginActivity and builds the next activity from the intent that tap started. Codes the server
 * generates, the picture code and the SMS code, are read back from LocalServer's stored rows
 * rather than guessed. Each server reply arrives asynchronously, so every test waits with
 * LocalServer.until before it checks toasts, finishing state, the app's login session or stored
 * user rows.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SHA1;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register and reset the password: the SMS code the server made, read back from its store. */
@RunWith(RobolectricTestRunner.class)
public class RegisterJobsTest {

	@Before
	public void start() {
		// Runs before each test, because every helper and test below reads or waits on
		// LocalServer.
		LocalServer.start();
	}

	/**
	 * Writes straight into the field, skipping key events; an id that is missing or not an
	 * EditText fails with an exception here.
	 */
	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String smsCode(String phone, String type) throws Exception {
		// Rows are keyed by phone and code type joined with a slash, so register's code for
		// 13900001301 is under "13900001301/0" and a reset code uses type "1". row gives null when
		// nothing matches (see the assertNull below), so this must only run after the code-sent
		// toast, or getString throws.
		return LocalServer.row("sms_codes", "key", phone + "/" + type).getString("code");
	}

	/** The screen the login screen's button opens (the login screen taps as a person does). */
	static Intent fromLogin(int row, int index) {
		// A new login screen is built on each call, so taps on it never share state with another
		// test's screen.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		// The phone field is given focus before the click so the login screen has a focused view
		// while its click handler runs.
		shadowOf(login).setCurrentFocus(login.findViewById(R.id.phone_num));
		((android.view.ViewGroup) login.findViewById(row)).getChildAt(index).performClick();
		// The row's child at index 1 opens the register screen and index 0 the forgot-password
		// screen, as the tests below use them; this returns null if the tap started nothing.
		return shadowOf(login).getNextStartedActivity();
	}

	private static RegisterActivity registerScreen() throws Exception {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class, fromLogin(R.id.operation, 1)).setup().get();
		ImageView captcha = (ImageView) a.findViewById(R.id.pattern_code);
		// The picture code loads asynchronously; only once it is drawn does the server's "latest"
		// captcha row match what the screen shows.
		assertTrue("the picture code shows", LocalServer.until(() -> captcha.getDrawable() != null));
		return a;
	}

	// MA2-13: a new phone registers with the picture code and the SMS code, and is logged in
	@Test
	public void newPhoneRegistersAndIsLoggedIn() throws Exception {
		RegisterActivity a = registerScreen();
		// The "latest" captcha row is read only after registerScreen has waited for the picture,
		// so it is the code now on screen.
		type(a, R.id.pattern_code_et, LocalServer.row("captchas", "id", "latest").getString("code"));
		type(a, R.id.reg_phone, "13900001301");
		a.findViewById(R.id.get_coder).performClick();
		// The SMS row exists only after the server has handled the request, so the sent toast is
		// awaited before smsCode reads it.
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		type(a, R.id.reg_code, smsCode("13900001301", "0"));
		type(a, R.id.reg_password, "car2024");
		type(a, R.id.reg_password2, "car2024");
		type(a, R.id.reg_tui, "R1001");
		a.findViewById(R.id.reg_button).performClick();
		// Both conditions are awaited together, since the screen may finish before the login
		// session is stored.
		assertTrue(LocalServer.until(() -> a.isFinishing() && AppAplication.getInstance().isLogin()));
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		org.json.JSONObject user = LocalServer.row("users", "phone_num", "13900001301");
		// The server stores the SHA1 hash of the typed password, and the app keeps that same hash,
		// not the plain text.
		assertEquals(SHA1.SHA1("car2024"), user.getString("password"));
		assertEquals("R1001", user.getString("referrer"));
		assertEquals(user.getString("user_id"), AppAplication.getInstance().getUserId_2());
		assertEquals(SHA1.SHA1("car2024"), AppAplication.getInstance().getPassword());
	}

	// MA2-13: a wrong picture code, a registered phone, a wrong SMS code and an unknown referral code are refused
	@Test
	public void registerRefusesWrongCodesAndKnownPhones() throws Exception {
		RegisterActivity a = registerScreen();
		// The refusals are tried in order: a wrong picture code, then a phone that already has an
		// account, then a valid request, so that each reply replaces the last toast.
		type(a, R.id.pattern_code_et, "wrong");
		type(a, R.id.reg_phone, "13900001302");
		a.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> "图形验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		type(a, R.id.pattern_code_et, LocalServer.row("captchas", "id", "latest").getString("code"));
		type(a, R.id.reg_phone, "13800000001");
		a.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast())));
		type(a, R.id.reg_phone, "13900001302");
		a.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		type(a, R.id.reg_code, "000000");
		type(a, R.id.reg_password, "car2024");
		type(a, R.id.reg_password2, "car2024");
		ImageView captcha = (ImageView) a.findViewById(R.id.pattern_code);
		// The current Drawable is kept so the refresh can be detected by object identity, since
		// any newly set Drawable counts as a change.
		android.graphics.drawable.Drawable first = captcha.getDrawable();
		a.findViewById(R.id.reg_button).performClick();
		assertTrue(LocalServer.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// a refused register draws a new picture code
		assertTrue(LocalServer.until(() -> captcha.getDrawable() != first));
		type(a, R.id.reg_code, smsCode("13900001302", "0"));
		type(a, R.id.reg_tui, "NOSUCH");
		android.graphics.drawable.Drawable old = captcha.getDrawable();
		a.findViewById(R.id.reg_button).performClick();
		assertTrue(LocalServer.until(() -> "推荐码不存在".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.until(() -> captcha.getDrawable() != old));
		// After both refusals, no user row exists for the phone and the screen is still open.
		assertNull(LocalServer.row("users", "phone_num", "13900001302"));
		assertTrue(!a.isFinishing());
	}

	// MA2-13: mismatched passwords stop before the server
	@Test
	public void registerChecksThePasswordsFirst() throws Exception {
		// No picture code is typed and no server reply is awaited, so both toasts below come from
		// checks made before any request.
		RegisterActivity a = registerScreen();
		type(a, R.id.reg_phone, "13900001303");
		type(a, R.id.reg_code, "123456");
		type(a, R.id.reg_password, "car2024");
		type(a, R.id.reg_password2, "car2025");
		a.findViewById(R.id.reg_button).performClick();
		assertEquals("请保证两次输入的密码相同", ShadowToast.getTextOfLatestToast());
		// The confirmation is matched first, so the second tap gets past the matching check and
		// reaches the rule that refuses the short "123".
		type(a, R.id.reg_password2, "car2024");
		type(a, R.id.reg_password, "123");
		a.findViewById(R.id.reg_button).performClick();
		assertEquals("密码必须是6-16位字母、数字、符号任意两种的组合", ShadowToast.getTextOfLatestToast());
	}

	// MA2-14: the SMS code resets the password, and the new one is the one that logs in next
	@Test
	public void resetPasswordIsTheOneThatLogsInNext() throws Exception {
		ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class, fromLogin(R.id.operation, 0)).setup().get();
		type(a, R.id.edt_phonenumber, "13800001501");
		a.findViewById(R.id.get_code).performClick();
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		// Reset codes are stored under type "1", unlike register's "0".
		type(a, R.id.edt_authCode, smsCode("13800001501", "1"));
		type(a, R.id.edt_password, "newpass1");
		type(a, R.id.edt_confirmPwd, "newpass1");
		a.findViewById(R.id.sure).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		// Logging in with the new password must give this account's id, which shows the reset was
		// stored.
		assertEquals("1501", MallLogin.as("13800001501", "newpass1"));
	}

	// MA2-14: an unknown phone gets no code, and a wrong code changes nothing
	@Test
	public void resetPasswordRefusesUnknownPhoneAndWrongCode() throws Exception {
		ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class, fromLogin(R.id.operation, 0)).setup().get();
		type(a, R.id.edt_phonenumber, "13900001499");
		a.findViewById(R.id.get_code).performClick();
		// An unknown phone is refused before any code is sent.
		assertTrue(LocalServer.until(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast())));
		type(a, R.id.edt_phonenumber, "13800000002");
		type(a, R.id.edt_authCode, "999999");
		type(a, R.id.edt_password, "other22");
		type(a, R.id.edt_confirmPwd, "other22");
		a.findViewById(R.id.sure).performClick();
		assertTrue(LocalServer.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// The wrong code left this user's stored hash as it was before.
		assertEquals(SHA1.SHA1("abc123"), LocalServer.row("users", "user_id", "1002").getString("password"));
		assertNotNull(a);
	}
}
