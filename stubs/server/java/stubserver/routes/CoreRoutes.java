package stubserver.routes;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The networking layer's paths (seed: data/core.json, table "users"): the login that hands out
 * tokens (the fetchers' silent re-login, DataProcessApi.GET_TOKE and the third-party form) and the
 * customer record the token guards.
 */
public class CoreRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("/yangche3/user/V152/user_login_new.do", this::login);
		router.add("/yangche3/user/thirdLogin", this::thirdLogin);
		router.add("/yangche3/service/customer/private/V152/update_cust_info.do", this::updateCustInfo);
	}

	/** userName (phone, e-mail or nickname) or phone_number or email; password = SHA1; udid. */
	private void login(Call call) throws Exception {
		String name = call.param("userName", call.param("phone_number", call.param("email")));
		JSONObject user = null;
		for (JSONObject u : Store.table("users")) {
			if (name != null && (name.equals(u.optString("phone_num")) || name.equals(u.optString("email"))
					|| name.equals(u.optString("user_name")))) {
				user = u;
				break;
			}
		}
		if (user == null) {
			call.json(loginReply(null, null, "0", "用户不存在"));
		} else if (!user.optString("password").equalsIgnoreCase(call.param("password", ""))) {
			call.json(loginReply(null, null, "0", "密码错误"));
		} else {
			call.json(loginReply(user, Store.issueToken(user, call.param("udid")), "1", "登录成功"));
		}
	}

	/** loginType qq or wechat, openId, udid. */
	private void thirdLogin(Call call) throws Exception {
		String field = "qq".equals(call.param("loginType")) ? "qq_openid" : "wx_openid";
		JSONObject user = "".equals(call.param("openId", "")) ? null : Store.find("users", field, call.param("openId"));
		if (user == null) {
			call.json(loginReply(null, null, "0", "用户不存在"));
		} else {
			call.json(loginReply(user, Store.issueToken(user, call.param("udid")), "1", "登录成功"));
		}
	}

	/** Token-guarded: user_id (the token's own user), address. */
	private void updateCustInfo(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id"))) {
			call.json(401, new JSONObject().put("error", "invalid_token"));
			return;
		}
		if (call.param("address") != null) {
			user.put("home_address", call.param("address"));
		}
		call.json(new JSONObject().put("describetion", "修改成功")
				.put("update_cust_info_response", new JSONObject().put("result", 1)));
	}

	private static JSONObject loginReply(JSONObject user, JSONObject token, String result, String description)
			throws Exception {
		JSONObject response = new JSONObject().put("result", result);
		String[] fields = {"user_id", "user_name", "home_address", "phone_num", "photo", "open_name", "open_pwd",
				"recommend_code"};
		for (String f : fields) {
			response.put(f, user == null ? "" : user.optString(f));
		}
		response.put("access_token", token == null ? "" : token.optString("access_token"));
		response.put("refresh_token", token == null ? "" : token.optString("refresh_token"));
		response.put("expires_in", token == null ? "" : "7200");
		return new JSONObject().put("description", description).put("response", response);
	}
}
