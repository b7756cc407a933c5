package stubserver.routes;

import static stubserver.routes.MallRoutes.ok;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The mall's "me" tab and the calls other parts use (seed: data/mall-customer.json): the
 * customer's record, the stock-notice appointments, a seller's store orders, an order's detail, the offline picture package (a zip made from the
 * seed's picture list, served in ranges), and the split-payment state of an order.
 */
public class MallCustomerRoutes implements Routes {

	private static byte[] offlineZip;

	@Override
	public void register(Router router) {
		router.add("/user-getCustomerssl", this::customer);
		router.add("download.example", "/offline/offlineimg.zip", this::offlineZip);
		router.add("/appCart/AppShopCart!dummyOrderVarify", this::dummyOrderVarify);
		router.add("/appNotify/AppNotify!getAllNotifysByCustIdAndNotifyType", this::notifies);
		router.add("/appNotify/AppNotify!delSelectedNotify", this::deleteNotify);
		router.add("/appNewOrder/AppNewOrder!showSigleOrderByOrderNum", call -> orderDetail(call, false));
		router.add("/appStore/AppStoreOrder!findOrderDetailByOrderNum", call -> orderDetail(call, true));
		router.add("/appStore/AppStoreOrder!findAllOrderByStoreIdThree", call -> storeOrders(call, false));
		router.add("/appStore/AppStoreOrder!findUndeliveredOrderByStoreId", call -> storeOrders(call, true));
	}

	/**
	 * custid, type (NORMAL), pageno (from 1, ten a page): the customer's stock-notice appointments
	 * (table "notifies"), with the product's name, price and picture.
	 */
	private void notifies(Call call) throws Exception {
		java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>();
		for (JSONObject n : Store.all("notifies", "custid", call.param("custid"))) {
			if (n.optString("notifyType").equals(call.param("type", "NORMAL"))) {
				rows.add(n);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject n : Store.page(rows, Integer.parseInt(call.param("pageno", "1")), 10, 1)) {
			JSONObject p = Store.find("products", "chitemId", n.optString("productId"));
			list.put(new JSONObject().put("notifyId", n.optString("notifyId")).put("notifyType", n.optString("notifyType"))
					.put("notifyStatus", n.optString("notifyStatus")).put("productId", n.optString("productId"))
					.put("warehouseCode", n.optString("warehouseCode"))
					.put("productName", p == null ? "" : p.optString("title"))
					.put("price", p == null ? "" : p.optString("price")).put("imgPath", p == null ? "" : p.optString("image")));
		}
		call.json(ok(list));
	}

	/** custid, notifyid, type: deletes the customer's appointment; response "1", else "0" with why. */
	private void deleteNotify(Call call) throws Exception {
		JSONObject n = Store.find("notifies", "notifyId", call.param("notifyid"));
		if (n == null || !n.optString("custid").equals(call.param("custid"))) {
			call.json(new JSONObject().put("status", 1).put("response", "0").put("description", "预约不存在"));
			return;
		}
		Store.table("notifies").remove(n);
		call.json(new JSONObject().put("status", 0).put("response", "1").put("description", "删除成功"));
	}

	/**
	 * custid and ordernum (a customer's own order; status "0") or orderNum (an order of the seller's
	 * store; result "0"): the order's detail (MallPayRoutes.detail) with its goods; else "1" and why.
	 */
	private void orderDetail(Call call, boolean seller) throws Exception {
		String field = seller ? "result" : "status";
		JSONObject o = MallPayRoutes.detail(call.param(seller ? "orderNum" : "ordernum"), seller);
		JSONObject user = Store.find("users", "user_id", call.param("custid"));
		boolean mine = o != null && user != null && (seller ? o.optString("storeId").equals(user.optString("store_id"))
				: o.optString("custid").equals(user.optString("user_id")));
		if (!mine) {
			call.json(new JSONObject().put(field, "1").put("description", "订单不存在"));
			return;
		}
		o.remove("custid");
		o.remove("storeId");
		call.json(new JSONObject().put(field, "0").put("description", "").put("response", o));
	}

	/**
	 * storeId, page (from 1, ten a page): the orders of a seller's store (table "store_orders", and
	 * the customers' orders of the store that are sold: MallPayRoutes.sold), newest first;
	 * undelivered = waiting for or being made ready (orderState 1, 2). result "0".
	 */
	private void storeOrders(Call call, boolean undelivered) throws Exception {
		java.util.List<JSONObject> rows = new java.util.ArrayList<JSONObject>(Store.all("store_orders", "storeId", call.param("storeId")));
		for (JSONObject o : Store.table("orders")) {
			if (MallPayRoutes.storeOf(o).equals(call.param("storeId")) && MallPayRoutes.sold(o)) {
				rows.add(o);
			}
		}
		rows.removeIf(o -> undelivered && !MallPayRoutes.state(o).matches("[12]"));
		rows.sort((a, b) -> b.optString("orderBorn").compareTo(a.optString("orderBorn")));
		int page = Integer.parseInt(call.param("page", "1"));
		JSONArray list = new JSONArray();
		for (JSONObject o : Store.page(rows, page, 10, 1)) {
			JSONObject store = Store.find("stores", "storeId", MallPayRoutes.storeOf(o));
			list.put(new JSONObject().put("storeName", store == null ? "" : store.optString("storeName"))
					.put("storeType", store == null ? "" : store.optString("storeType"))
					.put("orderNum", o.optString("orderNum")).put("orderState", MallPayRoutes.state(o))
					.put("orderSum", o.optString("orderSum")).put("orderBorn", o.optString("orderBorn"))
					.put("singleOrderDetailList", MallPayRoutes.items(o)));
		}
		call.json(new JSONObject().put("result", "0").put("response", new JSONObject().put("orderLists", list)
				.put("totalPage", String.valueOf(Math.max(1, (rows.size() + 9) / 10)))));
	}

	/** id (= custid): the customer's record as the "me" tab shows it; an unknown id answers status 1. */
	private void customer(Call call) throws Exception {
		JSONObject user = Store.find("users", "user_id", call.param("id", call.param("custid")));
		if (user == null) {
			call.json(new JSONObject().put("status", 1).put("description", "用户不存在"));
			return;
		}
		JSONObject customer = new JSONObject().put("id", user.optString("user_id"))
				.put("nickName", user.optString("user_name")).put("phone", user.optString("phone_num"))
				.put("photo", user.optString("photo"))
				.put("phoneAuthentication", user.optString("phone_auth"));
		call.json(ok(new JSONObject().put("customer", customer)));
	}

	/**
	 * The offline pictures: one zip holding, for each picture of the seed's "offline_images", a
	 * small PNG named by the MD5 of its address. A "Range: bytes=a-b" request gets those bytes (206).
	 */
	private void offlineZip(Call call) throws Exception {
		byte[] zip = zip();
		String range = call.header("Range");
		if (range == null || !range.startsWith("bytes=")) {
			call.send(200, "application/zip", zip);
			return;
		}
		String[] ab = range.substring(6).split("-", -1);
		int from = Integer.parseInt(ab[0]);
		int to = ab[1].isEmpty() ? zip.length - 1 : Math.min(Integer.parseInt(ab[1]), zip.length - 1);
		if (from > to) {
			call.send(416, "application/zip", new byte[0]);
			return;
		}
		byte[] part = java.util.Arrays.copyOfRange(zip, from, to + 1);
		call.send(206, "application/zip", part);
	}

	private static synchronized byte[] zip() throws Exception {
		if (offlineZip == null) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream out = new ZipOutputStream(bytes)) {
				for (JSONObject img : Store.table("offline_images")) {
					String url = img.optString("url");
					out.putNextEntry(new ZipEntry(md5(url) + url.substring(url.lastIndexOf('.'))));
					out.write(png(url));
					out.closeEntry();
				}
			}
			offlineZip = bytes.toByteArray();
		}
		return offlineZip;
	}

	/**
	 * oauthId, oauth_token, ordernum, paystatus (and onrdernumfinal when paystatus is "0"): whether
	 * the order may be paid in parts. An order of the table "split_orders" of at least its
	 * splitFrom sum may ("warehouses"); with parts paid and some left, "onewarehouseed"; a part
	 * being paid, "onewarehouseing"; otherwise "nosplit".
	 */
	private void dummyOrderVarify(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null) {
			call.json(new JSONObject().put("status", 1).put("description", "登录已失效，请重新登录"));
			return;
		}
		JSONObject order = Store.find("split_orders", "orderNum", call.param("ordernum"));
		order = order != null ? order : Store.find("orders", "orderNum", call.param("ordernum"));
		if (order == null || !user.optString("user_id").equals(order.optString("custid"))) {
			call.json(new JSONObject().put("status", 1).put("description", "订单不存在"));
			return;
		}
		double sum = order.optDouble("orderSum");
		double paid = 0;
		JSONObject paying = null;
		JSONArray parts = order.optJSONArray("dummyOrders") == null ? new JSONArray() : order.optJSONArray("dummyOrders");
		JSONArray list = new JSONArray();
		for (int i = 0; i < parts.length(); i++) {
			JSONObject p = parts.getJSONObject(i);
			if ("PAID".equals(p.optString("payStatus"))) {
				paid += p.optDouble("dummyOrderSum");
			} else {
				paying = p;
			}
			list.put(new JSONObject().put("serialNumber", p.optInt("serialNumber")).put("payStatus", p.optString("payStatus"))
					.put("createTime", p.optString("createTime")).put("dummyOrderSum", p.optString("dummyOrderSum"))
					.put("payPlatform", p.optString("payPlatform"))
					.put("surplusOrderSum", money(sum - paid)));
		}
		String result;
		String description;
		if (paying != null) {
			result = "onewarehouseing";
			description = "拆单支付进行中，";
		} else if (paid > 0 && paid < sum) {
			result = "onewarehouseed";
			description = "已支付¥" + money(paid) + "，";
		} else if (paid == 0 && sum >= order.optDouble("splitFrom", Double.MAX_VALUE)) {
			result = "warehouses";
			description = "";
		} else {
			result = "nosplit";
			description = "";
		}
		JSONObject response = new JSONObject().put("resultStr", result).put("description", description)
				.put("stepDesc", "").put("priceToPay", money(sum)).put("orderAllPriceLeave ", money(sum - paid))
				.put("orderNumPriceLeave", money(sum - paid))
				.put("orderNumNow", paying == null ? "" : paying.optString("dummyOrderNum"))
				.put("orderNumNowPrice", paying == null ? "" : paying.optString("dummyOrderSum"))
				.put("dummyOrderList", list);
		call.json(ok(response));
	}

	private static String money(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", v);
	}

	private static String md5(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** A small PNG in one colour taken from the address. */
	private static byte[] png(String url) throws Exception {
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((url.hashCode() & 0xffff) / 65536f, 0.45f, 0.9f);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
