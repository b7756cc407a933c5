package com.ralsazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowPausedLooper;

/**
 * Before the next test's application is set up, stops what the last test left posting to the main
 * looper: its Volley requests (the app's queues and the screens' own) are cancelled, so that no
 * reply is delivered, its screens' timers (the call-service polls) are stopped, and their windows
 * are marked stopped, as leaving the screens would, so that a late post can no longer lay them out.
 * Then it waits until the image loader's and other late posts have stopped coming and drops them.
 * Robolectric runs whatever is on the main looper while it sets up the next application, before one
 * exists; a text laid out there asks for the application and fails the next test's set-up.
 */
public class StaleTasks implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		try {
			for (RequestQueue q : LocalServer.appQueues()) {
				q.cancelAll(request -> true);
			}
			Field stopped = ViewRootImpl.class.getDeclaredField("mStopped");
			stopped.setAccessible(true);
			for (Activity screen : lastScreens()) {
				View decor = screen.getWindow().peekDecorView();
				if (decor != null && decor.getViewRootImpl() != null) {
					stopped.setBoolean(decor.getViewRootImpl(), true);
				}
				for (Class<?> c = screen.getClass(); c != Activity.class; c = c.getSuperclass()) {
					for (Field f : c.getDeclaredFields()) {
						f.setAccessible(true);
						Object value = Modifier.isStatic(f.getModifiers()) ? null : f.get(screen);
						if (value instanceof Timer) {
							((Timer) value).cancel();
						} else if (value instanceof RequestQueue) {
							((RequestQueue) value).cancelAll(request -> true);
						}
					}
				}
			}
			long end = System.currentTimeMillis() + 2000;
			do {
				ShadowPausedLooper.resetLoopers();
				Thread.sleep(30);
			} while (!shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
		ShadowPausedLooper.resetLoopers();
	}

	/** The screens that the last test built, whatever their state; none before the first test. */
	private static Set<Activity> lastScreens() {
		Set<Activity> screens = new HashSet<>();
		try {
			ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
			for (Stage stage : Stage.values()) {
				screens.addAll(monitor.getActivitiesInStage(stage));
			}
		} catch (IllegalStateException none) {
			// no instrumentation yet: this is the first test
		}
		return screens;
	}
}
