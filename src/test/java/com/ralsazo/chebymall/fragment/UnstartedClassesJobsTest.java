/*
 * Builds app classes by hand under Robolectric and checks each one's work: a parameter fragment
 * fed a JSON argument, the installer download helper, and the car-picking fragment placed in a
 * bare activity. The fragment tests use a plain Activity as host and add the fragment with
 * commitNow, so its views exist as soon as the call returns. The car test supplies the two views
 * the fragment reads from its host. It then walks brand, series, year and model against the local
 * server, finding rows by their visible text with the recursive finder. Finally it builds the car
 * page and tyre list from the intents each step recorded.
 */
package com.ralsazo.chebymall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.ByHubTyreActivity;
import com.ralsazo.chebymall.activity.CarDetailActivity;
import com.ralsazo.chebymall.util.DownloadApkUtil;
import com.ralsazo.testsupport.LocalServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** MC-46: classes nothing in the app starts still do their work when handed what their code reads (ItemSortFragment: a host's app_buttom and search). */
@RunWith(RobolectricTestRunner.class)
public class UnstartedClassesJobsTest {

	// MC-46: ProductParamFragment shows the wheel parameters of its "paramsFormat" argument; absent keys stay blank
	@Test
	public void productParamsShowTheirArgument() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ProductParamFragment params = new ProductParamFragment();
		Bundle args = new Bundle();
		// Four keys are given; the banner has no key, so its view stays an empty string.
		args.putString("paramsFormat", "{\"j\":\"8.5J\",\"weight\":\"10.2kg\",\"et\":\"ET35\",\"pcdHoleSite\":\"5x112\"}");
		params.setArguments(args);
		// commitNow runs the transaction at once, so the fragment's views can be read on the next
		// line.
		host.getFragmentManager().beginTransaction().add(android.R.id.content, params).commitNow();
		assertEquals("8.5J", ((TextView) host.findViewById(R.id.product_param_j)).getText().toString());
		assertEquals("10.2kg", ((TextView) host.findViewById(R.id.product_param_weight)).getText().toString());
		assertEquals("ET35", ((TextView) host.findViewById(R.id.product_param_et)).getText().toString());
		assertEquals("5x112", ((TextView) host.findViewById(R.id.product_param_holesite)).getText().toString());
		assertEquals("", ((TextView) host.findViewById(R.id.product_param_banner)).getText().toString());
	}

	// MC-46: DownloadApkUtil fetches the installer from the download server, then asks to install that file
	@Test
	public void apkIsDownloadedThenInstalled() throws Exception {
		LocalServer.start();
		// Deleting any earlier file first makes the final content check prove this run's download,
		// not a leftover.
		File apk = new File("/storage/emulated/0/chebymall", "mall-1.0.apk");
		apk.delete();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The file name matches the one the test later reads from the same directory.
		new DownloadApkUtil(host).start("mall-1.0.apk", "http://download.example/apk/mall-1.0.apk", "下载", "正在下载");
		// The install intent is recorded only after the download ends, so the test waits for it
		// through LocalServer.until.
		assertTrue(LocalServer.until(() -> shadowOf(host).peekNextStartedActivity() != null));
		Intent install = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data must point at the very file that was written.
		assertEquals(apk.getPath(), install.getData().getPath());
		// The bytes must equal what the local server serves for this download address.
		assertEquals("local server installer 1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	/** The text view under the group that shows the text given. */
	private static View find(View group, String text) {
		// The view itself is tested before its children, so the first match in depth-first
		// pre-order wins.
		if (group instanceof TextView && text.equals(((TextView) group).getText().toString())) {
			return group;
		}
		// The instanceof test in the loop condition makes the loop run zero times for a leaf view.
		for (int i = 0; group instanceof ViewGroup && i < ((ViewGroup) group).getChildCount(); i++) {
			View found = find(((ViewGroup) group).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// Null when nothing under the group shows that text; callers poll on this until a reply
		// fills the view.
		return null;
	}

	// MC-46: ItemSortFragment's brand, series, year and model open the car page with that model's carId, which shows the car and its tyres
	@Test
	public void pickedModelOpensItsCarPage() throws Exception {
		LocalServer.start();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The fragment reads these two ids from its host, so they must be in the content view
		// before the fragment is added.
		View bottom = new LinearLayout(host), search = new ImageView(host);
		bottom.setId(R.id.app_buttom);
		search.setId(R.id.search);
		host.addContentView(bottom, new ViewGroup.LayoutParams(-1, 0));
		host.addContentView(search, new ViewGroup.LayoutParams(0, 0));
		ItemSortFragment sort = new ItemSortFragment();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, sort).commitNow();
		ListView brands = (ListView) host.findViewById(R.id.carBrand);
		assertTrue(LocalServer.until(() -> brands.getCount() == 3));
		// Robolectric lays out no rows by itself; populateItems builds them so getChildAt returns
		// views.
		shadowOf(brands).populateItems();
		// the first brand's row asks for its series when bound: that reply in first, or it could come after 宝马's
		assertTrue(LocalServer.settled());
		// The second row is the brand whose series include 宝马3系.
		brands.getChildAt(1).performClick();
		assertTrue(LocalServer.until(() -> find(host.findViewById(R.id.carSeries), "宝马3系") != null));
		find(host.findViewById(R.id.carSeries), "宝马3系").performClick();
		// The years and models appear in the fragment's private pop-up view, not in the activity's
		// view tree. Reflection reads that field so find can search it.
		java.lang.reflect.Field f = ItemSortFragment.class.getDeclaredField("popView");
		f.setAccessible(true);
		View pop = (View) f.get(sort);
		assertTrue(LocalServer.until(() -> find(pop, "2017") != null));
		((View) find(pop, "2017").getParent()).performClick();
		assertTrue(LocalServer.until(() -> find(pop, "2017款 330i") != null));
		((View) find(pop, "2017款 330i").getParent()).performClick();
		// Robolectric records started activities without launching them, so the car page is built
		// from the recorded intent.
		CarDetailActivity car = Robolectric.buildActivity(CarDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertTrue(LocalServer.until(() -> "宝马 3系 2017款 330i".equals(((TextView) car.findViewById(R.id.car_detail_name)).getText().toString())));
		car.findViewById(R.id.car_detail_by_tyre).performClick();
		// The tyre list is built the same way, from the intent the car page recorded.
		ByHubTyreActivity tyres = Robolectric.buildActivity(ByHubTyreActivity.class, shadowOf(car).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) tyres.findViewById(R.id.list_byhubtyre);
		// The adapter may be null until the reply arrives, so it is checked before its count.
		assertTrue(LocalServer.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1));
	}
}
