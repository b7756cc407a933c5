/*
 * Drives the phone-binding screens end to end against a local server that is started before each
 * test. It covers both routes in: a fragment inside the login screen, and a separate activity
 * opened from an order's share action. Each test asks for a code and then reads the code the
 * server actually stored, so it never depends on a fixed value. Each test then checks the result
 * in two places: the app's session accessors and the server's users table.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.ui.BindPhoneActivity;
import com.ralsazo.yangche.ui.LoginActivity;
import com.ralsazo.yangche.ui.NewOrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone number to a user who has none: the server sends a code, the number is bound with it. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobsTest {

	@Before
	public void server() {
		// Runs before each test so that every request a screen makes gets an answer, and so that
		// LocalServer.row can read the tables the server writes.
		LocalServer.start();
	}

	private static void enter(View v, int id, String text) {
		((EditText) v.findViewById(id)).setText(text);
	}

	/**
	 * Looks up this phone's row in the server's phone_codes table and returns the code stored
	 * there. The tests bind with exactly what the server sent.
	 */
	private static String sentCode(String phone) throws Exception {
		return LocalServer.row("phone_codes", "phone_number", phone).getString("phone_code");
	}

	/** Asks the server for a code on the screen (or fragment) v, then binds with the code given. */
	private static void askCode(View v, String phone) throws Exception {
		enter(v, R.id.edt_phonenumber, phone);
		v.findViewById(R.id.tv_countdown).performClick();
		// The code request is asynchronous, so LocalServer.until polls this condition until the
		// server's reply has produced the toast.
		assertTrue(LocalServer.until(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
		// The countdown button's text changes to a timer suffix only once the resend countdown has
		// started. That state also blocks a second request until the countdown ends.
		assertTrue(text(v, R.id.tv_countdown).endsWith("秒后重新获取"));
	}

	// YC-18: logged in by e-mail with no phone, the login screen asks to bind one; a wrong code is refused, the sent code binds it
	@Test
	public void loginWithoutPhoneBindsOneWithTheSentCode() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		enter(a.getWindow().getDecorView(), R.id.et_username, "nophone2502@mail.example");
		enter(a.getWindow().getDecorView(), R.id.password, "car2502");
		a.findViewById(R.id.btn_login).performClick();
		// A user without a phone does not finish login. A fragment appears in the container
		// instead, so the test waits for it before reading its views.
		assertTrue(LocalServer.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.container) != null));
		View f = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		assertEquals("绑定手机号", text(f, R.id.tv_title));
		// The session stays logged out until a phone is bound.
		assertFalse(AppAplication.getInstance().isLogin());

		askCode(f, "13800002522");
		// Prefixing "x" makes the code differ from the stored one, whatever its value, so the
		// server must refuse it.
		enter(f, R.id.edt_authCode, "x" + sentCode("13800002522"));
		f.findViewById(R.id.btn_bind_phone).performClick();
		assertTrue(LocalServer.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
		enter(f, R.id.edt_authCode, sentCode("13800002522"));
		f.findViewById(R.id.btn_bind_phone).performClick();
		// The login screen finishing is the only sign of success here. The session and the users
		// row are checked after it.
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("13800002522", AppAplication.getInstance().getPhoneNum());
		assertTrue(AppAplication.getInstance().isLogin());
		assertEquals("13800002522", LocalServer.row("users", "user_id", "2502").getString("phone_num"));
	}

	// YC-18: sharing an order without a phone leads to the bind screen; a number another user has is refused
	@Test
	public void shareWithoutPhoneLeadsToBindingOne() throws Exception {
		// Logs in before the order screen is built, so its requests carry this user's session.
		YangcheLogin.as("nophone2508@mail.example", "car2508");
		NewOrderDetailActivity d = Robolectric.buildActivity(NewOrderDetailActivity.class,
				new Intent(AppAplication.getInstance(), NewOrderDetailActivity.class).putExtra("bid_id", "2581")).setup().get();
		// The share icon becomes visible only after the order detail has loaded from the server.
		assertTrue(LocalServer.until(() -> d.findViewById(R.id.iv_share).getVisibility() == View.VISIBLE));
		d.findViewById(R.id.iv_share).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the dialog's positive button, so the start of
		// the bind activity is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric only records started activities. Building one from the recorded intent
		// continues the flow with the extras it was given.
		Activity a = Robolectric.buildActivity(BindPhoneActivity.class, next).setup().get();
		View v = a.getWindow().getDecorView();
		assertEquals("绑定手机号", text(v, R.id.tv_title));

		askCode(v, "13800002501");
		enter(v, R.id.edt_authCode, sentCode("13800002501"));
		v.findViewById(R.id.btn_bind_phone).performClick();
		// This number already belongs to another user, so the server refuses it even though the
		// code is correct, and the screen must stay open.
		assertTrue(LocalServer.until(() -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(a.isFinishing());

		// Advances the paused main looper by 61 seconds, which runs the delayed countdown posts.
		// The button must then show its initial text again before another code can be requested.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
		assertEquals("免费获取验证码", text(v, R.id.tv_countdown));
		askCode(v, "13800002581");
		assertNotNull(sentCode("13800002581"));
		enter(v, R.id.edt_authCode, sentCode("13800002581"));
		v.findViewById(R.id.btn_bind_phone).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// Success is checked both in the app's session and in the server's users row for this
		// user.
		assertEquals("13800002581", AppAplication.getInstance().getUserPhoneNum());
		assertEquals("13800002581", LocalServer.row("users", "user_id", "2508").getString("phone_num"));
	}
}
