/*
 * Exercises the mechanic screens under Robolectric against the local server. These are the detail
 * with follow, unfollow and choose, the call form aimed at one mechanic, search, the recommended
 * list, the map screen for one mechanic, and the service that polls for orders a mechanic asks the
 * user to confirm. Each test logs in a user and builds a screen, then waits with LocalServer.until
 * for the asynchronous replies. It then checks views, started intents and the rows stored on the
 * server. The confirm helper accepts the app's two-button dialog wherever a flow needs it before
 * going on.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.build;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.receiver.GetMechanicConfirmOrdersService;
import com.ralsazo.yangche.ui.CallMechanicActivity;
import com.ralsazo.yangche.ui.MechanicDetailActivity;
import com.ralsazo.yangche.ui.NewCallServiceActivity;
import com.ralsazo.yangche.ui.NewOrderDetailActivity;
import com.ralsazo.yangche.ui.RecommendMechanicActivity;
import com.ralsazo.yangche.ui.SearchMechanicActivity;
import com.ralsazo.yangche.ui.fragment.LocationActivity;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.util.Utils;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Mechanics: their detail, the call form, search, the recommended ones, one on the map; the confirm polling. */
@RunWith(RobolectricTestRunner.class)
public class MechanicJobsTest {

	/**
	 * Runs before each test, so the server answers from the first request a screen makes.
	 */
	@Before
	public void server() {
		LocalServer.start();
	}

	/**
	 * Asserts the dialog is showing before pressing its left button, so a flow that never opened
	 * it fails here.
	 */
	private static void confirm() {
		// AppDialog's showing flag is static, like aDialog, so this checks the dialog most
		// recently shown by any screen.
		assertTrue(AppDialog.isDailogShowing());
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
	}

	// YC-03: a finished order the mechanic asks to confirm is found by the polling and opened
	@Test
	public void confirmPollingOpensTheOrderTheMechanicFinished() throws Exception {
		YangcheLogin.as("13800002505", "car2505");
		// The type extra "3" opens the map screen; the same value comes back from the call form in
		// another test.
		NewCallServiceActivity a = build(NewCallServiceActivity.class, new Intent().putExtra("type", "3"));
		Intent started;
		// The loop has no body: each check pulls the next started service and skips any that is
		// not the polling one.
		while (!(started = shadowOf(a).getNextStartedService()).getComponent().getClassName()
				.equals(GetMechanicConfirmOrdersService.class.getName())) {
		}
		// The service is created from the intent the screen sent and given one start command,
		// which makes it poll the server.
		Robolectric.buildService(GetMechanicConfirmOrdersService.class, started).create().startCommand(0, 1);
		// Advances the main looper's clock by one second, so work the service posted for that time
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A one-element array lets the lambda keep the intent it found, because a lambda can only
		// capture effectively final locals.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(NewOrderDetailActivity.class.getName(), next[0].getComponent().getClassName());
		// The bid id comes from the server's reply, so the poll must have reached the order and
		// passed its id on.
		assertEquals("2551", next[0].getStringExtra("bid_id"));
		assertTrue(LocalServer.overHttps("/yangche3/custorder/get_mechanic_confirm_orders.do"));
		// The reminder view on the map screen turns visible as well, alongside the opened detail.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_remind_status).getVisibility());
	}

	// YC-01: the call screen of a user logged in again elsewhere is not left behind its loading dialog
	@Test
	public void callScreenWithAReplacedTokenIsNotLeftLoading() throws Exception {
		YangcheLogin.as("13800002505", "car2505");
		// Logs in from outside the app with the same phone, the SHA1 of the password and the app's
		// udid, so the server replaces the token the app holds.
		String elsewhere = "http://login.example:8080/yangche3/user/V152/user_login_new.do?phone_number=13800002505&password="
				+ Utils.SHA1("car2505") + "&udid=" + AppAplication.getInstance().getUdid();
		// Reading every byte makes sure the login request completes before the screen is built,
		// and try-with-resources closes the stream.
		try (InputStream in = new URL(elsewhere).openStream()) {
			in.readAllBytes();
		}
		// The screen is built after the outside login, so its data request goes out with the token
		// that was replaced.
		build(NewCallServiceActivity.class, new Intent().putExtra("type", "3"));
		// Passes once no showing ProgressDialog carries the loading message, which means the
		// screen must dismiss it even when its request is refused.
		assertTrue(LocalServer.until(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog
				&& d.isShowing() && "获取数据...".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage())))));
	}

	// YC-05: a mechanic's detail shows the server's record and comments; follow; choose leads to the call form
	@Test
	public void mechanicDetailShowsRecordCommentsFollowAndChoose() throws Exception {
		YangcheLogin.as("13800002507", "car2507");
		// Extras as the map screen passes them: the picture, id, name, origin flag and the
		// rescueType that the choose step passes on.
		MechanicDetailActivity a = build(MechanicDetailActivity.class, new Intent().putExtra("pic_url", "http://img.example/mech/71.png")
				.putExtra("mc_id", 71).putExtra("mc_name", "王师傅").putExtra("fromMainActivity", true).putExtra("rescueType", "3"));
		// The name is awaited because it is filled from the server's record, not from the mc_name
		// extra.
		assertTrue(LocalServer.until(() -> "王师傅".equals(text(a, R.id.name))));
		assertEquals("王师傅 详情", text(a, R.id.tv_title));
		assertEquals("120", text(a, R.id.numbers));
		assertEquals("[在线]", text(a, R.id.tv_status));
		assertEquals("安装轮毂、协助维修、道路救援", text(a, R.id.tv_fuwuleixing));
		ListView comments = (ListView) a.findViewById(R.id.listview);
		// The comments arrive in their own reply, so they are awaited separately from the record.
		assertTrue(LocalServer.until(() -> comments.getAdapter().getCount() >= 2));

		// Clicking the follow button asks for confirmation first; the message shown tells whether
		// this click follows or unfollows.
		a.findViewById(R.id.attention).performClick();
		assertEquals("是否关注？", text(AppDialog.aDialog.getWindow().getDecorView(), R.id.dialogWindowMessageContent));
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
		assertTrue(LocalServer.until(() -> "关注技工成功!".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/cust_attention.do"));
		// The follow is checked as a row on the server keyed by the user's id.
		JSONObject follow = LocalServer.row("attentions", "user_id", "2507");
		assertEquals("71", follow.getString("mc_id"));
		// The same button now asks to unfollow, so it toggles on the follow the previous step
		// stored.
		a.findViewById(R.id.attention).performClick();
		assertEquals("是否取消关注？", text(AppDialog.aDialog.getWindow().getDecorView(), R.id.dialogWindowMessageContent));
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
		assertTrue(LocalServer.until(() -> "取消关注成功!".equals(ShadowToast.getTextOfLatestToast())));
		// A null row means the unfollow removed the record from the server.
		assertEquals(null, LocalServer.row("attentions", "user_id", "2507"));

		// Choosing the mechanic also needs the dialog confirmed before the call form opens.
		a.findViewById(R.id.tv_select_mechinc).performClick();
		confirm();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CallMechanicActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(71, next.getIntExtra("mc_id", 0));
		// The rescueType extra given to the detail is passed through to the call form.
		assertEquals("3", next.getStringExtra("rescueType"));
	}

	// YC-06: the call form fills the user's car and the mechanic's kinds; the call goes to that mechanic
	@Test
	public void callFormSendsADirectedCallAndReturnsToTheMap() throws Exception {
		YangcheLogin.as("13800002507", "car2507");
		// The form is opened for mechanic 71 with rescueType "3", as the detail in the previous
		// test passes them.
		CallMechanicActivity a = build(CallMechanicActivity.class, new Intent().putExtra("mc_id", 71).putExtra("rescueType", "3"));
		// The car and the service kind are each filled by their own server reply, so both are
		// awaited.
		assertTrue(LocalServer.until(() -> "宝马3系".equals(text(a, R.id.tv_cheliang))));
		assertTrue(LocalServer.until(() -> "道路救援".equals(text(a, R.id.tv_type))));
		((EditText) a.findViewById(R.id.et_additionalInfo)).setText("车在东门停车场");
		// The call is only sent after the confirm dialog is accepted.
		a.findViewById(R.id.btn_call_service).performClick();
		confirm();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(NewCallServiceActivity.class.getName(), next.getComponent().getClassName());
		// Returning to the map screen carries the rescueType "3" given to the form as its type.
		assertEquals("3", next.getStringExtra("type"));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/create_new_task.do"));
		JSONObject task = LocalServer.row("tasks", "user_id", "2507");
		// The stored task is aimed at mechanic 71 and has status 2, and the extra info typed in is
		// stored as its comment.
		assertEquals(71, task.getInt("mc_id"));
		assertEquals(2, task.getInt("status"));
		assertEquals("车在东门停车场", task.getString("comment"));
	}

	// YC-07: from the map, the near mechanics are listed with their distance; search by name or phone
	// lists the server's mechanics; an empty search is refused
	@Test
	public void searchFindsMechanicsByNameOrPhone() throws Exception {
		YangcheLogin.as("13800002507", "car2507");
		// Type "1" is the rescue kind that the search button passes on below as rescueType.
		NewCallServiceActivity map = build(NewCallServiceActivity.class, new Intent().putExtra("type", "1"));
		AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
		// Three markers means the near mechanics have arrived from the server.
		assertTrue(LocalServer.until(() -> amap.getMapScreenMarkers().size() == 3));
		map.findViewById(R.id.iv_sousuo_jishi).performClick();
		Intent next = shadowOf(map).getNextStartedActivity();
		// The search screen gets the map's type as its rescueType.
		assertEquals("1", next.getStringExtra("rescueType"));
		SearchMechanicActivity a = build(SearchMechanicActivity.class, next);
		ListView near = (ListView) a.findViewById(R.id.lv_nearby_mechanic);
		// populateItems makes the ListView create child views for its adapter rows without a
		// layout pass, so getChildAt can read them.
		shadowOf(near).populateItems();
		assertEquals(3, near.getAdapter().getCount());
		assertEquals("王师傅", text(near.getChildAt(0), R.id.name));
		// The near list shows a distance under a kilometre in metres, while the found mechanic
		// below shows it in kilometres with one decimal.
		assertEquals("891米", text(near.getChildAt(0), R.id.tv_distance));

		// With the field still empty the search shows a dialog instead of sending a request.
		a.findViewById(R.id.tv_search_mechanic).performClick();
		assertNotNull(ShadowDialog.getLatestDialog());
		ListView found = (ListView) a.findViewById(R.id.lv_search_mechanic);
		((EditText) a.findViewById(R.id.et_search)).setText("师傅");
		a.findViewById(R.id.tv_search_mechanic).performClick();
		// The name part matches four mechanics, so the result list holds four rows.
		assertTrue(LocalServer.until(() -> found.getAdapter().getCount() == 4));
		((EditText) a.findViewById(R.id.et_search)).setText("13900000072");
		// A full phone number narrows the result to exactly one mechanic.
		a.findViewById(R.id.tv_search_mechanic).performClick();
		assertTrue(LocalServer.until(() -> found.getAdapter().getCount() == 1));
		shadowOf(found).populateItems();
		assertEquals("赵师傅", text(found.getChildAt(0), R.id.name));
		// The status text of the found mechanic comes from the server's record.
		assertEquals("[忙碌]", text(found.getChildAt(0), R.id.tv_login_status));
		assertEquals("1.2公里", text(found.getChildAt(0), R.id.tv_distance));
	}

	// YC-08: the recommended mechanics are listed; one opens its detail
	@Test
	public void recommendedMechanicsListedAndOpened() throws Exception {
		YangcheLogin.as("13800002507", "car2507");
		RecommendMechanicActivity a = build(RecommendMechanicActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.lv_recommend_mechanic);
		// The recommended list is awaited until it holds exactly two mechanics.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 2));
		shadowOf(list).populateItems();
		assertEquals("王师傅", text(list.getChildAt(0), R.id.name));
		assertEquals("赵师傅", text(list.getChildAt(1), R.id.name));
		// The item at position 1 opens the detail for the mechanic with id 72.
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MechanicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(72, next.getIntExtra("mc_id", 0));
	}

	// YC-16: the order's mechanic is shown on the map at the server's position; its window opens the detail
	@Test
	public void mechanicShownOnTheMap() throws Exception {
		YangcheLogin.as("13800002507", "car2507");
		// The map screen gets only the mechanic id; everything else comes from the server.
		LocationActivity a = build(LocationActivity.class, new Intent().putExtra("mc_id", 72));
		AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		// Exactly one marker is expected, the one for the requested mechanic.
		assertTrue(LocalServer.until(() -> map.getMapScreenMarkers().size() == 1));
		Marker m = map.getMapScreenMarkers().get(0);
		assertEquals("赵师傅", m.getTitle());
		// A tolerance of 1e-6 absorbs the floating-point error when the position is parsed and
		// stored.
		assertEquals(39.9, m.getPosition().latitude, 1e-6);
		assertEquals(116.39, m.getPosition().longitude, 1e-6);
		// The window view is taken from the map's InfoWindowAdapter, which is how the map would
		// build it for this marker.
		View window = map.getInfoWindowAdapter().getInfoWindow(m);
		assertEquals("86 单", text(window, R.id.tv_numbers));
		// The listener is called directly, as the map would call it on a tap of the window.
		a.onInfoWindowClick(m);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MechanicDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(72, next.getIntExtra("mc_id", 0));
	}

	// a mechanic the server does not know is reported, and nothing is put on the map
	@Test
	public void unknownMechanicIsReportedOnTheMap() throws Exception {
		YangcheLogin.as("13800002507", "car2507");
		// Id 9999 is one the server has no mechanic for.
		LocationActivity a = build(LocationActivity.class, new Intent().putExtra("mc_id", 9999));
		assertTrue(LocalServer.until(() -> "服务器异常,请稍后再试".equals(ShadowToast.getTextOfLatestToast())));
		// After the error toast, the map still has no markers.
		assertEquals(0, ((MapView) a.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
	}

	// the call form asks a user with no car to add one
	@Test
	public void callFormAsksAUserWithoutCarToAddOne() throws Exception {
		// This user has no car, so the form cannot fill one.
		YangcheLogin.as("13800002509", "car2509");
		CallMechanicActivity a = build(CallMechanicActivity.class, new Intent().putExtra("mc_id", 72));
		// The add-car dialog is shown as soon as the empty car list comes back.
		assertTrue(LocalServer.until(() -> AppDialog.isDailogShowing()));
		// Either of the mechanic's kinds is accepted as the one shown first.
		assertTrue(LocalServer.until(() -> "道路救援".equals(text(a, R.id.tv_type)) || "安装轮毂".equals(text(a, R.id.tv_type))));
		confirm();
		Intent next = shadowOf(a).getNextStartedActivity();
		// Accepting the dialog opens the add-car screen.
		assertEquals(com.ralsazo.yangche.ui.AddCarActivity.class.getName(), next.getComponent().getClassName());
		// The user still has no car, so the call is refused with a toast instead of being sent.
		a.findViewById(R.id.btn_call_service).performClick();
		assertEquals("您还没有添加汽车，请先添加汽车", ShadowToast.getTextOfLatestToast());
	}
}
