package stubserver.routes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The mall's account paths (seed: data/mall-account.json; users in data/core.json): password and
 * third-party login, register, SMS codes, reset password, certify and change the phone, the
 * wallet's pay-code checks. An SMS code goes to no phone: the server stores the code it made in
 * table "sms_codes" {key = phone/type, phone, type, code}, where a test reads it back; the
 * picture code (captcha) last drawn is row "latest" of table "captchas". QQ's and WeChat's own
 * servers (graph.qq.com, api.weixin.qq.com) answer from table "third_accounts" {type, openid,
 * code, access_token, refresh_token, nickname, avatar, gender, unionid}.
 */
public class MallAccountRoutes implements Routes {

	private static final String SHOP = "api.shop.example";
	private final Random random = new Random();

	@Override
	public void register(Router router) {
		router.add(SHOP, "/user-loginssl", this::login);
		router.add(SHOP, "/user-thirdLoginNewssl", this::thirdLogin);
		router.add(SHOP, "/user-createCagueCode", this::captcha);
		router.add(SHOP, "/user-sendMessagessl", this::sendCode);
		router.add("mobile.shop.example", "/user-sendMessagessl", this::sendCode);
		router.add(SHOP, "/user-checkPhoneCodeNewssl", this::register);
		router.add(SHOP, "/user-updatePasswordssl", this::resetPassword);
		router.add("mobile.shop.example", "/user-thirdOauthPhonessl", this::certifyPhone);
		router.add(SHOP, "/user-changeOauthPhonessl", this::changePhone);
		router.add(SHOP, "/user-normalOauthPhonessl", this::normalCertify);
		router.add(SHOP, "/appWallet/AppWallet!verifyOldPayCodeWallet", this::walletCheck);
		router.add(SHOP, "/appWallet/AppWallet!submitWalletList", this::withdraw);
		router.add("graph.qq.com", "/user/get_user_info", this::qqUserInfo);
		router.add("api.weixin.qq.com", "/sns/oauth2/access_token", this::wxAccessToken);
		router.add("api.weixin.qq.com", "/sns/oauth2/refresh_token", this::wxRefreshToken);
		router.add("api.weixin.qq.com", "/sns/userinfo", this::wxUserInfo);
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
	 * loginType qq or wechat, openId, nickName, avatar, gender; a first login makes a new customer
	 * without a phone (who must certify one next: authOrNot "Y").
	 */
	private void thirdLogin(Call call) throws Exception {
		String type = "qq".equals(call.param("loginType")) ? "qq" : "wx";
		String openId = call.param("openId", "");
		JSONObject account = Store.find("third_accounts", "openid", openId);
		if (openId.isEmpty() || account == null || !type.equals(account.optString("type"))) {
			call.json(status(1, "第三方账号验证失败"));
			return;
		}
		JSONObject user = Store.find("users", type + "_openid", openId);
		if (user == null) {
			user = new JSONObject().put("user_id", String.valueOf(Store.nextId("users", "user_id")))
					.put("user_name", call.param("nickName", "")).put("phone_num", "").put("password", "")
					.put("photo", call.param("avatar", "")).put("sex", call.param("gender", "")).put("cust_status", "new")
					.put(type + "_openid", openId).put(type + "_nickname", call.param("nickName", ""))
					.put(type + "_avatar", call.param("avatar", "")).put(type + "_unionid", call.param("unionid", ""));
			Store.table("users").add(user);
		}
		call.json(loginReply(user, "登录成功"));
	}

	/** A new picture code, drawn as a PNG; it is what the next SMS code for a register asks for. */
	private void captcha(Call call) throws Exception {
		String code = String.valueOf(1000 + random.nextInt(9000));
		JSONObject row = Store.find("captchas", "id", "latest");
		if (row == null) {
			row = new JSONObject().put("id", "latest");
			Store.table("captchas").add(row);
		}
		row.put("code", code);
		BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(code, 18, 28);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		call.send(200, "image/png", png.toByteArray());
	}

	/**
	 * phone, type (0 register: the phone is new, imageidentification = the picture code; 1 reset
	 * password: the phone is registered; 7 certify a phone: also response{authTimes, custStatus});
	 * stores a new six-digit code for the phone and type.
	 */
	private void sendCode(Call call) throws Exception {
		String phone = call.param("phone", "");
		String type = call.param("type", "");
		JSONObject owner = Store.find("users", "phone_num", phone);
		if (!phone.matches("1\\d{10}")) {
			call.json(status(1, "手机号有误"));
			return;
		}
		if ("0".equals(type)) {
			JSONObject captcha = Store.find("captchas", "id", "latest");
			if (captcha == null || !captcha.optString("code").equalsIgnoreCase(call.param("imageidentification", ""))) {
				call.json(status(1, "图形验证码错误"));
				return;
			}
			if (owner != null) {
				call.json(status(1, "该手机号已注册"));
				return;
			}
		} else if ("1".equals(type) && owner == null) {
			call.json(status(1, "该手机号尚未注册"));
			return;
		}
		String key = phone + "/" + type;
		JSONObject row = Store.find("sms_codes", "key", key);
		if (row == null) {
			row = new JSONObject().put("key", key).put("phone", phone).put("type", type).put("sent", 0);
			Store.table("sms_codes").add(row);
		}
		JSONObject reply = status(0, "验证码已发送");
		if ("7".equals(type)) {
			// 每个手机号最多发五次认证码
			int authTimes = Math.max(0, 5 - row.optInt("sent"));
			String custStatus = owner == null ? "new" : owner.optString("password").isEmpty() ? "olda" : "oldb";
			reply.put("response", new JSONObject().put("authTimes", authTimes).put("custStatus", custStatus));
			if (authTimes == 0) {
				call.json(reply);
				return;
			}
		}
		row.put("sent", row.optInt("sent") + 1);
		row.put("code", String.valueOf(100000 + random.nextInt(900000)));
		call.json(reply);
	}

	/** True (and the code is used up) when the code is the one last sent to the phone for the type. */
	private static boolean useCode(String phone, String type, String code) throws Exception {
		JSONObject row = Store.find("sms_codes", "key", phone + "/" + type);
		if (row == null || code == null || !code.equals(row.optString("code"))) {
			return false;
		}
		row.put("code", "");
		return true;
	}

	/**
	 * type 0: phone, authCode, referralCode (optional: another customer's code), password (plain):
	 * a new customer, logged in. Another type only checks the code.
	 */
	private void register(Call call) throws Exception {
		String phone = call.param("phone", "");
		String type = call.param("type", "");
		if (!useCode(phone, type, call.param("authCode"))) {
			call.json(status(1, "验证码错误"));
			return;
		}
		if (!"0".equals(type)) {
			call.json(status(0, "验证成功"));
			return;
		}
		String referral = call.param("referralCode", "");
		if (!referral.isEmpty() && Store.find("users", "recommend_code", referral) == null) {
			call.json(status(1, "推荐码不存在"));
			return;
		}
		if (Store.find("users", "phone_num", phone) != null) {
			call.json(status(1, "该手机号已注册"));
			return;
		}
		String id = String.valueOf(Store.nextId("users", "user_id"));
		JSONObject user = new JSONObject().put("user_id", id).put("phone_num", phone).put("user_name", phone)
				.put("password", sha1(call.param("password", ""))).put("phone_auth", phone).put("recommend_code", "R" + id)
				.put("referrer", referral).put("giving", referral.isEmpty() ? "0" : "1").put("cust_status", "new");
		Store.table("users").add(user);
		call.json(loginReply(user, "注册成功"));
	}

	/** phone, authCode (type 1), password = SHA1: the new password. */
	private void resetPassword(Call call) throws Exception {
		String phone = call.param("phone", "");
		JSONObject user = Store.find("users", "phone_num", phone);
		if (user == null) {
			call.json(status(1, "该手机号尚未注册"));
		} else if (!useCode(phone, "1", call.param("authCode"))) {
			call.json(status(1, "验证码错误"));
		} else {
			user.put("password", call.param("password", "").toLowerCase());
			call.json(status(0, "密码修改成功"));
		}
	}

	/**
	 * Token-guarded. type (ncnp/ocnp: the phone is new; ncopa/ocopa: its customer has no password,
	 * set one; ncopb/ocopb: its customer's password), custid, phone, authcode (type 7), password
	 * (plain), recommendcode, logintype, openid: the phone is certified for the logged-in customer,
	 * or the third-party account moves to the phone's customer; the reply is that customer's login.
	 */
	private void certifyPhone(Call call) throws Exception {
		JSONObject user = call.user();
		String phone = call.param("phone", "");
		String type = call.param("type", "");
		if (user == null || !user.optString("user_id").equals(call.param("custid"))) {
			call.json(status(1, "请重新登录"));
			return;
		}
		if (!useCode(phone, "7", call.param("authcode"))) {
			call.json(status(1, "验证码错误"));
			return;
		}
		JSONObject owner = Store.find("users", "phone_num", phone);
		String password = sha1(call.param("password", ""));
		if (type.endsWith("np")) {
			if (owner != null) {
				call.json(status(1, "该手机号已注册"));
				return;
			}
			String referral = call.param("recommendcode", "");
			if (!referral.isEmpty() && Store.find("users", "recommend_code", referral) == null) {
				call.json(status(1, "推荐码不存在"));
				return;
			}
			user.put("phone_num", phone).put("phone_auth", phone).put("password", password).put("referrer", referral);
			call.json(loginReply(user, "认证成功"));
			return;
		}
		if (owner == null) {
			call.json(status(1, "该手机号尚未注册"));
			return;
		}
		if (type.endsWith("opb") && !owner.optString("password").equals(password)) {
			call.json(status(1, "密码错误"));
			return;
		}
		if (type.endsWith("opa")) {
			owner.put("password", password);
		}
		for (String f : new String[] {"qq_openid", "qq_nickname", "qq_avatar", "wx_openid", "wx_nickname", "wx_avatar",
				"wx_unionid"}) {
			if (!user.optString(f).isEmpty() && user != owner) {
				owner.put(f, user.optString(f));
				user.put(f, "");
			}
		}
		owner.put("phone_auth", phone);
		call.json(loginReply(owner, "认证成功"));
	}

	/** Token-guarded: custid, phone, authcode (type 7): the certified phone becomes this one. */
	private void changePhone(Call call) throws Exception {
		JSONObject user = call.user();
		String phone = call.param("phone", "");
		if (user == null || !user.optString("user_id").equals(call.param("custid"))) {
			call.json(status(1, "请重新登录"));
		} else if (!useCode(phone, "7", call.param("authcode"))) {
			call.json(status(1, "验证码错误"));
		} else if (Store.find("users", "phone_num", phone) != null && !phone.equals(user.optString("phone_num"))) {
			call.json(status(1, "该手机号已被其他账号使用"));
		} else {
			user.put("phone_num", phone).put("phone_auth", phone);
			call.json(status(0, "更换成功").put("response", "success").put("phone", phone).put("phoneAuthentication", phone));
		}
	}

	/** Token-guarded: custid, phone, authcode (type 7): certifies the phone after a login that asked for it. */
	private void normalCertify(Call call) throws Exception {
		JSONObject user = call.user();
		String phone = call.param("phone", "");
		JSONObject owner = Store.find("users", "phone_num", phone);
		if (user == null || !user.optString("user_id").equals(call.param("custid"))) {
			call.json(status(1, "请重新登录"));
		} else if (!useCode(phone, "7", call.param("authcode"))) {
			call.json(status(1, "验证码错误"));
		} else if (owner != null && owner != user) {
			call.json(status(1, "该手机号已被其他账号使用"));
		} else {
			user.put("phone_num", phone).put("phone_auth", phone);
			call.json(loginReply(user, "认证成功"));
		}
	}

	/** Token-guarded: custid, custcode = SHA1(custid): the device's fingerprint stands for the pay code. */
	private void walletCheck(Call call) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("custid"))) {
			call.json(status(1, "请重新登录"));
		} else if (!sha1(call.param("custid")).equals(call.param("custcode"))) {
			call.json(status(1, "验证失败"));
		} else {
			call.json(status(0, "验证成功"));
		}
	}

	/**
	 * Token-guarded: custid, custcode = SHA1(custid + sumdetail), totalsum, tradenote, sumdetail,
	 * custno (bank account), custname: a withdrawal from the wallet (users' wallet_balance), stored
	 * in table "wallet_withdrawals".
	 */
	private void withdraw(Call call) throws Exception {
		JSONObject user = call.user();
		String custid = call.param("custid", "");
		double sum;
		try {
			sum = Double.parseDouble(call.param("totalsum", ""));
		} catch (NumberFormatException e) {
			sum = -1;
		}
		if (user == null || !user.optString("user_id").equals(custid)) {
			call.json(status(1, "请重新登录"));
		} else if (!sha1(custid + call.param("sumdetail", "")).equals(call.param("custcode"))) {
			call.json(status(1, "验证失败"));
		} else if (sum <= 0 || sum > user.optDouble("wallet_balance", 0)) {
			call.json(status(1, "余额不足"));
		} else {
			user.put("wallet_balance", user.optDouble("wallet_balance", 0) - sum);
			int seq = Store.nextId("wallet_withdrawals", "seq");
			String id = "W" + seq;
			Store.table("wallet_withdrawals").add(new JSONObject().put("seq", seq)
					.put("tardeRecordId", id).put("custid", custid).put("totalsum", sum)
					.put("custno", call.param("custno", "")).put("custname", call.param("custname", ""))
					.put("tradenote", call.param("tradenote", "")));
			MallWalletRoutes.trade(user, "提现", "expend", sum, call.param("tradenote"));
			call.json(status(0, "提现申请已提交").put("response",
					new JSONObject().put("reachTime", "预计两个工作日内到账").put("tardeRecordId", id)));
		}
	}

	/** QQ's own server: access_token, openid → the QQ profile, or ret 100016 for a wrong token. */
	private void qqUserInfo(Call call) throws Exception {
		JSONObject a = Store.find("third_accounts", "openid", call.param("openid"));
		if (a == null || !"qq".equals(a.optString("type")) || !a.optString("access_token").equals(call.param("access_token"))) {
			call.json(new JSONObject().put("ret", 100016).put("msg", "access token check failed"));
			return;
		}
		call.json(new JSONObject().put("ret", 0).put("msg", "").put("nickname", a.optString("nickname"))
				.put("gender", a.optString("gender")).put("figureurl_qq_1", a.optString("avatar")));
	}

	/** WeChat's own server: code → access_token, refresh_token, openid. */
	private void wxAccessToken(Call call) throws Exception {
		JSONObject a = Store.find("third_accounts", "code", call.param("code"));
		if (a == null || !"wx".equals(a.optString("type"))) {
			call.json(new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
			return;
		}
		call.json(wxToken(a));
	}

	/** WeChat's own server: refresh_token → a new access_token. */
	private void wxRefreshToken(Call call) throws Exception {
		JSONObject a = Store.find("third_accounts", "refresh_token", call.param("refresh_token"));
		if (a == null) {
			call.json(new JSONObject().put("errcode", 40030).put("errmsg", "invalid refresh_token"));
			return;
		}
		a.put("access_token", "wx-" + Integer.toHexString(random.nextInt()));
		call.json(wxToken(a));
	}

	/** WeChat's own server: access_token, openid → the profile. */
	private void wxUserInfo(Call call) throws Exception {
		JSONObject a = Store.find("third_accounts", "access_token", call.param("access_token"));
		if (a == null || !a.optString("openid").equals(call.param("openid"))) {
			call.json(new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential"));
			return;
		}
		call.json(new JSONObject().put("openid", a.optString("openid")).put("nickname", a.optString("nickname"))
				.put("sex", a.optString("gender")).put("headimgurl", a.optString("avatar"))
				.put("unionid", a.optString("unionid")));
	}

	private static JSONObject wxToken(JSONObject a) throws Exception {
		return new JSONObject().put("access_token", a.optString("access_token")).put("expires_in", 7200)
				.put("refresh_token", a.optString("refresh_token")).put("openid", a.optString("openid"))
				.put("scope", "snsapi_userinfo").put("unionid", a.optString("unionid"));
	}

	static String sha1(String text) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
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
		response.put("custStatus", user.optString("cust_status", "old"));
		response.put("authOrNot", user.optString("phone_auth").isEmpty() ? "Y" : "N");
		response.put("customer", customer);
		return status(0, description).put("response", response);
	}

	static JSONObject status(int status, String description) throws Exception {
		return new JSONObject().put("status", status).put("description", description);
	}
}
