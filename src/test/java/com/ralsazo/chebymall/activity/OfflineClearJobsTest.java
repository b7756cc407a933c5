/*
 * Tests clearing the offline-download screen's data. It seeds a downloaded picture and stored
 * sizes so the screen reads as finished, then checks that cancelling the confirmation keeps the
 * file. Confirming deletes the file and resets the button and progress. A single tap then starts
 * the download service again. FileService's directory and sizes and the static
 * OfflineLoadActivity.isRunning are shared state that outlives the activity.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.offline.FileService;
import com.ralsazo.chebymall.offline.OfflineImagesJobsTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Clearing the offline data (the download itself: OfflineImagesJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class OfflineClearJobsTest {

	// MA2-37: after a finished download the title's clear icon asks first, then deletes the downloaded pictures and resets the screen; one tap downloads again
	@Test
	public void clearIconDeletesTheOfflineData() throws Exception {
		FileService.openZipDir.mkdirs();
		File picture = new File(FileService.openZipDir, "offline-picture.png");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		// Max and downed sizes are both 3, matching the three bytes written, so the stored
		// progress is full before the screen opens.
		FileService.setMaxSize(RuntimeEnvironment.getApplication(), 3);
		FileService.setDownedSize(RuntimeEnvironment.getApplication(), 3);
		OfflineLoadActivity a = Robolectric.buildActivity(OfflineLoadActivity.class).setup().get();
		// the download's last progress
		a.sendBroadcast(new Intent("OfflineService").putExtra("what", 1));
		// Running the main looper delivers the broadcast to the screen's receiver before the
		// button text is read; without it the text would still be the initial one.
		shadowOf(Looper.getMainLooper()).idle();
		Button download = (Button) a.findViewById(R.id.download);
		assertEquals("下载完成", download.getText().toString());
		a.findViewById(R.id.share_img).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("提示", ((TextView) d.findViewById(R.id.title)).getText().toString());
		assertEquals("确定删除下载记录吗？", ((TextView) d.findViewById(R.id.msg)).getText().toString());
		// Cancelling must leave the picture on disk, which the next assertion checks before the
		// confirmed delete.
		d.findViewById(R.id.cancel).performClick();
		assertEquals(true, picture.exists());
		a.findViewById(R.id.share_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comfire).performClick();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertFalse(picture.exists());
		assertEquals("开始下载", download.getText().toString());
		assertEquals("0%", ((TextView) a.findViewById(R.id.progress)).getText().toString());
		assertTrue(download.isEnabled() && a.findViewById(R.id.tag).isEnabled());

		// The download tap below runs with external storage reported as mounted and a Wi-Fi
		// connection reported.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		OfflineImagesJobsTest.network(ConnectivityManager.TYPE_WIFI);
		download.performClick();
		assertEquals("暂停下载", download.getText().toString());
		assertTrue(shadowOf(a).getNextStartedService().getBooleanExtra("todownload", false));
		// isRunning is static, so it is reset here to keep a running download from leaking into
		// later tests in the same process.
		OfflineLoadActivity.isRunning = false;
	}
}
