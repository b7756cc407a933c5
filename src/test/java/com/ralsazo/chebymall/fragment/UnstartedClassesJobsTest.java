package com.ralsazo.chebymall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.DownloadApkUtil;
import com.ralsazo.testsupport.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MC-46: classes nothing in the app starts still do their work when handed what their code reads. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedClassesJobsTest {

	// MC-46: ProductParamFragment shows the wheel parameters of its "paramsFormat" argument; absent keys stay blank
	@Test
	public void productParamsShowTheirArgument() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ProductParamFragment params = new ProductParamFragment();
		Bundle args = new Bundle();
		args.putString("paramsFormat", "{\"j\":\"8.5J\",\"weight\":\"10.2kg\",\"et\":\"ET35\",\"pcdHoleSite\":\"5x112\"}");
		params.setArguments(args);
		host.getFragmentManager().beginTransaction().add(android.R.id.content, params).commitNow();
		assertEquals("8.5J", ((TextView) host.findViewById(R.id.product_param_j)).getText().toString());
		assertEquals("10.2kg", ((TextView) host.findViewById(R.id.product_param_weight)).getText().toString());
		assertEquals("ET35", ((TextView) host.findViewById(R.id.product_param_et)).getText().toString());
		assertEquals("5x112", ((TextView) host.findViewById(R.id.product_param_holesite)).getText().toString());
		assertEquals("", ((TextView) host.findViewById(R.id.product_param_banner)).getText().toString());
	}

	// MC-46: DownloadApkUtil fetches the installer from the download server, then asks to install that file
	@Test
	public void apkIsDownloadedThenInstalled() throws Exception {
		LocalServer.start();
		File apk = new File("/storage/emulated/0/chebymall", "mall-1.0.apk");
		apk.delete();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new DownloadApkUtil(host).start("mall-1.0.apk", "http://download.example/apk/mall-1.0.apk", "下载", "正在下载");
		assertTrue(LocalServer.until(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals("local server installer 1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}
}
