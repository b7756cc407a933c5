/*
 * Robolectric tests of the login screen and phone certification: password login and its refusals,
 * QQ and WeChat logins whose answers the test sets through the SDK classes, and
 * PhoneAuthenticationActivity for a first third-party login or a logged-in customer. Results are
 * read from AppAplication's session and SystemUtil and checked against LocalServer's tokens and
 * users rows. tap and tapRow share the static lastTap, so any two taps in the class are at least
 * 2.1 s apart in real time.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import android.view.View;
import android.widget.TextView;

import com.ralsazo.chebymall.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mall's login screen: password login and the session it leaves. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/**
	 * Static, so it outlives each test instance: a tap in one test also delays the first tap of
	 * the next if they fall within 2.1 s.
	 */
	private static long lastTap;

	@Before
	public void start() {
		// The socket factory set after this is HttpsURLConnection's static default, so it holds
		// for every HTTPS connection opened later in this JVM.
		LocalServer.start();
		// The device trusts the CA of the local stand-ins for QQ's and WeChat's servers (graph.qq.com,
		// api.weixin.qq.com), which the app asks over plain HTTPS.
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(com.ralsazo.request.VolleySender
				.getSSLSocketFactory(RuntimeEnvironment.getApplication(), "tclientprod", "none"));
	}

	/** LoginActivity counts a second tap within 2 s (real time) as a double tap: wait it out. */
	static void tap(android.view.View v) throws Exception {
		// Sleeps for whatever remains of 2.1 s since the last tap, 100 ms beyond the 2 s window: a
		// last tap at 10 000 ms and now at 11 000 ms sleeps 1 100 ms; once more than 2.1 s have
		// passed the wait is negative and there is no sleep.
		long wait = lastTap + 2100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
		v.performClick();
	}

	/**
	 * Builds the login screen through setup and fills both fields; the password field is also set
	 * as the activity's current focus through the shadow.
	 */
	private static ActivityController<LoginActivity> loginScreen(String phone, String password) {
		ActivityController<LoginActivity> c = Robolectric
				.buildActivity(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class))
				.setup();
		((EditText) c.get().findViewById(R.id.phone_num)).setText(phone);
		EditText pwd = (EditText) c.get().findViewById(R.id.password);
		pwd.setText(password);
		shadowOf(c.get()).setCurrentFocus(pwd);
		return c;
	}

	// MA2-08: the right phone and password log the user in with the server's token, and the screen closes
	@Test
	public void passwordLoginStoresTheServersTokenAndCloses() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("13800000001", "123456");
		tap(c.get().findViewById(R.id.login_in));
		// The login must complete and the screen close; the token the session holds must also map
		// to user 1001 in LocalServer's tokens, and the phone is kept as last_user.
		assertTrue(LocalServer.until(() -> AppAplication.getInstance().isLogin() && c.get().isFinishing()));
		assertEquals("1001", SystemUtil.getCustomerID(c.get()));
		assertEquals("张车主", AppAplication.getInstance().getUserName());
		String token = AppAplication.getInstance().getToken().getAccess_token();
		assertEquals("1001", LocalServer.row("tokens", "access_token", token).getString("user_id"));
		assertEquals("13800000001", c.get().getSharedPreferences("user", 0).getString("last_user", ""));
	}

	// MA2-08: a wrong password shows the server's message and leaves the user logged out
	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("13800000002", "wrong1");
		tap(c.get().findViewById(R.id.login_in));
		// A refused login leaves the session logged out and the screen open.
		assertTrue(LocalServer.until(() -> "账户或密码不正确".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!AppAplication.getInstance().isLogin());
		assertTrue(!c.get().isFinishing());
	}

	// MA2-08: the third refused login offers to find the password
	@Test
	public void thirdRefusedLoginOffersToFindThePassword() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("13800000002", "wrong1");
		// After each of the first two taps the test waits for errNum to reach 1 and then 2, so
		// every refusal is counted before the next tap; n copies i because the lambda needs an
		// effectively final value.
		for (int i = 0; i < 3; i++) {
			tap(c.get().findViewById(R.id.login_in));
			if (i < 2) {
				int n = i;
				assertTrue(LocalServer.until(() -> c.get().errNum == n + 1));
			}
		}
		// A one-slot array lets the lambda keep the dialog it found; the third refusal is expected
		// as a dialog, its message framed by newlines, whose dialog_no button opens
		// ForgetPwdActivity.
		android.app.Dialog[] d = new android.app.Dialog[1];
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
				&& d[0].findViewById(R.id.dialog_msg) != null));
		assertEquals("\n账户或密码不正确\n", ((TextView) d[0].findViewById(R.id.dialog_msg)).getText().toString());
		assertEquals("找回密码", ((TextView) d[0].findViewById(R.id.dialog_no)).getText().toString());
		d[0].findViewById(R.id.dialog_no).performClick();
		assertEquals(ForgetPwdActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
	}

	// MA2-11: the session after login holds the customer the server sent
	@Test
	public void sessionAfterLoginHoldsTheServersCustomer() throws Exception {
		// MallLogin.as returns the customer id; the phone is expected as both the phone and the
		// certified phone.
		assertEquals("1002", MallLogin.as("13800000002", "abc123"));
		AppAplication app = AppAplication.getInstance();
		assertEquals("李四", app.getUserName());
		assertEquals("13800000002", app.getPhoneNum());
		assertEquals("13800000002", app.getAuthPhoneNum());
		assertEquals("R1002", app.getRecommenCode());
		assertEquals("1002", LocalServer.row("tokens", "access_token", app.getToken().getAccess_token()).getString("user_id"));
	}

	private static void tapRow(LoginActivity a, int row, int index) throws Exception {
		// Spaces the tap as tap does, then clicks the given child of a row; child 0 of
		// orderLoginWays is QQ and child 1 WeChat.
		long wait = lastTap + 2100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
		((android.view.ViewGroup) a.findViewById(row)).getChildAt(index).performClick();
	}

	// MA2-09: QQ's answer (the stand-in's, set by the test) reaches the server's third-party login and the user is logged in
	@Test
	public void qqLoginLogsInTheQqAccountsCustomer() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("", "");
		// The blank fields leave only the QQ answer set here to log in; its openid is expected on
		// the session as a third_qq login for customer 1001.
		Tencent.setNextResponse(new JSONObject().put("openid", "QQ1001").put("access_token", "qq-token-1001"));
		tapRow(c.get(), R.id.orderLoginWays, 0);
		assertTrue(LocalServer.until(() -> AppAplication.getInstance().isLogin() && c.get().isFinishing()));
		assertEquals("1001", SystemUtil.getCustomerID(c.get()));
		assertEquals("third_qq", AppAplication.getInstance().getLoginType());
		assertEquals("QQ1001", AppAplication.getInstance().getThirdOpenid());
	}

	// MA2-09: QQ not installed (the stand-in's answer: nothing) leaves the user logged out
	@Test
	public void qqNotInstalledLeavesTheUserLoggedOut() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("", "");
		tapRow(c.get(), R.id.orderLoginWays, 0);
		// No QQ answer is set; the main looper is idled so posted work runs before the checks that
		// the user stays logged out and the screen open.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!AppAplication.getInstance().isLogin());
		assertTrue(!c.get().isFinishing());
	}

	// MA2-10: WeChat's sign-in answer goes through WeChat's server to the mall's third-party login
	@Test
	public void weChatLoginLogsInTheWeChatAccountsCustomer() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("", "");
		// The installed flag is static state on WXAPIFactory, so the finally block resets it; the
		// next WeChat test expects WeChat to be missing.
		WXAPIFactory.setWXAppInstalled(true);
		try {
			tapRow(c.get(), R.id.orderLoginWays, 1);
			assertEquals("snsapi_userinfo", ((SendAuth.Req) WXAPIFactory.lastReq()).scope);
			// Answers the sign-in by building the entry screen with the extras of an auth
			// response: command type 1, error code 0 and the code; success is awaited on that
			// screen, not on the login one.
			Intent answer = new Intent(c.get(), WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
					.putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", "wxcode-1001");
			ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
			assertTrue(LocalServer.until(() -> AppAplication.getInstance().isLogin() && wx.get().isFinishing()));
			assertEquals("1001", SystemUtil.getCustomerID(c.get()));
			assertEquals("third_wx", AppAplication.getInstance().getLoginType());
			assertEquals("UNION1001", AppAplication.getInstance().getThirdUnionid());
		} finally {
			WXAPIFactory.setWXAppInstalled(false);
		}
	}

	// MA2-10: without WeChat the screen says so; a cancelled sign-in logs nobody in
	@Test
	public void weChatMissingOrCancelledLogsNobodyIn() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("", "");
		// WeChat is not marked installed, so the tap only gives the missing-client toast; an
		// answer with error code −2 then closes the entry screen at once with nobody logged in.
		tapRow(c.get(), R.id.orderLoginWays, 1);
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		Intent cancel = new Intent(c.get(), WXEntryActivity.class).putExtra("_wxapi_command_type", 1)
				.putExtra("_wxapi_baseresp_errcode", -2);
		ActivityController<WXEntryActivity> wx = Robolectric.buildActivity(WXEntryActivity.class, cancel).setup();
		assertTrue(wx.get().isFinishing());
		assertTrue(!AppAplication.getInstance().isLogin());
	}

	// MA2-15: a first QQ login must certify a phone; the new phone, its code and a password make the login whole
	@Test
	public void firstQqLoginCertifiesANewPhone() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("", "");
		Tencent.setNextResponse(new JSONObject().put("openid", "QQNEW1").put("access_token", "qq-token-new1"));
		tapRow(c.get(), R.id.orderLoginWays, 0);
		Intent[] next = new Intent[1];
		// An unknown QQ openid sends the user on to phone certification instead of logging in.
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(c.get()).getNextStartedActivity()) != null));
		assertEquals(PhoneAuthenticationActivity.class.getName(), next[0].getComponent().getClassName());
		PhoneAuthenticationActivity p = Robolectric.buildActivity(PhoneAuthenticationActivity.class, next[0]).setup().get();
		RegisterJobsTest.type(p, R.id.reg_phone, "13900001501");
		p.findViewById(R.id.get_coder).performClick();
		// A phone with no customer shows the new-account rows; the code, made by
		// RegisterJobsTest.smsCode, is typed only once they show.
		assertTrue(LocalServer.until(() -> p.findViewById(R.id.refer_code_layout).getVisibility() == View.VISIBLE));
		RegisterJobsTest.type(p, R.id.reg_code, RegisterJobsTest.smsCode("13900001501", "7"));
		RegisterJobsTest.type(p, R.id.reg_password, "qqcar88");
		RegisterJobsTest.type(p, R.id.reg_password2, "qqcar88");
		p.findViewById(R.id.reg_button).performClick();
		assertTrue(LocalServer.until(() -> p.isFinishing() && "13900001501".equals(AppAplication.getInstance().getAuthPhoneNum())));
		// The new users row carries the QQ openid, the phone and the SHA-1 of the password as
		// SystemUtil.sha1 makes it, and the session holds that row's user id.
		JSONObject user = LocalServer.row("users", "qq_openid", "QQNEW1");
		assertEquals("13900001501", user.getString("phone_num"));
		assertEquals(SystemUtil.sha1("qqcar88"), user.getString("password"));
		assertEquals(user.getString("user_id"), SystemUtil.getCustomerID(p));
	}

	// MA2-15: a first QQ login certifying a customer's phone needs that customer's password, then logs in as that customer
	@Test
	public void firstQqLoginJoinsTheCustomerOfItsPhone() throws Exception {
		ActivityController<LoginActivity> c = loginScreen("", "");
		Tencent.setNextResponse(new JSONObject().put("openid", "QQNEW2").put("access_token", "qq-token-new2"));
		tapRow(c.get(), R.id.orderLoginWays, 0);
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(c.get()).getNextStartedActivity()) != null));
		PhoneAuthenticationActivity p = Robolectric.buildActivity(PhoneAuthenticationActivity.class, next[0]).setup().get();
		RegisterJobsTest.type(p, R.id.reg_phone, "13800001510");
		p.findViewById(R.id.get_coder).performClick();
		// A phone that already has a customer shows the old-password row instead; a wrong old
		// password is refused, and a new code is asked for and awaited before the second try.
		assertTrue(LocalServer.until(() -> p.findViewById(R.id.oldpassword_layout).getVisibility() == View.VISIBLE));
		RegisterJobsTest.type(p, R.id.reg_code, RegisterJobsTest.smsCode("13800001510", "7"));
		RegisterJobsTest.type(p, R.id.reg_oldpassword, "wrong99");
		p.findViewById(R.id.reg_button).performClick();
		assertTrue(LocalServer.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
		p.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		RegisterJobsTest.type(p, R.id.reg_code, RegisterJobsTest.smsCode("13800001510", "7"));
		RegisterJobsTest.type(p, R.id.reg_oldpassword, "car1510");
		p.findViewById(R.id.reg_button).performClick();
		// With the right password the session becomes customer 1510 and that customer's row now
		// carries the QQ openid.
		assertTrue(LocalServer.until(() -> p.isFinishing() && "1510".equals(AppAplication.getInstance().getUserId_2())));
		assertEquals("QQNEW2", LocalServer.row("users", "user_id", "1510").getString("qq_openid"));
	}

	// MA2-15: the phone's state on the server picks the rows (old password for a customer's phone), and a phone out of codes is refused
	@Test
	public void certifyPhoneFollowsThePhonesState() throws Exception {
		MallLogin.as("13800001505", "123456");
		// Here certification is opened directly by a logged-in customer rather than after a
		// third-party login.
		PhoneAuthenticationActivity p = Robolectric.buildActivity(PhoneAuthenticationActivity.class).setup().get();
		RegisterJobsTest.type(p, R.id.reg_phone, "13800000002");
		p.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> p.findViewById(R.id.oldpassword_layout).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, p.findViewById(R.id.newpassword_layout).getVisibility());
		RegisterJobsTest.type(p, R.id.reg_phone, "13800001599");
		p.findViewById(R.id.get_coder).performClick();
		// The phone with no certifications left is refused with a toast, and the old-password row
		// shown for the previous phone is hidden again.
		assertTrue(LocalServer.until(() -> "当前手机号可认证次数已达上限".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.GONE, p.findViewById(R.id.oldpassword_layout).getVisibility());
	}

	// MA2-12: quitting the phone certification logs the user off
	@Test
	public void quittingCertificationLogsOff() throws Exception {
		MallLogin.as("13800000001", "123456");
		PhoneAuthenticationActivity p = Robolectric.buildActivity(PhoneAuthenticationActivity.class).setup().get();
		// Back opens a confirm dialog; its dialog_ok button quits certification, closing the
		// screen and clearing the customer id and the phone kept in chat_uer.
		p.onBackPressed();
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("登录尚未完成，是否继续认证?", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		assertEquals("退出认证", ((TextView) d.findViewById(R.id.dialog_ok)).getText().toString());
		d.findViewById(R.id.dialog_ok).performClick();
		assertTrue(p.isFinishing());
		assertEquals("", SystemUtil.getCustomerID(p));
		assertEquals("", p.getSharedPreferences("chat_uer", 0).getString("phone", ""));
	}
}
