package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView2;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.view.FlowRadioGroup;
import com.ralsazo.testsupport.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The lease search (started by its intent: nothing in the app opens it). */
@RunWith(RobolectricTestRunner.class)
public class RentProductJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/** The goods' names the list shows, in its order. */
	private static String[] names(RentProductActivity a) {
		ListView list = ((PullToRefreshListView2) a.findViewById(R.id.pull_refresh_scrollview_byhub)).getRefreshableView();
		ListAdapter adapter = list.getAdapter();
		int n = adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		String[] names = new String[Math.max(0, n)];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((TextView) adapter.getView(i + list.getHeaderViewsCount(), null, list).findViewById(R.id.chitem_title))
					.getText().toString();
		}
		return names;
	}

	/** The lease search opened with the car saved as the chosen one. */
	private static RentProductActivity leaseFor(String carId, String brandName) {
		RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE).edit()
				.putString("carId", carId).putString("brandName", brandName).commit();
		return Robolectric.buildActivity(RentProductActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RentProductActivity.class)).setup().get();
	}

	// MA2-44: first the hubs for lease, best sellers first; without 只看共享 the filter lists all the hubs, and a price range narrows them
	@Test
	public void leaseSearchListsLeaseHubsThenAll() throws Exception {
		RentProductActivity a = Robolectric.buildActivity(RentProductActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RentProductActivity.class)).setup().get();
		assertTrue(LocalServer.until(() -> names(a).length == 2));
		assertEquals("18寸锻造轮毂", names(a)[0]);
		assertEquals("16寸钢圈", names(a)[1]);
		CheckBox share = (CheckBox) a.findViewById(R.id.shaixuan_showshare);
		share.setChecked(false);
		((CheckBox) a.findViewById(R.id.shaixuan_instock)).setChecked(false);
		a.findViewById(R.id.okbutton).performClick();
		assertTrue(LocalServer.until(() -> names(a).length == 5));
		assertEquals("17寸铝合金轮毂", names(a)[0]);
		// a price range narrows it to the two 899.00 hubs
		((EditText) a.findViewById(R.id.lowest_price)).setText("800");
		((EditText) a.findViewById(R.id.highest_price)).setText("1000");
		a.findViewById(R.id.okbutton).performClick();
		assertTrue(LocalServer.until(() -> names(a).length == 2));
		assertEquals("17寸铝合金轮毂", names(a)[0]);
		assertEquals("17寸五辐轮圈", names(a)[1]);
	}

	// MA2-44: with a car chosen, 车型配置 shows the car's sizes and the panel offers the hub parameters and the car's own
	@Test
	public void leaseSearchWithCarShowsItsConfigurationAndParameters() throws Exception {
		RentProductActivity a = leaseFor("5002", "宝马 3系 2016款 320Li");
		assertTrue(LocalServer.until(() -> names(a).length == 1));
		a.showDialog(null);
		Dialog table = ShadowDialog.getLatestDialog();
		assertTrue(LocalServer.until(() -> "5x120".equals(((TextView) table.findViewById(R.id.front_pcd)).getText().toString())));
		assertEquals("17*8.5", ((TextView) table.findViewById(R.id.behind_jsize)).getText().toString());
		assertEquals("255", ((TextView) table.findViewById(R.id.behind_treadwidth)).getText().toString());
		assertEquals("直径", ((TextView) a.findViewById(R.id.shaixuan_advancedname1)).getText().toString());
		assertEquals("偏距", ((TextView) a.findViewById(R.id.shaixuan_advancedname5)).getText().toString());
		FlowRadioGroup car = (FlowRadioGroup) a.findViewById(R.id.carparam);
		assertEquals("直径 >= 17", ((TextView) car.getChildAt(0)).getText().toString());
		assertTrue(((CheckBox) a.findViewById(R.id.shaixuan_sharehub)).isChecked());
	}

	// MA2-44: 切换车型 › a car › 临时查看 opens the lease list for that car, leaving the saved car alone
	@Test
	public void leaseSearchSwitchesCarForAQuickLook() throws Exception {
		RentProductActivity a = Robolectric.buildActivity(RentProductActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RentProductActivity.class)).setup().get();
		a.findViewById(R.id.select_car_type_hub).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		SelectCarTypeActivity pick = Robolectric.buildActivity(SelectCarTypeActivity.class, chooser).setup().get();
		CarPickerJobsTest.pick(pick, 1, "宝马3系", "2016", "2016款 320Li");
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		Intent next = shadowOf(pick).getNextStartedActivity();
		assertEquals(RentProductActivity.class.getName(), next.getComponent().getClassName());
		RentProductActivity b = Robolectric.buildActivity(RentProductActivity.class, next).setup().get();
		assertTrue(LocalServer.until(() -> names(b).length == 1));
		assertEquals("18寸锻造轮毂", names(b)[0]);
		assertTrue(LocalServer.until(() -> "宝马 3系 2016款 320Li".equals(((TextView) b.findViewById(R.id.select_car_type_hub)).getText().toString())));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("selectedCar", Context.MODE_PRIVATE).getString("carId", ""));
	}

	// MA2-44: a car with no lease hubs shows the empty view, and its panel still opens to list its lease tyres
	@Test
	public void leaseSearchForACarWithNoLeaseHubsStillFilters() throws Exception {
		RentProductActivity a = leaseFor("2152", "奥迪 A4L 2015款 35TFSI");
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.no_data_view_byhub).getVisibility() == View.VISIBLE));
		a.findViewById(R.id.sort_shaixuan).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.shaixuan_layout).getVisibility());
		a.findViewById(R.id.shaixuan_sharetyre).performClick();
		a.findViewById(R.id.okbutton).performClick();
		assertTrue(LocalServer.until(() -> names(a).length == 1));
		assertEquals("225/45R17 运动轮胎", names(a)[0]);
	}
}
