package stubserver.routes;

import static stubserver.routes.MallAccountRoutes.status;
import static stubserver.routes.MallPayRoutes.now;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The wallet and the mall's smaller sheets (seed: data/mall-wallet.json): the pay password (users'
 * pay_code = SHA1 of the six digits), the balance (users' wallet_balance) with its trades (table
 * "wallet_trades"), a withdrawal, a top-up (table "wallet_recharges": made unpaid, paid when the
 * pay service's notice comes to its notify_url, as Alipay's or WeChat's server would send it), the
 * promotion plans of an order ("promotion_plans"), the share link of a product or order ("share_links"), the current hot activity
 * ("solicit_activities") and the orders a customer may give feedback on (table "orders").
 */
public class MallWalletRoutes implements Routes {

	private static final String WALLET = "/appWallet/AppWallet!";

	@Override
	public void register(Router router) {
		router.add("wallet.example", WALLET + "verifyOldPayCodeWallet", this::checkPayCode);
		router.add("mobile.example", WALLET + "verifyOldPayCodeWallet", this::checkPayCode);
		router.add("mobile.example", WALLET + "setPayCodeWallet", this::setPayCode);
		router.add("wallet.example", WALLET + "submitWalletList", this::withdraw);
		router.add("wallet.example", WALLET + "submitRechargeWalletList", this::payFromWallet);
		router.add("wallet.example", WALLET + "showWalletDetail", this::detail);
		router.add("mobile.example", "/appCart/AppShopCart!payForSingleOrderSeverSignRecharge", call -> recharge(call, "alipay"));
		router.add("mobile.example", "/appCart/AppShopCart!payForSingleOrderByTencentRecharge", call -> recharge(call, "wechat"));
		router.add("mobile.example", WALLET + "rechargeNotify", this::rechargeNotify);
		router.add("ios.mobile.mall.example", "/coupon-suitPlan", this::suitPlan);
		router.add("mobile.shop.example", "/user-share", this::share);
		router.add("mobile.shop.example", "/solicitActivity/solicitActivity!getCurrentSolicitActivityDetail", this::solicit);
		router.add("mobile.shop.example", "/appNewOrder/AppNewOrder!showAllFeedBackOrderByCustId", this::feedbackOrders);
	}

	private static String money(double d) {
		return String.format("%.2f", d);
	}

	/** The logged-in customer the call's token names, when custid is that customer; else null. */
	private static JSONObject customer(Call call) {
		JSONObject user = call.user();
		return user != null && user.optString("user_id").equals(call.param("custid")) ? user : null;
	}

	/** A row of 我的钱包: money out has the kind "expend" (the row shows "-" before it) and a sum without a sign. */
	static void trade(JSONObject user, String description, String type, double sum, String note) throws Exception {
		int seq = Store.nextId("wallet_trades", "seq");
		Store.table("wallet_trades").add(new JSONObject().put("seq", seq).put("id", "WT" + seq)
				.put("custid", user.optString("user_id")).put("description", description).put("tradeTime", now())
				.put("tradeOverallType", type).put("sum", money(sum)).put("status", "0").put("statusDesc", "交易成功")
				.put("note", note == null ? "" : note).put("expenditionDetails", ""));
	}

	/** custid, oldcode = SHA1 of the pay password: status 0 when it is the customer's pay_code. */
	private void checkPayCode(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "请重新登录"));
		} else if (user.optString("pay_code").isEmpty()) {
			call.json(status(1, "尚未设置支付密码"));
		} else if (!user.optString("pay_code").equalsIgnoreCase(call.param("oldcode", ""))) {
			call.json(status(1, "支付密码错误"));
		} else {
			call.json(status(0, "验证成功"));
		}
	}

	/** custid, newcode = SHA1 of the new pay password. */
	private void setPayCode(Call call) throws Exception {
		JSONObject user = customer(call);
		String code = call.param("newcode", "");
		if (user == null) {
			call.json(status(1, "请重新登录"));
		} else if (code.isEmpty()) {
			call.json(status(1, "支付密码不能为空"));
		} else {
			user.put("pay_code", code);
			call.json(status(0, "支付密码设置成功"));
		}
	}

	/** A sum of at most two decimals above zero, or -1. */
	private static double sum(String s) {
		try {
			double d = Double.parseDouble(s);
			return d > 0 ? d : -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/** The refusal for a wrong customer or pay password, or null when both are right. */
	private static JSONObject refusal(JSONObject user, Call call) throws Exception {
		if (user == null) {
			return status(1, "请重新登录");
		}
		if (user.optString("pay_code").isEmpty() || !user.optString("pay_code").equalsIgnoreCase(call.param("code", ""))) {
			return status(1, "支付密码错误");
		}
		return null;
	}

	/**
	 * custid, code (pay password SHA1), totalsum, tradenote, sumdetail, custno, custname: the sum
	 * leaves the balance (table "wallet_withdrawals" keeps the request).
	 */
	private void withdraw(Call call) throws Exception {
		JSONObject user = customer(call);
		JSONObject refusal = refusal(user, call);
		double sum = sum(call.param("totalsum", ""));
		if (refusal != null) {
			call.json(refusal);
		} else if (sum <= 0 || sum > user.optDouble("wallet_balance", 0)) {
			call.json(status(1, "余额不足"));
		} else {
			user.put("wallet_balance", user.optDouble("wallet_balance", 0) - sum);
			int seq = Store.nextId("wallet_withdrawals", "seq");
			String id = "W" + seq;
			Store.table("wallet_withdrawals").add(new JSONObject().put("seq", seq).put("tardeRecordId", id)
					.put("custid", user.optString("user_id")).put("totalsum", sum).put("custno", call.param("custno", ""))
					.put("custname", call.param("custname", "")).put("tradenote", call.param("tradenote", ""))
					.put("sumdetail", call.param("sumdetail", "")));
			trade(user, "提现", "expend", sum, call.param("tradenote"));
			call.json(status(0, "提现申请已提交").put("response",
					new JSONObject().put("reachTime", "预计两个工作日内到账").put("tardeRecordId", id)));
		}
	}

	/** custid, code, totalsum, tradenote, sumdetail: a payment out of the balance. */
	private void payFromWallet(Call call) throws Exception {
		JSONObject user = customer(call);
		JSONObject refusal = refusal(user, call);
		double sum = sum(call.param("totalsum", ""));
		if (refusal != null) {
			call.json(refusal);
		} else if (sum <= 0 || sum > user.optDouble("wallet_balance", 0)) {
			call.json(status(1, "余额不足"));
		} else {
			user.put("wallet_balance", user.optDouble("wallet_balance", 0) - sum);
			trade(user, "余额支付", "expend", sum, call.param("tradenote"));
			call.json(status(0, "支付成功").put("response", new JSONObject().put("reachTime", now())
					.put("tardeRecordId", "WT" + (Store.nextId("wallet_trades", "seq") - 1))));
		}
	}

	/** custid: the balance and the trades, newest first. */
	private void detail(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(status(1, "请重新登录"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("wallet_trades", "custid", user.optString("user_id")));
		rows.sort((a, b) -> b.optInt("seq") - a.optInt("seq"));
		JSONArray list = new JSONArray();
		for (JSONObject t : rows) {
			list.put(t);
		}
		call.json(status(0, "").put("response",
				new JSONObject().put("balance", money(user.optDouble("wallet_balance", 0))).put("list", list)));
	}

	/**
	 * custid, price, type=wallet, note: a new unpaid top-up; Alipay gets its order fields, WeChat its
	 * prepay fields. The pay service's notice to notify_url pays it.
	 */
	private void recharge(Call call, String platform) throws Exception {
		JSONObject user = Store.find("users", "user_id", call.param("custid", ""));
		double price = sum(call.param("price", ""));
		if (user == null || call.user() != user) {
			call.json(status(1, "请重新登录"));
			return;
		}
		if (price <= 0) {
			call.json(status(1, "充值金额不正确"));
			return;
		}
		int seq = Store.nextId("wallet_recharges", "seq");
		String no = "R" + (220000 + seq);
		Store.table("wallet_recharges").add(new JSONObject().put("seq", seq).put("out_trade_no", no)
				.put("custid", user.optString("user_id")).put("price", price).put("note", java.net.URLDecoder.decode(call.param("note", ""), "UTF-8"))
				.put("platform", platform).put("paid", false));
		String notify = "http://mobile.example" + WALLET + "rechargeNotify";
		JSONObject response = "alipay".equals(platform)
				? new JSONObject().put("partner", "2088000000000000").put("seller_id", "pay@shop.example")
						.put("out_trade_no", no).put("subject", "账户充值").put("body", "钱包充值")
						.put("total_fee", money(price)).put("notify_url", notify).put("sign", "SIGN" + no)
				: new JSONObject().put("appid", "wx-app").put("partnerid", "1900000000").put("prepayid", "PRE" + no)
						.put("noncestr", "N" + no).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
						.put("package", "Sign=WXPay").put("sign", "SIGN" + no).put("out_trade_no", no);
		call.json(status(0, "").put("response", response));
	}

	/**
	 * The pay service's notice: out_trade_no, trade_status TRADE_SUCCESS (Alipay) or result_code
	 * SUCCESS (WeChat): an unpaid top-up is paid once and its price joins the balance.
	 */
	private void rechargeNotify(Call call) throws Exception {
		JSONObject r = Store.find("wallet_recharges", "out_trade_no", call.param("out_trade_no", ""));
		boolean success = "TRADE_SUCCESS".equals(call.param("trade_status")) || "SUCCESS".equals(call.param("result_code"));
		if (r == null || !success) {
			call.text(200, "fail");
			return;
		}
		if (!r.optBoolean("paid")) {
			r.put("paid", true);
			JSONObject user = Store.find("users", "user_id", r.optString("custid"));
			user.put("wallet_balance", user.optDouble("wallet_balance", 0) + r.optDouble("price"));
			trade(user, "充值", "1", r.optDouble("price"), r.optString("note"));
		}
		call.text(200, "success");
	}

	/**
	 * custid, areaId, chitemId, categoryId, amount (each a comma list, one entry a goods line):
	 * the plans for those goods or their categories; a plan is usable (Y) when its goods line
	 * reaches its minAmount.
	 */
	private void suitPlan(Call call) throws Exception {
		String[] items = call.param("chitemId", "").split(",");
		String[] categories = call.param("categoryId", "").split(",");
		String[] amounts = call.param("amount", "").split(",");
		JSONArray plans = new JSONArray();
		for (JSONObject p : Store.table("promotion_plans")) {
			String status = null;
			for (int i = 0; i < items.length; i++) {
				String category = i < categories.length ? categories[i] : "";
				if (items[i].equals(p.optString("chitemId")) || category.equals(p.optString("categoryId"))) {
					int amount = 0;
					try {
						amount = Integer.parseInt(i < amounts.length ? amounts[i].trim() : "0");
					} catch (NumberFormatException e) {
						amount = 0;
					}
					status = amount >= p.optInt("minAmount", 1) ? "Y" : status == null ? "N" : status;
				}
			}
			if (status != null) {
				plans.put(new JSONObject().put("id", p.optInt("id")).put("status", status)
						.put("description", p.optString("description")).put("startDate", p.optString("startDate"))
						.put("expireDate", p.optString("expireDate")).put("sellerName", p.optString("sellerName")));
			}
		}
		call.json(status(0, "").put("response", new JSONObject().put("planMsgs", plans)));
	}

	/** shareType (item|order), shareId, cld (custid): the page to share. */
	private void share(Call call) throws Exception {
		String type = call.param("shareType", "");
		String id = call.param("shareId", "");
		if ("order".equals(type)) {
			JSONObject order = Store.find("orders", "orderNum", id);
			if (order == null || !order.optString("custid").equals(call.param("cld"))) {
				call.json(new JSONObject().put("status", "1").put("description", "订单不存在"));
				return;
			}
		}
		JSONObject link = null;
		for (JSONObject l : Store.all("share_links", "shareType", type)) {
			if (id.equals(l.optString("shareId"))) {
				link = l;
			}
		}
		if (link == null) {
			call.json(new JSONObject().put("status", "1").put("description", "分享内容不存在"));
			return;
		}
		call.json(new JSONObject().put("status", "0").put("description", "").put("response", new JSONObject()
				.put("link", link.optString("link") + "?cld=" + call.param("cld", "")).put("title", link.optString("title"))
				.put("description", link.optString("description")).put("imagePath", link.optString("imagePath"))));
	}

	/** The hot activity running now (the last one whose dates hold today). */
	private void solicit(Call call) throws Exception {
		String today = now().substring(0, 10);
		JSONObject current = null;
		for (JSONObject a : Store.table("solicit_activities")) {
			if (a.optString("start").compareTo(today) <= 0 && a.optString("end").compareTo(today) >= 0) {
				current = a;
			}
		}
		if (current == null) {
			call.json(status(1, "暂无活动"));
			return;
		}
		call.json(new JSONObject().put("openUrl", current.optString("openUrl")).put("shareTitle", current.optString("shareTitle"))
				.put("sharecontent", current.optString("sharecontent")).put("shareUrl", current.optString("shareUrl")));
	}

	/**
	 * custid, page (from 1, ten a page): the customer's orders, newest first, with the store's name,
	 * the pictures of the goods and the price paid.
	 */
	private void feedbackOrders(Call call) throws Exception {
		String custid = call.param("custid", "");
		if (Store.find("users", "user_id", custid) == null) {
			call.json(status(1, "请先登录"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("orders", "custid", custid));
		rows.sort((a, b) -> b.optString("orderBorn").compareTo(a.optString("orderBorn")));
		int page;
		try {
			page = Integer.parseInt(call.param("page", "1"));
		} catch (NumberFormatException e) {
			page = 1;
		}
		JSONArray list = new JSONArray();
		for (JSONObject o : Store.page(rows, page, 10, 1)) {
			JSONObject store = Store.find("stores", "storeId", o.optString("storeId"));
			JSONArray pictures = new JSONArray();
			JSONArray items = o.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				JSONObject p = Store.find("products", "chitemId", items.optJSONObject(i).optString("chitemId"));
				pictures.put(new JSONObject().put("imageUrl", p == null ? "" : p.optString("image")));
			}
			list.put(new JSONObject().put("storeName", store == null ? o.optString("storeName") : store.optString("storeName"))
					.put("orderNum", o.optString("orderNum")).put("orderBorn", o.optString("orderBorn"))
					.put("orderState", o.optString("orderStatus"))
					.put("orderPriceparams", new JSONObject().put("cheapPrice", o.optString("orderSum")))
					.put("singleOrderDetailList", pictures));
		}
		call.json(status(0, "").put("response", new JSONObject().put("orderLists", list)));
	}
}
