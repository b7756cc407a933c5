package com.ralsazo.chebymall.fragment;

import static com.ralsazo.testsupport.Screens.meTab;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ralsazo.chat.activity.ContactActivity;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MC-27: the chat's counts and entries on the "me" tab, without an XMPP server. */
@RunWith(RobolectricTestRunner.class)
public class ChatCountsJobsTest {

	private static Intent tap(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	// MC-27: after login the chat is joined: the tab counts the unread messages and the friend requests, and opens the chat lists
	@Test
	public void chatCountsAndEntries() throws Exception {
		XmppUtils.utils = null; // as in a new process: no chat joined yet
		MallLogin.as("13800001701", "123456");
		assertTrue(LocalServer.until(() -> XmppUtils.utils != null));
		// two messages as the chat service stores them when they arrive
		XmppUtils.utils.t_chat_collect("13800000001", "13800001701", "", "2016-03-05 10:00:01", "轮胎到了吗", "text", "1", "0");
		XmppUtils.utils.t_chat_collect("13800000002", "13800001701", "", "2016-03-05 10:00:02", "在吗", "text", "1", "0");
		MainActivity main = meTab();
		assertEquals("2", text(main, R.id.num_msg));
		assertTrue(LocalServer.until(() -> main.findViewById(R.id.num_newfriend).getVisibility() == View.VISIBLE));
		assertEquals("2", text(main, R.id.num_newfriend));
		Intent chats = tap(main, R.id.goto_msg);
		assertEquals(ContactActivity.class.getName(), chats.getComponent().getClassName());
		assertEquals(1, chats.getIntExtra("index", 0));
		assertEquals(2, tap(main, R.id.goto_friendslist).getIntExtra("index", 0));
	}
}
