/*
 * Drives the settings, account-security and bind-phone screens under Robolectric, and checks what
 * each one shows, which activity it starts next, and what it leaves behind in shared preferences,
 * the application object and the local server's tables. Each test either starts LocalServer or
 * signs in through MallLogin.as, then builds the activity with setup() so it is created, started
 * and resumed before it is used. Results posted to the main looper are read after idling it.
 * Replies that depend on the server are polled with LocalServer.until instead.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.view.SwitchButton;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-12 settings, MA1-02 account security, MA1-15 changing the bound phone by SMS code (1802;
 * the code is read back from what the server sent, as from the SMS).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * Idles the main looper first so that a toast posted from a handler or callback is actually
	 * shown; otherwise the text of an earlier toast, or none, would be read.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Clicks dialog_no on the most recent alert dialog and then drains the looper so the button's
	 * action has run. The tests use it as the confirming press for clearing the cache and for
	 * logging off.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// MA1-12: a signed-out user is offered the login; the account entries lead to it; the cache is cleared; the message sound switches.
	@Test
	public void signedOutSettingsClearCacheAndSwitchSound() throws Exception {
		LocalServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// Seeds a saved search keyword so the clear below can be shown to empty the listKeyword
		// preferences file.
		app.getSharedPreferences("listKeyword", Context.MODE_PRIVATE).edit().putString("k", "轮毂").commit();
		AppSetActivity screen = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		assertEquals("登录/注册", text(screen, R.id.set_user));
		// While signed out, set_user shows the login prompt and the clear_login row stays hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.clear_login).getVisibility());
		// Views are passed as null because these handlers are called directly. While signed out,
		// gotoSecurity starts LoginActivity instead of the security screen.
		screen.gotoSecurity(null);
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// cleanCatch only asks in a dialog; nothing is cleared until confirm() presses the
		// dialog's button.
		screen.cleanCatch(null);
		confirm();
		assertEquals("清除成功", toast());
		// The size is shown in kilobytes with one decimal, so an emptied cache reads 0.0K.
		assertEquals("0.0K", text(screen, R.id.catch_size));
		assertTrue(app.getSharedPreferences("listKeyword", Context.MODE_PRIVATE).getAll().isEmpty());

		// The current value is read first so the test passes whichever default is stored. One
		// click must flip both the stored sound flag and the switch.
		boolean sound = XmppUtils.getMsgSound(app);
		SwitchButton soundSwitch = (SwitchButton) screen.findViewById(R.id.infotip_switch);
		assertEquals(sound, soundSwitch.isChecked());
		soundSwitch.performClick();
		assertEquals(!sound, XmppUtils.getMsgSound(app));
		assertEquals(!sound, soundSwitch.isChecked());
	}

	// MA1-12: a signed-in user sees the account, opens account security, and logs off.
	@Test
	public void signedInSettingsShowTheAccountAndLogOff() throws Exception {
		// Signs in as the account whose server row supplies the nickname and the phone asserted
		// below.
		MallLogin.as("13800001801", "123456");
		// the name the login screen remembers of what was typed
		RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).edit()
				.putString("last_user", "car.owner@mail.example").commit();
		AppSetActivity screen = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		assertEquals("王五", text(screen, R.id.set_nickname));
		assertEquals("13800001801", text(screen, R.id.set_user));
		screen.gotoSecurity(null);
		assertEquals(AccountSecurityActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Logging off also waits on a confirmation dialog. After it the screen finishes and the
		// application's user id reads as an empty string.
		screen.exitLogin(null);
		confirm();
		assertTrue(screen.isFinishing());
		assertEquals("", AppAplication.getInstance().getUserId_2());
	}

	// MA1-02: account security shows the bound and certified phone and opens the bind, certify, password and gesture screens.
	@Test
	public void accountSecurityOpensItsScreens() throws Exception {
		MallLogin.as("13800001801", "123456");
		AccountSecurityActivity screen = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		assertEquals("当前绑定:13800001801", text(screen, R.id.binded_phone));
		assertEquals("当前认证:13800001801", text(screen, R.id.auth_phone));
		// The default fingerprint shadow reports no usable finger, so the fingerprint row is
		// hidden; the next test turns it on.
		assertEquals(View.GONE, screen.findViewById(R.id.fingerprint).getVisibility());
		screen.goBindPhone(null);
		assertEquals(BindPhoneActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.goAuthPhone(null);
		Intent auth = shadowOf(screen).getNextStartedActivity();
		assertEquals(PhoneAuthModifyActivity.class.getName(), auth.getComponent().getClassName());
		// The certify screen is started with a resource extra that marks it as a change of
		// certification rather than a first one.
		assertEquals("修改认证", auth.getStringExtra("resource"));
		screen.goModifyPwd(null);
		assertEquals(SMSverification.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The gesture switch starts GestureActivity with function "open" instead of toggling in
		// place.
		screen.findViewById(R.id.gesture_switch).performClick();
		Intent gesture = shadowOf(screen).getNextStartedActivity();
		assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
		assertEquals("open", gesture.getStringExtra("function"));

		// The screen reacts to two broadcasts: "pwsuccess" shows a dialog with the
		// payment-password message and "close" finishes it. Each one needs an idle so its receiver
		// runs on the main looper.
		screen.sendBroadcast(new Intent("pwsuccess"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新的支付密码设置成功!",
				((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_msg)).getText().toString());
		screen.sendBroadcast(new Intent("close"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	// MA1-02: on a device with an enrolled finger, the finger switch opens the fingerprint screen from settings.
	@Test
	public void fingerSwitchOpensTheFingerprintScreen() throws Exception {
		MallLogin.as("13800001801", "123456");
		FingerprintManager fingers = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
		ShadowFingerprintManager device = Shadow.extract(fingers);
		// Reporting hardware plus one enrolled fingerprint is what makes the fingerprint row
		// visible.
		device.setIsHardwareDetected(true);
		device.setDefaultFingerprints(1);
		AccountSecurityActivity screen = Robolectric.buildActivity(AccountSecurityActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fingerprint).getVisibility());
		SwitchButton finger = (SwitchButton) screen.findViewById(R.id.finger_switch);
		// The click starts FingerPrintActivity with isChecked true, while the switch itself stays
		// unchecked.
		finger.performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(FingerPrintActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("AppSetActivity", next.getStringExtra("resourse"));
		assertTrue(next.getBooleanExtra("isChecked", false));
		assertFalse(finger.isChecked());
	}

	// MA1-15: the same phone, a wrong code and a wrong password are refused; the code the server sent and the password bind the new phone.
	@Test
	public void changeTheBoundPhoneWithTheSmsCode() throws Exception {
		MallLogin.as("13800001802", "123456");
		BindPhoneActivity screen = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		EditText phone = (EditText) screen.findViewById(R.id.bind_phone);
		EditText code = (EditText) screen.findViewById(R.id.bind_code);
		EditText password = (EditText) screen.findViewById(R.id.bind_pwd);
		// Entering the number already bound to 1802 is refused on the device, so toast() alone is
		// enough and no polling is needed.
		phone.setText("13800001802");
		screen.getBindCode(null);
		assertEquals("不能与当前绑定手机号相同", toast());
		// This number is bound to another account, so the refusal comes from the server and is
		// awaited with until.
		phone.setText("13800001801");
		screen.getBindCode(null);
		assertTrue(LocalServer.until(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast())));

		phone.setText("13900001802");
		screen.getBindCode(null);
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		// Reads the code the server stored for the new number, the same value the SMS would carry.
		String sent = LocalServer.row("sms_codes", "key", "13900001802/4").optString("code");
		// Picks a code certain to differ from the one sent: 111111 if the server sent 000000,
		// otherwise 000000. This forces the server's wrong-code answer below.
		code.setText("000000".equals(sent) ? "111111" : "000000");
		password.setText("654321");
		screen.sureBind(null);
		// A wrong password is refused locally before any code check, so the toast is read at once.
		assertEquals("请输入正确密码", toast());
		password.setText("123456");
		screen.sureBind(null);
		assertTrue(LocalServer.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));

		code.setText(sent);
		screen.sureBind(null);
		// A correct code and password finish the screen. The test then also waits for the
		// customerudid.do request to arrive over HTTPS.
		assertTrue(LocalServer.until(() -> screen.isFinishing()));
		assertEquals("绑定成功", toast());
		assertTrue(LocalServer.until(() -> LocalServer.overHttps("/yangche3/user/customerudid.do")));
		// The new number must appear in all three places: the server's users row, the application
		// object and the remembered last_user.
		assertEquals("13900001802", LocalServer.row("users", "user_id", "1802").optString("phone_num"));
		assertEquals("13900001802", AppAplication.getInstance().getPhoneNum());
		assertEquals("13900001802", screen.getSharedPreferences("user", Context.MODE_PRIVATE).getString("last_user", ""));
	}
}
