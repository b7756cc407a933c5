package stubserver.routes;

import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The car service's screens (seed: data/yangche.json): the car brands and their series
 * (ChooseCarSeriesActivity), one car-service order of the logged-in user (OrderDetailActivity) and
 * the region tree, province to street (ModifyAddressActivity and its AddressPopupWindow).
 *
 * The call of a mechanic (NewCallServiceActivity, CallMechanicActivity): a call is a row of
 * "tasks"; each poll of its status (get_bids_status_new.do) lets one more of the seed's
 * "mechanics" that serve its kind, within 50 km of the caller, bid on it ("task_bids"); the bid
 * the user chooses becomes an order in "cust_bids" (bid_status 2 in service, 12 a reservation not
 * started). The next polls tell the order is under way (status 2), then that the mechanic has
 * finished (bid_status 3, asked for confirmation in get_mechanic_confirm_orders.do); the user
 * confirms (4, to pay), pays through the cashier (pay_back.do: 6, to evaluate), evaluates (8), or
 * cancels (-1, from 2 or 12), and appeals (complaint_status 1) or withdraws the appeal (-1).
 * Mechanics: detail, comments, follow, server types, search, recommended. Phone codes and binding.
 */
public class YangcheRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("/yangche3/service/customer/get_car_brand.do", this::carBrands);
		router.add("/yangche3/service/customer/get_car_series.do", this::carSeries);
		router.add("/yangche3/service/customer/private/get_cust_bid_info_new_121.do", this::bidInfo);
		router.add("/yangchemechoauth2/prov_city_area/address_list.do", this::addressList);
		String c = "/yangche3/service/customer/", p = c + "private/";
		router.add(c + "get_mechanics.do", this::mechanicsNear);
		router.add(p + "getCustCarsInfo.do", this::custCars);
		router.add(p + "cust_status_121.do", this::custStatus);
		router.add(p + "call_mech.do", call -> newTask(call, "call_mech_response", 1, 0));
		router.add(p + "create_new_task.do", call -> newTask(call, "create_new_task_response", 2, 0));
		router.add(p + "reserve_mech.do", call -> newTask(call, null, 2, 3));
		router.add(p + "cancel_task_user.do", call -> cancelTask(call, "cancel_task_user_response"));
		router.add(p + "cancel_task_attention_user", call -> cancelTask(call, "cancel_task_attention_user_response"));
		router.add(p + "get_bids_status_new.do", this::bidsStatus);
		router.add(p + "get_bids.do", this::bids);
		router.add(p + "choose_bid.do", this::chooseBid);
		router.add("/yangche3/custorder/get_mechanic_confirm_orders.do", this::confirmOrders);
		router.add(c + "get_bid_info.do", this::mechanicInfo);
		router.add(p + "judge_attention.do", this::judgeAttention);
		router.add(p + "cust_attention.do", this::attention);
		router.add(c + "get_mech_comment.do", this::mechanicComments);
		router.add(c + "get_mech_server_types.do", this::mechanicTypes);
		router.add("/yangche3/service/mechanic/get_rescue_type.do", this::rescueTypes);
		router.add(c + "get_mech_by_phone.do", this::searchMechanics);
		router.add(c + "get_recommend_mech.do", this::recommended);
		router.add(p + "get_cust_bids_new_121.do", this::orders);
		router.add(p + "V152/bid_finished_user.do", this::finishOrder);
		router.add("/yangche3/youHuiQuanController/getUseableYouhuiquanList_new.do", this::usableCoupons);
		router.add(p + "V160/ali_order_query.do", call -> prepay(call, false));
		router.add(p + "V160/tencent_prepay.do", call -> prepay(call, true));
		router.add(p + "pay_back.do", this::payBack);
		router.add(p + "submit_comment.do", this::submitComment);
		router.add(p + "addusercomplaint.do", this::appeal);
		router.add(p + "cancelUserComplaint.do", this::withdrawAppeal);
		router.add(p + "cancel_bid_user.do", this::cancelOrder);
		router.add("/yangche3/user/get_phone_code.do", this::phoneCode);
		router.add("/yangche3/user/private/binding_phone.do", this::bindPhone);
	}

	/** Brands grouped by initial letter: carList[]{letter, list[]{brand_id, brand_name, brand_pic, models[]}}. */
	private void carBrands(Call call) throws Exception {
		Map<String, JSONArray> byLetter = new LinkedHashMap<String, JSONArray>();
		for (JSONObject b : Store.table("car_brands")) {
			JSONArray models = new JSONArray();
			for (JSONObject s : Store.all("car_series", "brand_id", b.optString("brand_id"))) {
				models.put(series(s));
			}
			JSONObject brand = new JSONObject().put("brand_id", b.optInt("brand_id"))
					.put("brand_name", b.optString("brand_name")).put("brand_pic", b.optString("brand_pic"))
					.put("models", models);
			byLetter.computeIfAbsent(b.optString("letter"), k -> new JSONArray()).put(brand);
		}
		JSONArray carList = new JSONArray();
		for (Map.Entry<String, JSONArray> e : byLetter.entrySet()) {
			carList.put(new JSONObject().put("letter", e.getKey()).put("list", e.getValue()));
		}
		call.json(new JSONObject().put("response", new JSONObject().put("result", 1).put("carList", carList)));
	}

	/** brand_id: its series, list[]{series_id, series_name}. */
	private void carSeries(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject s : Store.all("car_series", "brand_id", call.param("brand_id"))) {
			list.put(series(s));
		}
		call.json(new JSONObject().put("response", new JSONObject().put("result", 1).put("list", list)));
	}

	private static JSONObject series(JSONObject s) throws Exception {
		return new JSONObject().put("series_id", s.optInt("series_id")).put("series_name", s.optString("series_name"));
	}

	/** Token-guarded: user_id (the token's own user), bid_id: one of its orders as userInfo; result 0 if not its own. */
	private void bidInfo(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id"))) {
			call.json(401, new JSONObject().put("error", "invalid_token"));
			return;
		}
		JSONObject bid = Store.find("cust_bids", "bid_id", call.param("bid_id"));
		JSONObject response = new JSONObject();
		if (bid == null || !bid.optString("user_id").equals(user.optString("user_id"))) {
			response.put("result", 0);
		} else {
			JSONObject info = new JSONObject(bid.toString());
			info.put("user_name", user.optString("user_name"));
			info.put("user_url", user.optString("photo"));
			response.put("result", 1).put("userInfo", info);
		}
		call.json(new JSONObject().put("get_cust_bid_info_response", response));
	}

	/**
	 * parent_id: empty for the provinces, else a region's code: its children one level down
	 * (response{result, level, address[]{code, name}}); result 0 for a code not known.
	 */
	private void addressList(Call call) throws Exception {
		String parent = call.param("parent_id", "");
		int level = 1;
		if (!parent.isEmpty()) {
			JSONObject region = Store.find("regions", "code", parent);
			if (region == null) {
				call.json(new JSONObject().put("description", "地区不存在")
						.put("response", new JSONObject().put("result", 0)));
				return;
			}
			level = region.optInt("level") + 1;
		}
		List<JSONObject> children = new ArrayList<JSONObject>(Store.all("regions", "parent", parent));
		JSONArray address = new JSONArray();
		for (JSONObject r : children) {
			address.put(new JSONObject().put("code", r.optLong("code")).put("name", r.optString("name")));
		}
		call.json(new JSONObject().put("description", "").put("response",
				new JSONObject().put("result", 1).put("level", level).put("address", address)));
	}

	// ---- the call of a mechanic ----

	private static final String[] TYPES = {"", "安装轮毂", "协助维修", "道路救援", "保养维护", "代加油洗车", "协助事故处理"};
	private static final double REACH_METRES = 50000;
	private static String privateKey;

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The token's user when it is the user the call names (user_id or userId), else a 401 reply and null. */
	static JSONObject owner(Call call) throws Exception {
		JSONObject user = call.user();
		String id = call.param("user_id", call.param("userId"));
		if (user == null || !user.optString("user_id").equals(id)) {
			call.json(401, new JSONObject().put("error", "invalid_token"));
			return null;
		}
		return user;
	}

	static JSONObject reply(String root, int result, String describetion) throws Exception {
		return new JSONObject().put("describetion", describetion).put(root, new JSONObject().put("result", result));
	}

	/** Great-circle distance in metres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private static boolean serves(JSONObject m, String type) {
		return ("," + m.optString("rescue_types") + ",").contains("," + type + ",");
	}

	/** The mechanics serving the type within reach of the point, nearest first. */
	private static List<JSONObject> near(double lat, double lng, String type) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : Store.table("mechanics")) {
			if (serves(m, type) && metres(lat, lng, m.optDouble("latitude"), m.optDouble("longitude")) <= REACH_METRES) {
				found.add(m);
			}
		}
		found.sort(Comparator.comparingDouble(m -> metres(lat, lng, m.optDouble("latitude"), m.optDouble("longitude"))));
		return found;
	}

	private static double number(Call call, String name) {
		try {
			return Double.parseDouble(call.param(name, "x"));
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** longitude, latitude, rescueType: get_merchanics_response.rescueList of the mechanics near. */
	private void mechanicsNear(Call call) throws Exception {
		double lat = number(call, "latitude"), lng = number(call, "longitude");
		if (Double.isNaN(lat) || Double.isNaN(lng)) {
			call.json(new JSONObject().put("describetion", "位置信息错误"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : near(lat, lng, call.param("rescueType", "1"))) {
			list.put(new JSONObject().put("mc_id", m.optInt("mc_id")).put("mc_name", m.optString("mc_name"))
					.put("latitude", m.optString("latitude")).put("longitude", m.optString("longitude"))
					.put("login_status", m.optInt("login_status")).put("numbers", m.optInt("numbers"))
					.put("pic_url", m.optString("pic_url")).put("star", m.optInt("star")));
		}
		call.json(new JSONObject().put("get_merchanics_response", new JSONObject().put("result", 1).put("rescueList", list)));
	}

	/** user_id: get_cust_cars_info_response.carList, the user's cars (no carList when none, as the call form reads it). */
	private void custCars(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject car : Store.all("cust_cars", "user_id", user.optString("user_id"))) {
			list.put(new JSONObject().put("id", car.optInt("car_id")).put("carId", car.optString("car_id"))
					.put("custId", car.optString("user_id")).put("nickName", car.optString("nick_name"))
					.put("serialName", car.optString("series_name")).put("brand_name", car.optString("brand_name"))
					.put("carName", car.optString("series_name")).put("licenseNum", car.optString("license_num"))
					.put("frameNum", car.optString("frame_num")).put("engineNum", car.optString("engine_num"))
					.put("isDefault", car.optString("is_default", "0")).put("pic_url", car.optString("pic_url")));
		}
		JSONObject r = new JSONObject().put("result", 1);
		call.json(new JSONObject().put("get_cust_cars_info_response", list.length() == 0 ? r : r.put("carList", list)));
	}

	private static JSONObject openTask(String userId, String type) {
		JSONObject found = null;
		for (JSONObject t : Store.all("tasks", "user_id", userId)) {
			if (type.equals(t.optString("rescue_type")) && (t.optInt("status") == 1 || t.optInt("status") == 2)) {
				found = t;
			}
		}
		return found;
	}

	/**
	 * user_id, rescue_type: the user's current call of that kind, cust_status_response{result, status
	 * (1 or 2 waiting for bids, 3 an order in service, 5 or 6 a call of the platform, 0 none), bid_id,
	 * task_id, p_id, processing_size, callTime, ftime, focuse}. A token no longer valid gets the body 701.
	 */
	private void custStatus(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id"))) {
			call.text(200, "701");
			return;
		}
		String userId = user.optString("user_id");
		String type = call.param("rescue_type", "");
		JSONObject task = openTask(userId, type), order = null;
		if (task == null) {
			for (JSONObject t : Store.all("tasks", "user_id", userId)) {
				JSONObject o = Store.find("cust_bids", "bid_id", t.optString("bid_id", null));
				if (type.equals(t.optString("rescue_type")) && o != null
						&& (o.optInt("bid_status") == 2 || o.optInt("bid_status") == 12)) {
					task = t;
					order = o;
				}
			}
		}
		int processing = 0;
		for (JSONObject o : Store.all("cust_bids", "user_id", userId)) {
			int s = o.optInt("bid_status");
			processing += s == 2 || s == 3 || s == 4 || s == 12 ? 1 : 0;
		}
		JSONObject r = new JSONObject().put("result", task == null ? 0 : order == null ? 2 : 1)
				.put("status", task == null ? 0 : order == null ? task.optInt("status") : 3)
				.put("bid_id", order == null ? 0 : order.optInt("bid_id")).put("task_id", task == null ? 0 : task.optInt("task_id"))
				.put("mc_id", task == null ? 0 : task.optInt("mc_id")).put("processing_size", processing)
				.put("callTime", task == null ? "" : task.optString("call_time")).put("ftime", now())
				.put("focuse", task == null ? "0" : task.optString("focuse"));
		JSONObject platform = task == null ? YangcheAccountRoutes.platformPoll(userId) : null;
		if (platform != null) {
			r.put("result", 1).put("status", platform.optInt("status")).put("callTime", platform.optString("call_time"));
		}
		r.put("p_id", platform == null ? 0 : platform.optInt("p_id"));
		call.json(new JSONObject().put("cust_status_response", r));
	}

	/**
	 * latitude, longitude, user_id, car_id (one of the user's), comment, rescue_type (1-6), for a
	 * directed call mc_id (a mechanic serving the kind), for a reservation reserve_time: a new task,
	 * unless one of that kind is open (result 0 with its task_id). root null: reserve_mech's shape.
	 */
	private void newTask(Call call, String root, int status, int focuse) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String userId = user.optString("user_id");
		String type = call.param("rescue_type", "");
		JSONObject car = Store.find("cust_cars", "car_id", call.param("car_id"));
		JSONObject mech = Store.find("mechanics", "mc_id", call.param("mc_id"));
		JSONObject open = openTask(userId, type);
		int result = 1, taskId = 0;
		String describetion = focuse == 3 ? "预约成功,请等待技工确认" : "呼叫成功";
		double lat = number(call, "latitude"), lng = number(call, "longitude");
		if (open != null) {
			result = 0;
			taskId = open.optInt("task_id");
			describetion = "您已经呼叫过了,请等待技工抢单";
		} else if (car == null || !userId.equals(car.optString("user_id"))) {
			result = 0;
			describetion = "车辆信息错误，请重新选择车辆";
		} else if (!type.matches("[1-6]") || Double.isNaN(lat) || Double.isNaN(lng)) {
			result = 0;
			describetion = "呼叫信息不完整";
		} else if (root != null && root.startsWith("create") && (mech == null || !serves(mech, type))) {
			result = 0;
			describetion = "该技工不提供此项服务";
		} else if (focuse == 3 && call.param("reserve_time", "").isEmpty()) {
			result = 0;
			describetion = "请选择预约时间";
		} else {
			taskId = Store.nextId("tasks", "task_id");
			JSONObject task = new JSONObject().put("task_id", taskId).put("user_id", userId).put("rescue_type", type)
					.put("car_id", car.optString("car_id")).put("car_model", car.optString("nick_name").isEmpty() ? car.optString("series_name") : car.optString("nick_name"))
					.put("comment", call.param("comment", "")).put("latitude", lat).put("longitude", lng)
					.put("mc_id", mech == null || focuse == 0 && root.startsWith("call") ? 0 : mech.optInt("mc_id"))
					.put("status", status).put("focuse", focuse).put("reserve_time", call.param("reserve_time", ""))
					.put("call_time", now());
			Store.table("tasks").add(task);
		}
		if (root == null) {
			call.json(new JSONObject().put("result", result).put("describetion", describetion)
					.put("response", new JSONObject().put("task_id", taskId).put("focuse", focuse)));
		} else {
			call.json(new JSONObject().put("describetion", describetion)
					.put(root, new JSONObject().put("result", result).put("task_id", taskId).put("status", status)));
		}
	}

	private static JSONObject ownTask(Call call, JSONObject user) {
		JSONObject task = Store.find("tasks", "task_id", call.param("task_id"));
		return task != null && task.optString("user_id").equals(user.optString("user_id")) ? task : null;
	}

	/** task_id, user_id: the user gives up the open call (or refuses the directed mechanic's price). */
	private void cancelTask(Call call, String root) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject task = ownTask(call, user);
		if (task == null || (task.optInt("status") != 1 && task.optInt("status") != 2)) {
			call.json(reply(root, 0, "呼叫已结束"));
			return;
		}
		task.put("status", -3);
		call.json(reply(root, 1, "已取消呼叫"));
	}

	private static List<JSONObject> taskBids(JSONObject task) {
		return Store.all("task_bids", "task_id", task.optString("task_id"));
	}

	private static int nextBidId() {
		return Math.max(Math.max(Store.nextId("task_bids", "bid_id"), Store.nextId("cust_bids", "bid_id")), 2501);
	}

	/**
	 * task_id, user_id: get_bids_status_new_response{result, status, rescueType, bid_id_list}. An open
	 * call gets one more bid each poll (the directed mechanic's only) and answers 1; a chosen one
	 * answers 2 while under way, then the mechanic finishes (bid_status 3) and it answers 3; a call
	 * given up answers -3, an order the user cancelled -1.
	 */
	private void bidsStatus(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject task = ownTask(call, user);
		if (task == null) {
			call.json(new JSONObject().put("get_bids_status_new_response", new JSONObject().put("result", 0)));
			return;
		}
		int status = task.optInt("status");
		JSONArray ids = new JSONArray();
		if (status == 1 || status == 2) {
			List<JSONObject> bids = taskBids(task);
			List<String> bidders = new ArrayList<String>();
			for (JSONObject b : bids) {
				bidders.add(b.optString("mc_id"));
			}
			for (JSONObject m : near(task.optDouble("latitude"), task.optDouble("longitude"), task.optString("rescue_type"))) {
				boolean asked = task.optInt("mc_id") == 0 || task.optInt("mc_id") == m.optInt("mc_id");
				if (asked && !bidders.contains(m.optString("mc_id"))) {
					Store.table("task_bids").add(new JSONObject().put("bid_id", nextBidId()).put("task_id", task.optInt("task_id"))
							.put("mc_id", m.optInt("mc_id")).put("price", m.optInt("price")));
					break;
				}
			}
			for (JSONObject b : taskBids(task)) {
				ids.put(b.optInt("bid_id"));
			}
			status = 1;
		} else if (status == 3) {
			JSONObject order = Store.find("cust_bids", "bid_id", task.optString("bid_id"));
			ids.put(order.optInt("bid_id"));
			int s = order.optInt("bid_status");
			if (s == -1) {
				status = -1;
			} else if (s == 12 || s == 2 && !task.optBoolean("under_way")) {
				task.put("under_way", true);
				status = 2;
			} else if (s == 2) {
				order.put("bid_status", 3).put("finish_time", now());
			}
		}
		call.json(new JSONObject().put("get_bids_status_new_response", new JSONObject().put("result", 1)
				.put("status", status).put("rescueType", task.optString("rescue_type")).put("bid_id_list", ids)));
	}

	private static JSONObject bidder(JSONObject bid, JSONObject m) throws Exception {
		return new JSONObject().put("bid_id", bid.optString("bid_id")).put("mc_id", m.optString("mc_id"))
				.put("mc_name", m.optString("mc_name")).put("pic_url", m.optString("pic_url")).put("price", bid.optInt("price"))
				.put("star", m.optDouble("star")).put("latitude", m.optDouble("latitude")).put("longitude", m.optDouble("longitude"));
	}

	/** task_id, user_id: get_bids_response.mechanicList, the bids on the call so far. */
	private void bids(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject task = ownTask(call, user);
		JSONArray list = new JSONArray();
		if (task != null) {
			for (JSONObject b : taskBids(task)) {
				list.put(bidder(b, Store.find("mechanics", "mc_id", b.optString("mc_id"))));
			}
		}
		call.json(new JSONObject().put("get_bids_response", new JSONObject().put("result", task == null ? 0 : 1)
				.put("mechanicList", list)));
	}

	/** bid_id, mc_id, user_id: the bid on the user's open call becomes its order. */
	private void chooseBid(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject bid = Store.find("task_bids", "bid_id", call.param("bid_id"));
		JSONObject task = bid == null ? null : Store.find("tasks", "task_id", bid.optString("task_id"));
		if (task == null || !task.optString("user_id").equals(user.optString("user_id"))
				|| !bid.optString("mc_id").equals(call.param("mc_id")) || (task.optInt("status") != 1 && task.optInt("status") != 2)) {
			call.json(reply("choose_bid_response", 0, "该技工已不能选择"));
			return;
		}
		JSONObject m = Store.find("mechanics", "mc_id", bid.optString("mc_id"));
		boolean reserve = task.optInt("focuse") == 3;
		JSONObject order = new JSONObject().put("bid_id", bid.optInt("bid_id")).put("user_id", user.optString("user_id"))
				.put("task_id", task.optInt("task_id")).put("mc_id", m.optInt("mc_id")).put("mc_name", m.optString("mc_name"))
				.put("pic_url", m.optString("pic_url")).put("car_model", task.optString("car_model"))
				.put("rescue_type", TYPES[task.optInt("rescue_type")]).put("rescue_type_code", task.optString("rescue_type"))
				.put("trade_no", "Y" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + bid.optInt("bid_id"))
				.put("bid_status", reserve ? 12 : 2).put("focuse", reserve ? 3 : 0).put("reserveTime", task.optString("reserve_time"))
				.put("call_time", task.optString("call_time")).put("finish_time", "").put("comment", task.optString("comment"))
				.put("price", bid.optInt("price")).put("xiaoFei", 0).put("daiShouKuan", 0).put("discount", 0)
				.put("latitude", m.optDouble("latitude")).put("longitude", m.optDouble("longitude"))
				.put("complaint_status", 0).put("complaint_time_status", 0).put("bid_star", 0).put("comments", "")
				.put("date", "").put("seriesTypeMsg", "");
		Store.table("cust_bids").add(order);
		task.put("status", 3).put("bid_id", bid.optInt("bid_id"));
		call.json(reply("choose_bid_response", 1, reserve ? "预约成功" : "选择技师成功"));
	}

	/** user_id (udid, access_token): data, the user's orders a mechanic has finished, to confirm. */
	private void confirmOrders(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONArray data = new JSONArray();
		for (JSONObject o : Store.all("cust_bids", "user_id", user.optString("user_id"))) {
			if (o.optInt("bid_status") == 3) {
				data.put(new JSONObject().put("bidId", o.optString("bid_id")).put("rescueType", o.optString("rescue_type_code")));
			}
		}
		call.json(new JSONObject().put("data", data));
	}

	// ---- mechanics ----

	private static JSONObject mechanicOut(JSONObject m) throws Exception {
		JSONObject types = new JSONObject();
		for (String t : m.optString("rescue_types").split(",")) {
			types.put(TYPES[Integer.parseInt(t)], t);
		}
		return new JSONObject().put("mc_id", m.optInt("mc_id")).put("mc_name", m.optString("mc_name"))
				.put("pic_url", m.optString("pic_url")).put("numbers", m.optInt("numbers")).put("renqi", m.optInt("renqi"))
				.put("star", m.optDouble("star")).put("loginStatus", m.optInt("login_status"))
				.put("phone_num", m.optString("phone_num")).put("mechOpenName", m.optString("open_name"))
				.put("latitude", m.optDouble("latitude")).put("longitude", m.optDouble("longitude"))
				.put("rescueTypeList", types.toString());
	}

	/** mc_id, user_id: get_bid_info_response.mechanic; only describetion for a mechanic not known. */
	private void mechanicInfo(Call call) throws Exception {
		JSONObject m = Store.find("mechanics", "mc_id", call.param("mc_id"));
		if (m == null) {
			call.json(new JSONObject().put("describetion", "技工不存在"));
			return;
		}
		call.json(new JSONObject().put("describetion", "").put("get_bid_info_response",
				new JSONObject().put("result", 1).put("mechanic", mechanicOut(m))));
	}

	private static JSONObject following(String userId, String mcId) {
		for (JSONObject a : Store.all("attentions", "user_id", userId)) {
			if (a.optString("mc_id").equals(mcId)) {
				return a;
			}
		}
		return null;
	}

	/** mc_id, user_id: response.isGuanZhu "1" when the user follows the mechanic. */
	private void judgeAttention(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user != null) {
			boolean f = following(user.optString("user_id"), call.param("mc_id")) != null;
			call.json(new JSONObject().put("response", new JSONObject().put("result", 1).put("isGuanZhu", f ? "1" : "0")));
		}
	}

	/** mc_id, user_id: follows the mechanic (result 1), or stops following (result 0). */
	private void attention(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject a = following(user.optString("user_id"), call.param("mc_id"));
		if (Store.find("mechanics", "mc_id", call.param("mc_id")) == null) {
			call.json(reply("cust_attention_response", -1, "技工不存在"));
		} else if (a == null) {
			Store.table("attentions").add(new JSONObject().put("user_id", user.optString("user_id")).put("mc_id", call.param("mc_id")));
			call.json(reply("cust_attention_response", 1, "关注成功"));
		} else {
			Store.table("attentions").remove(a);
			call.json(reply("cust_attention_response", 0, "取消关注成功"));
		}
	}

	/** page_num (from 1, 10 a page), mc_id: get_mech_comment_response.mechanic, the mechanic's evaluations, newest first. */
	private void mechanicComments(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("mech_comments", "mc_id", call.param("mc_id")));
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("date")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.page(rows, Integer.parseInt(call.param("page_num", "1")), 10, 1)) {
			list.put(new JSONObject().put("user_name", r.optString("user_name")).put("user_url", r.optString("user_url"))
					.put("comment", r.optString("comment")).put("date", r.optString("date")).put("star", r.optDouble("star"))
					.put("rescue_type", r.optString("rescue_type")));
		}
		call.json(new JSONObject().put("get_mech_comment_response", new JSONObject().put("result", 1).put("mechanic", list)));
	}

	/** mc_id: get_mech_server_types_response.rescueTypeList {name: type} of the kinds it serves. */
	private void mechanicTypes(Call call) throws Exception {
		JSONObject m = Store.find("mechanics", "mc_id", call.param("mc_id"));
		JSONObject types = new JSONObject();
		if (m != null) {
			for (String t : m.optString("rescue_types").split(",")) {
				types.put(TYPES[Integer.parseInt(t)], t);
			}
		}
		call.json(new JSONObject().put("get_mech_server_types_response", new JSONObject().put("result", m == null ? 0 : 1)
				.put("rescueTypeList", types)));
	}

	/** get_rescue_type_response.rescueTypeList: all six kinds. */
	private void rescueTypes(Call call) throws Exception {
		JSONObject types = new JSONObject();
		for (int t = 1; t < TYPES.length; t++) {
			types.put(TYPES[t], String.valueOf(t));
		}
		call.json(new JSONObject().put("get_rescue_type_response", new JSONObject().put("result", 1).put("rescueTypeList", types)));
	}

	/** mechName: the mechanics whose phone is it or whose name holds it; result 1 with an empty list when none. */
	private void searchMechanics(Call call) throws Exception {
		String q = call.param("mechName", "").trim();
		JSONArray list = new JSONArray();
		for (JSONObject m : Store.table("mechanics")) {
			if (!q.isEmpty() && (q.equals(m.optString("phone_num")) || m.optString("mc_name").contains(q))) {
				list.put(mechanicOut(m));
			}
		}
		call.json(new JSONObject().put("get_mech_by_phone_response", new JSONObject().put("result", q.isEmpty() ? 0 : 1)
				.put("mechanic", list)));
	}

	/** get_recommend_mech_response.mechanic: the mechanics the seed recommends. */
	private void recommended(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject m : Store.table("mechanics")) {
			if (m.optBoolean("recommend")) {
				list.put(mechanicOut(m));
			}
		}
		call.json(new JSONObject().put("get_recommend_mech_response", new JSONObject().put("result", 1).put("mechanic", list)));
	}

	// ---- orders ----

	private static final List<Integer> RESERVED = Arrays.asList(12), DOING = Arrays.asList(2, 3, 4, 11),
			DONE = Arrays.asList(6, 7, 8, 9, -1, -2);

	/**
	 * user_id, task_type (0 all, 1-6 the orders of that service (TYPES), 7 reserved not started, 8
	 * under way or to pay, 9 finished or cancelled), page_num (from 1, 10 a page):
	 * get_cust_bids_response.userInfo, newest first.
	 */
	private void orders(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String kind = call.param("task_type", "0");
		List<Integer> states = "7".equals(kind) ? RESERVED : "8".equals(kind) ? DOING : "9".equals(kind) ? DONE : null;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : Store.all("cust_bids", "user_id", user.optString("user_id"))) {
			boolean service = !kind.matches("[1-6]") || kind.equals(o.optString("rescue_type_code"))
					|| TYPES[Integer.parseInt(kind)].equals(o.optString("rescue_type"));
			if (service && (states == null || states.contains(o.optInt("bid_status")))) {
				rows.add(0, o);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject o : Store.page(rows, Integer.parseInt(call.param("page_num", "1")), 10, 1)) {
			list.put(new JSONObject().put("bid_id", o.optInt("bid_id")).put("task_id", o.optInt("task_id"))
					.put("bid_status", o.optInt("bid_status")).put("complaint_status", o.optInt("complaint_status"))
					.put("mc_name", o.optString("mc_name")).put("pic_url", o.optString("pic_url")).put("price", o.optDouble("price"))
					.put("call_time", o.optString("call_time", o.optString("finish_time"))).put("finish_time", o.optString("finish_time"))
					.put("rescue_type", o.optString("rescue_type")).put("reserveTime", o.optString("reserveTime"))
					.put("focuse", String.valueOf(o.optInt("focuse"))));
		}
		call.json(new JSONObject().put("get_cust_bids_response", new JSONObject().put("result", 1).put("userInfo", list)));
	}

	private static JSONObject ownOrder(Call call, JSONObject user, String field, String value) {
		JSONObject o = Store.find("cust_bids", field, value);
		return o != null && o.optString("user_id").equals(user.optString("user_id")) ? o : null;
	}

	/** bid_id, is_finished 1, user_id: the user confirms the finished service; the order is to pay (4). */
	private void finishOrder(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject o = ownOrder(call, user, "bid_id", call.param("bid_id"));
		if (o == null || o.optInt("bid_status") != 3 || !"1".equals(call.param("is_finished"))) {
			call.json(reply("bid_finished_user_113_response", 0, "订单状态已改变,请刷新"));
			return;
		}
		o.put("bid_status", 4);
		call.json(reply("bid_finished_user_113_response", 1, "确认成功"));
	}

	/** The user's coupon usable on an order of the kind and price, or null. */
	private static boolean usable(JSONObject c, String userId, String type, double price) {
		return c.optString("userId").equals(userId) && "1".equals(c.optString("status")) && "N".equals(c.optString("isExpira"))
				&& ("0".equals(c.optString("type")) || c.optString("type").equals(type)) && price >= c.optDouble("useLimit");
	}

	/** The sum the coupon takes off an order of the price: a 折 coupon's (series_type 1) share of it, else its stored sum. */
	private static double off(JSONObject c, double price) {
		return "1".equals(c.optString("series_type")) ? Math.round(price * (1 - c.optDouble("discount")) * 100) / 100.0
				: c.optDouble("youhuiMoney");
	}

	/** userId, type (1-6), price: get_useableyouhuiquan_response.youHuiQuanVO, the user's coupons usable on it, largest first. */
	private void usableCoupons(Call call) throws Exception {
		double price = number(call, "price");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Store.table("yangche_coupons")) {
			if (usable(c, call.param("userId", ""), call.param("type", ""), price)) {
				rows.add(YangcheAccountRoutes.withDays(c).put("youhuiMoney", String.valueOf(off(c, price))));
			}
		}
		rows.sort(Comparator.comparingDouble((JSONObject c) -> c.optDouble("youhuiMoney")).reversed());
		call.json(new JSONObject().put("description", "").put("get_useableyouhuiquan_response",
				new JSONObject().put("result", "1").put("youHuiQuanVO", new JSONArray(rows))));
	}

	private static synchronized String privateKey() throws Exception {
		if (privateKey == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			privateKey = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		}
		return privateKey;
	}

	/**
	 * out_trade_no (an order of the user to pay), coupon_id ("0" none, else a usable coupon of the
	 * user), xiaoFei, mechPrePay, user_id: the sum to pay, kept with the order until pay_back.do;
	 * Alipay's order data, or WeChat's prepayment.
	 */
	private void prepay(Call call, boolean wechat) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject o = ownOrder(call, user, "trade_no", call.param("out_trade_no"));
		JSONObject coupon = Store.find("yangche_coupons", "youHuiQuanId", call.param("coupon_id", "0"));
		double xiaoFei = number(call, "xiaoFei"), prePay = number(call, "mechPrePay");
		String error = o == null || o.optInt("bid_status") != 4 ? "订单不存在或已支付"
				: Double.isNaN(xiaoFei) || Double.isNaN(prePay) || xiaoFei < 0 || prePay < 0 ? "金额不正确"
				: !"0".equals(call.param("coupon_id", "0")) && (coupon == null
						|| !usable(coupon, user.optString("user_id"), o.optString("rescue_type_code"), o.optDouble("price"))) ? "优惠券不可用"
				: null;
		if (error != null) {
			call.json(new JSONObject().put("result", 0).put("describetion", error).put("response", new JSONObject()));
			return;
		}
		double off = coupon == null ? 0 : Math.min(off(coupon, o.optDouble("price")), o.optDouble("price") - 0.01);
		double pay = Math.max(0.01, Math.round((o.optDouble("price") + xiaoFei + prePay - off) * 100) / 100.0);
		o.put("pay_pending", new JSONObject().put("coupon_id", coupon == null ? "0" : coupon.optString("youHuiQuanId"))
				.put("off", off).put("xiaoFei", xiaoFei).put("mechPrePay", prePay).put("realPay", pay));
		JSONObject response = new JSONObject();
		if (wechat) {
			response.put("prepayment", new JSONObject().put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", "1900000109")
					.put("prepayid", "wx" + o.optString("trade_no")).put("noncestr", Long.toHexString(new Random().nextLong()))
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", "SIGN" + o.optString("bid_id")));
		} else {
			response.put("partner", "2088000000000000").put("seller", "pay@carapp.example").put("privateKey", privateKey())
					.put("realPay", String.format("%.2f", pay)).put("notify_url", "http://www.carapp.example:8080/yangche3/pay_notify.do");
		}
		call.json(new JSONObject().put("result", 1).put("describetion", "").put("response", response));
	}

	/**
	 * out_trade_no, result_status ("9000" paid), result_type, user_id: a paid order (prepared by
	 * prepay) becomes to evaluate (6) with what was paid; its coupon is used, a point a yuan paid earned.
	 */
	private void payBack(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject o = ownOrder(call, user, "trade_no", call.param("out_trade_no"));
		JSONObject pending = o == null ? null : o.optJSONObject("pay_pending");
		if (pending == null || o.optInt("bid_status") != 4 || !"9000".equals(call.param("result_status"))) {
			call.json(reply("pay_back_response", 0, "支付未完成"));
			return;
		}
		JSONObject coupon = Store.find("yangche_coupons", "youHuiQuanId", pending.optString("coupon_id"));
		if (coupon != null) {
			coupon.put("status", "2");
			o.put("seriesTypeMsg", coupon.optString("info"));
		}
		o.remove("pay_pending");
		o.put("bid_status", 6).put("discount", pending.optDouble("off")).put("xiaoFei", pending.optDouble("xiaoFei"))
				.put("daiShouKuan", pending.optDouble("mechPrePay")).put("realPay", pending.optDouble("realPay"))
				.put("pay_type", call.param("result_type", "")).put("finish_time", o.optString("finish_time").isEmpty() ? now() : o.optString("finish_time"));
		int points = (int) pending.optDouble("realPay");
		addPoints(user.optString("user_id"), points, "消费返积分");
		call.json(new JSONObject().put("describetion", "支付成功").put("pay_back_response",
				new JSONObject().put("result", 1).put("jiFen", "支付成功,获得" + points + "积分")));
	}

	/** The points the user earns (yangche_points, 我的积分's records), valid a year. */
	static void addPoints(String userId, int score, String origin) throws Exception {
		Store.table("yangche_points").add(new JSONObject().put("user_id", userId).put("score", score).put("origin", origin)
				.put("creatDate", now()).put("type", "1").put("expirationTime", LocalDate.now().plusYears(1).toString()));
	}

	/** bid_id, star (0-5), comment, user_id: the evaluation of a paid order (6/7 becomes 8), 5 points earned; shown with the mechanic. */
	private void submitComment(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject o = ownOrder(call, user, "bid_id", call.param("bid_id"));
		double star = number(call, "star");
		String comment = call.param("comment", "").trim();
		String error = o == null || (o.optInt("bid_status") != 6 && o.optInt("bid_status") != 7) ? "该订单不能评价"
				: comment.isEmpty() ? "评价不能为空" : Double.isNaN(star) || star < 0 || star > 5 ? "评星不正确" : null;
		if (error != null) {
			call.json(reply("submit_comment_response", 0, error));
			return;
		}
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		o.put("bid_status", 8).put("bid_star", star).put("comments", comment).put("date", date);
		Store.table("mech_comments").add(new JSONObject().put("mc_id", o.optInt("mc_id")).put("user_name", user.optString("user_name"))
				.put("user_url", user.optString("photo")).put("comment", comment).put("star", star).put("date", now())
				.put("rescue_type", o.optString("rescue_type")));
		addPoints(user.optString("user_id"), 5, "评论奖励");
		call.json(new JSONObject().put("describetion", "评论成功").put("submit_comment_response",
				new JSONObject().put("result", 1).put("point", "评论成功,获得5积分")));
	}

	/**
	 * bid_id, user_id, descriptions (25-150 characters): an appeal on a finished or mechanic-cancelled
	 * order: result 1; -1 text missing, -2 too long, 2 already appealed, 0 not allowed.
	 */
	private void appeal(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject o = ownOrder(call, user, "bid_id", call.param("bid_id"));
		String text = call.param("descriptions", "").trim();
		int s = o == null ? 0 : o.optInt("bid_status");
		int result = text.length() < 25 ? -1 : text.length() > 150 ? -2 : o == null || !(s == -2 || s > 3 && s < 10) ? 0
				: o.optInt("complaint_status") == 1 ? 2 : 1;
		if (result == 1) {
			o.put("complaint_status", 1).put("complainant", "USER").put("complaint_comment", text).put("complaint_time", now());
		}
		call.json(reply("addusercomplaint_response", result, result == 1 ? "申诉成功" : "申诉失败"));
	}

	/** bid_id, user_id: the user withdraws the appeal in progress (complaint_status -1). */
	private void withdrawAppeal(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject o = ownOrder(call, user, "bid_id", call.param("bid_id"));
		if (o == null || o.optInt("complaint_status") != 1 || !"USER".equals(o.optString("complainant"))) {
			call.json(reply("choose_bid_response", 0, "没有可取消的申诉"));
			return;
		}
		o.put("complaint_status", -1);
		call.json(reply("choose_bid_response", 1, "取消申诉成功"));
	}

	/** bid_id, cancel_type (the reason), description, user_id: an order in service or not started is cancelled (-1). */
	private void cancelOrder(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		JSONObject o = ownOrder(call, user, "bid_id", call.param("bid_id"));
		if (o == null || (o.optInt("bid_status") != 2 && o.optInt("bid_status") != 12)) {
			call.json(reply("cancel_bid_user_response", 0, "订单不能取消"));
			return;
		}
		o.put("bid_status", -1).put("user_cancle_type", call.param("cancel_type", "")).put("user_description",
				call.param("description", "")).put("finish_time", now());
		call.json(reply("cancel_bid_user_response", 1, "取消订单成功"));
	}

	// ---- phone ----

	/** phone_number, type: a new six-digit code for the number (kept in "phone_codes"). */
	private void phoneCode(Call call) throws Exception {
		String phone = call.param("phone_number", "");
		if (!phone.matches("1[3-9][0-9]{9}")) {
			call.json(new JSONObject().put("description", "手机号不正确").put("response", new JSONObject().put("result", "0")));
			return;
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		JSONObject row = Store.find("phone_codes", "phone_number", phone);
		if (row == null) {
			row = new JSONObject().put("phone_number", phone);
			Store.table("phone_codes").add(row);
		}
		row.put("phone_code", code);
		call.json(new JSONObject().put("description", "验证码已发送").put("response",
				new JSONObject().put("result", "1").put("phone_code", code)));
	}

	/** phone_number, phone_code (the last sent to it), user_id: the user's phone; result 0 wrong code, 2 number taken. */
	private void bindPhone(Call call) throws Exception {
		JSONObject user = owner(call);
		if (user == null) {
			return;
		}
		String phone = call.param("phone_number", "");
		JSONObject code = Store.find("phone_codes", "phone_number", phone);
		JSONObject other = Store.find("users", "phone_num", phone);
		int result = code == null || !code.optString("phone_code").equals(call.param("phone_code")) ? 0
				: other != null && other != user ? 2 : 1;
		if (result == 1) {
			user.put("phone_num", phone);
			Store.table("phone_codes").remove(code);
		}
		call.json(new JSONObject().put("result", result)
				.put("description", result == 1 ? "绑定成功" : result == 2 ? "该手机号已被绑定" : "验证码错误"));
	}
}
