/*
 * Tests the stand-alone car-service screens, each built directly from a hand-made intent rather
 * than reached through the mall. Most tests log in with YangcheLogin.as, act on the screen, poll
 * LocalServer.until for the server's answer, then check views, toasts, the next started activity
 * and the rows the server stores. Verification codes are read from the server's phone_codes table
 * by sentCode. The tab and rows helpers find a FinishedOrdersActivity page by its task_type
 * argument and count its data rows, leaving out headers and footers. Delayed or queued work is run
 * by idling the main looper.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.build;
import static com.ralsazo.testsupport.Screens.text;
import static com.ralsazo.testsupport.Screens.toast;
import static com.ralsazo.testsupport.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.ui.CallPlatformActivity;
import com.ralsazo.yangche.ui.FinishedOrdersActivity;
import com.ralsazo.yangche.ui.LaunchActivity;
import com.ralsazo.yangche.ui.LoginActivity;
import com.ralsazo.yangche.ui.ModifyAddressActivity;
import com.ralsazo.yangche.ui.MyAttentionsActivity;
import com.ralsazo.yangche.ui.MyInfoActivity;
import com.ralsazo.yangche.ui.NewOrdersActivity;
import com.ralsazo.yangche.ui.OrderDetailActivity;
import com.ralsazo.yangche.ui.fragment.AboutUsFragment;
import com.ralsazo.yangche.ui.view.wheel.WheelView;
import com.ralsazo.yangche.ui.ModifyCarDetailActivity;
import com.ralsazo.yangche.ui.ModifyPasswordActivity;
import com.ralsazo.yangche.ui.ModifyPhoneActivity;
import com.ralsazo.yangche.ui.MyCarsActivity;
import com.ralsazo.yangche.ui.NewCallServiceActivity;
import com.ralsazo.yangche.ui.NewMainActivity;
import com.ralsazo.yangche.ui.NewMyCenterActivity;
import com.ralsazo.yangche.ui.NewOrderDetailActivity;
import com.ralsazo.yangche.ui.NewSettingActivity;
import com.ralsazo.yangche.ui.SafetyVerificationActivity;
import com.ralsazo.yangche.ui.coupon.MyJifenActivity;
import com.ralsazo.yangche.ui.coupon.MyYouhuiquanActivity;
import com.ralsazo.yangche.util.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The stand-alone car-service app's screens, and those nothing in the mall starts, each started by its intent. */
@RunWith(RobolectricTestRunner.class)
public class StandaloneJobsTest {

	/**
	 * Runs before each test so every screen's requests have a server to reach.
	 */
	@Before
	public void server() {
		LocalServer.start();
	}

	/**
	 * Returns null when nothing was started, which lets a test assert that no navigation happened
	 * yet; a non-null result is consumed, so the next call sees only later starts.
	 */
	private static String nextClass(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The code the server sent to the phone, as the person reads it from the text message. */
	private static String sentCode(String phone) throws Exception {
		// Sending the code is asynchronous, so the row is awaited before its phone_code is read.
		assertTrue(LocalServer.until(() -> LocalServer.row("phone_codes", "phone_number", phone) != null));
		return LocalServer.row("phone_codes", "phone_number", phone).getString("phone_code");
	}

	// YC-30: the launch screen, without an ad, goes on to the login after its second
	@Test
	public void launchGoesOnToTheLogin() {
		// Right after build nothing has started yet; advancing the main looper by one second runs
		// the delayed start of the login screen.
		LaunchActivity a = build(LaunchActivity.class, new Intent());
		assertNull(nextClass(a));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(LoginActivity.class.getName(), nextClass(a));
		assertTrue(a.isFinishing());
	}

	// YC-30: the tile home sends a logged-out user to the login; logged in, a tile calls for its kind and the header picks the default car
	@Test
	public void tileHomeOpensTheCallAndTheCars() throws Exception {
		// Logged out, any tile sends the user to the login screen instead of a call.
		AppAplication.getInstance().setIsLogin(false);
		NewMainActivity out = build(NewMainActivity.class, new Intent());
		out.findViewById(R.id.iv_daolujiuyuan).performClick();
		assertEquals(LoginActivity.class.getName(), nextClass(out));

		YangcheLogin.as("13800002614", "car2614");
		NewMainActivity a = build(NewMainActivity.class, new Intent());
		// This tile starts the call screen with service type "5".
		a.findViewById(R.id.iv_daijiayouxiche).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(NewCallServiceActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("5", call.getStringExtra("type"));
		// The header's add-car entry opens MyCarsActivity in its picking mode, which is titled
		// 选择默认汽车.
		a.findViewById(R.id.tv_add_car).performClick();
		Intent cars = shadowOf(a).getNextStartedActivity();
		MyCarsActivity pick = build(MyCarsActivity.class, cars);
		assertEquals("选择默认汽车", text(pick, R.id.tv_myCars));
		ListView list = (ListView) pick.findViewById(R.id.listView);
		assertTrue(LocalServer.until(() -> list.getChildCount() == 1));
		assertEquals("宝马3系", text(list.getChildAt(0), R.id.nickname));
		// A fresh home screen is built after the car list loaded and is checked for the car name
		// its header shows.
		assertEquals("改车", text(build(NewMainActivity.class, new Intent()), R.id.tv_show_car_name));
	}

	// YC-30: my centre shows the user's masked phone and opens points, coupons, cars and orders
	@Test
	public void myCentreOpensTheUsersScreens() throws Exception {
		YangcheLogin.as("13800002614", "car2614");
		NewMyCenterActivity a = build(NewMyCenterActivity.class, new Intent());
		// The masked phone keeps the first three and last four digits, as in 138****2614.
		assertEquals("138****2614", text(a, R.id.tv_show_phone));
		a.findViewById(R.id.rl_jifen).performClick();
		assertEquals(MyJifenActivity.class.getName(), nextClass(a));
		a.findViewById(R.id.rl_youhuiquan).performClick();
		assertEquals(MyYouhuiquanActivity.class.getName(), nextClass(a));
		a.findViewById(R.id.rl_wodeaiche).performClick();
		assertEquals(MyCarsActivity.class.getName(), nextClass(a));
		a.findViewById(R.id.rl_wodedingdan).performClick();
		assertEquals(FinishedOrdersActivity.class.getName(), nextClass(a));
	}

	// YC-30: the settings' logout ends the session on the server and here
	@Test
	public void settingsLogOut() throws Exception {
		YangcheLogin.as("13800002612", "car2612");
		// The access token is read before logout so the test can check that the server deleted its
		// row.
		String token = AppAplication.getInstance().getToken().getAccess_token();
		NewSettingActivity a = build(NewSettingActivity.class, new Intent());
		a.findViewById(R.id.rl_tuichudenglu).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(a::isFinishing));
		assertTrue(LocalServer.overHttps("/yangche3/user/private/user_login_out.do"));
		assertFalse(AppAplication.getInstance().isLogin());
		assertNull(LocalServer.row("tokens", "access_token", token));
	}

	// YC-30: the password is changed with the old one; a wrong old one is refused
	@Test
	public void passwordChangedWithTheOldOne() throws Exception {
		YangcheLogin.as("13800002609", "car2609");
		ModifyPasswordActivity a = build(ModifyPasswordActivity.class, new Intent());
		type(a, R.id.et_oldPassword, "wrong2609");
		type(a, R.id.et_password, "next2609");
		type(a, R.id.et_confirm_password, "next2609");
		a.findViewById(R.id.btn_reset_pwd).performClick();
		assertTrue(LocalServer.until(() -> toast("旧密码错误")));
		// Only the old-password field is retyped; the two new-password fields keep their earlier
		// text.
		type(a, R.id.et_oldPassword, "car2609");
		a.findViewById(R.id.btn_reset_pwd).performClick();
		assertTrue(LocalServer.until(() -> toast("密码修改成功")));
		assertTrue(LocalServer.overHttps("/yangche3/user/private/reset_pwd.do"));
		assertEquals(LoginActivity.class.getName(), nextClass(a));
		// The server stores the new password as the lower-case form of Utils.SHA1 applied to it.
		assertEquals(Utils.SHA1("next2609").toLowerCase(), LocalServer.row("users", "user_id", "2609").getString("password"));
	}

	// YC-30: the safety check (code to the old phone and the password) leads to the new phone, which is stored
	@Test
	public void safetyCheckThenNewPhone() throws Exception {
		YangcheLogin.as("13800002611", "car2611");
		SafetyVerificationActivity a = build(SafetyVerificationActivity.class, new Intent());
		assertEquals("请输入138****2611收到的验证码", text(a, R.id.tv_oldPhone));
		// Tapping the countdown asks the server to send a code to the current phone.
		a.findViewById(R.id.tv_countdown).performClick();
		String code = sentCode("13800002611");
		type(a, R.id.et_authCode, code);
		type(a, R.id.et_password, "wrong2611");
		a.findViewById(R.id.btn_next).performClick();
		assertTrue(LocalServer.until(() -> toast("密码错误")));
		type(a, R.id.et_password, "car2611");
		a.findViewById(R.id.btn_next).performClick();
		// The one-element array lets the polling lambda keep the intent it found, since a captured
		// local variable must be effectively final.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertTrue(LocalServer.overHttps("/yangche3/user/private/confirm_user_info.do"));
		ModifyPhoneActivity phone = build(ModifyPhoneActivity.class, next[0]);
		type(phone, R.id.et_newPhone, "13900002611");
		phone.findViewById(R.id.tv_countdown).performClick();
		type(phone, R.id.et_authCode, sentCode("13900002611"));
		phone.findViewById(R.id.btn_next).performClick();
		assertTrue(LocalServer.until(() -> toast("手机号修改成功")));
		assertEquals("13900002611", LocalServer.row("users", "user_id", "2611").getString("phone_num"));
		assertEquals(LoginActivity.class.getName(), nextClass(phone));
	}

	// YC-30: one fact of a car is changed; a malformed plate is refused
	@Test
	public void carFactChanged() throws Exception {
		YangcheLogin.as("13800002614", "car2614");
		// The intent names the field's title, its old value, the car and the server column to
		// change.
		Intent intent = new Intent().putExtra("title", "车牌号").putExtra("value", "京A26014").putExtra("car_id", "2614")
				.putExtra("param", "license_num");
		ModifyCarDetailActivity a = build(ModifyCarDetailActivity.class, intent);
		// A plate without its leading character is refused locally, so this toast is checked
		// without waiting for the server.
		type(a, R.id.et_modify, "26014");
		a.findViewById(R.id.tv_save).performClick();
		assertTrue(toast("车牌号不正确，请重新输入"));
		type(a, R.id.et_modify, "京B26014");
		a.findViewById(R.id.tv_save).performClick();
		assertTrue(LocalServer.until(() -> toast("修改成功!")));
		// On success the screen returns the new value as the result extra "data".
		assertEquals("京B26014", shadowOf(a).getResultIntent().getStringExtra("data"));
		assertEquals("京B26014", LocalServer.row("cust_cars", "car_id", "2614").getString("license_num"));
	}

	// YC-30: the older orders screen lists the user's orders; a row opens its detail
	@Test
	public void olderOrdersListOpensADetail() throws Exception {
		YangcheLogin.as("13800002613", "car2613");
		FinishedOrdersActivity a = build(FinishedOrdersActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Waits for both the adapter count and the laid-out children, because rows are read with
		// getChildAt.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() >= 2 && list.getChildCount() >= 2));
		assertEquals("赵师傅", text(list.getChildAt(0), R.id.tv_name));
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NewOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the order's bid id as a String extra.
		assertEquals("2631", detail.getStringExtra("bid_id"));
	}

	// YC-30: each service tab of 我的订单 lists that service's orders alone (2613: one 道路救援, one 保养维护)
	@Test
	public void serviceTabsListTheirServicesOrders() throws Exception {
		YangcheLogin.as("13800002613", "car2613");
		// The item extra 6 opens the tabbed form; the poll waits until tab 0 has both orders, tabs
		// 3 and 4 one each, and tab 1 shows its no-data view.
		FinishedOrdersActivity a = build(FinishedOrdersActivity.class, new Intent().putExtra("item", 6));
		assertTrue(LocalServer.until(() -> rows(a, 0) == 2 && rows(a, 3) == 1 && rows(a, 4) == 1
				&& tab(a, 1).findViewById(R.id.tv_noData).getVisibility() == android.view.View.VISIBLE));
		ListView upkeep = (ListView) tab(a, 4).findViewById(R.id.listview);
		// getHeaderViewsCount is the position of the first data row, so getView reads the first
		// order rather than a header.
		assertEquals("赵师傅", text(upkeep.getAdapter().getView(upkeep.getHeaderViewsCount(), null, upkeep), R.id.tv_name));
	}

	/** The page of the orders of that task_type (0 all, 1-6 a service). */
	private static android.view.View tab(FinishedOrdersActivity a, int taskType) {
		// Returns the view of the first fragment whose task_type argument matches, or null when no
		// such fragment exists yet.
		for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("task_type") == taskType) {
				return f.getView();
			}
		}
		return null;
	}

	private static int rows(FinishedOrdersActivity a, int taskType) {
		// Gives -1 when the page is not there yet, so a poll that compares counts keeps waiting.
		ListView list = tab(a, taskType) == null ? null : (ListView) tab(a, taskType).findViewById(R.id.listview);
		return list == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// YC-30: with no orders, the older orders screen says so in its own words
	@Test
	public void olderOrdersWithNoneSaySo() throws Exception {
		// This user has no orders, so the screen shows its no-data text.
		YangcheLogin.as("13800002614", "car2614");
		FinishedOrdersActivity a = build(FinishedOrdersActivity.class, new Intent());
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.tv_noData).isShown()));
		assertEquals("暂无订单数据", text(a, R.id.tv_noData));
	}

	// YC-30: the older order detail shows the server's order
	@Test
	public void olderOrderDetailShowsTheOrder() throws Exception {
		YangcheLogin.as("13800002613", "car2613");
		// The detail is built from a bid id alone and fills its fields from the server's reply.
		OrderDetailActivity a = build(OrderDetailActivity.class, new Intent().putExtra("bid_id", "2632"));
		assertTrue(LocalServer.until(() -> "赵师傅".equals(text(a, R.id.mc_name))));
		assertEquals("Y201603062632", text(a, R.id.tv_detail_no));
		assertEquals("保养维护", text(a, R.id.detail_rescueType));
	}

	// YC-30: the older centre and the tile home's drawer open the user's screens
	@Test
	public void olderCentreAndDrawerOpenTheUsersScreens() throws Exception {
		YangcheLogin.as("13800002614", "car2614");
		MyInfoActivity a = build(MyInfoActivity.class, new Intent());
		assertEquals("改车车主", text(a, R.id.name));
		a.findViewById(R.id.my_cars).performClick();
		assertEquals(MyCarsActivity.class.getName(), nextClass(a));
		a.findViewById(R.id.attention_rl).performClick();
		assertEquals(MyAttentionsActivity.class.getName(), nextClass(a));
		a.findViewById(R.id.my_finished_orders).performClick();
		assertEquals(FinishedOrdersActivity.class.getName(), nextClass(a));

		NewMainActivity home = build(NewMainActivity.class, new Intent());
		// Opening the drawer shows the user's name; its entries start the tabbed orders on item 0
		// and the settings screen.
		home.findViewById(R.id.iv_cehua_button).performClick();
		assertEquals("改车车主", text(home, R.id.tv_cehua_show_name));
		home.findViewById(R.id.rl_cehua_wodedingdan).performClick();
		Intent orders = shadowOf(home).getNextStartedActivity();
		assertEquals(NewOrdersActivity.class.getName(), orders.getComponent().getClassName());
		assertEquals(0, orders.getIntExtra("item", -1));
		home.findViewById(R.id.rl_cehua_shezhi).performClick();
		NewSettingActivity setting = build(NewSettingActivity.class, shadowOf(home).getNextStartedActivity());
		setting.findViewById(R.id.rl_guanyuchebiying).performClick();
		// Idling the main looper runs the pending fragment transaction, so the container holds
		// AboutUsFragment when checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setting.getSupportFragmentManager().findFragmentById(R.id.container) instanceof AboutUsFragment);
	}

	// YC-30: a new home address: area from the region wheels, a street of that district, the detail; stored by the server
	@Test
	public void homeAddressChosenAndStored() throws Exception {
		YangcheLogin.as("13800002614", "car2614");
		// Every address extra is empty, so saving at once is refused until an area is chosen.
		ModifyAddressActivity a = build(ModifyAddressActivity.class, new Intent().putExtra("area", "").putExtra("street", "")
				.putExtra("detailAddress", "").putExtra("areaCode", "").putExtra("streetCode", ""));
		a.findViewById(R.id.tv_save).performClick();
		assertTrue(toast("请选择所在地区"));
		a.findViewById(R.id.tv_area).performClick();
		// The area picker is a PopupWindow, found through the application's shadow.
		PopupWindow pop = shadowOf(a.getApplication()).getLatestPopupWindow();
		WheelView district = (WheelView) pop.getContentView().findViewById(R.id.id_district);
		// The district wheel fills asynchronously; three districts are awaited before one is
		// chosen.
		assertTrue(LocalServer.until(() -> district.getDisplayedValues() != null && district.getDisplayedValues().length == 3));
		// Index 2 is the third district, which the area text then ends with.
		district.setCurrentItem(2);
		pop.getContentView().findViewById(R.id.technician_address_choose).performClick();
		assertEquals("北京市北京市海淀区", text(a, R.id.tv_area));
		a.findViewById(R.id.tv_street).performClick();
		// The street tap is repeated on every poll until a dialog is showing, so a tap made before
		// the streets arrived is tried again.
		assertTrue(LocalServer.until(() -> {
			a.findViewById(R.id.tv_street).performClick();
			return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
		}));
		ListView streets = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mylistview);
		assertEquals(2, streets.getAdapter().getCount());
		// performItemClick is given a null view; position 0 picks the first of the two streets.
		streets.performItemClick(null, 0, 0);
		assertEquals("中关村街道", text(a, R.id.tv_street));
		type(a, R.id.technician_register_detail_address, "中关村大街1号");
		a.findViewById(R.id.tv_save).performClick();
		assertTrue(LocalServer.until(() -> toast("修改成功!")));
		// The stored address is the area, street and detail texts followed by four region codes,
		// all joined by commas.
		assertEquals("北京市北京市海淀区,中关村街道,中关村大街1号,110000,110100,110108,110108010",
				LocalServer.row("users", "user_id", "2614").getString("home_address"));
	}

	// YC-30: the map home calls the platform; the waiting page shows the platform assigning a mechanic, and the call is cancelled
	@Test
	public void mapHomeCallsThePlatformAndTheCallIsCancelled() throws Exception {
		YangcheLogin.as("13800002613", "car2613");
		// The class is written in full because MainActivity is not imported.
		com.ralsazo.yangche.ui.MainActivity home = build(com.ralsazo.yangche.ui.MainActivity.class, new Intent());
		assertEquals("车必应", text(home, R.id.tv_title));
		assertTrue(home.findViewById(R.id.map).isShown() && home.findViewById(R.id.rl_platform).isShown());
		home.findViewById(R.id.menu_icn_head).performClick();
		assertEquals(MyInfoActivity.class.getName(), nextClass(home));
		home.findViewById(R.id.rl_platform).performClick();
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null));
		assertEquals(CallPlatformActivity.class.getName(), next[0].getComponent().getClassName());
		// The call's id is read from the application after the call succeeded; status "5" marks
		// the open call on the server.
		String pId = AppAplication.getInstance().getPId();
		assertEquals("5", LocalServer.row("platform_calls", "p_id", pId).getString("status"));

		CallPlatformActivity wait = build(CallPlatformActivity.class, next[0]);
		assertTrue(LocalServer.until(() -> "平台正为你分配技工，请稍候...".equals(text(wait, R.id.tv_content))));
		// While the call is open, a fresh home screen goes straight to the waiting page.
		com.ralsazo.yangche.ui.MainActivity again = build(com.ralsazo.yangche.ui.MainActivity.class, new Intent());
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null
				&& CallPlatformActivity.class.getName().equals(next[0].getComponent().getClassName())));

		wait.findViewById(R.id.tv_cancel).performClick();
		assertTrue(LocalServer.until(() -> toast("取消成功")));
		assertTrue(wait.isFinishing());
		// Cancelling sets the call's status on the server to "-1" and finishes the waiting page.
		assertEquals("-1", LocalServer.row("platform_calls", "p_id", pId).getString("status"));
	}

	// YC-30: a cancellation the server does not answer is said to have failed and keeps the waiting page
	@Test
	public void unansweredCancellationKeepsTheWaitingPage() throws Exception {
		// Built with no login and an empty intent, the waiting page gets no successful answer from
		// the server.
		CallPlatformActivity wait = build(CallPlatformActivity.class, new Intent());
		wait.findViewById(R.id.tv_cancel).performClick();
		// the page's own polls fail too and say so, so the toast is looked for among all shown
		assertTrue(LocalServer.until(() -> org.robolectric.shadows.ShadowToast.showedToast("取消失败")));
		// A failed cancellation leaves the page open.
		assertFalse(wait.isFinishing());
	}
}
