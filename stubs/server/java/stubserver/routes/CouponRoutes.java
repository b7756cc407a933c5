package stubserver.routes;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Handler;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The coupon part's screens (seed: data/coupon.json): the coupon kinds one can exchange points for
 * (cp_types, with their price in points), each user's coupons (cp_coupons: status "1" unused,
 * "2" used; expired once expirationTime is past), point records (cp_points: a user's points are
 * their sum) and daily sign-ins (cp_signins, one a day, 5 points). Users are table "users"; the
 * calls name them by userId and carry no token the code sets (the coupon demo's login stores a
 * placeholder). Tied to the coupon part's own hosts, coupon-server.example and api.coupons.example.
 */
public class CouponRoutes implements Routes {

	private static final String[] HOSTS = {"coupon-server.example", "api.coupons.example"};
	private static final String Y = "/yangche3/youHuiQuanController/";
	private static final String J = "/yangche3/jiFenController/";
	private static final String Q = "/yangche3/qianDaoController/";
	/** Points a sign-in gives. */
	private static final int SIGN_IN_POINTS = 5;

	@Override
	public void register(Router router) {
		add(router, Y + "getYouhuiquanList.do", this::myCoupons);
		add(router, Y + "getUseableYouhuiquanList_new.do", this::useableCoupons);
		add(router, Y + "getYouhuiquanSum.do", this::couponSum);
		add(router, Y + "getYouhuiquanTypeList_new.do", this::couponTypes);
		add(router, Y + "useYouhuiquan.do", this::useCoupon);
		add(router, J + "getJiFenList.do", this::points);
		add(router, J + "convertYouhuiquan.do", this::convert);
		add(router, J + "getConsumeJiFen.do", this::consumePoints);
		add(router, Q + "getQianDaoFlag.do", this::signInFlag);
		add(router, Q + "userQianDao.do", this::signIn);
	}

	private static void add(Router router, String path, Handler handler) {
		for (String host : HOSTS) {
			router.add(host, path, handler);
		}
	}

	/** userId: all the user's coupons (the screen sorts out the valid ones). */
	private void myCoupons(Call call) throws Exception {
		JSONObject user = user(call);
		JSONArray list = new JSONArray();
		if (user != null) {
			for (JSONObject c : coupons(user)) {
				list.put(vo(c));
			}
		}
		call.json(reply(user, "get_youhuiquan_response", new JSONObject().put("youHuiQuanVO", list)));
	}

	/**
	 * userId, type (an order's kind; a coupon of type "0" fits every kind), price: the unused coupons
	 * still valid whose useLimit the price reaches, each with youhuiMoney (what it takes off the price).
	 */
	private void useableCoupons(Call call) throws Exception {
		JSONObject user = user(call);
		BigDecimal price = number(call.param("price"));
		JSONArray list = new JSONArray();
		if (user != null && price != null) {
			for (JSONObject c : coupons(user)) {
				JSONObject vo = vo(c);
				if (!usable(c) || !("0".equals(vo.optString("type")) || vo.optString("type").equals(call.param("type")))
						|| price.compareTo(number(vo.optString("useLimit", "0"))) < 0) {
					continue;
				}
				BigDecimal off;
				if ("0".equals(vo.optString("series_type"))) {
					off = number(vo.optString("denominationValue"));
				} else if ("1".equals(vo.optString("series_type"))) {
					off = price.multiply(BigDecimal.ONE.subtract(number(vo.optString("discount"))));
				} else {
					off = number(vo.optString("reduce"));
				}
				list.put(vo.put("youhuiMoney", off.min(price).setScale(2, RoundingMode.HALF_UP).toPlainString())
						.put("typeName", vo.optString("tab")));
			}
		}
		call.json(reply(user == null || price == null ? null : user, "get_useableyouhuiquan_response",
				new JSONObject().put("youHuiQuanVO", list)));
	}

	/** userId: how many unused, valid coupons the user holds. */
	private void couponSum(Call call) throws Exception {
		JSONObject user = user(call);
		int sum = 0;
		if (user != null) {
			for (JSONObject c : coupons(user)) {
				sum += usable(c) ? 1 : 0;
			}
		}
		call.json(reply(user, "get_youhuiquan_sum_response", new JSONObject().put("youHuiQuanSum", sum + "")));
	}

	/** The coupon kinds one can exchange points for. */
	private void couponTypes(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject t : Store.table("cp_types")) {
			JSONObject row = new JSONObject(t.toString());
			row.remove("points");
			list.put(row);
		}
		call.json(reply(user(call), "get_youhuiquantype_response", new JSONObject().put("youHuiQuanTypeVO", list)));
	}

	/** userId, youHuiQuanTypeId, youHuiQuanNum: pays the kind's points for that many coupons. */
	private void convert(Call call) throws Exception {
		JSONObject user = user(call);
		JSONObject type = Store.find("cp_types", "id", call.param("youHuiQuanTypeId"));
		String n = call.param("youHuiQuanNum", "1");
		int num = n.matches("\\d+") ? Integer.parseInt(n) : 0;
		String error = user == null ? "用户不存在" : type == null ? "优惠券不存在" : num < 1 ? "兑换数量有误"
				: sum(user) < type.optInt("points") * num ? "积分不足" : null;
		if (error == null) {
			String uid = user.optString("user_id");
			for (int i = 0; i < num; i++) {
				Store.table("cp_coupons").add(new JSONObject().put("youHuiQuanId", Store.nextId("cp_coupons", "youHuiQuanId") + "")
						.put("user_id", uid).put("type_id", type.optString("id")).put("createDate", LocalDate.now().toString())
						.put("expirationTime", LocalDate.now().plusDays(30).toString()).put("status", "1")
						.put("origin", "积分兑换"));
			}
			addPoints(uid, -type.optInt("points") * num, "兑换优惠券");
		}
		call.json(new JSONObject().put("description", error == null ? "兑换成功" : error)
				.put("convert_youhuiquan_response", new JSONObject().put("result", error == null ? "1" : "0")
						.put("consumeJiFen", error == null ? String.valueOf(type.optInt("points") * num) : "0")));
	}

	/** userId, youhuiquanId: marks the user's unused, valid coupon used. */
	private void useCoupon(Call call) throws Exception {
		JSONObject user = user(call);
		JSONObject c = Store.find("cp_coupons", "youHuiQuanId", call.param("youhuiquanId"));
		boolean ok = user != null && c != null && c.optString("user_id").equals(user.optString("user_id")) && usable(c);
		if (ok) {
			c.put("status", "2");
		}
		call.json(new JSONObject().put("description", ok ? "使用成功" : "优惠券不可用")
				.put("use_youhuiquan_response", new JSONObject().put("result", ok ? "1" : "0")));
	}

	/** userId, userType: the user's points, newest record first, and today's sign-in state. */
	private void points(Call call) throws Exception {
		JSONObject user = user(call);
		JSONObject response = new JSONObject().put("isQianDao", "N").put("jiFenSum", "0")
				.put("continuingQianDaoNum", "0").put("jiFenListVO", new JSONArray());
		if (user != null) {
			List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("cp_points", "user_id", user.optString("user_id")));
			rows.sort((a, b) -> b.optString("creatDate").compareTo(a.optString("creatDate")));
			JSONArray list = new JSONArray();
			for (JSONObject p : rows) {
				list.put(new JSONObject().put("score", p.optInt("score") + "").put("origin", p.optString("origin"))
						.put("creatDate", p.optString("creatDate")).put("type", p.optString("type"))
						.put("expirationTime", p.optString("expirationTime")));
			}
			response.put("isQianDao", signedOn(user, LocalDate.now()) ? "Y" : "N").put("jiFenSum", sum(user) + "")
					.put("continuingQianDaoNum", streak(user) + "").put("jiFenListVO", list);
		}
		call.json(reply(user, "get_jifen_list_response", response));
	}

	/** userId, moneyValue: one point for each whole yuan paid. */
	private void consumePoints(Call call) throws Exception {
		JSONObject user = user(call);
		BigDecimal money = number(call.param("moneyValue"));
		int points = money == null ? 0 : money.intValue();
		if (user != null && points > 0) {
			addPoints(user.optString("user_id"), points, "消费返积分");
		}
		call.json(new JSONObject().put("description", user == null ? "用户不存在" : points > 0 ? "" : "消费金额有误")
				.put("get_consumejifen_response", new JSONObject().put("result", user != null && points > 0 ? "1" : "0")
						.put("jifenValue", points + "")));
	}

	/** userId: whether the user may sign in here (flag "Y"), with the rule as reason. */
	private void signInFlag(Call call) throws Exception {
		JSONObject user = user(call);
		call.json(new JSONObject().put("description", "").put("get_qiandao_flag_response", new JSONObject()
				.put("flag", user == null ? "N" : "Y")
				.put("reason", user == null ? "用户不存在" : "每天签到可得" + SIGN_IN_POINTS + "积分")));
	}

	/** userId: today's sign-in, once a day. */
	private void signIn(Call call) throws Exception {
		JSONObject user = user(call);
		String error = user == null ? "用户不存在" : signedOn(user, LocalDate.now()) ? "今天已经签过到了" : null;
		if (error == null) {
			Store.table("cp_signins").add(new JSONObject().put("user_id", user.optString("user_id"))
					.put("date", LocalDate.now().toString()));
			addPoints(user.optString("user_id"), SIGN_IN_POINTS, "签到");
		}
		call.json(new JSONObject().put("description", error == null ? "签到成功" : error)
				.put("user_qiandao_response", new JSONObject().put("result", error == null ? "1" : "0")
						.put("continuingQianDaoNum", user == null ? "0" : streak(user) + "")
						.put("jifenValue", error == null ? SIGN_IN_POINTS : 0)));
	}

	// ---------- helpers ----------

	private static JSONObject user(Call call) {
		return Store.find("users", "user_id", call.param("userId"));
	}

	/** {description, name: response + result}: result "1", or "0" with 用户不存在 when there is no user. */
	private static JSONObject reply(JSONObject user, String name, JSONObject response) throws Exception {
		return new JSONObject().put("description", user == null ? "用户不存在" : "")
				.put(name, response.put("result", user == null ? "0" : "1"));
	}

	private static List<JSONObject> coupons(JSONObject user) {
		return Store.all("cp_coupons", "user_id", user.optString("user_id"));
	}

	private static boolean expired(JSONObject c) {
		return c.optString("expirationTime").compareTo(LocalDate.now().toString()) < 0;
	}

	private static boolean usable(JSONObject c) {
		return "1".equals(c.optString("status")) && !expired(c);
	}

	/** A coupon as the screens read it: the row with its kind's value, rules and picture. */
	private static JSONObject vo(JSONObject c) throws Exception {
		JSONObject t = Store.find("cp_types", "id", c.optString("type_id"));
		t = t == null ? new JSONObject() : t;
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(c.optString("expirationTime")));
		return new JSONObject().put("youHuiQuanId", c.optString("youHuiQuanId")).put("createDate", c.optString("createDate"))
				.put("expirationTime", c.optString("expirationTime")).put("status", c.optString("status"))
				.put("origin", c.optString("origin")).put("isExpira", expired(c) ? "Y" : "N")
				.put("remainDay", Math.max(days, 0) + "").put("denominationValue", t.optString("value"))
				.put("discount", t.optString("discount")).put("reduce", t.optString("reduce"))
				.put("series_type", t.optString("series_type")).put("type", t.optString("type"))
				.put("useLimit", t.optString("useLimit")).put("picUrl", t.optString("picUrlGet"))
				.put("info", t.optString("description")).put("tab", t.optString("tab"));
	}

	private static int sum(JSONObject user) {
		int sum = 0;
		for (JSONObject p : Store.all("cp_points", "user_id", user.optString("user_id"))) {
			sum += p.optInt("score");
		}
		return sum;
	}

	private static void addPoints(String userId, int score, String origin) throws Exception {
		Store.table("cp_points").add(new JSONObject().put("user_id", userId).put("score", score).put("origin", origin)
				.put("creatDate", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '))
				.put("type", score > 0 ? "1" : "2").put("expirationTime", LocalDate.now().plusYears(1).toString()));
	}

	private static boolean signedOn(JSONObject user, LocalDate day) {
		for (JSONObject s : Store.all("cp_signins", "user_id", user.optString("user_id"))) {
			if (day.toString().equals(s.optString("date"))) {
				return true;
			}
		}
		return false;
	}

	/** Days signed in one after another, up to today (or yesterday, when today is still open). */
	private static int streak(JSONObject user) {
		LocalDate day = LocalDate.now();
		if (!signedOn(user, day)) {
			day = day.minusDays(1);
		}
		int n = 0;
		while (signedOn(user, day)) {
			n++;
			day = day.minusDays(1);
		}
		return n;
	}

	private static BigDecimal number(String text) {
		try {
			return text == null ? null : new BigDecimal(text.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
