/*
 * Tests the forum's user screens against LocalServer: profiles, private letters, the personal home
 * with its daily sign-in, links and ranking, my topics and collections, messages, the older
 * notification list and gold. Most tests log in with ForumLogin.as as one of the test users and
 * build a screen from an Intent made by intent(). They then wait with LocalServer.until for the
 * asynchronous loads. rows() counts only non-null adapter items, which drops the itemless header
 * and footer rows, and other test classes use it too. Changes the server keeps are read back with
 * LocalServer.row.
 */
package com.ralsazo.jfinalbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.Tools;
import com.ralsazo.jfinalbbs.demo.view.activity.GoldCollectActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MyJinbiActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MyJinbiDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MyMessagesActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MyNotificationActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MySelfInfoActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.MySelfTopicActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.RankingJifenActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.SendLetterActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.UserInfoActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.WebviewShowActivity;
import com.ralsazo.testsupport.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The forum's user screens: profiles, letters, my home and sign-in, my topics, messages, gold. */
@RunWith(RobolectricTestRunner.class)
public class ForumUserJobsTest {

	@Before
	public void setUp() {
		LocalServer.start();
	}

	/**
	 * Builds an explicit Intent on the application context for the given screen. Callers add the
	 * extras.
	 */
	static Intent intent(Class<?> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	/** The data rows of a list, without its header and footer rows. */
	static int rows(ListView list) {
		// A null adapter counts as zero rows, so until can poll before a list is filled. For
		// example, a header, two topics and a footer give a count of 4 but rows of 2.
		ListAdapter adapter = list.getAdapter();
		int n = 0;
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			n += adapter.getItem(i) != null ? 1 : 0;
		}
		return n;
	}

	static String text(Activity a, int id) {
		// Casts the view to TextView, so the id must name a TextView or a ClassCastException
		// follows.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// BBS-13: a user's profile shows the user and the user's topics; 私信 opens a letter to the user
	@Test
	public void profileShowsTheUserAndTopics() throws Exception {
		ForumLogin.as("2402");
		// Shows user 501's profile while logged in as test user 2402.
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("id", "501"))
				.setup().get();
		assertTrue(LocalServer.until(() -> "老司机".equals(text(a, R.id.tvNickname_userinfohead))));
		// The profile request must have gone over HTTPS.
		assertTrue(LocalServer.overHttps("/api/user"));
		assertEquals("3", text(a, R.id.tvTopicCount_userinfohead));
		assertEquals("北京", text(a, R.id.tvFrom_userinfohead));
		// Three data rows, matching the topic count of 3 in the header.
		assertTrue(LocalServer.until(() -> rows((ListView) a.findViewById(R.id.lv_userinfo)) == 3));
		a.findViewById(R.id.ll1).performClick();
		Intent letter = shadowOf(a).getNextStartedActivity();
		assertEquals(SendLetterActivity.class.getName(), letter.getComponent().getClassName());
		// The letter screen gets the profile's user, the receiver, under from_author_id. The next
		// test shows the receiver is stored as author_id.
		assertEquals("501", letter.getStringExtra("from_author_id"));
	}

	// BBS-13: an unknown user id gets the server's message
	@Test
	public void unknownProfileShowsTheServersMessage() throws Exception {
		// There is no login here. For the unknown id 9999, the server's message comes back as a
		// toast.
		Robolectric.buildActivity(UserInfoActivity.class, intent(UserInfoActivity.class).putExtra("id", "9999")).setup();
		assertTrue(TopicDetailJobsTest.toast("用户不存在"));
	}

	// BBS-14: a letter sent is kept as the receiver's private message
	@Test
	public void letterReachesTheReceiver() throws Exception {
		String me = ForumLogin.as("2402");
		SendLetterActivity a = Robolectric.buildActivity(SendLetterActivity.class,
				intent(SendLetterActivity.class).putExtra("from_author_id", "501")).setup().get();
		((EditText) a.findViewById(R.id.edit_letter)).setText("周末 一起去自驾吗");
		a.findViewById(R.id.send).performClick();
		assertTrue(TopicDetailJobsTest.toast("私信发送成功"));
		assertTrue(a.isFinishing());
		JSONObject row = LocalServer.row("notifications", "content", "周末 一起去自驾吗");
		// The stored notification holds the receiver in author_id and the sender in
		// from_author_id. Its type is private.
		assertEquals("501", row.getString("author_id"));
		assertEquals(me, row.getString("from_author_id"));
		assertEquals("private", row.getString("type"));
	}

	// BBS-14: an empty letter is refused; a letter to an unknown user gets the server's message
	@Test
	public void emptyOrMisaddressedLetterIsRefused() throws Exception {
		ForumLogin.as("2402");
		SendLetterActivity a = Robolectric.buildActivity(SendLetterActivity.class,
				intent(SendLetterActivity.class).putExtra("from_author_id", "9999")).setup().get();
		// An empty letter is refused first. Once text is set, the same screen sends to 9999 and
		// shows the server's message.
		a.findViewById(R.id.send).performClick();
		assertTrue(TopicDetailJobsTest.toast("请输入私信内容"));
		((EditText) a.findViewById(R.id.edit_letter)).setText("你好");
		a.findViewById(R.id.send).performClick();
		assertTrue(TopicDetailJobsTest.toast("用户不存在"));
	}

	// BBS-15: my forum home shows me; the daily sign-in gives coins once a day
	@Test
	public void homeShowsMeAndSignsInOnceADay() throws Exception {
		ForumLogin.as("2403");
		MySelfInfoActivity a = Robolectric.buildActivity(MySelfInfoActivity.class, intent(MySelfInfoActivity.class)).setup().get();
		assertTrue(LocalServer.until(() -> "论坛丙".equals(text(a, R.id.tvNickName_myselfinfo))));
		assertEquals("签到", text(a, R.id.tvQiandao));
		// The score shown before sign-in is the base for both +5 checks.
		int before = Integer.parseInt(text(a, R.id.tvScore_myselfinfo));
		a.findViewById(R.id.rlQiandao_myselfinfo).performClick();
		// The label changes only when the sign-in answer arrives.
		assertTrue(LocalServer.until(() -> "已签".equals(text(a, R.id.tvQiandao))));
		Intent gold = shadowOf(a).getNextStartedActivity();
		assertEquals(GoldCollectActivity.class.getName(), gold.getComponent().getClassName());
		// The reward screen gets its text through golddetail.
		assertTrue(gold.getStringExtra("golddetail").startsWith("每日签到成功"));
		// The server's stored score rises by exactly 5. Tools.getId gives the logged-in forum user
		// id.
		assertEquals(String.valueOf(before + 5), LocalServer.row("forum_users", "id", Tools.getId(a)).getString("score"));
		// A second sign-in on the same day is refused, and the score stays at before + 5.
		a.findViewById(R.id.rlQiandao_myselfinfo).performClick();
		assertTrue(TopicDetailJobsTest.toast("今天已经签到过了"));
		assertEquals(String.valueOf(before + 5), LocalServer.row("forum_users", "id", Tools.getId(a)).getString("score"));
	}

	// BBS-15: my home's links open my topics, my collections, my messages and the help page
	@Test
	public void homeLinksOpenTheirScreens() throws Exception {
		ForumLogin.as("2405");
		MySelfInfoActivity a = Robolectric.buildActivity(MySelfInfoActivity.class, intent(MySelfInfoActivity.class)).setup().get();
		// User 2405 has two topics and two collections in the test data.
		assertTrue(LocalServer.until(() -> "2".equals(text(a, R.id.tvMyTopic_myselfinfo))));
		assertEquals("2", text(a, R.id.tvMyCollect_myselfinfo));
		a.findViewById(R.id.rlMyTopic_myselfinfo).performClick();
		// My topics opens with isMyNewTopic true. The collection link opens the same
		// MySelfTopicActivity, which myTopicsAndCollections drives with it false.
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("isMyNewTopic", false));
		a.findViewById(R.id.rlMyCollect_myselfinfo).performClick();
		assertEquals(MySelfTopicActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.rlMyMessage_myselfinfo).performClick();
		assertEquals(MyMessagesActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.rlBangzhu_myselfinfo).performClick();
		// The help page's address reaches the web screen in ShowLink.
		assertEquals("http://bbs.forum.example/mobile/help?client=androidApp",
				shadowOf(a).getNextStartedActivity().getStringExtra("ShowLink"));
	}

	// BBS-15: the ranking from my home lists the forum's users by score, highest first
	@Test
	public void rankingListsUsersByScore() throws Exception {
		ForumLogin.as("2405");
		MySelfInfoActivity a = Robolectric.buildActivity(MySelfInfoActivity.class, intent(MySelfInfoActivity.class)).setup().get();
		a.findViewById(R.id.rlJifenPaihang_myselfinfo).performClick();
		Intent rank = shadowOf(a).getNextStartedActivity();
		assertEquals(RankingJifenActivity.class.getName(), rank.getComponent().getClassName());
		RankingJifenActivity r = Robolectric.buildActivity(RankingJifenActivity.class, rank).setup().get();
		ListView list = (ListView) r.findViewById(R.id.listView);
		// The raw count is used, and position 0 below already holds a user, so this list has no
		// header row.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() >= 4));
		// Starting from Integer.MAX_VALUE lets the first score pass. Each later score may equal
		// the previous one but not exceed it, so 120, 80, 80, 5 passes.
		int previous = Integer.MAX_VALUE;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			int score = Integer.parseInt(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvScore)).getText().toString());
			assertTrue(score <= previous);
			previous = score;
		}
		// The first row must be the top scorer.
		assertEquals("老司机", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvNickname)).getText().toString());
	}

	// BBS-16: my topics and my collections list their topics; a topic deleted in its detail leaves my list
	@Test
	public void myTopicsAndCollections() throws Exception {
		ForumLogin.as("2405");
		MySelfTopicActivity mine = Robolectric.buildActivity(MySelfTopicActivity.class,
				intent(MySelfTopicActivity.class).putExtra("isMyNewTopic", true)).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lvTopic_myselftopic);
		assertTrue(LocalServer.until(() -> rows(list) == 2));
		assertEquals("我的帖子", text(mine, R.id.textview));
		// List position 2 becomes topicPosition 1, one less, because the header takes position 0.
		list.performItemClick(null, 2, 0);
		Intent detail = shadowOf(mine).getNextStartedActivityForResult().intent;
		assertEquals(TopicDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("11", detail.getStringExtra("tid"));
		assertEquals(1, detail.getIntExtra("topicPosition", -1));
		// Result code 301 with that position removes the row at once, with no reload or wait, so
		// rows falls from 2 to 1.
		shadowOf(mine).receiveResult(detail, 301, new Intent().putExtra("topicPosition", 1));
		assertEquals(1, rows(list));

		MySelfTopicActivity collected = Robolectric.buildActivity(MySelfTopicActivity.class,
				intent(MySelfTopicActivity.class).putExtra("isMyNewTopic", false)).setup().get();
		ListView collectedList = (ListView) collected.findViewById(R.id.lvTopic_myselftopic);
		assertTrue(LocalServer.until(() -> rows(collectedList) == 2));
		assertEquals("我的收藏", text(collected, R.id.textview));
	}

	// BBS-17: my messages list replies, letters and system messages in their three tabs
	@Test
	public void messagesInThreeTabs() throws Exception {
		ForumLogin.as("2402");
		MySelfInfoActivity home = Robolectric.buildActivity(MySelfInfoActivity.class, intent(MySelfInfoActivity.class)).setup().get();
		// The home's message entry starts with the unread count, three for this user.
		assertTrue(LocalServer.until(() -> text(home, R.id.tvMyMessage_myselfinfo).startsWith("3条未读")));
		ActivityController<MyMessagesActivity> c = Robolectric.buildActivity(MyMessagesActivity.class, intent(MyMessagesActivity.class))
				.setup();
		MyMessagesActivity a = c.get();
		a.findViewById(R.id.tab2).performClick();
		// Expected data rows per tab: replies, letters and system messages.
		int[] expected = {2, 2, 1};
		for (int tab = 0; tab < 3; tab++) {
			final int t = tab;
			// t is copied into a final local because the lambda cannot capture the changing loop
			// variable.
			assertTrue("tab " + tab, LocalServer.until(() -> rows(tabList(a, t)) == expected[t]));
		}
		// Position 2 is the last of tab 0's two data rows after the header.
		assertEquals("热车三分钟就够了", ((com.ralsazo.jfinalbbs.api.entity.MyNotification) tabList(a, 0).getAdapter().getItem(2))
				.getContent());
		assertEquals("老司机", ((com.ralsazo.jfinalbbs.api.entity.MyNotification) tabList(a, 1).getAdapter().getItem(2))
				.getNickname());
		ListView letters = tabList(a, 1), notices = tabList(a, 2);
		// Tapping the avatar in a letter row opens that sender's profile, id 501.
		letters.getAdapter().getView(2, null, letters).findViewById(R.id.ivImage_itemnotification).performClick();
		assertEquals("501", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
		// getHeaderViewsCount gives the first data position of the notices list, however many
		// headers it has.
		assertEquals("老司机", ((TextView) notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices).findViewById(R.id.tvName_itemnotification))
				.getText().toString());
	}

	/**
	 * Matches a fragment by its tab argument and needs its view to exist already. Otherwise it
	 * returns a new empty ListView whose rows() is 0, so callers polling with until keep waiting.
	 */
	static ListView tabList(MyMessagesActivity a, int tab) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getArguments() != null && f.getArguments().getInt("tab") == tab && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.listView);
			}
		}
		return new ListView(a);
	}

	// BBS-18: the older notification list shows the unread and the read ones
	@Test
	public void olderNotificationList() throws Exception {
		ForumLogin.as("2405");
		MyNotificationActivity a = Robolectric.buildActivity(MyNotificationActivity.class,
				intent(MyNotificationActivity.class).putExtra("token", Tools.getToken(RuntimeEnvironment.getApplication()))).setup()
				.get();
		ListView list = (ListView) a.findViewById(R.id.lvNotification_mynotification);
		assertTrue(LocalServer.until(() -> rows(list) == 2));
	}

	// BBS-19: my gold shows the total and the records; more opens the full list
	@Test
	public void goldShowsTotalAndRecords() throws Exception {
		ForumLogin.as("2402");
		MyJinbiActivity a = Robolectric.buildActivity(MyJinbiActivity.class, intent(MyJinbiActivity.class)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Two records and a total of 30 coins for user 2402 are awaited one after the other.
		assertTrue(LocalServer.until(() -> rows(list) == 2));
		assertTrue(LocalServer.until(() -> "30".equals(text(a, R.id.tvJinbi))));
		a.findViewById(R.id.rlJinbiGengduo).performClick();
		Intent more = shadowOf(a).getNextStartedActivity();
		assertEquals(MyJinbiDetialActivity.class.getName(), more.getComponent().getClassName());
		MyJinbiDetialActivity d = Robolectric.buildActivity(MyJinbiDetialActivity.class, more).setup().get();
		// The full list also shows two records.
		assertTrue(LocalServer.until(() -> rows((ListView) d.findViewById(R.id.listView)) == 2));
		// The rule link is still tested on the first screen, after the detail screen was built.
		a.findViewById(R.id.tvJinbiRule).performClick();
		assertEquals(WebviewShowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// BBS-20: the gold reward shows its text and closes itself when the animation has run
	@Test
	public void goldRewardShowsAndCloses() throws Exception {
		GoldCollectActivity a = Robolectric.buildActivity(GoldCollectActivity.class,
				intent(GoldCollectActivity.class).putExtra("golddetail", "签到成功，获得<font color=\"#ff9900\">5</font>金币")).setup().get();
		assertEquals("签到成功，获得5金币", text(a, R.id.tv_gold_detail));
		// Each poll idles the main looper by 500 ms so the animation's time passes. The screen
		// finishing itself ends the wait.
		assertTrue(LocalServer.until(() -> {
			org.robolectric.shadows.ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
			return a.isFinishing();
		}));
	}
}
