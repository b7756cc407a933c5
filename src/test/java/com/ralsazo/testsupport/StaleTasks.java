package com.ralsazo.testsupport;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Drops what the app's background threads (Volley's deliveries, the image loader) posted to the
 * main looper after the last test was reset, before the next test's application is set up: run
 * there, a late reply would lay out an old screen while no application exists yet.
 */
public class StaleTasks implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ShadowPausedLooper.resetLoopers();
	}
}
