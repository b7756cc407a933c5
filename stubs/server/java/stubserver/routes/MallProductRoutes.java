package stubserver.routes;

import static stubserver.routes.MallAccountRoutes.status;
import static stubserver.routes.MallPayRoutes.now;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The mall's product page and the customer's own screens (seed: data/mall-product.json): the
 * product detail (table "products" keyed by chitemId, with "stores", "services", "evaluations",
 * "delivery_modes"), collecting goods and stores (table "collections" {id, custId, chitemId, sort
 * P|S}), the mall's coupon rules ("mall_coupon_rules") and the coupons taken from them (the order's
 * "user_coupons"), the car-service coupons ("yangche_coupons", as the points swap stores them) on
 * my coupons' second tab, stock notices ("notifies"), the orders list and its actions (table
 * "orders": orderState 0-15 beside the tab code orderStatus), their parcels ("logistics"), mall points ("mall_points"),
 * the profile edits and the avatar (users), the wallet's phone check (an SMS code in "sms_codes"),
 * and a consult question or phone consult (tables consult_questions, phone_consults). Every path
 * is tied to the host the app calls it on.
 */
public class MallProductRoutes implements Routes {

	private static final String DETAIL = "mobile.mall.example";
	private static final String CONSULT = "/yangche3/service/customer/private";
	private static final String[] PROFILE_HOSTS = {"api.mall.example", "mobile.shop.example", "mall.example"};
	/** Uploaded avatars by file name, served on img.example/avatar/. */
	private static final Map<String, byte[]> avatars = new ConcurrentHashMap<String, byte[]>();
	private final Random random = new Random();

	@Override
	public void register(Router router) {
		// MA1-20 钱包验证手机
		router.add("ios.mobile.mall.example", "/appWallet/AppWallet!sendMessageForWallet", this::walletCode);
		router.add("ios.mobile.mall.example", "/appWallet/AppWallet!verifyPhoneCodeWallet", this::walletVerify);
		// MA1-21 提问、电话咨询
		router.add("cba.consult.example", CONSULT + "/consult_question.do", this::askQuestion);
		router.add("cba.consult.example", CONSULT + "/phone_consult.do", this::phoneConsult);
		// MA1-22 领券
		router.add("mall.api.example", "/coupon-couponList", this::couponRules);
		router.add("mall.api.example", "/coupon-chooseCoupon", this::takeCoupon);
		router.add(DETAIL, "/coupon-chooseCoupon", this::takeCoupon);
		// MA1-24 / MA1-36 收藏
		router.add("ios.mobile.shop.example", "/collect-collectList", this::collectedGoods);
		router.add("ios.mobile.shop.example", "/collect-collectStoreList", this::collectedStores);
		router.add("ios.mobile.shop.example", "/collect-deleteCollect", this::uncollect);
		router.add(DETAIL, "/collect-checkCollect", this::checkCollect);
		router.add(DETAIL, "/collect-addCollectNew", this::collect);
		router.add(DETAIL, "/collect-deleteCollect", this::uncollect);
		// MA1-25 我的优惠券
		router.add("api.mall.example", "/coupon-getCouponByCustId", this::myCoupons);
		// MA1-26..28 个人信息
		for (String host : PROFILE_HOSTS) {
			router.add(host, "/user-updateCustomerssl", this::updateCustomer);
		}
		router.add("mobile.shop.example", "/user-uploadPhoto", this::uploadPhoto);
		router.add("img.example", "/avatar/*", this::avatar);
		// MA1-29 积分, MA1-30 物流
		router.add("mall.example", "/point-pointList", this::points);
		router.add("mall.example", "/appNewOrder/AppNewOrder!showLogisticsByOrderNum", this::logistics);
		// MA1-31 / MA1-32 我的订单
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!showAllOrderByCustIdThree", call -> orders(call, "all"));
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!showAllOrderBeforePayThree", call -> orders(call, "pay"));
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!showAllOrderBeforeGet", call -> orders(call, "get"));
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!showAllOrderCompleteThree", call -> orders(call, "done"));
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!orderCanceled", this::cancelOrder);
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!confirmGoods", this::confirmGoods);
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!orderDelete", this::deleteOrder);
		// MA1-34..38 商品详情
		router.add(DETAIL, "/appNewDetail/AppNewDetail!showOneProductById", this::product);
		router.add(DETAIL, "/appNewDetail/AppNewDetail!showAllCouponByProductId", this::productCoupons);
		router.add(DETAIL, "/appDetail/AppDetailPage!showChildItemIntroduceById", this::introduce);
		router.add(DETAIL, "/appDetail/AppDetailPage!showChildItemDetailByIdNew", this::detailHtml);
		router.add(DETAIL, "/appDetail/AppDetailPage!showInventoryStatusByAreaId", this::inventory);
		router.add(DETAIL, "/appDetail/AppDetailPage!showFreightByAreaIdAndExpressId", this::freight);
		router.add(DETAIL, "/appNewProduct/AppNewProduct!showOneThirdStoreDetail", this::storeDetail);
		router.add(DETAIL, "/appNewDetail/AppNewDetail!showAllAdaptProductByProId", this::adaptCars);
		// MA1-37 到货提醒
		router.add("ios.mobile.store.example", "/appNotify/AppNotify!addNewNotify", this::addNotify);
	}

	// ---------- MA1-20 wallet ----------

	/** Token-guarded: custid, phone (the customer's own): a new six-digit code in sms_codes (key phone/wallet). */
	private void walletCode(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custid"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
		} else if (!user.optString("phone_num").equals(call.param("phone"))) {
			call.json(status(1, "手机号与账户不符"));
		} else {
			String key = user.optString("phone_num") + "/wallet";
			JSONObject row = Store.find("sms_codes", "key", key);
			if (row == null) {
				row = new JSONObject().put("key", key).put("phone", user.optString("phone_num")).put("type", "wallet");
				Store.table("sms_codes").add(row);
			}
			row.put("code", String.valueOf(100000 + random.nextInt(900000)));
			call.json(status(0, "验证码已发送"));
		}
	}

	/**
	 * Token-guarded: custid, phone, authcode: the code sent; response.custStatus "other" when the
	 * wallet has a pay password (users' pay_code), else "first". The code is used up.
	 */
	private void walletVerify(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custid"));
		JSONObject row = user == null ? null : Store.find("sms_codes", "key", user.optString("phone_num") + "/wallet");
		if (user == null) {
			call.json(status(1, "请重新登录"));
		} else if (row == null || row.optString("code").isEmpty() || !row.optString("code").equals(call.param("authcode"))
				|| !user.optString("phone_num").equals(call.param("phone"))) {
			call.json(status(1, "验证码错误"));
		} else {
			row.put("code", "");
			String custStatus = user.optString("pay_code").isEmpty() ? "first" : "other";
			call.json(status(0, "验证成功").put("response", new JSONObject().put("custStatus", custStatus)));
		}
	}

	// ---------- MA1-21 consult ----------

	/**
	 * Token-guarded (access_token of user_id): classification_id, text (at least 10 characters),
	 * car_brand (brand id), car_series (the car picked): a new open question in consult_questions, with
	 * the car's names, so that the consult lists show it.
	 */
	private void askQuestion(Call call) throws Exception {
		JSONObject user = consultUser(call);
		if (user == null) {
			return;
		}
		String error = consultError(call);
		if (error != null) {
			call.json(status(1, error));
			return;
		}
		int id = Store.nextId("consult_questions", "id");
		Store.table("consult_questions").add(new JSONObject().put("id", id).put("user_id", user.optString("user_id"))
				.put("classification_id", Integer.parseInt(call.param("classification_id")))
				.put("text", call.param("text").trim()).put("detail", "").put("time", now())
				.put("car_brand", brandName(call.param("car_brand"))).put("car_series", seriesName(call.param("car_series"), call.param("car_brand")))
				.put("solved", "0").put("adopt_answer_id", ""));
		call.json(status(0, "提问成功").put("response", new JSONObject().put("question_id", id)));
	}

	/** As the question, car brand under car_band: a request for a consultant's call (phone_consults). */
	private void phoneConsult(Call call) throws Exception {
		JSONObject user = consultUser(call);
		if (user == null) {
			return;
		}
		String error = consultError(call);
		if (error != null) {
			call.json(status(1, error));
			return;
		}
		Store.table("phone_consults").add(new JSONObject().put("id", Store.nextId("phone_consults", "id"))
				.put("user_id", user.optString("user_id")).put("phone", user.optString("phone_num"))
				.put("classification_id", call.param("classification_id")).put("text", call.param("text").trim())
				.put("car_brand", brandName(call.param("car_band"))).put("car_series", seriesName(call.param("car_series"), call.param("car_band")))
				.put("time", now()));
		call.json(status(0, "已提交，顾问将尽快与您电话联系"));
	}

	private static JSONObject consultUser(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id"))) {
			call.json(401, new JSONObject().put("error", "invalid_token"));
			return null;
		}
		return user;
	}

	private static String consultError(Call call) {
		String text = call.param("text", "").trim();
		if (text.length() < 10) {
			return "问题内容应不小于10个字符";
		}
		if (!call.param("classification_id", "").matches("\\d+")) {
			return "请选择问题类型";
		}
		return null;
	}

	private static String brandName(String id) {
		JSONObject b = Store.find("car_brands", "brand_id", id);
		return b == null ? "" : b.optString("brand_name");
	}

	/** The car the picker returns (a car model's carId, or a series id): its name, without the brand's name the row stores beside it. */
	private static String seriesName(String id, String brandId) {
		String brand = brandName(brandId);
		JSONObject car = Store.find("car_models", "carId", id);
		JSONObject s = Store.find("car_series", "series_id", id);
		String name = car != null ? car.optString("name") : s == null ? "" : s.optString("series_name");
		return !brand.isEmpty() && name.startsWith(brand) ? name.substring(brand.length()).trim() : name;
	}

	// ---------- coupons ----------

	/** The mall's coupon rules still to take (any left, not expired): mapList, price with its unit. */
	private void couponRules(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.table("mall_coupon_rules")) {
			if (r.optInt("number") > 0 && !expired(r.optString("endDate"))) {
				list.put(new JSONObject().put("ruleId", r.optString("ruleId")).put("description", r.optString("description"))
						.put("condition", r.optString("condition")).put("endDate", r.optString("endDate"))
						.put("price", r.optString("value") + ("discount".equals(r.optString("type")) ? "折" : "元")));
			}
		}
		call.json(status(0, "").put("response", new JSONObject().put("mapList", list)));
	}

	/**
	 * Token-guarded: custId, ruleId: custId takes one coupon of the rule (into user_coupons, where
	 * the order and my coupons find it), once a customer, while any are left.
	 */
	private void takeCoupon(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custId"));
		JSONObject rule = Store.find("mall_coupon_rules", "ruleId", call.param("ruleId"));
		if (user == null) {
			call.json(status(1, "请先登录"));
			return;
		}
		String custid = user.optString("user_id");
		if (rule == null || expired(rule.optString("endDate"))) {
			call.json(status(1, "优惠券不存在"));
			return;
		}
		for (JSONObject c : Store.all("user_coupons", "custid", custid)) {
			if (rule.optString("ruleId").equals(c.optString("ruleId"))) {
				call.json(status(1, "您已领取过该优惠券"));
				return;
			}
		}
		if (rule.optInt("number") <= 0) {
			call.json(status(1, "优惠券已领完"));
			return;
		}
		rule.put("number", rule.optInt("number") - 1);
		Store.table("user_coupons").add(new JSONObject().put("id", String.valueOf(Store.nextId("user_coupons", "id")))
				.put("custid", custid).put("ruleId", rule.optString("ruleId")).put("price", rule.optString("value"))
				.put("condition", rule.optString("useLimit")).put("description", rule.optString("description"))
				.put("endDate", rule.optString("endDate")).put("seriesType", seriesType(rule.optString("type")))
				.put("used", false));
		call.json(status(0, "领取成功"));
	}

	/**
	 * The user's car-service coupons (yangche_coupons: swapped for points, taken at 领取优惠券 or
	 * seeded) in the coupon lists' rows: valid the unused and unexpired, invalid the others.
	 */
	static void yangcheCoupons(String userId, JSONArray valid, JSONArray invalid) throws Exception {
		for (JSONObject c : Store.all("yangche_coupons", "userId", userId)) {
			String series = c.optString("series_type");
			String value = "1".equals(series) ? new BigDecimal(c.optString("discount", "1")).movePointRight(1).stripTrailingZeros().toPlainString()
					: "2".equals(series) ? c.optString("reduce") : c.optString("denominationValue");
			String condition = c.optString("useLimit");
			boolean used = "2".equals(c.optString("status"));
			JSONObject row = new JSONObject().put("name", c.optString("info"))
					.put("desc", condition.isEmpty() || "0".equals(condition) ? "无门槛" : "满" + condition + "元可用")
					.put("endTime", c.optString("expirationTime"))
					.put("limit", c.optString("tab")).put("value", value).put("seriesType", series)
					.put("useStatus", used ? "1" : "2");
			(used || expired(c.optString("expirationTime")) ? invalid : valid).put(row);
		}
	}

	/**
	 * Token-guarded: custid; source=养车 for the car-service coupons (yangche_coupons), else the mall's
	 * (user_coupons and the store coupons taken in the cart, MallOrderRoutes.coupons): the valid
	 * ones (unused, not expired) and the others, useStatus 1 = used; limit the coupon's store.
	 */
	private void myCoupons(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custid"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		JSONArray valid = new JSONArray();
		JSONArray invalid = new JSONArray();
		if ("养车".equals(call.param("source"))) {
			yangcheCoupons(user.optString("user_id"), valid, invalid);
		} else {
			for (JSONObject c : MallOrderRoutes.coupons(user.optString("user_id"))) {
				boolean used = c.optBoolean("used");
				String condition = c.optString("condition");
				JSONObject store = Store.find("stores", "storeId", MallOrderRoutes.storeOf(c));
				JSONObject row = new JSONObject().put("name", c.optString("description"))
						.put("desc", condition.isEmpty() || "0".equals(condition) ? "无门槛" : "满" + condition + "元可用")
						.put("endTime", c.optString("endDate")).put("limit", store == null ? "商城通用" : store.optString("storeName")).put("value", c.optString("price"))
						.put("seriesType", c.optString("seriesType", "0")).put("useStatus", used ? "1" : "2");
				(used || expired(c.optString("endDate")) ? invalid : valid).put(row);
			}
		}
		call.json(status(0, "").put("response", new JSONObject().put("validCouponTypeList", valid)
				.put("invalidCouponTypeList", invalid)));
	}

	private static String seriesType(String type) {
		return "discount".equals(type) ? "1" : "reduce".equals(type) ? "2" : "0";
	}

	// ---------- collections ----------

	/** Token-guarded (oauthId): cid's collected goods, newest first. */
	private void collectedGoods(Call call) throws Exception {
		JSONObject user = customer(call, call.param("cid"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : collections(user.optString("user_id"), "P")) {
			JSONObject p = Store.find("products", "chitemId", c.optString("chitemId"));
			if (p == null) {
				continue;
			}
			List<JSONObject> evaluations = Store.all("evaluations", "chitemid", p.optString("chitemId"));
			int good = 0;
			for (JSONObject e : evaluations) {
				good += e.optInt("evaluateGrade") >= 4 ? 1 : 0;
			}
			list.put(new JSONObject().put("id", c.optString("id")).put("chitemId", p.optString("chitemId"))
					.put("title", p.optString("title")).put("price", p.optString("price")).put("image", p.optString("image"))
					.put("inventoryStatus", stockStatus(p)).put("evaluateCount", String.valueOf(evaluations.size()))
					.put("favorableRate", String.valueOf(evaluations.isEmpty() ? 100 : good * 100 / evaluations.size())));
		}
		call.json(status(0, "").put("response", new JSONObject().put("collectionList", list)));
	}

	/** Token-guarded (oauthId): cid's collected stores, newest first. */
	private void collectedStores(Call call) throws Exception {
		JSONObject user = customer(call, call.param("cid"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : collections(user.optString("user_id"), "S")) {
			JSONObject s = Store.find("stores", "storeId", c.optString("chitemId"));
			if (s != null) {
				list.put(new JSONObject().put("collectId", c.optString("id")).put("storeId", s.optString("storeId"))
						.put("storeName", s.optString("storeName")).put("logoimg", s.optString("storeImg"))
						.put("evaluatenum", String.valueOf(storeEvaluations(s.optString("storeId")).size())));
			}
		}
		call.json(status(0, "").put("response", new JSONObject().put("collectStoreList", list)));
	}

	/** Token-guarded (oauthId): id, one of the customer's collections, removed. */
	private void uncollect(Call call) throws Exception {
		JSONObject user = customer(call, call.param("oauthId"));
		JSONObject c = null;
		if (user != null) {
			for (JSONObject row : collections(user.optString("user_id"), null)) {
				c = row.optString("id").equals(call.param("id")) ? row : c;
			}
		}
		if (user == null) {
			call.json(status(1, "请重新登录"));
		} else if (c == null) {
			call.json(status(1, "收藏不存在"));
		} else {
			Store.table("collections").remove(c);
			call.json(status(0, "已取消收藏"));
		}
	}

	/** custId, chitemId (a store id for sort S): response.result = the collection's id, 0 when not collected. */
	private void checkCollect(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custId"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		JSONObject c = collected(user.optString("user_id"), call.param("chitemId"), call.param("sort", "P"));
		call.json(status(0, "").put("response", new JSONObject().put("result", c == null ? 0 : c.optInt("id"))));
	}

	/** Token-guarded: custId, chitemId, sort P|S: a new collection (the one there when already collected). */
	private void collect(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custId"));
		String sort = call.param("sort", "P");
		String id = call.param("chitemId", "");
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		if ("S".equals(sort) ? Store.find("stores", "storeId", id) == null : Store.find("products", "chitemId", id) == null) {
			call.json(status(1, "S".equals(sort) ? "店铺不存在" : "商品不存在"));
			return;
		}
		JSONObject c = collected(user.optString("user_id"), id, sort);
		if (c == null) {
			c = new JSONObject().put("id", String.valueOf(nextCollectionId())).put("custId", user.optString("user_id"))
					.put("chitemId", id).put("sort", sort).put("createDate", LocalDate.now().toString());
			Store.table("collections").add(c);
		}
		call.json(status(0, "收藏成功").put("response", new JSONObject().put("collectId", c.optInt("id"))));
	}

	/** The customer's collections of a sort (null: all; rows without a sort are goods), newest first, each with an id. */
	private static List<JSONObject> collections(String custId, String sort) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Store.all("collections", "custId", custId)) {
			if (c.optString("id").isEmpty()) {
				c.put("id", String.valueOf(nextCollectionId()));
			}
			if (sort == null || sort.equals(c.optString("sort", "P"))) {
				rows.add(0, c);
			}
		}
		return rows;
	}

	private static JSONObject collected(String custId, String id, String sort) throws Exception {
		for (JSONObject c : collections(custId, sort)) {
			if (c.optString("chitemId").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private static synchronized int nextCollectionId() {
		return Math.max(19000, Store.nextId("collections", "id"));
	}

	// ---------- MA1-26..28 profile ----------

	/**
	 * Token-guarded (oauthId = id): any of nickName (2-20 characters of letters, digits, Chinese or
	 * _, not at either end; not another's), realName, sex 0|1, birthday (yyyy-MM-dd, not after
	 * today): stored in users; the reply is the customer's record as the login gives it.
	 */
	private void updateCustomer(Call call) throws Exception {
		JSONObject user = customer(call, call.param("id"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		String nick = call.param("nickName");
		String sex = call.param("sex");
		String birthday = call.param("birthday");
		if (nick != null) {
			if (!nick.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]{2,20}") || nick.startsWith("_") || nick.endsWith("_")) {
				call.json(status(1, "昵称格式不正确"));
				return;
			}
			JSONObject other = Store.find("users", "user_name", nick);
			if (other != null && other != user) {
				call.json(status(1, "该昵称已被使用"));
				return;
			}
		}
		if (sex != null && !sex.matches("[01]")) {
			call.json(status(1, "性别有误"));
			return;
		}
		if (birthday != null) {
			try {
				if (LocalDate.parse(birthday).isAfter(LocalDate.now())) {
					throw new IllegalArgumentException();
				}
			} catch (RuntimeException e) {
				call.json(status(1, "生日有误"));
				return;
			}
		}
		if (nick == null && sex == null && birthday == null && call.param("realName") == null) {
			call.json(status(1, "请修改信息"));
			return;
		}
		if (nick != null) {
			user.put("user_name", nick);
		}
		if (call.param("realName") != null) {
			user.put("real_name", call.param("realName"));
		}
		if (sex != null) {
			user.put("sex", sex);
		}
		if (birthday != null) {
			user.put("birthday", birthday);
		}
		call.json(MallAccountRoutes.loginReply(user, "修改成功"));
	}

	/**
	 * Token-guarded (query id = oauthId, oauth_token), multipart fileList: a JPEG or PNG picture, the
	 * customer's new avatar (users' photo), served on img.example/avatar/; response.photoUrl.
	 */
	private void uploadPhoto(Call call) throws Exception {
		JSONObject user = customer(call, call.param("id"));
		byte[] image = call.file("fileList");
		if (user == null) {
			call.json(status(1, "请重新登录"));
		} else if (image == null || !(jpeg(image) || png(image))) {
			call.json(status(1, "请上传jpg或png图片"));
		} else {
			String name = user.optString("user_id") + "-" + (avatars.size() + 1) + (png(image) ? ".png" : ".jpg");
			avatars.put(name, image);
			user.put("photo", "http://img.example/avatar/" + name);
			call.json(status(0, "上传成功").put("response", new JSONObject().put("photoUrl", user.optString("photo"))));
		}
	}

	private void avatar(Call call) throws Exception {
		String name = call.path().substring("/avatar/".length());
		byte[] image = avatars.get(name);
		if (image == null) {
			call.text(404, "not found");
		} else {
			call.send(200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
		}
	}

	private static boolean jpeg(byte[] b) {
		return b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}

	private static boolean png(byte[] b) {
		return b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
	}

	// ---------- MA1-29 points ----------

	/**
	 * Token-guarded: id, pageNo (from 1), pageSize: the customer's mall points (table mall_points,
	 * flag 1 = spent), newest first, and their balance.
	 */
	private void points(Call call) throws Exception {
		JSONObject user = customer(call, call.param("id"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("mall_points", "custid", user.optString("user_id")));
		rows.sort((a, b) -> b.optString("creatTime").compareTo(a.optString("creatTime")));
		int sum = 0;
		for (JSONObject p : rows) {
			sum += (1 == p.optInt("flag") ? -1 : 1) * p.optInt("point");
		}
		int size = Math.max(1, Integer.parseInt(call.param("pageSize", "13")));
		int page = Math.max(1, Integer.parseInt(call.param("pageNo", "1")));
		int total = Math.max(1, (rows.size() + size - 1) / size);
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.page(rows, page, size, 1)) {
			list.put(new JSONObject().put("creatTime", p.optString("creatTime")).put("flag", p.optInt("flag"))
					.put("point", String.valueOf(p.optInt("point"))).put("source", p.optString("source")));
		}
		call.json(status(0, "").put("response", new JSONObject().put("points", String.valueOf(sum))
				.put("pageBean", new JSONObject().put("list", list).put("currentPage", String.valueOf(page))
						.put("totalPage", String.valueOf(total)))));
	}

	// ---------- MA1-30 logistics ----------

	/**
	 * oauthId (= custid), ordernum: the parcel records (table logistics), oldest first, of the user's
	 * own order or of an order of the user's store (MallPayRoutes.storeOrder).
	 */
	private void logistics(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custid"));
		JSONObject order = Store.find("orders", "orderNum", call.param("ordernum"));
		JSONObject sold = MallPayRoutes.storeOrder(call.param("ordernum"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		if ((order == null || !order.optString("custid").equals(user.optString("user_id")))
				&& (sold == null || !MallPayRoutes.storeOf(sold).equals(user.optString("store_id")))) {
			call.json(status(1, "订单不存在"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("logistics", "orderNum", call.param("ordernum")));
		if (rows.isEmpty()) {
			call.json(status(1, "暂无物流信息"));
			return;
		}
		rows.sort((a, b) -> a.optString("time").compareTo(b.optString("time")));
		JSONArray list = new JSONArray();
		for (JSONObject l : rows) {
			list.put(new JSONObject().put("mailNo", l.optString("mailNo")).put("expTextName", l.optString("expTextName"))
					.put("time", l.optString("time")).put("context", l.optString("context")));
		}
		call.json(status(0, "").put("response", list));
	}

	// ---------- MA1-31 / MA1-32 orders ----------

	/**
	 * custid, page (from 1, ten a page): the customer's orders of a tab, newest first: all (not
	 * deleted), to pay (0, 13, 14), to receive (1, 2, 3), done (4).
	 */
	private void orders(Call call, String tab) throws Exception {
		JSONObject user = customer(call, call.param("custid"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : Store.all("orders", "custid", user.optString("user_id"))) {
			String s = state(o);
			boolean in = "all".equals(tab) ? !"8".equals(s)
					: "pay".equals(tab) ? s.matches("0|13|14") : "get".equals(tab) ? s.matches("[123]") : "4".equals(s);
			if (in) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> b.optString("orderBorn").compareTo(a.optString("orderBorn")));
		int page = Math.max(1, Integer.parseInt(call.param("page", "1")));
		JSONArray list = new JSONArray();
		for (JSONObject o : Store.page(rows, page, 10, 1)) {
			JSONArray items = o.optJSONArray("items") == null ? new JSONArray() : o.optJSONArray("items");
			JSONArray images = new JSONArray();
			String storeId = "";
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				JSONObject p = Store.find("products", "chitemId", item.optString("chitemId", item.optString("chitemCode")));
				storeId = storeId.isEmpty() ? item.optString("storeId", p == null ? "" : p.optString("storeId")) : storeId;
				images.put(new JSONObject().put("imageUrl", item.optString("image", p == null ? "" : p.optString("image"))));
			}
			JSONObject store = Store.find("stores", "storeId", storeId);
			list.put(new JSONObject().put("orderNum", o.optString("orderNum")).put("orderState", state(o))
					.put("orderSum", o.optString("orderSum", "0.00")).put("orderBorn", o.optString("orderBorn"))
					.put("storeId", storeId).put("storeName", store == null ? "" : store.optString("storeName"))
					.put("storeType", store == null ? "0" : store.optString("storeType"))
					.put("isStoreEvaluate", o.optString("isStoreEvaluate", "0"))
					.put("dummySign", o.optString("dummySign", "NO")).put("singleOrderDetailList", images));
		}
		call.json(status(0, "").put("response", new JSONObject().put("orderLists", list)
				.put("totalPage", String.valueOf(Math.max(1, (rows.size() + 9) / 10)))));
	}

	/** Token-guarded: ordernum: an unpaid (0, 13, 14) order is cancelled (6), a paid one waiting (1) is being cancelled (5); its goods go back to stock and its 余额抵扣 to the balance. */
	private void cancelOrder(Call call) throws Exception {
		JSONObject order = ownOrder(call);
		if (order == null) {
			return;
		}
		String s = state(order);
		if (!s.matches("0|1|13|14")) {
			call.json(status(1, "该订单不能取消"));
			return;
		}
		JSONArray items = order.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject p = Store.find("products", "chitemId", items.getJSONObject(i).optString("chitemId"));
			if (p != null) {
				p.put("inventoryAmount", p.optInt("inventoryAmount") + items.getJSONObject(i).optInt("amount"));
			}
		}
		double wallet = order.optDouble("balanceDeductionPrice", 0);
		JSONObject user = Store.find("users", "user_id", order.optString("custid"));
		if (wallet > 0 && user != null) {
			user.put("wallet_balance", user.optDouble("wallet_balance", 0) + wallet);
			MallWalletRoutes.trade(user, "余额退回", "1", wallet, order.optString("orderNum"));
		}
		setState(order, "1".equals(s) ? "5" : "6");
		call.json(status(0, "取消成功"));
	}

	/** Token-guarded: ordernum: an order waiting to be received (3) is done (4). */
	private void confirmGoods(Call call) throws Exception {
		JSONObject order = ownOrder(call);
		if (order == null) {
			return;
		}
		if (!"3".equals(state(order))) {
			call.json(status(1, "该订单不能确认收货"));
			return;
		}
		setState(order, "4");
		call.json(status(0, "确认收货成功"));
	}

	/** Token-guarded: ordernum: a finished order (done, cancelled, returned, exchanged) leaves the lists (8). */
	private void deleteOrder(Call call) throws Exception {
		JSONObject order = ownOrder(call);
		if (order == null) {
			return;
		}
		if (!state(order).matches("4|6|9|12")) {
			call.json(status(1, "该订单不能删除"));
			return;
		}
		setState(order, "8");
		call.json(status(0, "删除成功"));
	}

	/** The call's order (ordernum) when it is the token's customer's; else replies why and gives null. */
	private static JSONObject ownOrder(Call call) throws Exception {
		JSONObject user = customer(call, call.param("oauthId"));
		JSONObject order = Store.find("orders", "orderNum", call.param("ordernum"));
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return null;
		}
		if (order == null || !order.optString("custid").equals(user.optString("user_id"))) {
			call.json(status(1, "订单不存在"));
			return null;
		}
		return order;
	}

	/** orderState; rows stored with the tab code only: 2 to pay = 0, 3 paid = 1. */
	private static String state(JSONObject o) {
		if (o.has("orderState")) {
			return o.optString("orderState");
		}
		String s = o.optString("orderStatus");
		return "2".equals(s) ? "0" : "3".equals(s) ? "1" : s;
	}

	static void setState(JSONObject o, String state) throws Exception {
		o.put("orderState", state);
		o.put("orderStatus", "0".equals(state) ? "2" : state.matches("[123]") ? "3" : state);
	}

	// ---------- MA1-34..38 product detail ----------

	/** id (chitemId), carid, custid, areaid: the product page's data; an unknown id answers status 1. */
	private void product(Call call) throws Exception {
		JSONObject p = Store.find("products", "chitemId", call.param("id"));
		if (p == null) {
			call.json(status(1, "商品不存在"));
			return;
		}
		JSONObject store = Store.find("stores", "storeId", p.optString("storeId"));
		JSONObject car = Store.find("car_models", "carId", call.param("carid"));
		JSONObject notify = null;
		for (JSONObject n : Store.all("notifies", "custid", call.param("custid"))) {
			notify = p.optString("chitemId").equals(n.optString("productId")) && "NORMAL".equals(n.optString("notifyType")) ? n : notify;
		}
		JSONObject r = new JSONObject();
		r.put("carName", car == null ? "您暂未选任何车型" : car.optString("name"));
		// fits: the good's cars hold the chosen car, or the car's name begins with the fit text ("适配 大众 速腾"), or 通用
		String fit = p.optString("adapterCar").replaceFirst("^适配", "").trim();
		r.put("proCarStatus", car == null ? "" : MallAddressRoutes.accepts(call, p, MallSearchRoutes.extra(p))
				|| !fit.isEmpty() && car.optString("name").startsWith(fit) || "通用".equals(fit) ? "适配您的爱车" : "可能不适配您的爱车");
		if (p.has("flashEnd")) {
			r.put("productStatus", "timeLimitProduct").put("endTime", p.optString("flashEnd"))
					.put("price", p.optString("flashPrice")).put("normalPrice", p.optString("price"))
					.put("reducePrice", new BigDecimal(p.optString("price")).subtract(new BigDecimal(p.optString("flashPrice"))).toPlainString());
		} else {
			r.put("productStatus", "normal").put("price", p.optString("price"))
					.put("normalPrice", p.optString("normalPrice", p.optString("price")));
		}
		r.put("warehouseCode", p.optString("warehouseCode", "BJ01"));
		r.put("appointStatus", notify == null ? "UNBOOK" : "BOOKED").put("notifyId", notify == null ? "" : notify.optString("notifyId"));
		r.put("leaseAppointStatus", "UNBOOK");
		r.put("productId", p.optString("chitemId")).put("parentId", p.optString("parentId", p.optString("chitemId")));
		r.put("storeId", p.optString("storeId")).put("storeType", store == null ? "1" : store.optString("storeType"));
		r.put("isProprietary", store != null && "0".equals(store.optString("storeType")) ? "1" : "0");
		r.put("qq", "100000001").put("productDetailUrl", "http://mall.example/item?id=" + p.optString("chitemId"));
		r.put("status", p.optString("status", "1")).put("title", p.optString("title"));
		JSONArray pictures = p.optJSONArray("cycleScroll");
		r.put("cycleScroll", pictures == null ? new JSONArray().put(p.optString("image")) : pictures);
		r.put("imageUrl", p.optString("image")).put("subtitle", p.optString("adapterCar").replaceFirst("^适配\\s*", ""));
		r.put("attribute", p.optString("description")).put("sales", String.valueOf(p.optInt("sales")));
		r.put("arrivalTime", p.optString("arrivalTime", "现在下单，预计2天内送达"));
		r.put("services", services(p));
		JSONObject load = p.optJSONObject("loadAttributes");
		r.put("loadAttributes", load == null ? new JSONObject() : load);
		r.put("wuLiuListParams", deliveries(new BigDecimal(p.optString("price", "0")), call.param("expressid", "")));
		call.json(status(0, "").put("response", r));
	}

	/** pid: the coupons of the product's store (and the mall's) still to take, and the store's plans. */
	private void productCoupons(Call call) throws Exception {
		JSONObject p = Store.find("products", "chitemId", call.param("pid"));
		if (p == null) {
			call.json(status(1, "商品不存在"));
			return;
		}
		JSONArray coupons = new JSONArray();
		for (JSONObject c : Store.table("mall_coupon_rules")) {
			String store = c.optString("storeId");
			if ((store.isEmpty() || store.equals(p.optString("storeId"))) && c.optInt("number") > 0 && !expired(c.optString("endDate"))) {
				coupons.put(new JSONObject().put("id", c.optString("ruleId")).put("limit", c.optString("useLimit"))
						.put("num", String.valueOf(c.optInt("number"))).put("start", c.optString("start"))
						.put("name", c.optString("description")).put("value", c.optString("value"))
						.put("type", c.optString("type")).put("end", c.optString("endDate")));
			}
		}
		JSONArray plans = new JSONArray();
		for (JSONObject pl : Store.all("store_plans", "storeId", p.optString("storeId"))) {
			plans.put(new JSONObject().put("start", pl.optString("start")).put("end", pl.optString("end"))
					.put("description", pl.optString("description")).put("sellerName", pl.optString("sellerName")));
		}
		call.json(status(0, "").put("response", new JSONObject().put("couponList", coupons).put("planList", plans)));
	}

	/** childid: the address of the product's picture-and-text page. */
	private void introduce(Call call) throws Exception {
		JSONObject p = Store.find("products", "chitemId", call.param("childid"));
		call.json(p == null ? status(1, "商品不存在")
				: status(0, "").put("response", "http://mall.example/item/intro?id=" + p.optString("chitemId")));
	}

	/** childid: the product's parameter table as an HTML page. */
	private void detailHtml(Call call) throws Exception {
		JSONObject p = Store.find("products", "chitemId", call.param("childid"));
		if (p == null) {
			call.json(status(1, "商品不存在"));
			return;
		}
		call.json(status(0, "").put("response", "<html><body><table><tr><td>名称</td><td>" + p.optString("title")
				+ "</td></tr><tr><td>规格</td><td>" + p.optString("description") + "</td></tr><tr><td>适配</td><td>"
				+ p.optString("adapterCar") + "</td></tr></table></body></html>"));
	}

	/** childitemid, childitemnum, areaid: stock (inveStatus 0 in stock, 2 none, -1 off sale) and services. */
	private void inventory(Call call) throws Exception {
		JSONObject p = Store.find("products", "chitemId", call.param("childitemid"));
		if (p == null) {
			call.json(status(1, "商品不存在"));
			return;
		}
		call.json(status(0, "").put("response", new JSONObject().put("inventoryAmount", Math.max(0, p.optInt("inventoryAmount")))
				.put("inveStatus", stockStatus(p)).put("services", services(p))));
	}

	/** childitemid, childitemnum, expressid: the delivery modes with their freight for that many, the one chosen selected. */
	private void freight(Call call) throws Exception {
		JSONObject p = Store.find("products", "chitemId", call.param("childitemid"));
		if (p == null) {
			call.json(status(1, "商品不存在"));
			return;
		}
		int n = Integer.parseInt(call.param("childitemnum", "1").matches("\\d+") ? call.param("childitemnum") : "1");
		call.json(status(0, "").put("response", new JSONObject().put("wuLiuListParams",
				deliveries(new BigDecimal(p.optString("price", "0")).multiply(BigDecimal.valueOf(Math.max(1, n))), call.param("expressid", "")))));
	}

	/** storeid: the store's name, logo and grades (service and logistics from its reviews, see storeGrade; the goods' from their evaluations). */
	private void storeDetail(Call call) throws Exception {
		JSONObject s = Store.find("stores", "storeId", call.param("storeid"));
		if (s == null) {
			call.json(status(1, "店铺不存在"));
			return;
		}
		String mean = meanGrade(s.optString("storeId"));
		call.json(status(0, "").put("response", new JSONObject().put("storeName", s.optString("storeName"))
				.put("storeLogo", s.optString("storeImg")).put("evaAverage", s.optString("evaAverage", mean))
				.put("lAverage", storeGrade(s, "logisticsGrade", "lAverage")).put("sAverage", storeGrade(s, "serviceGrade", "sAverage"))
				.put("storeAverage", s.optString("storeAverage", mean))));
	}

	/**
	 * The mean of one grade (serviceGrade, logisticsGrade) of the store's reviews (评价店铺 on its orders),
	 * one decimal; with none, the seeded one (seeded, e.g. sAverage), else the goods' mean.
	 */
	static String storeGrade(JSONObject s, String grade, String seeded) {
		double sum = 0;
		int n = 0;
		for (String table : new String[] {"orders", "split_orders"}) {
			for (JSONObject o : Store.table(table)) {
				if ("1".equals(o.optString("isStoreEvaluate")) && o.has(grade) && MallPayRoutes.storeOf(o).equals(s.optString("storeId"))) {
					sum += o.optInt(grade);
					n++;
				}
			}
		}
		return n > 0 ? String.format(java.util.Locale.ROOT, "%.1f", sum / n) : s.optString(seeded, meanGrade(s.optString("storeId")));
	}

	/** The mean of the store's goods' evaluations, one decimal ("5.0" with none). */
	static String meanGrade(String storeId) {
		List<JSONObject> evaluations = storeEvaluations(storeId);
		double sum = 0;
		for (JSONObject e : evaluations) {
			sum += e.optInt("evaluateGrade");
		}
		return evaluations.isEmpty() ? "5.0" : String.format(java.util.Locale.ROOT, "%.1f", sum / evaluations.size());
	}

	/** pid, page (from 1, five a page): the car series the product fits (products' adaptCars); status 1 past the last. */
	private void adaptCars(Call call) throws Exception {
		JSONObject p = Store.find("products", "chitemId", call.param("pid"));
		JSONArray cars = p == null || p.optJSONArray("adaptCars") == null ? new JSONArray() : p.optJSONArray("adaptCars");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < cars.length(); i++) {
			rows.add(cars.getJSONObject(i));
		}
		List<JSONObject> page = Store.page(rows, Math.max(1, Integer.parseInt(call.param("page", "1"))), 5, 1);
		if (page.isEmpty()) {
			call.json(status(1, "没有更多了"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : page) {
			JSONArray names = new JSONArray();
			JSONArray models = c.optJSONArray("models");
			for (int i = 0; models != null && i < models.length(); i++) {
				names.put(new JSONObject().put("name", models.optString(i)));
			}
			list.put(new JSONObject().put("carName", c.optString("carName")).put("carNameList", names));
		}
		call.json(status(0, "").put("response", list));
	}

	/** The installation services of the product's category, as the page reads them (id = the service code). */
	private static JSONArray services(JSONObject p) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject s : Store.all("services", "categoryId", p.optString("categoryId"))) {
			list.put(new JSONObject().put("id", s.optInt("serviceCode")).put("serviceCode", s.optString("serviceCode"))
					.put("serviceExplain", s.optString("serviceExplain", s.optString("serviceName")))
					.put("serviceType", "install").put("serviceStatus", "1").put("servicePrice", s.optString("servicePrice"))
					.put("serviceName", s.optString("serviceName")));
		}
		return list;
	}

	/** The delivery modes (table delivery_modes) for goods of that sum: free from freeFrom, the chosen (or first) selected. */
	static JSONArray deliveries(BigDecimal goods, String chosen) throws Exception {
		List<JSONObject> modes = Store.table("delivery_modes");
		boolean known = Store.find("delivery_modes", "expressId", chosen) != null;
		JSONArray list = new JSONArray();
		for (int i = 0; i < modes.size(); i++) {
			JSONObject m = modes.get(i);
			boolean free = m.has("freeFrom") && goods.compareTo(new BigDecimal(m.optString("freeFrom"))) >= 0;
			list.put(new JSONObject().put("expressId", m.optString("expressId"))
					.put("expressOrderName", m.optString("expressOrderName"))
					.put("freight", free ? "0.00" : m.optString("freight"))
					.put("selected", (known ? chosen.equals(m.optString("expressId")) : i == 0) ? "1" : "0"));
		}
		return list;
	}

	private static String stockStatus(JSONObject p) {
		return "-1".equals(p.optString("status")) ? "-1" : p.optInt("inventoryAmount") <= 0 ? "2" : "0";
	}

	private static List<JSONObject> storeEvaluations(String storeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : Store.all("products", "storeId", storeId)) {
			rows.addAll(Store.all("evaluations", "chitemid", p.optString("chitemId")));
		}
		return rows;
	}

	// ---------- MA1-37 stock notice ----------

	/**
	 * Token-guarded: custid, productid, phone and/or email, type: an appointment to be told when the
	 * product is back (table notifies); response "success".
	 */
	private void addNotify(Call call) throws Exception {
		JSONObject user = customer(call, call.param("custid"));
		JSONObject p = Store.find("products", "chitemId", call.param("productid"));
		String phone = call.param("phone", "");
		String email = call.param("email", "");
		if (user == null) {
			call.json(status(1, "请重新登录"));
		} else if (p == null) {
			call.json(status(1, "商品不存在"));
		} else if (phone.isEmpty() && email.isEmpty()) {
			call.json(status(1, "请输入手机号或邮箱"));
		} else if (!phone.isEmpty() && !phone.matches("1\\d{10}") || !email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			call.json(status(1, "手机号或邮箱格式不正确"));
		} else {
			String type = call.param("type", "NORMAL");
			for (JSONObject n : Store.all("notifies", "custid", user.optString("user_id"))) {
				if (p.optString("chitemId").equals(n.optString("productId")) && type.equals(n.optString("notifyType"))) {
					call.json(status(0, "您已预约过该商品").put("response", "exist"));
					return;
				}
			}
			int n = Store.table("notifies").size() + 1;
			while (Store.find("notifies", "notifyId", "N" + (19000 + n)) != null) {
				n++;
			}
			Store.table("notifies").add(new JSONObject().put("notifyId", "N" + (19000 + n)).put("custid", user.optString("user_id"))
					.put("notifyType", type).put("notifyStatus", "未通知").put("productId", p.optString("chitemId"))
					.put("warehouseCode", p.optString("warehouseCode", "BJ01")).put("areaid", call.param("areaid", ""))
					.put("phone", phone).put("email", email));
			call.json(status(0, "预约成功").put("response", "success"));
		}
	}

	// ---------- helpers ----------

	/** The user of the call's token (oauthId + oauth_token, or access_token) when it is the given customer; else null. */
	private static JSONObject customer(Call call, String custid) {
		JSONObject user = call.user();
		return user != null && user.optString("user_id").equals(custid) ? user : null;
	}

	static boolean expired(String date) {
		return !date.isEmpty() && date.compareTo(LocalDate.now().toString()) < 0;
	}
}
