package com.ralsazo.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.XmppUtils;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.DNSResolver;
import org.jivesoftware.smack.util.dns.SRVRecord;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the chat's XMPP server for the tests, once per JVM: Debian's prosody with
 * stubs/prosody/prosody.cfg.lua (the domain ContansUtils.serverName and its "conference." component
 * on 127.0.0.1:5222, data and pid under target/prosody), in the foreground, stopped when the JVM ends.
 * Before it starts, prosodyctl makes an account for every user of the local server's store (table
 * "users": open_name, open_pwd, as user_udid.do hands them out) and every mechanic (table "mechanics":
 * open_name + "mech", the name the app chats with, and open_pwd), and the seed's friendships and
 * friend requests (tables "chat_friends", "chat_requests") are written into the users' rosters. Also connects a test's peer with plain Smack.
 */
public final class Xmpp {

	public static final String DOMAIN = ContansUtils.serverName;
	public static final String DOMAIN_SUFFIX = "@" + DOMAIN;
	private static final File DATA = new File("target/prosody");
	private static final String CONFIG = "stubs/prosody/prosody.cfg.lua";
	private static final String STARTED = "xmpp.started";

	private Xmpp() {
	}

	/** Starts the local server and prosody (once per JVM; every Robolectric sandbox shares it). */
	public static void start() {
		LocalServer.start();
		noSrvRecords();
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED) != null) {
				return;
			}
			try {
				launch();
			} catch (Exception e) {
				throw new IllegalStateException("prosody did not start (see target/prosody/prosody.log)", e);
			}
			System.setProperty(STARTED, "true");
		}
	}

	/**
	 * The host's DNS has no SRV record for the chat's domain: Smack then connects to the domain
	 * name itself, which stubs/hosts maps to 127.0.0.1 (so no DNS query leaves the machine).
	 */
	private static void noSrvRecords() {
		SmackConfiguration.getVersion();
		DNSUtil.setDNSResolver(new DNSResolver() {
			@Override
			public List<SRVRecord> lookupSRVRecords(String name) {
				return Collections.emptyList();
			}
		});
	}

	private static void launch() throws Exception {
		if (listening()) {
			throw new IllegalStateException("127.0.0.1:5222 is taken by another XMPP server (the system's prosody"
					+ " service? stop it: service prosody stop)");
		}
		deleteAll(DATA);
		DATA.mkdirs();
		for (JSONObject user : users()) {
			String name = user.optString("open_name");
			if (!name.isEmpty() && !user.optString("open_pwd").isEmpty()) {
				run("prosodyctl", "--config", CONFIG, "register", name, DOMAIN, user.optString("open_pwd"));
			}
		}
		for (JSONObject mech : table("mechanics")) {
			if (!mech.optString("open_pwd").isEmpty()) {
				run("prosodyctl", "--config", CONFIG, "register", mech.optString("open_name") + "mech", DOMAIN, mech.optString("open_pwd"));
			}
		}
		seedRosters();
		final Process prosody = new ProcessBuilder("prosody", "--config", CONFIG, "-F")
				.redirectErrorStream(true).redirectOutput(new File(DATA, "stdout.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			prosody.destroy();
			try {
				prosody.waitFor(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}));
		long end = System.currentTimeMillis() + 15000;
		while (!listening()) {
			if (!prosody.isAlive() || System.currentTimeMillis() > end) {
				throw new IllegalStateException("prosody is not listening on 5222");
			}
			Thread.sleep(100);
		}
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 5222), 500);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The seed's friendships ("chat_friends": user_id, friend_id, nickname: the user has the friend
	 * in the roster under the nickname, and the friend has agreed) and friend requests
	 * ("chat_requests": from_id asked user_id, no answer yet) written into prosody's roster store
	 * before it starts, in the form prosody keeps it (data/<host>/roster/<name>.dat).
	 */
	private static void seedRosters() throws Exception {
		Map<String, Map<String, String[]>> items = new TreeMap<String, Map<String, String[]>>();
		Map<String, List<String>> pending = new TreeMap<String, List<String>>();
		for (JSONObject f : table("chat_friends")) {
			JSONObject a = user(f.optString("user_id"));
			JSONObject b = user(f.optString("friend_id"));
			if (a != null && b != null) {
				// {to, from, name, ask}
				item(items, a, b)[0] = "to";
				item(items, a, b)[2] = f.optString("nickname");
				item(items, b, a)[1] = "from";
			}
		}
		for (JSONObject r : table("chat_requests")) {
			JSONObject to = user(r.optString("user_id"));
			JSONObject from = user(r.optString("from_id"));
			if (to != null && from != null) {
				pending.computeIfAbsent(to.optString("open_name"), k -> new ArrayList<String>()).add(jid(from));
				item(items, from, to)[3] = "subscribe";
			}
		}
		Set<String> names = new TreeSet<String>(items.keySet());
		names.addAll(pending.keySet());
		for (String name : names) {
			StringBuilder lua = new StringBuilder("return {\n\t[false] = {\n\t\t[\"version\"] = 1;\n\t\t[\"pending\"] = {\n");
			for (String jid : pending.getOrDefault(name, Collections.<String>emptyList())) {
				lua.append("\t\t\t[").append(lua(jid)).append("] = true;\n");
			}
			lua.append("\t\t};\n\t};\n");
			for (Map.Entry<String, String[]> e : items.getOrDefault(name, Collections.<String, String[]>emptyMap()).entrySet()) {
				String[] v = e.getValue();
				String sub = v[0] != null && v[1] != null ? "both" : v[0] != null ? "to" : v[1] != null ? "from" : "none";
				lua.append("\t[").append(lua(e.getKey())).append("] = {\n\t\t[\"groups\"] = {};\n")
						.append("\t\t[\"subscription\"] = ").append(lua(sub)).append(";\n");
				if (v[2] != null && !v[2].isEmpty()) {
					lua.append("\t\t[\"name\"] = ").append(lua(v[2])).append(";\n");
				}
				if (v[3] != null) {
					lua.append("\t\t[\"ask\"] = ").append(lua(v[3])).append(";\n");
				}
				lua.append("\t};\n");
			}
			lua.append("};\n");
			File file = new File(DATA, encode(DOMAIN) + "/roster/" + encode(name) + ".dat");
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), lua.toString().getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private static String[] item(Map<String, Map<String, String[]>> items, JSONObject owner, JSONObject contact) {
		return items.computeIfAbsent(owner.optString("open_name"), k -> new TreeMap<String, String[]>())
				.computeIfAbsent(jid(contact), k -> new String[4]);
	}

	private static String jid(JSONObject user) {
		return user.optString("open_name") + "@" + DOMAIN;
	}

	/** A Lua string literal: quotes and backslashes escaped, every byte past ASCII as \ddd. */
	private static String lua(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c == '"' || c == '\\') {
				sb.append('\\').append((char) c);
			} else if (c < 32 || c > 126) {
				sb.append('\\').append(c);
			} else {
				sb.append((char) c);
			}
		}
		return sb.append('"').toString();
	}

	/** Prosody's file names: every character but letters and digits as %xx. */
	private static String encode(String name) {
		StringBuilder sb = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append((char) c);
			} else {
				sb.append(String.format("%%%02x", c));
			}
		}
		return sb.toString();
	}

	/**
	 * Logs the user in through the mall's login (MallLogin), which asks the local server for the
	 * chat account (user_udid.do) and starts the chat service (XmppUtils.loginChat); runs that
	 * service from the intent the app started, until the app's chat is connected. A chat
	 * connection left by an earlier test is closed first, as a new start of the app would.
	 */
	public static void loginApp(String phone, String password) throws Exception {
		start();
		logoutApp();
		MallLogin.as(phone, password);
		Intent service;
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (service != null && !ChatService.class.getName().equals(service.getComponent().getClassName()));
		if (service == null) {
			throw new IllegalStateException("the login started no chat service");
		}
		Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
		if (!LocalServer.until(XmppUtils::isConnected)) {
			throw new IllegalStateException("the chat did not connect: " + XmppUtils.connStatus);
		}
	}

	/** Closes the app's chat connection, if any, and forgets it (as a fresh start of the app). */
	public static void logoutApp() {
		if (ChatService.conn != null) {
			ChatService.conn.disconnect();
		}
		ChatService.conn = null;
		ChatService.configBuilder = null;
		ChatService.roster = null;
		ChatService.chatManager = null;
		ChatService.MYXMPPJID = null;
		XmppUtils.registerConnect(null);
		XmppUtils.registerMsgCount(null);
		XmppUtils.isMultiport = false;
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
			// 之前测试留下的启动记录
		}
	}

	/**
	 * A test's peer: the chat user logged in with plain Smack (its roster accepts every
	 * subscription, Smack's default), connected as the app connects but without TLS.
	 */
	public static XMPPTCPConnection connect(String name, String password) throws Exception {
		return connect(name, password, "peer");
	}

	/** The same on the given resource (the app logs in on "phone"). */
	public static XMPPTCPConnection connect(String name, String password, String resource) throws Exception {
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName(DOMAIN).setHost(DOMAIN).setPort(5222).setResource(resource)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
		c.connect();
		c.login(name, password);
		return c;
	}

	private static List<JSONObject> users() throws Exception {
		return table("users");
	}

	private static JSONObject user(String id) throws Exception {
		for (JSONObject u : users()) {
			if (id.equals(u.optString("user_id"))) {
				return u;
			}
		}
		return null;
	}

	/** Copies of a table's rows from the local server's store. */
	private static List<JSONObject> table(String name) throws Exception {
		Class<?> store = Class.forName("stubserver.Store", true, ClassLoader.getSystemClassLoader());
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : (List<?>) store.getMethod("table", String.class).invoke(null, name)) {
			rows.add(new JSONObject(row.toString()));
		}
		return rows;
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DATA, "prosodyctl.log"))).start();
		if (!p.waitFor(30, TimeUnit.SECONDS) || p.exitValue() != 0) {
			throw new IllegalStateException(String.join(" ", command) + " failed");
		}
	}

	private static void deleteAll(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteAll(c);
			}
		}
		f.delete();
	}
}
