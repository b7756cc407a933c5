package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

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
	/** The HTTP ports' relays (see relay). */
	private static final List<ServerSocket> fronts = new ArrayList<ServerSocket>();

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
			ServerSocket front = new ServerSocket();
			bind(front::bind, local, port, deadline);
			fronts.add(front);
			HttpServer s = HttpServer.create(new InetSocketAddress(local, 0), 50);
			serve(s, port, executor);
			relay(front, s.getAddress());
		}
		for (int port : HTTPS_PORTS) {
			HttpsServer s = HttpsServer.create();
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			bind(s::bind, local, port, deadline);
			serve(s, port, executor);
		}
		router = r;
		Runtime.getRuntime().addShutdownHook(new Thread(LocalServer::stop));
	}

	private static void serve(HttpServer s, int port, ExecutorService executor) {
		s.createContext("/", exchange -> dispatch(exchange, port));
		s.setExecutor(executor);
		s.start();
		servers.add(s);
	}

	/** Stops it (also done when the JVM ends). */
	public static synchronized void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		for (ServerSocket front : fronts) {
			try {
				front.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		servers.clear();
		fronts.clear();
		router = null;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Local server on 127.0.0.1, HTTP ports 80 and 8080, HTTPS 443 and 8443; Ctrl-C stops it.");
		Thread.currentThread().join();
	}

	private interface Bindable {
		void bind(InetSocketAddress address, int backlog) throws IOException;
	}

	// Another JVM on this machine (another test run) may hold the ports for a while: wait for them.
	private static void bind(Bindable s, InetAddress local, int port, long deadline) throws Exception {
		while (true) {
			try {
				s.bind(new InetSocketAddress(local, port), 50);
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw new BindException("port " + port + " on 127.0.0.1 stays in use: " + e.getMessage());
				}
				System.err.println("[local server] port " + port + " in use, waiting");
				Thread.sleep(2000);
			}
		}
	}

	/**
	 * The app puts some values into its URLs as typed (EditInvoiceActivity's invoice title) and the
	 * JDK sends them as raw UTF-8, which the JDK's server refuses (URISyntaxException). So on the
	 * HTTP ports a relay takes each connection, percent-encodes those bytes in each request line and
	 * passes all else on as it is to the server behind it.
	 */
	private static void relay(ServerSocket front, InetSocketAddress server) {
		daemon(() -> {
			while (!front.isClosed()) {
				Socket in = front.accept();
				Socket out = new Socket(server.getAddress(), server.getPort());
				in.setTcpNoDelay(true);
				out.setTcpNoDelay(true);
				daemon(() -> requests(new BufferedInputStream(in.getInputStream()), out.getOutputStream()), in, out);
				daemon(() -> out.getInputStream().transferTo(in.getOutputStream()), in, out);
			}
		});
	}

	private interface Relaying {
		void run() throws IOException;
	}

	/** Runs the copy in a thread of its own; the sockets close when it ends. */
	private static void daemon(Relaying copy, Socket... sockets) {
		Thread t = new Thread(() -> {
			try {
				copy.run();
			} catch (IOException e) {
				// the other side closed
			}
			for (Socket socket : sockets) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}, "local-server-relay");
		t.setDaemon(true);
		t.start();
	}

	/** The requests of one connection: each head (its first line's bytes past ASCII percent-encoded), then its Content-Length body. */
	private static void requests(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		while (true) {
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			boolean firstLine = true;
			for (int last4 = 0; last4 != 0x0d0a0d0a;) {
				int c = in.read();
				if (c < 0) {
					return;
				}
				last4 = last4 << 8 | c;
				head.write(firstLine && c >= 0x80 ? String.format("%%%02X", c).getBytes(StandardCharsets.US_ASCII) : new byte[] {(byte) c});
				firstLine &= c != '\n';
			}
			out.write(head.toByteArray());
			String text = head.toString(StandardCharsets.ISO_8859_1).toLowerCase();
			if (text.contains("\r\ntransfer-encoding: chunked")) {
				in.transferTo(out);
				return;
			}
			Matcher length = Pattern.compile("\r\ncontent-length: *([0-9]+)").matcher(text);
			for (long left = length.find() ? Long.parseLong(length.group(1)) : 0; left > 0;) {
				int n = in.read(buf, 0, (int) Math.min(left, buf.length));
				if (n < 0) {
					return;
				}
				out.write(buf, 0, n);
				left -= n;
			}
			out.flush();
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
			// Table calls: the last call of each path and whether it came over HTTPS, for a test to read.
			Store.table("calls").remove(Store.find("calls", "path", call.path()));
			Store.table("calls").add(new JSONObject().put("path", call.path()).put("https", call.https()));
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
