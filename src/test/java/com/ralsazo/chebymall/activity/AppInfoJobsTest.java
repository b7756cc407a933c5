/*
 * Robolectric tests of the about screen's version check and APK update. setUp starts the local
 * server. installed() writes the app's version and signing key into Robolectric's package record,
 * and archiveSignedBy() sets what the package manager reports for the downloaded file's path. Both
 * must run before openFromSettings opens the screen through the settings page. A tap on the
 * version line downloads the file, then shows the install dialog. Its positive button starts the
 * installer only when the file's signature matches the installed key; the mismatch test checks
 * that nothing is started.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** MA1-01: settings > about: the version check against the server and the APK update. */
@RunWith(RobolectricTestRunner.class)
public class AppInfoJobsTest {

	/**
	 * One key stands for both the installed app and a trusted download; the mismatch test builds a
	 * different Signature instead.
	 */
	private static final Signature APP_KEY = new Signature("0a1b2c3d");

	private Application app;

	@Before
	public void setUp() {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** The device's record of this app: its version and signing key. */
	private void installed(String version) {
		// Changes the package manager's own stored record, so the screen reads this version and
		// key.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.versionName = version;
		info.signatures = new Signature[] {APP_KEY};
	}

	/** What the device's package parser reads from the downloaded file. */
	private void archiveSignedBy(File apk, Signature key) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] {key};
		// Any later archive query for this path returns this info, whatever bytes the file holds.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
	}

	/** The download's progress dialog has given way to the install dialog. */
	private static boolean updateDialogShows() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Matching the title tells the install dialog apart from an earlier dialog, such as the
		// download progress.
		return dialog != null && dialog.isShowing() && "版本更新 1.0".equals(String.valueOf(shadowOf(dialog).getTitle()));
	}

	private APPInfoActivity openFromSettings() {
		AppSetActivity settings = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		// Calls the settings page's click handler directly with a null view, then follows the
		// intent it started.
		settings.gotoInfo(null);
		Intent next = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(APPInfoActivity.class, next).setup().get();
	}

	// MA1-01: an older app finds version 1.0, downloads it from the server and hands it to the installer.
	@Test
	public void olderAppDownloadsAndInstallsTheNewVersion() throws Exception {
		installed("0.9");
		// The file's path has to be registered before the screen opens, because the download
		// writes to this path.
		File apk = new File(new File(Environment.getExternalStorageDirectory(), "chebymall"), "chebymall1.0.apk");
		archiveSignedBy(apk, APP_KEY);
		APPInfoActivity screen = openFromSettings();
		TextView version = (TextView) screen.findViewById(R.id.info_versionnum);
		assertTrue(LocalServer.until(() -> "最新版本为1.0, 点此更新版本".equals(version.getText().toString())));

		version.performClick();
		assertTrue(LocalServer.until(() -> updateDialogShows()));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新 1.0", shadowOf(dialog).getTitle().toString());
		assertEquals("新增论坛\n购物车支持安装服务\n", shadowOf(dialog).getMessage().toString());
		// The file holds exactly the bytes the local server served.
		assertEquals("local server installer 1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so work posted by the button click runs before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	// MA1-01: a file signed by another key is not installed.
	@Test
	public void fileSignedByAnotherKeyIsNotInstalled() throws Exception {
		installed("0.9");
		File apk = new File(new File(Environment.getExternalStorageDirectory(), "chebymall"), "chebymall1.0.apk");
		// Registers the same path as signed by a key that differs from APP_KEY.
		archiveSignedBy(apk, new Signature("ffee"));
		APPInfoActivity screen = openFromSettings();
		TextView version = (TextView) screen.findViewById(R.id.info_versionnum);
		assertTrue(LocalServer.until(() -> version.getText().toString().startsWith("最新版本为1.0")));
		version.performClick();
		assertTrue(LocalServer.until(() -> updateDialogShows()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With a mismatched key, the positive button starts no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	// MA1-01: the newest app is told so, and tapping the line does nothing.
	@Test
	public void newestAppIsUpToDate() throws Exception {
		// The installed version equals the server's 1.0, so the line reports the app as up to
		// date.
		installed("1.0");
		APPInfoActivity screen = openFromSettings();
		TextView version = (TextView) screen.findViewById(R.id.info_versionnum);
		assertTrue(LocalServer.until(() -> "已是最新版本 V1.0".equals(version.getText().toString())));
		version.performClick();
		// Tapping the up-to-date line starts nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
