package com.ralsazo.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ralsazo.chat.R;
import com.ralsazo.chat.activity.ChatActivity;
import com.ralsazo.chat.model.GroupMessage;
import com.ralsazo.chat.model.MyPacketExtension;
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.Xmpp;

import java.lang.reflect.Field;
import java.net.Socket;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.packet.DataForm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The chat's connection to the XMPP server (prosody): login, group messages, the multi-login prompt. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectJobsTest {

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

	// CORE-05, CORE-20: the mall login fetches the chat account from the server, stores it and logs it in to prosody
	@Test
	public void loginConnectsTheChatWithTheServersAccount() throws Exception {
		Xmpp.loginApp("13900002741", "123456");
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("13900002741", ContansUtils.getOpen_name(app));
		assertEquals("chat2741", ContansUtils.getOpen_pwd(app));
		assertEquals("2741", ContansUtils.getId(app));
		assertTrue(LocalServer.overHttps("/yangche3/user/user_udid.do"));
		assertTrue(XmppUtils.isConnected());
		assertEquals("13900002741@msg.chat-server.example/phone", ChatService.conn.getUser());
		assertTrue(ChatService.conn.isSecureConnection());
	}

	// CORE-05: a dropped connection shows the connecting state on the chat screen and comes back by itself
	@Test
	public void droppedConnectionReconnectsByItself() throws Exception {
		Xmpp.loginApp("13900002741", "123456");
		XmppUtils.toChatActivity(RuntimeEnvironment.getApplication(), "13900002701", "王小明", "", 1);
		ActivityController<ChatActivity> c = Robolectric
				.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		View loading = c.get().findViewById(R.id.loading_layout);
		assertEquals(View.GONE, loading.getVisibility());
		// the network drops: the socket closes under the connection (the first retry after a second)
		ReconnectionManager.getInstanceFor(ChatService.conn).setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
		ReconnectionManager.getInstanceFor(ChatService.conn).setFixedDelay(1);
		Field socket = XMPPTCPConnection.class.getDeclaredField("socket");
		socket.setAccessible(true);
		((Socket) socket.get(ChatService.conn)).close();
		assertTrue(LocalServer.until(() -> loading.getVisibility() == View.VISIBLE));
		assertTrue(LocalServer.until(() -> XmppUtils.isConnected() && loading.getVisibility() == View.GONE));
	}

	// CORE-05: a stored chat password the server refuses leaves the chat offline with the failure noted
	@Test
	public void wrongChatPasswordLeavesTheChatOffline() throws Exception {
		Xmpp.logoutApp();
		Application app = RuntimeEnvironment.getApplication();
		ContansUtils.setOpenNameAndOpenPwd(app, "13900002741", "wrong");
		XmppUtils.loginChat(app);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("wrong", service.getStringExtra("open_pwd"));
		Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
		assertTrue(LocalServer.until(() -> XmppUtils.connStatus.startsWith("登录失败")));
		assertFalse(XmppUtils.isConnected());
	}

	// CORE-07: messages in a group the service listens to are stored as group chat and shown in the group's chat
	@Test
	public void groupMessagesAreStoredAndShown() throws Exception {
		Xmpp.loginApp("13900002701", "123456");
		String room = "carclub" + ContansUtils.group_suffix;
		peer = Xmpp.connect("13900002702", "chat2702");
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(room);
		muc.create("张小强");
		muc.sendConfigurationForm(new Form(DataForm.Type.submit));
		Intent listen = new Intent(RuntimeEnvironment.getApplication(), ChatService.class)
				.putExtra("open_name", "13900002701").putExtra("open_pwd", "chat2701").putExtra("groupJid", room);
		Robolectric.buildService(ChatService.class, listen).create().startCommand(0, 2);
		assertTrue(LocalServer.until(() -> muc.getOccupantsCount() == 2));
		// the service adds its message listener only after its join returns: give it that moment
		Thread.sleep(1000);
		Message m = muc.createMessage();
		m.setBody("周六聚会");
		m.addExtension(new MyPacketExtension("2026-12-16 20:10:00", "张小强", ""));
		muc.sendMessage(m);
		assertTrue(LocalServer.until(() -> XmppUtils.utils.showGroupCollector(room).size() == 1));
		GroupMessage row = XmppUtils.utils.showGroupCollector(room).get(0);
		assertEquals("周六聚会", row.getMessage());
		assertEquals("张小强", row.getNickName());
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("type", 2)
				.putExtra("toChatName", room).putExtra("toChatNick", "车友群").putExtra("toChatIcon", "");
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, open).setup();
		assertEquals(1, ((android.widget.ListView) c.get().findViewById(R.id.list_chat)).getAdapter().getCount());
	}

	// CORE-19: the same chat account logging in elsewhere takes this one offline and prompts to log in again
	@Test
	public void loginElsewhereTakesTheChatOfflineAndPrompts() throws Exception {
		Xmpp.loginApp("13900002741", "123456");
		XmppUtils.toChatActivity(RuntimeEnvironment.getApplication(), "13900002701", "王小明", "", 1);
		ActivityController<ChatActivity> c = Robolectric
				.buildActivity(ChatActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		peer = Xmpp.connect("13900002741", "chat2741", "phone");
		assertTrue(LocalServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("离线提醒", shadowOf(prompt).getTitle().toString());
		assertFalse(XmppUtils.isConnected());
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.loading_layout).getVisibility());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertNotNull(again);
		assertEquals("chat2741", again.getStringExtra("open_pwd"));
	}
}
