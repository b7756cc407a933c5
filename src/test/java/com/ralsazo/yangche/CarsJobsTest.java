/*
 * Tests the user's car screens against the local server. Each test logs in, builds a screen, and
 * drives its buttons. Choosers that are started for a result get their result handed back by the
 * test, either from a real chooser activity or as an intent the test makes up. Checks cover both
 * the views and the rows in the cust_cars table, including which car is the default. Validation
 * failures are checked by the absence of a stored row as well as by a toast.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.build;
import static com.ralsazo.testsupport.Screens.text;
import static com.ralsazo.testsupport.Screens.toast;
import static com.ralsazo.testsupport.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsazo.chebymall.activity.CarPickerJobsTest;
import com.ralsazo.chebymall.activity.SelectCarTypeActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.ui.AddCarActivity;
import com.ralsazo.yangche.ui.CarDetailActivity;
import com.ralsazo.yangche.ui.ChooseCarSeriesActivity;
import com.ralsazo.yangche.ui.MyCarsActivity;
import com.ralsazo.yangche.ui.NewMainActivity;
import com.ralsazo.yangche.ui.swipelist.SwipeLayout;
import com.ralsazo.yangche.ui.view.AppDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user's cars: the list, delete, add and edit (CarDetailActivity), the older add form with its series chooser. */
@RunWith(RobolectricTestRunner.class)
public class CarsJobsTest {

	@Before
	public void server() {
		LocalServer.start();
	}

	// YC-19: my cars lists the server's cars with the default one marked; a row opens its detail; delete removes one
	@Test
	public void myCarsListsOpensAndDeletesACar() throws Exception {
		YangcheLogin.as("13800002601", "car2601");
		MyCarsActivity a = build(MyCarsActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listView);
		// Waits on the child count as well as the adapter count, so the rows are laid out before
		// getChildAt reads them.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3));
		assertEquals("我的汽车", text(a.getWindow().getDecorView(), R.id.tv_myCars));
		assertEquals("雅阁", text(list.getChildAt(0), R.id.nickname));
		assertEquals("京A26011", text(list.getChildAt(0), R.id.license));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_isDefault).getVisibility());
		// Only the default car's marker is visible. Other rows keep theirs INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.iv_isDefault).getVisibility());

		((SwipeLayout) list.getChildAt(1)).getFrontView().performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The started intent carries the clicked car's fields as extras, including is_default as
		// the string "0".
		assertEquals("2612", detail.getStringExtra("car_id"));
		assertEquals("帕萨特", detail.getStringExtra("series_name"));
		assertEquals("0", detail.getStringExtra("is_default"));

		list.getChildAt(2).findViewById(R.id.bt_delete).performClick();
		// The left button of the app's dialog confirms the delete.
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
		assertTrue(LocalServer.until(() -> toast("删除成功!")));
		assertEquals(2, list.getAdapter().getCount());
		// The delete must shrink the adapter and also remove the server's row.
		assertNull(LocalServer.row("cust_cars", "car_id", "2613"));
	}

	// YC-19: a user without cars sees the empty view
	@Test
	public void myCarsWithoutCarsShowsTheEmptyView() throws Exception {
		YangcheLogin.as("13800002613", "car2613");
		MyCarsActivity a = build(MyCarsActivity.class, new Intent());
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.rl_nocarinfo).getVisibility() == View.VISIBLE));
		assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
	}

	// YC-19: deleting the default car takes it out of the car service's main header
	@Test
	public void deletingTheDefaultCarLeavesTheHeader() throws Exception {
		YangcheLogin.as("13800002610", "car2610");
		AddCarActivity add = build(AddCarActivity.class, new Intent());
		add.findViewById(R.id.ll_settingSeries).performClick();
		// Stands in for the series chooser by handing back the result intent the older form reads,
		// with keys series_id and series_name. The chooser itself is never run.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("series_id", 301).putExtra("series_name", "雅阁"));
		add.findViewById(R.id.tv_add).performClick();
		// Leaves the user with exactly one car, the one the header later shows.
		assertTrue(LocalServer.until(add::isFinishing));
		ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
		main.get().findViewById(R.id.tv_add_car).performClick();
		MyCarsActivity a = build(MyCarsActivity.class, shadowOf(main.get()).getNextStartedActivity());
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> list.getChildCount() == 1));
		// Pausing and resuming makes the main screen reload its header from the current car data.
		main.pause().resume();
		assertEquals("雅阁", text(main.get().getWindow().getDecorView(), R.id.tv_show_car_name));

		list.getChildAt(0).findViewById(R.id.bt_delete).performClick();
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
		assertTrue(LocalServer.until(() -> toast("删除成功!")));
		main.pause().resume();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.tv_add_car).getVisibility());
		// With the car gone, the header shows the add-car prompt and hides the car info block.
		assertEquals(View.GONE, main.get().findViewById(R.id.rl_show_car_info).getVisibility());
	}

	// YC-20: a car added from the mall's car type chooser is the user's new default; an existing car is edited
	@Test
	public void carDetailAddsAChosenModelAndEditsACar() throws Exception {
		YangcheLogin.as("13800002601", "car2601");
		CarDetailActivity add = build(CarDetailActivity.class, new Intent().putExtra("isAddCar", true));
		add.findViewById(R.id.rl_carModel).performClick();
		Intent chooser = shadowOf(add).getNextStartedActivity();
		assertEquals("com.ralsazo.chebymall.activity.SelectCarTypeActivity", chooser.getComponent().getClassName());
		// The mall's chooser is opened with a flag that puts it into this app's selection mode.
		assertTrue(chooser.getBooleanExtra("isYangCheSelect", false));
		SelectCarTypeActivity pick = build(SelectCarTypeActivity.class, chooser);
		CarPickerJobsTest.pick(pick, 0, "奥迪A4L", "2015", "2015款 35TFSI");
		// Passes the chooser's real result code and intent back to the detail screen.
		shadowOf(add).receiveResult(chooser, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		assertEquals("奥迪A4L", text(add.getWindow().getDecorView(), R.id.tv_series));
		type(add, R.id.et_license, "京B26015");
		type(add, R.id.et_engine, "654321");
		((android.widget.CheckBox) add.findViewById(R.id.cb_cardefault)).setChecked(true);
		add.findViewById(R.id.tv_save).performClick();
		assertTrue(LocalServer.until(add::isFinishing));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/insertNewCar.do"));
		JSONObject car = LocalServer.row("cust_cars", "license_num", "京B26015");
		assertEquals("2601", car.getString("user_id"));
		// The stored series name joins the series and the model year name, as picked.
		assertEquals("奥迪A4L 2015款 35TFSI", car.getString("series_name"));
		assertEquals("奥迪", car.getString("brand_name"));
		assertEquals("http://img.example/car/2152-1.png", car.getString("pic_url"));
		assertEquals("1", car.getString("is_default"));
		// Saving a new default car resets the user's previous default in the server's table.
		assertEquals("0", LocalServer.row("cust_cars", "car_id", "2611").getString("is_default"));

		CarDetailActivity edit = build(CarDetailActivity.class, new Intent().putExtra("isAddCar", false).putExtra("car_id", "2612")
				.putExtra("license_num", "京A26012").putExtra("frame_num", "").putExtra("engine_num", "")
				.putExtra("series_name", "帕萨特").putExtra("is_default", "0"));
		assertEquals("编辑", text(edit.getWindow().getDecorView(), R.id.tv_save));
		edit.findViewById(R.id.tv_save).performClick();
		// In edit mode, the first press of the save button only unlocks the fields and changes its
		// label. A second press saves.
		assertEquals("保存", text(edit.getWindow().getDecorView(), R.id.tv_save));
		type(edit, R.id.et_jia, "LFV2612");
		edit.findViewById(R.id.tv_save).performClick();
		assertTrue(LocalServer.until(() -> toast("保存成功")));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/updateCustCarInfo.do"));
		assertTrue(edit.isFinishing());
		assertEquals("LFV2612", LocalServer.row("cust_cars", "car_id", "2612").getString("frame_num"));
	}

	// YC-20: saving without a chosen series or with a wrong plate is refused before any call
	@Test
	public void carDetailRefusesNoSeriesAndAWrongPlate() throws Exception {
		YangcheLogin.as("13800002601", "car2601");
		CarDetailActivity add = build(CarDetailActivity.class, new Intent().putExtra("isAddCar", true));
		add.findViewById(R.id.tv_save).performClick();
		// Checked at once, without waiting on the server: the missing series is refused before any
		// request.
		assertTrue(toast("请选择车系"));
		add.findViewById(R.id.rl_carModel).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("carId", "5002").putExtra("serieName", "宝马 3系"));
		type(add, R.id.et_license, "123");
		add.findViewById(R.id.tv_save).performClick();
		assertTrue(!add.isFinishing());
		// A three-digit plate keeps the screen open, and no car with it reaches the server.
		assertNull(LocalServer.row("cust_cars", "license_num", "123"));
	}

	// YC-21: the older form: a brand's series chosen, the car is added to the user's cars
	@Test
	public void olderFormAddsTheChosenSeries() throws Exception {
		YangcheLogin.as("13800002602", "car2602");
		AddCarActivity a = build(AddCarActivity.class, new Intent());
		a.findViewById(R.id.ll_settingSeries).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		ChooseCarSeriesActivity choose = build(ChooseCarSeriesActivity.class, next);
		ListView brands = (ListView) choose.findViewById(R.id.left_listView);
		ListView series = (ListView) choose.findViewById(R.id.right_listView);
		// Waits until both the brand list and the first series list have loaded.
		assertTrue(LocalServer.until(() -> brands.getAdapter().getCount() == 4 && series.getAdapter().getCount() == 2));
		// Clicks the third brand, at position 2, which reloads the series list for that brand.
		brands.performItemClick(brands.getChildAt(2), 2, 2);
		// Waits for the reload by checking the first series' name, since the count of two alone
		// does not change.
		assertTrue(LocalServer.until(() -> series.getAdapter().getCount() == 2 && "雅阁".equals(String.valueOf(
				((com.ralsazo.chebymall.model.SeriesModel) series.getAdapter().getItem(0)).getSeries_name()))));
		// A null view is enough here. Position 1 picks the second series, and the chooser finishes
		// with it as its result.
		series.performItemClick(null, 1, 1);
		assertTrue(choose.isFinishing());
		shadowOf(a).receiveResult(next, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("思域", text(a.getWindow().getDecorView(), R.id.tv_series));

		type(a, R.id.et_license, "京C26021");
		type(a, R.id.et_engine, "12345");
		a.findViewById(R.id.tv_add).performClick();
		// A five-digit engine number is refused. Clearing the field afterwards lets the add go
		// through.
		assertTrue(toast("发动机号不正确，请输入发动机后六位"));
		type(a, R.id.et_engine, "");
		a.findViewById(R.id.tv_add).performClick();
		assertTrue(LocalServer.until(a::isFinishing));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/insertNewCar.do"));
		JSONObject car = LocalServer.row("cust_cars", "license_num", "京C26021");
		assertEquals("2602", car.getString("user_id"));
		assertEquals("思域", car.getString("nick_name"));
		assertEquals("本田", car.getString("brand_name"));
		// As the user's first car, it is stored as the default.
		assertEquals("1", car.getString("is_default"));
	}
}
