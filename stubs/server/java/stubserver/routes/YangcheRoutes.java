package stubserver.routes;

import java.util.ArrayList;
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
 * The car service's screens (seed: data/yangche.json): the car brands and their series
 * (ChooseCarSeriesActivity), one car-service order of the logged-in user (OrderDetailActivity) and
 * the region tree, province to street (ModifyAddressActivity and its AddressPopupWindow).
 */
public class YangcheRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("/yangche3/service/customer/get_car_brand.do", this::carBrands);
		router.add("/yangche3/service/customer/get_car_series.do", this::carSeries);
		router.add("/yangche3/service/customer/private/get_cust_bid_info_new_121.do", this::bidInfo);
		router.add("/yangchemechoauth2/prov_city_area/address_list.do", this::addressList);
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
}
