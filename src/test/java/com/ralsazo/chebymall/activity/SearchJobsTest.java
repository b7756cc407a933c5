/*
 * Robolectric tests for the search entry screen and for the goods, category, shop and car result
 * screens, each started by an intent that carries the keyword as "searchKeyword". Results load
 * asynchronously from LocalServer, so assertions poll with LocalServer.until and read rows through
 * shown, which binds every adapter row into one reused cell and collects a single TextView's text.
 * Navigation is mostly checked through the intent a screen starts next; where a follow-on screen
 * matters, it is built from that intent. The main looper is idled after each test so pending
 * frames run before the app is torn down.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * MA3-04 search entry and history, MA3-05 goods found with sort and filter, MA3-06 a category's
 * goods, MA3-07 shops, MA3-08 cars. The goods searched are data/mall-search.json's: 21001..21004
 * (车衣 and 贴膜).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	@Before
	public void start() {
		// Every result screen here fetches its rows from LocalServer, so it must be running before
		// each test.
		LocalServer.start();
	}

	private static Intent intent(Class<?> screen, String keyword) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("searchKeyword", keyword);
	}

	/** The texts that the result grid's rows show in the view with the id, each row bound into the last one's cell as a scrolled grid reuses it. */
	private static List<String> shown(View screen, int rowText) {
		// Every result screen uses the same list_search grid id, so this helper serves goods,
		// shops and cars alike.
		GridView grid = (GridView) screen.findViewById(R.id.list_search);
		List<String> texts = new ArrayList<String>();
		Adapter adapter = grid.getAdapter();
		// One cell is carried through the loop and passed back as convertView, just as a scrolled
		// grid recycles it. An adapter that does not reset a field therefore shows the previous
		// row's text, and the size check in firstCategoriesAndNothingFound relies on seeing ""
		// there.
		View cell = null;
		// A grid with no adapter yet gives an empty list, so the polling in until simply keeps
		// waiting.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			cell = adapter.getView(i, cell, grid);
			texts.add(((TextView) cell.findViewById(rowText)).getText().toString());
		}
		return texts;
	}

	private static View root(android.app.Activity a) {
		// The decor view covers the whole window, so findViewById also reaches views outside the
		// content layout.
		return a.getWindow().getDecorView();
	}

	/** Lets the last screen's pending frame run while this test's app is still there. */
	@After
	public void settle() {
		// Runs the main looper's queued tasks, such as a pending frame, before Robolectric tears
		// down this test's application.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// MA3-04: a typed keyword opens the goods found and is kept in the history; a history row and the shop type open their screens.
	@Test
	public void keywordIsSearchedAndKeptInHistory() throws Exception {
		// Clearing the stored history first makes the empty-history view show and fixes the count
		// checked later at two.
		RuntimeEnvironment.getApplication().getSharedPreferences("listKeyword", 0).edit().clear().commit();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		assertEquals(View.VISIBLE, search.findViewById(R.id.emptyHistory).getVisibility());
		EditText box = (EditText) search.findViewById(R.id.txtSearch);
		box.setText("车衣");
		LocalServer.noQuickTap();
		// Sends the keyboard's search action to the box, which starts the search without a button
		// tap.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchShowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("车衣", next.getStringExtra("searchKeyword"));
		// For a pasted link, the search runs on the link's id parameter, here C21001, but the
		// history keeps the whole link, as the history checks below show.
		box.setText("http://m.example/item.html?id=C21001&from=share");
		LocalServer.noQuickTap();
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("C21001", shadowOf(search).getNextStartedActivity().getStringExtra("searchKeyword"));
		// Destroying the first screen before building a second one shows that the history outlives
		// the screen; it is listed newest first.
		controller.pause().stop().destroy();

		SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView history = (ListView) again.findViewById(R.id.searchHistory);
		assertEquals(2, history.getCount());
		assertEquals("http://m.example/item.html?id=C21001&from=share", history.getItemAtPosition(0));
		assertEquals("车衣", history.getItemAtPosition(1));
		again.findViewById(R.id.select_type).performClick();
		ViewGroup pop = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup's second child switches the search type to shops, and the label shows that
		// type.
		pop.getChildAt(1).performClick();
		assertEquals("店铺", text(again, R.id.select_type));
		// The ListView has no child views until they are populated, and performItemClick needs the
		// row's view; position 1 is the older entry, so it searches with the shop type now chosen.
		shadowOf(history).populateItems();
		LocalServer.noQuickTap();
		history.performItemClick(history.getChildAt(1), 1, 1);
		Intent shops = shadowOf(again).getNextStartedActivity();
		assertEquals(SearchShopShowActivity.class.getName(), shops.getComponent().getClassName());
		assertEquals("车衣", shops.getStringExtra("searchKeyword"));

		// Clearing empties the list and brings back the empty-history view.
		again.onClickClearHistory(null);
		assertEquals(0, history.getCount());
		assertEquals(View.VISIBLE, again.findViewById(R.id.emptyHistory).getVisibility());
	}

	// MA3-05: goods of two second categories offer both; sorting by price reorders them; a category tap opens its own results.
	@Test
	public void goodsFoundAreSortedAndSplitByCategory() throws Exception {
		SearchShowActivity found = Robolectric.buildActivity(SearchShowActivity.class, intent(SearchShowActivity.class, "车衣")).setup().get();
		// This keyword finds three goods in two second categories, and the two category slots are
		// filled from them.
		assertTrue(LocalServer.until(() -> shown(root(found), R.id.hub_select_name).size() == 3));
		assertEquals("全车车衣", text(found, R.id.seconditem1));
		assertEquals("半身车衣", text(found, R.id.seconditem2));
		found.findViewById(R.id.first_sort_price).performClick();
		// After a price sort and a sales sort, each order is awaited as a whole list, since the
		// rows arrive after the tap.
		assertTrue(LocalServer.until(() -> shown(root(found), R.id.hub_select_name)
				.equals(List.of("防晒车衣 半身款", "防雨车衣 全车款", "防晒车衣 全车款"))));
		found.findViewById(R.id.first_sort_xiaoliang).performClick();
		assertTrue(LocalServer.until(() -> shown(root(found), R.id.hub_select_name)
				.equals(List.of("防雨车衣 全车款", "防晒车衣 全车款", "防晒车衣 半身款"))));

		found.findViewById(R.id.seconditem2).performClick();
		Intent second = shadowOf(found).getNextStartedActivity();
		// The category id is sent as first and second category joined with a slash.
		assertEquals("2101/2112", second.getStringExtra("categoryid"));
		assertEquals("车衣", second.getStringExtra("searchKeyword"));
		SearchShowSecondActivity half = Robolectric.buildActivity(SearchShowSecondActivity.class, second).setup().get();
		// The category screen built from that intent lists only the half-body good.
		assertTrue(LocalServer.until(() -> shown(root(half), R.id.hub_select_name).equals(List.of("防晒车衣 半身款"))));
		assertEquals("搜索结果", text(half, R.id.show_head_title));
	}

	// MA3-05: goods of one category offer its brands; ticking one brand leaves its goods only.
	@Test
	public void brandFilterNarrowsTheGoods() throws Exception {
		SearchShowActivity found = Robolectric.buildActivity(SearchShowActivity.class, intent(SearchShowActivity.class, "全车款")).setup().get();
		assertTrue(LocalServer.until(() -> shown(root(found), R.id.hub_select_name).size() == 2));
		ViewGroup brands = (ViewGroup) found.findViewById(R.id.thirdseries);
		// Two brand boxes are shown for this search; ticking the second and pressing OK keeps only
		// that brand's good.
		assertEquals(2, brands.getChildCount());
		assertEquals("途安", ((CheckBox) brands.getChildAt(1)).getText().toString());
		((CheckBox) brands.getChildAt(1)).setChecked(true);
		found.findViewById(R.id.okbutton).performClick();
		assertTrue(LocalServer.until(() -> shown(root(found), R.id.hub_select_name).equals(List.of("防雨车衣 全车款"))));
	}

	// MA3-05: goods of several first categories name each; a reused cell shows no other good's size; words that find nothing show the recommended goods.
	@Test
	public void firstCategoriesAndNothingFound() throws Exception {
		SearchShowActivity found = Robolectric.buildActivity(SearchShowActivity.class, intent(SearchShowActivity.class, "防晒")).setup().get();
		assertTrue(LocalServer.until(() -> shown(root(found), R.id.hub_select_name).size() == 3));
		// When the goods span several first categories, the slots name the first categories
		// instead.
		assertEquals("车衣", text(found, R.id.seconditem1));
		assertEquals("贴膜", text(found, R.id.seconditem2));
		found.findViewById(R.id.first_sort_price).performClick();
		// The third row after the price sort has no size, and its reused cell must show "" rather
		// than the previous row's text.
		assertTrue(LocalServer.until(() -> shown(root(found), R.id.hub_select_show_pcd).equals(List.of("尺寸:M", "尺寸:L", ""))));
		found.findViewById(R.id.seconditem2).performClick();
		// A first-category tap sends its id with an empty second part after the slash.
		assertEquals("2102/", shadowOf(found).getNextStartedActivity().getStringExtra("categoryid"));

		SearchShowActivity none = Robolectric.buildActivity(SearchShowActivity.class, intent(SearchShowActivity.class, "无此商品xyz")).setup().get();
		// A keyword with no matches switches the title and toasts, and recommended goods fill the
		// grid instead.
		assertTrue(LocalServer.until(() -> "推荐商品".equals(text(none, R.id.show_head_title))));
		assertEquals("暂无搜索结果,为您展示推荐商品", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(root(none), R.id.hub_select_name).size() > 0);
	}

	// MA3-06: a category's results screen shows its goods only, under the words sent.
	@Test
	public void categoryResultsShowItsGoods() throws Exception {
		// The category id is passed directly, so this screen is tested without going through a
		// results screen.
		Intent intent = intent(SearchShowSecondActivity.class, "防晒").putExtra("categoryid", "2101/");
		SearchShowSecondActivity screen = Robolectric.buildActivity(SearchShowSecondActivity.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> shown(root(screen), R.id.hub_select_name)
				.equals(List.of("防晒车衣 全车款", "防晒车衣 半身款"))));
		// Only one brand box is offered for these two goods.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.thirdseries)).getChildCount());
	}

	// MA3-07: shops are found by name; a row opens the store's page.
	@Test
	public void shopsFoundOpenTheirPage() throws Exception {
		SearchShopShowActivity shops = Robolectric.buildActivity(SearchShopShowActivity.class, intent(SearchShopShowActivity.class, "车衣")).setup().get();
		assertTrue(LocalServer.until(() -> shown(root(shops), R.id.show_store_name).equals(List.of("车衣专营店", "车衣贴膜工坊"))));
		GridView grid = (GridView) shops.findViewById(R.id.list_search);
		// A fresh cell is bound from row 0, with no convertView, so its click listener belongs to
		// that row when the store item is tapped.
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("共3产品", ((TextView) first.findViewById(R.id.show_store_num)).getText().toString());
		first.findViewById(R.id.show_store_item).performClick();
		Intent next = shadowOf(shops).getNextStartedActivity();
		assertEquals(StoreIndexActivity.class.getName(), next.getComponent().getClassName());
		// The store id is passed to the store page as a string extra.
		assertEquals("2101", next.getStringExtra("storeId"));

		SearchShopShowActivity none = Robolectric.buildActivity(SearchShopShowActivity.class, intent(SearchShopShowActivity.class, "无此店铺")).setup().get();
		// A name that matches no shop shows the search_null view.
		assertTrue(LocalServer.until(() -> none.findViewById(R.id.search_null).getVisibility() == View.VISIBLE));
	}

	// MA3-08: car models are found by name; a row opens the car's page.
	@Test
	public void carsFoundOpenTheirPage() throws Exception {
		SearchCarShowActivity cars = Robolectric.buildActivity(SearchCarShowActivity.class, intent(SearchCarShowActivity.class, "款")).setup().get();
		// The short keyword matches five car models, and the brand keyword narrows them to two, in
		// the order the list checks.
		assertTrue(LocalServer.until(() -> shown(root(cars), R.id.show_car_name).size() == 5));
		SearchCarShowActivity bmw = Robolectric.buildActivity(SearchCarShowActivity.class, intent(SearchCarShowActivity.class, "宝马")).setup().get();
		assertTrue(LocalServer.until(() -> shown(root(bmw), R.id.show_car_name).equals(List.of("宝马 3系 2016款 320Li", "宝马 3系 2017款 330i"))));
		GridView grid = (GridView) bmw.findViewById(R.id.list_search);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.show_cat_item).performClick();
		Intent next = shadowOf(bmw).getNextStartedActivity();
		assertEquals(CarDetailActivity.class.getName(), next.getComponent().getClassName());
		// The car page is opened with the model's id as carId.
		assertEquals("5002", next.getStringExtra("carId"));
		// Idles here too, so the frames queued by the tap run while both screens still exist.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
