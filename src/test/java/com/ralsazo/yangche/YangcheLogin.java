package com.ralsazo.yangche;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.ui.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Logs a seed user in through the car service's own login screen (user_login_new.do), as a person would. */
final class YangcheLogin {

	private YangcheLogin() {
	}

	/** Phone number or e-mail and password; returns once the screen has stored the server's answer. */
	static void as(String name, String password) throws Exception {
		LocalServer.start();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		((EditText) login.get().findViewById(R.id.et_username)).setText(name);
		((EditText) login.get().findViewById(R.id.password)).setText(password);
		login.get().findViewById(R.id.btn_login).performClick();
		assertTrue("logged in as " + name, LocalServer.until(() -> !AppAplication.getInstance().getUserId_2().isEmpty()));
		login.pause().stop().destroy();
	}
}
