package com.ralsazo.chebymall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AppSetActivity;
import com.ralsazo.chebymall.activity.FingerPrintActivity;
import com.ralsazo.chebymall.activity.GestureActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.PhoneAuthenticationActivity;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MC-39: the app lock (GestureSPUtil) that MainActivity and the "me" tab ask. */
@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	/** The lock as the settings left it: a gesture and/or the fingerprint, last unlocked days ago. */
	private static void lock(boolean gesture, boolean finger, int daysAgo) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("Gesture", 0).edit();
		if (gesture) {
			e.putString("lock_pwd", "[0, 4, 8, 5]");
		}
		e.putBoolean("finger_lock_status", finger);
		e.putString("lock_pwd_time", String.valueOf(System.currentTimeMillis() - daysAgo * DAY));
		e.commit();
	}

	/** The lock screen the start opens, or null (other screens it starts, such as the permission request, are skipped). */
	private static Intent mainStarts() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null) {
				return i;
			}
		}
		return null;
	}

	/** The shown dialog with that message. */
	private static AlertDialog dialog(String message) {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			TextView msg = (TextView) d.findViewById(R.id.dialog_msg);
			if (msg != null && message.equals(msg.getText().toString())) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog " + message);
	}

	// MC-39: after more than five days the start asks for the gesture, or the fingerprint, or lets the user choose
	@Test
	public void afterFiveDaysTheStartAsksForTheChosenLock() throws Exception {
		MallLogin.as("13800001701", "123456");
		lock(true, false, 6);
		Intent gesture = mainStarts();
		assertEquals(GestureActivity.class.getName(), gesture.getComponent().getClassName());
		assertEquals("check", gesture.getStringExtra("function"));

		RuntimeEnvironment.getApplication().getSharedPreferences("Gesture", 0).edit().clear().commit();
		lock(false, true, 6);
		Intent finger = mainStarts();
		assertEquals(FingerPrintActivity.class.getName(), finger.getComponent().getClassName());
		assertEquals("MainActivity", finger.getStringExtra("resourse"));

		lock(true, true, 6);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog choose = dialog("请选择解锁方式");
		assertEquals("指纹解锁", ((TextView) choose.findViewById(R.id.dialog_ok)).getText().toString());
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the start itself opened
		}
		choose.findViewById(R.id.dialog_ok).performClick();
		assertEquals(FingerPrintActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// MC-39: within five days, or with no lock set, the start asks for nothing
	@Test
	public void withinFiveDaysNothingIsAsked() throws Exception {
		MallLogin.as("13800001701", "123456");
		lock(true, false, 4);
		assertNull(mainStarts());
	}

	// MC-39: the first "me" tab after login offers to set a lock, and 确认 opens the settings
	@Test
	public void firstMeTabAfterLoginOffersALock() throws Exception {
		MallLogin.as("wu.er.1702@mail.example", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog tip = dialog("是否设置手势解锁");
		while (shadowOf(main).getNextStartedActivity() != null) {
			// what the start itself opened
		}
		TextView confirm = (TextView) tip.findViewById(R.id.dialog_no);
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		assertEquals(AppSetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// MC-39: a user with neither a phone nor a certified one is sent to certify it
	@Test
	public void userWithoutPhoneIsSentToCertifyIt() throws Exception {
		MallLogin.as("zheng.san.1703@mail.example", "123456");
		Intent certify = mainStarts();
		assertEquals("请认证手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(PhoneAuthenticationActivity.class.getName(), certify.getComponent().getClassName());
	}
}
