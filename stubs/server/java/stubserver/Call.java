package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One request and its reply. Parameters come from the query string and from a form or multipart
 * body, decoded as UTF-8, in the order sent. Replies carry no charset in Content-Type: the app's
 * helpers read the body as ISO-8859-1 and re-decode it as UTF-8, which gives back the UTF-8 text.
 */
public final class Call {

	private final HttpExchange exchange;
	private final int port;
	private final String host;
	private final byte[] body;
	private final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	private boolean replied;

	Call(HttpExchange exchange, int port) throws Exception {
		this.exchange = exchange;
		this.port = port;
		String h = exchange.getRequestHeaders().getFirst("Host");
		h = h == null ? "" : h.toLowerCase();
		this.host = h.contains(":") ? h.substring(0, h.indexOf(':')) : h;
		try (InputStream in = exchange.getRequestBody()) {
			this.body = in.readAllBytes();
		}
		form(exchange.getRequestURI().getRawQuery());
		String type = header("Content-Type");
		type = type == null ? "" : type;
		if (type.startsWith("multipart/form-data")) {
			multipart(type.substring(type.indexOf("boundary=") + 9));
		} else if (!type.startsWith("application/json")) {
			form(new String(body, StandardCharsets.ISO_8859_1));
		}
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	/** The Host header's name, lower case, without the port. */
	public String host() {
		return host;
	}

	public int port() {
		return port;
	}

	public boolean https() {
		return port == 443 || port == 8443;
	}

	public String path() {
		return exchange.getRequestURI().getPath();
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** The body as sent, as UTF-8 text. */
	public String body() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The first value of a parameter, or null. */
	public String param(String name) {
		List<String> values = params.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/** The first value of a parameter, or the default when it is absent or empty. */
	public String param(String name, String otherwise) {
		String v = param(name);
		return v == null || v.isEmpty() ? otherwise : v;
	}

	public Map<String, List<String>> params() {
		return params;
	}

	/** An uploaded file's bytes by its form field name, or null. */
	public byte[] file(String name) {
		return files.get(name);
	}

	public Map<String, byte[]> files() {
		return files;
	}

	/**
	 * The user whose access_token (or the mall's oauth_token, with oauthId = its user_id) the call
	 * carries, or null.
	 */
	public JSONObject user() {
		String token = param("access_token", param("oauth_token"));
		JSONObject user = token == null ? null : Store.userByToken(token);
		String oauthId = param("oauthId");
		return user == null || oauthId == null || oauthId.equals(user.optString("user_id")) ? user : null;
	}

	public void json(JSONObject reply) throws Exception {
		json(200, reply);
	}

	public void json(int status, JSONObject reply) throws Exception {
		send(status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	public void text(int status, String text) {
		try {
			send(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void send(int status, String contentType, byte[] bytes) throws Exception {
		replied = true;
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
	}

	boolean replied() {
		return replied;
	}

	private void form(String text) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			add(name, value);
		}
	}

	private void add(String name, String value) {
		List<String> values = params.get(name);
		if (values == null) {
			values = new ArrayList<String>();
			params.put(name, values);
		}
		values.add(value);
	}

	// Byte-for-byte through ISO-8859-1, so file contents stay as sent.
	private void multipart(String boundary) {
		if (boundary.startsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String content = part.substring(split + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String name = attribute(head, "name");
			if (name == null) {
				continue;
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (attribute(head, "filename") != null) {
				files.put(name, bytes);
				add(name, attribute(head, "filename"));
			} else {
				add(name, new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	private static String attribute(String head, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

}
