package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.view.ScreenCheckBox;
import com.ralsazo.testsupport.LocalServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MA1-07 advanced hub/tyre search, MA1-17 the hub/tyre list (sort, filter, pages), MA1-19 a car
 * model's wheel and tyre data, against the server's goods and car models.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductListJobsTest {

	@Before
	public void setUp() {
		LocalServer.start();
	}

	/** The product ids the list shows, in order. */
	private static List<String> ids(ByHubTyreActivity screen) {
		List<String> ids = new ArrayList<String>();
		Adapter adapter = ((GridView) screen.findViewById(R.id.list_byhubtyre)).getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			ids.add(((JSONObject) adapter.getItem(i)).optString("productId"));
		}
		return ids;
	}

	private static boolean shows(ByHubTyreActivity screen, String ids) {
		return ids(screen).toString().equals(ids);
	}

	/** The car the home tab's car picker leaves in the preferences. */
	private static void chooseCar(String carId, String name) {
		RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE).edit()
				.putString("carId", carId).putString("brandName", name).commit();
	}

	// MA1-17 (MC-36: ByHubAdapter rows): the home tab's "hubs" entry with no car chosen lists every hub on one page; the price tab sorts them up, then down.
	@Test
	public void hubListSortsByPriceBothWays() throws Exception {
		chooseCar("", "切换车型");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByHubTyreActivity.class)
				.putExtra("carId", "").putExtra("firstid", "1");
		ByHubTyreActivity screen = Robolectric.buildActivity(ByHubTyreActivity.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> ids(screen).size() == 5));
		GridView grid = (GridView) screen.findViewById(R.id.list_byhubtyre);
		View row = grid.getAdapter().getView(0, null, grid);
		assertEquals("17寸五辐轮圈", ((TextView) row.findViewById(R.id.chitem_title)).getText().toString());
		// fewer than a page (10): the last page, so pulling up for more is switched off
		assertEquals("all", screen.findViewById(R.id.pull_refresh_layout).getTag());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START,
				((PullToRefreshScrollView) screen.findViewById(R.id.pull_refresh_scrollview_byhub)).getMode());

		screen.findViewById(R.id.sort_price).performClick();
		assertTrue(LocalServer.until(() -> shows(screen, "[20003, 15001, 20001, 19001, 20002]")));
		screen.findViewById(R.id.sort_price).performClick();
		assertTrue(LocalServer.until(() -> shows(screen, "[20002, 19001, 15001, 20001, 20003]")));
		screen.findViewById(R.id.sort_xiaoliang).performClick();
		assertTrue(LocalServer.until(() -> shows(screen, "[20001, 20002, 20003, 19001, 15001]")));
	}

	// MA1-17: with a car chosen, only the hubs that fit it, and the car's sizes in the car dialog.
	@Test
	public void chosenCarListsTheHubsThatFitIt() throws Exception {
		chooseCar("5001", "大众 速腾");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByHubTyreActivity.class)
				.putExtra("carId", "5001").putExtra("firstid", "1");
		ByHubTyreActivity screen = Robolectric.buildActivity(ByHubTyreActivity.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> shows(screen, "[15001, 20001]")));
		TextView car = (TextView) screen.findViewById(R.id.select_car_type_hub);
		assertTrue(LocalServer.until(() -> "大众 速腾 2015款 1.4T".equals(car.getText().toString())));
		screen.showDialog(null);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("5x112", ((TextView) dialog.findViewById(R.id.front_pcd)).getText().toString());
		assertEquals("16*6.5", ((TextView) dialog.findViewById(R.id.front_jsize)).getText().toString());
	}

	// MA1-17: with a car chosen, a value picked in an advanced section the car leaves shown narrows its hubs too
	@Test
	public void advancedValueNarrowsTheChosenCarsHubs() throws Exception {
		chooseCar("5001", "大众 速腾");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByHubTyreActivity.class)
				.putExtra("carId", "5001").putExtra("firstid", "1");
		ByHubTyreActivity screen = Robolectric.buildActivity(ByHubTyreActivity.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> shows(screen, "[15001, 20001]")));
		screen.findViewById(R.id.sort_shaixuan).performClick();
		// 孔数 (holes) is not one of the car's own parameters, so its section stays shown
		assertEquals(View.VISIBLE, screen.findViewById(R.id.shaixuan_advanced2).getVisibility());
		for (ScreenCheckBox box : screen.checkboxs2) {
			box.setChecked("4".equals(box.getCheckBoxText()));
		}
		screen.findViewById(R.id.okbutton).performClick();
		View noData = screen.findViewById(R.id.no_data_view_byhub);
		assertTrue(LocalServer.until(() -> noData.getVisibility() == View.VISIBLE));
	}

	// MA1-17: the filter panel's brand and in-stock boxes narrow the tyres; a category with no goods in stock shows the empty view and still filters; off-shelf goods are not listed.
	@Test
	public void filterByBrandAndEmptyCategory() throws Exception {
		chooseCar("", "切换车型");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ByHubTyreActivity.class)
				.putExtra("firstid", "2");
		ByHubTyreActivity screen = Robolectric.buildActivity(ByHubTyreActivity.class, intent).setup().get();
		assertTrue(LocalServer.until(() -> ids(screen).size() >= 2));
		screen.findViewById(R.id.sort_shaixuan).performClick();
		LinearLayout brands = (LinearLayout) screen.findViewById(R.id.thirdseries);
		assertEquals(2, brands.getChildCount());
		ScreenCheckBox jingchi = (ScreenCheckBox) brands.getChildAt(0);
		assertEquals("静驰", jingchi.getText().toString());
		jingchi.performClick();
		ScreenCheckBox instock = (ScreenCheckBox) screen.findViewById(R.id.shaixuan_instock);
		instock.setChecked(false);
		screen.findViewById(R.id.okbutton).performClick();
		assertTrue(LocalServer.until(() -> shows(screen, "[15002, 19003, 30001, 30003]")));
		instock.setChecked(true);
		screen.findViewById(R.id.okbutton).performClick();
		assertTrue(LocalServer.until(() -> shows(screen, "[15002, 19003, 30001]")));

		// 雨刮器 holds only 22001, out of stock: the empty view, yet 筛选 opens and unticking 仅看有货 lists it
		Intent empty = new Intent(RuntimeEnvironment.getApplication(), ByHubTyreActivity.class)
				.putExtra("firstid", "4").putExtra("secondid", "2201").putExtra("ThirdName", "雨刮器");
		ByHubTyreActivity none = Robolectric.buildActivity(ByHubTyreActivity.class, empty).setup().get();
		View noData = none.findViewById(R.id.no_data_view_byhub);
		assertTrue(LocalServer.until(() -> noData.getVisibility() == View.VISIBLE));
		assertEquals("雨刮器", ((TextView) none.findViewById(R.id.select_car_type_hub)).getText().toString());
		none.findViewById(R.id.sort_shaixuan).performClick();
		assertEquals(View.VISIBLE, none.findViewById(R.id.shaixuan_layout).getVisibility());
		assertEquals(0, ((LinearLayout) none.findViewById(R.id.thirdseries)).getChildCount());
		((ScreenCheckBox) none.findViewById(R.id.shaixuan_instock)).setChecked(false);
		none.findViewById(R.id.okbutton).performClick();
		assertTrue(LocalServer.until(() -> shows(none, "[22001]")));

		// 保养件's goods leave out the off-shelf filter (42001)
		Intent upkeep = new Intent(RuntimeEnvironment.getApplication(), ByHubTyreActivity.class).putExtra("firstid", "4");
		ByHubTyreActivity upkeepList = Robolectric.buildActivity(ByHubTyreActivity.class, upkeep).setup().get();
		assertTrue(LocalServer.until(() -> ids(upkeepList).size() >= 2));
		assertEquals("[20401, 41001]", ids(upkeepList).toString());
	}

	// MA1-19: the car model page shows the server's car, its hub sizes, then its tyre sizes; "tyres" opens the tyre list for it.
	@Test
	public void carModelShowsWheelThenTyreData() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
				.putExtra("carId", "5002").putExtra("firstid", "1").putExtra("resourceactivity", "ByHubTyreActivity");
		CarDetailActivity screen = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
		TextView name = (TextView) screen.findViewById(R.id.car_detail_name);
		assertTrue(LocalServer.until(() -> "宝马 3系 2016款 320Li".equals(name.getText().toString())));
		assertEquals("17*7.5", ((TextView) screen.findViewById(R.id.font_jsize_value)).getText().toString());
		assertEquals("17*8.5", ((TextView) screen.findViewById(R.id.last_jsize_value)).getText().toString());
		assertEquals("ET37", ((TextView) screen.findViewById(R.id.last_et_value)).getText().toString());
		assertEquals(1, ((LinearLayout) screen.findViewById(R.id.imageGroup)).getChildCount());

		screen.findViewById(R.id.car_detail_tyre).performClick();
		assertEquals("225", ((TextView) screen.findViewById(R.id.font_pcd_value)).getText().toString());
		assertEquals("255", ((TextView) screen.findViewById(R.id.last_pcd_value)).getText().toString());
		assertEquals("40", ((TextView) screen.findViewById(R.id.last_et_value)).getText().toString());

		screen.findViewById(R.id.car_detail_by_tyre).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ByHubTyreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5002", next.getStringExtra("temporary_carId"));
		assertEquals("2", next.getStringExtra("firstid"));
	}

	// MA1-19: an unknown car leaves the page empty (the server's status 1).
	@Test
	public void unknownCarShowsNothing() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("carId", "9999");
		CarDetailActivity screen = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
		LocalServer.until(() -> false);
		assertEquals(0, ((LinearLayout) screen.findViewById(R.id.imageGroup)).getChildCount());
	}

	// MA1-07: the options come from the server's goods; a picked hub width and diameter go to the hub results, unset ones as "null".
	@Test
	public void advancedSearchPassesPickedValues() throws Exception {
		AdvancedSearchActivity screen = Robolectric.buildActivity(AdvancedSearchActivity.class).setup().get();
		TextView banner = (TextView) screen.findViewById(R.id.banner);
		View bannerRow = (View) banner.getParent();
		assertTrue(LocalServer.until(() -> {
			// the row opens the options only once the server's values are in
			bannerRow.performClick();
			PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return shown != null && ((LinearLayout) shown.getContentView().findViewById(R.id.windowBody)).getChildCount() == 3;
		}));
		LinearLayout options = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.windowBody);
		assertEquals("8.5", ((TextView) options.getChildAt(2).findViewById(R.id.paramsValue)).getText().toString());
		options.getChildAt(2).performClick();
		assertEquals("8.5", banner.getText().toString());
		((View) screen.findViewById(R.id.size).getParent()).performClick();
		options.getChildAt(1).performClick();
		((android.widget.EditText) screen.findViewById(R.id.etValue)).setText("35");

		screen.onClickSubmit(null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(HubSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8.5", next.getStringExtra("banner"));
		assertEquals("17", next.getStringExtra("size"));
		assertEquals("null", next.getStringExtra("pcdHoleSite"));
		assertEquals("35", next.getStringExtra("et"));

		screen.findViewById(R.id.tyre).performClick();
		((View) screen.findViewById(R.id.speedRating).getParent()).performClick();
		assertEquals("W", ((TextView) options.getChildAt(2).findViewById(R.id.paramsValue)).getText().toString());
		options.getChildAt(2).performClick();
		screen.onClickSubmit(null);
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TyreSelectActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("W", next.getStringExtra("speedRating"));
		assertEquals("null", next.getStringExtra("sizetyre"));
		TyreSelectActivity tyres = Robolectric.buildActivity(TyreSelectActivity.class, next).setup().get();
		GridView grid = (GridView) tyres.findViewById(R.id.select_result_grid);
		assertTrue(LocalServer.until(() -> grid.getAdapter().getCount() == 1));
		assertEquals("225/45R17 运动轮胎", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.hub_select_show_title)).getText().toString());
		assertEquals(View.GONE, tyres.findViewById(R.id.select_result_tip).getVisibility());

		// a cell the grid hands back for another position shows and opens that position's hub
		HubSelectActivity hubs = Robolectric.buildActivity(HubSelectActivity.class).setup().get();
		GridView cells = (GridView) hubs.findViewById(R.id.select_result_grid);
		assertTrue(LocalServer.until(() -> cells.getAdapter().getCount() >= 2));
		View recycled = cells.getAdapter().getView(1, cells.getAdapter().getView(0, null, cells), cells);
		JSONObject second = (JSONObject) cells.getAdapter().getItem(1);
		assertEquals(second.optString("title"), ((TextView) recycled.findViewById(R.id.hub_select_show_title)).getText().toString());
		recycled.findViewById(R.id.id_select).performClick();
		assertEquals(second.optString("id"), shadowOf(hubs).getNextStartedActivity().getStringExtra("childItemId"));
	}
}
