package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Path to handler, for any method. A path may be tied to one host where two hosts share it with
 * different meanings; a path ending in "*" takes every path that starts with the rest. A path
 * registered twice (by two parts) stops the start with both owners named.
 */
public final class Router {

	private final Map<String, Handler> routes = new HashMap<String, Handler>();
	private final Map<String, String> owners = new HashMap<String, String>();
	String owner = "";

	/** The path on every host. */
	public void add(String path, Handler handler) {
		add("", path, handler);
	}

	/** The path on one host only (no port). */
	public void add(String host, String path, Handler handler) {
		String key = host + " " + path;
		if (routes.containsKey(key)) {
			throw new IllegalStateException("path " + key.trim() + " registered by " + owners.get(key) + " and " + owner);
		}
		routes.put(key, handler);
		owners.put(key, owner);
	}

	Handler find(String host, String path) {
		Handler h = routes.get(host + " " + path);
		if (h == null) {
			h = routes.get(" " + path);
		}
		if (h == null) {
			String best = null;
			for (String key : routes.keySet()) {
				if (key.endsWith("*") && (key.startsWith(host + " ") || key.startsWith(" "))) {
					String prefix = key.substring(key.indexOf(' ') + 1, key.length() - 1);
					if (path.startsWith(prefix) && (best == null || prefix.length() > best.length() - best.indexOf(' ') - 2)) {
						best = key;
					}
				}
			}
			h = best == null ? null : routes.get(best);
		}
		return h;
	}
}
