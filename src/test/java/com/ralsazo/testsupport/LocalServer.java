package com.ralsazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Starts the local server (stubs/server) for the tests, once per JVM: call {@link #start()} in a
 * test's @Before or @BeforeClass; it stops when the JVM ends. The server is loaded by the system
 * class loader, outside Robolectric's sandboxes, so every sandbox shares the one server.
 */
public final class LocalServer {

	private LocalServer() {
	}

	public static void start() {
		server("start");
	}

	/** A copy of the server's first row in the table whose field equals the value, or null: what it stored. */
	public static JSONObject row(String table, String field, String value) throws Exception {
		Object row = server("find", table, field, value);
		return row == null ? null : new JSONObject(row.toString());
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
