/*
 * Exercises the review flow under Robolectric against a local server. It covers the lists of
 * orders to review and already reviewed, a good's review with and without a picture, a store
 * order's review, and a good's reviews filtered by grade. Each test logs in where it needs to,
 * builds the screen, waits with LocalServer.until for the asynchronous load, then reads the bound
 * rows through the shared helpers reviewList, orderRows and good. Server-side results are checked
 * with LocalServer.row and LocalServer.overHttps, so the server must already be running when each
 * test begins.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.muiselimg.activity.ImageSelectActivity;
import com.ralsazo.muiselimg.utils.ToolUtils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The orders to review, reviewing a good and a store order, and a good's reviews. */
@RunWith(RobolectricTestRunner.class)
public class EvaluateJobsTest {

	/**
	 * Every screen here loads its data from the local server, so the server is started before each
	 * test.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/** The review list as the me tab's 评价晒单 opens it (no extras), once its first page is in. */
	private static ActivityController<EvaluateListActivity> reviewList() throws Exception {
		// setup drives the activity through create, start and resume, so the first page request
		// goes out inside this call; the intent carries no extras.
		ActivityController<EvaluateListActivity> c = Robolectric.buildActivity(EvaluateListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EvaluateListActivity.class)).setup();
		EvaluateListActivity a = c.get();
		// The loading layout turning GONE marks the first page as bound; the assertion fails the
		// test if until gives up, instead of letting it go on with an empty list.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.evaluate_loading_layout).getVisibility() == View.GONE));
		return c;
	}

	/** The order rows the list shows, bound as the list binds them. */
	private static View[] orderRows(EvaluateListActivity a) {
		// The pull-to-refresh wrapper holds the real ListView, whose adapter also counts its
		// header and footer views.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.evaluates_integral)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		// Only order rows are counted: an adapter count of 4 with one header and one footer gives
		// n = 2. A null adapter, before anything is bound, gives no rows.
		int n = adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		View[] rows = new View[n];
		for (int i = 0; i < n; i++) {
			// Each row is bound afresh with a null convertView at its adapter position, shifted
			// past the headers, so it reflects the current data and not a recycled view.
			rows[i] = adapter.getView(i + list.getHeaderViewsCount(), null, list);
		}
		return rows;
	}

	/** The good rows of an order row. */
	private static View good(View orderRow, int i) {
		// Each order row holds its own nested list of goods, and index i is passed to that list's
		// adapter as it is.
		ListView goods = (ListView) orderRow.findViewById(R.id.evaluate_chitem_list);
		return goods.getAdapter().getView(i, null, goods);
	}

	// MA2-30: the done orders still to review, newest first, with their goods; the other tab the reviewed ones
	@Test
	public void reviewListShowsOrdersToReviewAndReviewed() throws Exception {
		// The login comes before the list is built because the list fetches the logged-in
		// customer's orders.
		MallLogin.as("13800020004", "123456");
		EvaluateListActivity a = reviewList().get();
		View[] rows = orderRows(a);
		// Two orders are still to review, and the newer one comes first.
		assertEquals(2, rows.length);
		assertEquals("M2004B", text(rows[0], R.id.evaluate_ordernum));
		assertEquals("M2004A", text(rows[1], R.id.evaluate_ordernum));
		// An order whose store is not yet reviewed shows the store-review button label.
		assertEquals("评价订单", text(rows[1], R.id.evaluate_order));
		assertEquals(2, ((ListView) rows[1].findViewById(R.id.evaluate_chitem_list)).getAdapter().getCount());
		View mat = good(rows[1], 1);
		assertEquals("四季通用亚麻座垫", text(mat, R.id.evaluate_item_info));
		assertEquals("商品评价", text(mat, R.id.evaluate_itembtn));
		// Switching to the reviewed tab starts a new load, so the test waits for the row count to
		// change to one instead of reading at once.
		a.findViewById(R.id.yet_tab).performClick();
		assertTrue(LocalServer.until(() -> orderRows(a).length == 1));
		assertEquals("M2004C", text(orderRows(a)[0], R.id.evaluate_ordernum));
		assertEquals("已评价", text(orderRows(a)[0], R.id.evaluate_order));
	}

	// MA2-31: a good is reviewed from the list: too short a text is refused, then it is stored, marked and shown in the good's reviews
	@Test
	public void reviewOfAGoodIsStoredAndShownInItsReviews() throws Exception {
		MallLogin.as("13800020007", "123456");
		ActivityController<EvaluateListActivity> list = reviewList();
		View row = orderRows(list.get())[0];
		// The first good's button in the first order row starts the review screen, and the started
		// intent carries the order number and the child item id.
		good(row, 0).findViewById(R.id.evaluate_itembtn).performClick();
		Intent open = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(EvaluateActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("M2007A", open.getStringExtra("orderId"));
		assertEquals("20401", open.getStringExtra("chitemid"));
		// The review screen is built from the very intent the list started, so it gets the same
		// extras.
		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class, open).setup().get();
		((RatingBar) e.findViewById(R.id.ratingbar)).setRating(4);
		((EditText) e.findViewById(R.id.evaluate_content)).setText("很好用");
		// This first submit uses a text shorter than the ten-character minimum; a toast refuses
		// it.
		e.findViewById(R.id.evaluateitem_confirm).performClick();
		assertEquals("您评价的内容简洁或繁多,最少10个字", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.evaluate_content)).setText("机油品质很好，发动机噪音小了很多");
		e.findViewById(R.id.evaluateitem_confirm).performClick();
		// The screen finishes only after the submit has gone through, and overHttps then confirms
		// the call used HTTPS.
		assertTrue(LocalServer.until(e::isFinishing));
		assertTrue(LocalServer.overHttps("/appDetail/AppDetailPage!insertEvaluateNew"));
		// The stored review is looked up by order number; the rating of 4 set on the bar comes
		// back as the integer grade 4.
		JSONObject stored = LocalServer.row("evaluations", "orderNum", "M2007A");
		assertEquals("20401", stored.getString("chitemid"));
		assertEquals(4, stored.getInt("evaluateGrade"));
		// The test relies on a pause and resume of the list to refresh the rows, so the good's
		// button then reads as reviewed.
		list.pause().resume();
		assertEquals("已评价", text(good(orderRows(list.get())[0], 0), R.id.evaluate_itembtn));

		// The good's review page is opened by item id; its entries are added as children of a
		// LinearLayout once loaded, hence the wait below.
		DetailPageEvaluateActivity reviews = Robolectric.buildActivity(DetailPageEvaluateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailPageEvaluateActivity.class).putExtra("itemId", "20401")).setup().get();
		LinearLayout items = (LinearLayout) reviews.findViewById(R.id.ll_eva_items);
		assertTrue(LocalServer.until(() -> items.getChildCount() > 0));
		assertEquals("机油品质很好，发动机噪音小了很多", text(items.getChildAt(0), R.id.evaluateContent));
		assertEquals("冯晒单", text(items.getChildAt(0), R.id.nickName));
	}

	// MA2-32: the store of an order is reviewed from the list; the order then leaves the list to review, and the store page's 物流评分 reads the review
	@Test
	public void reviewOfAStoreOrderTakesItOffTheList() throws Exception {
		MallLogin.as("13800020008", "123456");
		ActivityController<EvaluateListActivity> list = reviewList();
		View row = orderRows(list.get())[0];
		// The order-level button starts the store review screen rather than a good's review
		// screen.
		row.findViewById(R.id.evaluate_order).performClick();
		Intent open = shadowOf(list.get()).getNextStartedActivity();
		assertEquals(EvaluateOrderActivity.class.getName(), open.getComponent().getClassName());
		EvaluateOrderActivity e = Robolectric.buildActivity(EvaluateOrderActivity.class, open).setup().get();
		// The order number is looked up anywhere under the content view.
		assertEquals("M2008A", text(e.findViewById(android.R.id.content), R.id.evaluate_ordernum));
		((RatingBar) e.findViewById(R.id.ratingbar)).setRating(5);
		((RatingBar) e.findViewById(R.id.ratingbar2)).setRating(3);
		// The ratings are 5 and 3, and the checks below show that the second bar's value is the
		// one stored as the logistics grade.
		e.findViewById(R.id.evaluateitem_confirm).performClick();
		assertTrue(LocalServer.until(e::isFinishing));
		assertEquals("订单评价成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(LocalServer.overHttps("/AppDetailPage!insertAllStoreEvaluate"));
		JSONObject order = LocalServer.row("orders", "orderNum", "M2008A");
		assertEquals("1", order.getString("isStoreEvaluate"));
		assertEquals("3", order.getString("logisticsGrade"));
		// A fresh list is built here rather than resumed; the order just reviewed no longer
		// appears, so the list is empty and the no-data layout shows.
		EvaluateListActivity again = reviewList().get();
		assertEquals(0, orderRows(again).length);
		assertEquals(View.VISIBLE, again.findViewById(R.id.evaluate_nodata_layout).getVisibility());
		StoreIndexActivity store = Robolectric.buildActivity(StoreIndexActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), StoreIndexActivity.class).putExtra("storeId", "1")).setup().get();
		// The store page shows the stored logistics grade of 3 with one decimal; the wait covers
		// its asynchronous load.
		assertTrue(LocalServer.until(() -> "3.0".equals(text(store, R.id.wuliu))));
	}

	// MA2-33: a good's reviews with the counts per grade; the tabs filter them
	@Test
	public void productReviewsShowCountsAndFilter() throws Exception {
		// No login is done: a good's reviews are read without one.
		DetailPageEvaluateActivity a = Robolectric.buildActivity(DetailPageEvaluateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailPageEvaluateActivity.class).putExtra("itemId", "20402")).setup().get();
		LinearLayout items = (LinearLayout) a.findViewById(R.id.ll_eva_items);
		// The test waits for all three reviews; each tab label joins its grade name with a count.
		assertTrue(LocalServer.until(() -> items.getChildCount() == 3));
		assertEquals("全部3", text(a.findViewById(android.R.id.content), R.id.tv_all));
		assertEquals("好评1", text(a.findViewById(android.R.id.content), R.id.tv_good));
		assertEquals("差评1", text(a.findViewById(android.R.id.content), R.id.tv_bad));
		assertEquals("有图1", text(a.findViewById(android.R.id.content), R.id.tv_image));
		assertEquals("王师傅", text(items.getChildAt(0), R.id.nickName));
		// Tapping a filter tab reloads the entries, and the condition checks both count and
		// content because the old children can still be present for a moment.
		a.findViewById(R.id.tv_bad).performClick();
		assertTrue(LocalServer.until(() -> items.getChildCount() == 1
				&& "发货太慢了，等了一个星期".equals(text(items.getChildAt(0), R.id.evaluateContent))));
		a.findViewById(R.id.tv_image).performClick();
		assertTrue(LocalServer.until(() -> items.getChildCount() == 1 && "老张".equals(text(items.getChildAt(0), R.id.nickName))));
		// The review with a picture still carries its grade view.
		assertFalse(items.getChildAt(0).findViewById(R.id.evaluateGrade) == null);
	}

	// MA2-31: a review with a picture from the gallery goes up as a form with the file; the picture is in the good's reviews
	@Test
	public void reviewWithAPictureUploadsIt() throws Exception {
		MallLogin.as("13800020007", "123456");
		EvaluateActivity e = Robolectric.buildActivity(EvaluateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EvaluateActivity.class).putExtra("orderId", "M2007B")
						.putExtra("itemid", "20403").putExtra("chitemid", "20403").putExtra("nickname", "冯晒单")).setup().get();
		// Tapping the first picture slot starts the gallery picker for a result.
		e.findViewById(R.id.img1).performClick();
		Intent gallery = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals(ImageSelectActivity.class.getName(), gallery.getComponent().getClassName());
		// A real 40 by 40 PNG is written to the cache dir, so the upload has an actual file to
		// send.
		File picture = new File(e.getCacheDir(), "wheel.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picked path is handed back under ToolUtils.key, as the picker's result would be, and
		// the slot's delete button then shows.
		shadowOf(e).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra(ToolUtils.key, picture.getPath()));
		assertEquals(View.VISIBLE, e.findViewById(R.id.del1).getVisibility());
		((EditText) e.findViewById(R.id.evaluate_content)).setText("轮毂做工精细，装车效果很好看");
		e.findViewById(R.id.evaluateitem_confirm).performClick();
		assertTrue(LocalServer.until(e::isFinishing));
		// The picture review goes to the same endpoint as a text-only review.
		assertTrue(LocalServer.overHttps("/appDetail/AppDetailPage!insertEvaluateNew"));
		JSONObject stored = LocalServer.row("evaluations", "orderNum", "M2007B");
		// The stored image id ends with the uploaded part name at index 0 and the png extension.
		assertTrue(stored.getString("imageId").endsWith("fileList0.png"));
		// The type extra set to image opens the reviews already filtered to those that have
		// pictures.
		DetailPageEvaluateActivity reviews = Robolectric.buildActivity(DetailPageEvaluateActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailPageEvaluateActivity.class).putExtra("itemId", "20403")
						.putExtra("type", "image")).setup().get();
		LinearLayout items = (LinearLayout) reviews.findViewById(R.id.ll_eva_items);
		assertTrue(LocalServer.until(() -> items.getChildCount() == 1));
		assertEquals("轮毂做工精细，装车效果很好看", text(items.getChildAt(0), R.id.evaluateContent));
	}
}
