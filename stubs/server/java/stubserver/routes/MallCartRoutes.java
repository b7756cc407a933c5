package stubserver.routes;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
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
 * The cart tab (seed: data/mall-cart.json and mall.json's products, stores, carts): a logged-in
 * user's cart (table "carts": cartDetailId, custid, chitemId, amount, services[{serviceCode,
 * serviceAmount}]) read, changed, deleted, moved to the favourites (table "collections") and
 * merged with the local cart at login; a guest's local cart priced by the same rules; a store's
 * coupons (table "store_coupons", taken ones in "store_coupons_taken") and shopping plans
 * ("store_plans"). Installation services ("services") belong to a category; a store installs only
 * in its installAreas.
 */
public class MallCartRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("/appNewCart/AppNewCart!showOneCustCartDetailList", this::cartDetail);
		router.add("/appNewCart/AppNewCart!addCartWithoutLogin", this::guestCart);
		router.add("/appNewCart/AppNewCart!changeCartNum", this::changeNum);
		router.add("/appNewCart/AppNewCart!deleteSelectCartWithLogin", this::delete);
		router.add("/appNewCart/AppNewCart!addCartAfterLogin", this::addAfterLogin);
		router.add("/collect-addCollectList", this::collect);
		router.add("mall-api.example", "/coupon-chooseCoupon", this::chooseCoupon);
	}

	/** Token-guarded: custid's cart, by store, priced for areaid. */
	private void cartDetail(Call call) throws Exception {
		if (!owner(call, call.param("custid"))) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return;
		}
		call.json(new JSONObject().put("status", 0)
				.put("response", shops(Store.all("carts", "custid", call.param("custid")), call.param("areaid", ""))));
	}

	/**
	 * A guest's local cart: productidsarr, productamountarr (comma lists) and servicemsgsarr
	 * ("code:n" or "null", ";" between them); goods the mall does not know are left out.
	 */
	private void guestCart(Call call) throws Exception {
		List<JSONObject> rows = rows(call.param("productidsarr", ""), call.param("productamountarr", ""),
				call.param("servicemsgsarr", ""));
		call.json(new JSONObject().put("status", 0).put("response", shops(rows, call.param("areaid", ""))));
	}

	/**
	 * custid, detailid, changebutton (the new number), changesign: "chitem" for the goods (a
	 * service never more than the goods), else the service's code.
	 */
	private void changeNum(Call call) throws Exception {
		JSONObject row = Store.find("carts", "cartDetailId", call.param("detailid"));
		if (row == null || !row.optString("custid").equals(call.param("custid")) || !owner(call, call.param("custid"))) {
			call.json(new JSONObject().put("status", 1).put("description", "购物车中没有该商品"));
			return;
		}
		int n = Math.max(0, Integer.parseInt(call.param("changebutton", "0")));
		String sign = call.param("changesign", "chitem");
		if ("chitem".equals(sign)) {
			row.put("amount", Math.max(1, n));
		}
		JSONArray services = row.optJSONArray("services");
		for (int i = 0; services != null && i < services.length(); i++) {
			JSONObject s = services.getJSONObject(i);
			if (sign.equals(s.optString("serviceCode"))) {
				s.put("serviceAmount", n);
			}
			s.put("serviceAmount", Math.min(s.optInt("serviceAmount"), row.optInt("amount")));
		}
		JSONObject product = Store.find("products", "chitemId", row.optString("chitemId"));
		JSONArray list = new JSONArray();
		for (JSONObject s : services(row)) {
			list.put(new JSONObject().put("serviceCode", s.optString("serviceCode"))
					.put("totalServicePrice", s.optString("totalServicePrice"))
					.put("serviceAmount", s.optString("serviceAmount")));
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject()
				.put("allProduct", money(product.optString("price"), row.optInt("amount")))
				.put("cartAmount", String.valueOf(row.optInt("amount"))).put("servicesList", list)));
	}

	/** Token-guarded: custid, cartdetailidarr ("a,b,"): those rows leave custid's cart. */
	private void delete(Call call) throws Exception {
		String custid = call.param("custid");
		if (!owner(call, custid)) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return;
		}
		List<String> ids = new ArrayList<String>();
		for (String id : call.param("cartdetailidarr", "").split(",")) {
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		int removed = 0;
		for (Iterator<JSONObject> it = Store.table("carts").iterator(); it.hasNext();) {
			JSONObject row = it.next();
			if (custid.equals(row.optString("custid")) && ids.contains(row.optString("cartDetailId"))) {
				it.remove();
				removed++;
			}
		}
		if (ids.isEmpty() || removed < ids.size()) {
			call.json(new JSONObject().put("status", 1).put("description", "购物车中没有该商品"));
		} else {
			call.json(new JSONObject().put("status", 0).put("response", String.valueOf(removed)));
		}
	}

	/**
	 * Token-guarded: custid, productid, productamount (comma lists), servicemsg (as the guest
	 * cart's): added to custid's cart, a good already there gains the amount; response = the
	 * number of goods in the cart.
	 */
	private void addAfterLogin(Call call) throws Exception {
		String custid = call.param("custid");
		if (!owner(call, custid)) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return;
		}
		List<JSONObject> rows = rows(call.param("productid", ""), call.param("productamount", ""),
				call.param("servicemsg", ""));
		if (rows.isEmpty()) {
			call.json(new JSONObject().put("status", 1).put("description", "商品不存在"));
			return;
		}
		for (JSONObject r : rows) {
			JSONObject row = null;
			for (JSONObject c : Store.all("carts", "custid", custid)) {
				row = r.optString("chitemId").equals(c.optString("chitemId")) ? c : row;
			}
			if (row == null) {
				row = new JSONObject().put("cartDetailId", String.valueOf(Store.nextId("carts", "cartDetailId")))
						.put("custid", custid).put("chitemId", r.optString("chitemId")).put("amount", 0)
						.put("services", new JSONArray());
				Store.table("carts").add(row);
			}
			row.put("amount", row.optInt("amount") + r.optInt("amount"));
			JSONArray added = r.optJSONArray("services");
			for (int i = 0; i < added.length(); i++) {
				JSONObject s = added.getJSONObject(i);
				JSONObject old = service(row, s.optString("serviceCode"));
				if (old == null) {
					if (!row.has("services")) {
						row.put("services", new JSONArray());
					}
					row.getJSONArray("services").put(s);
				} else {
					old.put("serviceAmount", Math.min(row.optInt("amount"), old.optInt("serviceAmount") + s.optInt("serviceAmount")));
				}
			}
		}
		int sum = 0;
		for (JSONObject c : Store.all("carts", "custid", custid)) {
			sum += c.optInt("amount");
		}
		call.json(new JSONObject().put("status", 0).put("response", sum));
	}

	/**
	 * Token-guarded: custId, chitemId ("a,b"): each good joins custId's favourites; status 1 with a
	 * description when some were there already.
	 */
	private void collect(Call call) throws Exception {
		String custId = call.param("custId");
		if (!owner(call, custId)) {
			call.json(new JSONObject().put("status", 2).put("description", "请重新登录"));
			return;
		}
		int already = 0;
		for (String id : call.param("chitemId", "").split(",")) {
			if (id.isEmpty() || Store.find("products", "chitemId", id) == null) {
				continue;
			}
			boolean there = false;
			for (JSONObject c : Store.all("collections", "custId", custId)) {
				there |= id.equals(c.optString("chitemId"));
			}
			if (there) {
				already++;
			} else {
				Store.table("collections").add(new JSONObject().put("custId", custId).put("chitemId", id)
						.put("createDate", java.time.LocalDate.now().toString()));
			}
		}
		if (already > 0) {
			call.json(new JSONObject().put("status", 1).put("description", "有" + already + "件商品已在收藏夹中"));
		} else {
			call.json(new JSONObject().put("status", 0).put("description", "收藏成功"));
		}
	}

	/** ruleId, custId, oauthId (custId's token): custId takes one coupon of that rule, while any are left. */
	private void chooseCoupon(Call call) throws Exception {
		JSONObject rule = Store.find("store_coupons", "id", call.param("ruleId"));
		String custId = call.param("custId", "");
		if (!owner(call, custId)) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return;
		}
		if (rule == null) {
			call.json(new JSONObject().put("status", 1).put("description", "优惠券不存在"));
			return;
		}
		for (JSONObject t : Store.all("store_coupons_taken", "ruleId", rule.optString("id"))) {
			if (custId.equals(t.optString("custId"))) {
				call.json(new JSONObject().put("status", 1).put("description", "您已领取过该优惠券"));
				return;
			}
		}
		if (rule.optInt("number") <= 0) {
			call.json(new JSONObject().put("status", 1).put("description", "优惠券已领完"));
			return;
		}
		rule.put("number", String.valueOf(rule.optInt("number") - 1));
		Store.table("store_coupons_taken").add(new JSONObject().put("ruleId", rule.optString("id")).put("custId", custId));
		call.json(new JSONObject().put("status", 0).put("description", "领取成功"));
	}

	/** Whether the call's token (oauthId, oauth_token) is custid's. */
	private static boolean owner(Call call, String custid) {
		JSONObject user = call.user();
		return user != null && user.optString("user_id").equals(custid);
	}

	/** Cart rows (no ids) from a local cart's lists, goods the mall knows only. */
	private static List<JSONObject> rows(String ids, String amounts, String serviceMsgs) throws Exception {
		String[] id = ids.split(",");
		String[] amount = amounts.split(",");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < id.length; i++) {
			JSONObject product = Store.find("products", "chitemId", id[i]);
			if (product == null) {
				continue;
			}
			JSONObject row = new JSONObject().put("cartDetailId", "").put("chitemId", id[i])
					.put("amount", i < amount.length && !amount[i].isEmpty() ? Integer.parseInt(amount[i]) : 1)
					.put("services", new JSONArray());
			rows.add(row);
		}
		// "code:n" goes to the good of the list whose category offers that service
		for (String msg : serviceMsgs.split(";")) {
			String[] pair = msg.split(":");
			JSONObject service = pair.length == 2 ? Store.find("services", "serviceCode", pair[0]) : null;
			for (JSONObject row : rows) {
				JSONObject product = Store.find("products", "chitemId", row.optString("chitemId"));
				if (service != null && service.optString("categoryId").equals(product.optString("categoryId"))
						&& service(row, pair[0]) == null) {
					row.getJSONArray("services").put(new JSONObject().put("serviceCode", pair[0])
							.put("serviceAmount", Math.min(row.optInt("amount"), Integer.parseInt(pair[1]))));
					break;
				}
			}
		}
		return rows;
	}

	/** Cart rows by store, in the order their stores first come, with the stores' coupons and plans. */
	private static JSONArray shops(List<JSONObject> rows, String areaId) throws Exception {
		Map<String, JSONObject> shops = new LinkedHashMap<String, JSONObject>();
		for (JSONObject row : rows) {
			JSONObject product = Store.find("products", "chitemId", row.optString("chitemId"));
			if (product == null) {
				continue;
			}
			JSONObject store = Store.find("stores", "storeId", product.optString("storeId"));
			JSONObject shop = shops.get(store.optString("storeId"));
			if (shop == null) {
				shop = new JSONObject().put("storeId", store.optString("storeId"))
						.put("storeName", store.optString("storeName"))
						.put("storeType", "0".equals(store.optString("storeType")) ? "1" : "0") // the cart's 自营 mark is "1"
						.put("maxAmount", store.optString("maxAmount", "unlimited"))
						.put("couponType", coupons(store.optString("storeId")))
						.put("planMapList", plans(store.optString("storeId")))
						.put("oneAppShopCartDetailList", new JSONArray());
				shops.put(store.optString("storeId"), shop);
			}
			boolean installs = false;
			JSONArray areas = store.optJSONArray("installAreas");
			for (int i = 0; areas != null && i < areas.length(); i++) {
				installs |= areas.optString(i).equals(areaId);
			}
			JSONArray services = new JSONArray();
			for (JSONObject s : services(row)) {
				services.put(s);
			}
			shop.getJSONArray("oneAppShopCartDetailList").put(new JSONObject()
					.put("cartDetailId", row.optString("cartDetailId")).put("chitemId", product.optString("chitemId"))
					.put("title", product.optString("title")).put("attribute", product.optString("description"))
					.put("imagePath", product.optString("image")).put("status", product.optString("status", "1"))
					.put("installStatus", installs ? "1" : "0").put("price", product.optString("price"))
					.put("amount", String.valueOf(row.optInt("amount")))
					.put("totalProductPrice", money(product.optString("price"), row.optInt("amount")))
					.put("stock", String.valueOf(product.optInt("inventoryAmount")))
					.put("servicesMapList", services));
		}
		return new JSONArray(new ArrayList<JSONObject>(shops.values()));
	}

	/** The installation services the good's category offers, with the row's numbers (0 when not taken). */
	private static List<JSONObject> services(JSONObject row) throws Exception {
		JSONObject product = Store.find("products", "chitemId", row.optString("chitemId"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject s : Store.all("services", "categoryId", product.optString("categoryId"))) {
			JSONObject taken = service(row, s.optString("serviceCode"));
			int n = taken == null ? 0 : taken.optInt("serviceAmount");
			list.add(new JSONObject().put("serviceCode", s.optString("serviceCode"))
					.put("serviceName", s.optString("serviceName")).put("serviceStatus", "1")
					.put("servicePrice", s.optString("servicePrice")).put("serviceAmount", String.valueOf(n))
					.put("totalServicePrice", money(s.optString("servicePrice"), n)));
		}
		return list;
	}

	private static JSONObject service(JSONObject row, String code) {
		JSONArray services = row.optJSONArray("services");
		for (int i = 0; services != null && i < services.length(); i++) {
			if (code.equals(services.optJSONObject(i).optString("serviceCode"))) {
				return services.optJSONObject(i);
			}
		}
		return null;
	}

	/** A store's coupons still to take, in the fields the cart reads. */
	private static JSONArray coupons(String storeId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : Store.all("store_coupons", "storeId", storeId)) {
			if (c.optInt("number") > 0) {
				JSONObject o = new JSONObject();
				for (String f : new String[] {"id", "useLimit", "number", "createDate", "type", "series_type", "discount",
						"reduce", "denominationId", "expireDate"}) {
					o.put(f, c.optString(f));
				}
				list.put(o);
			}
		}
		return list;
	}

	private static JSONArray plans(String storeId) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.all("store_plans", "storeId", storeId)) {
			list.put(new JSONObject().put("start", p.optString("start")).put("end", p.optString("end"))
					.put("description", p.optString("description")).put("sellerName", p.optString("sellerName")));
		}
		return list;
	}

	/** price × n, two decimals. */
	private static String money(String price, int n) {
		return new BigDecimal(price.isEmpty() ? "0" : price).multiply(BigDecimal.valueOf(n))
				.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
