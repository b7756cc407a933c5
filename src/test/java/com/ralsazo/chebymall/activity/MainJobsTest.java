package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.LocalServer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.fragment.HomePageFragment;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start's deep links, the tab shell, the update check, the unpaid reminder and the badges. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/** The splash opened by a link, run until it starts the next screen. */
	private static Intent openLink(String link) throws Exception {
		ActivityController<OnStartActivity> splash = Robolectric.buildActivity(OnStartActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
		Intent[] next = new Intent[1];
		assertTrue(run(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null));
		return next[0];
	}

	private static ActivityController<MainActivity> main() {
		// no car to choose: the start's "add your car" question stays away
		RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", 0).edit().putString("carId", "1").commit();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	// MA2-01: tapping the server's ad opens the main screen and then the ad's product
	@Test
	public void tappingTheAdOpensItsProduct() throws Exception {
		ActivityController<OnStartActivity> splash = Robolectric.buildActivity(OnStartActivity.class).setup();
		View ad = splash.get().findViewById(R.id.start_ad);
		assertTrue(run(() -> ad.isShown()));
		ad.performClick();
		// the last started first: the product, over the main screen
		Intent product = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), product.getComponent().getClassName());
		Intent main = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("20001", product.getStringExtra("childItemId"));
		splash.pause().stop().destroy();
	}

	// MA2-02: a link's referral code is kept and fills the register screen's referral field
	@Test
	public void linkKeepsTheReferralCodeForRegister() throws Exception {
		Intent next = openLink("chebymall://share?refeCode=FRIEND88");
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("FRIEND88", SystemUtil.getRefeCode(RuntimeEnvironment.getApplication()));
		RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("FRIEND88", ((TextView) r.findViewById(R.id.reg_tui)).getText().toString());
	}

	// MA2-02: a product link opens the product from the main screen and keeps its referral code for that product
	@Test
	public void productLinkOpensTheProductWithItsReferralCode() throws Exception {
		Intent next = openLink("chebymall://share?id=20001&refeCode=R1001");
		assertEquals("20001", next.getStringExtra("childItemId"));
		assertEquals("R1001", SystemUtil.getProductRefeCode(RuntimeEnvironment.getApplication(), "20001"));
	}

	// MA2-03: the tabs switch, search opens, and back twice leaves the app
	@Test
	public void tabsSearchAndExit() throws Exception {
		ActivityController<MainActivity> c = main();
		MainActivity m = c.get();
		m.findViewById(R.id.fenlei).performClick();
		assertEquals(0xffff0000, ((TextView) m.findViewById(R.id.fenlei_title)).getCurrentTextColor());
		m.findViewById(R.id.forum).performClick();
		assertEquals(0xffff0000, ((TextView) m.findViewById(R.id.forum_title)).getCurrentTextColor());
		m.findViewById(R.id.mine).performClick();
		assertEquals(0xffff0000, ((TextView) m.findViewById(R.id.wode_title)).getCurrentTextColor());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0xffff0000, ((TextView) m.findViewById(R.id.shouye_title)).getCurrentTextColor());
		m.findViewById(R.id.search_framlayout).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		c.pause().stop().destroy();
	}

	// MA2-03: recreated (rotation), the tab shell shows one home screen, not a new one over the restored one
	@Test
	public void recreatedShellHasOneHome() throws Exception {
		ActivityController<MainActivity> c = main();
		c.recreate();
		MainActivity m = c.get();
		m.getSupportFragmentManager().executePendingTransactions();
		int homes = 0;
		for (Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomePageFragment) {
				homes++;
			}
		}
		assertEquals(1, homes);
		c.pause().stop().destroy();
	}

	// MA2-04: an older app is offered the server's latest version with its news
	@Test
	public void olderAppIsOfferedTheLatestVersion() throws Exception {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionName = "0.95";
		ActivityController<MainActivity> c = main();
		Dialog[] d = new Dialog[1];
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null
				&& d[0].findViewById(R.id.comfire) != null));
		assertEquals("版本更新 1.0", ((TextView) d[0].findViewById(R.id.title)).getText().toString());
		assertEquals("新增论坛\n购物车支持安装服务\n", ((TextView) d[0].findViewById(R.id.msg)).getText().toString());
		d[0].findViewById(R.id.cancel).performClick();
		assertTrue(!d[0].isShowing());
		c.pause().stop().destroy();
	}

	// MA2-04: the offered version is downloaded from the server; a file signed by another key is not handed to the installer
	@Test
	public void updateSignedByAnotherKeyIsNotInstalled() throws Exception {
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionName = "0.95";
		info.signatures = new Signature[] {new Signature("0a1b2c3d")};
		File apk = new File("/storage/emulated/0/chebymall/chebymall1_0.apk");
		apk.delete();
		PackageInfo archive = new PackageInfo();
		archive.packageName = info.packageName;
		archive.signatures = new Signature[] {new Signature("ffee")};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
		ActivityController<MainActivity> c = main();
		Dialog[] d = new Dialog[1];
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null
				&& d[0].findViewById(R.id.comfire) != null));
		assertTrue(LocalServer.overHttps("/appversion-getAppVersion"));
		d[0].findViewById(R.id.comfire).performClick();
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()).isShowing()
				&& d[0].findViewById(R.id.comfire).getVisibility() == View.VISIBLE));
		assertEquals("立即安装", ((TextView) d[0].findViewById(R.id.comfire)).getText().toString());
		assertTrue(LocalServer.overHttps("/apk/mall-1.0.apk"));
		assertTrue(apk.length() > 0);
		d[0].findViewById(R.id.comfire).performClick();
		for (Intent next; (next = shadowOf(c.get()).getNextStartedActivity()) != null; ) {
			assertFalse(Intent.ACTION_VIEW.equals(next.getAction()));
		}
		c.pause().stop().destroy();
	}

	// MA2-04: the current app is not offered an update and is asked for its car
	@Test
	public void currentAppAsksForTheCar() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		Dialog[] d = new Dialog[1];
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null
				&& d[0].findViewById(R.id.dialog_msg) != null));
		assertEquals("您还没有添加车型", ((TextView) d[0].findViewById(R.id.dialog_msg)).getText().toString());
		d[0].findViewById(R.id.dialog_ok).performClick();
		assertEquals(SelectCarTypeActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
		c.pause().stop().destroy();
	}

	// MA2-05/MA2-06/MA2-07: a customer with an unpaid order is reminded once, sees the open service's badge and the cart count
	@Test
	public void unpaidReminderBadgesAndCartCount() throws Exception {
		MallLogin.as("13800001509", "123456");
		ActivityController<MainActivity> c = main();
		MainActivity m = c.get();
		Dialog[] d = new Dialog[1];
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null
				&& d[0].findViewById(R.id.pay_button) != null));
		assertTrue(LocalServer.until(() -> m.findViewById(R.id.tag_anzhaung).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, m.findViewById(R.id.tag_weixiu).getVisibility());
		assertTrue(LocalServer.until(() -> "0".equals(((TextView) m.findViewById(R.id.cartNum)).getText().toString())));
		d[0].findViewById(R.id.pay_button).performClick();
		Intent next = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(CustomerOrdersActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("orderStatus"));
		c.pause().stop().destroy();
	}

	// MA2-07: logged out, the cart count is the local cart's
	@Test
	public void cartCountLoggedOutIsTheLocalCarts() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("localCartData", 0).edit()
				.putString("cartChildItemArr", "[{\"childId\":\"20001\",\"childItemAmount\":2},{\"childId\":\"41001\",\"childItemAmount\":3}]")
				.commit();
		ActivityController<MainActivity> out = main();
		assertEquals("5", ((TextView) out.get().findViewById(R.id.cartNum)).getText().toString());
		out.pause().stop().destroy();
	}

	// MA2-07: a customer's cart count is the server's
	@Test
	public void cartCountOfACustomerIsTheServers() throws Exception {
		MallLogin.as("13800001506", "123456");
		ActivityController<MainActivity> in = main();
		assertTrue(LocalServer.until(() -> "3".equals(((TextView) in.get().findViewById(R.id.cartNum)).getText().toString())));
		in.pause().stop().destroy();
	}
}
