/*
 * Tests the certified phone. In two tests it is changed from the account screen. In the third, a
 * login whose customer has no certified phone is sent to certify one first. Each flow types a
 * phone, sends a code, reads the code back from the server with RegisterJobsTest.smsCode, and
 * submits it. The checks then cover three places: the app session in AppAplication, the "user"
 * shared preferences, and the server's users row. The refusal test checks that a wrong code, or a
 * phone another customer holds, leaves the session phone and the screen as they were.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralsazo.chebymall.R;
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

/** The certified phone: changed from the account screen, or certified right after a login that asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneJobsTest {

	/**
	 * Each test starts the local server first.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/**
	 * The "resource" extra "修改认证" puts the screen in change mode.
	 */
	private static PhoneAuthModifyActivity changeScreen() {
		// AccountSecurityActivity.goAuthPhone, for a customer with a certified phone
		return Robolectric.buildActivity(PhoneAuthModifyActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhoneAuthModifyActivity.class).putExtra("resource", "修改认证"))
				.setup().get();
	}

	// MA2-16: the code sent to the new phone makes it the certified phone, on the server and in the session
	@Test
	public void changeCertifiedPhoneWithTheNewPhonesCode() throws Exception {
		MallLogin.as("13800001502", "123456");
		PhoneAuthModifyActivity a = changeScreen();
		RegisterJobsTest.type(a, R.id.reg_phone, "13900001602");
		a.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		// The code is read from the server for the new phone, not the old one.
		RegisterJobsTest.type(a, R.id.reg_code, RegisterJobsTest.smsCode("13900001602", "7"));
		a.findViewById(R.id.reg_button).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("更换认证手机成功", ShadowToast.getTextOfLatestToast());
		// Success is checked in the session, in the saved last user of the "user" preferences, and
		// in the server's phone_auth.
		assertEquals("13900001602", AppAplication.getInstance().getAuthPhoneNum());
		assertEquals("13900001602", a.getSharedPreferences("user", 0).getString("last_user", ""));
		assertEquals("13900001602", LocalServer.row("users", "user_id", "1502").getString("phone_auth"));
	}

	// MA2-16: a wrong code and another customer's phone are refused
	@Test
	public void changeCertifiedPhoneRefusesWrongCodeAndTakenPhone() throws Exception {
		MallLogin.as("13800000001", "123456");
		PhoneAuthModifyActivity a = changeScreen();
		RegisterJobsTest.type(a, R.id.reg_phone, "13900001603");
		// A code typed without any send is refused.
		RegisterJobsTest.type(a, R.id.reg_code, "000000");
		a.findViewById(R.id.reg_button).performClick();
		assertTrue(LocalServer.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// The code for a phone that another customer already uses is valid, yet the change is
		// still refused for that reason.
		RegisterJobsTest.type(a, R.id.reg_phone, "13800000002");
		a.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		RegisterJobsTest.type(a, R.id.reg_code, RegisterJobsTest.smsCode("13800000002", "7"));
		a.findViewById(R.id.reg_button).performClick();
		assertTrue(LocalServer.until(() -> "该手机号已被其他账号使用".equals(ShadowToast.getTextOfLatestToast())));
		// After both refusals the session keeps the old certified phone and the screen stays open.
		assertEquals("13800000001", AppAplication.getInstance().getAuthPhoneNum());
		assertTrue(!a.isFinishing());
	}

	// MA2-16: a login whose customer has no certified phone opens the certification, and its code completes the login
	@Test
	public void loginWithoutCertifiedPhoneCertifiesItFirst() throws Exception {
		// No MallLogin here: the login goes through the login screen itself.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
		((EditText) login.findViewById(R.id.phone_num)).setText("13800001505");
		EditText pwd = (EditText) login.findViewById(R.id.password);
		pwd.setText("123456");
		// Gives the login screen a current focus on the password field before the tap.
		shadowOf(login).setCurrentFocus(pwd);
		LoginJobsTest.tap(login.findViewById(R.id.login_in));
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
		assertEquals(PhoneAuthModifyActivity.class.getName(), next[0].getComponent().getClassName());
		// The login path opens the same screen with "手机认证" as its resource, not the change-mode
		// value.
		assertEquals("手机认证", next[0].getStringExtra("resource"));
		PhoneAuthModifyActivity a = Robolectric.buildActivity(PhoneAuthModifyActivity.class, next[0]).setup().get();
		RegisterJobsTest.type(a, R.id.reg_phone, "13800001505");
		a.findViewById(R.id.get_coder).performClick();
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		RegisterJobsTest.type(a, R.id.reg_code, RegisterJobsTest.smsCode("13800001505", "7"));
		a.findViewById(R.id.reg_button).performClick();
		// Both the screen finishing and the session's certified phone are awaited, as they happen
		// after the server answers.
		assertTrue(LocalServer.until(() -> a.isFinishing() && "13800001505".equals(AppAplication.getInstance().getAuthPhoneNum())));
		assertEquals("13800001505", LocalServer.row("users", "user_id", "1505").getString("phone_auth"));
		// A session user id of "1505" shows the login completed once the phone was certified.
		assertEquals("1505", AppAplication.getInstance().getUserId_2());
	}
}
