/*
 * Drives the main screen's sort tab under Robolectric against the local test server, and checks
 * what each category choice shows and which screen each tap starts. Every test begins from the
 * state the setup method builds: server started, main activity set up, the tab tapped, the main
 * looper idled, and the first-category list confirmed at five rows. Tests then tap rows or header
 * views and read started intents through a helper that drains the queue and keeps only the newest
 * one. Teardown calls LocalServer.settled before pausing, stopping and destroying the activity.
 */
package com.ralsazo.chebymall.fragment;

import static com.ralsazo.testsupport.LocalServer.run;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.AdvancedSearchActivity;
import com.ralsazo.chebymall.activity.ByHubTyreActivity;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.SelectCarTypeActivity;
import com.ralsazo.testsupport.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sort tab (SortFragment): Main > 分类. */
@RunWith(RobolectricTestRunner.class)
public class SortJobsTest {

	/**
	 * Kept so teardown can walk the same activity through pause, stop and destroy.
	 */
	private ActivityController<MainActivity> main;
	private MainActivity a;
	/**
	 * The first-category list, looked up once in setup and shared by every test that taps or reads
	 * its rows.
	 */
	private ListView firsts;

	@Before
	public void openSortTab() throws Exception {
		// The server is started before the activity is built, so it is already running for any
		// request made during setup.
		LocalServer.start();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		a = main.get();
		// The tab is switched by clicking the view itself, the way a user would.
		a.findViewById(R.id.fenlei).performClick();
		// Runs the tasks queued on the main looper, so the tab's views exist before the list is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		firsts = (ListView) a.findViewById(R.id.classify_first);
		// Five rows, one for each first category the local server returns; tests index rows 0 to 4
		// on this basis.
		assertTrue(run(() -> firsts.getChildCount() == 5));
	}

	@After
	public void close() throws Exception {
		LocalServer.settled();
		main.pause().stop().destroy();
	}

	/**
	 * Drains the started-activity queue and returns the last intent, or null if nothing was
	 * started. Tests call it once before a tap to discard older intents, so the next call returns
	 * only what that tap started.
	 */
	private Intent started() {
		Intent last = null;
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			last = i;
		}
		return last;
	}

	// MC-12: the first categories list in the server's order, the first one chosen
	@Test
	public void firstCategoriesListWithTheFirstChosen() throws Exception {
		assertEquals("轮毂", text(firsts.getChildAt(0), R.id.firstname));
		assertEquals("改装件", text(firsts.getChildAt(4), R.id.firstname));
		// The id column holds the server id, so the third row reads "3".
		assertEquals("3", text(firsts.getChildAt(2), R.id.firstid));
		// Choosing the first row on load is seen through the header, which shows its name.
		assertEquals("轮毂", ((TextView) a.findViewById(R.id.classify_headname)).getText().toString());
	}

	// MC-13: a hub or tyre category shows its best sellers two a row; a picture opens the goods
	@Test
	public void hotGoodsOfHubsAndTyresShowAndOpen() throws Exception {
		LinearLayout hubs = (LinearLayout) a.findViewById(R.id.hot_sales_classify);
		// Three rows of best sellers, each row holding two goods.
		assertTrue(run(() -> hubs.getChildCount() == 3));
		View row = hubs.getChildAt(0);
		assertEquals("17寸铝合金轮毂", text(row, R.id.classify_sales_title));
		assertEquals("¥899.00", text(row, R.id.classify_sales_price));
		assertEquals("库存:4", text(row, R.id.classify_inventoryAmount1));
		// The loading layout is hidden once the goods have arrived.
		assertEquals(View.GONE, a.findViewById(R.id.sort_loading_layout).getVisibility());
		// Clears intents queued earlier, so the next call holds only the picture tap's intent.
		started();
		row.findViewById(R.id.classify_sales_pic1).performClick();
		Intent detail = started();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		// The goods id travels as a string extra, not a number.
		assertEquals("20002", detail.getStringExtra("childItemId"));

		// The second category (tyres) fills its own panel, and the hub panel is hidden instead of
		// emptied.
		firsts.getChildAt(1).performClick();
		LinearLayout tyres = (LinearLayout) a.findViewById(R.id.hottyre_sales_classify);
		assertTrue(run(() -> tyres.getChildCount() == 3));
		assertEquals(View.GONE, hubs.getVisibility());
		assertEquals("205/55R16 静音轮胎", text(tyres.getChildAt(0), R.id.classify_sales_title));
		assertEquals("轮胎", ((TextView) a.findViewById(R.id.classify_headname)).getText().toString());
	}

	// MC-14: another category shows its second categories; one opens the goods list with both ids and its name
	@Test
	public void otherCategoriesShowTheirSubCategories() throws Exception {
		// The third category (id 3) is neither hubs nor tyres, so its second categories fill a
		// grid.
		firsts.getChildAt(2).performClick();
		GridView grid = (GridView) a.findViewById(R.id.third_sales);
		assertTrue(run(() -> grid.getChildCount() == 3));
		// classify_change2 is the panel holding the grid; it is shown in place of the hot goods
		// panel.
		assertEquals(View.VISIBLE, a.findViewById(R.id.classify_change2).getVisibility());
		assertEquals("车载香水", text(grid.getChildAt(2), R.id.grid_name));
		started();
		// The first cell's view carries the first id from the chosen category, the cell's own
		// second id and its name.
		grid.getChildAt(0).findViewById(R.id.classify_all).performClick();
		Intent list = started();
		assertEquals(ByHubTyreActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("3", list.getStringExtra("firstid"));
		assertEquals("31", list.getStringExtra("secondid"));
		assertEquals("座垫", list.getStringExtra("ThirdName"));
	}

	// MC-14: a category without second categories (status 1) falls back to the hot goods panel
	@Test
	public void aCategoryWithoutSubCategoriesShowsHotGoods() throws Exception {
		firsts.getChildAt(4).performClick();
		// a measure pass may inflate the first row anew; the tapped category stays chosen
		firsts.getAdapter().getView(0, null, firsts);
		// The fallback reuses the tyre hot goods panel, not the hub one.
		LinearLayout tyres = (LinearLayout) a.findViewById(R.id.hottyre_sales_classify);
		assertTrue(run(() -> tyres.getChildCount() == 3));
		assertEquals("改装件", ((TextView) a.findViewById(R.id.classify_headname)).getText().toString());
		// The two panels swap: classify_change is shown and the sub-category panel is hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.classify_change).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.classify_change2).getVisibility());
	}

	// MC-15: the header: the car picker and "show all" with the chosen first category, the advanced search
	@Test
	public void headerEntriesOpenTheirScreens() throws Exception {
		// Choosing the second category first means both header entries should carry "2".
		firsts.getChildAt(1).performClick();
		started();
		a.findViewById(R.id.classify_chexifind).performClick();
		Intent car = started();
		assertEquals(SelectCarTypeActivity.class.getName(), car.getComponent().getClassName());
		assertEquals("2", car.getStringExtra("firstid"));
		// "Show all" opens the goods list with the same first id as the car picker.
		a.findViewById(R.id.classify_showall).performClick();
		Intent all = started();
		assertEquals(ByHubTyreActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("2", all.getStringExtra("firstid"));
		// After switching to the third category, "show all" follows the new choice and sends "3".
		firsts.getChildAt(2).performClick();
		a.findViewById(R.id.classify_showall).performClick();
		assertEquals("3", started().getStringExtra("firstid"));
		a.findViewById(R.id.classify_topsearch).performClick();
		assertEquals(AdvancedSearchActivity.class.getName(), started().getComponent().getClassName());
	}
}
