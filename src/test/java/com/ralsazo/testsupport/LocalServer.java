package com.ralsazo.testsupport;

/**
 * Starts the local server (stubs/server) for the tests, once per JVM: call {@link #start()} in a
 * test's @Before or @BeforeClass; it stops when the JVM ends. The server is loaded by the system
 * class loader, outside Robolectric's sandboxes, so every sandbox shares the one server.
 */
public final class LocalServer {

	private LocalServer() {
	}

	public static void start() {
		try {
			Class.forName("stubserver.LocalServer", true, ClassLoader.getSystemClassLoader()).getMethod("start").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("the local server did not start", e);
		}
	}
}
