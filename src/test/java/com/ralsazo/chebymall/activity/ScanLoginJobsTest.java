package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** MA3-03: a web page's login confirmed from the app with the code its QR carries (data/mall-search.json qr_logins). */
@RunWith(RobolectricTestRunner.class)
public class ScanLoginJobsTest {

	private static Intent scanned(String code) {
		return new Intent(RuntimeEnvironment.getApplication(), ScanLoginActivity.class).putExtra("code", code)
				.putExtra("requestmethod", "web");
	}

	private static String state(String code) throws Exception {
		return LocalServer.row("qr_logins", "code", code).optString("state");
	}

	// MA3-03: a logged-in user's confirm logs the web page in as them; another code is cancelled.
	@Test
	public void confirmLogsTheWebPageIn() throws Exception {
		MallLogin.as("13800021001", "123456");
		ScanLoginActivity scan = Robolectric.buildActivity(ScanLoginActivity.class, scanned("QR2101A")).setup().get();
		assertTrue(LocalServer.until(() -> "scanned".equals(state("QR2101A"))));
		scan.confirm(null);
		assertTrue(scan.isFinishing());
		assertTrue(LocalServer.until(() -> "login".equals(state("QR2101A"))));
		assertEquals("2101", LocalServer.row("qr_logins", "code", "QR2101A").optString("user_id"));

		ScanLoginActivity other = Robolectric.buildActivity(ScanLoginActivity.class, scanned("QR2101B")).setup().get();
		assertTrue(LocalServer.until(() -> "scanned".equals(state("QR2101B"))));
		other.cancle(null);
		assertTrue(LocalServer.until(() -> "cancel".equals(state("QR2101B"))));
	}

	// MA3-03: a used code gives the server's message, and confirming then only repeats it.
	@Test
	public void usedCodeIsRefused() throws Exception {
		MallLogin.as("13800021001", "123456");
		ScanLoginActivity scan = Robolectric.buildActivity(ScanLoginActivity.class, scanned("QR2101X")).setup().get();
		assertTrue(LocalServer.until(() -> "二维码已失效,请刷新网页后重新扫描".equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		scan.confirm(null);
		assertEquals("二维码已失效,请刷新网页后重新扫描", ShadowToast.getTextOfLatestToast());
		assertEquals("login", state("QR2101X"));
	}

	// MA3-03: without a login the login screen opens first.
	@Test
	public void withoutLoginOpensLogin() {
		LocalServer.start();
		ScanLoginActivity scan = Robolectric.buildActivity(ScanLoginActivity.class, scanned("QR2101B")).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());
	}
}
