/*
 * Checks under Robolectric that the application class declared in the manifest is created at
 * start-up. It checks that this instance is the one the instance accessor returns, and that the
 * shared image loader and request queue are ready before any screen runs.
 */
package com.ralsazo.yangche;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralsazo.chebymall.App;
import com.ralsazo.dataprocess.volley.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's application starts: App.onCreate sets the instance, Universal Image Loader and the Volley queue. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void manifestApplicationStartsTheSessionStoreAndLoaders() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof App);
		// assertSame, not equals: the accessor must return the exact object Robolectric created,
		// so a second instance fails here.
		assertSame(app, AppAplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(RequestManager.getRequestQueue());
		assertNotNull(RequestManager.getImageLoader());
	}
}
