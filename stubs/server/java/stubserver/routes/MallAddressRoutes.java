package stubserver.routes;

import static stubserver.routes.MallRoutes.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The mall screens of part 1 (seed: data/mall-address.json): the APK download, a user's
 * addresses (normal, pick-point, install-store) and their streets, the after-sale applications
 * and return waybills, the hub/tyre list with its filters and the advanced search's options, a
 * car model's wheel data, the customer-service contacts, and changing the bound phone by SMS code.
 * Paths are tied to the hosts the app calls them on, as other screens call some of them elsewhere.
 */
public class MallAddressRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("download.example", "/apk/*", this::apk);
		router.add("ios.mobile.mall.example", "/ipam-getIPAM", this::towns);
		for (String host : new String[] {"ios.mobile.mall.example", "mobile.mall.example"}) {
			router.add(host, "/appAddr/AppAddr!addRecipientAddress", call -> saveAddress(call, false));
			router.add(host, "/appAddr/AppAddr!updateRecipientAddress", call -> saveAddress(call, true));
		}
		for (String host : new String[] {"ios.mobile.shopmall.example", "api.shop.example"}) {
			router.add(host, "/appAddr/AppAddr!showAllRecipient", this::addresses);
			router.add(host, "/ipam-setDefaultRecipient", this::setDefault);
			router.add(host, "/ipam-deleteRecipient", this::deleteAddress);
		}
		router.add("ios.mobile.shop.example", "/appNewOrder/AppNewOrder!showRefundmentOrder", this::afterSales);
		router.add("ios.mobile.shop.example", "/appNewOrder/AppNewOrder!fillInvoice", this::fillInvoice);
		router.add("api.mall.example", "/after-returnApply", this::returnApply);
		router.add("api.shop.example", "/search-getAllProductAttrs", this::productAttrs);
		router.add("api.shop.example", "/search-searchHubByAttrs", call -> searchByAttrs(call, "1", new String[][] {{"size", "adapterDiameter"},
				{"banner", "banner"}, {"pcdHoleSite", "holesNumber"}, {"j", "j"}, {"pcdRadius", "pcdRadius"}, {"cb", "cb"}, {"et", "et"}}));
		router.add("api.shop.example", "/search-searchTyreByAttrs", call -> searchByAttrs(call, "2", new String[][] {{"deadweightratio", "loadFactor"},
				{"speedRating", "speedLevel"}, {"treadWidth", "theadWidth"}, {"flatRatio", "flat"}, {"sizetyre", "whellDiameter"}}));
		router.add("api.mall.example", "/appNewProduct/AppNewProduct!showAllProductByParamsNew", this::hubTyreList);
		router.add("api.mall.example", "/index-getCar", this::car);
		router.add("ios.mobile.shop.example", "/index-getCar", this::car);
		router.add("ios.mobile.mall.example", "/index-getCar", this::car);
		router.add("ios.mobile.shop.example", "/index-getCustServiceContact", this::serviceContacts);
		router.add("ios.mobile.shop.example", "/user-sendMessagessl", this::sendCode);
		router.add("ios.mobile.shop.example", "/user-bindingCustomerMobilessl", this::bindPhone);
		router.add("service.example", "/yangche3/user/customerudid.do", this::yangchePhone);
	}

	/** The installer of a version in app_versions (by its url's path): a small file; any other path 404. */
	private void apk(Call call) throws Exception {
		for (JSONObject v : Store.table("app_versions")) {
			if (v.optString("url").endsWith("download.example" + call.path())) {
				call.send(200, "application/vnd.android.package-archive",
						("local server installer " + v.optString("version")).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		call.text(404, "no such file");
	}

	/** areaCode: the district's streets. */
	private void towns(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject t : Store.all("towns", "areaCode", call.param("areaCode"))) {
			list.put(new JSONObject().put("name", t.optString("name")).put("code", t.optString("code")));
		}
		call.json(ok(new JSONObject().put("listForm", list)));
	}

	/**
	 * Token-guarded (the custid's own token): a new address, or (update) the changes to one of the
	 * user's. A user's first address of a kind becomes the default. status 0 and response 1 when stored.
	 */
	private void saveAddress(Call call, boolean update) throws Exception {
		String custid = call.param("custid");
		if (!signedIn(call, custid)) {
			call.json(new JSONObject().put("status", 1).put("response", 0).put("description", "请重新登录"));
			return;
		}
		JSONObject row;
		if (update) {
			row = Store.find("addresses", "id", call.param("id"));
			if (row == null || !custid.equals(row.optString("custid"))) {
				call.json(new JSONObject().put("status", 1).put("response", 0).put("description", "地址不存在"));
				return;
			}
		} else {
			boolean first = true;
			for (JSONObject r : Store.all("addresses", "custid", custid)) {
				first &= !r.optString("addrtype").equals(call.param("addrtype"));
			}
			row = new JSONObject().put("id", String.valueOf(Store.nextId("addresses", "id"))).put("custid", custid)
					.put("status", first ? "1" : "0");
			Store.table("addresses").add(row);
		}
		for (String f : new String[] {"name", "phone", "provinceid", "cityid", "areaid", "townid", "addressdetail",
				"address", "addrtype", "foursname", "foursphone", "foursmail", "foursid", "pickpointcode",
				"installstoreid"}) {
			if (call.param(f) != null) {
				row.put(f, call.param(f));
			}
		}
		if (call.param("townid") == null && call.param("areaid") != null) {
			row.put("townid", "");
		}
		// The names of the codes, as the edit form shows them back.
		for (String[] f : new String[][] {{"province", "provinceid", "areas"}, {"city", "cityid", "areas"}, {"area", "areaid", "areas"},
				{"town", "townid", "towns"}}) {
			JSONObject named = Store.find(f[2], "code", row.optString(f[1]));
			row.put(f[0], named == null ? "" : named.optString("name"));
		}
		// The form sends its region and street as address, the house apart: the address reads whole.
		if ("user-defined".equals(call.param("addrtype")) && call.param("address") != null) {
			row.put("address", call.param("address") + row.optString("addressdetail"));
		}
		row.put("installName", row.optString("foursname")).put("telphone", row.optString("foursphone"))
				.put("email", row.optString("foursmail"));
		call.json(new JSONObject().put("status", 0).put("response", 1).put("description", "保存成功"));
	}

	/** custid, cartDetailArr?: the user's addresses by kind, the default first, and whether the order's goods can be picked up. */
	private void addresses(Call call) throws Exception {
		String custid = call.param("custid");
		if (!signedIn(call, custid)) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("addresses", "custid", custid));
		rows.sort(Comparator.comparingInt((JSONObject r) -> -r.optInt("status")).thenComparingInt(r -> r.optInt("id")));
		JSONArray normal = new JSONArray();
		JSONArray pick = new JSONArray();
		JSONArray install = new JSONArray();
		for (JSONObject r : rows) {
			String type = r.optString("addrtype");
			("pick-point".equals(type) ? pick : "install-store".equals(type) ? install : normal).put(r);
		}
		// An order's goods (cartDetailArr) can be picked up when each of their stores' warehouses has a pick-up point.
		boolean pickable = true;
		for (String id : call.param("cartDetailArr", "").split(",")) {
			JSONObject row = Store.find("carts", "cartDetailId", id.trim());
			JSONObject p = row == null ? null : Store.find("products", "chitemId", row.optString("chitemId"));
			pickable &= p == null || Store.find("pick_points", "wareHouseCode", "WH" + p.optString("storeId")) != null;
		}
		call.json(ok(new JSONObject().put("listNormal", normal).put("listPickPiont", pick).put("listInstall", install)
				.put("issubmitpick", pickable ? "0" : "1")));
	}

	/** rid, cid: that address becomes the user's only default of its kind (addrtype). */
	private void setDefault(Call call) throws Exception {
		JSONObject row = ownAddress(call);
		if (row == null) {
			return;
		}
		for (JSONObject r : Store.all("addresses", "custid", row.optString("custid"))) {
			if (r.optString("addrtype").equals(row.optString("addrtype"))) {
				r.put("status", r == row ? "1" : "0");
			}
		}
		call.json(new JSONObject().put("status", 0).put("description", "设置默认地址成功"));
	}

	/** rid, cid: the address is gone. */
	private void deleteAddress(Call call) throws Exception {
		JSONObject row = ownAddress(call);
		if (row == null) {
			return;
		}
		Store.table("addresses").remove(row);
		call.json(new JSONObject().put("status", 0).put("description", "删除成功"));
	}

	/** The address rid of the user cid (token-guarded), or null after replying the error. */
	private JSONObject ownAddress(Call call) throws Exception {
		String custid = call.param("cid");
		JSONObject row = Store.find("addresses", "id", call.param("rid"));
		if (!signedIn(call, custid)) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return null;
		}
		if (row == null || !custid.equals(row.optString("custid"))) {
			call.json(new JSONObject().put("status", 1).put("description", "地址不存在"));
			return null;
		}
		return row;
	}

	/** Token-guarded custid, page (from 1), pagesize: the user's applications, newest first, and the couriers. */
	private void afterSales(Call call) throws Exception {
		String custid = call.param("custid");
		if (!signedIn(call, custid)) {
			call.json(new JSONObject().put("status", 1).put("description", "登录已过期，请重新登录"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.all("after_sales", "custid", custid));
		rows.sort(Comparator.comparing((JSONObject r) -> r.optString("applyTime")).reversed());
		JSONArray list = new JSONArray();
		for (JSONObject r : Store.page(rows, Integer.parseInt(call.param("page", "1")),
				Integer.parseInt(call.param("pagesize", "5")), 1)) {
			list.put(new JSONObject(r.toString()));
		}
		call.json(ok(new JSONObject().put("orderLists", list).put("expresslist", new JSONArray(Store.table("expresses")))));
	}

	/** Token-guarded id, mailNo, courierCode: the waybill of an approved application of the user. */
	private void fillInvoice(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject row = Store.find("after_sales", "id", call.param("id"));
		if (user == null) {
			call.json(new JSONObject().put("status", 1).put("description", "登录已过期，请重新登录"));
		} else if (row == null || !user.optString("user_id").equals(row.optString("custid"))) {
			call.json(new JSONObject().put("status", 1).put("description", "售后申请不存在"));
		} else if (!"Y".equals(row.optString("checkStatus"))) {
			call.json(new JSONObject().put("status", 1).put("description", "售后申请尚未通过审核"));
		} else if (call.param("mailNo", "").isEmpty() || call.param("courierCode", "").isEmpty()) {
			call.json(new JSONObject().put("status", 1).put("description", "请填写物流公司和快递单号"));
		} else {
			row.put("mailNo", call.param("mailNo")).put("courierCode", call.param("courierCode"));
			call.json(new JSONObject().put("status", 0).put("description", "退货单提交成功"));
		}
	}

	/**
	 * Token-guarded custId, orderNum, chitemCode, amount, refundDescribe, refundWay 1|2,
	 * contactPerson, phone: a new application in review, for an item of one of the user's orders and
	 * no more than was bought less what is already applied for.
	 */
	private void returnApply(Call call) throws Exception {
		String custid = call.param("custId");
		if (!signedIn(call, custid)) {
			call.json(new JSONObject().put("status", 1).put("description", "登录已过期，请重新登录"));
			return;
		}
		// the order's goods by chitemId
		JSONObject order = Store.find("orders", "orderNum", call.param("orderNum"));
		JSONObject item = null;
		JSONArray items = order == null || !custid.equals(order.optString("custid")) ? null : order.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).optString("chitemId").equals(call.param("chitemCode"))) {
				item = items.getJSONObject(i);
			}
		}
		if (item == null) {
			call.json(new JSONObject().put("status", 1).put("description", "订单中没有该商品"));
			return;
		}
		int amount = Integer.parseInt(call.param("amount", "0"));
		if (amount < 1 || amount > item.optInt("amount") - applied(call.param("orderNum"), call.param("chitemCode"))) {
			call.json(new JSONObject().put("status", 1).put("description", "申请数量超出可申请数量"));
			return;
		}
		JSONObject product = Store.find("products", "chitemId", call.param("chitemCode"));
		JSONObject row = new JSONObject().put("id", Store.nextId("after_sales", "id")).put("custid", custid)
				.put("orderNum", call.param("orderNum")).put("chitemCode", call.param("chitemCode"))
				.put("title", item.optString("title")).put("price", item.optString("price"))
				.put("imageUrl", product == null ? "" : product.optString("image"))
				.put("amount", item.optString("amount")).put("getRefundAmount", String.valueOf(amount))
				.put("refundWay", call.param("refundWay")).put("refundDescribe", call.param("refundDescribe", "").replace("%20", " "))
				.put("contactPerson", call.param("contactPerson", "").replace("%20", " ")).put("phone", call.param("phone"))
				.put("checkStatus", "INREVIEW").put("mailNo", "").put("courierCode", "")
				.put("applyTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		Store.table("after_sales").add(row);
		call.json(new JSONObject().put("status", 0).put("description", "申请已提交，请等待审核"));
	}

	/** How many of a good of the order are already applied for after sale. */
	static int applied(String orderNum, String chitemId) {
		int applied = 0;
		for (JSONObject r : Store.all("after_sales", "orderNum", orderNum)) {
			applied += r.optString("chitemCode").equals(chitemId) ? r.optInt("getRefundAmount") : 0;
		}
		return applied;
	}

	/** The values of the hub and tyre parameters that the goods have, each "a|b|c". */
	private void productAttrs(Call call) throws Exception {
		JSONObject response = new JSONObject();
		String[][] keys = {{"loadFactor", "loadFactor"}, {"speedLevel", "speedLevel"}, {"theadWidth", "theadWidth"},
				{"flat", "flat"}, {"whellDiameter", "whellDiameter"}, {"adapterDiameter", "adapterDiameter"},
				{"holesNumber", "holesNumber"}, {"banner", "banner"}};
		for (String[] k : keys) {
			response.put(k[0], String.join("|", values(k[1])));
		}
		call.json(ok(response));
	}

	/**
	 * The goods of a first (and second) category, filtered by the car (carid: the goods fitting it)
	 * and the parameters sent under their codes, brand, price section, stock and original/upgrade
	 * kind, sorted (sorttype 0 as listed, 1 sales, 2 price up, 3 price down) and paged (pageno from
	 * 1); with the brands and parameters to filter by and the car's own parameters. Status 1 when
	 * nothing is left past the first page; a first page with no goods still carries the filter data.
	 * Off-shelf goods (status -1) are left out, as in the other goods lists.
	 */
	private void hubTyreList(Call call) throws Exception {
		String firstid = call.param("firstid", "");
		String carid = call.param("carid", "");
		JSONObject car = carid.isEmpty() ? null : Store.find("car_models", "carId", carid);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		Set<String> brands = new LinkedHashSet<String>();
		for (JSONObject p : Store.table("products")) {
			if (!firstCategory(p).equals(firstid) || !inSecond(call, p)
					|| "-1".equals(p.optString("status"))) {
				continue;
			}
			JSONObject extra = Store.find("product_params", "chitemId", p.optString("chitemId"));
			extra = extra == null ? new JSONObject() : extra;
			brands.add(extra.optString("bandId"));
			if (!accepts(call, p, extra)) {
				continue;
			}
			rows.add(p);
		}
		int sort = Integer.parseInt(call.param("sorttype", "0"));
		if (sort == 1) {
			rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("sales")).reversed());
		} else if (sort == 2 || sort == 3) {
			Comparator<JSONObject> byPrice = Comparator.comparingDouble(r -> Double.parseDouble(r.optString("price")));
			rows.sort(sort == 2 ? byPrice : byPrice.reversed());
		}
		int size = Integer.parseInt(call.param("pagesize", "10"));
		int pageNo = Integer.parseInt(call.param("pageno", "1"));
		List<JSONObject> page = Store.page(rows, pageNo, size, 1);
		JSONArray list = new JSONArray();
		for (JSONObject p : page) {
			JSONObject store = Store.find("stores", "storeId", p.optString("storeId"));
			list.put(new JSONObject().put("isRecommentPro", "0").put("productId", p.optString("chitemId"))
					.put("name", p.optString("title")).put("price", p.optString("price"))
					.put("colorImage", p.optString("image")).put("inventoryAmount", p.optString("inventoryAmount"))
					.put("sales", p.optString("sales")).put("productCarTitle", p.optString("adapterCar"))
					.put("storeName", store == null ? "" : store.optString("storeName"))
					.put("storeType", store == null ? "" : store.optString("storeType")));
		}
		if (list.length() == 0 && pageNo > 1) {
			call.json(new JSONObject().put("status", 1).put("description", "没有符合条件的商品"));
			return;
		}
		JSONArray brandList = new JSONArray();
		for (JSONObject b : Store.all("product_brands", "firstid", firstid)) {
			if (brands.contains(b.optString("bandId"))) {
				brandList.put(new JSONObject().put("bandName", b.optString("bandName")).put("bandId", b.optString("bandId")));
			}
		}
		int totalPage = (rows.size() + size - 1) / size;
		call.json(ok(new JSONObject().put("allPro", new JSONObject().put("list", list).put("totalPage", totalPage))
				.put("allBandMsg", brandList).put("allProParams", proParams(firstid)).put("selectParams", carParams(car, firstid))));
	}

	/** The parameters a first category's goods are filtered by: code, name and its values joined by '|'. */
	static JSONArray proParams(String firstid) throws Exception {
		JSONArray params = new JSONArray();
		for (JSONObject n : Store.all("product_param_names", "firstid", firstid)) {
			params.put(new JSONObject().put("code", n.optString("code")).put("name", n.optString("name"))
					.put("params", String.join("|", values(n.optString("code")))));
		}
		return params;
	}

	/** The car's own parameters for hubs (firstid 1) or tyres (2) by their codes; none without a car. */
	static JSONObject carParams(JSONObject car, String firstid) throws Exception {
		JSONObject selectParams = new JSONObject();
		if (car != null && "1".equals(firstid)) {
			selectParams.put("adapterDiameter", car.optString("tyresize") + ":MAX");
		} else if (car != null && "2".equals(firstid)) {
			selectParams.put("theadWidth", car.optString("treadWidth")).put("flat", car.optString("flatRatio"));
		}
		return selectParams;
	}

	/** The good's first category (its own, or its category's parent). */
	private static String firstCategory(JSONObject p) {
		JSONObject category = Store.find("categories", "categoryID", p.optString("categoryId"));
		return category == null || "0".equals(category.optString("parentId")) ? p.optString("categoryId") : category.optString("parentId");
	}

	/**
	 * The advanced search's results: the hubs (firstid 1) or tyres (2) on sale whose parameters are
	 * the values sent under the screen's names ("null": any), with what the result grid shows.
	 */
	private void searchByAttrs(Call call, String firstid, String[][] names) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject e : Store.table("product_params")) {
			JSONObject p = Store.find("products", "chitemId", e.optString("chitemId"));
			JSONObject params = e.optJSONObject("params");
			boolean match = p != null && firstCategory(p).equals(firstid) && !"-1".equals(p.optString("status"));
			for (String[] n : names) {
				String wanted = call.param(n[0], "null");
				match &= "null".equals(wanted) || wanted.equals(params.optString(n[1]));
			}
			if (match) {
				list.put(new JSONObject().put("id", p.optString("chitemId")).put("title", p.optString("title"))
						.put("color", p.optString("color")).put("colorImage", p.optString("image")).put("price", p.optString("price"))
						.put("inventoryAmount", p.optString("inventoryAmount")).put("banner", params.optString("banner"))
						.put("pcd", params.optString("holesNumber") + "x" + params.optString("pcdRadius")).put("cb", params.optString("cb"))
						.put("treadWidth", params.optString("theadWidth")).put("flatRatio", params.optString("flat"))
						.put("size", params.optString("whellDiameter")));
			}
		}
		call.json(ok(list));
	}

	/** secondid (0, null or none: any): whether the good is of that second category. */
	static boolean inSecond(Call call, JSONObject p) {
		String secondid = call.param("secondid", "0");
		return "0".equals(secondid) || "null".equals(secondid) || secondid.equals(p.optString("categoryId"));
	}

	/** Whether a good passes the list's filters. */
	static boolean accepts(Call call, JSONObject p, JSONObject extra) {
		if (call.param("carid") != null && !call.param("carid").isEmpty()) {
			JSONArray cars = extra.optJSONArray("cars");
			boolean fits = false;
			for (int i = 0; cars != null && i < cars.length(); i++) {
				fits |= cars.optString(i).equals(call.param("carid"));
			}
			if (!fits) {
				return false;
			}
		}
		JSONObject params = extra.optJSONObject("params");
		for (Iterator<String> it = params == null ? new ArrayList<String>().iterator() : params.keys(); it.hasNext();) {
			String code = it.next();
			String wanted = call.param(code);
			if (wanted != null && wanted.endsWith(":MAX")) {
				// "16:MAX": 16 or more
				if (Double.parseDouble(params.optString(code)) < Double.parseDouble(wanted.substring(0, wanted.indexOf(':')))) {
					return false;
				}
			} else if (wanted != null && !wanted.isEmpty() && !java.util.Arrays.asList(wanted.split(",")).contains(params.optString(code))) {
				return false;
			}
		}
		if (call.param("bandid") != null && !call.param("bandid").isEmpty()
				&& !java.util.Arrays.asList(call.param("bandid").split(",")).contains(extra.optString("bandId"))) {
			return false;
		}
		if ("YES".equals(call.param("availableValue")) && p.optInt("inventoryAmount") <= 0) {
			return false;
		}
		if (call.param("original") != null && !java.util.Arrays.asList(call.param("original").split(",")).contains(extra.optString("original", "0"))) {
			return false;
		}
		String section = call.param("priceSection");
		if (section != null && section.contains(",")) {
			double price = Double.parseDouble(p.optString("price"));
			String lo = section.substring(0, section.indexOf(','));
			String hi = section.substring(section.indexOf(',') + 1);
			if (!lo.isEmpty() && price < Double.parseDouble(lo) || !hi.isEmpty() && price > Double.parseDouble(hi)) {
				return false;
			}
		}
		return true;
	}

	/** The distinct values, numbers in order, of one parameter over the goods. */
	private static List<String> values(String code) {
		List<String> found = new ArrayList<String>();
		for (JSONObject e : Store.table("product_params")) {
			JSONObject params = e.optJSONObject("params");
			String v = params == null ? "" : params.optString(code);
			if (!v.isEmpty() && !found.contains(v)) {
				found.add(v);
			}
		}
		found.sort(Comparator.comparingDouble(v -> v.matches("[0-9.]+") ? Double.parseDouble(v) : 1e9 + v.charAt(0)));
		return found;
	}

	/** carId: the car model's pictures, facts and wheel and tyre sizes; status 1 for an unknown car. */
	private void car(Call call) throws Exception {
		JSONObject car = Store.find("car_models", "carId", call.param("carId"));
		if (car == null) {
			call.json(new JSONObject().put("status", 1).put("description", "没有该车型"));
		} else {
			call.json(ok(new JSONObject().put("car", new JSONObject(car.toString()))));
		}
	}

	/** The service phones and mail addresses, in their order. */
	private void serviceContacts(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.table("service_contacts"));
		rows.sort(Comparator.comparingInt(r -> r.optInt("sort")));
		JSONArray phones = new JSONArray();
		JSONArray mails = new JSONArray();
		for (JSONObject r : rows) {
			("phone".equals(r.optString("type")) ? phones : mails).put(r.optString("value"));
		}
		call.json(ok(new JSONObject().put("phoneList", phones).put("mailList", mails)));
	}

	/**
	 * phone, type (4: change the bound phone, 3: bind a first phone): a six-digit code for that
	 * phone, kept in sms_codes {key = phone/type, phone, type, code} (what the SMS would carry, as
	 * MallAccountRoutes keeps its codes). A phone another user has is refused.
	 */
	private void sendCode(Call call) throws Exception {
		String phone = call.param("phone", "");
		if (!phone.matches("1[0-9]{10}")) {
			call.json(new JSONObject().put("status", 1).put("description", "手机号格式不正确"));
			return;
		}
		if (Store.find("users", "phone_num", phone) != null) {
			call.json(new JSONObject().put("status", 1).put("description", "该手机号已被绑定"));
			return;
		}
		String key = phone + "/" + call.param("type", "");
		JSONObject row = Store.find("sms_codes", "key", key);
		if (row == null) {
			row = new JSONObject().put("key", key).put("phone", phone).put("type", call.param("type", ""));
			Store.table("sms_codes").add(row);
		}
		row.put("code", String.valueOf(100000 + new Random().nextInt(900000)));
		call.json(new JSONObject().put("status", 0).put("description", "验证码已发送"));
	}

	/** Token-guarded id (the token's user), phone, authCode, type: the user's phone becomes the new one. */
	private void bindPhone(Call call) throws Exception {
		JSONObject user = call.user();
		JSONObject sent = Store.find("sms_codes", "key", call.param("phone") + "/" + call.param("type"));
		if (user == null || !user.optString("user_id").equals(call.param("id"))) {
			call.json(new JSONObject().put("status", 1).put("description", "登录已过期，请重新登录"));
		} else if (sent == null || sent.optString("code").isEmpty() || !sent.optString("code").equals(call.param("authCode"))) {
			call.json(new JSONObject().put("status", 1).put("description", "验证码错误"));
		} else {
			sent.put("code", "");
			user.put("phone_num", call.param("phone"));
			if (user.optString("phone_auth").isEmpty()) {
				user.put("phone_auth", call.param("phone"));
			}
			call.json(new JSONObject().put("status", 0).put("description", "绑定成功").put("phone", call.param("phone"))
					.put("phoneAuthentication", user.optString("phone_auth")));
		}
	}

	/** userId, phone_number: the car-service side learns the user's new phone (the app ignores the reply). */
	private void yangchePhone(Call call) throws Exception {
		JSONObject user = Store.find("users", "user_id", call.param("userId"));
		boolean same = user != null && user.optString("phone_num").equals(call.param("phone_number"));
		call.json(new JSONObject().put("result", same ? 1 : 0).put("description", same ? "修改成功" : "用户不存在"));
	}

	/** Whether the call carries the token of the user custid. */
	private static boolean signedIn(Call call, String custid) {
		JSONObject user = call.user();
		return user != null && custid != null && custid.equals(user.optString("user_id"));
	}
}
