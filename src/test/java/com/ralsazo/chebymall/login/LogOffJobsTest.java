/*
 * Checks the two ways a logged-in session ends: log off from the settings screen, and a broadcast
 * to TokenReceiver. Both tests log in through MallLogin, then seed the local cart and visit
 * history preferences so their clearing can be checked. The settings path runs through the Me tab,
 * the started settings intent and its confirm dialog. The receiver path sends the broadcast twice,
 * showing that only the first, made while a user is logged in, starts the login screen.
 */
package com.ralsazo.chebymall.login;

import static com.ralsazo.testsupport.Screens.meTab;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AppSetActivity;
import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.util.TokenReceiver;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** MC-38: log off (LoginUtil.logOff, from the settings screen) and token expiry (TokenReceiver). */
@RunWith(RobolectricTestRunner.class)
public class LogOffJobsTest {

	/**
	 * Writes one cart item and one visit-history entry; the chat user preferences come from the
	 * login itself.
	 */
	private static void guestCartAndChatUser(Application app) {
		app.getSharedPreferences("localCartData", 0).edit()
				.putString("cartChildItemArr", "[{\"childId\":\"30001\",\"childItemAmount\":1,\"services\":[]}]").commit();
		app.getSharedPreferences("customerVisitHistory", 0).edit().putString("30001", "1").commit();
	}

	// MC-38: Me > settings > 退出登录 clears the session, the local cart and the chat user; the tab shows the login prompt again
	@Test
	public void logOffFromSettingsClearsTheSessionAndTheTabAsksForLogin() throws Exception {
		MallLogin.as("13800001701", "123456");
		Application app = RuntimeEnvironment.getApplication();
		guestCartAndChatUser(app);
		// The login has stored the chat user's phone; this confirms there is something for log off
		// to clear.
		assertEquals("13800001701", app.getSharedPreferences("chat_uer", 0).getString("phone", ""));
		MainActivity main = meTab();
		// the header shows the login's name at once; its record's reply must come before the log off, or it fills the name again
		assertTrue(LocalServer.settled());
		assertEquals("钱一", text(main, R.id.custom_name));
		main.findViewById(R.id.goto_set).performClick();
		Intent set = shadowOf(main).getNextStartedActivity();
		// The settings screen is built from the intent the Me tab recorded, since Robolectric does
		// not launch it.
		AppSetActivity settings = Robolectric.buildActivity(AppSetActivity.class, set).setup().get();
		settings.findViewById(R.id.clear_login).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否退出登录？", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		// Clicking dialog_no is what carries out the log off here; every assertion below depends
		// on it.
		dialog.findViewById(R.id.dialog_no).performClick();

		assertTrue(settings.isFinishing());
		// Log off leaves the user id and token as empty strings, not null.
		assertEquals("", AppAplication.getInstance().getUserId_2());
		assertEquals("", AppAplication.getInstance().getToken().getAccess_token());
		assertTrue(app.getSharedPreferences("localCartData", 0).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("customerVisitHistory", 0).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("chat_uer", 0).getAll().isEmpty());
		// The header is checked again only after leaving the Me tab, coming back and running the
		// queued main-thread work.
		main.findViewById(R.id.home_page).performClick();
		main.findViewById(R.id.mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录/注册", text(main, R.id.custom_name));
	}

	// MC-38: an expired token logs the user off and opens the login screen; for a guest it opens nothing
	@Test
	public void expiredTokenLogsOffAndOpensLoginOnlyForAUser() throws Exception {
		MallLogin.as("13800001701", "123456");
		Application app = RuntimeEnvironment.getApplication();
		guestCartAndChatUser(app);
		// Clears activities started by the login, so the next read holds only what the receiver
		// starts.
		shadowOf(app).clearNextStartedActivities();
		// An explicit intent naming the receiver class delivers the broadcast to TokenReceiver
		// alone.
		app.sendBroadcast(new Intent(app, TokenReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", AppAplication.getInstance().getUserId_2());
		assertTrue(app.getSharedPreferences("localCartData", 0).getAll().isEmpty());
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Starting an activity from the application rather than an activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// The user is now logged off, so this second broadcast must start nothing.
		app.sendBroadcast(new Intent(app, TokenReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
