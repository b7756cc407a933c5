/*
 * Robolectric tests for two list screens: the coupon picker, which gets its Coupon list through
 * the starting intent, and the browsing-history screen, which reads rows that HistoryDao has
 * stored. Each test builds the activity, reads rows through Screens.row, taps a row, and checks
 * what the activity returns or starts. History rows are written before the history activity is set
 * up, so the list it builds at creation already holds them.
 */
package com.ralsazo.chebymall.adapter;

import static com.ralsazo.testsupport.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.BrowsingHistoryActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.SubCouponActivity;
import com.ralsazo.chebymall.model.Coupon;
import com.ralsazo.chebymall.model.HistoryDao;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** MC-31 browsing history rows, MC-33 coupon rows. */
@RunWith(RobolectricTestRunner.class)
public class CouponAndHistoryRowsJobsTest {

	// MC-33: the shop's coupons are listed with their kind; a tapped row gives its id back to the caller
	@Test
	public void tappedCouponRowGivesItsIdBackToTheCart() {
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		// The two coupons are of different kinds. The "satisfy" one is expected to show "减". The
		// "discount" one is expected to show "折" and its value 0.8 as "8.0", ten times the stored
		// ratio.
		coupons.add(new Coupon("71", "200", "5", "2016-03-01", "轮毂满减券", "30", "satisfy", "2016-12-31"));
		coupons.add(new Coupon("72", "100", "5", "2016-03-01", "轮胎折扣券", "0.8", "discount", "2016-10-01"));
		// The screen gets its coupons only from this "couponlist" extra, so the list must be on
		// the intent before buildActivity runs.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCouponActivity.class)
				.putExtra("couponlist", coupons);
		ActivityController<SubCouponActivity> c = Robolectric.buildActivity(SubCouponActivity.class, intent).setup();
		ListView list = (ListView) c.get().findViewById(R.id.lv_coupon_detail);
		View second = row(list, 1);
		assertEquals("轮毂满减券", ((TextView) row(list, 0).findViewById(R.id.coupon_type)).getText().toString());
		assertEquals("减", ((TextView) row(list, 0).findViewById(R.id.coupon_discount)).getText().toString());
		assertEquals("8.0", ((TextView) second.findViewById(R.id.coupon_price)).getText().toString());
		assertEquals("折", ((TextView) second.findViewById(R.id.coupon_discount)).getText().toString());
		assertEquals("· 有效期至2016-10-01", ((TextView) second.findViewById(R.id.coupon_date)).getText().toString());

		// The click goes to the coupon_bkg view inside the row, not to the row itself, so the test
		// expects the selection listener on that inner view.
		second.findViewById(R.id.coupon_bkg).performClick();
		assertTrue(c.get().isFinishing());
		// The id travels back with result code 0, the value of Activity.RESULT_CANCELED, and the
		// test pins that code as the one the screen sets.
		assertEquals(0, shadowOf(c.get()).getResultCode());
		assertEquals("72", shadowOf(c.get()).getResultIntent().getStringExtra("id"));
	}

	/**
	 * Stores one product view with a picture address built from the id, an empty subtitle and
	 * sales "1". A repeated id exercises how the store treats a product seen twice.
	 */
	private static void visit(String id, String title, String price) throws Exception {
		// DetailPageActivity stores each product it shows this way
		new HistoryDao(RuntimeEnvironment.getApplication(), new JSONObject().put("productId", id).put("title", title)
				.put("price", price).put("imageUrl", "http://img.example/product/" + id + ".png")
				.put("subtitle", "").put("sales", "1")).addHistory();
	}

	// MC-31: the last six products seen, newest first; a row opens its product, a long press deletes it
	@Test
	public void historyKeepsTheLastSixNewestFirstAndDeletesOnLongPress() throws Exception {
		// Seven visits give ids 30001 to 30007, titles 商品1 to 商品7 and prices such as "300.00" for
		// i = 3, written oldest first.
		for (int i = 1; i <= 7; i++) {
			visit("3000" + i, "商品" + i, i + "00.00");
		}
		// After the revisit the expected order is 商品3, 7, 6, 5, 4, 2. 商品1, the oldest, drops out
		// because only six are kept.
		visit("30003", "商品3", "300.00"); // seen again: moves to the front, no second row
		ActivityController<BrowsingHistoryActivity> c = Robolectric.buildActivity(BrowsingHistoryActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.listview_history);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("商品3", ((TextView) row(list, 0).findViewById(R.id.collection_title)).getText().toString());
		assertEquals("商品7", ((TextView) row(list, 1).findViewById(R.id.collection_title)).getText().toString());
		assertEquals("商品2", ((TextView) row(list, 5).findViewById(R.id.collection_title)).getText().toString());

		// Row 1 is 商品7 at this point, so the detail screen must receive childItemId 30007.
		row(list, 1).performClick();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("30007", next.getStringExtra("childItemId"));

		// The confirm button of the delete dialog is the view with id dialog_no, labelled 确认.
		// Deleting 商品7 shifts 商品6 up into row 1.
		row(list, 1).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除记录？", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		TextView confirm = (TextView) dialog.findViewById(R.id.dialog_no);
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("商品6", ((TextView) row(list, 1).findViewById(R.id.collection_title)).getText().toString());
		// Reading the store again through a fresh HistoryDao shows that the delete reached the
		// saved history, not only the adapter.
		assertEquals(5, new HistoryDao(c.get()).getAll().size());
	}
}
