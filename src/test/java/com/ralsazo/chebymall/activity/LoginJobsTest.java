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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The mall's login screen: password login and the session it leaves. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	private static long lastTap;

	@Before
	public void start() {
		LocalServer.start();
	}

	/** LoginActivity counts a second tap within 2 s (real time) as a double tap: wait it out. */
	static void tap(android.view.View v) throws Exception {
		long wait = lastTap + 2100 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		lastTap = System.currentTimeMillis();
		v.performClick();
	}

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
		assertTrue(LocalServer.until(() -> "账户或密码不正确".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(!AppAplication.getInstance().isLogin());
		assertTrue(!c.get().isFinishing());
	}

	// MA2-11: the session after login holds the customer the server sent
	@Test
	public void sessionAfterLoginHoldsTheServersCustomer() throws Exception {
		assertEquals("1002", MallLogin.as("13800000002", "abc123"));
		AppAplication app = AppAplication.getInstance();
		assertEquals("李四", app.getUserName());
		assertEquals("13800000002", app.getPhoneNum());
		assertEquals("13800000002", app.getAuthPhoneNum());
		assertEquals("R1002", app.getRecommenCode());
		assertEquals("1002", LocalServer.row("tokens", "access_token", app.getToken().getAccess_token()).getString("user_id"));
	}
}
