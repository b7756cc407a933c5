/*
 * Robolectric tests that walk the reply screen from the topic detail and check what the local
 * server stored afterwards. Each test starts LocalServer and logs a forum user in through
 * ForumLogin, whose returned id is later compared with a stored author_id. The picture test sends
 * a file path back through the chooser's gallery result, submits, and then hands the reply
 * screen's result code back to the detail so it reloads. The lastReply helper finds the stored row
 * to check, and every asynchronous step is awaited with LocalServer.until rather than asserted at
 * once.
 */
package com.ralsazo.jfinalbbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.ralsazo.jfinalbbs.demo.R;
import com.ralsazo.jfinalbbs.demo.view.activity.ChooseImagesActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.GoldCollectActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.ReplayActivity;
import com.ralsazo.jfinalbbs.demo.view.activity.TopicDetialActivity;
import com.ralsazo.jfinalbbs.demo.view.custom.CustomListView;
import com.ralsazo.testsupport.LocalServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Replying to a topic or to a reply (ReplayActivity), with a picture from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class ReplyJobsTest {

	@Before
	public void setUp() {
		// Started before every test because each test's screens send requests to LocalServer and
		// the assertions read its rows.
		LocalServer.start();
	}

	/** A small picture file, as the gallery would hand back its path. */
	static String picture(Activity a, String name) throws Exception {
		// The file goes in the activity's external cache directory, so the path handed back is a
		// real file the reply screen can read.
		File file = new File(a.getExternalCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * Scans reply ids 1 to 99 and keeps the last match, so the highest id with this tid wins; for
	 * example, if rows 4 and 12 both have tid "7", row 12 is returned. It returns null when
	 * nothing matches, and rows with ids of 100 or more are never seen.
	 */
	static JSONObject lastReply(String tid) throws Exception {
		JSONObject last = null;
		for (int id = 1; id < 100; id++) {
			JSONObject r = LocalServer.row("replies", "id", "" + id);
			if (r != null && tid.equals(r.getString("tid"))) {
				last = r;
			}
		}
		return last;
	}

	// BBS-11: a reply with a gallery picture is stored with the picture; the gold reward shows; the detail reloads
	@Test
	public void replyWithAGalleryPicture() throws Exception {
		String me = ForumLogin.as("2404");
		TopicDetialActivity detail = TopicDetailJobsTest.open("7");
		detail.findViewById(R.id.rl_ReplayTopic).performClick();
		// The detail starts the reply screen for a result, and this same intent is passed back at
		// the end so the detail matches the result to its request.
		Intent replyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ReplayActivity.class.getName(), replyIntent.getComponent().getClassName());
		// The controller is kept, not just the activity, so the screen can be paused and resumed
		// after the picture is chosen.
		ActivityController<ReplayActivity> reply = Robolectric.buildActivity(ReplayActivity.class, replyIntent).setup();
		ReplayActivity r = reply.get();

		r.findViewById(R.id.gallery).performClick();
		Intent chooseIntent = shadowOf(r).getNextStartedActivity();
		assertEquals(ChooseImagesActivity.class.getName(), chooseIntent.getComponent().getClassName());
		ChooseImagesActivity choose = Robolectric.buildActivity(ChooseImagesActivity.class, chooseIntent).setup().get();
		Intent gallery = shadowOf(choose).getNextStartedActivityForResult().intent;
		// Fakes the gallery's answer with an "images" extra holding the new file's path.
		shadowOf(choose).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("images", picture(r, "rain.png")));
		assertTrue(choose.isFinishing());
		// Cycling pause and resume lets the reply screen show the chosen picture; the visible del1
		// control is the evidence that it was attached.
		reply.pause().resume();
		assertEquals(View.VISIBLE, r.findViewById(R.id.del1).getVisibility());

		((EditText) r.findViewById(R.id.etContent_newtopic)).setText("雨天轮胎要有足够花纹");
		r.findViewById(R.id.tvCommit_newtopic).performClick();
		// Submitting is asynchronous, so the test polls until the screen finishes instead of
		// checking at once.
		assertTrue(LocalServer.until(() -> r.isFinishing()));
		// This 200 is the same code later handed to the detail to make it reload.
		assertEquals(200, shadowOf(r).getResultCode());
		Intent gold = shadowOf(r).getNextStartedActivity();
		assertEquals(GoldCollectActivity.class.getName(), gold.getComponent().getClassName());
		assertTrue(gold.getStringExtra("golddetail").contains("2"));

		JSONObject stored = lastReply("7");
		assertEquals("雨天轮胎要有足够花纹", stored.getString("content"));
		assertEquals(me, stored.getString("author_id"));
		assertEquals(1, stored.getJSONArray("imageurl").length());

		// Delivering 200 for the original reply intent makes the detail reload its replies.
		shadowOf(detail).receiveResult(replyIntent, 200, new Intent());
		// The new reply is looked up at position 1 plus the reply count; with two replies that is
		// position 3.
		assertTrue(LocalServer.until(() -> TopicDetailJobsTest.replyCount(detail) >= 2
				&& "雨天轮胎要有足够花纹".equals(((com.ralsazo.jfinalbbs.api.entity.Reply) TopicDetailJobsTest.replies(detail)
						.getItem(1 + TopicDetailJobsTest.replyCount(detail))).getContent())));
	}

	// BBS-11: a quote-reply from a reply's row names the quoted reply; its author is notified
	@Test
	public void quoteReplyNamesTheQuotedReply() throws Exception {
		ForumLogin.as("2404");
		TopicDetialActivity detail = TopicDetailJobsTest.open("1");
		assertTrue(LocalServer.until(() -> TopicDetailJobsTest.replyCount(detail) >= 1));
		CustomListView list = (CustomListView) detail.findViewById(R.id.lvTopicDetial_topicdetial);
		// A fresh row view for adapter position 2 is built and its reply icon clicked; the next
		// assertion expects that row to be reply 1.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_huifu_TopicDetial).performClick();
		Intent replyIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("1", replyIntent.getStringExtra("replyid"));
		ReplayActivity r = Robolectric.buildActivity(ReplayActivity.class, replyIntent).setup().get();
		((EditText) r.findViewById(R.id.etContent_newtopic)).setText("同意楼上");
		r.findViewById(R.id.tvCommit_newtopic).performClick();
		assertTrue(LocalServer.until(() -> r.isFinishing()));
		JSONObject stored = lastReply("1");
		assertEquals("同意楼上", stored.getString("content"));
		// The stored quote field names the quoted reply's id.
		assertEquals("1", stored.getString("quote"));
		// The notification is found by the new reply's id and must go to the quoted reply's
		// author.
		JSONObject note = LocalServer.row("notifications", "rid", stored.getString("id"));
		assertEquals("502", note.getString("author_id"));
	}

	// BBS-11: an empty reply is refused on the field, nothing is sent
	@Test
	public void emptyReplyIsRefused() throws Exception {
		ForumLogin.as("2404");
		// The intent is built directly with only a tid, so there is no detail screen in this test.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReplayActivity.class).putExtra("tid", "7");
		ReplayActivity r = Robolectric.buildActivity(ReplayActivity.class, intent).setup().get();
		((EditText) r.findViewById(R.id.etContent_newtopic)).setText(" \n ");
		r.findViewById(R.id.tvCommit_newtopic).performClick();
		assertEquals("请输入内容", ((EditText) r.findViewById(R.id.etContent_newtopic)).getError().toString());
		assertTrue(!r.isFinishing());
	}
}
