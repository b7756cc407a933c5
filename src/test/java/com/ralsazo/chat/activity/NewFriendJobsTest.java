/*
 * Covers the friend-request screens under Robolectric: NewFriendActivity listing requests and
 * searching by phone, SearchFriendActivity, and NewFriend_ContactActivity matching the device's
 * contacts. Each test logs the app in, builds the screen, and finds rows with row, which populates
 * the list and matches names by prefix. Server answers come asynchronously, so checks poll with
 * LocalServer.until. PhoneBook answers contact queries from a fixed table once registered under
 * ContactsContract.AUTHORITY, and a second Smack connection plays the user being added.
 */
package com.ralsazo.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chat.R;
import com.ralsazo.chat.service.ChatService;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.chat.view.SearchView;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.Xmpp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

/** Who added me (agree, reject), search by phone and add, the phone book match. */
@RunWith(RobolectricTestRunner.class)
public class NewFriendJobsTest {

	/**
	 * Opened only by the search test; stop disconnects it when set.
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

	/** The row of the list showing the name, or null. */
	static View row(ListView list, String name) {
		// Populates first, since Robolectric does not create adapter rows by itself.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView n = (TextView) list.getChildAt(i).findViewById(R.id.name);
			// A prefix match finds a row shown as a name plus a bracketed contact name by the name
			// alone; rows without a name view are skipped.
			if (n != null && n.getText().toString().startsWith(name)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static int newFriendCount() throws Exception {
		// A one-element array lets the callback lambda write the result, with -1 meaning no answer
		// yet.
		int[] count = {-1};
		XmppUtils.getNewFrendsCount(RuntimeEnvironment.getApplication(), n -> count[0] = n);
		// The result of until is ignored, so if no callback comes, -1 is returned.
		LocalServer.until(() -> count[0] >= 0);
		return count[0];
	}

	// CORE-15: the requests waiting are listed; agreeing makes a friend, rejecting drops the request
	@Test
	public void agreeMakesAFriendAndRejectDropsTheRequest() throws Exception {
		Xmpp.loginApp("13900002711", "123456");
		ActivityController<NewFriendActivity> c = Robolectric.buildActivity(NewFriendActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		// Both pending requests must be listed before acting on them.
		assertTrue(LocalServer.until(() -> row(list, "吴刚") != null && row(list, "郑爽") != null));
		assertEquals("请求添加你为好友", ((TextView) row(list, "吴刚").findViewById(R.id.desc)).getText().toString());
		row(list, "吴刚").findViewById(R.id.ok).performClick();
		row(list, "郑爽").findViewById(R.id.no).performClick();
		// The row descriptions change right after the clicks, before any server round trip is
		// awaited.
		assertEquals("已经是好友", ((TextView) row(list, "吴刚").findViewById(R.id.desc)).getText().toString());
		assertEquals("已拒绝", ((TextView) row(list, "郑爽").findViewById(R.id.desc)).getText().toString());
		// Each poll asks for the count afresh; with both requests handled it reaches 0.
		assertTrue(LocalServer.until(() -> newFriendCount() == 0));
		// Agreeing stored the friendship on the server and added the requester to the roster.
		assertEquals("2712", LocalServer.row("chat_friends", "user_id", "2711").getString("friend_id"));
		assertNotNull(ChatService.roster.getEntry("13900002712" + Xmpp.DOMAIN_SUFFIX));
	}

	// CORE-16: an 11-digit phone finds the user; adding sends the user a friend request
	@Test
	public void searchByPhoneFindsTheUserAndAddSendsARequest() throws Exception {
		Xmpp.loginApp("13900002731", "123456");
		peer = Xmpp.connect("13900002732", "chat2732");
		// Manual mode keeps the added user from answering subscriptions automatically, so the
		// subscribe presence is only observed.
		Roster.getInstanceFor(peer).setSubscriptionMode(Roster.SubscriptionMode.manual);
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Records the sender of each subscribe presence; the filter drops every other stanza.
		peer.addAsyncStanzaListener(p -> asked.add(p.getFrom()),
				p -> p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribe);
		ActivityController<NewFriendActivity> c = Robolectric.buildActivity(NewFriendActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		// the requests list the screen opens with has come, or it would take the list's place later
		assertTrue(LocalServer.settled());
		((SearchView) c.get().findViewById(R.id.searchView)).edit.setText("13900002732");
		// The search runs when the text changes, and the list becomes visible once the server's
		// answer has a row.
		assertTrue(LocalServer.until(() -> list.getVisibility() == View.VISIBLE && row(list, "高峰") != null));
		assertEquals("可添加对方为好友", ((TextView) row(list, "高峰").findViewById(R.id.desc)).getText().toString());
		row(list, "高峰").findViewById(R.id.ok).performClick();
		assertEquals("等待对方同意", ((TextView) row(list, "高峰").findViewById(R.id.desc)).getText().toString());
		assertTrue(LocalServer.until(() -> !asked.isEmpty()));
		// The sender is the app's full address with its resource, hence startsWith.
		assertTrue(asked.get(0).startsWith("13900002731" + Xmpp.DOMAIN_SUFFIX));
	}

	// CORE-16: fewer than 11 digits ask the server nothing and list nobody; an unknown phone shows the empty text;
	// one's own phone lists 我, with nothing to add
	@Test
	public void shortUnknownOrOwnPhoneAddsNobody() throws Exception {
		Xmpp.loginApp("13900002731", "123456");
		ActivityController<SearchFriendActivity> c = Robolectric.buildActivity(SearchFriendActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		SearchView search = (SearchView) c.get().findViewById(R.id.searchView);
		// With ten digits no request is made and the list stays hidden.
		search.edit.setText("1390000273");
		// Idling the main looper lets any posted reaction to the text change run before the check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, list.getVisibility());
		search.edit.setText("13911112222");
		TextView empty = (TextView) c.get().findViewById(R.id.emptyMsg);
		// An eleven-digit number the server does not know shows the empty message and keeps the
		// list hidden.
		assertTrue(LocalServer.until(() -> empty.getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list.getVisibility());
		search.edit.setText("13900002731");
		assertTrue(LocalServer.until(() -> list.getVisibility() == View.VISIBLE && row(list, "我") != null));
		// The user's own row is listed, but its add button is invisible.
		assertEquals(View.INVISIBLE, row(list, "我").findViewById(R.id.ok).getVisibility());
	}

	/** The device's phone book: two people, one of them a chat user. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Name and number pairs, with numbers carrying spaces or dashes as a phone book may store
		 * them.
		 */
		private static final String[][] ROWS = {{"大林哥", "139 0000 2741"}, {"修车王", "139-0000-2703"}, {"邻居", "13711110000"}};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			// A PhoneLookup filter URI asks for one number, carried in its last path segment; any
			// other URI lists every row.
			boolean lookup = uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString());
			for (String[] row : ROWS) {
				// Removes spaces and dashes, so a number stored with separators equals the plain
				// digits a lookup passes.
				String number = row[1].replace(" ", "").replace("-", "");
				if (!lookup || number.equals(uri.getLastPathSegment())) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						// The display name column gets the name, either number column gets the
						// number as stored with separators, and every other column gets null.
						values[i] = projection[i].equals(ContactsContract.PhoneLookup.DISPLAY_NAME) ? row[0]
								: projection[i].equals(ContactsContract.PhoneLookup.NUMBER)
								|| projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? row[1] : null;
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// There is nothing to set up, and returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Only query is used; the remaining operations do nothing and report no result.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// CORE-17: the phone book's numbers matched on the server list the chat users under their contact names
	@Test
	public void phoneBookMatchListsUsersUnderContactNames() throws Exception {
		Xmpp.loginApp("13900002701", "123456");
		// Registers PhoneBook for the contacts authority, so the screen's contact queries reach
		// it.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new PhoneBook());
		ActivityController<NewFriendActivity> from = Robolectric.buildActivity(NewFriendActivity.class).setup();
		// The match button starts NewFriend_ContactActivity, whose intent is read back and built.
		from.get().findViewById(R.id.con_match).performClick();
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(NewFriend_ContactActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<NewFriend_ContactActivity> c = Robolectric.buildActivity(NewFriend_ContactActivity.class, intent).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> row(list, "刘大伟") != null));
		// A matched user is shown by name, followed by the contact's name in parentheses.
		assertEquals("刘大伟(修车王)", ((TextView) row(list, "刘大伟").findViewById(R.id.name)).getText().toString());
		assertEquals("已经是好友", ((TextView) row(list, "刘大伟").findViewById(R.id.desc)).getText().toString());
		assertNotNull(row(list, "林森"));
		assertEquals("可添加对方为好友", ((TextView) row(list, "林森").findViewById(R.id.desc)).getText().toString());
		// A contact whose number belongs to no chat user is not listed.
		assertFalse(row(list, "邻居") != null);
	}
}
