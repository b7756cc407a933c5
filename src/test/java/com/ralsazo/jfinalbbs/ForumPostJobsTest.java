/*
 * Tests posting topics through the rich editor and through the plain form, and opening a board's
 * topic list, against LocalServer. The posting tests log in with ForumLogin.as and drive the
 * screens by clicks. They then check both the screen's result and the row the server stored, read
 * back by title through topicTitled. forumTab hosts the forum tab fragment in a bare
 * FragmentActivity and is shared with ForumActivityJobsTest. titleOf finds a topic's title in a
 * list by id while skipping the header and footer rows.
 */
package com.ralsazo.jfinalbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.ralsazo.jfinalbbs.api.entity.Module;
import com.ralsazo.jfinalbbs.api.entity.Topic;
import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.view.activity.GoldCollectActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.NewTopic1Activity;
import com.ralsazo.jfinalbbs.demo.view.activity.NewTopicActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicListActivity;
import com.ralsazo.jfinalbbs.demo.view.fragment.ActivityShowFragment;
import com.ralsazo.jfinalbbs.richtexteditor.RichEditor;
import com.ralsazo.testsupport.Gallery;
import com.ralsazo.testsupport.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Posting topics (rich editor and the older plain form) and a board's topic list. */
@RunWith(RobolectricTestRunner.class)
public class ForumPostJobsTest {

	@Before
	public void setUp() {
		// The login helper, the row lookups and every screen here talk to this server, so it must
		// run before any of them.
		LocalServer.start();
	}

	/** The forum tab (ActivityShowFragment) in a screen of its own, its boards loaded. */
	static FragmentActivity forumTab() throws Exception {
		// A plain FragmentActivity is enough to host the fragment, so no app screen is needed
		// around it.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow attaches the fragment synchronously, so its views can be found on the next
		// line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ActivityShowFragment()).commitNow();
		ListView boards = (ListView) host.findViewById(R.id.lvModule_forum);
		// Waits for at least two boards, so callers such as boardListsItsTopics get a filled list.
		assertTrue(LocalServer.until(() -> boards.getAdapter().getCount() >= 2));
		return host;
	}

	static JSONObject topicTitled(String title) throws Exception {
		// Looks up the server's stored topic row by title, so each posting test uses a title of
		// its own.
		return LocalServer.row("topics", "title", title);
	}

	// BBS-21: a topic from the rich editor, with a gallery picture, is posted into the activity's board
	@Test
	public void richTopicWithAPictureIsPosted() throws Exception {
		// me is the forum user id. The stored author_id is compared with it below.
		String me = ForumLogin.as("2406");
		TopicDetialActivity detail = TopicDetailJobsTest.open("9");
		// The join button only shows once topic 9's detail has loaded, hence the wait before the
		// click.
		assertTrue(LocalServer.until(() -> detail.findViewById(R.id.ivLijicanjia).isShown()));
		detail.findViewById(R.id.ivLijicanjia).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(NewTopic1Activity.class.getName(), intent.getComponent().getClassName());
		// The IsActivity extra marks this as an activity post. The stored row must later carry
		// activity 7.
		assertTrue(intent.getBooleanExtra("IsActivity", false));
		NewTopic1Activity a = Robolectric.buildActivity(NewTopic1Activity.class, intent).setup().get();

		((EditText) a.findViewById(R.id.etTitle_newtopic)).setText("晒晒我的新轮毂");
		RichEditor editor = (RichEditor) a.findViewById(R.id.editor);
		editor.setHtml("<p>刚装好的十八寸轮毂</p>");
		// The Gallery provider answers with the static Gallery.path, so the path is set before the
		// provider is registered and queried.
		Gallery.path = ReplyJobsTest.picture(a, "hub.png");
		// Registers Gallery under the media store authority, so the content URI returned below
		// resolves through it.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		a.findViewById(R.id.action_insert_image).performClick();
		// The image button starts a pick for a result. The test plays the gallery's part by
		// returning a media URI.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// Before posting, the editor's HTML points at the local file path.
		assertTrue(editor.getHtml().contains(Gallery.path));

		a.findViewById(R.id.tvCommit_newtopic).performClick();
		// Posting first shows a dialog whose confirm button stays unclickable until its check box
		// is ticked.
		Dialog original = ShadowDialog.getLatestDialog();
		assertFalse(original.findViewById(R.id.tv_confirm).isClickable());
		original.findViewById(R.id.checkBox).performClick();
		original.findViewById(R.id.tv_confirm).performClick();
		// The screen finishes only after the server answers, so this waits.
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals(200, shadowOf(a).getResultCode());
		// A successful post returns result code 200 and opens the gold reward screen.
		assertEquals(GoldCollectActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		JSONObject stored = topicTitled("晒晒我的新轮毂");
		assertEquals(me, stored.getString("author_id"));
		assertEquals("7", stored.getString("activit_id"));
		assertTrue(stored.getString("content").contains("刚装好的十八寸轮毂"));
		// The picture was uploaded: its src is on the server's topic upload path, and the next
		// check shows the local path is no longer in the content.
		assertTrue(stored.getString("content").contains("src=\"http://bbs.example/upload/topic/"));
		assertTrue(!stored.getString("content").contains(Gallery.path));
		// Opening the stored id shows that the new topic loads in its own detail.
		TopicDetialActivity posted = TopicDetailJobsTest.open(stored.getString("id"));
		assertEquals("晒晒我的新轮毂", TopicDetailJobsTest.text(posted, R.id.tvTitle_TopicDetialHead));
	}

	// BBS-21: a title under five characters is refused before anything is sent
	@Test
	public void shortTitleIsRefused() throws Exception {
		ForumLogin.as("2406");
		// The board is passed straight in the Intent, so this test needs no forum tab. The
		// three-character title is under the five required.
		Module board = new Module();
		board.setId(2);
		board.setName("用车心得");
		NewTopic1Activity a = Robolectric.buildActivity(NewTopic1Activity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewTopic1Activity.class).putExtra("module", board))
				.setup().get();
		((EditText) a.findViewById(R.id.etTitle_newtopic)).setText("短标题");
		((RichEditor) a.findViewById(R.id.editor)).setHtml("<p>内容</p>");
		a.findViewById(R.id.tvCommit_newtopic).performClick();
		// The refusal is a toast, and the screen stays open.
		assertTrue(TopicDetailJobsTest.toast("标题不能少于5个字"));
		assertTrue(!a.isFinishing());
	}

	// BBS-28: a board from the forum tab lists its own topics, newest first, and a row opens its detail
	@Test
	public void boardListsItsTopics() throws Exception {
		FragmentActivity tab = forumTab();
		ListView boards = (ListView) tab.findViewById(R.id.lvModule_forum);
		// Board positions follow the server's order, so the board is found by name. The loop has
		// no bound, so the data must hold this board.
		int exp = 0;
		while (!"用车心得".equals(((Module) boards.getAdapter().getItem(exp)).getName())) {
			exp++;
		}
		// The index from getItem is used as the click position, so this list's data starts at
		// position 0.
		boards.performItemClick(null, exp, 0);
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals(TopicListActivity.class.getName(), intent.getComponent().getClassName());
		TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class, intent).setup().get();
		ListView topics = (ListView) list.findViewById(R.id.lvTopicList_topiclist);
		assertTrue(LocalServer.until(() -> ForumUserJobsTest.rows(topics) >= 3));
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			Object row = topics.getAdapter().getItem(i);
			// Every data row must carry the board's tab, exp.
			assertTrue(row == null || "exp".equals(((Topic) row).getTab()));
		}
		assertEquals("雨天开车注意什么", titleOf(topics, "7"));
		// The item at the clicked position supplies the tid the detail Intent must carry.
		topics.performItemClick(null, 2, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(((Topic) topics.getAdapter().getItem(2)).getId(), detail.getStringExtra("tid"));
	}

	/**
	 * Scans every row and skips nulls, which are the header and footer. It returns null when no
	 * row has the id, so until keeps polling.
	 */
	static String titleOf(ListView topics, String id) {
		for (int i = 0; i < topics.getAdapter().getCount(); i++) {
			Object row = topics.getAdapter().getItem(i);
			if (row != null && id.equals(((Topic) row).getId())) {
				return ((Topic) row).getTitle();
			}
		}
		return null;
	}

	// BBS-22: the plain form posts a topic into the board; the board's list then shows it
	@Test
	public void plainFormPostsIntoTheBoard() throws Exception {
		ForumLogin.as("2406");
		Module board = new Module();
		board.setId(2);
		board.setName("用车心得");
		// The Module carries id, name and tab, like the board the forum tab hands over.
		board.setTab("exp");
		TopicListActivity list = Robolectric.buildActivity(TopicListActivity.class,
				new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TopicListActivity.class).putExtra("module", board))
				.setup().get();
		ListView topics = (ListView) list.findViewById(R.id.lvTopicList_topiclist);
		// The list is loaded before the add button is pressed, so the reload after posting can be
		// seen to add the new row.
		assertTrue(LocalServer.until(() -> ForumUserJobsTest.rows(topics) >= 3));
		list.findViewById(R.id.ivNewTopic_topiclist).performClick();
		// The form is started for a result. The same Intent is handed back to the list below.
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(NewTopicActivity.class.getName(), intent.getComponent().getClassName());
		NewTopicActivity a = Robolectric.buildActivity(NewTopicActivity.class, intent).setup().get();
		EditText title = (EditText) a.findViewById(R.id.etTitle_newtopic);
		a.findViewById(R.id.tvCommit_newtopic).performClick();
		// Submitting with no title sets an error on the title field instead of finishing.
		assertEquals("请输入标题", title.getError().toString());
		title.setText("夏天车内防晒怎么做");
		((EditText) a.findViewById(R.id.etContent_newtopic)).setText("遮阳挡加车窗膜");
		a.findViewById(R.id.tvCommit_newtopic).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals(200, shadowOf(a).getResultCode());
		// LocalServer also records that the create request reached its endpoint over HTTPS.
		assertTrue(LocalServer.overHttps("/api/topic/appCreate"));
		JSONObject stored = topicTitled("夏天车内防晒怎么做");
		// s_id holds the board id 2 given in the Module.
		assertEquals("2", stored.getString("s_id"));
		// Delivering result code 200 back to the list, as the finished form would, must bring the
		// new topic into the list. The wait polls until it appears.
		shadowOf(list).receiveResult(intent, 200, new Intent());
		assertTrue(LocalServer.until(() -> "夏天车内防晒怎么做".equals(titleOf(topics, stored.getString("id")))));
	}
}
