package com.ralsazo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.model.ChatMessage;
import com.ralsazo.chat.model.MyPacketExtension;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.Xmpp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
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
 * One-to-one chat against prosody: the app logged in as 王小明 (13900002701), its friend 张小强
 * (13900002702, nicknamed 小张) a plain Smack peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	private static final String ME = "13900002701";
	private static final String PEER = "13900002702";
	private XMPPTCPConnection peer;
	private final List<Message> received = new CopyOnWriteArrayList<Message>();

	@Before
	public void login() throws Exception {
		Xmpp.loginApp(ME, "123456");
		peer = Xmpp.connect(PEER, "chat2702");
		ChatManager.getInstanceFor(peer).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> received.add(m)));
	}

	@After
	public void logout() {
		peer.disconnect();
		Xmpp.logoutApp();
	}

	/** The chat screen as the friend list opens it (XmppUtils.toChatActivity). */
	private ActivityController<ChatActivity> chatWithPeer() {
		XmppUtils.toChatActivity(RuntimeEnvironment.getApplication(), PEER + Xmpp.DOMAIN_SUFFIX, "小张", "", 1);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	private void peerSays(String text) throws Exception {
		Message m = new Message();
		m.setBody(text);
		m.addExtension(new MyPacketExtension("2026-12-16 20:00:00", "张小强", ""));
		ChatManager.getInstanceFor(peer).createChat(ME + Xmpp.DOMAIN_SUFFIX).sendMessage(m);
	}

	static boolean shows(View v, String text) {
		if (v instanceof ListView) {
			shadowOf((ListView) v).populateItems();
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	// CORE-06: a message the friend sends is stored in the chat database and shows on the open chat screen
	@Test
	public void friendsMessageIsStoredAndShownInTheChat() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		peerSays("你好，在吗");
		View list = c.get().findViewById(R.id.list_chat);
		assertTrue(LocalServer.until(() -> shows(list, "你好，在吗")));
		List<ChatMessage> rows = XmppUtils.utils.showCollector(PEER);
		assertEquals("你好，在吗", rows.get(rows.size() - 1).getMessage());
		assertEquals("小张", ((TextView) c.get().findViewById(R.id.tv_title)).getText().toString());
	}

	// CORE-10: text typed and sent reaches the friend over XMPP and stays in the chat's history
	@Test
	public void sentTextReachesTheFriendAndStaysInTheHistory() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		((EditText) c.get().findViewById(R.id.edit_chat)).setText("明天见");
		c.get().findViewById(R.id.send_msg).performClick();
		assertTrue(LocalServer.until(() -> !received.isEmpty()));
		assertEquals("明天见", received.get(0).getBody());
		assertTrue(received.get(0).toXML().toString().contains("<nickName>王小明</nickName>"));
		assertTrue(shows(c.get().findViewById(R.id.list_chat), "明天见"));
		assertEquals("", ((EditText) c.get().findViewById(R.id.edit_chat)).getText().toString());
	}

	// CORE-10: an empty text is not sent
	@Test
	public void emptyTextIsNotSent() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		c.get().findViewById(R.id.send_msg).performClick();
		Thread.sleep(300);
		assertTrue(received.isEmpty());
		assertEquals(0, XmppUtils.utils.showCollector(PEER).size());
	}

	// CORE-12: clearing the conversation, once confirmed, deletes its messages
	@Test
	public void clearingTheConversationDeletesItsMessages() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		peerSays("第一条");
		peerSays("第二条");
		assertTrue(LocalServer.until(() -> XmppUtils.utils.showCollector(PEER).size() == 2));
		c.get().findViewById(R.id.clear).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清空聊天记录吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> XmppUtils.utils.showCollector(PEER).isEmpty()));
		assertFalse(shows(c.get().findViewById(R.id.list_chat), "第二条"));
	}
}
