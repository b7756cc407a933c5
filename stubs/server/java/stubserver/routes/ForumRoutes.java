package stubserver.routes;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Handler;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The forum (seed: data/forum.json) on its hosts forum.example, bbs.example, bbs.forum.example and
 * bbs.sample.example: boards (sections), topics, replies, collections, likes, votes, reports,
 * letters and notifications, daily sign-in and gold, activities with their awards and the "Bole"
 * list. Forum users (table forum_users) log in with the mall user's id (SHA1), phone and password
 * (applogin) and get a token; the token or the forum user id in the call says who acts.
 * Replies carry "code" (200 = ok), "description" and "detail".
 */
public class ForumRoutes implements Routes {

	static final String[] HOSTS = {"forum.example", "bbs.example", "bbs.forum.example", "bbs.sample.example"};
	static final int SIGN_GOLD = 5;
	static final int TOPIC_GOLD = 10;
	static final int REPLY_GOLD = 2;

	@Override
	public void register(Router router) {
		on(router, "/api/section", this::sections);
		on(router, "/api/activity/getCurrentActivity", this::currentActivity);
		on(router, "/api/user/applogin", this::appLogin);
		on(router, "/api/user", this::user);
		on(router, "/api/user/scoreRanking", this::scoreRanking);
		on(router, "/api/index", this::index);
		on(router, "/api/topic/getTopicDetail", this::topicDetail);
		on(router, "/api/reply/getAllReplyByTopicIdPage", this::replies);
		on(router, "/api/collect", call -> collect(call, true));
		on(router, "/api/collect/delete", call -> collect(call, false));
		on(router, "/api/thumbsup", this::thumbsup);
		on(router, "/api/ballot/oneSafe", this::ballot);
		on(router, "/api/topic/applyGoodTopic", this::applyGood);
		on(router, "/api/topic/appCreate", this::createTopic);
		on(router, "/api/topic/addPic", this::addPic);
		on(router, "/api/topic/appEdit", this::editTopic);
		on(router, "/api/topic/forappTopicDelete", this::deleteTopic);
		on(router, "/api/topic/report", this::report);
		on(router, "/api/reply/appcreate", this::createReply);
		on(router, "/api/reply/delete", this::deleteReply);
		on(router, "/api/reply/createPrivateMessage", this::letter);
		on(router, "/api/topic/getTopicByUserIdPage", call -> userTopics(call, false));
		on(router, "/api/collect/getCollectByUserIdPage", call -> userTopics(call, true));
		on(router, "/api/notification/countNotReadReplyAndSystemNotify", this::countNotRead);
		on(router, "/api/notification/getAllReplyNotificationByUserIdPage", call -> notifications(call, "reply"));
		on(router, "/api/notification/getAllPrivateNotificationByUserIdPage", call -> notifications(call, "private"));
		on(router, "/api/notification/getAllSystemNotificationByUserIdPage", call -> notifications(call, "system"));
		on(router, "/api/notification", this::oldNotifications);
		on(router, "/api/mission/daily", this::signDaily);
		on(router, "/api/gold/goldPage", this::goldPage);
		on(router, "/api/gold/myGold", this::myGold);
		on(router, "/api/search/searchTopic", this::search);
		on(router, "/api/activity", this::activity);
		on(router, "/api/activity/getAllEndedActivityAward", this::endedActivities);
		on(router, "/api/activity/getAllWinnerAndEventawardByActivityId", this::awards);
		on(router, "/api/bole", this::bole);
		on(router, "/api/bole/topicByNum", this::boleByNum);
		on(router, "/upload/*", this::upload);
		on(router, "/mobile/*", this::page);
	}

	private static void on(Router router, String path, Handler handler) {
		for (String host : HOSTS) {
			router.add(host, path, handler);
		}
	}

	// ------ boards and the current activity ------

	/** Every board in display order, with its show_status (the app drops those with 0). */
	private void sections(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.table("sections"));
		rows.sort(Comparator.comparingInt(r -> r.optInt("display_index")));
		JSONArray detail = new JSONArray();
		for (JSONObject s : rows) {
			detail.put(new JSONObject(s.toString()));
		}
		call.json(ok(detail));
	}

	/** The activity whose dates hold today; code 404 when none does. */
	private void currentActivity(Call call) throws Exception {
		JSONObject a = current();
		if (a != null) {
			call.json(ok(new JSONObject().put("id", a.optString("id")).put("theme", a.optString("theme"))
					.put("term_name", a.optString("term_name"))));
			return;
		}
		call.json(fail(404, "当前没有活动"));
	}

	private static JSONObject current() {
		String today = LocalDate.now().toString();
		for (JSONObject a : Store.table("forum_activities")) {
			if (a.optString("start_date").compareTo(today) <= 0 && a.optString("end_date").compareTo(today) >= 0) {
				return a;
			}
		}
		return null;
	}

	// ------ users ------

	/**
	 * userid = SHA1 of the mall user's id, username = phone, password = SHA1 as the mall stores it.
	 * The mall user must exist with that password; its forum user is made on the first login.
	 */
	private void appLogin(Call call) throws Exception {
		JSONObject mall = null;
		for (JSONObject u : Store.table("users")) {
			if (sha1(u.optString("user_id")).equals(call.param("userid", ""))) {
				mall = u;
			}
		}
		if (mall == null || !mall.optString("password").equalsIgnoreCase(call.param("password", ""))) {
			call.json(fail(401, "用户名或密码错误"));
			return;
		}
		JSONObject user = Store.find("forum_users", "userid", call.param("userid"));
		if (user == null) {
			user = new JSONObject().put("id", String.valueOf(Store.nextId("forum_users", "id")))
					.put("userid", call.param("userid")).put("in_time", now()).put("score", 0).put("gender", "男")
					.put("address", "").put("signature", "");
			Store.table("forum_users").add(user);
		}
		user.put("username", call.param("username", mall.optString("phone_num")));
		user.put("nickname", iso(call.param("nickname", user.optString("nickname", mall.optString("user_name")))));
		user.put("avatar", call.param("avatar", user.optString("avatar")));
		user.put("token", UUID.randomUUID().toString().replace("-", ""));
		call.json(ok(userJson(user).put("token", user.optString("token"))));
	}

	/** A user's home: token (own) or id; counts, today's sign-in and the user. */
	private void user(Call call) throws Exception {
		JSONObject user = Store.find("forum_users", "id", call.param("id"));
		if (user == null) {
			user = byToken(call);
		}
		if (user == null) {
			call.json(fail(404, "用户不存在"));
			return;
		}
		String id = user.optString("id");
		call.json(ok(new JSONObject().put("collectCount", String.valueOf(Store.all("collects", "uid", id).size()))
				.put("topicCount", String.valueOf(topicsOf(id).size())).put("mission", signedToday(id))
				.put("sign_total", String.valueOf(Store.all("missions", "uid", id).size())).put("user", userJson(user))));
	}

	private void scoreRanking(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.table("forum_users"));
		rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("score")).reversed());
		JSONArray detail = new JSONArray();
		for (JSONObject u : rows) {
			detail.put(userJson(u));
		}
		call.json(ok(detail));
	}

	private static JSONObject userJson(JSONObject u) throws Exception {
		JSONObject j = new JSONObject();
		for (String f : new String[] {"in_time", "nickname", "open_id", "thirdlogin_type", "expire_time", "avatar", "url",
				"id", "username", "email", "mission", "address", "gender", "signature"}) {
			j.put(f, u.optString(f));
		}
		return j.put("score", u.optInt("score")).put("password", "").put("token", "");
	}

	private static JSONObject byToken(Call call) {
		String token = call.param("token");
		return token == null || token.isEmpty() ? null : Store.find("forum_users", "token", token);
	}

	private static String nickname(String uid) {
		JSONObject u = Store.find("forum_users", "id", uid);
		return u == null ? "" : u.optString("nickname");
	}

	private static String avatar(String uid) {
		JSONObject u = Store.find("forum_users", "id", uid);
		return u == null ? "" : u.optString("avatar");
	}

	// ------ topics ------

	/** The topics of a board (tab), newest first: p, size; a page as TopicListParse reads it. */
	private void index(Call call) throws Exception {
		String tab = iso(call.param("tab", ""));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : visibleTopics()) {
			if (tab.isEmpty() || tab.equals("null") || tab.equals(section(t).optString("tab"))) {
				rows.add(t);
			}
		}
		call.json(ok(page(rows, num(call.param("p"), 1), num(call.param("size"), 10))));
	}

	/** tid, id (the viewer, for thumbsup/iscollect/ballot); each read counts a view. */
	private void topicDetail(Call call) throws Exception {
		JSONObject t = topic(call.param("tid"));
		if (t == null) {
			call.json(fail(404, "帖子不存在或已被删除"));
			return;
		}
		t.put("view", t.optInt("view") + 1);
		String uid = call.param("id", "");
		JSONObject current = current();
		JSONObject s = section(t);
		call.json(ok(new JSONObject().put("shareurl", "http://share.example/forum/topic/" + t.optString("id") + ".html")
				.put("shareimgurl", "http://img.example/forum/share.png").put("sharecontent", t.optString("title"))
				.put("admitJoin", current != null && current.optString("id").equals(t.optString("activit_id")) ? "1" : "0")
				.put("s_id", t.optString("s_id")).put("s_name", s.optString("name"))
				.put("thumbsup", String.valueOf(has("thumbsups", uid, t)))
				.put("iscollect", String.valueOf(has("collects", uid, t)))
				.put("ballot", String.valueOf(has("ballots", uid, t))).put("topic", topicJson(t))));
	}

	/** Replies of a topic, oldest first, 10 a page. */
	private void replies(Call call) throws Exception {
		List<JSONObject> rows = Store.all("replies", "tid", call.param("tid"));
		JSONObject page = page(new ArrayList<JSONObject>(), 1, 10);
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.page(rows, num(call.param("page"), 1), 10, 1)) {
			list.put(replyJson(r));
		}
		call.json(ok(page.put("list", list).put("totalRow", rows.size())));
	}

	/** token, sid, title, content (HTML; its img srcs make the topic's image list); files fileList0..3 (the plain form). */
	private void createTopic(Call call) throws Exception {
		JSONObject user = byToken(call);
		if (user == null) {
			call.json(fail(401, "请先登录"));
			return;
		}
		JSONObject s = Store.find("sections", "id", call.param("sid"));
		if (s == null || s.optInt("show_status") == 2) {
			call.json(fail(400, "请选择版块"));
			return;
		}
		String title = call.param("title", "").trim();
		if (title.isEmpty() || call.param("content", "").trim().isEmpty()) {
			call.json(fail(400, "标题和内容不能为空"));
			return;
		}
		String content = call.param("content");
		for (int i = 0; i < 4; i++) {
			byte[] bytes = call.file("fileList" + i);
			if (bytes != null && bytes.length > 0) {
				content += "<img src=\"" + store(bytes, "topic") + "\">";
			}
		}
		String id = String.valueOf(Store.nextId("topics", "id"));
		JSONObject current = current();
		JSONObject t = new JSONObject().put("id", id).put("s_id", s.optInt("id")).put("title", title)
				.put("content", content).put("author_id", user.optString("id")).put("in_time", now())
				.put("modify_time", now()).put("show_status", 1).put("view", 0).put("good", 0).put("top", 0);
		if (s.optInt("id") == 1 && current != null) {
			t.put("activit_id", current.optString("id")).put("serial_number", String.valueOf(1000 + Integer.parseInt(id)));
		}
		Store.table("topics").add(0, t);
		String gold = addGold(user, TOPIC_GOLD, "发帖", "1", id, "");
		call.json(ok(new JSONObject().put("id", id).put("description_gold", gold).put("description", "发帖成功")));
	}

	/** token, fileList: stores the picture, detail = its URL. */
	private void addPic(Call call) throws Exception {
		if (byToken(call) == null) {
			call.json(fail(401, "请先登录"));
			return;
		}
		byte[] bytes = call.file("fileList");
		if (bytes == null || bytes.length == 0) {
			call.json(fail(400, "没有图片"));
			return;
		}
		call.json(ok(store(bytes, "topic")));
	}

	/** token (the author), tid, sid, title, content. */
	private void editTopic(Call call) throws Exception {
		JSONObject t = topic(call.param("tid"));
		JSONObject user = byToken(call);
		if (t == null || user == null || !user.optString("id").equals(t.optString("author_id"))) {
			call.json(fail(403, "只能修改自己的帖子"));
			return;
		}
		if (call.param("title", "").trim().isEmpty()) {
			call.json(fail(400, "标题不能为空"));
			return;
		}
		t.put("title", call.param("title")).put("content", call.param("content", "")).put("modify_time", now());
		if (Store.find("sections", "id", call.param("sid")) != null) {
			t.put("s_id", Integer.parseInt(call.param("sid")));
		}
		call.json(ok("修改成功"));
	}

	/** token (the author), tid: the topic, its replies and collections go. */
	private void deleteTopic(Call call) throws Exception {
		JSONObject t = topic(call.param("tid"));
		JSONObject user = byToken(call);
		if (t == null || user == null || !user.optString("id").equals(t.optString("author_id"))) {
			call.json(fail(403, "只能删除自己的帖子").put("detail", "只能删除自己的帖子"));
			return;
		}
		Store.table("topics").remove(t);
		for (String table : new String[] {"replies", "collects", "thumbsups", "ballots"}) {
			Store.table(table).removeIf(r -> t.optString("id").equals(r.optString("tid")));
		}
		call.json(ok("删除成功"));
	}

	/** topicId, userId: the author asks for "featured" once. */
	private void applyGood(Call call) throws Exception {
		JSONObject t = topic(call.param("topicId"));
		if (t == null || !t.optString("author_id").equals(call.param("userId"))) {
			call.json(new JSONObject().put("code", 403).put("description", "fail").put("detail", "只能申请自己的帖子"));
		} else if (t.optInt("good") == 1 || "1".equals(t.optString("apply_good"))) {
			call.json(new JSONObject().put("code", 400).put("description", "fail").put("detail", "已经申请过了"));
		} else {
			t.put("apply_good", "1");
			call.json(new JSONObject().put("code", 200).put("description", "success").put("detail", "申请成功，请等待审核"));
		}
	}

	/** tid, rid?, touid, fromuid, contents, reason (sent as ISO-8859-1 text). */
	private void report(Call call) throws Exception {
		if (Store.find("forum_users", "id", call.param("fromuid")) == null) {
			call.json(fail(401, "请先登录后再举报"));
			return;
		}
		if (topic(call.param("tid")) == null) {
			call.json(fail(404, "帖子不存在"));
			return;
		}
		Store.table("reports").add(new JSONObject().put("id", String.valueOf(Store.nextId("reports", "id")))
				.put("tid", call.param("tid")).put("rid", call.param("rid", "")).put("touid", call.param("touid", ""))
				.put("fromuid", call.param("fromuid")).put("contents", iso(call.param("contents", "")))
				.put("reason", iso(call.param("reason", ""))).put("in_time", now()));
		call.json(new JSONObject().put("code", 200).put("description", "success").put("detail", ""));
	}

	/** Topics whose title or content holds the text (content), optionally of one activity (aid): p. */
	private void search(Call call) throws Exception {
		String key = call.param("content", "").replace("%20", " ").trim();
		if (key.isEmpty()) {
			call.json(fail(400, "请输入搜索内容"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : visibleTopics()) {
			if ((t.optString("title").contains(key) || t.optString("content").contains(key))
					&& (call.param("aid", "").isEmpty() || call.param("aid").equals(t.optString("activit_id")))) {
				rows.add(t);
			}
		}
		call.json(ok(new JSONObject().put("page", page(rows, num(call.param("p"), 1), 10))));
	}

	/** userId's topics or collected topics, newest first: page, pageSize. */
	private void userTopics(Call call, boolean collected) throws Exception {
		String uid = call.param("userId", "");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		if (collected) {
			List<JSONObject> collects = new ArrayList<JSONObject>(Store.all("collects", "uid", uid));
			java.util.Collections.reverse(collects);
			for (JSONObject c : collects) {
				JSONObject t = topic(c.optString("tid"));
				if (t != null) {
					rows.add(t);
				}
			}
		} else {
			rows = topicsOf(uid);
		}
		call.json(ok(page(rows, num(call.param("page"), 1), num(call.param("pageSize"), 10))));
	}

	private static List<JSONObject> visibleTopics() {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : Store.table("topics")) {
			if (t.optInt("show_status") == 1) {
				rows.add(t);
			}
		}
		rows.sort(Comparator.comparingInt((JSONObject t) -> t.optInt("top")).thenComparingInt(t -> t.optInt("id")).reversed());
		return rows;
	}

	private static List<JSONObject> topicsOf(String uid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : visibleTopics()) {
			if (t.optString("author_id").equals(uid)) {
				rows.add(t);
			}
		}
		return rows;
	}

	private static JSONObject topic(String id) {
		return Store.find("topics", "id", id);
	}

	private static JSONObject section(JSONObject t) {
		JSONObject s = Store.find("sections", "id", t.optString("s_id"));
		return s == null ? new JSONObject() : s;
	}

	private static boolean has(String table, String uid, JSONObject t) {
		for (JSONObject r : Store.all(table, "tid", t.optString("id"))) {
			if (r.optString("uid").equals(uid)) {
				return true;
			}
		}
		return false;
	}

	/** Every topic key the screens read, counts worked out from the stored rows. */
	static JSONObject topicJson(JSONObject t) throws Exception {
		String id = t.optString("id");
		JSONObject s = section(t);
		JSONArray images = new JSONArray();
		Matcher m = Pattern.compile("<img[^>]*src=\"([^\"]+)\"").matcher(t.optString("content"));
		while (m.find()) {
			images.put(m.group(1));
		}
		return new JSONObject().put("id", id).put("title", t.optString("title")).put("content", t.optString("content"))
				.put("author_id", t.optString("author_id")).put("nickname", nickname(t.optString("author_id")))
				.put("avatar", avatar(t.optString("author_id"))).put("in_time", t.optString("in_time"))
				.put("modify_time", t.optString("modify_time")).put("display_time", t.optString("in_time"))
				.put("s_id", t.optInt("s_id")).put("tab", s.optString("tab")).put("sectionName", s.optString("name"))
				.put("reply_count", Store.all("replies", "tid", id).size()).put("view", t.optInt("view"))
				.put("good", t.optInt("good")).put("top", t.optInt("top")).put("show_status", t.optInt("show_status"))
				.put("reposted", 0).put("original_url", "").put("image", images.length() > 0 ? images.getString(0) : "")
				.put("imageList", images).put("vote_count", Store.all("thumbsups", "tid", id).size())
				.put("ballot_count", String.valueOf(Store.all("ballots", "tid", id).size()))
				.put("activit_id", t.optString("activit_id", "")).put("serial_number", t.optString("serial_number", ""))
				.put("apply_good", t.optString("apply_good", "0"));
	}

	/** A page as the forum's lists read it: list and the paging fields. */
	private static JSONObject page(List<JSONObject> rows, int p, int size) throws Exception {
		size = Math.max(1, size);
		int totalPage = Math.max(1, (rows.size() + size - 1) / size);
		JSONArray list = new JSONArray();
		for (JSONObject t : Store.page(rows, p, size, 1)) {
			list.put(t.has("title") ? topicJson(t) : t);
		}
		return new JSONObject().put("list", list).put("pageNumber", p).put("pageSize", size).put("totalRow", rows.size())
				.put("totalPage", totalPage).put("firstPage", p == 1).put("lastPage", p >= totalPage);
	}

	// ------ collect, like, vote ------

	/** token, tid: add or remove the collection; description "success". */
	private void collect(Call call, boolean add) throws Exception {
		JSONObject user = byToken(call);
		JSONObject t = topic(call.param("tid"));
		if (user == null || t == null) {
			call.json(fail(user == null ? 401 : 404, user == null ? "请先登录" : "帖子不存在"));
			return;
		}
		String uid = user.optString("id");
		Store.table("collects").removeIf(c -> uid.equals(c.optString("uid")) && t.optString("id").equals(c.optString("tid")));
		if (add) {
			Store.table("collects").add(new JSONObject().put("uid", uid).put("tid", t.optString("id")));
		}
		call.json(new JSONObject().put("code", 200).put("description", "success").put("detail", ""));
	}

	/** token, bbs_id: one like a user a topic. */
	private void thumbsup(Call call) throws Exception {
		JSONObject user = byToken(call);
		JSONObject t = topic(call.param("bbs_id"));
		if (user == null || t == null) {
			call.json(fail(user == null ? 401 : 404, user == null ? "请先登录" : "帖子不存在"));
		} else if (has("thumbsups", user.optString("id"), t)) {
			call.json(fail(400, "您已点赞过"));
		} else {
			Store.table("thumbsups").add(new JSONObject().put("uid", user.optString("id")).put("tid", t.optString("id")));
			call.json(ok(new JSONObject().put("description_gold", "").put("description", "点赞成功")));
		}
	}

	/** tid, uid: one vote a user an activity topic. */
	private void ballot(Call call) throws Exception {
		JSONObject user = Store.find("forum_users", "id", call.param("uid"));
		JSONObject t = topic(call.param("tid"));
		if (user == null || t == null || t.optString("serial_number", "").isEmpty()) {
			call.json(fail(user == null ? 401 : 404, user == null ? "请先登录" : "该帖子不能投票"));
		} else if (has("ballots", user.optString("id"), t)) {
			call.json(fail(400, "您已经投过票了"));
		} else {
			Store.table("ballots").add(new JSONObject().put("uid", user.optString("id")).put("tid", t.optString("id")));
			call.json(ok(new JSONObject().put("description_gold", "").put("description", "投票成功")));
		}
	}

	// ------ replies ------

	/** token, tid, content, quote?; files fileList0..3 when sent as multipart. */
	private void createReply(Call call) throws Exception {
		JSONObject user = byToken(call);
		JSONObject t = topic(call.param("tid"));
		if (user == null) {
			call.json(fail(401, "请先登录"));
			return;
		}
		if (t == null || call.param("content", "").trim().isEmpty()) {
			call.json(fail(t == null ? 404 : 400, t == null ? "帖子不存在" : "回复内容不能为空"));
			return;
		}
		JSONArray images = new JSONArray();
		for (int i = 0; i < 4; i++) {
			byte[] bytes = call.file("fileList" + i);
			if (bytes != null && bytes.length > 0) {
				images.put(store(bytes, "reply"));
			}
		}
		String id = String.valueOf(Store.nextId("replies", "id"));
		JSONObject quote = Store.find("replies", "id", call.param("quote"));
		JSONObject r = new JSONObject().put("id", id).put("tid", t.optString("id")).put("author_id", user.optString("id"))
				.put("content", call.param("content")).put("quote", quote == null ? "" : quote.optString("id"))
				.put("in_time", now()).put("imageurl", images);
		Store.table("replies").add(r);
		String to = quote == null ? t.optString("author_id") : quote.optString("author_id");
		if (!to.equals(user.optString("id"))) {
			notify(to, "reply", user.optString("id"), t, id, r.optString("content"), quote == null ? "" : quote.optString("content"));
			Store.table("notifications").get(Store.table("notifications").size() - 1).put("message",
					quote == null ? "回复了你的帖子" : "引用了你的回复");
		}
		String gold = addGold(user, REPLY_GOLD, "回帖", "2", t.optString("id"), id);
		call.json(ok(new JSONObject().put("description_gold", gold).put("description", "回复成功")));
	}

	/** token (the reply's author), id. */
	private void deleteReply(Call call) throws Exception {
		JSONObject user = byToken(call);
		JSONObject r = Store.find("replies", "id", call.param("id"));
		if (r == null || user == null || !user.optString("id").equals(r.optString("author_id"))) {
			call.json(fail(403, "只能删除自己的回复"));
			return;
		}
		Store.table("replies").remove(r);
		call.json(ok("删除成功"));
	}

	private static JSONObject replyJson(JSONObject r) throws Exception {
		JSONObject quote = Store.find("replies", "id", r.optString("quote"));
		JSONObject j = new JSONObject().put("id", r.optString("id")).put("tid", r.optString("tid"))
				.put("content", r.optString("content")).put("author_id", r.optString("author_id"))
				.put("nickname", nickname(r.optString("author_id"))).put("avatar", avatar(r.optString("author_id")))
				.put("in_time", r.optString("in_time")).put("quote", quote == null ? "" : quote.optString("id"));
		JSONArray images = r.optJSONArray("imageurl");
		j.put("imageurl", images == null || images.length() == 0 ? (Object) "null" : images);
		if (quote == null) {
			return j.put("quote_content", "").put("quote_author_nickname", "").put("quote_imageurl", "null");
		}
		JSONArray quoteImages = quote.optJSONArray("imageurl");
		return j.put("quote_content", quote.optString("content"))
				.put("quote_author_nickname", nickname(quote.optString("author_id")))
				.put("quote_imageurl", quoteImages == null || quoteImages.length() == 0 ? (Object) "null" : quoteImages);
	}

	// ------ letters and notifications ------

	/** userId, toUserId, sendcontent: a private letter, kept as the receiver's notification. */
	private void letter(Call call) throws Exception {
		JSONObject from = Store.find("forum_users", "id", call.param("userId"));
		JSONObject to = Store.find("forum_users", "id", call.param("toUserId"));
		if (from == null) {
			call.json(fail(401, "请先登录"));
		} else if (to == null) {
			call.json(fail(404, "用户不存在"));
		} else if (call.param("sendcontent", "").trim().isEmpty()) {
			call.json(fail(400, "私信内容不能为空"));
		} else {
			notify(to.optString("id"), "private", from.optString("id"), null, "", call.param("sendcontent"), "");
			call.json(ok("私信发送成功"));
		}
	}

	private static void notify(String to, String type, String from, JSONObject t, String rid, String content, String quote)
			throws Exception {
		Store.table("notifications").add(new JSONObject().put("id", String.valueOf(Store.nextId("notifications", "id")))
				.put("author_id", to).put("type", type).put("from_author_id", from).put("tid", t == null ? "" : t.optString("id"))
				.put("title", t == null ? "" : t.optString("title")).put("rid", rid).put("content", content)
				.put("quote_content", quote).put("message", content).put("read", 0).put("in_time", now()));
	}

	/** token: the user's unread reply and system notifications. */
	private void countNotRead(Call call) throws Exception {
		JSONObject user = byToken(call);
		int n = 0;
		if (user != null) {
			for (JSONObject m : Store.all("notifications", "author_id", user.optString("id"))) {
				if (m.optInt("read") == 0 && !"private".equals(m.optString("type"))) {
					n++;
				}
			}
		}
		call.json(ok(n));
	}

	/** userId, page, pagesize: one kind, newest first; what is listed counts as read afterwards. */
	private void notifications(Call call, String type) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : Store.all("notifications", "author_id", call.param("userId"))) {
			if (type.equals(m.optString("type"))) {
				rows.add(0, m);
			}
		}
		int size = num(call.param("pagesize"), 10);
		JSONObject page = page(new ArrayList<JSONObject>(), num(call.param("page"), 1), size);
		JSONArray list = new JSONArray();
		List<JSONObject> shown = Store.page(rows, num(call.param("page"), 1), size, 1);
		for (JSONObject m : shown) {
			list.put(notificationJson(m));
		}
		int totalPage = Math.max(1, (rows.size() + size - 1) / size);
		call.json(ok(page.put("list", list).put("totalRow", rows.size()).put("totalPage", totalPage)
				.put("lastPage", num(call.param("page"), 1) >= totalPage)));
		for (JSONObject m : shown) {
			m.put("read", 1);
		}
	}

	/** token, p, size: the unread ones, and a page of those already read; all count as read afterwards. */
	private void oldNotifications(Call call) throws Exception {
		JSONObject user = byToken(call);
		if (user == null) {
			call.json(fail(401, "请先登录"));
			return;
		}
		JSONArray unread = new JSONArray();
		List<JSONObject> read = new ArrayList<JSONObject>();
		List<JSONObject> mine = Store.all("notifications", "author_id", user.optString("id"));
		for (JSONObject m : mine) {
			if (m.optInt("read") == 0) {
				unread.put(notificationJson(m));
			} else {
				read.add(0, notificationJson(m));
			}
		}
		JSONObject old = page(new ArrayList<JSONObject>(), 1, 1);
		int p = num(call.param("p"), 1);
		int size = num(call.param("size"), 20);
		JSONArray list = new JSONArray();
		for (JSONObject m : Store.page(read, p, size, 1)) {
			list.put(m);
		}
		int totalPage = Math.max(1, (read.size() + size - 1) / size);
		old.put("list", list).put("pageNumber", p).put("pageSize", size).put("totalRow", read.size())
				.put("totalPage", totalPage).put("firstPage", p == 1).put("lastPage", p >= totalPage);
		call.json(ok(new JSONObject().put("notifications", unread).put("oldMessages", old)));
		for (JSONObject m : mine) {
			m.put("read", 1);
		}
	}

	/** A letter or a notice carries its sender as author_id; a notice names the sender in from_author_id. */
	private static JSONObject notificationJson(JSONObject m) throws Exception {
		String from = m.optString("from_author_id"), type = m.optString("type");
		return new JSONObject().put("id", m.optString("id")).put("read", m.optInt("read"))
				.put("in_time", m.optString("in_time")).put("content", m.optString("content"))
				.put("quote_content", m.optString("quote_content")).put("message", m.optString("message"))
				.put("from_author_id", "system".equals(type) ? nickname(from) : from).put("nickname", nickname(from))
				.put("avatar", avatar(from)).put("author_id", "reply".equals(type) ? m.optString("author_id") : from)
				.put("rid", m.optString("rid")).put("tid", m.optString("tid")).put("title", m.optString("title"));
	}

	// ------ sign-in and gold ------

	/** id: once a day, SIGN_GOLD coins. */
	private void signDaily(Call call) throws Exception {
		JSONObject user = Store.find("forum_users", "id", call.param("id"));
		if (user == null) {
			call.json(fail(401, "请先登录"));
		} else if (signedToday(user.optString("id"))) {
			call.json(fail(400, "今天已经签到过了"));
		} else {
			Store.table("missions").add(new JSONObject().put("uid", user.optString("id")).put("date", LocalDate.now().toString()));
			String gold = addGold(user, SIGN_GOLD, "每日签到", "0", "", "");
			call.json(ok(new JSONObject().put("description_gold", gold).put("description", "签到成功")
					.put("gold_total", String.valueOf(user.optInt("score")))
					.put("sign_total", String.valueOf(Store.all("missions", "uid", user.optString("id")).size()))));
		}
	}

	/** id, p, size: the user's coin records, newest first. */
	private void goldPage(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("gold", "uid", call.param("id")));
		java.util.Collections.reverse(rows);
		JSONObject page = page(new ArrayList<JSONObject>(), 1, 1);
		JSONArray list = new JSONArray();
		for (JSONObject g : Store.page(rows, num(call.param("p"), 1), num(call.param("size"), 20), 1)) {
			list.put(new JSONObject(g.toString()));
		}
		call.json(ok(page.put("list", list).put("totalRow", rows.size())));
	}

	/** id: today's sign-in, days signed, coins. */
	private void myGold(Call call) throws Exception {
		JSONObject user = Store.find("forum_users", "id", call.param("id"));
		if (user == null) {
			call.json(fail(401, "请先登录"));
			return;
		}
		call.json(ok(new JSONObject().put("mission", signedToday(user.optString("id")))
				.put("sign_total", Store.all("missions", "uid", user.optString("id")).size())
				.put("gold_total", user.optInt("score"))));
	}

	private static boolean signedToday(String uid) {
		String today = LocalDate.now().toString();
		for (JSONObject m : Store.all("missions", "uid", uid)) {
			if (today.equals(m.optString("date"))) {
				return true;
			}
		}
		return false;
	}

	/** Adds the coins to the user and a record; returns the reward text the app animates. */
	private static String addGold(JSONObject user, int num, String operate, String type, String tid, String rid)
			throws Exception {
		user.put("score", user.optInt("score") + num);
		Store.table("gold").add(new JSONObject().put("id", String.valueOf(Store.nextId("gold", "id")))
				.put("uid", user.optString("id")).put("date", now()).put("operate", operate).put("num", num)
				.put("op_type", type).put("tid", tid).put("rid", rid));
		return operate + "成功，获得<font color=\"#ff9900\">" + num + "</font>金币";
	}

	// ------ activities, honor wall, Bole ------

	/** id, p: an activity's banner and its topics. */
	private void activity(Call call) throws Exception {
		JSONObject a = Store.find("forum_activities", "id", call.param("id"));
		if (a == null) {
			call.json(fail(404, "活动不存在"));
			return;
		}
		call.json(ok(new JSONObject().put("activtyimg", a.optString("activtyimg")).put("app_img", a.optString("app_img"))
				.put("activityurl", a.optString("activityurl")).put("shareUrl", a.optString("shareUrl"))
				.put("pagetopic", page(activityTopics(a.optString("id")), num(call.param("p"), 1), 10))));
	}

	private static List<JSONObject> activityTopics(String aid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : visibleTopics()) {
			if (aid.equals(t.optString("activit_id"))) {
				rows.add(t);
			}
		}
		return rows;
	}

	/** The activities that have ended, newest first. */
	private void endedActivities(Call call) throws Exception {
		String today = LocalDate.now().toString();
		JSONArray detail = new JSONArray();
		for (JSONObject a : Store.table("forum_activities")) {
			if (a.optString("end_date").compareTo(today) < 0) {
				detail.put(new JSONObject().put("id", a.optString("id")).put("term_name", a.optString("term_name"))
						.put("theme", a.optString("theme")).put("activeHonorWallContent", a.optString("activeHonorWallContent"))
						.put("displayWinnerPhoto", a.optBoolean("displayWinnerPhoto")));
			}
		}
		call.json(ok(detail));
	}

	/** activityId: its awards with the winning topics and their authors. */
	private void awards(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject w : Store.all("forum_awards", "activity_id", call.param("activityId"))) {
			JSONObject t = topic(w.optString("tid"));
			String uid = t == null ? "" : t.optString("author_id");
			list.put(new JSONObject().put("award_name", w.optString("award_name")).put("tid", w.optString("tid"))
					.put("title", t == null ? "" : t.optString("title")).put("nickname", nickname(uid)).put("avatar", avatar(uid)));
		}
		call.json(ok(new JSONObject().put("eventAwardlist", list)));
	}

	/** aid, p, size, uid: the activity's topics ranked by likes, with the rules. */
	private void bole(Call call) throws Exception {
		JSONObject a = Store.find("forum_activities", "id", call.param("aid"));
		if (a == null) {
			call.json(fail(404, "当前没有伯乐奖活动"));
			return;
		}
		List<JSONObject> rows = activityTopics(a.optString("id"));
		rows.sort(Comparator.comparingInt((JSONObject t) -> Store.all("thumbsups", "tid", t.optString("id")).size()).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject t : Store.page(rows, num(call.param("p"), 1), num(call.param("size"), 20), 1)) {
			list.put(boleJson(t, call.param("uid", "")));
		}
		call.json(ok(new JSONObject().put("boleGold", a.optString("boleGold")).put("theme", a.optString("theme"))
				.put("text", a.optString("text")).put("ruleHtml", a.optString("ruleHtml"))
				.put("page", new JSONObject().put("list", list).put("totalRow", rows.size()))));
	}

	/** aid, num: the activity topic with that serial number. */
	private void boleByNum(Call call) throws Exception {
		for (JSONObject t : activityTopics(call.param("aid", ""))) {
			if (t.optString("serial_number").equals(call.param("num", "").trim())) {
				call.json(ok(boleJson(t, "")));
				return;
			}
		}
		call.json(fail(404, "没有找到编号为" + call.param("num", "") + "的帖子"));
	}

	private static JSONObject boleJson(JSONObject t, String uid) throws Exception {
		JSONObject j = topicJson(t);
		return new JSONObject().put("id", j.getString("id")).put("title", j.getString("title"))
				.put("activit_id", j.getString("activit_id")).put("s_id", j.getString("s_id"))
				.put("author_id", j.getString("author_id")).put("nickname", j.getString("nickname"))
				.put("avatar", j.getString("avatar")).put("image", j.getString("image")).put("one_img", j.getString("image"))
				.put("bole_count", String.valueOf(j.getInt("vote_count"))).put("bole_flag", String.valueOf(has("thumbsups", uid, t)));
	}

	// ------ pictures and pages ------

	private static String store(byte[] bytes, String kind) throws Exception {
		String path = "/upload/" + kind + "/" + UUID.randomUUID().toString().replace("-", "") + ".png";
		Store.table("forum_uploads").add(new JSONObject().put("path", path).put("bytes", Base64.getEncoder().encodeToString(bytes)));
		return "http://bbs.example" + path;
	}

	/** An uploaded picture as it was sent. */
	private void upload(Call call) throws Exception {
		JSONObject row = Store.find("forum_uploads", "path", call.path());
		if (row == null) {
			call.json(404, fail(404, "图片不存在"));
			return;
		}
		call.send(200, "image/png", Base64.getDecoder().decode(row.optString("bytes")));
	}

	/** The forum's help pages, as short HTML naming the page. */
	private void page(Call call) throws Exception {
		String name = call.param("pageFileName", call.path().substring(call.path().lastIndexOf('/') + 1));
		// The page holds only the requested file name under a fixed title and heading. The forum's
		// own help pages carry actual help text.
		String html = "<html><head><title>论坛帮助</title></head><body><h3>论坛帮助</h3><p>" + name + "</p></body></html>";
		call.send(200, "text/html", html.getBytes(StandardCharsets.UTF_8));
	}

	// ------ helpers ------

	private static JSONObject ok(Object detail) throws Exception {
		return new JSONObject().put("code", 200).put("description", "success").put("detail", detail);
	}

	private static JSONObject fail(int code, String description) throws Exception {
		return new JSONObject().put("code", code).put("description", description).put("detail", "");
	}

	private static int num(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/** Text the app sent as UTF-8 bytes read as ISO-8859-1 (nickname, report): back to the text. */
	private static String iso(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) > 0xff) {
				return s;
			}
		}
		return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	static String sha1(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
