/*
 * Drives the login, register and forgotten-password screens under Robolectric against LocalServer,
 * which is started before each test. Each test fills fields with type and clicks buttons, then
 * polls LocalServer.until for a toast, a finishing activity or a server row, and checks the
 * session kept in the AppAplication singleton against rows read back with LocalServer.row. Phone
 * codes are read from the server's phone_codes row, not from a message. The last test runs
 * ConnectionListenerService by hand and logs the same account in again by a direct HTTP request,
 * expecting the app to drop the session and reopen LoginActivity.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.build;
import static com.ralsazo.testsupport.Screens.toast;
import static com.ralsazo.testsupport.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.receiver.ConnectionListenerService;
import com.ralsazo.yangche.ui.ForgetPasswordActivity;
import com.ralsazo.yangche.ui.LoginActivity;
import com.ralsazo.yangche.ui.RegisterActivity;
import com.ralsazo.yangche.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The car service's login, register, forgotten password, and the watch that logs out a user logged in elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class YangcheLoginJobsTest {

	@Before
	public void server() {
		LocalServer.start();
	}

	/**
	 * Builds a fresh LoginActivity, fills both fields and clicks login, then returns at once
	 * without waiting for the answer, so each caller polls for finishing or a toast itself.
	 */
	private static LoginActivity login(String name, String password) {
		LoginActivity a = build(LoginActivity.class, new Intent());
		type(a, R.id.et_username, name);
		type(a, R.id.password, password);
		a.findViewById(R.id.btn_login).performClick();
		return a;
	}

	/** The code the server sent to the phone, as the person reads it from the text message. */
	private static String sentCode(String phone) throws Exception {
		// The row appears only after the code request sent by the countdown click reaches the
		// server, so the lookup is polled until it is non-null before phone_code is read.
		assertTrue(LocalServer.until(() -> LocalServer.row("phone_codes", "phone_number", phone) != null));
		return LocalServer.row("phone_codes", "phone_number", phone).getString("phone_code");
	}

	// YC-28: login by phone stores the server's session, starts the remote-login watch and closes
	@Test
	public void loginStoresTheSessionAndStartsTheWatch() throws Exception {
		LoginActivity a = login("13800002606", "car2606");
		// The screen finishing is the sign that the server's answer was handled; the reads of
		// AppAplication below depend on waiting for it.
		assertTrue(LocalServer.until(a::isFinishing));
		assertTrue(LocalServer.overHttps("/yangche3/user/V152/user_login_new.do"));
		AppAplication app = AppAplication.getInstance();
		assertEquals("2606", app.getUserId_2());
		assertTrue(app.isLogin());
		assertEquals("忘记车主", app.getUserName());
		// The stored access token must map to user 2606 in the server's tokens table, so the app
		// kept the very token the server issued, not just any value.
		assertEquals("2606", LocalServer.row("tokens", "access_token", app.getToken().getAccess_token()).getString("user_id"));
		// Robolectric only records started services, so the watch is checked through the next
		// service intent recorded on the activity's shadow.
		assertEquals(ConnectionListenerService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}

	// YC-28: a wrong password shows the server's message; an empty name or a malformed phone is refused on the screen
	@Test
	public void loginRefusesWrongPasswordAndBadInput() throws Exception {
		// AppAplication is a shared singleton, so the user id is cleared first; the empty check
		// after the failed login then reflects only this attempt.
		AppAplication.getInstance().setUserId("");
		LoginActivity a = login("user2606@mail.example", "wrong2606");
		assertTrue(LocalServer.until(() -> toast("密码错误")));
		assertFalse(a.isFinishing());
		assertEquals("", AppAplication.getInstance().getUserId_2());
		// These two names are refused by the screen itself, so their toasts are asserted straight
		// away, without until.
		login("", "car2606");
		assertTrue(toast("用户名不能为空！"));
		login("2606", "car2606");
		assertTrue(toast("您输入的手机号有误，请重新输入"));
	}

	// YC-28: register with the code sent to the phone; the new account logs in; a wrong code is refused
	@Test
	public void registerWithTheSentCodeThenLogIn() throws Exception {
		LoginActivity start = build(LoginActivity.class, new Intent());
		// Clicking tv_zhuce records the next activity; its intent is used to build
		// RegisterActivity as the app would launch it.
		start.findViewById(R.id.tv_zhuce).performClick();
		RegisterActivity a = build(RegisterActivity.class, shadowOf(start).getNextStartedActivity());
		type(a, R.id.edt_phonenumber, "13800002666");
		a.findViewById(R.id.tv_countdown).performClick();
		assertTrue(LocalServer.until(() -> toast("验证码已发送到你手机，请注意查收")));
		String code = sentCode("13800002666");
		type(a, R.id.edt_password, "new2666");
		type(a, R.id.edt_confirmPwd, "new2666");
		// Types a code sure to differ from the sent one: 111111 if the sent code is 000000, else
		// 000000.
		type(a, R.id.edt_authCode, code.equals("000000") ? "111111" : "000000");
		// register is called directly with null; the second call below reuses the same screen
		// after the refusal.
		a.register(null);
		assertTrue(LocalServer.until(() -> toast("验证码错误")));
		type(a, R.id.edt_authCode, code);
		type(a, R.id.et_ReferralCode, "R2606");
		a.register(null);
		assertTrue(LocalServer.until(() -> toast("注册成功")));
		assertTrue(LocalServer.overHttps("/yangche3/user/user_register_new.do"));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The server keeps the lowercased SHA1 hex of the password, so the app must send
		// Utils.SHA1 of what was typed rather than the plain text.
		assertEquals(Utils.SHA1("new2666").toLowerCase(), LocalServer.row("users", "phone_num", "13800002666").getString("password"));

		LoginActivity in = login("13800002666", "new2666");
		assertTrue(LocalServer.until(in::isFinishing));
		// The new user's id is chosen by the server, so it is read from the users row instead of
		// being fixed as in the other tests.
		assertEquals(LocalServer.row("users", "phone_num", "13800002666").getString("user_id"), AppAplication.getInstance().getUserId_2());
	}

	// YC-28: a forgotten password is reset with the code sent to the phone; the new one logs in
	@Test
	public void forgottenPasswordIsResetWithTheSentCode() throws Exception {
		LoginActivity start = build(LoginActivity.class, new Intent());
		start.findViewById(R.id.tv_wangjimima).performClick();
		ForgetPasswordActivity a = build(ForgetPasswordActivity.class, shadowOf(start).getNextStartedActivity());
		type(a, R.id.edt_phonenumber, "13800002608");
		a.findViewById(R.id.tv_countdown).performClick();
		String code = sentCode("13800002608");
		// Same wrong-code choice as in registration: it always differs from the code that was
		// sent.
		type(a, R.id.edt_authCode, code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.btn_forget_pwd).performClick();
		assertTrue(LocalServer.until(() -> toast("验证码错误")));
		type(a, R.id.edt_authCode, code);
		a.findViewById(R.id.btn_forget_pwd).performClick();
		// A correct code does not leave the screen; it reveals ll_password, and the same button is
		// clicked again to send the new password as a second request.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.ll_password).getVisibility() == View.VISIBLE));
		assertTrue(LocalServer.overHttps("/yangche3/user/forget_pwd.do"));
		type(a, R.id.edt_password, "reset2608");
		type(a, R.id.edt_confirmPwd, "reset2608");
		a.findViewById(R.id.btn_forget_pwd).performClick();
		assertTrue(LocalServer.until(() -> toast("修改成功")));
		assertTrue(LocalServer.overHttps("/yangche3/user/find_pwd.do"));
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		LoginActivity in = login("13800002608", "reset2608");
		assertTrue(LocalServer.until(in::isFinishing));
		assertEquals("2608", AppAplication.getInstance().getUserId_2());
	}

	// YC-29: the watch polls the user's status; once the account logs in elsewhere, the app logs out to the login screen
	@Test
	public void watchLogsOutAUserLoggedInElsewhere() throws Exception {
		LoginActivity a = login("13800002607", "car2607");
		assertTrue(LocalServer.until(a::isFinishing));
		Intent watch = shadowOf(a).getNextStartedService();
		// Robolectric does not run a started service, so the watch is created and started by hand
		// from the recorded intent.
		Robolectric.buildService(ConnectionListenerService.class, watch).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();

		// Ten simulated seconds on the main looper plus one real second give the watch time to
		// poll while the token is still valid; no activity may start and the user stays logged in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("2607", AppAplication.getInstance().getUserId_2());

		// the same account logs in on the same device id again, elsewhere: the app's token is no longer valid
		String elsewhere = "http://login.example:8080/yangche3/user/V152/user_login_new.do?phone_number=13800002607&password="
				+ Utils.SHA1("car2607") + "&udid=" + AppAplication.getInstance().getUdid();
		// The request goes straight through URL, outside the app, so the server sees another
		// client; reading every byte makes sure the server has answered before the looper is
		// idled.
		try (InputStream in = new URL(elsewhere).openStream()) {
			in.readAllBytes();
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// A one-element array lets the lambda keep the intent it found, as a lambda cannot assign
		// a local variable.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null));
		assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(next[0].getBooleanExtra("isAllopatryLogin", false));
		assertEquals("", AppAplication.getInstance().getUserId_2());

		// Rebuilding LoginActivity from that intent must show the logged-elsewhere dialog and keep
		// the screen open.
		LoginActivity again = build(LoginActivity.class, next[0]);
		assertEquals("您的账号在其他地方登陆", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(again.isFinishing());
	}
}
