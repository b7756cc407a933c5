/*
 * Checks three information screens: a pick-up point's detail, drawn from a JSON string extra; the
 * lease help, whose web address comes from the server; and the points rules page, which loads a
 * fixed address and closes on back. Only the lease help waits on a server reply.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pick-up point, the lease help and the points rules pages. */
@RunWith(RobolectricTestRunner.class)
public class InfoPageJobsTest {

	/**
	 * The local server is started before each test because the lease help screen fetches its
	 * address from it.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	// MA2-38: the pick-up point the pick-up list hands over is shown, its hours one a line
	@Test
	public void pickPointShowsTheChosenPoint() throws Exception {
		// The point is built as JSON with the field names the screen reads, then passed as a
		// string extra.
		JSONObject point = new JSONObject().put("name", "朝阳自提点").put("pickPointAddress", "北京市朝阳区建国路88号")
				.put("phone", "010-88886666").put("businessHours", "周一至周五 9:00-18:00<br/>周六 10:00-16:00")
				.put("transportLine", "公交1路 大望路站").put("subwayLine", "地铁1号线 大望路站").put("parkingServices", "免费停车2小时");
		PickPointDetail a = Robolectric.buildActivity(PickPointDetail.class,
				new Intent(RuntimeEnvironment.getApplication(), PickPointDetail.class).putExtra("pickPointDetail", point.toString()))
				.setup().get();
		assertEquals("朝阳自提点", text(a, R.id.pickpointdetail_name));
		assertEquals("北京市朝阳区建国路88号", text(a, R.id.pickpointdetail_address));
		// The br tag in the business hours is shown as a line break.
		assertEquals("周一至周五 9:00-18:00\n周六 10:00-16:00", text(a, R.id.pickpointdetail_businesshours));
		assertEquals("地铁1号线 大望路站", text(a, R.id.pickpointdetail_subwayline));
		assertEquals("免费停车2小时", text(a, R.id.pickpointdetail_parkingservices));
	}

	// MA2-39: the lease help opens the page whose address the server gives
	@Test
	public void leaseHelpOpensTheServersPage() throws Exception {
		RentDetailActivity a = Robolectric.buildActivity(RentDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RentDetailActivity.class)).setup().get();
		// The loading layout turning GONE marks the server reply as handled, so the WebView has
		// been given the address by then.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.loading_layout).getVisibility() == View.GONE));
		assertEquals("http://m.shop.example/help/lease.html",
				shadowOf((WebView) a.findViewById(R.id.wv_rent_detail)).getLastLoadedUrl());
		assertEquals("共享说明", text(a, R.id.title_muddle_text));
	}

	// MA2-40: the points rules page; back closes it
	@Test
	public void pointsRulesOpenTheRulesPage() {
		// Nothing is awaited here, since the rules page loads its address during setup.
		IntegralRoleActivity a = Robolectric.buildActivity(IntegralRoleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), IntegralRoleActivity.class)).setup().get();
		assertEquals("积分规则", text(a, R.id.title_muddle_text));
		assertEquals("http://mall.example/html/integralRole.html", shadowOf((WebView) a.findViewById(R.id.integral_role)).getLastLoadedUrl());
		// The title bar's back button finishes the activity.
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}
}
