package stubserver.routes;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The chat's friend list and the friend requests waiting for the user (seed: data/chat.json,
 * tables "chat_friends": user_id, friend_id and the nickname the user gave, and "chat_requests":
 * user_id asked by from_id; the people themselves are rows of "users" in data/core.json).
 */
public class ChatRoutes implements Routes {

	/** A car owner's entry in the list (a mechanic would be another type). */
	private static final int TYPE_USER = 1;

	@Override
	public void register(Router router) {
		router.add("/yangche3/openfire/private/friends_list", call -> people(call, "chat_friends", "friend_id"));
		router.add("/yangche3/openfire/private/add_self_list", call -> people(call, "chat_requests", "from_id"));
	}

	/**
	 * Token-guarded: user_id (the token's own user), user_num (its chat name), phone_num: the
	 * users the table ties to it, as friends_list[]{type, name, nickname, photo, userNum, phone_num}.
	 */
	private void people(Call call, String table, String other) throws Exception {
		JSONObject user = call.user();
		if (user == null || !user.optString("user_id").equals(call.param("user_id"))) {
			call.json(401, new JSONObject().put("error", "invalid_token"));
			return;
		}
		JSONArray list = new JSONArray();
		for (JSONObject f : Store.all(table, "user_id", user.optString("user_id"))) {
			JSONObject friend = Store.find("users", "user_id", f.optString(other));
			if (friend != null) {
				list.put(new JSONObject().put("type", TYPE_USER).put("name", friend.optString("user_name"))
						.put("nickname", f.optString("nickname")).put("photo", friend.optString("photo"))
						.put("userNum", friend.optString("open_name")).put("phone_num", friend.optString("phone_num")));
			}
		}
		call.json(new JSONObject().put("describetion", "").put("response",
				new JSONObject().put("result", 1).put("friends_list", list)));
	}
}
