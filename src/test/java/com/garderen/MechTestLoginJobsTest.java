package com.garderen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.ralsazo.coupon.activity.MainActivity;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The mechanic's test login: its fixed account against the local server (its fixed address mapped by app.hostmap). */
@RunWith(RobolectricTestRunner.class)
public class MechTestLoginJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	// CORE-22: the fixed mechanic logs in, the token is saved and the coupon screen opens with the mechanic's id
	@Test
	public void fixedMechanicLogsInAndOpensCouponsWithItsId() throws Exception {
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup();
		assertTrue(LocalServer.until(() -> c.get().isFinishing()));
		assertTrue(LocalServer.overHttps("/yangchemechoauth2/oauth/token"));
		assertTrue(LocalServer.overHttps("/yangchemechoauth2/system/uid_mechid_ofpwd"));
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(501, next.getIntExtra("user_id", -1));
		String token = PreferenceManager.getDefaultSharedPreferences(c.get()).getString("access_token", "");
		assertEquals("mech501", LocalServer.row("tokens", "access_token", token).getString("user_id"));
	}
}
