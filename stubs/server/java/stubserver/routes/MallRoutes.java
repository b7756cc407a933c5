package stubserver.routes;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * What the mall asks for when it starts (seed: data/mall.json): the splash ad, the version check,
 * the home tab (banners, ticker, flash sales, store logos, hot hubs and tyres, recommendations),
 * the category tab, the recommended goods under the cart and "me" tabs, and the badges of a
 * logged-in user (cart count, unpaid orders, car-service orders).
 */
public class MallRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("/yangche3/advertist/getadvertistinfo_new.do", this::ad);
		router.add("/appversion-getAppVersion", this::version);
		router.add("/appDetail/AppDetailPage!selectAllFirstPageImages", this::banners);
		router.add("/appNewDetail/AppNewDetail!showDynamicBroadcast", this::broadcasts);
		router.add("/appNewProduct/AppNewProduct!showAllTimeLimitProduct", this::flashSales);
		router.add("/appNewProduct/AppNewProduct!showAllThirdLogo", this::thirdLogos);
		router.add("/index-getHotSalesOfHub", call -> hotOfCategory(call, "1"));
		router.add("/index-getHotSalesOfTyre", call -> hotOfCategory(call, "2"));
		router.add("/index-getStaticHotRecommend", this::recommend);
		router.add("/index-getHotSales", this::hotSales);
		router.add("/appNewProduct/AppNewProduct!showAllFirstCategory", this::firstCategories);
		router.add("/appNewProduct/AppNewProduct!showAllSecondCategory", this::secondCategories);
		router.add("/appNewProduct/AppNewProduct!showHotProductByCategoryId", this::hotByCategory);
		router.add("/appNewCart/AppNewCart!showOneCustCartProductNum", this::cartNum);
		router.add("/appNewOrder/AppNewOrder!getOrdernumThree", this::orderNums);
		router.add("/yangche3/service/customer/private/cust_status_new.do", this::serviceStatus);
		router.add("/yangche3/service/customer/private/get_cust_bids_pay_remind.do", this::bidsPayRemind);
		router.add("/app3/service/customer/private/get_Bids_Size.do", this::bidsSize);
		for (String folder : new String[] {"ad", "banner", "store", "category", "product", "forum", "evaluate"}) {
			router.add("img.example", "/" + folder + "/*", MallRoutes::image);
		}
	}

	/**
	 * The pictures the seed names (img.example, and the consult's seeded ones): a plain PNG in one colour
	 * taken from its path, so that two pictures on a screen differ; a splash ad is screen-sized, the rest
	 * are small (the forum's and the consult's square).
	 */
	static void image(Call call) throws Exception {
		boolean ad = call.path().startsWith("/ad/");
		int w = ad ? 360 : 160;
		int h = ad ? 640 : call.path().matches("/(forum|consult)/.*") ? 160 : 120;
		int rgb = Color.HSBtoRGB((call.path().hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		call.send(200, "image/png", out.toByteArray());
	}

	/** app_flag: the newest ad of that app that is not taken down (del_flag 0). */
	private void ad(Call call) throws Exception {
		JSONObject ad = null;
		for (JSONObject a : Store.all("ads", "app_flag", call.param("app_flag", "0"))) {
			if ("0".equals(a.optString("del_flag"))
					&& (ad == null || a.optString("start_date").compareTo(ad.optString("start_date")) > 0)) {
				ad = a;
			}
		}
		if (ad == null) {
			call.json(new JSONObject().put("result", 0).put("response", new JSONObject()));
			return;
		}
		JSONObject response = new JSONObject();
		for (String f : new String[] {"id", "pic_url", "product_id", "ad_type", "web_url", "theme", "app_flag",
				"del_flag", "shareContent", "shareUrl", "userAgent", "isOpenOutside"}) {
			response.put(f, ad.optString(f));
		}
		call.json(new JSONObject().put("result", 1).put("response", response));
	}

	/**
	 * currentVersion, type: must -1 when the app is the newest, else 1 if a forced version is newer
	 * than it, else 0; with the newest version's number, functions and download url.
	 */
	private void version(Call call) throws Exception {
		String current = call.param("currentVersion", "0");
		JSONObject latest = null;
		boolean forced = false;
		for (JSONObject v : Store.all("app_versions", "type", call.param("type", "android"))) {
			if (latest == null || compareVersions(v.optString("version"), latest.optString("version")) > 0) {
				latest = v;
			}
			if (compareVersions(v.optString("version"), current) > 0 && "1".equals(v.optString("forced"))) {
				forced = true;
			}
		}
		int must = latest == null || compareVersions(latest.optString("version"), current) <= 0 ? -1 : forced ? 1 : 0;
		call.json(new JSONObject().put("must", must)
				.put("latestVersion", latest == null ? current : latest.optString("version"))
				.put("functions", latest == null ? new JSONArray() : latest.optJSONArray("functions"))
				.put("url", latest == null ? "" : latest.optString("url")));
	}

	private void banners(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.table("banners"));
		rows.sort(Comparator.comparingInt(r -> r.optInt("sort")));
		JSONArray list = new JSONArray();
		for (JSONObject b : rows) {
			list.put(pick(b, "image", "openUrl", "shareTitle", "shareContent", "shareUrl"));
		}
		call.json(new JSONObject().put("status", 0).put("shareJSONObjectList", list));
	}

	private void broadcasts(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject b : Store.table("broadcasts")) {
			list.put(pick(b, "title", "content", "url"));
		}
		call.json(ok(new JSONObject().put("allBroadcast", list)));
	}

	/** areaid: the goods on flash sale (with a flashPrice), newest price beside the old one. */
	private void flashSales(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.table("products")) {
			if (p.has("flashPrice")) {
				list.put(new JSONObject().put("oldPrice", p.optString("price")).put("newPrice", p.optString("flashPrice"))
						.put("title", p.optString("title")).put("proImg", p.optString("image"))
						.put("proCode", p.optString("chitemId")).put("storeName", storeOf(p).optString("storeName"))
						.put("storeType", storeOf(p).optString("storeType")).put("startTime", p.optString("flashStart", java.time.LocalDate.now() + " 00:00:00"))
						.put("endTime", p.optString("flashEnd", java.time.LocalDate.now() + " 23:59:59")));
			}
		}
		call.json(ok(list));
	}

	/** A product's store (an empty row when it has none): the flash sale rows name it. */
	private static JSONObject storeOf(JSONObject p) {
		JSONObject store = Store.find("stores", "storeId", p.optString("storeId"));
		return store == null ? new JSONObject() : store;
	}

	/** The logos of the third-party stores (storeType 1). */
	private void thirdLogos(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject s : Store.all("stores", "storeType", "1")) {
			list.put(pick(s, "storeId", "storeImg"));
		}
		call.json(ok(new JSONObject().put("storeList", list)));
	}

	/** page (from 1), pagesize: the best sellers of a first category; status inside response. */
	private void hotOfCategory(Call call, String categoryId) throws Exception {
		List<JSONObject> rows = Store.page(bestSellers(categoryId), Integer.parseInt(call.param("page", call.param("pageNo", "1"))),
				Integer.parseInt(call.param("pagesize", call.param("pageSize", "8"))), 1);
		call.json(new JSONObject().put("response", new JSONObject().put("status", 0).put("list", saleRows(rows))));
	}

	/** pageNo (from 1), pageSize: the best sellers of the whole mall. */
	private void hotSales(Call call) throws Exception {
		List<JSONObject> rows = Store.page(bestSellers(null), Integer.parseInt(call.param("pageNo", "1")),
				Integer.parseInt(call.param("pageSize", "6")), 1);
		call.json(ok(new JSONObject().put("salesList", saleRows(rows))));
	}

	/** The goods marked as recommended. */
	private void recommend(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.table("products")) {
			if (p.optBoolean("recommend")) {
				list.put(new JSONObject().put("colorImage", p.optString("image")).put("productId", p.optString("chitemId")));
			}
		}
		call.json(ok(list));
	}

	private void firstCategories(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : Store.all("categories", "parentId", "0")) {
			list.put(pick(c, "categoryName", "categoryID", "singleUrl", "ppdUrl"));
		}
		call.json(ok(new JSONObject().put("firstCategories", list)));
	}

	/** firstid: its second categories; a category without any answers status 1. */
	private void secondCategories(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : Store.all("categories", "parentId", call.param("firstid"))) {
			list.put(new JSONObject().put("categoryName", c.optString("categoryName"))
					.put("pddUrl", c.optString("ppdUrl")).put("categoryID", c.optString("categoryID")));
		}
		if (list.length() == 0) {
			call.json(new JSONObject().put("status", 1).put("description", "该分类下没有子分类"));
		} else {
			call.json(ok(new JSONObject().put("secondCategories", list)));
		}
	}

	/** categoryid, areaid: the best sellers of that category. */
	private void hotByCategory(Call call) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : bestSellers(call.param("categoryid"))) {
			list.put(new JSONObject().put("title", p.optString("title")).put("price", p.optString("price"))
					.put("colorImage", p.optString("image")).put("id", p.optString("chitemId"))
					.put("inventoryAmount", p.optInt("inventoryAmount")));
		}
		call.json(ok(new JSONObject().put("lists", list)));
	}

	/** Token-guarded (oauthId, oauth_token): custid's number of goods in the cart. */
	private void cartNum(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("custid"))) {
			call.json(new JSONObject().put("status", 1).put("description", "请重新登录"));
			return;
		}
		int sum = 0;
		for (JSONObject c : Store.all("carts", "custid", call.param("custid"))) {
			sum += c.optInt("amount");
		}
		call.json(ok(sum));
	}

	/** custid: its orders waiting for payment (status 2) and for delivery (status 3). */
	private void orderNums(Call call) throws Exception {
		int waitPay = 0;
		int waitGoods = 0;
		for (JSONObject o : Store.all("orders", "custid", call.param("custid"))) {
			waitPay += "2".equals(o.optString("orderStatus")) ? 1 : 0;
			waitGoods += "3".equals(o.optString("orderStatus")) ? 1 : 0;
		}
		call.json(ok(new JSONObject().put("waitPayAcount", waitPay).put("waitGoodsAcount", waitGoods)));
	}

	/** user_id: for each service type 1..6, 1 when an order of it is still open, else 2. */
	private void serviceStatus(Call call) throws Exception {
		JSONObject status = new JSONObject();
		for (int type = 1; type <= 6; type++) {
			status.put(String.valueOf(type), 2);
		}
		for (JSONObject b : Store.all("service_bids", "user_id", call.param("user_id"))) {
			if (!"finished".equals(b.optString("status"))) {
				status.put(b.optString("type"), 1);
			}
		}
		call.json(new JSONObject().put("result", 1).put("cust_status_new_response", status));
	}

	/** user_id: how many of its car-service orders are unpaid. */
	private void bidsPayRemind(Call call) throws Exception {
		int unpaid = 0;
		for (JSONObject b : Store.all("service_bids", "user_id", call.param("user_id"))) {
			unpaid += b.optBoolean("paid") ? 0 : 1;
		}
		call.json(new JSONObject().put("get_cust_bids_pay_remind_response", new JSONObject().put("result", unpaid)));
	}

	/** user_id: its car-service orders reserved and under way. */
	private void bidsSize(Call call) throws Exception {
		int reserved = 0;
		int underway = 0;
		for (JSONObject b : Store.all("service_bids", "user_id", call.param("user_id"))) {
			reserved += "reserved".equals(b.optString("status")) ? 1 : 0;
			underway += "underway".equals(b.optString("status")) ? 1 : 0;
		}
		call.json(new JSONObject().put("result", 1).put("get_Bids_Size_response",
				new JSONObject().put("reservationSize", reserved).put("underwaySize", underway)));
	}

	/** The goods on sale (not off the shelf, status -1) of a category and its sub-categories (all for null), best selling first. */
	private static List<JSONObject> bestSellers(String categoryId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : Store.table("products")) {
			JSONObject category = Store.find("categories", "categoryID", p.optString("categoryId"));
			if ("-1".equals(p.optString("status"))) {
				continue;
			}
			if (categoryId == null || categoryId.equals(p.optString("categoryId"))
					|| category != null && categoryId.equals(category.optString("parentId"))) {
				rows.add(p);
			}
		}
		rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt("sales")).reversed());
		return rows;
	}

	/** Goods as the hot-sale rows show them, with their store's name and type and the goods' sales. */
	static JSONArray saleRows(List<JSONObject> rows) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject p : rows) {
			JSONObject store = Store.find("stores", "storeId", p.optString("storeId"));
			list.put(new JSONObject().put("chitemPage", p.optString("image")).put("chitemId", p.optString("chitemId"))
					.put("productId", p.optString("chitemId")).put("salesVolume", p.optString("sales"))
					.put("storeName", store == null ? "" : store.optString("storeName"))
					.put("storeType", store == null ? "" : store.optString("storeType"))
					.put("description", p.optString("description")).put("adapterCar", p.optString("adapterCar"))
					.put("chitemPrice", p.optString("price")).put("inventoryAmount", p.optInt("inventoryAmount")));
		}
		return list;
	}

	private static JSONObject pick(JSONObject row, String... fields) throws Exception {
		JSONObject o = new JSONObject();
		for (String f : fields) {
			o.put(f, row.optString(f));
		}
		return o;
	}

	static JSONObject ok(Object response) throws Exception {
		return new JSONObject().put("status", 0).put("response", response);
	}

	/** Dotted version numbers compared part by part ("1.10" after "1.9"). */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}
}
