package stubserver.routes;

import static stubserver.routes.MallAccountRoutes.status;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * Confirming and submitting an order (seed: data/mall-order.json): the default address (table
 * "addresses"), the order made from the customer's cart rows ("carts", "products", "stores",
 * "services"), its price with freight, promo code ("coupon_codes" {code, reduce, useLimit,
 * provinces, usedBy}), the chosen promotion plan ("promotion_plans": reduce yuan or discount, its
 * goods'), the customer's coupons ("user_coupons", and the store coupons taken in the cart:
 * "store_coupons_taken" with "store_coupons") and wallet (users' wallet_balance), the referral
 * code check, and the submit that stores the order in table "orders" and empties those cart
 * rows. Every path is token-guarded (oauthId + oauth_token).
 */
public class MallOrderRoutes implements Routes {

	private static final String HOST = "ios.mobile.shop.example";

	@Override
	public void register(Router router) {
		router.add(HOST, "/ipam-getRecipient", this::recipient);
		router.add(HOST, "/appNewCart/AppNewCart!createOrderMByStore", this::price);
		router.add(HOST, "/appNewCart/AppNewCart!orderMoneyByStore", this::price);
		router.add(HOST, "/appNewCart/AppNewCart!checkCouponCode", this::checkCouponCode);
		router.add(HOST, "/appNewOrder/AppNewOrder!verifyReferralCode", this::verifyReferralCode);
		router.add(HOST, "/coupon-couponByOrder", this::couponsForOrder);
		router.add(HOST, "/appNewCart/AppNewCart!submitAndSaveOrderByStore", this::submit);
	}

	/** The logged-in customer, when the call's custid (custId, cid) is that customer; else null. */
	private static JSONObject customer(Call call) {
		JSONObject user = call.user();
		String custid = call.param("custid", call.param("custId", call.param("cid")));
		return user != null && user.optString("user_id").equals(custid) ? user : null;
	}

	/** cid/custid: the customer's addresses, the normal default first (response.listForm). */
	private void recipient(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		JSONArray list = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("addresses", "custid", user.optString("user_id")));
		// each kind has its default: a normal one (the order's delivery address) before a pick point's or an install store's
		rows.sort(Comparator.comparing((JSONObject a) -> !"1".equals(a.optString("status", "0")))
				.thenComparing(a -> a.optString("addrtype").matches("pick-point|install-store")));
		for (JSONObject a : rows) {
			list.put(new JSONObject().put("id", a.optString("id")).put("name", a.optString("name"))
					.put("phone", a.optString("phone")).put("address", a.optString("address"))
					.put("province", a.optString("province")).put("city", a.optString("city"))
					.put("area", a.optString("area")).put("provinceid", a.optString("provinceid"))
					.put("cityid", a.optString("cityid")).put("areaid", a.optString("areaid"))
					.put("installName", a.optString("installName")).put("foursid", a.optInt("foursid")));
		}
		call.json(status(0, "").put("response", new JSONObject().put("listForm", list)));
	}

	/** The customer's cart rows named in the csv, in its order; null when one is not the customer's. */
	private static List<JSONObject> cartRows(String custid, String csv) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String id : (csv == null ? "" : csv).split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			JSONObject row = Store.find("carts", "cartDetailId", id.trim());
			if (row == null || !custid.equals(row.optString("custid"))) {
				return null;
			}
			rows.add(row);
		}
		return rows;
	}

	private static String money(double d) {
		return String.format("%.2f", Math.max(0, d) + 1e-9);
	}

	/**
	 * custid's coupons: their "user_coupons" rows, and the store coupons they took in the cart
	 * ("store_coupons_taken" read with its "store_coupons" row, id "S" + the rule's; "taken" the row).
	 */
	static List<JSONObject> coupons(String custid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>(Store.all("user_coupons", "custid", custid));
		for (JSONObject t : Store.all("store_coupons_taken", "custId", custid)) {
			JSONObject c = Store.find("store_coupons", "id", t.optString("ruleId"));
			String series = c.optString("series_type");
			list.add(new JSONObject().put("id", "S" + c.optString("id")).put("storeId", c.optString("storeId"))
					.put("description", c.optString("type")).put("condition", c.optString("useLimit"))
					.put("price", "discount".equals(series) ? BigDecimal.valueOf(c.optDouble("discount") * 10).stripTrailingZeros().toPlainString()
							: c.optString("satisfy".equals(series) ? "reduce" : "denominationId"))
					.put("seriesType", "discount".equals(series) ? "1" : "satisfy".equals(series) ? "2" : "0")
					.put("endDate", c.optString("expireDate")).put("used", t.optBoolean("used")).put("taken", t));
		}
		return list;
	}

	/** The coupon's store ("" when it serves the whole mall): its own, or its mall rule's. */
	static String storeOf(JSONObject coupon) {
		JSONObject rule = Store.find("mall_coupon_rules", "ruleId", coupon.optString("ruleId"));
		return coupon.optString("storeId", rule == null ? "" : rule.optString("storeId"));
	}

	/** The promo code's row when it applies to these goods in that province (2 digits); else the reason. */
	private static Object couponCode(String code, double goods, String province, String custid) {
		JSONObject c = Store.find("coupon_codes", "code", code);
		if (c == null) {
			return "优惠码不存在";
		}
		if (custid.equals(c.optString("usedBy"))) {
			return "优惠码已使用";
		}
		if (!c.optString("provinces").isEmpty() && !("," + c.optString("provinces") + ",").contains("," + province + ",")) {
			return "优惠码不适用于该地区";
		}
		if (goods < c.optDouble("useLimit", 0)) {
			return "订单金额未满" + c.optString("useLimit") + "元";
		}
		return c;
	}

	/**
	 * The order's price: goods, install services, freight per store (its delivery mode's, none when
	 * paid on delivery), the promo code's, the plan's and the chosen coupons' reduction (a 折
	 * coupon its share, a store's coupon of its store's goods), the wallet sum used; with the goods
	 * grouped by store.
	 */
	private static JSONObject pricing(Call call, JSONObject user, List<JSONObject> rows) throws Exception {
		String custid = user.optString("user_id");
		Map<String, JSONArray> byStore = new LinkedHashMap<String, JSONArray>();
		Map<String, Double> storeGoods = new LinkedHashMap<String, Double>();
		double goods = 0;
		double install = 0;
		StringBuilder reasons = new StringBuilder();
		JSONObject plan = Store.find("promotion_plans", "id", call.param("promotionIdArr", call.param("promotionIdList", "")));
		boolean planUsable = false;
		double planGoods = 0;
		String planStore = "";
		for (JSONObject row : rows) {
			JSONObject p = Store.find("products", "chitemId", row.optString("chitemId"));
			if (p == null) {
				continue;
			}
			int amount = row.optInt("amount");
			if ("-1".equals(p.optString("status")) || p.optInt("inventoryAmount") < amount) {
				reasons.append(p.optString("title")).append(" 库存不足;");
			}
			String storeId = p.optString("storeId");
			JSONArray services = new JSONArray();
			JSONArray wanted = row.optJSONArray("services");
			for (int i = 0; wanted != null && i < wanted.length(); i++) {
				JSONObject s = Store.find("services", "serviceCode", wanted.getJSONObject(i).optString("serviceCode"));
				int n = wanted.getJSONObject(i).optInt("serviceAmount");
				if (s != null && n > 0) {
					install += n * s.optDouble("servicePrice");
					services.put(new JSONObject().put("buySign", "Y").put("serviceStatus", "Y").put("serviceNum", String.valueOf(n))
							.put("serviceName", s.optString("serviceName")).put("servicePrice", s.optString("servicePrice")));
				}
			}
			double price = p.optDouble("price");
			goods += price * amount;
			storeGoods.put(storeId, storeGoods.getOrDefault(storeId, 0.0) + price * amount);
			if (plan != null && (p.optString("chitemId").equals(plan.optString("chitemId"))
					|| p.optString("categoryId").equals(plan.optString("categoryId")))) {
				planUsable |= amount >= plan.optInt("minAmount", 1);
				planGoods += price * amount;
				planStore = storeId;
			}
			if (!byStore.containsKey(storeId)) {
				byStore.put(storeId, new JSONArray());
			}
			byStore.get(storeId).put(new JSONObject().put("categoryId", p.optString("categoryId"))
					.put("chitemId", p.optString("chitemId")).put("arrribute", p.optString("description"))
					.put("name", p.optString("title")).put("pathAll", p.optString("image"))
					.put("singlePrice", p.optString("price")).put("proNum", amount).put("oneProServiceMapList", services));
		}
		String code = call.param("couponCode", call.param("couponCodeList", ""));
		String area = call.param("areaId", call.param("areaid", ""));
		double codeReduce = 0;
		Object c = code.isEmpty() ? null : couponCode(code, goods, area.length() >= 2 ? area.substring(0, 2) : "", custid);
		if (c instanceof JSONObject) {
			codeReduce = ((JSONObject) c).optDouble("reduce");
		}
		// a store's coupons and the plan come off their store's goods; the rest is shared by the stores' goods
		Map<String, Double> own = new LinkedHashMap<String, Double>();
		double planReduce = !planUsable ? 0 : plan.has("discount") ? planGoods * (1 - plan.optDouble("discount")) : plan.optDouble("reduce", 0);
		own.put(planStore, planReduce);
		String chosen = "," + call.param("couponIdArr", call.param("couponIdList", "")).replace(" ", "") + ",";
		for (JSONObject uc : coupons(custid)) {
			String store = storeOf(uc);
			double base = store.isEmpty() ? goods : storeGoods.getOrDefault(store, 0.0);
			if (chosen.contains("," + uc.optString("id") + ",") && base >= uc.optDouble("condition", 0)) {
				double off = "1".equals(uc.optString("seriesType")) ? base * (1 - uc.optDouble("price") / 10) : uc.optDouble("price");
				own.put(store, own.getOrDefault(store, 0.0) + off);
			}
		}
		double couponReduce = 0;
		for (double off : own.values()) {
			couponReduce += off;
		}
		Map<String, String> express = choices(call.param("expressCodeArr", ""));
		Map<String, String> ways = choices(call.param("freightWayArr", ""));
		JSONArray sellers = new JSONArray();
		double freight = 0;
		double reduce = Math.min(goods, codeReduce + couponReduce);
		for (Map.Entry<String, JSONArray> e : byStore.entrySet()) {
			double sub = storeGoods.get(e.getKey());
			JSONArray modes = MallProductRoutes.deliveries(BigDecimal.valueOf(sub), express.getOrDefault(e.getKey(), ""));
			double f = 0;
			for (int i = 0; i < modes.length(); i++) {
				f = "1".equals(modes.getJSONObject(i).optString("selected")) ? modes.getJSONObject(i).optDouble("freight") : f;
			}
			JSONObject way = Store.find("freight_ways", "freightSign", ways.getOrDefault(e.getKey(), ""));
			way = way == null ? Store.table("freight_ways").get(0) : way;
			JSONArray wayList = new JSONArray();
			for (JSONObject w : Store.table("freight_ways")) {
				wayList.put(new JSONObject().put("freightSign", w.optString("freightSign")).put("freightName", w.optString("freightName"))
						.put("selected", w == way ? "1" : "0"));
			}
			f = way.optBoolean("payOnDelivery") ? 0 : f;
			double share = own.getOrDefault(e.getKey(), 0.0) + (goods == 0 ? 0 : (codeReduce + own.getOrDefault("", 0.0)) * sub / goods);
			freight += f;
			JSONObject store = Store.find("stores", "storeId", e.getKey());
			sellers.put(new JSONObject().put("crnoId", e.getKey()).put("couponPrice", money(share))
					.put("cheapPrice", money(sub - share + f)).put("oneSellerFeight", money(f))
					.put("storeName", store == null ? "" : store.optString("storeName"))
					.put("wareHouseCode", "WH" + e.getKey()).put("arrivalTime", "预计3天内送达")
					.put("wuLiuListParams", modes).put("yunFeiListParams", wayList)
					.put("proMsgs", e.getValue()));
		}
		double payable = goods + install + freight - reduce;
		double balance = user.optDouble("wallet_balance", 0);
		double wallet = 0;
		String walletParam = call.param("walletsum", "");
		if (!walletParam.isEmpty()) {
			try {
				wallet = Math.min(Math.min(Double.parseDouble(walletParam), balance), payable);
			} catch (NumberFormatException ex) {
				wallet = 0;
			}
		}
		JSONObject r = new JSONObject();
		r.put("submitResult", reasons.length() == 0 ? "1" : "0").put("reasonParams", reasons.toString());
		r.put("feightPriceAll", money(freight)).put("couponPriceAll", money(reduce)).put("installPriceAll", money(install));
		r.put("costPrice", money(goods)).put("cheapPriceAll", money(payable - wallet));
		r.put("walletChangeStatus", balance > 0 ? "Y" : "N").put("walletUserStatus", wallet > 0 ? "Y" : "N");
		r.put("walletPrice", money(wallet)).put("walletSum", money(balance));
		r.put("pointCode", "0").put("pointUseStatus", "N").put("pointChangeStatus", "N").put("pointDesc", "暂无可用积分")
				.put("pointPrice", "0.00");
		r.put("allSellerDetail", sellers);
		r.put("_goods", goods).put("_freight", freight).put("_install", install).put("_reduce", reduce).put("_wallet", wallet)
				.put("_pay", payable - wallet).put("_code", c instanceof JSONObject ? code : "")
				.put("_plan", planReduce > 0 ? plan.optString("id") : "");
		return r;
	}

	/** expressCodeArr or freightWayArr ("crnoId:wareHouseCode:choice", comma-separated): each store's choice. */
	private static Map<String, String> choices(String arr) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String c : arr.split(",")) {
			String[] part = c.split(":");
			if (part.length == 3) {
				m.put(part[0], part[2]);
			}
		}
		return m;
	}

	/** custid/custId, areaid/areaId, cartdetailarr/cartDetailArr (+ couponCode, couponIdArr, promotionIdArr, walletsum): the order's price. */
	private void price(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		List<JSONObject> rows = cartRows(user.optString("user_id"), call.param("cartdetailarr", call.param("cartDetailArr")));
		if (rows == null) {
			call.json(status(1, "购物车商品已失效"));
			return;
		}
		JSONObject r = pricing(call, user, rows);
		for (String k : new String[] {"_goods", "_freight", "_install", "_reduce", "_wallet", "_pay", "_code", "_plan"}) {
			r.remove(k);
		}
		call.json(status(0, "").put("response", r));
	}

	/** custid, cartdetailarr, couponcode, areaid (the province's 2 digits): response.result "1", or desc. */
	private void checkCouponCode(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		List<JSONObject> rows = cartRows(user.optString("user_id"), call.param("cartdetailarr"));
		double goods = 0;
		for (JSONObject row : rows == null ? new ArrayList<JSONObject>() : rows) {
			JSONObject p = Store.find("products", "chitemId", row.optString("chitemId"));
			goods += p == null ? 0 : p.optDouble("price") * row.optInt("amount");
		}
		Object c = couponCode(call.param("couponcode", ""), goods, call.param("areaid", ""), user.optString("user_id"));
		JSONObject r = c instanceof JSONObject ? new JSONObject().put("result", "1")
				: new JSONObject().put("result", "0").put("desc", c);
		call.json(status(0, "").put("response", r));
	}

	/** referralcode, oauthId: response "1" when it is another customer's code. */
	private void verifyReferralCode(Call call) throws Exception {
		JSONObject owner = Store.find("users", "recommend_code", call.param("referralcode"));
		if (owner == null) {
			call.json(status(0, "推荐码不存在").put("response", "0"));
		} else if (owner.optString("user_id").equals(call.param("oauthId"))) {
			call.json(status(0, "不能使用自己的推荐码").put("response", "0"));
		} else {
			call.json(status(0, "推荐码有效").put("response", "1"));
		}
	}

	/**
	 * custId, goodId, price, number: the customer's unused coupons this order reaches, a store's by
	 * that store's goods (response.listCouM), as the coupon chooser reads them.
	 */
	private void couponsForOrder(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		String[] prices = call.param("price", "").split(",");
		String[] numbers = call.param("number", "").split(",");
		String[] ids = call.param("goodId", "").split(",");
		Map<String, Double> storeGoods = new LinkedHashMap<String, Double>();
		double goods = 0;
		for (int i = 0; i < prices.length && i < numbers.length; i++) {
			try {
				double sum = Double.parseDouble(prices[i]) * Integer.parseInt(numbers[i]);
				goods += sum;
				JSONObject p = i < ids.length ? Store.find("products", "chitemId", ids[i]) : null;
				storeGoods.merge(p == null ? "" : p.optString("storeId"), sum, Double::sum);
			} catch (NumberFormatException e) {
				goods += 0;
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject uc : coupons(user.optString("user_id"))) {
			String store = storeOf(uc);
			double base = store.isEmpty() ? goods : storeGoods.getOrDefault(store, 0.0);
			if (!uc.optBoolean("used") && base > 0 && base >= uc.optDouble("condition", 0)) {
				String condition = uc.optString("condition");
				String series = uc.optString("seriesType", "0");
				list.put(new JSONObject().put("id", uc.optString("id")).put("description", uc.optString("description"))
						.put("condition", condition.isEmpty() || "0".equals(condition) ? "无门槛" : "满" + condition + "元可用")
						.put("date", uc.optString("endDate")).put("price", uc.optString("price") + ("1".equals(series) ? "折" : "元"))
						.put("storeId", store).put("series_type", series)
						.put("isExpire", MallProductRoutes.expired(uc.optString("endDate")) ? "Y" : "N"));
			}
		}
		call.json(status(0, "").put("response", new JSONObject().put("listCouM", list)));
	}

	/** Decoded once more: the app URL-encodes receiver, addrdetail and couponCodeList itself. */
	private static String twice(String v) throws Exception {
		return v == null ? "" : URLDecoder.decode(v, "UTF-8");
	}

	/**
	 * The order from the cart rows (cartdetailarr) with the address and choices sent: stored in
	 * "orders" (status 2 waiting for payment, or 3 when nothing is left to pay: "zeroOrder"); the
	 * rows leave the cart, the stock and wallet go down, the promo code is used up.
	 */
	private void submit(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		String custid = user.optString("user_id");
		List<JSONObject> rows = cartRows(custid, call.param("cartdetailarr"));
		if (rows == null || rows.isEmpty()) {
			call.json(status(0, "购物车商品已失效").put("response", "1"));
			return;
		}
		JSONObject address = Store.find("addresses", "id", call.param("addressid"));
		if (address == null || !custid.equals(address.optString("custid"))) {
			call.json(status(0, "收货地址有误").put("response", "1"));
			return;
		}
		JSONObject r = pricing(call, user, rows);
		if (!call.param("couponCodeList", "").isEmpty() && r.optString("_code").isEmpty()) {
			call.json(status(0, "优惠码无效").put("response", "1"));
			return;
		}
		if ("0".equals(r.optString("submitResult"))) {
			call.json(status(0, r.optString("reasonParams")).put("response", "1"));
			return;
		}
		JSONArray items = new JSONArray();
		for (JSONObject row : rows) {
			JSONObject p = Store.find("products", "chitemId", row.optString("chitemId"));
			p.put("inventoryAmount", p.optInt("inventoryAmount") - row.optInt("amount"));
			items.put(new JSONObject().put("chitemId", p.optString("chitemId")).put("chitemCode", p.optString("chitemId"))
					.put("itemCode", p.optString("chitemId")).put("title", p.optString("title"))
					.put("description", p.optString("description")).put("amount", row.optInt("amount"))
					.put("price", p.optString("price")).put("image", p.optString("image")).put("storeId", p.optString("storeId")));
			Store.table("carts").remove(row);
		}
		if (!r.optString("_code").isEmpty()) {
			Store.find("coupon_codes", "code", r.optString("_code")).put("usedBy", custid);
		}
		for (JSONObject uc : coupons(custid)) {
			if (("," + call.param("couponIdList", "").replace(" ", "") + ",").contains("," + uc.optString("id") + ",")) {
				(uc.has("taken") ? uc.getJSONObject("taken") : uc).put("used", true);
			}
		}
		double wallet = r.optDouble("_wallet");
		user.put("wallet_balance", user.optDouble("wallet_balance", 0) - wallet);
		double pay = r.optDouble("_pay");
		int seq = Store.nextId("orders", "seq");
		String orderNum = "M" + (150000 + seq);
		JSONObject invoice = Store.find("invoices", "id", call.param("invoiceid", "0"));
		JSONObject order = new JSONObject().put("seq", seq).put("orderNum", orderNum).put("custid", custid)
				.put("orderStatus", pay <= 0 ? "3" : "2")
				.put("orderBorn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
				.put("orderSum", money(pay)).put("costPrice", money(r.optDouble("_goods")))
				.put("freightprice", money(r.optDouble("_freight"))).put("installPrice", money(r.optDouble("_install")))
				.put("delPrice", money(r.optDouble("_reduce"))).put("balanceDeductionPrice", money(wallet))
				.put("receiver", twice(call.param("receiver"))).put("phone", call.param("fixphone", ""))
				.put("addrDetail", twice(call.param("addrdetail"))).put("addressid", address.optString("id"))
				.put("provinceid", call.param("province", "")).put("cityid", call.param("city", ""))
				.put("areaid", call.param("areaid", "")).put("invoiceId", call.param("invoiceid", "0"))
				.put("invoiceContent", call.param("invoiceConten", "10")).put("orderNotes", call.param("ordernotes", ""))
				.put("invoiceTitle", invoice == null ? "个人" : invoice.optString("invoiceTitle"))
				.put("invoiceType", invoice == null ? call.param("invoicesort", "2") : invoice.optString("invoiceType", "2"))
				.put("referrer", call.param("referrercode", "")).put("couponCode", r.optString("_code"))
				.put("promotionId", r.optString("_plan"))
				.put("payment_way", call.param("payment_way", "1")).put("items", items);
		Store.table("orders").add(order);
		if (wallet > 0) {
			MallWalletRoutes.trade(user, "余额抵扣", "expend", wallet, orderNum);
		}
		call.json(status(0, "下单成功").put("response", new JSONObject().put("orderNum", orderNum)
				.put("costPrice", money(pay)).put("orderStatus", pay <= 0 ? "zeroOrder" : "")));
	}
}
