/*
 * Tests UploadImageTask against local endpoints and checks the request it sends and the body it
 * hands to its callback. The first test serves one path from a JDK HttpServer on a free port and
 * captures the Content-Type header and the multipart body. The second test uses a port that was
 * just freed, so the connection fails and the callback gets "". Both tests block on get() and then
 * idle the main looper, because the callback result is only read after that point.
 */
package com.ralsazo.jfinalbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralsazo.jfinalbbs.api.util.UploadImageTask;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reply and topic uploads send their text fields and files under the map keys, and hand the body (or "" on failure) to the callback. */
@RunWith(RobolectricTestRunner.class)
public class UploadImageTaskTest {

	@Test
	public void sendsFieldsAndFilesByKeyAndReturnsTheBody() throws Exception {
		// A one-element array lets the handler lambda store the captured request while the local
		// variable stays effectively final.
		final String[] request = new String[1];
		// Port 0 makes the system choose a free port, and a backlog of 0 uses the default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/reply/appcreate", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Joining the header and the body with a newline lets the assertions check the
			// boundary prefix and the parts in one string.
			request[0] = exchange.getRequestHeaders().getFirst("Content-Type") + "\n" + body.toString("UTF-8");
			byte[] reply = "{\"code\":200}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			// The bytes are not a real image; they only need to show up unchanged in the file
			// part.
			File image = File.createTempFile("reply", ".png");
			try (FileOutputStream out = new FileOutputStream(image)) {
				out.write("PNGDATA".getBytes("UTF-8"));
			}
			Map<String, String> fields = new HashMap<>();
			fields.put("token", "t1");
			fields.put("content", "回复内容");
			Map<String, File> files = new HashMap<>();
			files.put("fileList0", image);
			final String[] result = new String[1];
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/reply/appcreate";
			UploadImageTask task = new UploadImageTask(RuntimeEnvironment.getApplication(), url, fields, files, body -> result[0] = body);
			task.execute();
			// get() waits for the background work, and idling the main looper then runs the
			// callback posted to the main thread.
			task.get();
			shadowOf(Looper.getMainLooper()).idle();

			assertEquals("{\"code\":200}", result[0]);
			assertTrue(request[0].startsWith("multipart/form-data; boundary="));
			// Each text field is sent as its own part under its map key, with a UTF-8 plain-text
			// header.
			assertTrue(request[0].contains("name=\"token\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\nt1\r\n"));
			assertTrue(request[0].contains("\r\n\r\n回复内容\r\n"));
			// A file part is named by its map key and keeps the file's own name.
			assertTrue(request[0].contains("name=\"fileList0\"; filename=\"" + image.getName() + "\""));
			assertTrue(request[0].contains("\r\n\r\nPNGDATA\r\n"));
		} finally {
			// Stopped with no delay inside finally, so the server is closed even when an assertion
			// fails.
			server.stop(0);
		}
	}

	@Test
	public void anUnreachableServerGivesAnEmptyBody() throws Exception {
		final String[] result = new String[1];
		// Binding and then closing the socket gives a port with nothing listening, so the upload's
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		UploadImageTask task = new UploadImageTask(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + port + "/api/topic/addPic",
				new HashMap<String, String>(), new HashMap<String, File>(), body -> result[0] = body);
		task.execute();
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", result[0]);
	}
}
