/*
 * Exercises the screen that both manages and picks shipping addresses, against the local server.
 * Tests cover listing a logged-in user's addresses, moving the default, deleting after a
 * confirmation dialog, and handing a picked address back to the caller. They also cover adding an
 * address through the add form and the refusal shown without a login. The helpers rows and row
 * find address rows inside the ship_addrs container by the text of each row's address view.
 * Server-side results are checked with LocalServer.row lookups in the addresses table, keyed by a
 * column and a value.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** MA3-11: the address book, managed and picked from (user 2101's addresses a2101..a2103 of data/mall-search.json). */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

	/**
	 * Every address row is a child of this one container, so its child count is the number of
	 * addresses shown.
	 */
	private static ViewGroup rows(Activity screen) {
		return (ViewGroup) screen.findViewById(R.id.ship_addrs);
	}

	/**
	 * Matches on the end of the address text, because the shown text starts with the region and
	 * ends with the street. It returns null when no row matches, which lets the waits below poll
	 * until a row appears.
	 */
	private static View row(Activity screen, String detail) {
		ViewGroup rows = rows(screen);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.address)).getText().toString().endsWith(detail)) {
				return rows.getChildAt(i);
			}
		}
		return null;
	}

	// MA3-11: the user's addresses are listed; another becomes the default; one is deleted after the question; picking returns the row.
	@Test
	public void addressBookDefaultDeleteAndPick() throws Exception {
		MallLogin.as("13800021001", "123456");
		SelectAddressActivity book = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		assertTrue(LocalServer.until(() -> rows(book).getChildCount() == 3));
		assertEquals("地址管理", ((TextView) book.findViewById(R.id.title_muddle_text)).getText().toString());
		row(book, "南河沿大街21号").findViewById(R.id.default_addr).performClick();
		// The new default is checked on the server, not on screen: a2102's status turns "1" while
		// the former default a2101 reads "0".
		assertTrue(LocalServer.until(() -> "1".equals(LocalServer.row("addresses", "id", "a2102").optString("status"))));
		assertEquals("0", LocalServer.row("addresses", "id", "a2101").optString("status"));

		row(book, "北河沿大街21号").findViewById(R.id.delete_addr).performClick();
		// The confirming button is found by the id dialog_no, and its text is checked to be 确认
		// before it is clicked.
		TextView confirm = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_no);
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		assertTrue(LocalServer.until(() -> LocalServer.row("addresses", "id", "a2103") == null));
		assertTrue(LocalServer.until(() -> rows(book).getChildCount() == 2));

		// Opened with resource 订单, plus cart, warehouse and current-address extras, the screen
		// works as a picker. Clicking a row's select control sets RESULT_OK and returns that row
		// as JSON in the address extra, here a2101.
		Intent fromOrder = new Intent(RuntimeEnvironment.getApplication(), SelectAddressActivity.class).putExtra("resource", "订单")
				.putExtra("cartDetailArr", "[]").putExtra("wareHouseCode", "WH21").putExtra("addressId", "a2102");
		SelectAddressActivity pick = Robolectric.buildActivity(SelectAddressActivity.class, fromOrder).setup().get();
		assertTrue(LocalServer.until(() -> rows(pick).getChildCount() == 2));
		row(pick, "东华门大街21号").findViewById(R.id.select_oneaddress).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("a2101", new JSONObject(shadowOf(pick).getResultIntent().getStringExtra("address")).optString("id"));
	}

	// MA3-11: an address added from the book (新增地址) reads whole there: its region, then the street the form sends apart;
	// beside the seeded default (user 1503's 丰台北路18号) it is not a second default.
	@Test
	public void addedAddressShowsItsStreet() throws Exception {
		MallLogin.as("13800001503", "123456");
		SelectAddressActivity book = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		// The add button is reached as the last child of the screen's root layout instead of by an
		// id.
		ViewGroup screen = (ViewGroup) ((ViewGroup) book.findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(screen.getChildCount() - 1).performClick();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
		((EditText) add.findViewById(R.id.add_name)).setText("赵六");
		((EditText) add.findViewById(R.id.add_phone)).setText("13800001503");
		add.findViewById(R.id.select_addr).performClick();
		// Submitting the region popup without scrolling keeps its first entries, which the later
		// row text shows as 北京市市辖区东城区.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSubmit).performClick();
		((EditText) add.findViewById(R.id.add_detail)).setText("王府井大街1号");
		add.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> add.isFinishing()));

		SelectAddressActivity again = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		assertTrue(LocalServer.until(() -> row(again, "王府井大街1号") != null));
		assertEquals("北京市市辖区东城区王府井大街1号", ((TextView) row(again, "王府井大街1号").findViewById(R.id.address)).getText().toString());
		// The added address is listed with its default box unticked, while the seeded default
		// keeps its tick.
		assertFalse(((CheckBox) row(again, "王府井大街1号").findViewById(R.id.default_box)).isChecked());
		assertTrue(((CheckBox) row(again, "丰台北路18号").findViewById(R.id.default_box)).isChecked());
	}

	// MA3-11: without a login the server refuses the list and its message is shown.
	@Test
	public void addressBookNeedsLogin() throws Exception {
		LocalServer.start();
		SelectAddressActivity book = Robolectric.buildActivity(SelectAddressActivity.class).setup().get();
		// Without a login the list request is refused. The test waits for the 请重新登录 toast and then
		// checks that no rows were added.
		assertTrue(LocalServer.until(() -> "请重新登录".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		assertEquals(0, rows(book).getChildCount());
	}
}
