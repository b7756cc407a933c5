/*
 * Drives the one-to-one and group chat screen under Robolectric against a live XMPP server. The
 * app is logged in through Xmpp.loginApp, and a second Smack connection acts as the friend. Each
 * test opens ChatActivity the way the app does, then either makes the friend send stanzas or
 * clicks the screen's send buttons. It then waits with LocalServer.until for the message to land
 * in received, in the chat database read through XmppUtils.utils, or in the list drawn on screen
 * as found by shows. login and logout bracket every test with the friend's connection, and the
 * picture tests first make AsyncTask work run inline through uploadWithinTheTap.
 */
package com.ralsazo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.muiselimg.activity.ImageSelectActivity;
import com.ralsazo.muiselimg.utils.ToolUtils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.Xmpp;
import com.ralsazo.yangche.ui.MechanicDetailActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.chat.ChatManager;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * One-to-one chat against prosody: the app logged in as 王小明 (13900002701), its friend 张小强
 * (13900002702, nicknamed 小张) a plain Smack peer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The app's account, logged in before each test; the friend's chats are created towards this
	 * number plus Xmpp.DOMAIN_SUFFIX.
	 */
	private static final String ME = "13900002701";
	/**
	 * The friend's bare number is what showCollector looks up; the number plus Xmpp.DOMAIN_SUFFIX
	 * is the address the screen chats with.
	 */
	private static final String PEER = "13900002702";
	private XMPPTCPConnection peer;
	/**
	 * Smack listeners add to this list from their own thread while the test reads it, hence a
	 * copy-on-write list.
	 */
	private final List<Message> received = new CopyOnWriteArrayList<Message>();

	@Before
	public void login() throws Exception {
		Xmpp.loginApp(ME, "123456");
		peer = Xmpp.connect(PEER, "chat2702");
		// Smack reports chats created on either side to this listener, so messages the app starts
		// towards the friend are recorded without the friend opening a chat first.
		ChatManager.getInstanceFor(peer).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> received.add(m)));
	}

	@After
	public void logout() {
		// Closes the friend before logging the app out, the reverse of the order login opened them
		// in.
		peer.disconnect();
		Xmpp.logoutApp();
	}

	/** The chat screen as the friend list opens it (XmppUtils.toChatActivity). */
	private ActivityController<ChatActivity> chatWithPeer() {
		// Opens the chat the way the friend list does, with address, nickname, empty icon and chat
		// type 1; the group case further down uses type 2.
		XmppUtils.toChatActivity(RuntimeEnvironment.getApplication(), PEER + Xmpp.DOMAIN_SUFFIX, "小张", "", 1);
		// toChatActivity only starts an activity on the application, so the intent is read back
		// from its shadow and built with setup, which runs create, start and resume.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	private void peerSays(String text) throws Exception {
		Message m = new Message();
		m.setBody(text);
		// Attaches the app's message extension with a send time, the friend's display name and an
		// empty third field.
		m.addExtension(new MyPacketExtension("2026-12-16 20:00:00", "张小强", ""));
		ChatManager.getInstanceFor(peer).createChat(ME + Xmpp.DOMAIN_SUFFIX).sendMessage(m);
	}

	/**
	 * Searches depth first under v for a TextView whose whole text equals the given string;
	 * ContactJobsTest reuses it.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof ListView) {
			// Robolectric does not create adapter rows by itself, so each ListView met is
			// populated before its children are searched.
			shadowOf((ListView) v).populateItems();
		}
		// Exact match only, and isShown also requires every ancestor to be visible, so text in a
		// hidden row does not count.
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

	// CORE-06, CORE-21: a message the friend sends is stored in the chat database and shows on the open chat screen
	@Test
	public void friendsMessageIsStoredAndShownInTheChat() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		peerSays("你好，在吗");
		View list = c.get().findViewById(R.id.list_chat);
		// The message arrives asynchronously, so the list is polled until it draws the text rather
		// than checked once.
		assertTrue(LocalServer.until(() -> shows(list, "你好，在吗")));
		// Rows come back oldest first, so the newest message is the last element.
		List<ChatMessage> rows = XmppUtils.utils.showCollector(PEER);
		assertEquals("你好，在吗", rows.get(rows.size() - 1).getMessage());
		// The title shows the nickname passed to toChatActivity, not the friend's number.
		assertEquals("小张", ((TextView) c.get().findViewById(R.id.tv_title)).getText().toString());
	}

	// CORE-10: text typed and sent reaches the friend over XMPP and stays in the chat's history
	@Test
	public void sentTextReachesTheFriendAndStaysInTheHistory() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		((EditText) c.get().findViewById(R.id.edit_chat)).setText("明天见");
		c.get().findViewById(R.id.send_msg).performClick();
		// Delivery goes through the server to the friend's chat listener, so the first recorded
		// message is awaited.
		assertTrue(LocalServer.until(() -> !received.isEmpty()));
		assertEquals("明天见", received.get(0).getBody());
		// The sender's nickname travels in the extension's XML, not in the body.
		assertTrue(received.get(0).toXML().toString().contains("<nickName>王小明</nickName>"));
		assertTrue(shows(c.get().findViewById(R.id.list_chat), "明天见"));
		assertEquals("", ((EditText) c.get().findViewById(R.id.edit_chat)).getText().toString());
	}

	// CORE-10: 发消息 on a mechanic's page chats with the mechanic's own chat account
	@Test
	public void mechanicsPageChatReachesTheMechanic() throws Exception {
		// The mechanic's chat account is its phone number with a mech suffix, connected separately
		// and recording into got.
		XMPPTCPConnection mech = Xmpp.connect("13900000071mech", "chat71");
		List<Message> got = new CopyOnWriteArrayList<Message>();
		ChatManager.getInstanceFor(mech).addChatListener((chat, local) -> chat.addMessageListener((c, m) -> got.add(m)));
		MechanicDetailActivity page = Robolectric.buildActivity(MechanicDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MechanicDetailActivity.class).putExtra("mc_id", 71).putExtra("mc_name", "王师傅")).setup().get();
		// The page fills in its name from the server asynchronously, so the button is pressed only
		// after the name shows.
		assertTrue(LocalServer.until(() -> "王师傅".equals(((TextView) page.findViewById(com.ralsazo.yangche.R.id.name)).getText().toString())));
		// sendMsg is the button's click handler, called directly with a null view; the
		// ChatActivity it starts is built from the intent it leaves.
		page.sendMsg(null);
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		((EditText) c.get().findViewById(R.id.edit_chat)).setText("轮毂什么时候能装");
		c.get().findViewById(R.id.send_msg).performClick();
		assertTrue(LocalServer.until(() -> !got.isEmpty()));
		assertEquals("轮毂什么时候能装", got.get(0).getBody());
		mech.disconnect();
	}

	// CORE-10: an empty text is not sent
	@Test
	public void emptyTextIsNotSent() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		c.get().findViewById(R.id.send_msg).performClick();
		// Nothing should arrive, so there is no condition to poll for; a fixed 300 ms pause gives
		// a wrongly sent message time to appear.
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
		// Both rows must be stored before the clear, or a late arrival could land after it and
		// leave the list non-empty.
		assertTrue(LocalServer.until(() -> XmppUtils.utils.showCollector(PEER).size() == 2));
		c.get().findViewById(R.id.clear).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清空聊天记录吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> XmppUtils.utils.showCollector(PEER).isEmpty()));
		assertFalse(shows(c.get().findViewById(R.id.list_chat), "第二条"));
	}

	/** Picks the pictures in the gallery the chat screen opens (ImageSelectActivity), as its result. */
	private static void pick(ActivityController<ChatActivity> c, File... pictures) {
		// Inline execution must be in place before the tap, so the upload started by the result
		// runs at once.
		uploadWithinTheTap();
		c.get().findViewById(R.id.send_img).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(ImageSelectActivity.class.getName(), gallery.intent.getComponent().getClassName());
		// The result's ToolUtils.key extra holds the picked paths joined by semicolons, for
		// example cache/car.png;cache/tyre.png for two pictures.
		shadowOf(c.get()).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().putExtra(ToolUtils.key, java.util.Arrays.stream(pictures).map(File::getPath).collect(java.util.stream.Collectors.joining(";"))));
	}

	/**
	 * The upload task (which shrinks a copy of each picture, ToolUtils.ratio) runs within the tap,
	 * before the list is drawn again.
	 */
	private static void uploadWithinTheTap() {
		// The paused AsyncTask shadow then runs background work directly on the calling thread
		// instead of queueing it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Returns a file in the activity's cache directory; with write set it becomes a 40 by 30 PNG,
	 * otherwise only the path is returned and the file may not exist.
	 */
	private static File picture(ActivityController<ChatActivity> c, String name, boolean write) throws Exception {
		File file = new File(c.get().getCacheDir(), name);
		if (write) {
			java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 40; x++) {
				for (int y = 0; y < 30; y++) {
					// 0x0000ff in TYPE_INT_RGB is pure blue, with no red or green.
					image.setRGB(x, y, 0x0000ff);
				}
			}
			javax.imageio.ImageIO.write(image, "png", file);
		}
		return file;
	}

	// CORE-11: pictures picked in the gallery are uploaded to the server and their addresses sent to the friend; a later pick uploads only its own
	@Test
	public void pickedPictureIsUploadedAndItsAddressSent() throws Exception {
		ActivityController<ChatActivity> c = chatWithPeer();
		pick(c, picture(c, "car.png", true), picture(c, "tyre.png", true));
		// Picking two pictures at once gives two messages, one per picture.
		assertTrue(LocalServer.until(() -> received.size() == 2));
		assertTrue(LocalServer.overHttps("/yangche3/openfire/private/openfireinfopic"));
		String url = received.get(0).getBody();
		// The body is the address of the uploaded copy, not the local path.
		assertTrue(url, url.startsWith("http://api.example:8080/yangche3/openfire/pic/"));
		assertTrue(received.get(0).toXML().toString().contains("<bodyType>image</bodyType>"));
		assertEquals("2701", LocalServer.row("chat_pictures", "url", url).getString("user_id"));
		ChatMessage mine = XmppUtils.utils.showCollector(PEER).get(0);
		assertEquals(url, mine.getMessage());
		// The locally stored copy holds the same address and is marked as sent with "1".
		assertEquals("1", mine.getIsSend());
		pick(c, picture(c, "hub.png", true));
		assertTrue(LocalServer.until(() -> received.size() == 3));
		String last = received.get(2).getBody();
		// The picture id is the last path segment without .jpg; for example, .../pic/57.jpg gives
		// 57.
		int id = Integer.parseInt(last.substring(last.lastIndexOf('/') + 1).replace(".jpg", ""));
		// No row exists with the next id, so nothing was uploaded after the picture sent last.
		assertNull(LocalServer.row("chat_pictures", "id", String.valueOf(id + 1)));
	}

	// CORE-11: in a group chat the picked picture is uploaded and its address sent to the group, stored as the group's
	@Test
	public void pictureInAGroupChatGoesToTheGroup() throws Exception {
		String room = "carphotos" + ContansUtils.group_suffix;
		MultiUserChat muc = MultiUserChatManager.getInstanceFor(peer).getMultiUserChat(room);
		// The friend creates the room, and submitting an empty submit form unlocks it so the app
		// can join.
		muc.create("张小强");
		muc.sendConfigurationForm(new Form(DataForm.Type.submit));
		// Group messages are recorded on the room, not through the chat listener.
		muc.addMessageListener(received::add);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("type", 2)
				.putExtra("toChatName", room).putExtra("toChatNick", "车友群").putExtra("toChatIcon", "");
		ActivityController<ChatActivity> c = Robolectric.buildActivity(ChatActivity.class, open).setup();
		// Two occupants means the screen has joined the room, so the picture reaches a group that
		// includes the friend.
		assertTrue(LocalServer.until(() -> muc.getOccupantsCount() == 2));
		pick(c, picture(c, "car.png", true));
		assertTrue(LocalServer.until(() -> received.size() == 1));
		String url = received.get(0).getBody();
		assertTrue(url, url.startsWith("http://api.example:8080/yangche3/openfire/pic/"));
		// The address is stored in the group collector, and nothing in the one-to-one collector
		// under the room's name.
		assertEquals(url, XmppUtils.utils.showGroupCollector(room).get(0).getMessage());
		assertTrue(XmppUtils.utils.showCollector(room).isEmpty());
	}

	// CORE-11: a picture whose sending failed earlier is marked on its row and sent again from there
	@Test
	public void failedPictureIsMarkedAndResent() throws Exception {
		ActivityController<ChatActivity> first = chatWithPeer();
		File file = picture(first, "car.png", true);
		// Stores an image row directly, with the local file path as its message and in the state
		// the screen marks as failed.
		XmppUtils.utils.t_chat_collect(ME, PEER, "wo", "2026-12-16 19:00:00", file.getPath(), ChatMessage.IMAGE, "-1", "1");
		// The first screen was opened before the row existed; a fresh screen loads the list again
		// and includes it.
		first.pause().stop().destroy();
		ActivityController<ChatActivity> c = chatWithPeer();
		ListView list = (ListView) c.get().findViewById(R.id.list_chat);
		shadowOf(list).populateItems();
		View error = list.getChildAt(0).findViewById(R.id.send_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		uploadWithinTheTap();
		error.performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("图片发送失败", shadowOf(again).getMessage().toString());
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> !received.isEmpty()));
		// Exactly one message arrives, so resending does not duplicate the picture.
		assertEquals(1, received.size());
		List<ChatMessage> rows = XmppUtils.utils.showCollector(PEER);
		// The newest stored row carries the sent address and is marked as sent.
		assertEquals(received.get(0).getBody(), rows.get(rows.size() - 1).getMessage());
		assertEquals("1", rows.get(rows.size() - 1).getIsSend());
	}
}
