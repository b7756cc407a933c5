package com.ralsazo.testsupport;

import com.ralsazo.chebymall.activity.LoginActivity;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.SHA1;
import com.ralsazo.yangche.AppAplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Logs a seed user in through the mall's own login (seed users: 1001 = 13800000001 / 123456, 1002 = 13800000002 / abc123).
 */
public final class MallLogin {

	private MallLogin() {
	}

	/**
	 * Asks the local server's mall login (user-loginssl, plain HTTP) and hands its reply to
	 * LoginUtil.AfterLogin on a LoginActivity, as the login screen does; returns the user id.
	 */
	public static String as(String phone, String password) throws Exception {
		LocalServer.start();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// the login screen stores the mall's base_url before it asks (the car service's coupon screens read it)
		login.get().getSharedPreferences("baseurl", android.content.Context.MODE_PRIVATE).edit()
				.putString("base_url", "http://api.shop.example/").commit();
		String hash = SHA1.SHA1(password);
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example/user-loginssl").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("userName=" + URLEncoder.encode(phone, "UTF-8") + "&password=" + hash)
					.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			in.transferTo(body);
		}
		JSONObject reply = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
		if (reply.optInt("status") != 0) {
			throw new IllegalStateException("login of " + phone + " refused: " + reply);
		}
		AppAplication.getInstance().setLoginType("ralsazo");
		LoginUtil.AfterLogin(login.get(), reply, hash);
		if (!LocalServer.until(() -> AppAplication.getInstance().isLogin())) {
			throw new IllegalStateException("no session after the login of " + phone);
		}
		login.pause().stop().destroy();
		return AppAplication.getInstance().getUserId_2();
	}
}
