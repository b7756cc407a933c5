/*
 * Drives the forum tab's search, activity, honor wall and Bole award entries end to end under
 * Robolectric against LocalServer, which is started before each test. Most tests begin with
 * fromForumTab. It builds the forum tab through ForumPostJobsTest.forumTab, waits for the activity
 * entry, clicks one entry and returns the Intent that click started. The test then builds that
 * screen from the Intent, so the extras reach it just as a real tap would deliver them. Screens
 * load over the network asynchronously, so results are awaited with LocalServer.until. List checks
 * skip null rows, which are the itemless header and footer rows. The last test only checks
 * DelayTask's timing on the main looper.
 */
package com.ralsazo.jfinalbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.jfinalbbs.api.entity.BoleEntity;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.util.DelayTask;
import com.ralsazo.jfinalbbs.demo.view.activity.BolejiangActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.HonorWall2Activity;
import com.ralsazo.jfinalbbs.demo.view.activity.HonorWallActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.SearchBoleHoseActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.SearchTopicActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.ShowPastActivityActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.WebviewShowActivity;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomSearchView;
import com.ralsazo.testsupport.LocalServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The forum tab's other entries: search, the activity and its web page, the honor wall, the Bole award. */
@RunWith(RobolectricTestRunner.class)
public class ForumActivityJobsTest {

	@Before
	public void setUp() {
		// Building an activity with setup() already triggers its loads, so the server must be
		// running before any screen is built.
		LocalServer.start();
	}

	/** The forum tab with the current activity loaded, after a tap on one of its entries: the screen it starts. */
	static Intent fromForumTab(int entry) throws Exception {
		// Reuses the other class's helper, so the boards list is already filled when this
		// continues.
		FragmentActivity tab = ForumPostJobsTest.forumTab();
		// Waiting for the activity entry makes sure the current activity has arrived before any
		// entry is clicked, not only the activity entry.
		assertTrue(LocalServer.until(() -> tab.findViewById(R.id.tvActivity_forum).getVisibility() == View.VISIBLE));
		tab.findViewById(entry).performClick();
		// getNextStartedActivity pops the recorded Intent, so a second call does not return it
		// again. It gives null if the click started nothing.
		return shadowOf(tab).getNextStartedActivity();
	}

	/**
	 * Types into the search view's edit field and presses the search button. It is shared by
	 * SearchTopicActivity and SearchBoleHoseActivity, so both layouts need the searchView and
	 * search_btn ids.
	 */
	static void search(android.app.Activity a, String key) {
		((CustomSearchView) a.findViewById(R.id.searchView)).edit.setText(key);
		((Button) a.findViewById(R.id.search_btn)).performClick();
	}

	// BBS-23: a search lists the topics whose title or text holds the words, and a row opens its detail
	@Test
	public void searchListsMatchingTopics() throws Exception {
		Intent intent = fromForumTab(R.id.tvSearch_forum);
		assertEquals(SearchTopicActivity.class.getName(), intent.getComponent().getClassName());
		// Building from the started Intent carries its extras into the screen.
		SearchTopicActivity a = Robolectric.buildActivity(SearchTopicActivity.class, intent).setup().get();
		search(a, "轮毂");
		ListView list = (ListView) a.findViewById(R.id.listView);
		// rows() counts only non-null items, so this waits for at least four real topics.
		assertTrue(LocalServer.until(() -> ForumUserJobsTest.rows(list) >= 4));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Null rows are the header and footer. Every other row must be a Topic whose title
			// holds the word, because the check looks at titles only.
			assertTrue(row == null || ((Topic) row).getTitle().contains("轮毂"));
		}
		// Position 1 is the first data row, since the refresh header takes position 0.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TopicDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the topic id as the tid string extra.
		assertEquals(((Topic) list.getAdapter().getItem(1)).getId(), detail.getStringExtra("tid"));
	}

	// BBS-23: words no topic holds show the empty notice
	@Test
	public void searchWithNoMatchShowsTheEmptyNotice() throws Exception {
		// Built without an Intent, so this search does not pass through the forum tab.
		SearchTopicActivity a = Robolectric.buildActivity(SearchTopicActivity.class).setup().get();
		search(a, "不存在的话题");
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.nodata).getVisibility() == View.VISIBLE));
		// With no match, the list is GONE, not merely invisible.
		assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
	}

	// BBS-24, BBS-27: the activity lists its topics; its banner opens its web page, which shares the activity
	@Test
	public void activityListsItsTopicsAndOpensItsPage() throws Exception {
		Intent intent = fromForumTab(R.id.tvActivity_forum);
		assertEquals(ShowPastActivityActivity.class.getName(), intent.getComponent().getClassName());
		// The activity id travels under the key spelled activtyId. The current activity in the
		// test data is 7.
		assertEquals("7", intent.getStringExtra("activtyId"));
		ShowPastActivityActivity a = Robolectric.buildActivity(ShowPastActivityActivity.class, intent).setup().get();
		assertEquals("第七期", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		// The topics live in the first fragment the screen adds, so this lookup depends on the
		// fragment order.
		ListView topics = (ListView) a.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> ForumUserJobsTest.rows(topics) >= 2));
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			Object row = topics.getAdapter().getItem(i);
			// Every data row must belong to activity 7, read through getActivit_id.
			assertTrue(row == null || "7".equals(((Topic) row).getActivit_id()));
		}

		// The banner image opens the activity's web page.
		a.findViewById(R.id.iv_showHuodongYinyan).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(WebviewShowActivity.class.getName(), page.getComponent().getClassName());
		WebviewShowActivity w = Robolectric.buildActivity(WebviewShowActivity.class, page).setup().get();
		assertEquals("往期活动", ((TextView) w.findViewById(R.id.tv_title)).getText().toString());
		// Nothing is rendered under Robolectric. The WebView shadow only records the last URL it
		// was asked to load.
		assertEquals("http://bbs.sample.example/mobile/activity7.html", shadowOf((WebView) w.findViewById(R.id.wvShow)).getLastLoadedUrl());
		w.findViewById(R.id.tvShare).performClick();
		Intent share = shadowOf(w).getNextStartedActivity();
		// The share screen lies outside this package and is checked by its class name. The URL it
		// shares, in webpageUrl, differs from the URL the page loaded.
		assertEquals("com.ralsazo.chebymall.activity.ThirdShare2Activity", share.getComponent().getClassName());
		assertEquals("http://share.example/forum/activity7.html", share.getStringExtra("webpageUrl"));
	}

	// BBS-25: the honor wall lists the ended activities; one opens its awards with the winning topics
	@Test
	public void honorWallShowsEndedActivitiesAndTheirAwards() throws Exception {
		Intent intent = fromForumTab(R.id.tvHonorWall_forum);
		assertEquals(HonorWallActivity.class.getName(), intent.getComponent().getClassName());
		HonorWallActivity a = Robolectric.buildActivity(HonorWallActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		// The adapter stays null until the data arrives. The raw count is used here, so any header
		// or footer rows would also count toward the two.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2));
		list.performItemClick(null, 1, 0);
		Intent awards = shadowOf(a).getNextStartedActivity();
		assertEquals(HonorWall2Activity.class.getName(), awards.getComponent().getClassName());
		HonorWall2Activity b = Robolectric.buildActivity(HonorWall2Activity.class, awards).setup().get();
		assertEquals("第六期", ((TextView) b.findViewById(R.id.title)).getText().toString());
		ListView winners = (ListView) b.findViewById(R.id.listView);
		// rows() already yields 0 for a null adapter, so the explicit null check only makes the
		// condition read plainly.
		assertTrue(LocalServer.until(() -> winners.getAdapter() != null && ForumUserJobsTest.rows(winners) == 2));
		// Position 0 of this adapter holds a winner, so this list puts no header row before its
		// data.
		View first = winners.getAdapter().getView(0, null, winners);
		assertEquals("一等奖", ((TextView) first.findViewById(R.id.tvAward)).getText().toString());
		assertEquals("雪地自驾去长白山", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
	}

	// BBS-26: the Bole award lists the activity's topics by likes; search by number finds one topic
	@Test
	public void boleListsByLikesAndFindsByNumber() throws Exception {
		Intent intent = fromForumTab(R.id.tvBole_forum);
		assertEquals(BolejiangActivity.class.getName(), intent.getComponent().getClassName());
		BolejiangActivity a = Robolectric.buildActivity(BolejiangActivity.class, intent).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && ForumUserJobsTest.rows(list) >= 2));
		// Walks past leading null rows to the first data row. The wait above guarantees at least
		// two exist, so the loop stops.
		BoleEntity first = null;
		for (int i = 0; first == null; i++) {
			first = (BoleEntity) list.getAdapter().getItem(i);
		}
		// The list is ordered by likes, so topic 9 with two likes must come first.
		assertEquals("9", first.getId());
		assertEquals("2", first.getBole_count());
		a.findViewById(R.id.tvShuoming).performClick();
		// The rule link reaches the next screen through the ShowLink extra.
		assertEquals("http://bbs.sample.example/mobile/boleRule.html", shadowOf(a).getNextStartedActivity().getStringExtra("ShowLink"));

		a.findViewById(R.id.tvSearch).performClick();
		Intent searchIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchBoleHoseActivity.class.getName(), searchIntent.getComponent().getClassName());
		SearchBoleHoseActivity s = Robolectric.buildActivity(SearchBoleHoseActivity.class, searchIntent).setup().get();
		// Searches by topic number, which must match exactly one row.
		search(s, "1001");
		ListView found = (ListView) s.findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> found.getAdapter() != null && ForumUserJobsTest.rows(found) == 1));
		// The single match sits at position 0, so this result list has no header row.
		assertEquals("我的爱车换了新轮毂", ((BoleEntity) found.getAdapter().getItem(0)).getTitle());
		search(s, "9999");
		// An unknown number leaves a toast, checked with TopicDetailJobsTest.toast.
		assertTrue(TopicDetailJobsTest.toast("没有找到编号为9999的帖子"));
	}

	// BBS-29: the delay other parts use calls back on the main thread once its time has passed
	@Test
	public void delayTaskCallsBackAfterItsTime() throws Exception {
		// A one-element array lets the lambda set a flag, because captured locals must be
		// effectively final.
		boolean[] dealt = new boolean[1];
		// The callback records whether it ran on the main looper, not only that it ran.
		new DelayTask(2000, () -> dealt[0] = Looper.myLooper() == Looper.getMainLooper()).execute();
		// idleFor advances the main looper's clock by the given time. 1900 ms is short of the 2000
		// ms delay, so the callback must not have run yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertTrue(!dealt[0]);
		// Another 200 ms brings the total to 2100 ms, past 2000 ms, so the callback has now run on
		// the main thread.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(dealt[0]);
	}
}
