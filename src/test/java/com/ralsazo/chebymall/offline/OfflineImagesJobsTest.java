/*
 * Robolectric tests of the offline picture download screen. `network` fakes the active connection
 * as WiFi or mobile. The first test starts the local server, mounts external storage and clicks
 * download. It then runs `OfflineService` from the Intent the screen asked for and polls until the
 * button, tag and progress report completion, the picture is unpacked and the zip is deleted. The
 * second test shows that a mobile connection only toasts and starts no service.
 * `OfflineLoadActivity.isRunning` is static, so each test sets it back to false.
 */
package com.ralsazo.chebymall.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.OfflineLoadActivity;
import com.ralsazo.testsupport.LocalServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** MC-41: the offline pictures (Me > AppSetActivity > OfflineLoadActivity > OfflineService). */
@RunWith(RobolectricTestRunner.class)
public class OfflineImagesJobsTest {

	/**
	 * Makes a connected `NetworkInfo` of the given type the active network. The type name is set
	 * through reflection to "WIFI" or "MOBILE", so that both the type number and the type name
	 * match the chosen network.
	 */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	// MC-41: on WiFi the package is downloaded in three ranges, unpacked into cacheFileDir, and the screen says done
	@Test
	public void downloadOnWifiUnpacksThePicturesAndShowsDone() throws Exception {
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_WIFI);
		// The unpacked file is named by `url2Md5` of its image URL under `OpenZipPath`. It is
		// deleted first, so the `isFile` check at the end can only pass if this run unpacked it.
		File picture = new File(FileService.OpenZipPath, FileService.url2Md5("http://img.example/product/20001.png"));
		picture.delete();
		ActivityController<OfflineLoadActivity> c = Robolectric.buildActivity(OfflineLoadActivity.class).setup();
		Button download = (Button) c.get().findViewById(R.id.download);
		assertEquals("开始下载", download.getText().toString());

		download.performClick();
		assertEquals("暂停下载", download.getText().toString());
		TextView tag = (TextView) c.get().findViewById(R.id.tag_text);
		assertEquals("暂停", tag.getText().toString());
		Intent start = shadowOf(c.get()).getNextStartedService();
		assertTrue(start.getBooleanExtra("todownload", false));
		Robolectric.buildService(OfflineService.class, start).create().startCommand(0, 1);

		// The download runs off the main thread, so `until` polls for the done label instead of
		// asserting at once.
		assertTrue(LocalServer.until(() -> "下载完成".equals(download.getText().toString())));
		assertTrue(LocalServer.overHttps("/offline/offlineimg.zip"));
		assertFalse(download.isEnabled());
		assertEquals("完成", tag.getText().toString());
		assertEquals("100%", ((TextView) c.get().findViewById(R.id.progress)).getText().toString());
		// The stored info is polled on its own rather than assumed from the done label.
		assertTrue(LocalServer.until(() -> FileService.getInfo(c.get()) != null));
		assertTrue(picture.isFile());
		// 4 is the cache length this package leaves behind.
		assertEquals(4, FileService.getCacheLength(c.get()));
		assertFalse("the zip is deleted once unpacked", FileService.zipFile.exists());
		c.pause().stop().destroy();
		// Resets the static flag so a later test does not see a download still marked running.
		OfflineLoadActivity.isRunning = false;
	}

	// MC-41: without WiFi nothing starts and the user is told why
	@Test
	public void withoutWifiTheDownloadDoesNotStart() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(ConnectivityManager.TYPE_MOBILE);
		OfflineLoadActivity.isRunning = false;
		ActivityController<OfflineLoadActivity> c = Robolectric.buildActivity(OfflineLoadActivity.class).setup();
		Button download = (Button) c.get().findViewById(R.id.download);
		download.performClick();
		assertEquals("文件较大，请在WIFI环境下载", ShadowToast.getTextOfLatestToast());
		assertEquals("开始下载", download.getText().toString());
		assertNull(shadowOf(c.get()).getNextStartedService());
	}
}
