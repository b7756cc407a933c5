package stubserver.routes;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Call;
import stubserver.Router;
import stubserver.Routes;
import stubserver.Store;

/**
 * The forum tab's first load (seed: data/forum.json): the boards (sections) and the current
 * activity. Replies carry "code" (200 = ok) and "detail".
 */
public class ForumRoutes implements Routes {

	@Override
	public void register(Router router) {
		router.add("/api/section", this::sections);
		router.add("/api/activity/getCurrentActivity", this::currentActivity);
	}

	/** Every board in display order, with its show_status (the app drops those with 0). */
	private void sections(Call call) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(Store.table("sections"));
		rows.sort(Comparator.comparingInt(r -> r.optInt("display_index")));
		JSONArray detail = new JSONArray();
		for (JSONObject s : rows) {
			detail.put(new JSONObject(s.toString()));
		}
		call.json(new JSONObject().put("code", 200).put("description", "").put("detail", detail));
	}

	/** The activity whose dates hold today; code 404 when none does. */
	private void currentActivity(Call call) throws Exception {
		String today = LocalDate.now().toString();
		for (JSONObject a : Store.table("forum_activities")) {
			if (a.optString("start_date").compareTo(today) <= 0 && a.optString("end_date").compareTo(today) >= 0) {
				call.json(new JSONObject().put("code", 200).put("description", "")
						.put("detail", new JSONObject().put("id", a.optString("id")).put("theme", a.optString("theme"))
								.put("term_name", a.optString("term_name"))));
				return;
			}
		}
		call.json(new JSONObject().put("code", 404).put("description", "当前没有活动").put("detail", new JSONObject()));
	}
}
