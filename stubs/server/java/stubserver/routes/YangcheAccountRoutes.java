package stubserver.routes;

import static stubserver.routes.YangcheRoutes.now;
import static stubserver.routes.YangcheRoutes.owner;
import static stubserver.routes.YangcheRoutes.reply;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The car service's account screens (seed: data/yangche-account.json; the users, cars, mechanics,
 * follows and coupons tables are data/yangche.json's and others'):
 * the user's cars ("cust_cars": delete, add from a car model, edit, one default car a user);
 * followed mechanics ("attentions", as MechanicDetailActivity's follow stores them); points
 * ("yangche_points", a user's points are their sum) and their exchange for a coupon kind
 * ("yangche_coupon_types", each with its price in points) that becomes one of the user's
 * "yangche_coupons"; the coupons one can claim ("yangche_coupon_rules", a number left each), a
 * claimed one also a row of "yangche_coupons", on the mall host the mall's login stores as base_url;
 * register, forgotten password (a checked phone code lets find_pwd.do set the new password), the
 * stand-alone app's logout, password, phone, platform call ("platform_calls": 5 called, 6 the
 * platform assigning a mechanic once the status is polled, -1 cancelled) and ad ("yangche_ads").
 */
public class YangcheAccountRoutes implements Routes {

	private static final String U = "/yangche3/user/", P = "/yangche3/service/customer/private/";
	/** The host of the mall's base_url (LoginActivity of the mall stores http://api.shop.example/). */
	private static final String MALL = "api.shop.example";
	/**
	 * The hosts the car service's points and coupon screens call, and the mall's swap of points for
	 * car-service coupons (the coupon part has its own, CouponRoutes).
	 */
	private static final String[] POINTS = {"api.app-server.example", "service.api.example"};
	private static final String COUPONS = "coupon-api.example";

	@Override
	public void register(Router router) {
		router.add(P + "delectCustCar.do", this::deleteCar);
		router.add(P + "insertNewCar.do", this::insertCar);
		router.add(P + "updateCustCarInfo.do", this::updateCar);
		router.add(P + "get_cust_attention.do", this::attentions);
		for (String host : POINTS) {
			router.add(host, "/yangche3/jiFenController/getJiFenList.do", this::points);
			router.add(host, "/yangche3/jiFenController/convertYouhuiquan.do", this::convert);
			router.add(host, "/yangche3/youHuiQuanController/getYouhuiquanTypeList_new.do", this::couponTypes);
		}
		router.add(COUPONS, "/yangche3/youHuiQuanController/getYouhuiquanList.do", this::myCoupons);
		router.add(MALL, "/coupon-couponList", this::claimable);
		router.add(MALL, "/coupon-chooseCoupon", this::claim);
		router.add(MALL, "/coupon-getCouponByCustId", this::claimed);
		router.add(U + "user_register_new.do", this::register);
		router.add(U + "forget_pwd.do", this::forgetPassword);
		router.add(U + "find_pwd.do", this::findPassword);
		router.add(U + "private/user_login_out.do", this::logout);
		router.add(U + "private/reset_pwd.do", this::resetPassword);
		router.add(U + "private/confirm_user_info.do", this::confirmUser);
		router.add(U + "private/user_change_phone.do", this::changePhone);
		router.add(P + "call_plat_form.do", this::callPlatform);
		router.add(P + "cancel_plat_form.do", this::cancelPlatform);
		router.add("/knowledgeoauth2/advertist/getadvertistinfo.do", this::ads);
	}

	// ---- cars ----

	private static JSONObject ownCar(JSONObject user, String carId) {
		JSONObject car = Store.find("cust_cars", "car_id", carId);
		return car != null && car.optString("user_id").equals(user.optString("user_id")) ? car : null;
	}

	/** A car made default: the user's other cars are no longer. */
	private static void makeDefault(JSONObject car) throws Exception {
		for (JSONObject c : Store.all("cust_cars", "user_id", car.optString("user_id"))) {
			c.put("is_default", c == car ? "1" : "0");
		}
	}

	/** car_id (one of the user's), user_id: the car leaves the user's cars. */
	private void deleteCar(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject car = ownCar(user, call.param("car_id"));
		if (car == null) {
			call.json(reply("delect_cust_car_response", 0, "车辆不存在"));
			return;
		}
		Store.table("cust_cars").remove(car);
		call.json(reply("delect_cust_car_response", 1, "删除成功"));
	}

	/**
	 * car_id (a model: a series of get_car_series.do, or a car_types row of the mall's car type chooser),
	 * user_id, nick_name, license_num, frame_num, engine_num, is_default: a new car of the user's;
	 * the user's first car is the default one.
	 */
	private void insertCar(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String model = call.param("car_id", "");
		JSONObject series = Store.find("car_series", "series_id", model);
		JSONObject type = series == null ? Store.find("car_types", "carId", model) : null;
		if (series == null && type == null) {
			call.json(reply("insert_new_car_response", 0, "请选择车型"));
			return;
		}
		JSONObject brand = Store.find("car_brands", "brand_id", (series != null ? series : type).optString("brand_id"));
		String name = series != null ? series.optString("series_name") : type.optString("series_name") + " " + type.optString("name");
		String userId = user.optString("user_id");
		// The picture the car list sends: the car type's first (car_models), else the brand's.
		JSONObject pics = type == null ? null : Store.find("car_models", "carId", model);
		String pic = pics != null ? pics.optString("imgPath_Json").split(",")[0] : brand == null ? "" : brand.optString("brand_pic");
		JSONObject car = new JSONObject().put("car_id", Store.nextId("cust_cars", "car_id")).put("user_id", userId).put("pic_url", pic)
				.put("model_id", model).put("nick_name", call.param("nick_name", name)).put("series_name", name)
				.put("brand_name", brand == null ? "" : brand.optString("brand_name"))
				.put("license_num", call.param("license_num", "")).put("frame_num", call.param("frame_num", ""))
				.put("engine_num", call.param("engine_num", "")).put("is_default", "0");
		boolean first = Store.all("cust_cars", "user_id", userId).isEmpty();
		Store.table("cust_cars").add(car);
		if (first || "1".equals(call.param("is_default"))) {
			makeDefault(car);
		}
		call.json(reply("insert_new_car_response", 1, "添加成功"));
	}

	/** car_id (one of the user's), user_id, license_num, frame_num, engine_num, is_default, nick_name: the car's new facts. */
	private void updateCar(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject car = ownCar(user, call.param("car_id"));
		if (car == null) {
			call.json(reply("update_cust_car_info_response", 0, "车辆不存在"));
			return;
		}
		for (String f : new String[] {"license_num", "frame_num", "engine_num", "nick_name"}) {
			if (call.param(f) != null) {
				car.put(f, call.param(f));
			}
		}
		if ("1".equals(call.param("is_default"))) {
			makeDefault(car);
		} else if ("0".equals(call.param("is_default"))) {
			car.put("is_default", "0");
		}
		call.json(reply("update_cust_car_info_response", 1, "保存成功"));
	}

	// ---- followed mechanics ----

	/** user_id, page_num (from 1, 10 a page): get_cust_attention_response.merchanic, the mechanics the user follows. */
	private void attentions(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : Store.all("attentions", "user_id", user.optString("user_id"))) {
			JSONObject m = Store.find("mechanics", "mc_id", a.optString("mc_id"));
			if (m != null) {
				rows.add(m);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : Store.page(rows, Integer.parseInt(call.param("page_num", "1")), 10, 1)) {
			list.put(new JSONObject().put("mc_id", m.optInt("mc_id")).put("mc_name", m.optString("mc_name"))
					.put("pic_url", m.optString("pic_url")).put("numbers", m.optInt("numbers"))
					.put("renqi", m.optInt("renqi")).put("star", m.optDouble("star")));
		}
		call.json(new JSONObject().put("describetion", "").put("get_cust_attention_response",
				new JSONObject().put("result", 1).put("merchanic", list)));
	}

	// ---- points and coupons ----

	private static int pointsOf(String userId) {
		int sum = 0;
		for (JSONObject p : Store.table("yangche_points")) {
			sum += userId.equals(p.optString("user_id")) ? p.optInt("score") : 0;
		}
		return sum;
	}

	/** userId, userType: get_jifen_list_response{result, jiFenSum, jiFenListVO[]}, newest record first. */
	private void points(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String userId = user.optString("user_id");
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("yangche_points", "user_id", userId));
		rows.sort((a, b) -> b.optString("creatDate").compareTo(a.optString("creatDate")));
		JSONArray list = new JSONArray();
		for (JSONObject p : rows) {
			list.put(new JSONObject().put("score", String.valueOf(p.optInt("score"))).put("origin", p.optString("origin"))
					.put("creatDate", p.optString("creatDate")).put("type", p.optString("type"))
					.put("expirationTime", p.optString("expirationTime")));
		}
		call.json(new JSONObject().put("description", "").put("get_jifen_list_response", new JSONObject().put("result", "1")
				.put("isQianDao", "N").put("continuingQianDaoNum", "0").put("jiFenSum", String.valueOf(pointsOf(userId)))
				.put("jiFenListVO", list)));
	}

	/** userId: get_youhuiquantype_response.youHuiQuanTypeVO, the coupon kinds points buy (type its label; kind the orders it serves). */
	private void couponTypes(Call call) throws Exception {
		if (owner(call) == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject t : Store.table("yangche_coupon_types")) {
			JSONObject row = new JSONObject(t.toString());
			row.remove("points");
			row.remove("kind");
			list.put(row);
		}
		call.json(new JSONObject().put("description", "").put("get_youhuiquantype_response",
				new JSONObject().put("result", "1").put("youHuiQuanTypeVO", list)));
	}

	/**
	 * userId, youHuiQuanTypeId, youHuiQuanNum: the kind's points are paid for that many coupons of
	 * it; consumeJiFen is what was paid ("0" with the reason when nothing was).
	 */
	private void convert(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String userId = user.optString("user_id");
		JSONObject type = Store.find("yangche_coupon_types", "id", call.param("youHuiQuanTypeId"));
		String n = call.param("youHuiQuanNum", "1");
		int num = n.matches("[0-9]{1,3}") ? Integer.parseInt(n) : 0;
		int cost = type == null ? 0 : type.optInt("points") * num;
		String error = type == null ? "优惠券不存在" : num < 1 ? "兑换数量有误" : pointsOf(userId) < cost ? "积分不足" : null;
		if (error != null) {
			call.json(new JSONObject().put("description", error).put("convert_youhuiquan_response",
					new JSONObject().put("result", "0").put("consumeJiFen", "0")));
			return;
		}
		for (int i = 0; i < num; i++) {
			addCoupon(userId, type, LocalDate.now().plusDays(30).toString(), "积分兑换");
		}
		Store.table("yangche_points").add(new JSONObject().put("user_id", userId).put("score", -cost).put("origin", "兑换优惠券")
				.put("creatDate", now()).put("type", "2").put("expirationTime", ""));
		call.json(new JSONObject().put("description", "兑换成功").put("convert_youhuiquan_response",
				new JSONObject().put("result", "1").put("consumeJiFen", String.valueOf(cost))));
	}

	/**
	 * A new coupon of the user's (yangche_coupons) of the kind (a yangche_coupon_types or
	 * yangche_coupon_rules row: series_type, value, discount, reduce, kind, useLimit, description,
	 * picUrlGet, tab) until the end date.
	 */
	private static JSONObject addCoupon(String userId, JSONObject kind, String end, String origin) throws Exception {
		String value = kind.optString("value");
		JSONObject coupon = new JSONObject()
				.put("youHuiQuanId", String.valueOf(Store.nextId("yangche_coupons", "youHuiQuanId"))).put("userId", userId)
				.put("denominationValue", value).put("discount", kind.optString("discount")).put("reduce", kind.optString("reduce"))
				.put("series_type", kind.optString("series_type")).put("status", "1").put("isExpira", "N")
				.put("type", kind.optString("kind")).put("useLimit", kind.optString("useLimit")).put("expirationTime", end)
				.put("youhuiMoney", "0".equals(kind.optString("series_type")) ? value : kind.optString("reduce"))
				.put("createDate", LocalDate.now().toString()).put("info", kind.optString("description"))
				.put("origin", origin).put("picUrl", kind.optString("picUrlGet")).put("tab", kind.optString("tab"));
		Store.table("yangche_coupons").add(coupon);
		return coupon;
	}

	/** The coupon as a list answers it: remainDay the days left until its expirationTime (0 once past). */
	static JSONObject withDays(JSONObject c) throws Exception {
		return new JSONObject(c.toString()).put("remainDay", String.valueOf(Math.max(0,
				LocalDate.now().until(LocalDate.parse(c.optString("expirationTime")), java.time.temporal.ChronoUnit.DAYS))));
	}

	/** userId: get_youhuiquan_response.youHuiQuanVO, all the user's car-service coupons (the screens sort out the valid). */
	private void myCoupons(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : Store.all("yangche_coupons", "userId", user.optString("user_id"))) {
			list.put(withDays(c));
		}
		call.json(new JSONObject().put("description", "").put("get_youhuiquan_response",
				new JSONObject().put("result", "1").put("youHuiQuanVO", list)));
	}

	// ---- coupons to claim (mall host) ----

	private static boolean open(JSONObject rule) {
		return rule.optInt("number") > 0 && rule.optString("endDate").compareTo(LocalDate.now().toString()) >= 0;
	}

	/** The coupons one can still claim: status 0, response.mapList[]{ruleId, description, condition, endDate, price}. */
	private void claimable(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.table("yangche_coupon_rules")) {
			if (open(r)) {
				list.put(new JSONObject().put("ruleId", r.optString("ruleId")).put("description", r.optString("description"))
						.put("condition", r.optString("condition")).put("endDate", r.optString("endDate"))
						.put("price", r.optString("value") + ("1".equals(r.optString("series_type")) ? "折" : "元")));
			}
		}
		call.json(new JSONObject().put("status", 0).put("description", "").put("response", new JSONObject().put("mapList", list)));
	}

	/** oauthId, oauth_token (custId's), custId, ruleId: custId takes one coupon of the rule, once, while any are left. */
	private void claim(Call call) throws Exception {
		JSONObject user = call.user();
		String custId = call.param("custId", "");
		JSONObject rule = Store.find("yangche_coupon_rules", "ruleId", call.param("ruleId"));
		String error = user == null || !user.optString("user_id").equals(custId) ? "请先登录"
				: rule == null ? "优惠券不存在" : null;
		if (error == null) {
			for (JSONObject c : Store.all("yangche_coupons", "userId", custId)) {
				error = c.optString("ruleId").equals(rule.optString("ruleId")) ? "您已领取过该优惠券" : error;
			}
		}
		if (error == null && !open(rule)) {
			error = "优惠券已领完";
		}
		if (error != null) {
			call.json(new JSONObject().put("status", 1).put("description", error));
			return;
		}
		rule.put("number", rule.optInt("number") - 1);
		addCoupon(custId, rule, rule.optString("endDate"), "领取").put("ruleId", rule.optString("ruleId"));
		call.json(new JSONObject().put("status", 0).put("description", "领取成功"));
	}

	/**
	 * custid: the customer's car-service coupons in the lists' form (as 我的优惠券's 养车券 tab reads
	 * them), response{validCouponTypeList, invalidCouponTypeList}.
	 */
	private void claimed(Call call) throws Exception {
		String custId = call.param("custid", "");
		if (Store.find("users", "user_id", custId) == null) {
			call.json(new JSONObject().put("status", 1).put("description", "用户不存在"));
			return;
		}
		JSONArray valid = new JSONArray(), invalid = new JSONArray();
		MallProductRoutes.yangcheCoupons(custId, valid, invalid);
		call.json(new JSONObject().put("status", 0).put("description", "").put("response",
				new JSONObject().put("validCouponTypeList", valid).put("invalidCouponTypeList", invalid)));
	}

	// ---- register and password ----

	/** The last code sent to the phone (get_phone_code.do), or null. */
	private static JSONObject code(String phone, String code) {
		JSONObject row = Store.find("phone_codes", "phone_number", phone);
		return row != null && row.optString("phone_code").equals(code) ? row : null;
	}

	/**
	 * phone_number, phone_code, recomment_code (empty or a user's recommend_code), password (SHA1),
	 * udid: a new user; response.result 1, 0 unknown recommend code, -1 number taken, -2 wrong code,
	 * -3 no password.
	 */
	private void register(Call call) throws Exception {
		String phone = call.param("phone_number", "");
		String recommend = call.param("recomment_code", "");
		JSONObject code = code(phone, call.param("phone_code", ""));
		int result = Store.find("users", "phone_num", phone) != null ? -1 : code == null ? -2
				: !recommend.isEmpty() && Store.find("users", "recommend_code", recommend) == null ? 0
				: call.param("password", "").isEmpty() ? -3 : 1;
		if (result == 1) {
			int id = Store.nextId("users", "user_id");
			Store.table("users").add(new JSONObject().put("user_id", String.valueOf(id)).put("phone_num", phone).put("email", "")
					.put("user_name", phone).put("password", call.param("password").toLowerCase()).put("home_address", "")
					.put("photo", "").put("open_name", phone).put("open_pwd", "").put("recommend_code", "R" + id)
					.put("recommended_by", recommend).put("qq_openid", "").put("wx_openid", ""));
			Store.table("phone_codes").remove(code);
		}
		call.json(new JSONObject().put("description", result == 1 ? "注册成功" : "注册失败")
				.put("response", new JSONObject().put("result", result)));
	}

	/**
	 * phone_number, phone_code (the last sent to it): response{result 1 and the user_id whose
	 * password find_pwd.do may now set, -1 no such user, -2 wrong code}.
	 */
	private void forgetPassword(Call call) throws Exception {
		String phone = call.param("phone_number", "");
		JSONObject user = phone.isEmpty() ? null : Store.find("users", "phone_num", phone);
		JSONObject code = code(phone, call.param("phone_code", ""));
		int result = user == null ? -1 : code == null ? -2 : 1;
		if (result == 1) {
			user.put("password_reset", true);
			Store.table("phone_codes").remove(code);
		}
		call.json(new JSONObject().put("description", "").put("response", new JSONObject().put("result", result)
				.put("user_id", result == 1 ? user.optString("user_id") : "").put("open_name", "").put("open_pwd", "")));
	}

	/** user_id (checked by forget_pwd.do), password (SHA1), udid: the new password; response.result 1, else 0. */
	private void findPassword(Call call) throws Exception {
		JSONObject user = Store.find("users", "user_id", call.param("user_id", ""));
		boolean ok = user != null && user.optBoolean("password_reset") && !call.param("password", "").isEmpty();
		if (ok) {
			user.put("password", call.param("password").toLowerCase()).remove("password_reset");
		}
		call.json(new JSONObject().put("description", ok ? "修改成功" : "修改失败")
				.put("response", new JSONObject().put("result", ok ? 1 : 0)));
	}

	// ---- the stand-alone app's account screens ----

	/** user_id, udid, access_token: the session ends (the token is no longer valid). */
	private void logout(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		Store.table("tokens").remove(Store.find("tokens", "access_token", call.param("access_token")));
		call.json(new JSONObject().put("description", "退出成功").put("response", new JSONObject().put("result", 1)));
	}

	/** user_id, old_pwd, new_pwd (SHA1): response.result 1, -2 old password wrong, -1 no new password. */
	private void resetPassword(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		int result = !user.optString("password").equalsIgnoreCase(call.param("old_pwd", "")) ? -2
				: call.param("new_pwd", "").isEmpty() ? -1 : 1;
		if (result == 1) {
			user.put("password", call.param("new_pwd").toLowerCase());
		}
		call.json(new JSONObject().put("description", "").put("response", new JSONObject().put("result", result)));
	}

	/**
	 * phone_num (the user's), phone_code (the last sent to it), password (SHA1): the user proves the
	 * account before a new phone; response{result, return_msg: the ticket user_change_phone.do takes}.
	 */
	private void confirmUser(Call call) throws Exception {
		JSONObject user = call.user();
		String phone = call.param("phone_num", "");
		JSONObject code = code(phone, call.param("phone_code", ""));
		String error = user == null ? "登录已失效,请重新登录" : !phone.equals(user.optString("phone_num")) ? "手机号不是当前账号的"
				: code == null ? "验证码错误" : !user.optString("password").equalsIgnoreCase(call.param("password", "")) ? "密码错误"
				: null;
		String ticket = "";
		if (error == null) {
			ticket = Long.toHexString(Double.doubleToLongBits(Math.random()));
			user.put("change_phone_ticket", ticket);
			Store.table("phone_codes").remove(code);
		}
		call.json(new JSONObject().put("description", error == null ? "验证成功" : error).put("response",
				new JSONObject().put("result", error == null ? 1 : 0).put("return_msg", ticket)));
	}

	/** new_phone_number, phone_code (the last sent to it), return_msg (confirm_user_info's ticket), user_id: the user's new phone. */
	private void changePhone(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String phone = call.param("new_phone_number", "");
		JSONObject code = code(phone, call.param("phone_code", ""));
		String ticket = user.optString("change_phone_ticket");
		String error = ticket.isEmpty() || !ticket.equals(call.param("return_msg")) ? "请先验证身份" : code == null ? "验证码错误"
				: Store.find("users", "phone_num", phone) != null ? "手机号已注册" : null;
		if (error == null) {
			user.put("phone_num", phone).remove("change_phone_ticket");
			Store.table("phone_codes").remove(code);
		}
		call.json(new JSONObject().put("description", error == null ? "手机号修改成功" : error).put("response",
				new JSONObject().put("result", error == null ? 1 : 0).put("return_msg", "")));
	}

	// ---- the stand-alone app's home: the platform call and the ad ----

	private static JSONObject openPlatformCall(String userId) {
		JSONObject open = null;
		for (JSONObject p : Store.all("platform_calls", "user_id", userId)) {
			open = p.optInt("status") == 5 || p.optInt("status") == 6 ? p : open;
		}
		return open;
	}

	/** The user's open call of the platform for cust_status_121.do, or null; once polled, the platform is assigning a mechanic (6). */
	static JSONObject platformPoll(String userId) throws Exception {
		JSONObject p = openPlatformCall(userId);
		return p == null ? null : p.put("status", 6);
	}

	/** user_id, latitude, longitude: a call of the platform; call_plat_form_response{result, p_id}, result 0 when one is open. */
	private void callPlatform(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String userId = user.optString("user_id");
		if (openPlatformCall(userId) != null) {
			call.json(new JSONObject().put("describetion", "已经呼叫平台,请等待").put("call_plat_form_response",
					new JSONObject().put("result", 0).put("p_id", openPlatformCall(userId).optInt("p_id"))));
			return;
		}
		JSONObject p = new JSONObject().put("p_id", Store.nextId("platform_calls", "p_id")).put("user_id", userId)
				.put("latitude", call.param("latitude", "")).put("longitude", call.param("longitude", ""))
				.put("status", 5).put("call_time", now());
		Store.table("platform_calls").add(p);
		call.json(new JSONObject().put("describetion", "呼叫成功").put("call_plat_form_response",
				new JSONObject().put("result", 1).put("p_id", p.optInt("p_id"))));
	}

	/** user_id, p_id (the user's open call): the call is cancelled. */
	private void cancelPlatform(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject p = Store.find("platform_calls", "p_id", call.param("p_id", ""));
		if (p == null || !p.optString("user_id").equals(user.optString("user_id")) || p != openPlatformCall(p.optString("user_id"))) {
			call.json(reply("cancel_plat_form_response", 0, "没有可取消的呼叫"));
			return;
		}
		p.put("status", -1);
		call.json(reply("cancel_plat_form_response", 1, "取消成功"));
	}

	/** app_flag: getadvertistinfo_response, the ads of that app [{picUrl, desciption}]. */
	private void ads(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject a : Store.all("yangche_ads", "app_flag", call.param("app_flag", ""))) {
			list.put(new JSONObject().put("picUrl", a.optString("picUrl")).put("desciption", a.optString("desciption")));
		}
		call.json(new JSONObject().put("describetion", "").put("getadvertistinfo_response", list));
	}
}
