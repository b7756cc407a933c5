/*
 * Exercises the customer's collections screen and the stock-notice appointment screen against the
 * local server, with seeded customers who have goods and a store collected, two appointments, or
 * nothing. The collections screen starts on the goods tab and switches to stores through its
 * seller tab, with one list view for both, so tests wait on the row count and on a view that only
 * the store row has. Long presses open a confirmation dialog confirmed through its dialog_no view,
 * after which both the screen and the server's row are checked.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.row;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-24 my collections (Main > CustomerCenterFragment > CustomerCollectionActivity, extra
 * collectionstatus "0"), MA1-23 my stock-notice appointments (CustomerAppointment). Seed:
 * data/mall-product.json (1905 collected two goods and a store; 1904 booked two notices; 1909 none).
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerCollectionJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	private static CustomerCollectionActivity collections() {
		return Robolectric.buildActivity(CustomerCollectionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerCollectionActivity.class).putExtra("collectionstatus", "0"))
				.setup().get();
	}

	// MA1-24: the collected goods (newest first, with stock state), then the stores; rows open the product and the store
	@Test
	public void collectedGoodsAndStores() throws Exception {
		MallLogin.as("13800019005", "123456");
		CustomerCollectionActivity a = collections();
		ListView list = (ListView) a.findViewById(R.id.collection_list);
		// The adapter may still be null right after setup, hence the null check before counting.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		View first = row(list, 0);
		assertEquals("235/45R18 雪地轮胎", text(first, R.id.collection_title));
		// The out-of-stock goods shows its status text, while for goods in stock the status view
		// is hidden rather than left blank.
		assertEquals("无货", text(first, R.id.collection_status));
		View second = row(list, 1);
		assertEquals("19寸旋压轮毂", text(second, R.id.collection_title));
		assertEquals("3", text(second, R.id.collection_count));
		assertEquals("66%", text(second, R.id.collection_evaluate));
		assertEquals(View.GONE, second.findViewById(R.id.collection_status).getVisibility());
		// Clicking the cell opens the detail page with the goods' child item id as a string extra.
		second.findViewById(R.id.one_collection_cell).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("19001", detail.getStringExtra("childItemId"));

		a.findViewById(R.id.collection_seller).performClick();
		// The count alone can't tell store rows from goods rows, so the wait also needs the store
		// row's title view to be present.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 1
				&& row(list, 0).findViewById(R.id.collectionseller_title) != null));
		assertEquals("京南轮胎店", text(row(list, 0), R.id.collectionseller_title));
		row(list, 0).findViewById(R.id.one_collection_seller).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(StoreIndexActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("2", store.getStringExtra("storeId"));
	}

	// MA1-24: a long press deletes a collection on the server
	@Test
	public void longPressDeletesACollection() throws Exception {
		MallLogin.as("13800019005", "123456");
		CustomerCollectionActivity a = collections();
		ListView list = (ListView) a.findViewById(R.id.collection_list);
		// the goods first, as a user sees them: a tap before they came would have them ask for the stores a second time
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		a.findViewById(R.id.collection_seller).performClick();
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& row(list, 0).findViewById(R.id.one_collection_seller) != null));
		row(list, 0).findViewById(R.id.one_collection_seller).performLongClick();
		// The dialog is read as the latest one shown; its dialog_no view carries the confirm text
		// and is the one that deletes, so the text is checked before the click.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除收藏？", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		TextView confirm = (TextView) d.findViewById(R.id.dialog_no);
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		// With the only collected store deleted the empty tip appears; the delete must also have
		// gone over HTTPS and the row must be gone on the server.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.collection_tip).getVisibility() == View.VISIBLE));
		assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
		assertTrue(LocalServer.overHttps("/collect-deleteCollect"));
		assertNull(LocalServer.row("collections", "id", "19053"));
	}

	// MA1-24: nothing collected shows the empty view
	@Test
	public void nothingCollectedShowsTheTip() throws Exception {
		MallLogin.as("13800019009", "123456");
		CustomerCollectionActivity a = collections();
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.collection_tip).getVisibility() == View.VISIBLE));
	}

	// MA1-23: the appointments with the product's name and price; a long press deletes one on the server
	@Test
	public void appointmentsListedAndDeleted() throws Exception {
		MallLogin.as("13800019004", "123456");
		CustomerAppointment a = Robolectric.buildActivity(CustomerAppointment.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.appointment_list);
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("235/45R18 雪地轮胎", text(row(list, 0), R.id.appointment_title));
		// The price carries a currency sign and two decimals.
		assertEquals("¥880.00", text(row(list, 0), R.id.appointment_price));
		assertEquals("215/55R17 舒适轮胎", text(row(list, 1), R.id.appointment_title));
		// Here the long press is on the row itself rather than a child view; confirming leaves one
		// row and removes the first appointment's notice row on the server.
		row(list, 0).performLongClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除预约？", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
		d.findViewById(R.id.dialog_no).performClick();
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 1));
		assertNull(LocalServer.row("notifies", "notifyId", "N19041"));
	}

	// MA1-23: no appointments shows the empty view
	@Test
	public void noAppointmentsShowsTheTip() throws Exception {
		MallLogin.as("13800019009", "123456");
		CustomerAppointment a = Robolectric.buildActivity(CustomerAppointment.class).setup().get();
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.appointment_tip).getVisibility() == View.VISIBLE));
	}
}
