/*
 * Exercises ContactActivity, the chat list screen, under Robolectric, with the app logged in by
 * each test and extra Smack connections playing other users where needed. Each test logs in, opens
 * the screen through contacts with 1 for the recent chats tab or 2 for the friends tab, and checks
 * rows with ChatJobsTest.shows. Popup actions are reached through the static contact_popWindow.
 * Messages and presences pass through the XMPP server, so assertions poll with LocalServer.until;
 * stop closes whatever peer was opened and logs the app out.
 */
package com.ralsazo.chat.activity;

import static com.ralsazo.chat.activity.ChatJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.model.MyPacketExtension;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.Xmpp;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The chat's list screen (ContactActivity): recent chats, unread count, friends (from the local
 * server, filtered by the XMPP roster), the new-friend badge, the sound and clear-list menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	/**
	 * Set only by tests that connect a second user; stop skips it while null.
	 */
	private XMPPTCPConnection peer;

	@Before
	public void start() {
		Xmpp.start();
	}

	@After
	public void stop() {
		if (peer != null) {
			peer.disconnect();
		}
		Xmpp.logoutApp();
	}

	/** The list screen as "my" page opens it (XmppUtils.toContactActivity). */
	private static ActivityController<ContactActivity> contacts(int index) throws Exception {
		// Starts the screen as the app does, then reads the intent back from the application
		// shadow.
		XmppUtils.toContactActivity(RuntimeEnvironment.getApplication(), index);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ContactActivity> c = Robolectric.buildActivity(ContactActivity.class, intent).setup();
		// Idles the main looper so work posted during setup has run before views are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return c;
	}

	private static void says(XMPPTCPConnection from, String to, String nick, String text) throws Exception {
		Message m = new Message();
		m.setBody(text);
		// The minute digit is the text's length, so a four-character text gives minute 04 and
		// texts of different lengths get different times; ten or more characters give a minute of
		// more than two digits.
		m.addExtension(new MyPacketExtension("2026-12-16 20:0" + text.length() + ":00", nick, ""));
		ChatManager.getInstanceFor(from).createChat(to + Xmpp.DOMAIN_SUFFIX).sendMessage(m);
	}

	// CORE-13: the recent chats list one row per friend who wrote; a long tap deletes a row
	@Test
	public void recentChatsListEachFriendAndALongTapDeletesOne() throws Exception {
		Xmpp.loginApp("13900002701", "123456");
		peer = Xmpp.connect("13900002702", "chat2702");
		XMPPTCPConnection other = Xmpp.connect("13900002703", "chat2703");
		says(peer, "13900002701", "张小强", "周末去保养吗");
		says(other, "13900002701", "刘大伟", "轮胎到了");
		// One recent-chat row per sender, so two senders give two rows once both messages are
		// stored.
		assertTrue(LocalServer.until(() -> XmppUtils.utils.showChatID().size() == 2));
		// The second sender leaves before the screen opens; its stored row remains.
		other.disconnect();
		ActivityController<ContactActivity> c = contacts(1);
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		assertTrue(shows(list, "小张"));
		assertTrue(shows(list, "刘大伟"));
		assertTrue(shows(list, "轮胎到了"));
		// Row order is not fixed, so the row to delete is found by the second sender's number in
		// the adapter item's text: position 0 if it is there, otherwise 1.
		int row = list.getAdapter().getItem(0).toString().contains("13900002703") ? 0 : 1;
		// Calls the long-click listener directly, passing the row's position as both position and
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.delBut).performClick();
		// The delete button removes the database row right away, with no polling.
		assertEquals(1, XmppUtils.utils.showChatID().size());
		assertFalse(shows(list, "刘大伟"));
		assertTrue(shows(list, "小张"));
	}

	// CORE-09: a message arriving while the list is open raises its unread count
	@Test
	public void arrivingMessageRaisesTheUnreadCount() throws Exception {
		Xmpp.loginApp("13900002701", "123456");
		ActivityController<ContactActivity> c = contacts(1);
		Button msgs = (Button) c.get().findViewById(R.id.msgs);
		assertEquals("消息", msgs.getText().toString());
		peer = Xmpp.connect("13900002702", "chat2702");
		says(peer, "13900002701", "张小强", "在吗");
		// An arriving message appends the unread count in parentheses, (1) after one message.
		assertTrue(LocalServer.until(() -> "消息(1)".equals(msgs.getText().toString())));
	}

	// CORE-14: the friends tab lists the server's friends that are in the roster, with the nickname given
	@Test
	public void friendsTabListsTheFriendsWithTheirNicknames() throws Exception {
		Xmpp.loginApp("13900002701", "123456");
		ActivityController<ContactActivity> c = contacts(2);
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> shows(list, "刘大伟")));
		// The friends come from the server's list, fetched over HTTPS.
		assertTrue(LocalServer.overHttps("/yangche3/openfire/private/friends_list"));
		assertTrue(shows(list, "张小强"));
		// A friend's roster name is shown in parentheses.
		assertTrue(shows(list, "(小张)"));
	}

	// CORE-14: deleting a friend removes it from the roster, the server's friends and the list
	@Test
	public void deletingAFriendRemovesItFromRosterAndServer() throws Exception {
		Xmpp.loginApp("13900002721", "123456");
		ActivityController<ContactActivity> c = contacts(2);
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> shows(list, "何平") && shows(list, "许晴")));
		// Clicking position 1 opens the popup, held in the static contact_popWindow, whose delete
		// entry is pressed next.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ContactActivity.contact_popWindow.findViewById(R.id.delFriend).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除: 何平 ?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.ok).performClick();
		assertTrue(LocalServer.until(() -> !shows(list, "何平")));
		assertTrue(shows(list, "许晴"));
		// The roster no longer has an entry for the deleted friend's address.
		assertNull(ChatService.roster.getEntry("13900002723" + Xmpp.DOMAIN_SUFFIX));
		// The server's first friend row for this user now names the remaining friend.
		assertEquals("2722", LocalServer.row("chat_friends", "user_id", "2721").getString("friend_id"));
	}

	// CORE-14: renaming a friend sets the roster name, which the list shows as the nickname
	@Test
	public void renamingAFriendShowsTheNewNickname() throws Exception {
		Xmpp.loginApp("13800000001", "123456");
		ActivityController<ContactActivity> c = contacts(2);
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> shows(list, "李四")));
		list.performItemClick(list.getChildAt(1), 1, 1);
		ContactActivity.contact_popWindow.findViewById(R.id.alterName).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.alter)).setText("李师傅");
		// The dialog's ok sets the roster entry's name, which the list then shows in parentheses.
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(LocalServer.until(() -> shows(list, "(李师傅)")));
		assertEquals("李师傅", ChatService.roster.getEntry("13800000002" + Xmpp.DOMAIN_SUFFIX).getName());
		((TextView) dialog.findViewById(R.id.alter)).setText("老李");
		dialog.findViewById(R.id.ok).performClick();
	}

	// CORE-08: a subscription a stranger sends raises the new-friend badge
	@Test
	public void strangersSubscriptionRaisesTheNewFriendBadge() throws Exception {
		Xmpp.loginApp("13900002701", "123456");
		ActivityController<ContactActivity> c = contacts(2);
		TextView badge = (TextView) c.get().findViewById(R.id.newfriend_tag);
		// The badge starts from whatever count is already pending, so a number is awaited and
		// taken as the base.
		assertTrue(LocalServer.until(() -> badge.getVisibility() == View.VISIBLE && !badge.getText().toString().isEmpty()));
		int before = Integer.parseInt(badge.getText().toString());
		peer = Xmpp.connect("13900002706", "chat2706");
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo("13900002701" + Xmpp.DOMAIN_SUFFIX);
		peer.sendStanza(subscribe);
		// A subscribe presence from a new user raises the badge by one; for example, a base of 3
		// becomes 4.
		assertTrue(LocalServer.until(() -> String.valueOf(before + 1).equals(badge.getText().toString())));
	}

	// CORE-18: the menu turns the message sound off and clears the recent chats list
	@Test
	public void menuTurnsTheSoundOffAndClearsTheList() throws Exception {
		Xmpp.loginApp("13900002701", "123456");
		// Inserts a recent-chat row directly so the list has something to clear.
		XmppUtils.utils.t_chatID("13900002702", "小张", "", "2026-12-16 20:00:00", "你好", 1);
		ActivityController<ContactActivity> c = contacts(1);
		assertTrue(ContansUtils.getNotifyTag(c.get()));
		c.get().findViewById(R.id.iconBut).performClick();
		Button sound = (Button) ContactActivity.contact_popWindow.findViewById(R.id.close);
		// While the sound is on, the popup button offers to turn it off, and pressing it clears
		// the notify tag.
		assertEquals("关闭提示音", sound.getText().toString());
		sound.performClick();
		assertFalse(ContansUtils.getNotifyTag(c.get()));
		// The popup has to be opened again to reach the clear entry.
		c.get().findViewById(R.id.iconBut).performClick();
		ContactActivity.contact_popWindow.findViewById(R.id.clear).performClick();
		// The list is cleared only after the confirmation's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> XmppUtils.utils.showChatID().isEmpty()));
		assertFalse(shows(c.get().findViewById(R.id.listView), "小张"));
	}
}
