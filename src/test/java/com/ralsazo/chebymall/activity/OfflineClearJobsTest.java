package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.offline.FileService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clearing the offline data (the download itself: OfflineImagesJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class OfflineClearJobsTest {

	// MA2-37: the title's clear icon asks first, then deletes the downloaded pictures and resets the screen
	@Test
	public void clearIconDeletesTheOfflineData() throws Exception {
		FileService.openZipDir.mkdirs();
		File picture = new File(FileService.openZipDir, "offline-picture.png");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		OfflineLoadActivity a = Robolectric.buildActivity(OfflineLoadActivity.class).setup().get();
		a.findViewById(R.id.share_img).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("确定删除下载记录吗？", ((TextView) d.findViewById(R.id.msg)).getText().toString());
		d.findViewById(R.id.cancel).performClick();
		assertEquals(true, picture.exists());
		a.findViewById(R.id.share_img).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.comfire).performClick();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertFalse(picture.exists());
		assertEquals("开始下载", ((Button) a.findViewById(R.id.download)).getText().toString());
		assertEquals("0%", ((TextView) a.findViewById(R.id.progress)).getText().toString());
	}
}
