/*
 * Tests changing the login password with an SMS code on a Robolectric-run app against the local
 * test server. The main test walks the path from the account-security screen into SMS
 * verification. There a wrong code is refused and the stored code passes, which leads on to the
 * forgotten-password screen where a second SMS code sets the new password. It ends by logging in
 * with both passwords. Sent codes are read straight from the server's sms_codes table through the
 * code helper.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MA3-01: the password changed through the SMS code of the account's phone (user 2102). */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobsTest {

	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Looks up the sms_codes row stored under the given key and returns its code, or "" when no
	 * row exists yet, so callers can wait on isEmpty.
	 */
	private static String code(String key) throws Exception {
		org.json.JSONObject row = LocalServer.row("sms_codes", "key", key);
		return row == null ? "" : row.optString("code");
	}

	// MA3-01: a wrong code is refused; the code sent to the phone leads to the new password, which is the one that logs in next.
	@Test
	public void smsCodeChangesPassword() throws Exception {
		MallLogin.as("13800021002", "123456");
		AccountSecurityActivity security = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		security.findViewById(R.id.go_modify).performClick();
		// Robolectric records the intent that the click started; getNextStartedActivity hands it
		// over so the next screen can be built from it.
		Intent intent = shadowOf(security).getNextStartedActivity();
		SMSverification sms = Robolectric.buildActivity(SMSverification.class, intent).setup().get();
		assertEquals("已验证手机号 13800021002", ((TextView) sms.findViewById(R.id.phone_verification)).getText().toString());
		sms.findViewById(R.id.get_coder).performClick();
		// The send goes to the local server, so the toast is awaited through LocalServer.until
		// rather than checked at once.
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		EditText typed = (EditText) sms.findViewById(R.id.modify_code);
		// Picks a code sure to differ from the stored one: if the server holds "000000" it types
		// "111111", otherwise "000000".
		typed.setText("000000".equals(code("13800021002/5")) ? "111111" : "000000");
		sms.findViewById(R.id.modifypwd_next).performClick();
		assertTrue(LocalServer.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		// The refused code must leave the verification screen open.
		assertFalse(sms.isFinishing());
		typed.setText(code("13800021002/5"));
		sms.findViewById(R.id.modifypwd_next).performClick();
		// A correct code finishes the screen; only then is the started intent checked.
		assertTrue(LocalServer.until(() -> sms.isFinishing()));
		Intent next = shadowOf(sms).getNextStartedActivity();
		assertEquals(ForgetPwdActivity.class.getName(), next.getComponent().getClassName());

		// Building the reset screen from the intent SMSverification started gives it whatever
		// extras that screen put in.
		ForgetPwdActivity reset = Robolectric.buildActivity(ForgetPwdActivity.class, next).setup().get();
		((EditText) reset.findViewById(R.id.edt_phonenumber)).setText("13800021002");
		reset.findViewById(R.id.get_code).performClick();
		// The reset screen's send is awaited by polling for its stored code under its own key, not
		// through a toast.
		assertTrue(LocalServer.until(() -> !code("13800021002/1").isEmpty()));
		((EditText) reset.findViewById(R.id.edt_authCode)).setText(code("13800021002/1"));
		((EditText) reset.findViewById(R.id.edt_password)).setText("newpass21");
		((EditText) reset.findViewById(R.id.edt_confirmPwd)).setText("newpass21");
		// Confirming sends the code and the matching password pair; the screen finishing marks
		// success.
		reset.findViewById(R.id.sure).performClick();
		assertTrue(LocalServer.until(() -> reset.isFinishing()));
		// MallLogin.as returns the user id on success, so "2102" shows the new password logs in as
		// the same user.
		assertEquals("2102", MallLogin.as("13800021002", "newpass21"));
		// The old password must now fail. MallLogin.as signals that with an IllegalStateException.
		// The AssertionError thrown here is not that type, so it escapes the catch and fails the
		// test if the login went through.
		try {
			MallLogin.as("13800021002", "123456");
			throw new AssertionError("the old password still logs in");
		} catch (IllegalStateException refused) {
			assertTrue(refused.getMessage().contains("refused"));
		}
	}

	// MA3-01: "next" sends nothing while no code is typed.
	@Test
	public void nextWithoutCodeDoesNothing() throws Exception {
		// No login here: only the server is started, and the screen is built without an intent.
		LocalServer.start();
		SMSverification sms = Robolectric.buildActivity(SMSverification.class).setup().get();
		sms.findViewById(R.id.modifypwd_next).performClick();
		// Running the main looper's pending work makes sure any posted reaction to the click has
		// happened before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sms.isFinishing());
		// A null next activity means the click started nothing.
		assertEquals(null, shadowOf(sms).getNextStartedActivity());
	}
}
