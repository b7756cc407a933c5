package stubserver.routes;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The consult part (seed: data/consult.json): questions by category (consult_questions), their
 * answers (consult_answers, images as URLs this class serves), likes (consult_supports, one per
 * user and answer), adoptions (the question's adopt_answer_id and solved), reports
 * (consult_reports) and the consult profile of a user (consult_profiles; names and pictures from
 * table users). Writes carry the access_token of the user_id they name; another or none gets 401.
 * All paths are under P = /yangche3/service/customer/private.
 */
public class ConsultRoutes implements Routes {

	private static final String P = "/yangche3/service/customer/private";
	private static final String UPLOADS = "/consult/upload/";
	/** Uploaded answer images by file name, served on img.appserver.example (the seeded pictures as MallRoutes.image). */
	private static final Map<String, byte[]> images = new ConcurrentHashMap<String, byte[]>();

	@Override
	public void register(Router router) {
		router.add(P + "/question_list.do", this::questionList);
		router.add(P + "/question_detail.do", this::questionDetail);
		router.add(P + "/answer_list", this::answerList);
		router.add(P + "/answer_question", this::answerQuestion);
		router.add(P + "/support_answer", this::supportAnswer);
		router.add(P + "/adopt_answer", this::adoptAnswer);
		router.add(P + "/delete_answer.do", this::deleteAnswer);
		router.add("/yangche3/private/insertUserReport.do", this::report);
		router.add(P + "/user_info_detail", this::userInfo);
		router.add(P + "/my_info_detail", this::userInfo);
		router.add(P + "/user_ask_question_list", this::askedList);
		router.add(P + "/user_answer_question_list", this::answeredList);
		router.add(P + "/delete_question.do", this::deleteQuestion);
		router.add(P + "/search_answer", this::search);
		router.add(P + "/question/question_index", call -> index(call, false));
		router.add(P + "/question/unsolved_question_index", call -> index(call, true));
		router.add(P + "/question/unsolved_question_list.do", this::unsolvedList);
		router.add("img.appserver.example", UPLOADS + "*", this::image);
		router.add("img.appserver.example", "/consult/*", MallRoutes::image);
	}

	// ---------- lists ----------

	/** classification_id, current_page (from 1), count (10), sort_type: 2 solved only, 3 open only; newest first. */
	private void questionList(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String sort = call.param("sort_type", "1");
		for (JSONObject q : newest(Store.all("consult_questions", "classification_id", call.param("classification_id")))) {
			if ("2".equals(sort) && !solved(q) || "3".equals(sort) && solved(q)) {
				continue;
			}
			rows.add(q);
		}
		JSONArray lists = new JSONArray();
		for (JSONObject q : page(call, rows)) {
			JSONObject user = user(q.optString("user_id"));
			lists.put(brief(q).put("time", q.optString("time"))
					.put("user", new JSONObject().put("user_id", q.optInt("user_id"))
							.put("user_name", user.optString("user_name")).put("pic_url", user.optString("photo")))
					.put("answer_count", answers(q).size() + "").put("answer_number", answers(q).size() + ""));
		}
		call.json(ok(new JSONObject().put("lists", lists)));
	}

	/** Open questions of a category, newest first: lists[]{id, text, time, answer_number}. */
	private void unsolvedList(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : newest(Store.all("consult_questions", "classification_id", call.param("classification_id")))) {
			if (!solved(q)) {
				rows.add(q);
			}
		}
		JSONArray lists = new JSONArray();
		for (JSONObject q : page(call, rows)) {
			lists.put(new JSONObject().put("id", q.optInt("id")).put("text", q.optString("text"))
					.put("time", q.optString("time")).put("answer_number", answers(q).size() + ""));
		}
		call.json(ok(new JSONObject().put("lists", lists)));
	}

	/** The newest question (or open question) of each category that has one. */
	private void index(Call call, boolean openOnly) throws Exception {
		Map<String, JSONObject> first = new LinkedHashMap<String, JSONObject>();
		for (JSONObject q : newest(Store.table("consult_questions"))) {
			if (!(openOnly && solved(q)) && !first.containsKey(q.optString("classification_id"))) {
				first.put(q.optString("classification_id"), q);
			}
		}
		JSONArray lists = new JSONArray();
		for (JSONObject q : first.values()) {
			lists.put(brief(q));
		}
		call.json(ok(new JSONObject().put("lists", lists)));
	}

	/** keyword (in a question's text or one of its answers), count, current_page: lists[]. */
	private void search(Call call) throws Exception {
		String keyword = call.param("keyword", "").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : newest(Store.table("consult_questions"))) {
			boolean hit = !keyword.isEmpty() && q.optString("text").contains(keyword);
			for (JSONObject a : answers(q)) {
				hit |= !keyword.isEmpty() && a.optString("text").contains(keyword);
			}
			if (hit) {
				rows.add(q);
			}
		}
		JSONArray lists = new JSONArray();
		for (JSONObject q : page(call, rows)) {
			lists.put(brief(q));
		}
		call.json(ok(new JSONObject().put("lists", lists)));
	}

	/** userId: the questions the user asked, newest first (ask_questions[]). */
	private void askedList(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject q : page(call, newest(Store.all("consult_questions", "user_id", call.param("userId"))))) {
			list.put(brief(q));
		}
		call.json(ok(new JSONObject().put("ask_questions", list)));
	}

	/** userId: the questions the user answered, newest first (answer_questions[]). */
	private void answeredList(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : newest(Store.table("consult_questions"))) {
			for (JSONObject a : answers(q)) {
				if (a.optString("user_id").equals(call.param("userId"))) {
					rows.add(q);
					break;
				}
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject q : page(call, rows)) {
			list.put(brief(q));
		}
		call.json(ok(new JSONObject().put("answer_questions", list)));
	}

	// ---------- one question ----------

	/** question_id: the question with its asker; 404 for an unknown id. */
	private void questionDetail(Call call) throws Exception {
		JSONObject q = Store.find("consult_questions", "id", call.param("question_id"));
		if (q == null) {
			call.json(404, new JSONObject().put("description", "问题不存在"));
			return;
		}
		JSONObject user = user(q.optString("user_id"));
		JSONObject response = question(q).put("car_series", q.optString("car_series"))
				.put("answer_number", answers(q).size() + "")
				.put("user", new JSONObject().put("id", q.optLong("user_id"))
						.put("nick_name", user.optString("user_name")).put("pic_url", user.optString("photo")));
		call.json(new JSONObject().put("description", "").put("response", response));
	}

	/**
	 * question_id, user_id (the viewer, for is_support), current_page, count: the question, the
	 * adopted answer ({} when none) and one page of the other answers, oldest first.
	 */
	private void answerList(Call call) throws Exception {
		JSONObject q = Store.find("consult_questions", "id", call.param("question_id"));
		if (q == null) {
			call.json(404, new JSONObject().put("description", "问题不存在"));
			return;
		}
		JSONObject asker = user(q.optString("user_id"));
		JSONObject question = question(q).put("user", new JSONObject().put("id", q.optLong("user_id"))
				.put("nick_name", asker.optString("user_name")).put("anwser_type", type(q.optString("user_id")))
				.put("pic_url", asker.optString("photo")));
		String viewer = call.param("user_id", "");
		JSONObject adopted = new JSONObject();
		List<JSONObject> others = new ArrayList<JSONObject>();
		for (JSONObject a : answers(q)) {
			if (a.optString("id").equals(q.optString("adopt_answer_id"))) {
				adopted = answer(a, viewer);
				adopted.put("answer_type", type(a.optString("user_id")));
			} else {
				others.add(a);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject a : Store.page(others, call.param("current_page", "1").matches("\\d+")
				? Integer.parseInt(call.param("current_page", "1")) : 1, count(call), 1)) {
			list.put(answer(a, viewer));
		}
		call.json(ok(new JSONObject().put("question", question).put("car_series", q.optString("car_series"))
				.put("adopt_answer", adopted).put("answer", list)));
	}

	// ---------- writes ----------

	/**
	 * user_id (the token's), question_id, text, and up to four image files fileList0..3 (multipart):
	 * a new answer. Not on one's own or a solved question, nor with an empty text.
	 */
	private void answerQuestion(Call call) throws Exception {
		JSONObject user = writer(call);
		if (user == null) {
			return;
		}
		JSONObject q = Store.find("consult_questions", "id", call.param("question_id"));
		String text = call.param("text", "").trim();
		String error = q == null ? "问题不存在"
				: text.isEmpty() ? "回答内容不能为空"
				: q.optString("user_id").equals(user.optString("user_id")) ? "不能回答自己的问题"
				: solved(q) ? "问题已解决" : null;
		if (error != null) {
			// responseCode: what the picture upload's reply reader takes for an error
			call.json(new JSONObject().put("status", 1).put("responseCode", 1).put("description", error)
					.put("response", new JSONObject().put("result", 0)));
			return;
		}
		int id = Store.nextId("consult_answers", "id");
		JSONArray urls = new JSONArray();
		for (int i = 0; i < 4; i++) {
			byte[] bytes = call.file("fileList" + i);
			if (bytes != null) {
				String name = id + "_" + i + ".png";
				images.put(name, bytes);
				urls.put("http://img.appserver.example" + UPLOADS + name);
			}
		}
		Store.table("consult_answers").add(new JSONObject().put("id", id).put("question_id", q.optInt("id"))
				.put("user_id", user.optString("user_id")).put("text", text).put("time", now())
				.put("images", urls).put("favor_number", 0));
		YangcheRoutes.addPoints(user.optString("user_id"), 5, "回答奖励");
		call.json(new JSONObject().put("status", 0).put("description", "回答成功")
				.put("response", new JSONObject().put("point", "5")));
	}

	/** user_id (the token's), answer_id: one like per user and answer, not on one's own answer. */
	private void supportAnswer(Call call) throws Exception {
		JSONObject user = writer(call);
		if (user == null) {
			return;
		}
		String uid = user.optString("user_id");
		JSONObject a = Store.find("consult_answers", "id", call.param("answer_id"));
		String error = a == null ? "回答不存在"
				: a.optString("user_id").equals(uid) ? "不能赞自己的回答"
				: liked(a.optString("id"), uid) ? "已经赞过了" : null;
		if (error == null) {
			Store.table("consult_supports").add(new JSONObject().put("answer_id", a.optString("id")).put("user_id", uid));
			a.put("favor_number", a.optInt("favor_number") + 1);
		}
		call.json(result(error == null ? "点赞成功" : error, error == null ? 1 : 0));
	}

	/** user_id (the token's, the asker), question_id, answer_id (one of its answers): solves the question. */
	private void adoptAnswer(Call call) throws Exception {
		JSONObject user = writer(call);
		if (user == null) {
			return;
		}
		JSONObject q = Store.find("consult_questions", "id", call.param("question_id"));
		JSONObject a = Store.find("consult_answers", "id", call.param("answer_id"));
		String error = q == null || a == null || !a.optString("question_id").equals(q.optString("id")) ? "回答不存在"
				: !q.optString("user_id").equals(user.optString("user_id")) ? "只有提问者可以采纳"
				: solved(q) ? "问题已解决" : null;
		if (error == null) {
			q.put("solved", "1").put("adopt_answer_id", a.optString("id"));
		}
		call.json(result(error == null ? "采纳成功" : error, error == null ? 1 : 0));
	}

	/** user_id (the token's), answer_id: removes one's own answer (and its likes). */
	private void deleteAnswer(Call call) throws Exception {
		JSONObject user = writer(call);
		if (user == null) {
			return;
		}
		JSONObject a = Store.find("consult_answers", "id", call.param("answer_id"));
		boolean own = a != null && a.optString("user_id").equals(user.optString("user_id"));
		if (own) {
			Store.table("consult_answers").remove(a);
			Store.table("consult_supports").removeAll(Store.all("consult_supports", "answer_id", a.optString("id")));
			JSONObject q = Store.find("consult_questions", "id", a.optString("question_id"));
			if (q != null && a.optString("id").equals(q.optString("adopt_answer_id"))) {
				q.put("adopt_answer_id", "");
			}
		}
		call.json(result(own ? "删除成功" : "删除失败", own ? 1 : 0));
	}

	/** user_id (the token's), question_id: removes one's own question with its answers. */
	private void deleteQuestion(Call call) throws Exception {
		JSONObject user = writer(call);
		if (user == null) {
			return;
		}
		JSONObject q = Store.find("consult_questions", "id", call.param("question_id"));
		boolean own = q != null && q.optString("user_id").equals(user.optString("user_id"));
		if (own) {
			Store.table("consult_questions").remove(q);
			Store.table("consult_answers").removeAll(answers(q));
		}
		call.json(result(own ? "删除成功" : "删除失败", own ? 1 : 0));
	}

	/**
	 * classification_id (reason 1..5), reporter_id, reporteded_id, Id (question or answer id), type
	 * (1 question, 2 answer), text (reason 5): report "1" stored, "0" refused, "2" already reported.
	 */
	private void report(Call call) throws Exception {
		String reporter = call.param("reporter_id", "");
		String reason = call.param("classification_id", "");
		String type = call.param("type", "");
		JSONObject target = "1".equals(type) ? Store.find("consult_questions", "id", call.param("Id"))
				: "2".equals(type) ? Store.find("consult_answers", "id", call.param("Id")) : null;
		String report;
		if (reporter.isEmpty() || target == null || !reason.matches("[1-5]")
				|| "5".equals(reason) && call.param("text", "").trim().isEmpty()) {
			report = "0";
		} else {
			report = "1";
			for (JSONObject r : Store.all("consult_reports", "reporter_id", reporter)) {
				if (r.optString("Id").equals(call.param("Id")) && r.optString("type").equals(type)) {
					report = "2";
				}
			}
			if ("1".equals(report)) {
				Store.table("consult_reports").add(new JSONObject().put("reporter_id", reporter)
						.put("reporteder_id", call.param("reporteder_id", "")).put("Id", call.param("Id"))
						.put("type", type).put("classification_id", reason).put("text", call.param("text", "")));
			}
		}
		call.json(new JSONObject().put("report", report));
	}

	// ---------- users ----------

	/** userId: the consult profile; mechanic is a JSON text for a technician, else "". */
	private void userInfo(Call call) throws Exception {
		String id = call.param("userId", "");
		JSONObject user = Store.find("users", "user_id", id);
		JSONObject profile = Store.find("consult_profiles", "user_id", id);
		if (user == null) {
			call.json(new JSONObject().put("description", "用户不存在").put("response",
					new JSONObject().put("mechanic", "").put("id", 0).put("nick_name", "").put("pic_url", "")
							.put("rank", "").put("area", "")));
			return;
		}
		profile = profile == null ? new JSONObject() : profile;
		String mechanic = "";
		if (profile.optInt("answer_type") == 1) {
			mechanic = new JSONObject().put("mc_id", user.optInt("user_id")).put("name", user.optString("user_name"))
					.put("pic_url", user.optString("photo")).put("rank", profile.optString("rank"))
					.put("area", profile.optString("area")).toString();
		}
		call.json(new JSONObject().put("description", "").put("response", new JSONObject().put("mechanic", mechanic)
				.put("id", user.optInt("user_id")).put("nick_name", user.optString("user_name"))
				.put("pic_url", user.optString("photo")).put("rank", profile.optString("rank"))
				.put("area", profile.optString("area"))));
	}

	/** An uploaded answer image. */
	private void image(Call call) throws Exception {
		byte[] bytes = images.get(call.path().substring(UPLOADS.length()));
		if (bytes == null) {
			call.text(404, "no such image");
		} else {
			call.send(200, "image/png", bytes);
		}
	}

	// ---------- helpers ----------

	/** The user whose token the call carries, if it is the user_id it names; else replies 401 and gives null. */
	private static JSONObject writer(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id"))) {
			call.json(401, new JSONObject().put("error", "invalid_token"));
			return null;
		}
		return user;
	}

	private static JSONObject ok(JSONObject response) throws Exception {
		return new JSONObject().put("status", 0).put("description", "").put("response", response);
	}

	private static JSONObject result(String description, int result) throws Exception {
		return new JSONObject().put("description", description).put("response", new JSONObject().put("result", result));
	}

	/** The fields every question list row carries: id, classification_id, text, car_brand, car_series. */
	private static JSONObject brief(JSONObject q) throws Exception {
		return new JSONObject().put("id", q.optInt("id")).put("classification_id", q.optInt("classification_id"))
				.put("text", q.optString("text")).put("car_brand", q.optString("car_brand"))
				.put("car_series", q.optString("car_series"));
	}

	private static JSONObject question(JSONObject q) throws Exception {
		return new JSONObject().put("id", q.optLong("id")).put("classification_id", q.optInt("classification_id"))
				.put("text", q.optString("text")).put("detail", q.optString("detail")).put("time", q.optString("time"))
				.put("solved", solved(q) ? "1" : "0");
	}

	private static JSONObject answer(JSONObject a, String viewer) throws Exception {
		JSONObject user = user(a.optString("user_id"));
		JSONArray images = a.optJSONArray("images");
		return new JSONObject().put("id", a.optLong("id")).put("favor_number", a.optInt("favor_number"))
				.put("images", images == null ? new JSONArray() : images).put("time", a.optString("time"))
				.put("text", a.optString("text")).put("is_support", liked(a.optString("id"), viewer) ? 1 : 0)
				.put("user", new JSONObject().put("id", a.optLong("user_id")).put("nick_name", user.optString("user_name"))
						.put("phone_number", user.optString("phone_num")).put("answer_type", type(a.optString("user_id")))
						.put("pic_url", user.optString("photo")));
	}

	/** 1 for a technician, 0 for a user. */
	private static int type(String userId) {
		JSONObject profile = Store.find("consult_profiles", "user_id", userId);
		return profile == null ? 0 : profile.optInt("answer_type");
	}

	private static JSONObject user(String userId) {
		JSONObject user = Store.find("users", "user_id", userId);
		return user == null ? new JSONObject() : user;
	}

	private static boolean solved(JSONObject q) {
		return "1".equals(q.optString("solved"));
	}

	private static boolean liked(String answerId, String userId) {
		for (JSONObject s : Store.all("consult_supports", "answer_id", answerId)) {
			if (s.optString("user_id").equals(userId)) {
				return true;
			}
		}
		return false;
	}

	/** A question's answers, oldest first. */
	private static List<JSONObject> answers(JSONObject q) {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("consult_answers", "question_id", q.optString("id")));
		rows.sort((a, b) -> a.optString("time").compareTo(b.optString("time")) != 0
				? a.optString("time").compareTo(b.optString("time")) : a.optInt("id") - b.optInt("id"));
		return rows;
	}

	/** Newest first (time, then id). */
	private static List<JSONObject> newest(List<JSONObject> rows) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		sorted.sort((a, b) -> b.optString("time").compareTo(a.optString("time")) != 0
				? b.optString("time").compareTo(a.optString("time")) : b.optInt("id") - a.optInt("id"));
		return sorted;
	}

	private static int count(Call call) {
		String c = call.param("count", "10");
		return c.matches("\\d+") && Integer.parseInt(c) > 0 ? Integer.parseInt(c) : 10;
	}

	/** One page by current_page (from 1) and count (10 when not sent). */
	private static List<JSONObject> page(Call call, List<JSONObject> rows) {
		String p = call.param("current_page", "1");
		return Store.page(rows, p.matches("\\d+") ? Integer.parseInt(p) : 1, count(call), 1);
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
