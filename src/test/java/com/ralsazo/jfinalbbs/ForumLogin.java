package com.ralsazo.jfinalbbs;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;
import com.ralsazo.yangche.AppAplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The forum's session for a test: the mall's own login (MallLogin), then the forum's silent login as
 * a topic's detail runs it when it shows (TopicDetialActivity.formLogin). Mall users 2401..2406 are
 * in data/forum.json, password 123456.
 */
final class ForumLogin {

	private ForumLogin() {
	}

	/** Logs the mall user (phone 1380000 + id, password 123456) in, then into the forum; returns the forum user id. */
	static String as(String userId) throws Exception {
		AppAplication app = AppAplication.getInstance();
		app.logout(app, true);
		MallLogin.as("1380000" + userId, "123456");
		Intent intent = new Intent(app, TopicDetialActivity.class).putExtra("tid", "1");
		ActivityController<TopicDetialActivity> detail = Robolectric.buildActivity(TopicDetialActivity.class, intent).setup();
		if (!LocalServer.until(() -> !TextUtils.isEmpty(Tools.getToken(app)))) {
			throw new IllegalStateException("the forum login of " + userId + " did not answer");
		}
		TextView title = (TextView) detail.get().getWindow().getDecorView().findViewById(R.id.tvTitle_TopicDetialHead);
		LocalServer.until(() -> title.getText().length() > 0);
		detail.pause().stop().destroy();
		return Tools.getId(app);
	}
}
