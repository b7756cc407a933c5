/*
 * Robolectric tests of the gesture lock, the fingerprint screens, the pay settings switch and
 * wallet checks. Gestures are drawn as touch events on the lock view by draw and touch, and the
 * stored pattern is read back through GestureSPUtil; fingerprints go through the shadow of the
 * system fingerprint service set up by finger, whose authenticationSucceeds and
 * authenticationFails calls answer whatever check the screen has started. The wallet tests follow
 * the check into the order or withdrawal and confirm amounts in LocalServer's rows. Tests log in
 * first where the screens need a customer, and one pay-switch test checks the logged-out case
 * before logging in.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.GestureSPUtil;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/** The gesture lock, the device's fingerprint (Robolectric's fingerprint manager), pay settings and the wallet check. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/**
	 * Takes the shadow of the fingerprint service, marks hardware present and enrols the given
	 * number of fingerprints; 0 leaves none enrolled, which the pay-switch test uses.
	 */
	private static ShadowFingerprintManager finger(int enrolled) {
		ShadowFingerprintManager f = Shadow.extract(RuntimeEnvironment.getApplication()
				.getSystemService(Context.FINGERPRINT_SERVICE));
		f.setIsHardwareDetected(true);
		f.setDefaultFingerprints(enrolled);
		return f;
	}

	/** Draws the cells (row * 3 + column) on the screen's lock view, as a finger does. */
	private static void draw(Activity a, int... cells) {
		// Cell c maps to column c % 3 and row c / 3, and the touch lands at that cell's centre:
		// cell 5 gives column 2, row 1, so x = 2.5w and y = 1.5h. The first cell is a down event,
		// the rest are moves, and an up event repeats the last cell. The cells are only told apart
		// if the view has been laid out with a size.
		View v = a.findViewById(R.id.shapelocker1);
		float w = v.getWidth() / 3f;
		float h = v.getHeight() / 3f;
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(v, action, w * (cells[i] % 3) + w / 2, h * (cells[i] / 3) + h / 2);
		}
		int last = cells[cells.length - 1];
		touch(v, MotionEvent.ACTION_UP, w * (last % 3) + w / 2, h * (last / 3) + h / 2);
	}

	private static void touch(View v, int action, float x, float y) {
		// Down time and event time are both now and meta state is 0; the event is recycled after
		// dispatch since obtain takes it from a shared pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// MA2-17: a new gesture is drawn twice and kept; the check screen opens with it and refuses another
	@Test
	public void gestureIsSetThenUnlocks() throws Exception {
		MallLogin.as("13800000001", "123456");
		GestureActivity open = Robolectric.buildActivity(GestureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GestureActivity.class).putExtra("function", "open")).setup().get();
		// Three cells are below the four-point minimum and are refused; five cells are asked for
		// again, and the same five finish the screen.
		draw(open, 0, 1, 2);
		assertEquals("设置的密码至少包含4个点,请重新绘制", text(open, R.id.gesture_tv));
		draw(open, 0, 1, 2, 5, 8);
		assertEquals("再次输入以确定", text(open, R.id.gesture_tv));
		draw(open, 0, 1, 2, 5, 8);
		assertTrue(open.isFinishing());
		// The kept pattern is the drawn cell indices in order, 0, 1, 2, 5, 8 giving "01258".
		assertEquals("01258", GestureSPUtil.getLockPaternString(open));

		// GestureSPUtil.isGestureUpdate, from MainActivity, for a user with a gesture
		GestureActivity check = Robolectric.buildActivity(GestureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GestureActivity.class).putExtra("function", "check")).setup().get();
		// A wrong gesture costs one of five tries, leaving 4; the right one finishes the screen
		// with the login intact as user 1001.
		draw(check, 6, 7, 8, 5);
		assertEquals("密码错误，还有4次机会", text(check, R.id.gesture_tv));
		draw(check, 0, 1, 2, 5, 8);
		assertTrue(check.isFinishing());
		assertEquals("1001", AppAplication.getInstance().getUserId_2());
	}

	// MA2-17: a confirming gesture that is the first one without its leading cell 0 does not match, and nothing is kept
	@Test
	public void confirmingGestureMustMatchCellForCell() throws Exception {
		MallLogin.as("13800000001", "123456");
		GestureActivity open = Robolectric.buildActivity(GestureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GestureActivity.class).putExtra("function", "open")).setup().get();
		draw(open, 0, 1, 2, 3, 4);
		assertEquals("再次输入以确定", text(open, R.id.gesture_tv));
		// The second gesture has four points, enough for the minimum, so its refusal comes from
		// the mismatch alone; the empty stored pattern shows nothing was saved.
		draw(open, 1, 2, 3, 4);
		assertEquals("两次密码不一致，请重新输入", text(open, R.id.gesture_tv));
		assertFalse(open.isFinishing());
		assertEquals("", GestureSPUtil.getLockPaternString(open));
	}

	// MA2-17/MA2-12: five wrong gestures log the user off and open the login
	@Test
	public void fiveWrongGesturesLogOff() throws Exception {
		MallLogin.as("13800000001", "123456");
		// The pattern is saved directly so the check screen has one to compare with, without the
		// open flow.
		GestureSPUtil.saveLockPattern(RuntimeEnvironment.getApplication(), "01258");
		GestureActivity check = Robolectric.buildActivity(GestureActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GestureActivity.class).putExtra("function", "check")).setup().get();
		// Five wrong gestures use every try; the test expects the login screen next, the user id
		// and the pattern both emptied, and the expiry toast.
		for (int i = 0; i < 5; i++) {
			draw(check, 6, 7, 8, 5);
		}
		assertEquals(LoginActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", AppAplication.getInstance().getUserId_2());
		assertEquals("", GestureSPUtil.getLockPaternString(check));
		assertEquals("手势密码已失效，请重新登陆", ShadowToast.getTextOfLatestToast());
	}

	// MA2-18: the device's fingerprint unlocks; from the settings it turns the fingerprint lock on
	@Test
	public void fingerprintUnlocksAndTurnsTheLockOn() throws Exception {
		MallLogin.as("13800000001", "123456");
		// One enrolled fingerprint; the resourse extra, spelled as the screen reads it, says which
		// screen asked for the check.
		ShadowFingerprintManager f = finger(1);
		FingerPrintActivity unlock = Robolectric.buildActivity(FingerPrintActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FingerPrintActivity.class).putExtra("resourse", "MainActivity")).setup().get();
		f.authenticationSucceeds();
		assertEquals("指纹解锁成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(unlock.isFinishing());

		FingerPrintActivity toggle = Robolectric.buildActivity(FingerPrintActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FingerPrintActivity.class).putExtra("resourse", "AppSetActivity")
						.putExtra("isChecked", true)).setup().get();
		// One failure leaves four tries; the success that follows finishes the screen and turns
		// the stored fingerprint status on.
		f.authenticationFails();
		assertEquals("指纹验证失败,还有4次验证次数", text(toggle, R.id.auth_text));
		f.authenticationSucceeds();
		assertTrue(toggle.isFinishing());
		assertTrue(GestureSPUtil.getFingerStatus(toggle));
	}

	// MA2-18/MA2-12: five failed fingerprints on the unlock screen log the user off
	@Test
	public void fiveFailedFingerprintsLogOff() throws Exception {
		MallLogin.as("13800000001", "123456");
		ShadowFingerprintManager f = finger(1);
		FingerPrintActivity unlock = Robolectric.buildActivity(FingerPrintActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), FingerPrintActivity.class).putExtra("resourse", "MainActivity")).setup().get();
		// Five failures on the unlock screen end the session: toast, login screen and empty user
		// id.
		for (int i = 0; i < 5; i++) {
			f.authenticationFails();
		}
		assertEquals("指纹验证失败，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", AppAplication.getInstance().getUserId_2());
	}

	// MA2-19: the pay switch asks for the fingerprint to turn on, and confirms before turning off
	@Test
	public void paySwitchTurnsFingerprintPayOnAndOff() throws Exception {
		MallLogin.as("13800000001", "123456");
		finger(1);
		PaySetActivity a = Robolectric.buildActivity(PaySetActivity.class).setup().get();
		CompoundButton sw = (CompoundButton) a.findViewById(R.id.finger_switch);
		// The switch starts off in this test; turning it on is expected to start the pay
		// fingerprint screen rather than save anything, passing where it came from and the wanted
		// state.
		assertFalse(sw.isChecked());
		sw.setChecked(true);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PayFingerPrintActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("PaySetActivity", next.getStringExtra("resourse"));
		assertTrue(next.getBooleanExtra("isChecked", false));

		// Saving the pay status makes a newly built screen show the switch on.
		GestureSPUtil.saveFingerPayStatus(a, true);
		Robolectric.buildActivity(PaySetActivity.class).setup();
		PaySetActivity b = Robolectric.buildActivity(PaySetActivity.class).setup().get();
		CompoundButton on = (CompoundButton) b.findViewById(R.id.finger_switch);
		assertTrue(on.isChecked());
		// Turning the switch off asks for a confirm; the test expects that after dialog_no the
		// stored pay status is false and the switch stays off.
		on.setChecked(false);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否确认关闭指纹支付？", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		d.findViewById(R.id.dialog_no).performClick();
		assertFalse(GestureSPUtil.getFingerPayStatus(b));
		assertFalse(on.isChecked());
	}

	// MA2-19: without an enrolled fingerprint the switch opens the system settings; logged out it opens the login
	@Test
	public void paySwitchNeedsAFingerprintAndALogin() throws Exception {
		// No fingerprint enrolled and no login yet in this test, so turning the switch on is
		// expected to open the login screen first.
		finger(0);
		PaySetActivity out = Robolectric.buildActivity(PaySetActivity.class).setup().get();
		((CompoundButton) out.findViewById(R.id.finger_switch)).setChecked(true);
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());

		MallLogin.as("13800000001", "123456");
		PaySetActivity a = Robolectric.buildActivity(PaySetActivity.class).setup().get();
		((CompoundButton) a.findViewById(R.id.finger_switch)).setChecked(true);
		// Once logged in, with still no fingerprint enrolled, the switch is expected to open the
		// system security settings with a toast and leave the pay status off.
		assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
		assertEquals("请添加指纹", ShadowToast.getTextOfLatestToast());
		assertFalse(GestureSPUtil.getFingerPayStatus(a));
	}

	// MA2-20: the pay fingerprint, asked from the pay settings, leads on to the pay password
	@Test
	public void payFingerprintLeadsToThePayPassword() throws Exception {
		MallLogin.as("13800000001", "123456");
		ShadowFingerprintManager f = finger(1);
		PayFingerPrintActivity a = Robolectric.buildActivity(PayFingerPrintActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayFingerPrintActivity.class).putExtra("resourse", "PaySetActivity")
						.putExtra("isChecked", true)).setup().get();
		// A failure leaves four tries; a success starts the wallet password screen in its finger
		// mode with the wanted state, and this screen finishes.
		f.authenticationFails();
		assertEquals("指纹解锁失败,还有4次验证次数", text(a, R.id.auth_text));
		f.authenticationSucceeds();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(WalletSetPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("finger", next.getStringExtra("type"));
		assertTrue(next.getBooleanExtra("isChecked", false));
		assertTrue(a.isFinishing());
	}

	// MA2-21: paying from the wallet in an order asks the fingerprint, the server checks it, and the wallet pays
	@Test
	public void walletCheckByFingerprintPaysFromTheWallet() throws Exception {
		MallLogin.as("13800001503", "123456");
		ShadowFingerprintManager f = finger(1);
		// Fingerprint pay is turned on before the order is built, so paying from the wallet is
		// expected to ask for the fingerprint.
		GestureSPUtil.saveFingerPayStatus(RuntimeEnvironment.getApplication(), true);
		org.robolectric.android.controller.ActivityController<GenerateOrderActivity> order = Robolectric.buildActivity(
				GenerateOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class)
						.putExtra("cartDetailIdArr", "1531")).setup();
		GenerateOrderActivity o = order.get();
		// Waits for both the coupon count and the balance of 500.00, so the wallet tap meets a
		// loaded order; the check screen is then started for a result with the full 328.00 total.
		assertTrue(LocalServer.until(() -> text(o, R.id.enableCoupon).endsWith("张可用")));
		assertTrue(LocalServer.until(() -> "可用余额:¥500.00".equals(text(o, R.id.tv_yue))));
		o.findViewById(R.id.iv_yue).performClick();
		Intent ask = shadowOf(o).getNextStartedActivityForResult().intent;
		assertEquals(FingerOrPasswordActivity.class.getName(), ask.getComponent().getClassName());
		assertEquals("remainder", ask.getStringExtra("type"));
		assertEquals("328.00", ask.getStringExtra("tradeTotal"));
		FingerOrPasswordActivity a = Robolectric.buildActivity(FingerOrPasswordActivity.class, ask).setup().get();
		// On success the server's check is awaited through the screen finishing, and its result
		// carries "Y".
		f.authenticationSucceeds();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("验证成功", ShadowToast.getTextOfLatestToast());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("Y", result.getStringExtra("result"));
		// The order is paused before the result arrives and resumed after it, following the order
		// of calls an activity gets when it returns from a screen started for a result.
		order.pause();
		shadowOf(o).receiveResult(ask, Activity.RESULT_OK, result);
		order.resume();
		// With 500.00 in the wallet and a 328.00 total, the whole total is deducted and 0.00 is
		// left to pay.
		assertTrue(LocalServer.until(() -> "- ¥ 328.00".equals(text(o, R.id.yuePrice))));
		assertEquals("实付款:¥ 0.00", text(o, R.id.payment));

		// MA2-24: an order the wallet pays in full is a zero order, paid at once
		((android.view.ViewGroup) o.findViewById(R.id.page_bottom)).getChildAt(1).performClick();
		// paid is a one-slot array so the lambda can keep the intent it took;
		// getNextStartedActivity removes each intent it returns, so intents started before the pay
		// result screen are passed over.
		Intent[] paid = new Intent[1];
		assertTrue(LocalServer.until(() -> (paid[0] = shadowOf(o).getNextStartedActivity()) != null
				&& PayResultActivity.class.getName().equals(paid[0].getComponent().getClassName())));
		assertEquals("zeroOder", paid[0].getStringExtra("zeroOder"));
		// The stored order is paid (status "3") with a 328.00 deduction, and the wallet holds 500
		// − 328 = 172.
		org.json.JSONObject row = LocalServer.row("orders", "orderNum", paid[0].getStringExtra("orderNum"));
		assertEquals("3", row.getString("orderStatus"));
		assertEquals("328.00", row.getString("balanceDeductionPrice"));
		assertEquals(172.0, LocalServer.row("users", "user_id", "1503").getDouble("wallet_balance"), 0.001);
	}

	// MA2-21: a withdrawal confirmed by fingerprint is stored and its success screen opens; more than the wallet holds is refused
	@Test
	public void withdrawalByFingerprintIsStored() throws Exception {
		MallLogin.as("13800001508", "123456");
		ShadowFingerprintManager f = finger(1);
		// The first withdrawal asks for 900, more than the wallet holds; it is refused with the
		// insufficient-balance toast and the check screen closes.
		Intent tooMuch = new Intent(RuntimeEnvironment.getApplication(), FingerOrPasswordActivity.class).putExtra("type", "tixian")
				.putExtra("tradeTotal", "900").putExtra("sumdetail", "900").putExtra("note", "提现").putExtra("custno", "6222000011112222")
				.putExtra("custname", "冯十二");
		FingerOrPasswordActivity big = Robolectric.buildActivity(FingerOrPasswordActivity.class, tooMuch).setup().get();
		f.authenticationSucceeds();
		assertTrue(LocalServer.until(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(big.isFinishing());

		// The Intent copy constructor keeps all the extras, so only the amounts change, to 100.
		Intent i = new Intent(tooMuch).putExtra("tradeTotal", "100").putExtra("sumdetail", "100");
		FingerOrPasswordActivity a = Robolectric.buildActivity(FingerOrPasswordActivity.class, i).setup().get();
		f.authenticationSucceeds();
		Intent[] next = new Intent[1];
		// next is a one-slot array for the same reason as paid above.
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(WalletWithdrawSuccessActivity.class.getName(), next[0].getComponent().getClassName());
		// The withdrawal row is found by the record id passed to the success screen; it names
		// customer 1508 and the account entered, and the wallet afterwards holds 200.
		org.json.JSONObject w = LocalServer.row("wallet_withdrawals", "tardeRecordId", next[0].getStringExtra("tardeRecordId"));
		assertEquals("1508", w.getString("custid"));
		assertEquals(200.0, LocalServer.row("users", "user_id", "1508").getDouble("wallet_balance"), 0.001);
		assertEquals("6222000011112222", w.getString("custno"));
	}
}
