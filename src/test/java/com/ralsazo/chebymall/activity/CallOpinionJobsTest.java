/*
 * Robolectric tests of two screens: the contact screen, whose phone and mail lists are filled from
 * the local server, and the time-limit screen, which is checked only by its layout's first text.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MA1-18 the customer-service contacts; MA1-11 the time-limit page. */
@RunWith(RobolectricTestRunner.class)
public class CallOpinionJobsTest {

	/**
	 * Draws the row at that position through the list's adapter and reads its item_text.
	 */
	private static String text(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.item_text)).getText().toString();
	}

	// MA1-18: the product page's service entry lists the server's phones and mail addresses.
	@Test
	public void contactsListPhonesAndMails() throws Exception {
		LocalServer.start();
		CallOpinionActivity screen = Robolectric.buildActivity(CallOpinionActivity.class).setup().get();
		ListView phones = (ListView) screen.findViewById(R.id.list_tel);
		ListView mails = (ListView) screen.findViewById(R.id.list_mail);
		// Waits until both adapters are set, since the two lists fill separately.
		assertTrue(LocalServer.until(() -> phones.getAdapter() != null && mails.getAdapter() != null));
		assertEquals(2, phones.getAdapter().getCount());
		assertEquals("400-800-1234", text(phones, 0));
		assertEquals("010-65550000", text(phones, 1));
		assertEquals(2, mails.getAdapter().getCount());
		assertEquals("after-sale@mall.example", text(mails, 1));
	}

	// MA1-11: the time-limit page is its static layout.
	@Test
	public void timeLimitPageShowsItsTitle() {
		AllTimeLimitProductActivity screen = Robolectric.buildActivity(AllTimeLimitProductActivity.class).setup().get();
		// Takes the layout's root, the first child of the content frame; the title is the root's
		// first child.
		View root = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("限时抢购", ((TextView) ((android.view.ViewGroup) root).getChildAt(0)).getText().toString());
	}
}
