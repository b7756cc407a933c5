/*
 * Tests the mechanic-call flow around the map screen against a local server. Each test logs in,
 * builds the screen with a service type, waits for the asynchronous loads, and presses the call
 * button. It then checks both the screen's state and the rows the server stored in its tasks and
 * cust_bids tables. The screen's status polling runs in a service that Robolectric only records.
 * The tests start it by hand, then move the paused main looper's clock to make each poll happen.
 * Every test tears down its controllers at the end.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.receiver.OrderStatusListenerService;
import com.ralsazo.yangche.ui.AlreadyOfferPriceActivity;
import com.ralsazo.yangche.ui.NewCallServiceActivity;
import com.ralsazo.yangche.ui.view.AppDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The call of a mechanic on the map (NewCallServiceActivity, started by the home tab's tiles with extra type). */
@RunWith(RobolectricTestRunner.class)
public class CallMechanicJobsTest {

	@Before
	public void server() {
		LocalServer.start();
	}

	/**
	 * Builds the map screen and runs it through setup, which covers create, start and resume. The
	 * service type goes in as a string extra. Callers keep the controller so they can pause, stop
	 * and destroy the screen at the end.
	 */
	private static ActivityController<NewCallServiceActivity> map(String type) {
		Intent intent = new Intent(AppAplication.getInstance(), NewCallServiceActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(NewCallServiceActivity.class, intent).setup();
	}

	private static List<String> markers(Activity a) {
		// Collects the titles of the markers currently on the map screen, in the order
		// getMapScreenMarkers returns them. The first test compares that order as a list string.
		AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		List<String> names = new ArrayList<String>();
		for (Marker m : map.getMapScreenMarkers()) {
			names.add(m.getTitle());
		}
		return names;
	}

	/** Taps the app's own confirm dialog's confirm button. */
	private static void confirm() {
		// The app's dialog is read through static members, so this checks that a dialog is showing
		// and then presses its left button, which acts as confirm.
		assertTrue(AppDialog.isDailogShowing());
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
	}

	/** The OrderStatusListenerService the screen started, run as the system runs it. */
	private static void runStartedPolling(Activity a) {
		Intent started;
		// Robolectric records started services without running them. This loop drains that queue,
		// skipping and consuming any other services until it finds the polling one.
		while ((started = shadowOf(a).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(OrderStatusListenerService.class.getName())) {
				// Creates the service and delivers one start command, with flags 0 and start id 1,
				// as the system would. It then returns after the first match.
				Robolectric.buildService(OrderStatusListenerService.class, started).create().startCommand(0, 1);
				return;
			}
		}
		// Fails the test if the screen never asked for polling, rather than letting later clock
		// moves pass silently.
		throw new AssertionError("no polling service started");
	}

	private static void clock(int seconds) {
		// Moves the paused main looper's clock forward and runs every delayed post that falls due.
		// clock(0) runs only the posts already due, which is how a dialog button's follow-up gets
		// shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// YC-01: the map shows the mechanics near the device's location, the default car; a call is stored and can be given up
	@Test
	public void mapShowsNearMechanicsAndACallIsStoredThenCancelled() throws Exception {
		YangcheLogin.as("13800002501", "car2501");
		ActivityController<NewCallServiceActivity> c = map("1");
		NewCallServiceActivity a = c.get();
		// The mechanics load asynchronously, so the test waits until all three markers are present
		// before comparing their titles.
		assertTrue(LocalServer.until(() -> markers(a).size() == 3));
		assertEquals("[王师傅, 赵师傅, 钱师傅]", markers(a).toString());
		assertEquals("安装轮毂", text(a, R.id.tv_title));
		// The car label is filled from the user's default car in a separate request, so it is
		// awaited on its own.
		assertTrue(LocalServer.until(() -> "小白".equals(text(a, R.id.tv_carinfo))));

		a.findViewById(R.id.bt_hujiaofuwu).performClick();
		confirm();
		// The button's label switching to cancel is how the screen shows that a call is open.
		assertTrue(LocalServer.until(() -> "取消服务".equals(text(a, R.id.bt_hujiaofuwu))));
		// Asserts that the create request went to this path over HTTPS, not plain HTTP.
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/create_new_task.do"));
		// The task id the app keeps in its session is the key for the server's row, which ties
		// what the screen shows to what was stored.
		JSONObject task = LocalServer.row("tasks", "task_id", AppAplication.getInstance().getTaskId());
		assertEquals("2501", task.getString("user_id"));
		assertEquals("2511", task.getString("car_id"));
		assertEquals("1", task.getString("rescue_type"));
		assertEquals(1, task.getInt("status"));

		a.findViewById(R.id.bt_hujiaofuwu).performClick();
		// Cancelling goes through a platform AlertDialog rather than the app's own dialog, so the
		// helper confirm() does not apply here.
		android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> "呼叫服务".equals(text(a, R.id.bt_hujiaofuwu))));
		// The local server stores status 1 for an open call and -3 once it has been cancelled.
		assertEquals(-3, LocalServer.row("tasks", "task_id", task.getString("task_id")).getInt("status"));
		// Tears the screen down so that its pending posts and polling do not leak into the next
		// test.
		c.pause().stop().destroy();
	}

	// YC-01: a reserved call opens the picker; the day and time picked are shown and sent with the call
	@Test
	public void reservedCallTakesThePickedTime() throws Exception {
		YangcheLogin.as("13800002501", "car2501");
		ActivityController<NewCallServiceActivity> c = map("6");
		NewCallServiceActivity a = c.get();
		assertTrue(LocalServer.until(() -> "小白".equals(text(a, R.id.tv_carinfo))));
		// The reservation option must be selected before the time row opens the date picker.
		a.findViewById(R.id.rb_yuyue).performClick();
		a.findViewById(R.id.rl_yuyueshijian).performClick();
		Calendar day = Calendar.getInstance();
		// Picks a day two days ahead, so the reservation time is always in the future.
		day.add(Calendar.DAY_OF_MONTH, 2);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The date dialog's positive button posts the time dialog. Running due posts makes it the
		// latest dialog.
		clock(0);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		clock(0);
		// The expected text is the picked day in yyyy-MM-dd form joined with " 09:30:00", built
		// with the same pattern the screen is expected to show.
		String picked = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime()) + " 09:30:00";
		assertEquals(picked, text(a, R.id.tv_yuyueshijian));
		a.findViewById(R.id.bt_hujiaofuwu).performClick();
		confirm();
		assertTrue(LocalServer.until(() -> LocalServer.row("tasks", "rescue_type", "6") != null));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/reserve_mech.do"));
		// The same text must reach the server unchanged, as the task's reserve_time.
		assertEquals(picked, LocalServer.row("tasks", "rescue_type", "6").getString("reserve_time"));
		c.pause().stop().destroy();
	}

	// YC-02: each poll of the call's status brings one more bid, shown as the count of bidders
	// YC-04: the bidders are listed with price and distance; choosing one makes the order
	@Test
	public void pollingBringsBidsAndTheChosenBidBecomesTheOrder() throws Exception {
		YangcheLogin.as("13800002506", "car2506");
		ActivityController<NewCallServiceActivity> c = map("3");
		NewCallServiceActivity a = c.get();
		assertTrue(LocalServer.until(() -> "小黑".equals(text(a, R.id.tv_carinfo))));
		a.findViewById(R.id.bt_hujiaofuwu).performClick();
		confirm();
		assertTrue(LocalServer.until(() -> "取消服务".equals(text(a, R.id.bt_hujiaofuwu))));
		// The call itself starts the polling service. It has to be run by hand after the call is
		// open, otherwise no polls happen.
		runStartedPolling(a);
		// Three seconds of looper time gives the first poll, and six more give the next. Each poll
		// is awaited because its reply is asynchronous.
		clock(3);
		assertTrue(LocalServer.until(() -> "1".equals(text(a, R.id.tv_polling))));
		clock(6);
		assertTrue(LocalServer.until(() -> "2".equals(text(a, R.id.tv_polling))));

		a.findViewById(R.id.ll_polling).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(AlreadyOfferPriceActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<AlreadyOfferPriceActivity> biddersController = Robolectric.buildActivity(AlreadyOfferPriceActivity.class, next).setup();
		AlreadyOfferPriceActivity bidders = biddersController.get();
		ListView list = (ListView) bidders.findViewById(R.id.listView);
		// The bidders list loads from the server, so the test waits for both bids to be in the
		// adapter.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 2));
		assertEquals("已抢单技师(2)", text(bidders, R.id.tv_title));
		bidders.findViewById(R.id.orderByPrice).performClick();
		// populateItems lays out the ListView's rows so that getChildAt returns real views after
		// sorting.
		shadowOf(list).populateItems();
		assertEquals("技工  王师傅", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals("价格  120.0元", ((TextView) list.getChildAt(0).findViewById(R.id.price)).getText().toString());
		assertEquals("距离  891米", ((TextView) list.getChildAt(0).findViewById(R.id.distance)).getText().toString());
		// The second row is chosen. The server later shows it as the order's mechanic at price 90,
		// a different bid from the one in row 0.
		list.getChildAt(1).findViewById(R.id.tv_select_mechinc).performClick();
		confirm();
		assertTrue(LocalServer.until(() -> bidders.isFinishing()));
		JSONObject task = LocalServer.row("tasks", "user_id", "2506");
		// The task row links to the chosen bid through bid_id. The bid's status goes from 2 when
		// chosen to 3 once the later polls report it finished.
		JSONObject order = LocalServer.row("cust_bids", "bid_id", task.getString("bid_id"));
		assertNotNull(order);
		assertEquals("赵师傅", order.getString("mc_name"));
		assertEquals(2, order.getInt("bid_status"));
		assertEquals(90, order.getInt("price"));
		biddersController.pause().stop().destroy();

		// the next polls: the chosen mechanic is under way (the map shows no call in progress), then has finished
		clock(6);
		// While the chosen mechanic is under way, the map returns to its idle call label.
		assertTrue(LocalServer.until(() -> "呼叫服务".equals(text(a, R.id.bt_hujiaofuwu))));
		clock(6);
		assertTrue(LocalServer.until(() -> LocalServer.row("cust_bids", "bid_id", task.getString("bid_id")).getInt("bid_status") == 3));
		c.pause().stop().destroy();
	}

	// a call in progress is shown again when the map reopens (the server's status of the user's call)
	@Test
	public void callInProgressRestoredWhenTheMapReopens() throws Exception {
		YangcheLogin.as("13800002501", "car2501");
		ActivityController<NewCallServiceActivity> first = map("5");
		assertTrue(LocalServer.until(() -> "小白".equals(text(first.get(), R.id.tv_carinfo))));
		first.get().findViewById(R.id.bt_hujiaofuwu).performClick();
		confirm();
		assertTrue(LocalServer.until(() -> "取消服务".equals(text(first.get(), R.id.bt_hujiaofuwu))));
		first.pause().stop().destroy();

		ActivityController<NewCallServiceActivity> again = map("5");
		// The reopened screen has no local state, so the cancel label can only come from the
		// server's record of the user's open call.
		assertTrue(LocalServer.until(() -> "取消服务".equals(text(again.get(), R.id.bt_hujiaofuwu))));
		JSONObject task = LocalServer.row("tasks", "rescue_type", "5");
		assertEquals("2501", task.getString("user_id"));
		assertEquals(1, task.getInt("status"));
		// Reopening also puts the server's task id back into the session.
		assertEquals(task.getString("task_id"), AppAplication.getInstance().getTaskId());
		again.pause().stop().destroy();
	}

	// a user with no car is asked to add one before calling
	@Test
	public void userWithoutCarIsAskedToAddOne() throws Exception {
		YangcheLogin.as("13800002509", "car2509");
		ActivityController<NewCallServiceActivity> c = map("2");
		// For a user with no car, the screen raises its own dialog as soon as it has loaded.
		assertTrue(LocalServer.until(() -> AppDialog.isDailogShowing()));
		assertEquals("您还没有汽车，现在添加?",
				((TextView) AppDialog.aDialog.findViewById(R.id.dialogWindowMessageContent)).getText().toString());
		confirm();
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(com.ralsazo.yangche.ui.CarDetailActivity.class.getName(), next.getComponent().getClassName());
		// The confirm button opens the car detail screen in add mode.
		assertTrue(next.getBooleanExtra("isAddCar", false));
		c.pause().stop().destroy();
	}

	// YC-01: a call to one mechanic (from the call form) waits on the map for that mechanic's price, which the user accepts
	@Test
	public void directedCallShowsTheMechanicsPriceToAccept() throws Exception {
		YangcheLogin.as("13800002501", "car2501");
		// Opens the call form for one mechanic, given by the mc_id extra, with the rescue type as
		// a string extra.
		com.ralsazo.yangche.ui.CallMechanicActivity form = Robolectric.buildActivity(com.ralsazo.yangche.ui.CallMechanicActivity.class,
				new Intent(AppAplication.getInstance(), com.ralsazo.yangche.ui.CallMechanicActivity.class)
						.putExtra("mc_id", 71).putExtra("rescueType", "2")).setup().get();
		// Waits for both the type label and the car text, since they are filled by separate loads.
		assertTrue(LocalServer.until(() -> "协助维修".equals(text(form, R.id.tv_type)) && !text(form, R.id.tv_cheliang).isEmpty()));
		// the car dialog marks the chosen car (the default one, 小白)
		form.findViewById(R.id.tv_cheliang_modify).performClick();
		ListView cars = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mylistview);
		shadowOf(cars).populateItems();
		// In the car dialog, the first row is checked as the current choice and the second row is
		// not.
		assertTrue(((android.widget.Checkable) cars.getChildAt(0)).isChecked());
		assertFalse(((android.widget.Checkable) cars.getChildAt(1)).isChecked());
		// Closing the dialog leaves the chosen car unchanged.
		ShadowDialog.getLatestDialog().dismiss();
		form.findViewById(R.id.btn_call_service).performClick();
		confirm();
		// The form finishes and starts the map screen. The test then builds that screen from the
		// recorded intent.
		assertTrue(LocalServer.until(() -> form.isFinishing()));
		Intent next = shadowOf(form).getNextStartedActivity();
		ActivityController<NewCallServiceActivity> c = Robolectric.buildActivity(NewCallServiceActivity.class, next).setup();
		NewCallServiceActivity a = c.get();
		// The panel for a directed call appears instead of the bid count.
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.ll_polling_teding).getVisibility() == android.view.View.VISIBLE));
		runStartedPolling(a);
		clock(3);
		// Waits until the latest dialog is the price offer, recognised by its name view, since an
		// older dialog could otherwise still be the latest.
		assertTrue(LocalServer.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
				&& org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_tedingmech_mcname) != null));
		android.app.Dialog offer = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertEquals("王师傅", ((TextView) offer.findViewById(R.id.tv_tedingmech_mcname)).getText().toString());
		assertEquals("¥120.0", ((TextView) offer.findViewById(R.id.tv_tedingmech_price)).getText().toString());
		offer.findViewById(R.id.tv_tedingmech_accept).performClick();
		assertTrue(LocalServer.until(() -> "选择技师成功!".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
		JSONObject task = LocalServer.row("tasks", "task_id", AppAplication.getInstance().getTaskId());
		assertEquals(71, task.getInt("mc_id"));
		// Accepting the offer stores this mechanic's id on the task and moves the task's status to
		// 3.
		assertEquals(3, task.getInt("status"));
		assertEquals("王师傅", LocalServer.row("cust_bids", "bid_id", task.getString("bid_id")).getString("mc_name"));
		c.pause().stop().destroy();
	}
}
