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
	private static JSONObject extra(JSONObject p) {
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

	/** storeid: the store's page. */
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
				.put("storeName", s.optString("storeName")).put("sAverage", s.optString("sAverage", "5.0"))
				.put("lAverage", s.optString("lAverage", "5.0")).put("storeIntroduce", s.optString("storeIntroduce"))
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
}
