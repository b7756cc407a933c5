package stubserver.routes;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The chat's account, friend list, friend requests, search, contact matching and picture upload
 * (seed: data/chat.json, tables "chat_friends": user_id, friend_id and the nickname the user gave,
 * and "chat_requests": user_id asked by from_id; the people themselves are rows of "users", with
 * their chat name and password open_name, open_pwd).
 *
 * The friendships live in the XMPP server (prosody, stubs/prosody) too: the app adds, agrees,
 * rejects and deletes only there, with presence stanzas. So before answering, a user's rows are
 * brought up to date from prosody's roster store for that user, when prosody has one (its data
 * under the directory named by the setting xmpp.data, default target/prosody): every roster item
 * with a subscription (to, from, both) is a friend, every pending subscription a request.
 */
public class ChatRoutes implements Routes {

	/** A car owner's entry in the list (a mechanic would be another type). */
	private static final int TYPE_USER = 1;

	private static final String DOMAIN = "msg.chat-server.example";

	@Override
	public void register(Router router) {
		router.add("/yangche3/user/user_udid.do", this::openAccount);
		router.add("/yangche3/openfire/private/friends_list", call -> people(call, "chat_friends", "friend_id"));
		router.add("/yangche3/openfire/private/add_self_list", call -> people(call, "chat_requests", "from_id"));
		router.add("/yangche3/openfire/private/search_openfireuser", this::search);
		router.add("/yangche3/openfire/private/recommend_friend", this::recommend);
		router.add("/yangche3/openfire/private/openfireinfopic", this::uploadPictures);
		router.add("/yangche3/openfire/pic/*", this::picture);
		router.add("/yangchemechoauth2/oauth/token", this::mechToken);
		router.add("/yangchemechoauth2/system/uid_mechid_ofpwd", this::mechId);
	}

	/**
	 * The mechanic's password login (com.garderen.LoginActivity; table "mechanics": mc_id,
	 * phone_num, password as SHA1 hex): username, password, login_type 1 → access_token,
	 * refresh_token, token_type, expires_in, scope; a wrong one → response{result 0}, description.
	 */
	private void mechToken(Call call) throws Exception {
		JSONObject mech = mechanic(call.param("username"), call.param("password"));
		if (mech == null) {
			call.json(new JSONObject().put("description", "用户名或密码错误").put("response", new JSONObject().put("result", 0)));
			return;
		}
		JSONObject token = Store.issueToken(new JSONObject().put("user_id", "mech" + mech.optString("mc_id")), call.param("udid"));
		call.json(new JSONObject().put("access_token", token.optString("access_token"))
				.put("refresh_token", token.optString("refresh_token")).put("token_type", "bearer")
				.put("expires_in", "7200").put("scope", "read,write"));
	}

	/** phone_num, password (SHA1), type 0 → response{result 1, idopenfire{id: the mechanic's mc_id}}. */
	private void mechId(Call call) throws Exception {
		JSONObject mech = mechanic(call.param("phone_num"), call.param("password"));
		call.json(new JSONObject().put("describetion", mech == null ? "用户名或密码错误" : "").put("response",
				new JSONObject().put("result", mech == null ? 0 : 1)
						.put("idopenfire", new JSONObject().put("id", mech == null ? 0 : mech.optInt("mc_id")))));
	}

	private static JSONObject mechanic(String phone, String password) {
		JSONObject mech = Store.find("mechanics", "phone_num", phone);
		return mech != null && mech.optString("password").equalsIgnoreCase(password == null ? "" : password) ? mech : null;
	}

	/** Token-guarded: user_id → the user's chat account, response{result "1", open_name, open_pwd}. */
	private void openAccount(Call call) throws Exception {
		JSONObject user = tokenUser(call);
		if (user == null) {
			return;
		}
		call.json(new JSONObject().put("describetion", "").put("response", new JSONObject().put("result", "1")
				.put("open_name", user.optString("open_name")).put("open_pwd", user.optString("open_pwd"))));
	}

	/**
	 * Token-guarded: user_id (the token's own user), user_num (its chat name), phone_num: the
	 * users the table ties to it, as friends_list[]{type, name, nickname, photo, userNum, phone_num}.
	 */
	private void people(Call call, String table, String other) throws Exception {
		JSONObject user = tokenUser(call);
		if (user == null) {
			return;
		}
		syncRoster(user);
		JSONArray list = new JSONArray();
		for (JSONObject f : Store.all(table, "user_id", user.optString("user_id"))) {
			JSONObject friend = Store.find("users", "user_id", f.optString(other));
			if (friend != null) {
				list.put(person(friend).put("nickname", f.optString("nickname")));
			}
		}
		call.json(new JSONObject().put("describetion", "").put("response",
				new JSONObject().put("result", 1).put("friends_list", list)));
	}

	/** Token-guarded: friend_phone_num (11 digits), user_id → userInfo_list[] of the users with that phone. */
	private void search(Call call) throws Exception {
		JSONObject user = tokenUser(call);
		if (user == null) {
			return;
		}
		String phone = call.param("friend_phone_num", "");
		if (!phone.matches("\\d{11}")) {
			call.json(new JSONObject().put("describetion", "手机号码格式不正确")
					.put("response", new JSONObject().put("result", 0)));
			return;
		}
		syncRoster(user);
		JSONArray list = new JSONArray();
		for (JSONObject u : Store.all("users", "phone_num", phone)) {
			list.put(related(user, u));
		}
		call.json(new JSONObject().put("describetion", "").put("response",
				new JSONObject().put("result", 1).put("userInfo_list", list)));
	}

	/**
	 * Token-guarded POST: phone_nums (comma list of SHA-1 hex of the phone book's numbers),
	 * phone_num, user_id → userInfo_list[] of the users whose phone is among them.
	 */
	private void recommend(Call call) throws Exception {
		JSONObject user = tokenUser(call);
		if (user == null) {
			return;
		}
		Set<String> hashes = new HashSet<String>();
		for (String h : call.param("phone_nums", "").split(",")) {
			hashes.add(h.trim().toLowerCase());
		}
		syncRoster(user);
		JSONArray list = new JSONArray();
		for (JSONObject u : Store.table("users")) {
			if (!u.optString("phone_num").isEmpty() && hashes.contains(sha1(u.optString("phone_num")))) {
				list.put(related(user, u));
			}
		}
		call.json(new JSONObject().put("describetion", "").put("response",
				new JSONObject().put("result", 1).put("userInfo_list", list)));
	}

	/**
	 * Token-guarded multipart upload (query: openfirename, user_id, access_token): each file is
	 * stored (table "chat_pictures") → result 1, images[] their addresses, in the order sent; no
	 * file or another user's token → result 0.
	 */
	private void uploadPictures(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id")) || call.files().isEmpty()) {
			call.json(new JSONObject().put("result", 0));
			return;
		}
		List<String> names = new ArrayList<String>(call.files().keySet());
		names.sort((a, b) -> a.length() != b.length() ? a.length() - b.length() : a.compareTo(b));
		JSONArray images = new JSONArray();
		for (String name : names) {
			int id = Store.nextId("chat_pictures", "id");
			String url = "http://api.example:8080/yangche3/openfire/pic/" + id + ".jpg";
			Store.table("chat_pictures").add(new JSONObject().put("id", id).put("user_id", user.optString("user_id"))
					.put("url", url).put("size", call.files().get(name).length));
			PICTURES.put(id, call.files().get(name));
			images.put(url);
		}
		call.json(new JSONObject().put("result", 1).put("images", images));
	}

	private static final Map<Integer, byte[]> PICTURES = new java.util.concurrent.ConcurrentHashMap<Integer, byte[]>();

	/** A picture uploaded above, by its address. */
	private void picture(Call call) throws Exception {
		String name = call.path().substring(call.path().lastIndexOf('/') + 1).replace(".jpg", "");
		byte[] bytes = name.matches("\\d+") ? PICTURES.get(Integer.valueOf(name)) : null;
		if (bytes == null) {
			call.text(404, "no such picture");
		} else {
			call.send(200, "image/jpeg", bytes);
		}
	}

	/** The token's own user, or null after answering 401 (a missing token or another user's id). */
	private static JSONObject tokenUser(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id"))) {
			call.json(401, new JSONObject().put("error", "invalid_token"));
			return null;
		}
		return user;
	}

	private static JSONObject person(JSONObject u) throws Exception {
		return new JSONObject().put("type", TYPE_USER).put("name", u.optString("user_name"))
				.put("photo", u.optString("photo")).put("userNum", u.optString("open_name"))
				.put("phone_num", u.optString("phone_num"));
	}

	/** The person with relationship 1 when the user already counts them as a friend, else 0. */
	private static JSONObject related(JSONObject user, JSONObject u) throws Exception {
		boolean friend = false;
		for (JSONObject f : Store.all("chat_friends", "user_id", user.optString("user_id"))) {
			friend |= f.optString("friend_id").equals(u.optString("user_id"));
		}
		return person(u).put("relationship", friend ? 1 : 0);
	}

	/**
	 * The user's rows from prosody's roster store (target/prosody/<host>/roster/<name>.dat, a Lua
	 * table: one entry per contact with its "subscription" and "name", and under [false] the
	 * "pending" subscriptions), when prosody keeps one for the user.
	 */
	private static void syncRoster(JSONObject user) throws Exception {
		File file = new File(System.getProperty("xmpp.data", "target/prosody"),
				encode(DOMAIN) + "/roster/" + encode(user.optString("open_name")) + ".dat");
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
		} catch (IOException e) {
			return;
		}
		String userId = user.optString("user_id");
		List<JSONObject> friends = new ArrayList<JSONObject>();
		List<JSONObject> requests = new ArrayList<JSONObject>();
		String contact = null;
		String subscription = null;
		String name = "";
		boolean pending = false;
		for (String line : lines) {
			String t = line.trim();
			if (line.startsWith("\t[false]")) {
				contact = null;
			} else if (line.startsWith("\t[\"")) {
				contact = lua(t.substring(1, t.indexOf("\"] =") + 1));
				subscription = null;
				name = "";
			} else if (line.startsWith("\t\t[\"pending\"]")) {
				pending = true;
			} else if (pending && line.startsWith("\t\t\t[\"")) {
				JSONObject from = userOf(lua(t.substring(1, t.indexOf("\"] =") + 1)));
				if (from != null) {
					requests.add(new JSONObject().put("user_id", userId).put("from_id", from.optString("user_id")));
				}
			} else if (line.startsWith("\t\t}")) {
				pending = false;
			} else if (contact != null && line.startsWith("\t\t[\"subscription\"] =")) {
				subscription = lua(t.substring(t.indexOf('=') + 1, t.length() - 1));
			} else if (contact != null && line.startsWith("\t\t[\"name\"] =")) {
				name = lua(t.substring(t.indexOf('=') + 1, t.length() - 1));
			} else if (contact != null && line.startsWith("\t}")) {
				JSONObject friend = userOf(contact);
				if (friend != null && subscription != null && !"none".equals(subscription)) {
					friends.add(new JSONObject().put("user_id", userId).put("friend_id", friend.optString("user_id"))
							.put("nickname", name));
				}
				contact = null;
			}
		}
		replace("chat_friends", userId, friends);
		replace("chat_requests", userId, requests);
	}

	private static void replace(String table, String userId, List<JSONObject> rows) {
		synchronized (Store.table(table)) {
			for (Iterator<JSONObject> it = Store.table(table).iterator(); it.hasNext();) {
				if (userId.equals(it.next().optString("user_id"))) {
					it.remove();
				}
			}
			Store.table(table).addAll(rows);
		}
	}

	/** The user whose chat name is the bare JID's local part on this domain, or null. */
	private static JSONObject userOf(String jid) {
		int at = jid.indexOf('@');
		return at < 0 || !jid.substring(at + 1).equals(DOMAIN) ? null
				: Store.find("users", "open_name", jid.substring(0, at));
	}

	/** A Lua string literal as prosody writes it ("..." with \ddd byte escapes) → text. */
	private static String lua(String literal) {
		String s = literal.trim();
		if (s.startsWith("\"") && s.endsWith("\"")) {
			s = s.substring(1, s.length() - 1);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				char n = s.charAt(++i);
				if (Character.isDigit(n)) {
					int j = i;
					while (j < s.length() && j < i + 3 && Character.isDigit(s.charAt(j))) {
						j++;
					}
					out.write(Integer.parseInt(s.substring(i, j)));
					i = j - 1;
				} else {
					out.write(n == 'n' ? '\n' : n == 't' ? '\t' : n);
				}
			} else {
				out.write(c);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Prosody's file names: every character but letters and digits as %xx. */
	private static String encode(String name) {
		StringBuilder sb = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			char c = (char) (b & 0xff);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("%%%02x", b & 0xff));
			}
		}
		return sb.toString();
	}

	private static String sha1(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
