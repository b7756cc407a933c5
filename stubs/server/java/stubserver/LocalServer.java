package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The local server: a stand-in, on this machine, for every HTTP(S) host the app names (the
 * *.example names, sent to 127.0.0.1 by stubs/hosts). It is not the real service: a small
 * JDK com.sun.net.httpserver server on 127.0.0.1, HTTP on ports 80 and 8080, HTTPS on 443 and
 * 8443 (key and certificate in stubs/server/tls/server.p12, trusted by the app's raw stores).
 *
 * Paths are answered by the {@link Routes} classes in package stubserver.routes, one per part of
 * the app (found at start, nothing lists them), from the in-memory {@link Store} seeded by the
 * JSON files in stubs/server/data/ (one per part). A path no part answers gets 404, except that
 * an image path gets a small PNG and a page path a short HTML page, so a WebView or image load
 * has something to show.
 *
 * Start alone: README "Local server". Tests start it once per JVM through
 * com.ralsazo.testsupport.LocalServer; it stops with the JVM.
 */
public final class LocalServer {

	public static final int[] HTTP_PORTS = {80, 8080};
	public static final int[] HTTPS_PORTS = {443, 8443};
	/** The folder holding data/ and tls/: -Dstubserver.dir, else stubs/server under the working folder. */
	public static final File DIR = new File(System.getProperty("stubserver.dir", "stubs/server"));
	static final String PASSWORD = "YOUR_SSL_PASSWORD";
	static final boolean LOG = Boolean.getBoolean("stubserver.log");

	private static Router router;
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();

	private LocalServer() {
	}

	/** Starts the server unless it already runs in this JVM. */
	public static synchronized void start() throws Exception {
		if (router != null) {
			return;
		}
		Store.load(new File(DIR, "data"));
		Router r = new Router();
		for (Routes routes : findRoutes()) {
			r.owner = routes.getClass().getSimpleName();
			routes.register(r);
		}
		SSLContext ssl = sslContext();
		// One thread serves all four ports, so the routes and the Store never run concurrently.
		ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
			Thread t = new Thread(runnable, "local-server");
			t.setDaemon(true);
			return t;
		});
		InetAddress local = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		long deadline = System.currentTimeMillis() + Long.getLong("stubserver.waitMillis", 180000L);
		for (int port : HTTP_PORTS) {
			servers.add(bind(HttpServer.create(), local, port, deadline));
		}
		for (int port : HTTPS_PORTS) {
			HttpsServer s = HttpsServer.create();
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			servers.add(bind(s, local, port, deadline));
		}
		for (HttpServer s : servers) {
			final int port = s.getAddress().getPort();
			s.createContext("/", exchange -> dispatch(exchange, port));
			s.setExecutor(executor);
			s.start();
		}
		router = r;
		Runtime.getRuntime().addShutdownHook(new Thread(LocalServer::stop));
	}

	/** Stops it (also done when the JVM ends). */
	public static synchronized void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
		router = null;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Local server on 127.0.0.1, HTTP ports 80 and 8080, HTTPS 443 and 8443; Ctrl-C stops it.");
		Thread.currentThread().join();
	}

	// Another JVM on this machine (another test run) may hold the ports for a while: wait for them.
	private static HttpServer bind(HttpServer s, InetAddress local, int port, long deadline) throws Exception {
		while (true) {
			try {
				s.bind(new InetSocketAddress(local, port), 50);
				return s;
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw new BindException("port " + port + " on 127.0.0.1 stays in use: " + e.getMessage());
				}
				System.err.println("[local server] port " + port + " in use, waiting");
				Thread.sleep(2000);
			}
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(DIR, "tls/server.p12"))) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	/** Every class in package stubserver.routes that implements Routes, in name order. */
	private static List<Routes> findRoutes() throws Exception {
		List<Routes> found = new ArrayList<Routes>();
		URL url = LocalServer.class.getResource("routes");
		String[] names = new File(url.toURI()).list();
		java.util.Arrays.sort(names);
		for (String name : names) {
			if (name.endsWith(".class") && !name.contains("$")) {
				Class<?> c = Class.forName("stubserver.routes." + name.substring(0, name.length() - 6));
				if (Routes.class.isAssignableFrom(c) && !c.isInterface()) {
					found.add((Routes) c.getDeclaredConstructor().newInstance());
				}
			}
		}
		return found;
	}

	private static void dispatch(HttpExchange exchange, int port) {
		Call call = null;
		try {
			call = new Call(exchange, port);
			Handler h = router.find(call.host(), call.path());
			if (LOG || h == null) {
				System.err.println("[local server] " + (h == null ? "no route: " : "") + call.method() + " "
						+ call.host() + ":" + port + call.path() + " " + call.params().keySet());
			}
			if (h != null) {
				h.handle(call);
			} else {
				Fallback.answer(call);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (call != null && !call.replied()) {
				call.text(500, "local server: " + e);
			}
		} finally {
			exchange.close();
		}
	}
}
