/*
 * Drives the app from its launch screen into the main screen against the local server. The launch
 * screen must show the ad, start MainActivity and finish itself. The main screen's home tab must
 * then fill its flash-sale list and its ticker from the server's data. Each waited-for condition
 * goes through LocalServer.run, because the views fill in after setup returns.
 */
package com.ralsazo.chebymall;

import static com.ralsazo.testsupport.LocalServer.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.chebymall.activity.OnStartActivity;
import com.ralsazo.testsupport.LocalServer;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * MA2-01/MA2-03: the launcher shows the server's ad, runs out into MainActivity, and the home tab
 * shows the server's flash sales and ticker.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void splashAdRunsOutIntoTheHomeTabWithTheServersGoods() throws Exception {
		LocalServer.start();
		ActivityController<OnStartActivity> splash = Robolectric.buildActivity(OnStartActivity.class).setup();
		View ad = splash.get().findViewById(R.id.start_ad);
		// The ad shows only after the launch screen has loaded it, so the check is retried through
		// run rather than read once.
		assertTrue("the ad shows", run(() -> ad.isShown()));
		// A one-element array lets the lambda keep the started intent, since a lambda may only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		assertTrue(run(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null));
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.get().isFinishing());
		// The launch screen is taken through the rest of its lifecycle before the main screen is
		// built from the intent it started.
		splash.pause().stop().destroy();

		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		// A connectivity-change broadcast is sent from the main screen before the home tab's rows
		// are waited for.
		main.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		LinearLayout sales = (LinearLayout) main.get().findViewById(R.id.ll_forSales);
		// Three sale rows are expected. The first row's title and price are then read from that
		// row's own child views.
		assertTrue(run(() -> sales.getChildCount() == 3));
		assertEquals("17寸铝合金轮毂", ((TextView) sales.getChildAt(0).findViewById(R.id.tv_sales_title)).getText().toString());
		assertEquals("¥699.00", ((TextView) sales.getChildAt(0).findViewById(R.id.tv_sales_new_price)).getText().toString());
		View ticker = main.get().findViewById(R.id.animator);
		assertTrue(run(() -> ticker.isShown()));
		assertEquals("新店开张 | 京南轮胎店入驻商城",
				((TextView) ticker.findViewById(R.id.streamer_txt)).getText().toString());
		main.pause().stop().destroy();
	}
}
