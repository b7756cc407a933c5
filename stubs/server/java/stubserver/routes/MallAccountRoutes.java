package stubserver.routes;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The mall's account paths (seed: data/mall-account.json; users in data/core.json): password and
 * third-party login, register, SMS codes, reset password, certify and change the phone, the
 * wallet's pay-code checks. An SMS code goes to no phone: the server stores the code it made in
 * table "sms_codes" {phone, type, code}, where a test reads it back.
 */
public class MallAccountRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("/user-loginssl", this::login);
	}

	/** userName (phone, e-mail or nickname), password = SHA1. */
	private void login(Call call) throws Exception {
		String name = call.param("userName", "");
		JSONObject user = null;
		for (JSONObject u : Store.table("users")) {
			if (name.equals(u.optString("phone_num")) || name.equals(u.optString("email"))
					|| name.equals(u.optString("user_name"))) {
				user = u;
				break;
			}
		}
		if (user == null) {
			call.json(status(1, "用户不存在"));
		} else if (!user.optString("password").equalsIgnoreCase(call.param("password", ""))) {
			call.json(status(1, "账户或密码不正确"));
		} else {
			call.json(loginReply(user, "登录成功"));
		}
	}

	/**
	 * The reply LoginUtil.AfterLogin reads: response{oauth_token, refresh_token, isGivingSuccess,
	 * custStatus, authOrNot ("Y" while the user has no certified phone), customer{...}}.
	 */
	static JSONObject loginReply(JSONObject user, String description) throws Exception {
		JSONObject token = Store.issueToken(user, "");
		JSONObject customer = new JSONObject();
		customer.put("id", user.optString("user_id"));
		customer.put("nickName", user.optString("user_name"));
		customer.put("phone", user.optString("phone_num"));
		customer.put("homeAddress", user.optString("home_address"));
		customer.put("photo", user.optString("photo"));
		customer.put("phoneAuthentication", user.optString("phone_auth"));
		customer.put("mail", user.optString("email"));
		customer.put("storeid", user.optString("store_id"));
		customer.put("realName", user.optString("real_name"));
		customer.put("sex", user.optString("sex"));
		customer.put("birthday", user.optString("birthday"));
		customer.put("validateCode", user.optString("recommend_code"));
		customer.put("qq_open_id", user.optString("qq_openid"));
		customer.put("qq_nickname", user.optString("qq_nickname"));
		customer.put("qq_avatar", user.optString("qq_avatar"));
		customer.put("qq_unionid", "");
		customer.put("wechat_open_id", user.optString("wx_openid"));
		customer.put("wechat_nickname", user.optString("wx_nickname"));
		customer.put("wechat_avatar", user.optString("wx_avatar"));
		customer.put("wechat_unionid", user.optString("wx_unionid"));
		JSONObject response = new JSONObject();
		response.put("oauth_token", token.optString("access_token"));
		response.put("refresh_token", token.optString("refresh_token"));
		response.put("isGivingSuccess", user.optString("giving", "0"));
		response.put("custStatus", user.optString("cust_status", "new"));
		response.put("authOrNot", user.optString("phone_auth").isEmpty() ? "Y" : "N");
		response.put("customer", customer);
		return status(0, description).put("response", response);
	}

	static JSONObject status(int status, String description) throws Exception {
		return new JSONObject().put("status", status).put("description", description);
	}
}
