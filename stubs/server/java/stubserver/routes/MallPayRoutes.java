package stubserver.routes;

import static stubserver.routes.MallAccountRoutes.status;
import static stubserver.routes.MallRoutes.saleRows;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * Paying an order, its detail, reviews and what hangs on them (seed: data/mall-pay.json). Orders
 * are the rows of table "orders" (MallOrderRoutes: orderStatus "2" waiting for payment, "3" paid,
 * "4" done; items[{chitemId, title, description, amount, price, image, storeId}]), with
 * dummyOrders [{serialNumber, dummyOrderNum, dummyOrderSum, payStatus "PAID" once paid}] for a split
 * order, isStoreEvaluate and the items' isEvaluate for reviews.
 *
 * A payment: the app asks for Alipay's or WeChat's order (table "payments" {out_trade_no,
 * ordernum, custid, way, fee, paid}); the pay service (in a test: the test itself, as the real
 * service would) then calls the notify path with out_trade_no and trade_status TRADE_SUCCESS,
 * which marks the order (or the split part) paid.
 * Reviews: table "evaluations" {id, chitemid, itemid, custid, orderNum, nickName, evaluateDate,
 * evaluateContent, evaluateGrade, imageId}; invoice titles: table "invoices" {id, custid,
 * invoiceTitle, invoiceType}; feedback: table "feedbacks"; the coupon centre: table "coupon_rules"
 * {ruleId, description, condition, endDate, price, reduce, useLimit, number}, a claimed coupon
 * becomes the customer's row in "user_coupons" (MallOrderRoutes uses it for an order); the hot
 * activities page: table "hot_activities" {title, link}.
 */
public class MallPayRoutes implements Routes {

	private static final String STORE = "api.store.example";
	static final String NOTIFY = "/appCart/AppShopCart!payNotify";
	/** The reviews' uploaded pictures by path. */
	private static final java.util.Map<String, byte[]> pictures = new java.util.concurrent.ConcurrentHashMap<String, byte[]>();

	@Override
	public void register(Router router) {
		router.add(STORE, "/appCart/AppShopCart!payForSingleOrderSeverSignNew", call -> pay(call, "支付宝"));
		router.add(STORE, "/appCart/AppShopCart!payForSingleOrderByTencentNew", call -> pay(call, "微信"));
		router.add(STORE, NOTIFY, this::notifyPaid);
		router.add(STORE, "/appCart/AppShopCart!dummyOrderFictitious", this::split);
		router.add("/appNewOrder/AppNewOrder!showUnEvaluatedOrder", call -> reviewable(call, false));
		router.add("/appNewOrder/AppNewOrder!showEvaluatedOrder", call -> reviewable(call, true));
		router.add("/appDetail/AppDetailPage!insertEvaluateNew", this::review);
		router.add("img.shop.example", "/evaluate/*", this::reviewPicture);
		// The app asks for http://api.mall.example//appDetail/...: the JDK server reads "//appDetail" as an authority.
		router.add("api.mall.example", "/AppDetailPage!insertAllStoreEvaluate", this::reviewStore);
		router.add("/appDetail/AppDetailPage!selectAllEvaluateByItemId", this::reviews);
		router.add("/index-getHotSalesOfCarPart", this::hotCarParts);
		router.add("ios.mobile.mall.example", "/appNewProduct/AppNewProduct!showAllLeaseProductFirstTime", this::leaseList);
		router.add("ios.mobile.mall.example", "/appNewProduct/AppNewProduct!showAllProductByParamsNew", this::leaseList);
		router.add("/appNewProduct/AppNewProduct!getHotLeaseProduct", this::hotLease);
		router.add("/user-getReferralCode", this::referral);
		router.add("/appInvoice/AppInvoice!formateLoadInvoice", this::invoices);
		router.add("/appInvoice/AppInvoice!saveInvoice", this::saveInvoice);
		router.add("/appInvoice/AppInvoice!updateInvoice", this::updateInvoice);
		router.add("/appInvoice/AppInvoice!deleteInvoice", this::deleteInvoice);
		router.add("/appHelp/appHelp!getShareHelpProcess", this::leaseHelp);
		router.add("/consult-feedback", this::feedback);
		router.add("api.mall.example", "/coupon-couponList", this::couponCentre);
		router.add("mall-api.example", "/hotActivity/hotActivity!outingCool", this::hotActivities);
		router.add("api.mall.example", "/coupon-chooseCoupon", this::claimCoupon);
	}

	private static String money(double d) {
		return String.format(Locale.ROOT, "%.2f", d + 1e-9);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The logged-in customer when the call's custid (custId, id) is that customer; else null. */
	private static JSONObject customer(Call call) {
		JSONObject user = call.user();
		String custid = call.param("custid", call.param("custId", call.param("id")));
		return user != null && user.optString("user_id").equals(custid) ? user : null;
	}

	/** The order (table "orders", or "split_orders") with this number, or null. */
	private static JSONObject order(String orderNum) {
		JSONObject o = Store.find("orders", "orderNum", orderNum);
		return o != null ? o : Store.find("split_orders", "orderNum", orderNum);
	}

	/** The split part with this number and its order: {order, part}, or null. */
	private static JSONObject[] part(String dummyOrderNum) throws Exception {
		for (String table : new String[] {"orders", "split_orders"}) {
			for (JSONObject o : Store.table(table)) {
				JSONArray parts = o.optJSONArray("dummyOrders");
				for (int i = 0; parts != null && i < parts.length(); i++) {
					if (parts.getJSONObject(i).optString("dummyOrderNum").equals(dummyOrderNum)) {
						return new JSONObject[] {o, parts.getJSONObject(i)};
					}
				}
			}
		}
		return null;
	}

	private static double paidParts(JSONObject order) throws Exception {
		double paid = 0;
		JSONArray parts = order.optJSONArray("dummyOrders");
		for (int i = 0; parts != null && i < parts.length(); i++) {
			if ("PAID".equals(parts.getJSONObject(i).optString("payStatus"))) {
				paid += parts.getJSONObject(i).optDouble("dummyOrderSum");
			}
		}
		return paid;
	}

	/**
	 * oauthId, oauth_token, custid, ordernum (an order's or a split part's number): the pay
	 * service's order for what is left to pay, or why not.
	 */
	private void pay(Call call, String way) throws Exception {
		boolean wx = "微信".equals(way);
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "登录已失效，请重新登录"));
			return;
		}
		String custid = user.optString("user_id");
		String num = call.param("ordernum", "");
		JSONObject order = order(num);
		JSONObject[] part = order == null ? part(num) : null;
		if (part != null) {
			order = part[0];
		}
		if (order == null || !custid.equals(order.optString("custid"))) {
			call.json(wx ? status(0, "订单不存在").put("retcode", "-1").put("response", new JSONObject().put("error", "NULLORDER"))
					: status(1, "订单不存在"));
			return;
		}
		double fee = part != null ? part[1].optDouble("dummyOrderSum") : order.optDouble("orderSum") - paidParts(order);
		if (!"2".equals(order.optString("orderStatus", "2")) || (part != null && "PAID".equals(part[1].optString("payStatus")))) {
			call.json(wx ? status(0, "订单已支付").put("retcode", "-1").put("response", new JSONObject().put("error", "PAID"))
					: status(1, "订单已支付"));
			return;
		}
		int seq = Store.nextId("payments", "seq");
		String tradeNo = "P" + (200000 + seq);
		Store.table("payments").add(new JSONObject().put("seq", seq).put("out_trade_no", tradeNo)
				.put("ordernum", num).put("custid", custid).put("way", way).put("fee", money(fee)).put("paid", false));
		String notify = "http://" + STORE + NOTIFY;
		String sign = Integer.toHexString((tradeNo + money(fee)).hashCode());
		JSONObject r = wx
				? new JSONObject().put("appid", "wx-local").put("partnerid", "1900000109").put("prepayid", tradeNo)
						.put("noncestr", Long.toHexString(System.nanoTime())).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
						.put("package", "Sign=WXPay").put("sign", sign)
				: new JSONObject().put("partner", "\"2088000000000000\"").put("seller_id", "\"pay@shop.example\"")
						.put("out_trade_no", "\"" + tradeNo + "\"").put("subject", "\"订单" + num + "\"")
						.put("body", "\"订单" + num + "\"").put("total_fee", "\"" + money(fee) + "\"")
						.put("notify_url", "\"" + notify + "\"").put("sign", sign);
		call.json(status(0, "").put("response", r));
	}

	/** out_trade_no, trade_status TRADE_SUCCESS (from the pay service): the order or part is paid. */
	private void notifyPaid(Call call) throws Exception {
		JSONObject p = Store.find("payments", "out_trade_no", call.param("out_trade_no"));
		if (p == null || !"TRADE_SUCCESS".equals(call.param("trade_status"))) {
			call.text(200, "fail");
			return;
		}
		if (!p.optBoolean("paid")) {
			p.put("paid", true);
			JSONObject order = order(p.optString("ordernum"));
			if (order == null) {
				JSONObject[] part = part(p.optString("ordernum"));
				part[1].put("payStatus", "PAID").put("payPlatform", p.optString("way")).put("payTime", now());
				order = part[0];
				if (paidParts(order) + 0.001 >= order.optDouble("orderSum")) {
					MallProductRoutes.setState(order, "1");
				}
			} else {
				MallProductRoutes.setState(order, "1");
				order.put("payPlatform", p.optString("way"));
			}
		}
		call.text(200, "success");
	}

	/**
	 * ordernum, oneorderprice: a new split part of that sum from what is left of the order;
	 * response{resultStr "success", onrderNumFinal, onrderPriceFinal}, else resultStr says why.
	 */
	private void split(Call call) throws Exception {
		JSONObject user = customer(call);
		JSONObject order = order(call.param("ordernum"));
		if (user == null || order == null || !user.optString("user_id").equals(order.optString("custid"))) {
			call.json(status(1, user == null ? "登录已失效，请重新登录" : "订单不存在"));
			return;
		}
		JSONArray parts = order.optJSONArray("dummyOrders");
		if (parts == null) {
			parts = new JSONArray();
			order.put("dummyOrders", parts);
		}
		for (int i = 0; i < parts.length(); i++) {
			if (!"PAID".equals(parts.getJSONObject(i).optString("payStatus"))) {
				call.json(status(0, "").put("response", new JSONObject().put("resultStr", "请先支付上一笔拆分订单")));
				return;
			}
		}
		double left = order.optDouble("orderSum") - paidParts(order);
		double price;
		try {
			price = Double.parseDouble(call.param("oneorderprice", ""));
		} catch (NumberFormatException e) {
			price = 0;
		}
		if (price <= 0 || price > left + 0.001) {
			call.json(status(0, "").put("response", new JSONObject().put("resultStr", "拆单金额有误")));
			return;
		}
		int n = parts.length() + 1;
		String num = order.optString("orderNum") + "-" + n;
		parts.put(new JSONObject().put("serialNumber", String.valueOf(n)).put("dummyOrderNum", num).put("createTime", now())
				.put("dummyOrderSum", money(price)).put("payPlatform", "").put("payStatus", ""));
		call.json(status(0, "").put("response", new JSONObject().put("resultStr", "success").put("onrderNumFinal", num)
				.put("onrderPriceFinal", money(price))));
	}

	/** The app's order state: "0" waiting for payment, "1" paid, "4" done (or the row's own). */
	static String state(JSONObject order) {
		if (order.has("orderState")) {
			return order.optString("orderState");
		}
		switch (order.optString("orderStatus")) {
		case "2":
			return order.optJSONArray("dummyOrders") != null && order.optJSONArray("dummyOrders").length() > 0 ? "13" : "0";
		case "3":
			return "1";
		default:
			return order.optString("orderStatus");
		}
	}

	/** The order's goods as the order lists and the detail show them (name, price, amount, picture, fitting text). */
	static JSONArray items(JSONObject order) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray items = order.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			JSONObject p = Store.find("products", "chitemId", it.optString("chitemId"));
			list.put(new JSONObject().put("title", it.optString("title")).put("description", it.optString("title"))
					.put("color", it.optString("description")).put("size", "").put("amount", it.optString("amount"))
					.put("price", it.optString("price")).put("imageUrl", it.optString("image", p == null ? "" : p.optString("image")))
					.put("adapterCar", p == null ? "" : p.optString("adapterCar"))
					.put("isEvaluate", it.optString("isEvaluate", "0"))
					.put("itemCode", it.optString("itemCode", it.optString("chitemId")))
					.put("chitemCode", it.optString("chitemCode", it.optString("chitemId")))
					.put("refundAmount", it.optInt("amount") - MallAddressRoutes.applied(order.optString("orderNum"), it.optString("chitemId"))));
		}
		return list;
	}

	/** The goods' amount: each item's price times its amount. */
	private static String goodsSum(JSONObject order) {
		double sum = 0;
		JSONArray items = order.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			sum += items.optJSONObject(i).optDouble("price", 0) * items.optJSONObject(i).optInt("amount");
		}
		return money(sum);
	}

	static String storeOf(JSONObject order) {
		JSONArray items = order.optJSONArray("items");
		return order.optString("storeId", items == null || items.length() == 0 ? "" : items.optJSONObject(0).optString("storeId"));
	}

	/** A customer's order that is paid (state 1 to 4): its store (storeOf) has sold it. */
	static boolean sold(JSONObject order) {
		return state(order).matches("[1-4]");
	}

	/** The order of a store: its row in "store_orders", or a customer's order that is sold; null if there is none. */
	static JSONObject storeOrder(String orderNum) {
		JSONObject o = Store.find("store_orders", "orderNum", orderNum);
		JSONObject placed = Store.find("orders", "orderNum", orderNum);
		return o == null && placed != null && sold(placed) ? placed : o;
	}

	/**
	 * The order (table "orders", "split_orders", or a store's order: storeOrder) in the form of the
	 * order detail's response, with its custid and storeId; null if there is none. The detail paths
	 * are MallCustomerRoutes'.
	 */
	static JSONObject detail(String orderNum, boolean seller) throws Exception {
		JSONObject order = seller ? storeOrder(orderNum) : order(orderNum);
		if (order == null) {
			return null;
		}
		JSONObject user = Store.find("users", "user_id", order.optString("custid"));
		JSONObject invoice = Store.find("invoices", "id", order.optString("invoiceId", "0"));
		String content = order.optString("invoiceContent", "10");
		JSONObject contents = new JSONObject()
				.put("invoiceTitle", "10".equals(content) ? "" : order.optString("invoiceTitle", invoice == null ? "个人" : invoice.optString("invoiceTitle")))
				.put("invoiceType", order.optInt("invoiceType", invoice == null ? 2 : invoice.optInt("invoiceType", 2)))
				.put("invoiceContent", "11".equals(content) ? "明细" : "12".equals(content) ? "办公用品" : "13".equals(content) ? "耗材" : "");
		double sum = order.optDouble("orderSum");
		double paid = 0;
		JSONArray dummies = new JSONArray();
		JSONArray parts = order.optJSONArray("dummyOrders");
		for (int i = 0; parts != null && i < parts.length(); i++) {
			JSONObject p = parts.getJSONObject(i);
			boolean isPaid = "PAID".equals(p.optString("payStatus"));
			paid += isPaid ? p.optDouble("dummyOrderSum") : 0;
			dummies.put(new JSONObject().put("serialNumber", p.optString("serialNumber")).put("createTime", p.optString("createTime"))
					.put("dummyOrderSum", p.optString("dummyOrderSum")).put("payPlatform", p.optString("payPlatform"))
					.put("payStatus", isPaid ? "PAID" : "").put("surplusOrderSum", money(sum - paid)));
		}
		JSONObject r = new JSONObject().put("orderNum", order.optString("orderNum")).put("orderState", state(order))
				.put("orderNotes", order.optString("orderNotes")).put("orderBorn", order.optString("orderBorn"))
				.put("recparams", new JSONObject().put("receiver", order.optString("receiver"))
						.put("phone", order.optString("phone")).put("addrDetail", order.optString("addrDetail")))
				.put("orderPriceparams", new JSONObject().put("installPrice", order.optString("installPrice", "0.00"))
						.put("costPrice", order.optString("costPrice", goodsSum(order))).put("freightprice", order.optString("freightprice", "0.00"))
						.put("delPrice", order.optString("delPrice", "0.00"))
						.put("balanceDeductionPrice", order.optString("balanceDeductionPrice", "0.00")))
				.put("orderSum", order.optString("orderSum")).put("contents", contents)
				.put("singleOrderDetailList", items(order)).put("dummyOrderList", dummies)
				.put("parentOrderNum", order.optString("parentOrderNum"))
				.put("isStoreEvaluate", order.optString("isStoreEvaluate", "0")).put("storeId", storeOf(order))
				.put("nickname", user == null ? "" : user.optString("user_name"));
		return r.put("custid", order.optString("custid")).put("storeId", order.optString("storeId", storeOf(order)));
	}

	/**
	 * custid, page (from 1), pagesize: the customer's done orders (orderStatus "4") still to be
	 * reviewed (a good or the store not yet), or those already reviewed.
	 */
	private void reviewable(Call call, boolean reviewed) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "登录已失效，请重新登录"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : Store.all("orders", "custid", user.optString("user_id"))) {
			if (!"4".equals(o.optString("orderStatus"))) {
				continue;
			}
			boolean open = !"1".equals(o.optString("isStoreEvaluate", "0"));
			JSONArray items = o.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				open |= !"1".equals(items.getJSONObject(i).optString("isEvaluate", "0"));
			}
			if (open != reviewed) {
				rows.add(o);
			}
		}
		rows.sort((a, b) -> b.optString("orderBorn").compareTo(a.optString("orderBorn")));
		int size = Integer.parseInt(call.param("pagesize", "10"));
		JSONArray list = new JSONArray();
		for (JSONObject o : Store.page(rows, Integer.parseInt(call.param("page", "1")), size, 1)) {
			list.put(new JSONObject().put("orderNum", o.optString("orderNum")).put("isStoreEvaluate", o.optString("isStoreEvaluate", "0"))
					.put("storeId", storeOf(o)).put("orderBorn", o.optString("orderBorn")).put("singleOrderDetailList", items(o)));
		}
		call.json(status(0, "").put("response", new JSONObject().put("totalPage", Math.max(1, (rows.size() + size - 1) / size))
				.put("nickName", user.optString("user_name")).put("orderLists", list)));
	}

	/**
	 * custId, ordernum, chitemid, itemid, evaluatecontent, evaluategrade, nickname (+ fileList0..3
	 * pictures): the review of a good of the customer's done order; the good is then reviewed.
	 */
	private void review(Call call) throws Exception {
		// With pictures the app sends a multipart form with custId and no token (EvaluateActivity).
		JSONObject user = call.files().isEmpty() ? customer(call) : Store.find("users", "user_id", call.param("custId"));
		if (user == null) {
			call.json(status(1, "登录已失效，请重新登录"));
			return;
		}
		JSONObject order = order(call.param("ordernum"));
		JSONObject item = null;
		JSONArray items = order == null || !user.optString("user_id").equals(order.optString("custid")) ? null : order.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).optString("chitemId").equals(call.param("chitemid"))) {
				item = items.getJSONObject(i);
			}
		}
		if (item == null || !"4".equals(order.optString("orderStatus"))) {
			call.json(status(1, "订单中没有该商品"));
			return;
		}
		if ("1".equals(item.optString("isEvaluate"))) {
			call.json(status(1, "该商品已评价"));
			return;
		}
		int grade = Integer.parseInt(call.param("evaluategrade", "5"));
		if (grade < 1 || grade > 5) {
			call.json(status(1, "评分有误"));
			return;
		}
		int id = Store.nextId("evaluations", "id");
		StringBuilder images = new StringBuilder();
		for (String name : call.files().keySet()) {
			String path = "/evaluate/" + id + "-" + name + ".png";
			pictures.put(path, call.file(name));
			images.append(images.length() == 0 ? "" : ";").append("http://img.shop.example").append(path);
		}
		String nick = call.param("nickname", "").replace("%20", " ");
		Store.table("evaluations").add(new JSONObject().put("id", id).put("chitemid", item.optString("chitemId"))
				.put("itemid", call.param("itemid", "")).put("custid", user.optString("user_id"))
				.put("orderNum", order.optString("orderNum")).put("nickName", nick.isEmpty() ? user.optString("user_name") : nick)
				.put("evaluateDate", now().substring(0, 10)).put("evaluateContent", call.param("evaluatecontent", "").replace("%20", " "))
				.put("evaluateGrade", grade).put("imageId", images.toString()));
		item.put("isEvaluate", "1");
		call.json(status(0, "评价成功"));
	}

	/** A review's uploaded picture, as sent. */
	private void reviewPicture(Call call) throws Exception {
		byte[] picture = pictures.get(call.path());
		if (picture == null) {
			call.json(404, status(1, "图片不存在"));
		} else {
			call.send(200, "image/png", picture);
		}
	}

	/** custId, orderNum, storeId, serviceGrade, logisticsGrade: the review of the store of a done order. */
	private void reviewStore(Call call) throws Exception {
		JSONObject user = customer(call);
		JSONObject order = order(call.param("orderNum"));
		if (user == null || order == null || !user.optString("user_id").equals(order.optString("custid"))
				|| !storeOf(order).equals(call.param("storeId")) || !"4".equals(order.optString("orderStatus"))) {
			call.json(status(1, user == null ? "登录已失效，请重新登录" : "订单不存在"));
			return;
		}
		if ("1".equals(order.optString("isStoreEvaluate"))) {
			call.json(status(1, "该订单已评价"));
			return;
		}
		order.put("isStoreEvaluate", "1").put("serviceGrade", call.param("serviceGrade", "5"))
				.put("logisticsGrade", call.param("logisticsGrade", "5"));
		call.json(status(0, "评价成功"));
	}

	/**
	 * itemid (the good's chitemId), evaluatetype (0 all, 1 good 4-5, 2 middle 3, 3 bad 1-2, 4 and 5
	 * with pictures), page (from 1, ten a page): the good's reviews, newest first, with the counts and the mean grade.
	 */
	private void reviews(Call call) throws Exception {
		String itemid = java.net.URLDecoder.decode(call.param("itemid", ""), "UTF-8");
		List<JSONObject> all = new ArrayList<JSONObject>(Store.all("evaluations", "chitemid", itemid));
		all.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		int good = 0, middle = 0, bad = 0, images = 0, sum = 0;
		String type = call.param("evaluatetype", "0");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject e : all) {
			int g = e.optInt("evaluateGrade");
			boolean img = !e.optString("imageId").isEmpty();
			good += g >= 4 ? 1 : 0;
			middle += g == 3 ? 1 : 0;
			bad += g <= 2 ? 1 : 0;
			images += img ? 1 : 0;
			sum += g;
			if ("0".equals(type) || ("1".equals(type) && g >= 4) || ("2".equals(type) && g == 3) || ("3".equals(type) && g <= 2)
					|| (("4".equals(type) || "5".equals(type)) && img)) {
				rows.add(e);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject e : Store.page(rows, Integer.parseInt(call.param("page", "1")), 10, 1)) {
			list.put(new JSONObject().put("nickName", e.optString("nickName")).put("evaluateDate", e.optString("evaluateDate"))
					.put("evaluateContent", e.optString("evaluateContent")).put("imageId", e.optString("imageId"))
					.put("evaluateGrade", e.optInt("evaluateGrade")));
		}
		call.json(status(0, "").put("response", new JSONObject().put("allRow", all.size()).put("goodRow", good)
				.put("generallyRow", middle).put("badRow", bad).put("allimageRow", images)
				.put("evaluateLevel", all.isEmpty() ? "0.0" : String.format(java.util.Locale.ROOT, "%.1f", sum / (double) all.size()))
				.put("pageBean", new JSONObject().put("list", list))));
	}

	/** The goods of a category and its subcategories (or those for lease: table "lease_products"), best sellers first. */
	private static List<JSONObject> bestSellers(String categoryId, boolean lease) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : Store.table("products")) {
			JSONObject category = Store.find("categories", "categoryID", p.optString("categoryId"));
			boolean inCategory = categoryId != null && (categoryId.equals(p.optString("categoryId"))
					|| category != null && categoryId.equals(category.optString("parentId")));
			boolean leased = Store.find("lease_products", "chitemId", p.optString("chitemId")) != null;
			if (!"-1".equals(p.optString("status")) && (lease ? leased && (categoryId == null || inCategory) : inCategory)) {
				rows.add(p);
			}
		}
		rows.sort((a, b) -> b.optInt("sales") - a.optInt("sales"));
		return rows;
	}

	/** pageNo (from 1), pageSize: the best-selling car parts (category 3). */
	private void hotCarParts(Call call) throws Exception {
		List<JSONObject> all = bestSellers("3", false);
		int page = Integer.parseInt(call.param("pageNo", "1"));
		int size = Integer.parseInt(call.param("pageSize", "10"));
		call.json(new JSONObject().put("response", new JSONObject().put("status", 0).put("lastPage", page * size >= all.size())
				.put("list", saleRows(Store.page(all, page, size, 1)))));
	}

	/** pageNo (from 1), pagesize, carid (empty: any car): the most leased goods (products marked lease) that fit the car. */
	private void hotLease(Call call) throws Exception {
		List<JSONObject> all = bestSellers(null, true);
		all.removeIf(p -> !MallAddressRoutes.accepts(call, p, MallSearchRoutes.extra(p)));
		int page = Integer.parseInt(call.param("pageNo", "1"));
		int size = Integer.parseInt(call.param("pagesize", "10"));
		call.json(new JSONObject().put("response", new JSONObject().put("status", 0).put("lastPage", page * size >= all.size())
				.put("allPro", new JSONObject().put("list", saleRows(Store.page(all, page, size, 1))))));
	}

	/**
	 * The lease search: firstid (1 hubs, the first time; 2 tyres), leaseStatus (Y: the goods for
	 * lease only), secondid and the category goods list's filters (MallAddressRoutes.accepts),
	 * sorttype (1 sales, 2/3 price up/down), pageno (from 1), pagesize; with the brands and
	 * parameter filters of hubs and tyres, and the carid's car's own parameters for each. The
	 * first-time request answers page 1 with status 0, and an empty list when nothing matches, as the
	 * app takes its filter data from it; status 1 ends paging.
	 */
	private void leaseList(Call call) throws Exception {
		String firstid = call.param("firstid", "1");
		boolean leaseOnly = !call.path().contains("ByParams") || "Y".equals(call.param("leaseStatus"));
		JSONObject car = Store.find("car_models", "carId", call.param("carid", ""));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : bestSellers(firstid, leaseOnly)) {
			JSONObject extra = Store.find("product_params", "chitemId", p.optString("chitemId"));
			if (MallAddressRoutes.inSecond(call, p) && MallAddressRoutes.accepts(call, p, extra == null ? new JSONObject() : extra)) {
				rows.add(p);
			}
		}
		String sort = call.param("sorttype", "1");
		if ("2".equals(sort) || "3".equals(sort)) {
			rows.sort((a, b) -> Double.compare(a.optDouble("price"), b.optDouble("price")) * ("2".equals(sort) ? 1 : -1));
		}
		int size = Integer.parseInt(call.param("pagesize", "10"));
		int page = Integer.parseInt(call.param("pageno", "1"));
		if ((page - 1) * size >= rows.size() && (page > 1 || !call.path().contains("FirstTime"))) {
			call.json(status(1, "没有更多商品了"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.page(rows, page, size, 1)) {
			JSONObject store = Store.find("stores", "storeId", p.optString("storeId"));
			list.put(new JSONObject().put("isRecommentPro", "0").put("productId", p.optString("chitemId"))
					.put("name", p.optString("title")).put("price", p.optString("price")).put("colorImage", p.optString("image"))
					.put("inventoryAmount", p.optString("inventoryAmount")).put("sales", p.optString("sales"))
					.put("productCarTitle", p.optString("adapterCar")).put("storeName", store == null ? "" : store.optString("storeName"))
					.put("storeType", store == null ? "" : store.optString("storeType")));
		}
		JSONObject r = new JSONObject().put("allPro", new JSONObject().put("list", list).put("totalPage", (rows.size() + size - 1) / size))
				.put("hubBandMsg", brands("1")).put("tyreBandMsg", brands("2")).put("hubParams", MallAddressRoutes.proParams("1"))
				.put("tyreParams", MallAddressRoutes.proParams("2")).put("selectHubParams", MallAddressRoutes.carParams(car, "1"))
				.put("selectTyreParams", MallAddressRoutes.carParams(car, "2"));
		call.json(status(0, "").put("response", r));
	}

	private static JSONArray brands(String firstid) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject b : Store.all("product_brands", "firstid", firstid)) {
			list.put(new JSONObject().put("bandName", b.optString("bandName")).put("bandId", b.optString("bandId")));
		}
		return list;
	}

	/** id, oauthId, oauth_token: the customer's referral link (with the customer's code) and its picture. */
	private void referral(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "登录已失效，请重新登录").put("retcode", "401"));
			return;
		}
		call.json(status(0, "").put("response", new JSONObject()
				.put("url", "http://m.shop.example/register.html?refeCode=" + user.optString("recommend_code"))
				.put("adImg", "http://img.shop.example/BANNER/recommend.png")));
	}

	private JSONArray invoiceList(String custid) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject i : Store.all("invoices", "custid", custid)) {
			list.put(new JSONObject().put("id", i.optInt("id")).put("invoiceTitle", i.optString("invoiceTitle")));
		}
		return list;
	}

	/** oauthId, oauth_token, custid: the customer's invoice titles. */
	private void invoices(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "登录已失效，请重新登录"));
			return;
		}
		call.json(status(0, "").put("response", invoiceList(user.optString("user_id"))));
	}

	/** A title the customer has not yet, else null with the reply sent. */
	private static String newTitle(Call call, JSONObject user, String except) throws Exception {
		String title = call.param("invoicetitle", "").trim();
		if (title.isEmpty()) {
			call.json(status(1, "发票抬头不能为空"));
			return null;
		}
		for (JSONObject i : Store.all("invoices", "custid", user.optString("user_id"))) {
			if (title.equals(i.optString("invoiceTitle")) && !i.optString("id").equals(except)) {
				call.json(status(1, "发票抬头已存在"));
				return null;
			}
		}
		return title;
	}

	/** custid, invoicetitle, invoicetype: a new title; response its id. */
	private void saveInvoice(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "登录已失效，请重新登录"));
			return;
		}
		String title = newTitle(call, user, null);
		if (title != null) {
			int id = Store.nextId("invoices", "id");
			Store.table("invoices").add(new JSONObject().put("id", id).put("custid", user.optString("user_id"))
					.put("invoiceTitle", title).put("invoiceType", call.param("invoicetype", "2")));
			call.json(status(0, "添加成功").put("response", id));
		}
	}

	/** custid, invoiceid, invoicetitle: the customer's title renamed. */
	private void updateInvoice(Call call) throws Exception {
		JSONObject user = customer(call);
		JSONObject invoice = Store.find("invoices", "id", call.param("invoiceid"));
		if (user == null || invoice == null || !invoice.optString("custid").equals(user.optString("user_id"))) {
			call.json(status(1, user == null ? "登录已失效，请重新登录" : "发票不存在"));
			return;
		}
		String title = newTitle(call, user, invoice.optString("id"));
		if (title != null) {
			invoice.put("invoiceTitle", title);
			call.json(status(0, "修改成功"));
		}
	}

	/** oauthId, oauth_token, invoiceid: the customer's title deleted. */
	private void deleteInvoice(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject invoice = Store.find("invoices", "id", call.param("invoiceid"));
		if (user == null || invoice == null || !invoice.optString("custid").equals(user.optString("user_id"))) {
			call.json(status(1, user == null ? "登录已失效，请重新登录" : "发票不存在"));
			return;
		}
		Store.table("invoices").remove(invoice);
		call.json(status(0, "删除成功"));
	}

	/** The lease help page's address. */
	private void leaseHelp(Call call) throws Exception {
		JSONObject help = Store.find("help_pages", "name", "lease");
		call.json(status(0, "").put("openUrl", help == null ? "" : help.optString("url")));
	}

	/** oauthId, oauth_token, phone, content, consultType, cid, orderNum: the customer's feedback stored. */
	private void feedback(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null) {
			call.json(status(1, "登录已失效，请重新登录"));
			return;
		}
		String content = call.param("content", "").trim();
		if (content.isEmpty()) {
			call.json(status(1, "反馈内容不能为空"));
			return;
		}
		Store.table("feedbacks").add(new JSONObject().put("id", Store.nextId("feedbacks", "id")).put("custid", user.optString("user_id"))
				.put("phone", call.param("phone", "")).put("content", content).put("consultType", call.param("consultType", ""))
				.put("orderNum", call.param("orderNum", "")).put("time", now()));
		call.json(status(0, "提交成功"));
	}

	/** The mall's coupons still to be had (response.mapList). */
	private void couponCentre(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.table("coupon_rules")) {
			if (r.optInt("number") > 0) {
				list.put(new JSONObject().put("ruleId", r.optString("ruleId")).put("description", r.optString("description"))
						.put("condition", r.optString("condition")).put("endDate", r.optString("endDate"))
						.put("price", r.optString("price")));
			}
		}
		call.json(status(0, "").put("response", new JSONObject().put("mapList", list)));
	}

	/** oauthId, oauth_token, custId, ruleId: the coupon becomes the customer's, once. */
	private void claimCoupon(Call call) throws Exception {
		JSONObject user = customer(call);
		JSONObject rule = Store.find("coupon_rules", "ruleId", call.param("ruleId"));
		if (user == null || rule == null) {
			call.json(status(1, user == null ? "请先登录" : "优惠券不存在"));
			return;
		}
		String id = rule.optString("ruleId") + "-" + user.optString("user_id");
		if (Store.find("user_coupons", "id", id) != null) {
			call.json(status(1, "您已领取过该优惠券"));
			return;
		}
		if (rule.optInt("number") <= 0) {
			call.json(status(1, "优惠券已领完"));
			return;
		}
		rule.put("number", rule.optInt("number") - 1);
		Store.table("user_coupons").add(new JSONObject().put("id", id).put("custid", user.optString("user_id"))
				.put("price", rule.optString("reduce")).put("condition", rule.optString("useLimit"))
				.put("description", rule.optString("description")).put("endDate", rule.optString("endDate"))
				.put("ruleId", rule.optString("ruleId")).put("used", false));
		call.json(status(0, "领取成功"));
	}

	/** The hot activities page: one link a row (the app opens links with "activities" itself). */
	private void hotActivities(Call call) throws Exception {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>热门活动</title></head><body>");
		for (JSONObject a : Store.table("hot_activities")) {
			html.append("<p><a href=\"").append(a.optString("link")).append("\">").append(a.optString("title")).append("</a></p>");
		}
		call.send(200, "text/html", html.append("</body></html>").toString().getBytes("UTF-8"));
	}
}
