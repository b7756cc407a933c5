/*
 * Drives the forum home tab: it fills a list of forum sections, shows the current event banner and
 * sends button taps to the search, profile, new post, honor wall and other screens. On resume it
 * first runs a forum login when the app user is signed in but has no forum token, and that login's
 * callback then loads the sections; otherwise sections load only while the static modules list is
 * still null. The static modules list and the Const event fields are shared with other screens, so
 * loaded data outlives this fragment instance.
 */
package com.ralsazo.jfinalbbs.demo.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.callback.ICallBack;
import com.ralsazo.dataprocess.LogUtils;
import com.ralsazo.dataprocess.ToastCenterUtil;
import com.ralsazo.dataprocess.process.DataProcessHandler;
import com.ralsazo.jfinalbbs.api.entity.Module;
import com.ralsazo.jfinalbbs.api.entity.User;
import com.ralsazo.jfinalbbs.api.process.ModuleDataProcess;
import com.ralsazo.jfinalbbs.api.process.UserLoginDataProcess;
import com.ralsazo.jfinalbbs.api.util.Const;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.activity.BolejiangActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.HonorWallActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MySelfInfoActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.NewTopic1Activity;
import com.ralsazo.jfinalbbs.demo.view.activity.SearchTopicActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.ShowPastActivityActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicListActivity;
import com.ralsazo.request.HttpVolleyUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 论坛首页（主界面的论坛标签）：版块列表、当前活动和各入口。
 * 版块存在 modules 里供发帖界面选择，当前活动写入 Const.activityid / Const.activityTheme。
 */
public class ActivityShowFragment extends Fragment implements View.OnClickListener {
	/** 版块列表，未取到时为 null */
	public static List<Module> modules;

	private View content;
	private TextView tvActivity;
	private ListView lvModule;
	/**
	 * Event name from the last successful event request; it stays null until then and is passed as
	 * the title extra.
	 */
	private String activityTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		content = inflater.inflate(R.layout.f_fragment_activity_show, container, false);
		content.findViewById(R.id.tvSearch_forum).setOnClickListener(this);
		content.findViewById(R.id.tvMine_forum).setOnClickListener(this);
		content.findViewById(R.id.tvNewTopic_forum).setOnClickListener(this);
		content.findViewById(R.id.tvHonorWall_forum).setOnClickListener(this);
		content.findViewById(R.id.tvBole_forum).setOnClickListener(this);
		tvActivity = (TextView) content.findViewById(R.id.tvActivity_forum);
		tvActivity.setOnClickListener(this);
		lvModule = (ListView) content.findViewById(R.id.lvModule_forum);
		// The adapter reads modules directly, so it shows nothing until requestModules stores a
		// list and notifies it.
		lvModule.setAdapter(moduleAdapter);
		lvModule.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TopicListActivity.class);
				// Positions match modules because the adapter's count comes from the same list.
				intent.putExtra("module", modules.get(position));
				startActivity(intent);
			}
		});
		// Runs on every view creation, unlike the section request, which onResume gates.
		requestCurrentActivity();
		return content;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 已登录商城但还没有论坛凭据时，先登录论坛，再取版块（带上论坛用户 id）
		if (Tools.isAppLogin(getActivity()) && TextUtils.isEmpty(Tools.getToken(getActivity()))) {
			// forumLogin ends by requesting sections whatever its outcome, so this branch skips
			// the direct request.
			forumLogin();
		} else if (modules == null) {
			// A list kept from an earlier instance is reused, and sections are not fetched again.
			requestModules();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvSearch_forum) {
			startActivity(new Intent(getActivity(), SearchTopicActivity.class));
		} else if (v.getId() == R.id.tvMine_forum) {
			// On false, isLogin has already opened the login page or started a forum login, so
			// nothing more is done here.
			if (isLogin()) {
				startActivity(new Intent(getActivity(), MySelfInfoActivity.class));
			}
		} else if (v.getId() == R.id.tvNewTopic_forum) {
			if (isLogin()) {
				newTopic();
			}
		} else if (v.getId() == R.id.tvHonorWall_forum) {
			startActivity(new Intent(getActivity(), HonorWallActivity.class));
		} else if (v.getId() == R.id.tvBole_forum) {
			startActivity(new Intent(getActivity(), BolejiangActivity.class));
		} else if (v.getId() == R.id.tvActivity_forum) {
			Intent intent = new Intent(getActivity(), ShowPastActivityActivity.class);
			// Sends Const.activityid, which requestCurrentActivity sets only on a valid response,
			// under the extra key activtyId as spelled.
			intent.putExtra("activtyId", Const.activityid);
			intent.putExtra("title", activityTitle);
			startActivity(intent);
		}
	}

	/**
	 * 发帖，默认发到第一个可发帖的版块
	 */
	private void newTopic() {
		if (modules != null) {
			for (Module module : modules) {
				// Sections whose show_status is 2 are skipped and the first other one in list
				// order is used, e.g. statuses [2, 1, 0] pick the second.
				if (module.getShow_status() != 2) {
					Intent intent = new Intent(getActivity(), NewTopic1Activity.class);
					intent.putExtra("module", module);
					startActivity(intent);
					return;
				}
			}
		}
		// Reached both when the list is null and when every section has status 2.
		ToastCenterUtil.warningShowShort(getActivity(), "正在获取版块，请稍后");
	}

	/**
	 * @return true 为已登录商城并取得了论坛凭据；未登录商城时打开登录页
	 */
	private boolean isLogin() {
		// Two checks in order: app login first, then a stored forum token.
		if (!Tools.isAppLogin(getActivity())) {
			Tools.openLonginActivity(getActivity());
			return false;
		}
		if (TextUtils.isEmpty(Tools.getToken(getActivity()))) {
			ToastCenterUtil.warningShowShort(getActivity(), "用户未成功登录");
			// Starts the forum login again so that a later tap can pass.
			forumLogin();
			return false;
		}
		return true;
	}

	private void forumLogin() {
		UserLoginDataProcess process = new UserLoginDataProcess(getActivity(), Tools.getUserid(getActivity()), Tools.getPhone(getActivity()),
				Tools.getPassword(getActivity()), Tools.getNickName(getActivity()), Tools.getAvatarUrl(getActivity()));
		try {
			process.processDataWithHandler(new DataProcessHandler() {
				@Override
				public void process(Object obj, int code) {
					// A null getActivity means the fragment is detached, so nothing is stored
					// then; failures leave the stored id and token as they were.
					if (code == 200 && obj != null && getActivity() != null) {
						User user = (User) obj;
						Const.user = user;
						Tools.setId(getActivity(), user.getId());
						Tools.setToken(getActivity(), user.getToken());
					}
					// Called on success and failure alike, so sections load even without a forum
					// login.
					requestModules();
				}
			});
		} catch (Exception e) {
			// Only exceptions thrown while starting the login land here; they are logged and no
			// section request follows.
			LogUtils.i("ActivityShowFragment", "论坛登录异常", e);
		}
	}

	@SuppressWarnings("unchecked")
	private void requestModules() {
		try {
			new ModuleDataProcess(getActivity(), null).processDataWithHandler(new DataProcessHandler() {
				@Override
				public void process(Object obj, int code) {
					// Other codes or a null result keep the previous list, which may still be
					// null.
					if (code == 200 && obj != null) {
						modules = (List<Module>) obj;
						moduleAdapter.notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			LogUtils.i("ActivityShowFragment", "获取版块异常", e);
		}
	}

	/**
	 * 当前活动：id 和主题供博乐奖、活动发帖使用
	 */
	private void requestCurrentActivity() {
		new HttpVolleyUtils().sendGETRequest(getActivity(), "http://bbs.sample.example/api/activity/getCurrentActivity", null, new ICallBack() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				JSONObject detail = jsonObject.optJSONObject("detail");
				// Applied only for code 200 with a non-empty id; otherwise the banner and the
				// Const fields keep their previous values.
				if (jsonObject.optInt("code") == 200 && detail != null && !TextUtils.isEmpty(detail.optString("id"))) {
					Const.activityid = detail.optString("id");
					Const.activityTheme = detail.optString("theme");
					activityTitle = detail.optString("term_name");
					// Shows the name followed by the theme in 【】 brackets, e.g. name X and theme Y
					// give X【Y】.
					tvActivity.setText(activityTitle + "【" + Const.activityTheme + "】");
					tvActivity.setVisibility(View.VISIBLE);
				}
			}

			// A failed request is ignored, and the banner stays as the layout defines it.
			@Override
			public void onFailure() {
			}
		});
	}

	private BaseAdapter moduleAdapter = new BaseAdapter() {
		@Override
		public int getCount() {
			// Zero while modules is null, so getItem and getView are never called on a null list.
			return modules == null ? 0 : modules.size();
		}

		@Override
		public Object getItem(int position) {
			return modules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused and only the name text is rebound.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.f_item_module, null);
			}
			((TextView) convertView.findViewById(R.id.tvName_module)).setText(modules.get(position).getName());
			return convertView;
		}
	};
}
