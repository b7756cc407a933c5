package stubserver.routes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
 * The mall's search and the checkout pickers (seed: data/mall-search.json): goods searched by
 * words, category, brand, parameters and sort, paged; shops and cars by name; a store's page, its
 * goods and its place among the user's favourites (table "collections", sort S); the install
 * stores and pick-up points of an area; the car model picker; a product's variants and their
 * services, and the cart they go into (table "carts").
 */
public class MallSearchRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("ios.mobile.mall.example", "/search-searchProductFirst", call -> searchProducts(call, true));
		router.add("ios.mobile.mall.example", "/search-searchProductMore", call -> searchProducts(call, false));
		router.add("api.mall.example", "/search-searchStoreByKey", this::searchStores);
		router.add("mobile.mall.example", "/search-searchCarByKey", this::searchCars);
		router.add("api.mall.example", "/search-searchProductByKeyAndStore", this::searchInStore);
		router.add("mobile.shop.example", "/appNewProduct/AppNewProduct!showOneThirdStoreDetail", this::storeDetail);
		router.add("mobile.shop.example", "/appNewProduct/AppNewProduct!showHotProductByOneStoreId", call -> storeGoods(call, true));
		router.add("mobile.shop.example", "/appNewProduct/AppNewProduct!showAllProductByOneStoreId", call -> storeGoods(call, false));
		router.add("mobile.shop.example", "/collect-checkCollect", this::checkCollect);
		router.add("mobile.shop.example", "/collect-addCollectNew", this::addCollect);
		router.add("mobile.shop.example", "/collect-deleteCollect", this::deleteCollect);
		router.add("mobile.mall.example", "/user-scanLoginQRCodessl", this::scanCode);
		router.add("mobile.mall.example", "/user-scanQRCodeLoginssl", this::scanLogin);
		router.add("api.shop.example", "/index-getCarBrands", this::carBrands);
		router.add("api.shop.example", "/index-getCarSeries", this::carSeries);
		router.add("api.shop.example", "/index-getYearBySNameBId", call -> carTypes(call, true));
		router.add("api.shop.example", "/index-getCarType", call -> carTypes(call, false));
		router.add("ios.mobile.mall.example", "/appNewDetail/AppNewDetail!showAllProductParamsById", this::variants);
		router.add("ios.mobile.mall.example", "/appCart/AppShopCart!addCart", this::addCart);
		router.add("api.shop.example", "/appAddr/AppAddr!showAllInstallAddress", this::installStores);
		router.add("api.mall.example", "/appAddr/AppAddr!getAllInstallAddrByAreaid", this::installStoresWithTimes);
		router.add("ios.mobile.mall.example", "/appAddr/AppAddr!showAllPickPointByWareHouseCode", this::pickPoints);
	}

	/** A category's row (the mall's own, or one of the search seed's), or null. */
	private static JSONObject category(String id) {
		JSONObject c = Store.find("categories", "categoryID", id);
		return c != null ? c : Store.find("search_categories", "categoryID", id);
	}

	/** The first-level category id of a product, and its second-level id ("" when it sits on a first level). */
	private static String[] levels(JSONObject product) {
		String id = product.optString("categoryId");
		JSONObject c = category(id);
		if (c == null || "0".equals(c.optString("parentId"))) {
			return new String[] { id, "" };
		}
		return new String[] { c.optString("parentId"), id };
	}

	private static String categoryName(String id) {
		JSONObject c = category(id);
		return c == null ? "" : c.optString("categoryName");
	}

	/** Every word of the keyword is in the product's title, description, car or id. */
	private static boolean matches(JSONObject p, String keyword) {
		String text = (p.optString("title") + " " + p.optString("description") + " " + p.optString("adapterCar") + " "
				+ p.optString("chitemId")).toLowerCase();
		for (String word : keyword.trim().toLowerCase().split("\\s+")) {
			if (!word.isEmpty() && !text.contains(word)) {
				return false;
			}
		}
		return true;
	}

	/** categoryid "first/,first/second,...": one of the entries holds the product. */
	private static boolean inCategories(JSONObject p, String categoryid) {
		String[] at = levels(p);
		for (String entry : categoryid.split(",")) {
			String[] parts = entry.split("/", -1);
			if (parts[0].equals(at[0]) && (parts.length < 2 || parts[1].isEmpty() || parts[1].equals(at[1]))) {
				return true;
			}
		}
		return false;
	}

	/** The seed's brand and parameters of a product (table product_params), or an empty row. */
	static JSONObject extra(JSONObject p) {
		JSONObject e = Store.find("product_params", "chitemId", p.optString("chitemId"));
		return e == null ? new JSONObject() : e;
	}

	/** sorttype 0 as stored, 1 best sellers first, 2 cheapest first, 3 dearest first. */
	private static void sort(List<JSONObject> rows, String sorttype) {
		Comparator<JSONObject> price = Comparator.comparingDouble((JSONObject r) -> r.optDouble("price", 0));
		if ("1".equals(sorttype)) {
			rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("sales")).reversed());
		} else if ("2".equals(sorttype)) {
			rows.sort(price);
		} else if ("3".equals(sorttype)) {
			rows.sort(price.reversed());
		}
	}

	/** A product as the search rows show it. */
	private static JSONObject row(JSONObject p, boolean recommended) throws Exception {
		return new JSONObject().put("productId", p.optString("chitemId")).put("name", p.optString("title"))
				.put("title", p.optString("title")).put("productCarTitle", p.optString("adapterCar"))
				.put("color", p.optString("color")).put("size", p.optString("size")).put("price", p.optString("price"))
				.put("inventoryAmount", p.optString("inventoryAmount")).put("salesVolume", p.optString("sales"))
				.put("colorImage", p.optString("image")).put("isRecommentPro", recommended ? "1" : "0");
	}

	private static JSONObject pageOf(List<JSONObject> rows, int page, int size, boolean recommended) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.page(rows, page, size, 1)) {
			list.put(row(p, recommended));
		}
		return new JSONObject().put("list", list).put("totalPage", (rows.size() + size - 1) / size)
				.put("allRow", rows.size());
	}

	private static List<JSONObject> onSale() {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : Store.table("products")) {
			if (!"-1".equals(p.optString("status"))) {
				rows.add(p);
			}
		}
		return rows;
	}

	/**
	 * pageNo, pagesize, keyword, sorttype, firstcategory?, and on later calls categoryid, bandid (csv)
	 * and a parameter's code = its values (csv). The first call also says how the goods found spread
	 * over the categories: FIRSTS (several first levels), FIRSTSECONDS (one first level, several
	 * second), FIRSTSECOND (one category: with its brands and parameters) or HOTSALE (nothing found:
	 * the best sellers, flagged as recommended).
	 */
	private void searchProducts(Call call, boolean first) throws Exception {
		String keyword = call.param("keyword", "");
		String firstcategory = call.param("firstcategory");
		String categoryid = call.param("categoryid");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : onSale()) {
			if (matches(p, keyword) && (firstcategory == null || firstcategory.equals(levels(p)[0]))
					&& (categoryid == null || inCategories(p, categoryid))) {
				found.add(p);
			}
		}
		boolean recommended = found.isEmpty();
		if (recommended) {
			for (JSONObject p : onSale()) {
				if (p.optBoolean("recommend")) {
					found.add(p);
				}
			}
		}
		// 品牌与参数筛选
		List<JSONObject> rows = new ArrayList<JSONObject>();
		String bandid = call.param("bandid");
		for (JSONObject p : found) {
			JSONObject extra = extra(p);
			boolean keep = bandid == null || Arrays.asList(bandid.split(",")).contains(extra.optString("bandId"));
			for (JSONObject name : Store.table("product_param_names")) {
				String wanted = call.param(name.optString("code"));
				JSONObject params = extra.optJSONObject("params");
				keep &= wanted == null || params != null
						&& Arrays.asList(wanted.split(",")).contains(params.optString(name.optString("code")));
			}
			if (keep) {
				rows.add(p);
			}
		}
		sort(rows, call.param("sorttype", "0"));
		JSONObject response = new JSONObject().put("allPro", pageOf(rows, Integer.parseInt(call.param("pageNo", "1")),
				Integer.parseInt(call.param("pagesize", "10")), recommended));
		Map<String, List<String>> firsts = new LinkedHashMap<String, List<String>>();
		for (JSONObject p : found) {
			String[] at = levels(p);
			firsts.computeIfAbsent(at[0], k -> new ArrayList<String>());
			if (!at[1].isEmpty() && !firsts.get(at[0]).contains(at[1])) {
				firsts.get(at[0]).add(at[1]);
			}
		}
		JSONArray allFirstCate = new JSONArray();
		for (String id : firsts.keySet()) {
			allFirstCate.put(new JSONObject().put("firstCateId", id).put("firstCateName", categoryName(id)));
		}
		JSONArray allSecond = new JSONArray();
		JSONArray allBandMsg = new JSONArray();
		JSONArray allProParams = new JSONArray();
		String resultType;
		if (recommended) {
			resultType = "HOTSALE";
		} else if (firsts.size() > 1) {
			resultType = "FIRSTS";
		} else if (firsts.values().iterator().next().size() > 1) {
			resultType = "FIRSTSECONDS";
			for (String id : firsts.values().iterator().next()) {
				allSecond.put(new JSONObject().put("secondCateId", id).put("secondCateName", categoryName(id)));
			}
		} else {
			resultType = "FIRSTSECOND";
		}
		if (!recommended) {
			// 所找到商品的品牌与参数
			List<String> brands = new ArrayList<String>();
			Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
			for (JSONObject p : found) {
				JSONObject extra = extra(p);
				JSONObject brand = Store.find("product_brands", "bandId", extra.optString("bandId"));
				if (brand != null && !brands.contains(brand.optString("bandId"))) {
					brands.add(brand.optString("bandId"));
					allBandMsg.put(new JSONObject().put("bandId", brand.optString("bandId")).put("bandName", brand.optString("bandName")));
				}
				JSONObject params = extra.optJSONObject("params");
				for (JSONObject name : Store.table("product_param_names")) {
					String v = params == null ? "" : params.optString(name.optString("code"));
					if (!v.isEmpty()) {
						values.computeIfAbsent(name.optString("code"), k -> new ArrayList<String>());
						if (!values.get(name.optString("code")).contains(v)) {
							values.get(name.optString("code")).add(v);
						}
					}
				}
			}
			for (Map.Entry<String, List<String>> e : values.entrySet()) {
				JSONObject name = Store.find("product_param_names", "code", e.getKey());
				allProParams.put(new JSONObject().put("code", e.getKey()).put("name", name.optString("name"))
						.put("params", String.join("|", e.getValue()) + "|不限"));
			}
		}
		response.put("resultType", resultType).put("allFirstCate", allFirstCate).put("allSecond", allSecond)
				.put("allBandMsg", allBandMsg).put("allProParams", allProParams);
		call.json(new JSONObject().put("status", 0).put("description", "").put("response", response));
	}

	/** pageno, keyword: the stores whose name or introduction holds the words; none found gives every store, flagged as recommended. */
	private void searchStores(Call call) throws Exception {
		String keyword = call.param("keyword", "").trim();
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject s : Store.table("stores")) {
			if ((s.optString("storeName") + " " + s.optString("storeIntroduce")).contains(keyword)) {
				found.add(s);
			}
		}
		boolean recommended = found.isEmpty();
		if (recommended) {
			found.addAll(Store.table("stores"));
		}
		JSONArray list = new JSONArray();
		for (JSONObject s : Store.page(found, Integer.parseInt(call.param("pageno", "1")), 10, 1)) {
			list.put(new JSONObject().put("storeId", s.optString("storeId")).put("storeName", s.optString("storeName"))
					.put("storeDesc", s.optString("storeIntroduce")).put("evaStar", s.optString("evaStar", "5"))
					.put("score", s.optString("score", "0")).put("productStyle", goodsOf(s.optString("storeId")).size())
					.put("storeLogo", s.optString("storeImg")).put("isRecommentPro", recommended ? "1" : "0"));
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("list", list).put("allRow", found.size())));
	}

	/** pageno, keyword: the car models (table car_models) whose name holds the words. */
	private void searchCars(Call call) throws Exception {
		String[] words = call.param("keyword", "").trim().split("\\s+");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject c : Store.table("car_models")) {
			boolean all = true;
			for (String w : words) {
				all &= c.optString("name").contains(w);
			}
			if (all) {
				found.add(c);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : Store.page(found, Integer.parseInt(call.param("pageno", "1")), 10, 1)) {
			list.put(new JSONObject().put("carId", c.optString("carId")).put("carName", c.optString("name"))
					.put("carImg", c.optString("imgPath_Json").split(",")[0]));
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("list", list).put("allRow", found.size())));
	}

	private static List<JSONObject> goodsOf(String storeId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : onSale()) {
			if (storeId.equals(p.optString("storeId"))) {
				rows.add(p);
			}
		}
		return rows;
	}

	/** pageNo, pageSize, keyword, storeid: the store's goods holding the words. */
	private void searchInStore(Call call) throws Exception {
		if (Store.find("stores", "storeId", call.param("storeid")) == null) {
			call.json(new JSONObject().put("status", 1).put("description", "店铺不存在"));
			return;
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : goodsOf(call.param("storeid"))) {
			if (matches(p, call.param("keyword", ""))) {
				rows.add(p);
			}
		}
		call.json(new JSONObject().put("status", 0).put("description", "").put("response",
				pageOf(rows, Integer.parseInt(call.param("pageNo", "1")), Integer.parseInt(call.param("pageSize", "10")), false)));
	}

	/** storeid: the store's page; its grades as the product page's store box computes them (storeGrade). */
	private void storeDetail(Call call) throws Exception {
		JSONObject s = Store.find("stores", "storeId", call.param("storeid"));
		if (s == null) {
			call.json(new JSONObject().put("status", 1).put("description", "店铺不存在"));
			return;
		}
		JSONArray images = new JSONArray();
		JSONArray banners = s.optJSONArray("banners");
		for (int i = 0; banners != null && i < banners.length(); i++) {
			images.put(new JSONObject().put("image", banners.optString(i)));
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("storeLogo", s.optString("storeImg"))
				.put("storeName", s.optString("storeName")).put("sAverage", MallProductRoutes.storeGrade(s, "serviceGrade", "sAverage"))
				.put("lAverage", MallProductRoutes.storeGrade(s, "logisticsGrade", "lAverage")).put("storeIntroduce", s.optString("storeIntroduce"))
				.put("listImages", images)));
	}

	/** pageno, pagesize, storeid: the store's goods, best sellers first for the hot tab. */
	private void storeGoods(Call call, boolean hot) throws Exception {
		JSONObject s = Store.find("stores", "storeId", call.param("storeid"));
		List<JSONObject> rows = goodsOf(call.param("storeid", ""));
		if (hot) {
			sort(rows, "1");
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.page(rows, Integer.parseInt(call.param("pageno", "1")), Integer.parseInt(call.param("pagesize", "10")), 1)) {
			list.put(new JSONObject().put("chitemId", p.optString("chitemId")).put("chitemPage", p.optString("image"))
					.put("storeName", s == null ? "" : s.optString("storeName")).put("storeType", s == null ? "" : s.optString("storeType"))
					.put("description", p.optString("title")).put("adapterCar", p.optString("adapterCar"))
					.put("chitemPrice", p.optString("price")).put("inventoryAmount", p.optInt("inventoryAmount")));
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("salesList", list)));
	}

	/** The logged-in customer (oauthId, oauth_token) if custId, when sent, is theirs. */
	private static JSONObject customer(Call call) {
		JSONObject user = call.user();
		String custId = call.param("custId");
		return user == null || custId != null && !custId.equals(user.optString("user_id")) ? null : user;
	}

	private static JSONObject storeCollect(String custId, String storeId) {
		for (JSONObject c : Store.all("collections", "custId", custId)) {
			if ("S".equals(c.optString("sort")) && storeId.equals(c.optString("chitemId"))) {
				return c;
			}
		}
		return null;
	}

	/** Token-guarded; chitemId = a store id, sort S: result = the favourite's id, or 0. */
	private void checkCollect(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(new JSONObject().put("status", 2).put("description", "请重新登录"));
			return;
		}
		JSONObject c = storeCollect(user.optString("user_id"), call.param("chitemId", ""));
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("result", c == null ? 0 : c.optInt("id"))));
	}

	/** Token-guarded; chitemId = a store id, sort S: the store becomes a favourite. */
	private void addCollect(Call call) throws Exception {
		JSONObject user = customer(call);
		String storeId = call.param("chitemId", "");
		if (user == null) {
			call.json(new JSONObject().put("status", 2).put("description", "请重新登录"));
			return;
		}
		if (Store.find("stores", "storeId", storeId) == null) {
			call.json(new JSONObject().put("status", 1).put("description", "店铺不存在"));
			return;
		}
		JSONObject c = storeCollect(user.optString("user_id"), storeId);
		if (c == null) {
			c = new JSONObject().put("id", Store.nextId("collections", "id")).put("custId", user.optString("user_id"))
					.put("chitemId", storeId).put("sort", "S").put("createDate", java.time.LocalDate.now().toString());
			Store.table("collections").add(c);
		}
		call.json(new JSONObject().put("status", 0).put("description", "收藏成功").put("response", new JSONObject().put("collectId", c.optInt("id"))));
	}

	/** Token-guarded; id: the user's favourite goes. */
	private void deleteCollect(Call call) throws Exception {
		JSONObject user = customer(call);
		if (user == null) {
			call.json(new JSONObject().put("status", 2).put("description", "请重新登录"));
			return;
		}
		JSONObject c = Store.find("collections", "id", call.param("id"));
		if (c == null || !user.optString("user_id").equals(c.optString("custId"))) {
			call.json(new JSONObject().put("status", 1).put("description", "收藏不存在"));
			return;
		}
		Store.table("collections").remove(c);
		call.json(new JSONObject().put("status", 0).put("description", "取消收藏成功"));
	}

	/** code, requestmethod: the web page's login code (table qr_logins) is still waiting to be scanned; it is now scanned. */
	private void scanCode(Call call) throws Exception {
		JSONObject qr = Store.find("qr_logins", "code", call.param("code"));
		if (qr == null || !"waiting".equals(qr.optString("state")) || !qr.optString("requestmethod").equals(call.param("requestmethod"))) {
			call.json(new JSONObject().put("status", 1).put("description", "二维码已失效,请刷新网页后重新扫描"));
			return;
		}
		qr.put("state", "scanned");
		call.json(new JSONObject().put("status", 0).put("description", "扫描成功"));
	}

	/** code, oauthtoken (the app's access token), requestmethod, operatetype login|cancel: the web page is logged in as the user, or not. */
	private void scanLogin(Call call) throws Exception {
		JSONObject user = Store.userByToken(call.param("oauthtoken", ""));
		JSONObject qr = Store.find("qr_logins", "code", call.param("code"));
		if (user == null) {
			call.json(new JSONObject().put("status", 2).put("description", "请重新登录"));
		} else if (qr == null || !"scanned".equals(qr.optString("state"))) {
			call.json(new JSONObject().put("status", 1).put("description", "二维码已失效,请刷新网页后重新扫描"));
		} else if ("login".equals(call.param("operatetype"))) {
			qr.put("state", "login").put("user_id", user.optString("user_id"));
			call.json(new JSONObject().put("status", 0).put("description", "网页登录成功"));
		} else {
			qr.put("state", "cancel");
			call.json(new JSONObject().put("status", 0).put("description", "已取消网页登录"));
		}
	}

	/** The car brands (table car_brands) that have models to pick (table car_types). */
	private void carBrands(Call call) throws Exception {
		JSONArray brands = new JSONArray();
		for (JSONObject b : Store.table("car_brands")) {
			if (!Store.all("car_types", "brand_id", b.optString("brand_id")).isEmpty()) {
				brands.put(new JSONObject().put("id", b.optInt("brand_id")).put("bname", b.optString("brand_name"))
						.put("imgpath", b.optString("brand_pic")));
			}
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("brands", brands)));
	}

	/** brandId: its series (table car_series) that have models to pick (table car_types). */
	private void carSeries(Call call) throws Exception {
		JSONArray series = new JSONArray();
		for (JSONObject s : Store.all("car_series", "brand_id", call.param("brandId"))) {
			if (!Store.all("car_types", "series_name", s.optString("series_name")).isEmpty()) {
				series.put(new JSONObject().put("serialName", s.optString("series_name")));
			}
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("Series", series)));
	}

	/** brandId, serialName (and year): the series' model years, or the models of one year. */
	private void carTypes(Call call, boolean years) throws Exception {
		String serialName = java.net.URLDecoder.decode(call.param("serialName", ""), "UTF-8");
		String year = java.net.URLDecoder.decode(call.param("year", ""), "UTF-8");
		JSONArray list = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (JSONObject t : Store.all("car_types", "brand_id", call.param("brandId"))) {
			if (!serialName.equals(t.optString("series_name"))) {
				continue;
			}
			if (years && !seen.contains(t.optString("year"))) {
				seen.add(t.optString("year"));
				list.put(new JSONObject().put("timeToMarket", t.optString("year")));
			} else if (!years && year.equals(t.optString("year"))) {
				list.put(new JSONObject().put("name", t.optString("name")).put("carId", t.optString("carId")));
			}
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("list", list)));
	}

	/** id: the product and the other variants of its group, with the install services of their category (table services). */
	private void variants(Call call) throws Exception {
		JSONObject product = Store.find("products", "chitemId", call.param("id"));
		if (product == null) {
			call.json(new JSONObject().put("status", 1).put("description", "商品不存在"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject p : product.has("group") ? Store.all("products", "group", product.optString("group")) : List.of(product)) {
			JSONArray attributes = new JSONArray();
			if (!p.optString("color").isEmpty()) {
				attributes.put(new JSONObject().put("attributeName", "颜色").put("attributeValue", p.optString("color")));
			}
			if (!p.optString("size").isEmpty()) {
				attributes.put(new JSONObject().put("attributeName", "尺寸").put("attributeValue", p.optString("size")));
			}
			JSONArray services = new JSONArray();
			for (JSONObject s : Store.all("services", "categoryId", p.optString("categoryId"))) {
				services.put(new JSONObject().put("serviceType", s.optString("serviceType", "2")).put("serviceExplain", s.optString("serviceExplain"))
						.put("servicePrice", s.optString("servicePrice")).put("serviceCode", s.optString("serviceCode"))
						.put("serviceStatus", "Y").put("serviceName", s.optString("serviceName")));
			}
			list.put(new JSONObject().put("productId", p.optString("chitemId")).put("imagePath", p.optString("image"))
					.put("price", p.optString("price")).put("stock", p.optString("inventoryAmount"))
					.put("maxAmount", p.optString("maxAmount", p.optString("inventoryAmount"))).put("categoryId", p.optString("categoryId"))
					.put("attributes", attributes).put("services", services));
		}
		call.json(new JSONObject().put("status", 0).put("response", list));
	}

	/**
	 * Token-guarded (oauthId, oauth_token); custid, childidarr, childitemamountarr, installamountarr
	 * (comma lists): the goods go into custid's cart (a good already there gains the amount), with
	 * as many of their category's install service as asked.
	 */
	private void addCart(Call call) throws Exception {
		JSONObject user = call.user();
		String custid = call.param("custid", "");
		if (user == null || !custid.equals(user.optString("user_id"))) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return;
		}
		String[] ids = call.param("childidarr", "").split(",");
		String[] amounts = call.param("childitemamountarr", "").split(",");
		String[] installs = call.param("installamountarr", "").split(",");
		for (int i = 0; i < ids.length; i++) {
			JSONObject p = Store.find("products", "chitemId", ids[i]);
			int amount = i < amounts.length && amounts[i].matches("\\d+") ? Integer.parseInt(amounts[i]) : 0;
			if (p == null || amount <= 0 || amount > p.optInt("inventoryAmount")) {
				call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("status", "FAIL")));
				return;
			}
		}
		for (int i = 0; i < ids.length; i++) {
			JSONObject p = Store.find("products", "chitemId", ids[i]);
			JSONObject row = null;
			for (JSONObject c : Store.all("carts", "custid", custid)) {
				row = ids[i].equals(c.optString("chitemId")) ? c : row;
			}
			if (row == null) {
				row = new JSONObject().put("cartDetailId", String.valueOf(Store.nextId("carts", "cartDetailId")))
						.put("custid", custid).put("chitemId", ids[i]).put("amount", 0).put("services", new JSONArray());
				Store.table("carts").add(row);
			}
			row.put("amount", row.optInt("amount") + Integer.parseInt(amounts[i]));
			int install = i < installs.length && installs[i].matches("\\d+") ? Integer.parseInt(installs[i]) : 0;
			List<JSONObject> services = Store.all("services", "categoryId", p.optString("categoryId"));
			if (install > 0 && !services.isEmpty()) {
				row.put("services", new JSONArray().put(new JSONObject().put("serviceCode", services.get(0).optString("serviceCode"))
						.put("serviceAmount", install)));
			}
		}
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject().put("status", "SUCCESS")));
	}

	/** The install stores (table install_stores) whose town code starts with the area sent. */
	private static List<JSONObject> installStoresIn(String areaid) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject s : Store.table("install_stores")) {
			if (!areaid.isEmpty() && s.optString("townid").startsWith(areaid)) {
				rows.add(s);
			}
		}
		return rows;
	}

	/** areaid (a town, 9 digits, or a district): its install stores. */
	private void installStores(Call call) throws Exception {
		JSONArray fours = new JSONArray();
		for (JSONObject s : installStoresIn(call.param("areaid", ""))) {
			fours.put(new JSONObject().put("lat", s.optDouble("lat")).put("lng", s.optDouble("lng"))
					.put("fullname", s.optString("name")).put("phoneNum", s.optString("phone")).put("address", s.optString("address"))
					.put("star", s.optInt("star")).put("fours_id", s.optString("fours_id")).put("installStoreId", s.optString("installStoreId")));
		}
		call.json(new JSONObject().put("status", "0").put("description", "").put("response", new JSONObject().put("fours", fours)));
	}

	/** areaid, pid?, amount?: the area's install stores with their booking times and the product's install price for the amount. */
	private void installStoresWithTimes(Call call) throws Exception {
		JSONObject product = Store.find("products", "chitemId", call.param("pid"));
		List<JSONObject> services = product == null ? List.of() : Store.all("services", "categoryId", product.optString("categoryId"));
		double price = services.isEmpty() ? 0 : services.get(0).optDouble("servicePrice", 0) * Integer.parseInt(call.param("amount", "1"));
		JSONArray list = new JSONArray();
		for (JSONObject s : installStoresIn(call.param("areaid", ""))) {
			list.put(new JSONObject().put("oneInstallStore", new JSONObject().put("latitude", s.optDouble("lat"))
					.put("longitude", s.optDouble("lng")).put("storeName", s.optString("name")).put("storePhone", s.optString("phone"))
					.put("storeAddr", s.optString("address")).put("installStoreId", s.optString("installStoreId")))
					.put("timeMapList", s.optJSONArray("times") == null ? new JSONArray() : s.optJSONArray("times"))
					.put("proOneInstallPrice", String.format("%.2f", price)));
		}
		call.json(new JSONObject().put("status", "0").put("description", "").put("response", list));
	}

	/** wareHouseCode (the order's, comma-separated), areaid?: the pick-up points (table pick_points) of those warehouses, in the area when one is sent (else all, recommended). */
	private void pickPoints(Call call) throws Exception {
		String areaid = call.param("areaid", "");
		List<String> codes = List.of(call.param("wareHouseCode", "").split(","));
		JSONArray points = new JSONArray();
		JSONArray others = new JSONArray();
		for (JSONObject p : Store.table("pick_points")) {
			if (codes.contains(p.optString("wareHouseCode"))) {
				(areaid.isEmpty() || p.optString("pickPointAreaCode").startsWith(areaid) || p.optString("pickPointTownCode").startsWith(areaid)
						? points : others).put(p);
			}
		}
		// None in the area: the warehouses' other points, recommended.
		boolean recommended = points.length() == 0 && others.length() > 0;
		call.json(new JSONObject().put("status", 0).put("response", new JSONObject()
				.put("isRecommendedAddress", recommended ? "1" : "0").put("pickPoints", recommended ? others : points)));
	}
}
