/*
 * Robolectric tests of `StringUtil.skipPage` routing links to screens, and of `startMainActivity`
 * returning once to a saved target. Both tests read what the plain activity started, one Intent at
 * a time, through its shadow.
 */
package com.ralsazo.chebymall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Deep links and page links open the app's screens; other links stay web pages. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	@Test
	public void itemLinkOpensTheProductWithItsId() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The `id` query value becomes `childItemId`, 12 here. The extra `refeCode` parameter does
		// not change the target screen.
		StringUtil.skipPage(activity, "chebymall://m.example/item?id=12&refeCode=ab");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.ralsazo.chebymall.activity.DetailPageActivity", next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("childItemId"));

		// A plain http link that is not an app page goes to `WebViewActivity` with the URL
		// unchanged.
		StringUtil.skipPage(activity, "http://m.example/news/1.html");
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.ralsazo.chebymall.activity.WebViewActivity", next.getComponent().getClassName());
		assertEquals("http://m.example/news/1.html", next.getStringExtra("url"));
	}

	@Test
	public void forumLinkWithoutLoginReturnsToTheForumAfterLogin() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// With no login, the forum link starts a screen carrying source "bbs".
		StringUtil.skipPage(activity, "chebymall://m.example/BBS?from=banner");
		assertEquals("bbs", shadow.getNextStartedActivity().getStringExtra("source"));

		// The next call to `startMainActivity` starts `MainActivity` with that same source, so the
		// user returns to the forum.
		StringUtil.startMainActivity(activity);// 登录页 onPause，已登录
		Intent back = shadow.getNextStartedActivity();
		assertEquals("com.ralsazo.chebymall.activity.MainActivity", back.getComponent().getClassName());
		assertEquals("bbs", back.getStringExtra("source"));

		// A second call starts nothing, because the saved source is used only once.
		StringUtil.startMainActivity(activity);// 只回一次
		assertNull(shadow.getNextStartedActivity());
	}
}
