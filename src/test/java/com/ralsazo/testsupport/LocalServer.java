package com.ralsazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.android.volley.RequestQueue;
import com.ralsazo.chebymall.fragment.CustomerCenterFragment;
import com.ralsazo.chebymall.login.LoginUtil;
import com.ralsazo.chebymall.util.ClickUtils;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.dataprocess.volley.RequestManager;
import com.ralsazo.request.VolleySender;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the local server (stubs/server) for the tests, once per JVM: call {@link #start()} in a
 * test's @Before or @BeforeClass; it stops when the JVM ends. The server is loaded by the system
 * class loader, outside Robolectric's sandboxes, so every sandbox shares the one server.
 */
public final class LocalServer {

	private LocalServer() {
	}

	private static Application lastApp;

	public static void start() {
		server("start");
		freshQueues();
	}

	/**
	 * Each test is a new start of the app, but the app's static Volley queues outlive a test in the
	 * JVM: a reply that an earlier test never delivered would hold back the same request of a later
	 * one, or reach the later test's screens. So the first call in a test cancels what they still
	 * hold, stops them and makes them anew, as a new process would, and
	 * puts the stand-ins of outside services back to their first answer (not installed, cancelled),
	 * no tap of an earlier test counts as a quick second tap (ClickUtils, SystemUtil), and no login or
	 * registration of an earlier test is still waiting for the "me" tab (its tip or coupon banner).
	 */
	@SuppressWarnings("unchecked")
	private static void freshQueues() {
		Application app = RuntimeEnvironment.getApplication();
		if (app == null || app == lastApp) {
			return;
		}
		lastApp = app;
		WXAPIFactory.setWXAppInstalled(false);
		WeiboShareSDK.setWeiboAppInstalled(false);
		Tencent.setNextResponse(null);
		PayTask.setNextResult(null);
		CaptureActivity.setNextResult(Activity.RESULT_CANCELED, null);
		try {
			noQuickTap();
			LoginUtil.isgivingSuccess = false;
			CustomerCenterFragment.resourceActivity = "notLogin";
			for (RequestQueue q : appQueues()) {
				q.cancelAll(request -> true);
				q.stop();
			}
			Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
			queue.setAccessible(true);
			if (queue.get(null) != null) {
				queue.set(null, null);
				RequestManager.init(app);
			}
			Field ssl = VolleySender.class.getDeclaredField("sslQueues");
			ssl.setAccessible(true);
			synchronized (VolleySender.class) {
				((Map<String, RequestQueue>) ssl.get(null)).clear();
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** As if two seconds had passed since the last tap: the quick-tap guards (ClickUtils, SystemUtil) take the next one. */
	public static void noQuickTap() throws ReflectiveOperationException {
		for (Class<?> c : new Class<?>[] {ClickUtils.class, SystemUtil.class}) {
			Field last = c.getDeclaredField("lastClickTime");
			last.setAccessible(true);
			last.setLong(null, 0);
		}
	}

	/**
	 * A copy of the server's first row in the table whose field equals the value, or null: what it stored.
	 * The server's thread may be writing the table meanwhile; a read that met a write is made again.
	 */
	public static JSONObject row(String table, String field, String value) throws Exception {
		for (int tries = 1;; tries++) {
			try {
				Object row = server("find", table, field, value);
				return row == null ? null : new JSONObject(row.toString());
			} catch (RuntimeException e) {
				Throwable cause = e;
				while (cause != null && !(cause instanceof java.util.ConcurrentModificationException)) {
					cause = cause.getCause();
				}
				if (cause == null || tries == 5) {
					throw e;
				}
			}
		}
	}

	/** Whether the server's last call of the path came over HTTPS (its table calls). */
	public static boolean overHttps(String path) throws Exception {
		JSONObject call = row("calls", "path", path);
		return call != null && call.getBoolean("https");
	}

	/**
	 * Runs the main looper (where Volley delivers) until the condition holds, for at most ten
	 * seconds; returns whether it held.
	 */
	public static boolean until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return true;
	}

	/**
	 * Lets the app's Volley queues (RequestManager's and the secure ones) deliver what is still under
	 * way, with the clock running (as {@link #run}): an answer left undelivered would fill a screen
	 * after a later step, or hold back a later test's request for the same URL (Volley queues those
	 * behind it).
	 */
	public static boolean settled() throws Exception {
		Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
		current.setAccessible(true);
		return run(() -> {
			for (RequestQueue q : appQueues()) {
				Set<?> requests = (Set<?>) current.get(q);
				synchronized (requests) {
					if (!requests.isEmpty()) {
						return false;
					}
				}
			}
			return true;
		});
	}

	/** The app's Volley queues that outlive a test: RequestManager's (when made) and the secure ones (VolleySender). */
	@SuppressWarnings("unchecked")
	static List<RequestQueue> appQueues() throws ReflectiveOperationException {
		List<RequestQueue> queues = new ArrayList<>();
		Field queue = RequestManager.class.getDeclaredField("mRequestQueue");
		queue.setAccessible(true);
		if (queue.get(null) != null) {
			queues.add((RequestQueue) queue.get(null));
		}
		Field ssl = VolleySender.class.getDeclaredField("sslQueues");
		ssl.setAccessible(true);
		synchronized (VolleySender.class) {
			queues.addAll(((Map<String, RequestQueue>) ssl.get(null)).values());
		}
		return queues;
	}

	/** Real time for the server and the image loader, the clock 50 ms a step, until the condition holds (20 s at most). */
	public static boolean run(Callable<Boolean> until) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!until.call()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		return true;
	}

	private static Object server(String method, String... args) {
		try {
			String name = "start".equals(method) ? "stubserver.LocalServer" : "stubserver.Store";
			Class<?> c = Class.forName(name, true, ClassLoader.getSystemClassLoader());
			Class<?>[] types = new Class<?>[args.length];
			java.util.Arrays.fill(types, String.class);
			return c.getMethod(method, types).invoke(null, (Object[]) args);
		} catch (Exception e) {
			throw new IllegalStateException("the local server did not answer " + method, e);
		}
	}
}
