/*
 * Parses the get_youhuiquan_response array into MyCoupon objects, giving each a usage text built
 * from its series_type. It then splits them: list1 holds coupons with isExpira N and status 1, and
 * list2 holds all others. The map also carries description and result; a missing response or array
 * yields a null result instead of a map.
 */
package com.ralsazo.coupon.parser;

import com.ralsazo.coupon.coupon.MyCoupon;
import com.ralsazo.dataprocess.parse.JsonObjectParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券解析
 *
 */
public class MyCouponParser extends JsonObjectParser {

	@Override
	public void parserData() {
		HashMap<String, Object> problems = new HashMap<String, Object>();
		String description = getData().optString("description");
		JSONObject returnS = getData().optJSONObject("get_youhuiquan_response");
		// Guarding returnS lets a reply without get_youhuiquan_response reach the null result
		// below instead of throwing.
		String result = returnS == null ? "" : returnS.optString("result");
		JSONArray coupon_list = returnS == null ? null : returnS.optJSONArray("youHuiQuanVO");

		ArrayList<MyCoupon> list = new ArrayList<MyCoupon>();
		if (coupon_list != null) {
			for (int i = 0; i < coupon_list.length(); i++) {
				// A JSONException from get, or a NumberFormatException from an unparseable discount,
				// skips only this element.
				try {
					JSONObject c = (JSONObject) coupon_list.get(i);
					String date = c.optString("createDate");
					String value = c.optString("denominationValue");
					String discount = c.optString("discount");
					String out_date = c.optString("expirationTime");
					String info = c.optString("info");
					String is_out = c.optString("isExpira");
					String ori = c.optString("origin");
					String url = c.optString("picUrl");
					String reduce = c.optString("reduce");
					String series_type = c.optString("series_type");
					String status = c.optString("status");
					String type = c.optString("type");
					String limit = c.optString("useLimit");
					String id = c.optString("youHuiQuanId");
					String money = c.optString("");
					String tab = c.optString("tab");
					String remainDay = c.optString("remainDay");
					String des;
					if (series_type.equals("0")) {
						des = "使用" + value + "元优惠券";
					} else if (series_type.equals("1")) {
						// discount is a fraction scaled to tenths: 0.85 becomes 8.5, giving
						// 使用8.5折优惠券, and 0.8 prints as 8.0 since a Double is concatenated.
						Double dis = BigDecimal.valueOf(Double.parseDouble(discount)).movePointRight(1).doubleValue();
						des = "使用" + dis + "折优惠券";
					} else {
						des = "使用减" + reduce + "元满减优惠券";
					}

					MyCoupon mc = new MyCoupon(date, value, discount, out_date,
							info, is_out, ori, url, reduce, series_type,
							status, type, limit, id, money, des, tab, remainDay);
					list.add(mc);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			ArrayList<MyCoupon> list1 = new ArrayList<MyCoupon>();
			ArrayList<MyCoupon> list2 = new ArrayList<MyCoupon>();
			// Both lists keep the order of youHuiQuanVO; elements skipped above appear in neither.
			for (int i = 0; i < list.size(); i++) {
				MyCoupon mc = list.get(i);
				String is_out = mc.getIs_out();
				String status = mc.getStatus();
				// Both tests must hold for list1, so an unexpired coupon with any other status
				// lands in list2.
				if (is_out.equals("N") && status.equals("1")) {
					list1.add(mc);
				} else {
					list2.add(mc);
				}
			}

			problems.put("description", description);
			problems.put("result", result);
			problems.put("list1", list1);
			problems.put("list2", list2);
			super.setResult(problems);
		} else {
			// A null result also drops description and result, while an empty array still gives a
			// map with two empty lists.
			super.setResult(null);
		}
	}

}
