package stubserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The server's state, in memory: named tables of JSON rows, seeded at start from every
 * stubs/server/data/*.json (an object whose keys are table names and values arrays of rows; two
 * files may fill the same table), then changed only by the routes. Passwords are stored as the
 * app sends them: the SHA1 of the text, 40 lower-case hex digits. Nothing is written back.
 *
 * Tokens: table "tokens", rows {access_token, refresh_token, user_id, udid}; a new login of a user
 * from a device replaces that user's token for the device, so the old one stops working.
 */
public final class Store {

	private static final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private static final Map<String, Integer> lastIds = new HashMap<String, Integer>();
	private static final Map<String, List<JSONObject>> seeded = new HashMap<String, List<JSONObject>>();

	private Store() {
	}

	static void load(File dir) throws Exception {
		tables.clear();
		lastIds.clear();
		seeded.clear();
		File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
		Arrays.sort(files);
		for (File f : files) {
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			for (Iterator<String> it = seed.keys(); it.hasNext();) {
				String name = it.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(rows.getJSONObject(i));
				}
			}
		}
		for (Map.Entry<String, List<JSONObject>> t : tables.entrySet()) {
			seeded.put(t.getKey(), new ArrayList<JSONObject>(t.getValue()));
		}
	}

	/** A table's rows (the live list; empty when nothing filled it yet). */
	public static List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** The first row whose field, read as text, equals the value; null if none. */
	public static JSONObject find(String table, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JSONObject row : table(table)) {
			if (value.equals(row.optString(field, null))) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose field, read as text, equals the value. */
	public static List<JSONObject> all(String table, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (value != null && value.equals(row.optString(field, null))) {
				found.add(row);
			}
		}
		return found;
	}

	/**
	 * The next row's id: one more than the largest number the field has held, deleted rows'
	 * (seeded or new) included, so that no id is given out again (as a database's counter).
	 */
	public static synchronized int nextId(String table, String field) {
		int max = lastIds.getOrDefault(table + "." + field, 0);
		for (JSONObject row : table(table)) {
			max = Math.max(max, row.optInt(field));
		}
		for (JSONObject row : seeded.getOrDefault(table, new ArrayList<JSONObject>())) {
			max = Math.max(max, row.optInt(field));
		}
		lastIds.put(table + "." + field, max + 1);
		return max + 1;
	}

	/** One page of rows (page counted from the given first page number). */
	public static List<JSONObject> page(List<JSONObject> rows, int page, int size, int firstPage) {
		int from = Math.max(0, (page - firstPage) * size);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
	}

	/** A new token row for the user on the device, replacing the one it had there. */
	public static JSONObject issueToken(JSONObject user, String udid) throws Exception {
		String userId = user.optString("user_id");
		udid = udid == null ? "" : udid;
		for (Iterator<JSONObject> it = table("tokens").iterator(); it.hasNext();) {
			JSONObject t = it.next();
			if (userId.equals(t.optString("user_id")) && udid.equals(t.optString("udid"))) {
				it.remove();
			}
		}
		JSONObject token = new JSONObject();
		token.put("access_token", UUID.randomUUID().toString().replace("-", ""));
		token.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		token.put("user_id", userId);
		token.put("udid", udid);
		table("tokens").add(token);
		return token;
	}

	/** The user (table "users") an access token belongs to, or null. */
	public static JSONObject userByToken(String accessToken) {
		JSONObject token = find("tokens", "access_token", accessToken);
		return token == null ? null : find("users", "user_id", token.optString("user_id"));
	}
}
