package com.ralsazo.testsupport;

import com.android.volley.RequestQueue;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.request.VolleySender;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Drops what the app's background threads (Volley's deliveries, the image loader) posted to the
 * main looper after the last test was reset, and cancels the last test's requests, so that no reply
 * is delivered, before the next test's application is set up: run there, a late reply would lay out
 * an old screen or send a broadcast while no application exists yet.
 */
public class StaleTasks implements TestEnvironmentLifecyclePlugin {

	@Override
	@SuppressWarnings("unchecked")
	public void onSetupApplicationState() {
		try {
			Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			if (queue.get(null) != null) {
				((RequestQueue) queue.get(null)).cancelAll(request -> true);
			}
			Field ssl = VolleySender.class.getDeclaredField("sslQueues");
			ssl.setAccessible(true);
			synchronized (VolleySender.class) {
				for (RequestQueue q : ((Map<String, RequestQueue>) ssl.get(null)).values()) {
					q.cancelAll(request -> true);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShadowPausedLooper.resetLoopers();
	}
}
