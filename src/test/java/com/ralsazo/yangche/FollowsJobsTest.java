/*
 * Drives the followed-mechanics screen under Robolectric against the local server. Each test logs
 * in a user, builds the screen and waits with LocalServer.until for the asynchronous load before
 * it reads any rows. The first test goes from the list to a mechanic's detail, unfollows through
 * the app dialog and hands the detail's result back to the list. It then builds a fresh screen to
 * show that the server no longer returns that mechanic. The second test checks the empty state.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.build;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.ui.MechanicDetailActivity;
import com.ralsazo.yangche.ui.MyAttentionsActivity;
import com.ralsazo.yangche.ui.view.AppDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mechanics the user follows. */
@RunWith(RobolectricTestRunner.class)
public class FollowsJobsTest {

	/**
	 * Runs before each test, so the server is up before any screen is built and sends its first
	 * request.
	 */
	@Before
	public void server() {
		LocalServer.start();
	}

	// YC-22: the followed mechanics are listed; one unfollowed from its detail leaves the list and the server's follows
	@Test
	public void followedMechanicsListAndUnfollowOne() throws Exception {
		// The login has to come first because the screen's request is made for this user; the
		// assertions below expect at least three followed mechanics.
		YangcheLogin.as("13800002603", "car2603");
		MyAttentionsActivity a = build(MyAttentionsActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Both counts are awaited: the adapter count shows the data arrived, and the child count
		// shows the ListView has laid out rows, which getChildAt below needs.
		assertTrue(LocalServer.until(() -> list.getChildCount() >= 3 && list.getAdapter().getCount() >= 3));
		assertEquals("王师傅", text(list.getChildAt(0), R.id.name));
		assertEquals("86", text(list.getChildAt(1), R.id.numbers));
		assertEquals("20", text(list.getChildAt(2), R.id.hot));

		// The row at position 1 is the mechanic whose detail is expected next, with id 72.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(MechanicDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(72, open.getIntExtra("mc_id", 0));
		// The detail is built from the very intent the list started, so it gets the same extras.
		MechanicDetailActivity detail = build(MechanicDetailActivity.class, open);
		assertTrue(LocalServer.until(() -> "赵师傅".equals(text(detail.getWindow().getDecorView(), R.id.name))));
		detail.findViewById(R.id.attention).performClick();
		// The app's dialog is reached through the static AppDialog.aDialog, and its left button is
		// the one that confirms the unfollow.
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
		assertTrue(LocalServer.until(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast())));
		// Hands the detail's result code back to the list as onActivityResult would; this is what
		// makes the list drop the row without reloading.
		shadowOf(a).receiveResult(open, shadowOf(detail).getResultCode(), null);
		// The adapter count includes footer views, so they are taken out to count only mechanics.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());
		// A new screen loads again from the server, so the unfollow must have been stored there
		// and not only removed from the first list.
		MyAttentionsActivity again = build(MyAttentionsActivity.class, new Intent());
		ListView left = (ListView) again.findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> left.getChildCount() >= 2 && left.getAdapter().getCount() >= 2));
		assertEquals(2, left.getAdapter().getCount() - left.getFooterViewsCount());
		// With the unfollowed mechanic gone, a different mechanic now sits at position 1.
		assertEquals("钱师傅", text(left.getChildAt(1), R.id.name));
	}

	// YC-22: a user who follows no mechanic sees the empty note
	@Test
	public void noFollowedMechanicShowsTheEmptyNote() throws Exception {
		YangcheLogin.as("13800002614", "car2614");
		MyAttentionsActivity a = build(MyAttentionsActivity.class, new Intent());
		// The note only turns visible once the load has finished, so it is awaited instead of read
		// at once.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE));
		assertEquals("暂无关注的技工", text(a, R.id.tv_noData));
		// When the note shows, the list is hidden and not merely left empty.
		assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
	}
}
