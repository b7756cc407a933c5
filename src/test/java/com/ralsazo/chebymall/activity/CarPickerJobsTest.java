/*
 * Robolectric tests of the car picker, which runs brand, then series, then a popup with years,
 * then models. pick() waits at each step for the next level's views to appear and taps them
 * through find() and series(). It reads the private popup view by reflection. A finished pick
 * either writes the selectedCar preferences or, with the isYangCheSelect extra, returns the choice
 * as the activity result. The last test opens two years before picking, to check that the model
 * keeps the year it is listed under.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MA3-15: the car model picked by brand, series, year and model (brands and series of yangche.json,
 * models of data/mall-search.json car_types: 奥迪A4L 2015, 宝马3系 2016 and 2017).
 */
@RunWith(RobolectricTestRunner.class)
public class CarPickerJobsTest {

	/**
	 * The brand, series and model lists all come from the server, so it runs before every test.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	/** The view under the group whose text is the one given. */
	private static View find(View group, int id, String text) {
		// Searches depth-first and returns the first TextView, in child order, that matches both
		// the id and the text; it gives null when none matches.
		if (group instanceof TextView && group.getId() == id && text.equals(((TextView) group).getText().toString())) {
			return group;
		}
		if (group instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
				View found = find(((ViewGroup) group).getChildAt(i), id, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The popup is only reachable through the private popView field, so its visibility is lifted
	 * first.
	 */
	private static View popup(SelectCarTypeActivity screen) throws Exception {
		java.lang.reflect.Field f = SelectCarTypeActivity.class.getDeclaredField("popView");
		f.setAccessible(true);
		return (View) f.get(screen);
	}

	/** Picks brand 宝马, series 宝马3系, year 2017 and its first model. */
	private static void pick(SelectCarTypeActivity screen) throws Exception {
		// Brand index 1 is 宝马; its first 2017 model is 2017款 330i.
		pick(screen, 1, "宝马3系", "2017", "2017款 330i");
	}

	/** Picks the brand at that place in the list (0 奥迪, 1 宝马, 2 大众), then the series, year and model named. */
	public static void pick(SelectCarTypeActivity screen, int brand, String serie, String year, String model) throws Exception {
		ListView brands = (ListView) screen.findViewById(R.id.selectCarBrand);
		// Waits for three brands and for the first brand's series. That series appearing shows the
		// first load is done before another brand is tapped.
		assertTrue(LocalServer.until(() -> brands.getCount() == 3));
		assertTrue(LocalServer.until(() -> series(screen, "奥迪A4L") != null));
		// Populates the ListView's children so getChildAt returns a real row for the click.
		shadowOf(brands).populateItems();
		brands.performItemClick(brands.getChildAt(brand), brand, brand);
		// After the brand tap, waits for the chosen brand's series before tapping it.
		assertTrue(LocalServer.until(() -> series(screen, serie) != null));
		series(screen, serie).performClick();
		View pop = popup(screen);
		// The years appear inside the popup once loaded. The tap goes to the text's parent, the
		// row that handles clicks.
		assertTrue(LocalServer.until(() -> find(pop, R.id.selectYear, year) != null));
		((View) find(pop, R.id.selectYear, year).getParent()).performClick();
		assertTrue(LocalServer.until(() -> find(pop, R.id.carType, model) != null));
		((View) find(pop, R.id.carType, model).getParent()).performClick();
	}

	/**
	 * Scans two levels: each row under carSeries, then that row's TextView children, returning the
	 * first whose text matches, or null.
	 */
	private static View series(SelectCarTypeActivity screen, String name) {
		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.carSeries);
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				if (row.getChildAt(j) instanceof TextView && name.equals(((TextView) row.getChildAt(j)).getText().toString())) {
					return row.getChildAt(j);
				}
			}
		}
		return null;
	}

	// MA3-15: the model picked is kept as the selected car.
	@Test
	public void pickedModelBecomesSelectedCar() throws Exception {
		SelectCarTypeActivity screen = Robolectric.buildActivity(SelectCarTypeActivity.class).setup().get();
		pick(screen);
		// A pick made without the extra finishes the screen.
		assertTrue(screen.isFinishing());
		SharedPreferences car = RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE);
		// Each saved value is stored under its own key; the model 2017款 330i has id 2151.
		assertEquals("2151", car.getString("carId", ""));
		assertEquals("宝马3系", car.getString("serieName", ""));
		assertEquals("2017", car.getString("selectedYear", ""));
		assertEquals("2017款 330i", car.getString("carType", ""));
		assertEquals("宝马", car.getString("brandName", ""));
	}

	// MA3-15: picked for the car-service module, the model goes back as its result.
	@Test
	public void pickedModelReturnsToCarService() throws Exception {
		// The extra makes the picker hand its choice back as the activity result.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCarTypeActivity.class).putExtra("isYangCheSelect", true);
		SelectCarTypeActivity screen = Robolectric.buildActivity(SelectCarTypeActivity.class, intent).setup().get();
		pick(screen);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("2151", shadowOf(screen).getResultIntent().getStringExtra("carId"));
		assertEquals("宝马3系", shadowOf(screen).getResultIntent().getStringExtra("serieName"));
	}

	// MA3-15: with two years opened, the model picked is kept with the year it is listed under
	@Test
	public void pickedModelKeepsItsOwnYear() throws Exception {
		// Repeats pick()'s waits by hand, because two years must be opened before a model is
		// chosen.
		SelectCarTypeActivity screen = Robolectric.buildActivity(SelectCarTypeActivity.class).setup().get();
		ListView brands = (ListView) screen.findViewById(R.id.selectCarBrand);
		assertTrue(LocalServer.until(() -> brands.getCount() == 3));
		assertTrue(LocalServer.until(() -> series(screen, "奥迪A4L") != null));
		shadowOf(brands).populateItems();
		brands.performItemClick(brands.getChildAt(1), 1, 1);
		assertTrue(LocalServer.until(() -> series(screen, "宝马3系") != null));
		series(screen, "宝马3系").performClick();
		View pop = popup(screen);
		assertTrue(LocalServer.until(() -> find(pop, R.id.selectYear, "2017") != null));
		((View) find(pop, R.id.selectYear, "2016").getParent()).performClick();
		assertTrue(LocalServer.until(() -> find(pop, R.id.carType, "2016款 320Li") != null));
		((View) find(pop, R.id.selectYear, "2017").getParent()).performClick();
		assertTrue(LocalServer.until(() -> find(pop, R.id.carType, "2017款 330i") != null));
		((View) find(pop, R.id.carType, "2016款 320Li").getParent()).performClick();
		assertTrue(screen.isFinishing());
		SharedPreferences car = RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE);
		assertEquals("5002", car.getString("carId", ""));
		assertEquals("2016", car.getString("selectedYear", ""));
	}
}
