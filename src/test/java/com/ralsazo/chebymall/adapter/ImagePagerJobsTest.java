/*
 * One Robolectric test follows a car model's picture pager from the car detail screen into the
 * full-screen image viewer. LocalServer serves the car's data, and the test polls until the pager
 * holds both pictures. It then taps the second picture and reads the intent the car screen
 * started. Finally it builds the viewer from that same intent to check that it opens on the tapped
 * picture.
 */
package com.ralsazo.chebymall.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.CarDetailActivity;
import com.ralsazo.chebymall.activity.ViewPagerActivity;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MC-34: a tapped picture of an image pager opens the big-image screen at that picture. */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerJobsTest {

	// MC-34: the car model's pictures (ImagePagerAdapter) open ViewPagerActivity with all the addresses and the one tapped
	@Test
	public void carPictureOpensTheBigImageScreenAtIt() throws Exception {
		LocalServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class).putExtra("carId", "5001");
		CarDetailActivity car = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) car.findViewById(R.id.car_detail_img);
		// The pictures arrive asynchronously. Two child pages, one for each picture of car 5001,
		// mean the load has finished; tapping earlier would find no page to click.
		assertTrue(LocalServer.until(() -> pager.getAdapter() != null && pager.getChildCount() == 2));
		// Moving to item 1 first makes the tapped page the one in view, so the expected position
		// extra is 1, counted from zero.
		pager.setCurrentItem(1);
		pager.getChildAt(1).performClick();
		Intent big = shadowOf(car).getNextStartedActivity();
		assertEquals(ViewPagerActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(1, big.getIntExtra("position", -1));
		assertArrayEquals(new String[] {"http://img.example/car/5001-1.png", "http://img.example/car/5001-2.png"},
				big.getStringArrayExtra("urls"));

		// The viewer is built from the captured intent, so it sees the "position" and "urls"
		// extras exactly as the car screen sent them.
		ViewPagerActivity screen = Robolectric.buildActivity(ViewPagerActivity.class, big).setup().get();
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem());
	}
}
