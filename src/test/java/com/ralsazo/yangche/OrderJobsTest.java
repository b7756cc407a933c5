/*
 * Exercises the order screens under Robolectric against the local server. These are the tabbed
 * orders list, the order detail and the screens each order state leads to: confirming a finished
 * service, the cashier with Alipay and WeChat pay, evaluation, appeal and its withdrawal,
 * cancellation and WeChat sharing. The helpers do the setup. One builds a detail and waits for its
 * status text, and one reaches the cashier through an unpaid detail. Others check and return the
 * next started intent, read an order's status from the server's rows, and find a tab's list by the
 * tag its pager fragment gets. The tests then check screen text and the rows the server stored.
 */
package com.ralsazo.yangche;

import static com.ralsazo.testsupport.Screens.build;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.AppAplication;
import com.ralsazo.yangche.ui.AppealActivity;
import com.ralsazo.yangche.ui.CancelAppealActivity;
import com.ralsazo.yangche.ui.CancelBidActivity;
import com.ralsazo.yangche.ui.CashierActivity;
import com.ralsazo.yangche.ui.EvaluateMechanicActivity;
import com.ralsazo.yangche.ui.NewOrderDetailActivity;
import com.ralsazo.yangche.ui.NewOrdersActivity;
import com.ralsazo.yangche.ui.view.AppDialog;
import com.ralsazo.yangche.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The car-service orders: list, detail and what each state of an order leads to. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	/**
	 * Runs before each test, so the server answers the first request of any screen.
	 */
	@Before
	public void server() {
		LocalServer.start();
	}

	/** The order's detail as the orders list opens it, once the server's order is shown. */
	private static NewOrderDetailActivity detail(String bidId, String status) throws Exception {
		// The detail needs only the bid id; the rest is loaded from the server.
		NewOrderDetailActivity a = build(NewOrderDetailActivity.class, new Intent().putExtra("bid_id", bidId));
		// Waiting on the status text means the caller starts only after the server's order has
		// filled the screen, and it also checks the order is in the expected state.
		assertTrue(LocalServer.until(() -> status.equals(text(a, R.id.tv_orderstatus))));
		return a;
	}

	/** The cashier as 去付款 on the unpaid order's detail opens it. */
	private static CashierActivity cashier(String bidId) throws Exception {
		// The cashier is reached through an unpaid detail, where the bottom button is the pay
		// button.
		NewOrderDetailActivity d = detail(bidId, "未付款");
		d.findViewById(R.id.tv_quxiaodingdan).performClick();
		// The cashier is built from the very intent the detail started.
		return build(CashierActivity.class, next(d, CashierActivity.class));
	}

	/**
	 * Checks the class of the next started screen and returns its intent, so the caller can build
	 * that screen from it.
	 */
	private static Intent next(Activity a, Class<?> expected) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	private static int status(String bidId) throws Exception {
		// Reads the order's status as the server stored it, not as any screen shows it.
		return LocalServer.row("cust_bids", "bid_id", bidId).getInt("bid_status");
	}

	private static ListView page(NewOrdersActivity a, int position) {
		// Pager pages are looked up by the tag a FragmentPagerAdapter gives them,
		// android:switcher:<pager id>:<position>. Null comes back until that page's fragment and
		// view exist, so callers can poll it.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_list + ":" + position);
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.listview);
	}

	private static int rows(ListView list) {
		// A missing list yields -1, so the until checks keep waiting. Headers and footers are
		// taken out so that only order rows count: an adapter of 5 with one header and one footer
		// gives 3.
		return list == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	// YC-09: the orders list shows the user's orders, newest first, by tab; a row opens its detail
	@Test
	public void ordersListedByTabAndOpened() throws Exception {
		YangcheLogin.as("13800002504", "car2504");
		// The item extra 0 opens the first tab, which holds all orders.
		NewOrdersActivity a = build(NewOrdersActivity.class, new Intent().putExtra("item", 0));
		// The count is polled through page, because the tab's fragment may not exist when the
		// screen is first built.
		assertTrue(LocalServer.until(() -> rows(page(a, 0)) == 3));
		ListView all = page(a, 0);
		shadowOf(all).populateItems();
		// The first order row comes after the header views, so the child index is shifted by the
		// header count.
		View first = all.getChildAt(all.getHeaderViewsCount());
		assertEquals("钱师傅", text(first, R.id.tv_name));
		assertEquals("已评价", text(first, R.id.tv_status));
		assertEquals("¥50.00", text(first, R.id.tv_price));
		assertEquals("代加油洗车", text(first, R.id.tv_service));

		// The reserved tab's page is created or loaded only after its tab is chosen, so its rows
		// are awaited again.
		a.findViewById(R.id.rb_yuyue).performClick();
		assertTrue(LocalServer.until(() -> rows(page(a, 1)) == 1));
		ListView reserved = page(a, 1);
		shadowOf(reserved).populateItems();
		View row = reserved.getChildAt(reserved.getHeaderViewsCount());
		assertEquals("未开始", text(row, R.id.tv_status));
		assertEquals("预约时间:2030-01-02 09:00:00", text(row, R.id.tv_yueyueshijian));
		// The item click position also counts the headers, to hit the first order row.
		shadowOf(reserved).performItemClick(reserved.getHeaderViewsCount());
		Intent open = next(a, NewOrderDetailActivity.class);
		assertEquals("2542", open.getStringExtra("bid_id"));
		// The list passes the order's status to the detail as well as its id.
		assertEquals(12, open.getIntExtra("bid_status", 0));
	}

	// YC-10: a finished service is confirmed from its detail; the order is then to pay
	@Test
	public void detailConfirmsTheFinishedServiceAndShowsItToPay() throws Exception {
		YangcheLogin.as("13800002503", "car2503");
		// Order 2532 is one the mechanic has finished and the user has not yet confirmed.
		NewOrderDetailActivity a = detail("2532", "服务完成,待确认");
		assertEquals("赵师傅", text(a, R.id.tv_technicianname));
		assertEquals("Y20160302532", text(a, R.id.tv_ordernumber));
		// In this state the time label reads as the finish time.
		assertEquals("完成时间", text(a, R.id.tv_title_fuwushijian));
		// Here the bottom button confirms the finished service, and the dialog's left button
		// accepts.
		a.findViewById(R.id.tv_quxiaodingdan).performClick();
		AppDialog.aDialog.findViewById(R.id.dialogWindowLeftBtn).performClick();
		assertTrue(LocalServer.until(() -> "未付款".equals(text(a, R.id.tv_orderstatus))));
		// Once the service is confirmed, the same button becomes the pay button.
		assertEquals("去付款", text(a, R.id.tv_quxiaodingdan));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/get_cust_bid_info_new_121.do"));
		assertTrue(LocalServer.overHttps("/yangche3/service/customer/private/V152/bid_finished_user.do"));
		// Status 4 is the unpaid state, the same value the cashier tests find before payment.
		assertEquals(4, status("2532"));
	}

	// YC-11: the cashier takes the best coupon; Alipay's stand-in answers unpaid, then paid: the order is paid, its points earned, and evaluation opens
	@Test
	public void cashierPaysWithTheBestCouponThroughAlipay() throws Exception {
		YangcheLogin.as("13800002503", "car2503");
		// The order's price is 100 yuan, and the coupon shown is the one expected as the best for
		// it.
		CashierActivity a = cashier("2533");
		assertEquals("100.00元", text(a, R.id.tv_price));
		assertTrue(LocalServer.until(() -> "使用10元优惠券".equals(text(a, R.id.tv_coupon))));
		// With the 10 yuan coupon, 100 less 10 leaves 90 to pay.
		assertEquals("90.00元", text(a, R.id.tv_needPayment));

		// No pay result is set for this first click, so the pay is expected to end unpaid.
		a.findViewById(R.id.ll_alipay).performClick();
		// the pay runs on its own thread once the server's order data is in
		assertTrue(LocalServer.until(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
				&& "正在调用支付宝...".equals(String.valueOf(shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage()))));
		// Gives the pay thread time to finish and post back before the main looper runs what it
		// posted.
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Nothing is started and the status stays 4, but the server has recorded a pending pay of
		// 90.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(4, status("2533"));
		assertEquals(90.0, LocalServer.row("cust_bids", "bid_id", "2533").getJSONObject("pay_pending").getDouble("realPay"), 0.001);

		// Sets the result the next PayTask call returns; the assertions below show the app taking
		// resultStatus 9000 as paid.
		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		a.findViewById(R.id.ll_alipay).performClick();
		// A one-element array lets the lambda keep the intent it found.
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(EvaluateMechanicActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("2533", next[0].getStringExtra("bid_id"));
		// Evaluation opens with the order id and the mechanic's name, so it can show whom the user
		// rates.
		assertEquals("王师傅", next[0].getStringExtra("mc_name"));
		JSONObject paid = LocalServer.row("cust_bids", "bid_id", "2533");
		// Status 6 is the paid state, and the real pay is the price after the coupon.
		assertEquals(6, paid.getInt("bid_status"));
		assertEquals(90.0, paid.getDouble("realPay"), 0.001);
		// The coupon used is stored with status "2".
		assertEquals("2", LocalServer.row("yangche_coupons", "youHuiQuanId", "25301").getString("status"));
		// The points row is found by its score of 90, which must belong to this user.
		assertEquals("2503", LocalServer.row("yangche_points", "score", "90").getString("user_id")); // a point a yuan paid
	}

	// YC-11: a 折 coupon takes its share of the price off, at the cashier and in what is paid
	@Test
	public void cashierTakesADiscountCouponsShareOff() throws Exception {
		YangcheLogin.as("13800002604", "car2604");
		// This user's order carries an 8.0 discount coupon.
		CashierActivity a = cashier("2641");
		assertTrue(LocalServer.until(() -> "使用8.0折优惠券".equals(text(a, R.id.tv_coupon))));
		assertEquals("18.00元", text(a, R.id.tv_couponed));
		// The order keeps 80 percent of its price: 72 to pay and 18 off, which together make a
		// price of 90.
		assertEquals("72.00元", text(a, R.id.tv_needPayment));

		PayTask.setNextResult("resultStatus={9000};memo={};result={}");
		a.findViewById(R.id.ll_alipay).performClick();
		// The status turning to 6 shows the pay was completed on the server.
		assertTrue(LocalServer.until(() -> status("2641") == 6));
		JSONObject paid = LocalServer.row("cust_bids", "bid_id", "2641");
		assertEquals(72.0, paid.getDouble("realPay"), 0.001);
		// Both the amount paid and the discount are stored with the order.
		assertEquals(18.0, paid.getDouble("discount"), 0.001);
	}

	// YC-12: an evaluation with stars and a comment is stored with the order and the mechanic, its points earned; an empty one is refused
	@Test
	public void evaluationStoredWithStarsAndComment() throws Exception {
		YangcheLogin.as("13800002503", "car2503");
		// Order 2534 is finished and not yet evaluated.
		NewOrderDetailActivity d = detail("2534", "已完成");
		d.findViewById(R.id.tv_pingjia).performClick();
		EvaluateMechanicActivity a = build(EvaluateMechanicActivity.class, next(d, EvaluateMechanicActivity.class));
		assertEquals("赵师傅", text(a, R.id.name));
		// Submitting with no rating and no comment is refused with a toast, and nothing is sent.
		a.findViewById(R.id.btn_submit).performClick();
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());

		RatingBar stars = (RatingBar) a.findViewById(R.id.star);
		// The rating is set and an ACTION_UP touch is then sent at 90 percent of the bar's width,
		// before the grade text is read.
		stars.setRating(4.5f);
		long t = SystemClock.uptimeMillis();
		stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, stars.getWidth() * 0.9f, 1, 0));
		assertEquals("4.5", text(a, R.id.grade));
		((EditText) a.findViewById(R.id.et_comment)).setText("保养做得很仔细");
		a.findViewById(R.id.btn_submit).performClick();
		// A stored evaluation closes the screen with RESULT_OK, so the detail can refresh.
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject o = LocalServer.row("cust_bids", "bid_id", "2534");
		// Status 8 marks the order as evaluated, and the rating is stored with it as its star
		// value.
		assertEquals(8, o.getInt("bid_status"));
		assertEquals(4.5, o.getDouble("bid_star"), 0.001);
		// The comment is also stored against the order's mechanic, id 72.
		assertEquals("72", LocalServer.row("mech_comments", "comment", "保养做得很仔细").getString("mc_id"));
		assertEquals("2503", LocalServer.row("yangche_points", "origin", "评论奖励").getString("user_id")); // its 5 points
	}

	// YC-13: an appeal of 25-150 characters on a finished order is stored; a shorter one is refused
	@Test
	public void appealStoredWhenLongEnough() throws Exception {
		YangcheLogin.as("13800002503", "car2503");
		// Order 2535 is finished and has no appeal yet.
		NewOrderDetailActivity d = detail("2535", "已完成");
		assertEquals("未申诉", text(d, R.id.tv_shensuzhuangtai));
		// With no appeal, the appeal row opens the screen for writing one.
		d.findViewById(R.id.rl_shensuzhuangtai).performClick();
		AppealActivity a = build(AppealActivity.class, next(d, AppealActivity.class));
		EditText comment = (EditText) a.findViewById(R.id.et_comment);
		comment.setText("技工态度不好");
		a.findViewById(R.id.btn_submit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the refusal toast posted after confirmation be shown.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("请输入25-150个字", ShadowToast.getTextOfLatestToast());
		// This text is long enough to fall within 25 to 150 characters.
		comment.setText("技工修完车后轮毂螺丝没有拧紧，开出去不到十公里就松了，要求平台处理并退还部分费用。");
		a.findViewById(R.id.btn_submit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("投诉成功", ShadowToast.getTextOfLatestToast());
		JSONObject o = LocalServer.row("cust_bids", "bid_id", "2535");
		// A complaint status of 1 is stored, with the user as the complainant.
		assertEquals(1, o.getInt("complaint_status"));
		assertEquals("USER", o.getString("complainant"));
	}

	// YC-14: the appeal in progress is shown from the detail and withdrawn
	@Test
	public void appealShownAndWithdrawn() throws Exception {
		YangcheLogin.as("13800002503", "car2503");
		// Order 2536 already has an appeal in progress.
		NewOrderDetailActivity d = detail("2536", "已完成");
		assertEquals("申诉中", text(d, R.id.tv_shensuzhuangtai));
		// With an appeal in progress, the same row opens the withdraw screen instead.
		d.findViewById(R.id.rl_shensuzhuangtai).performClick();
		CancelAppealActivity a = build(CancelAppealActivity.class, next(d, CancelAppealActivity.class));
		assertEquals("吴车主", text(a, R.id.tv_appealUserName));
		// The appeal's details come from the server's record.
		assertEquals("2016-03-03 18:00:00", text(a, R.id.tv_appealTime));
		assertTrue(text(a, R.id.et_appealDes).startsWith("技工到达时间比约定晚了一个小时"));
		a.findViewById(R.id.btn_submit).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		// Withdrawing sets the complaint status to -1.
		assertEquals(-1, LocalServer.row("cust_bids", "bid_id", "2536").getInt("complaint_status"));
	}

	// YC-15: an order in service is cancelled with the reason chosen; the no-show rules can be read first
	@Test
	public void orderCancelledWithTheChosenReason() throws Exception {
		YangcheLogin.as("13800002503", "car2503");
		// Order 2531 is in service, so the bottom button cancels.
		NewOrderDetailActivity d = detail("2531", "服务中");
		d.findViewById(R.id.tv_quxiaodingdan).performClick();
		// The cancel intent is kept so the same screen can be built twice.
		Intent cancel = next(d, CancelBidActivity.class);
		CancelBidActivity a = build(CancelBidActivity.class, cancel);
		// The rules open as a fragment on the back stack; idling the looper makes the transaction
		// take effect.
		a.findViewById(R.id.tv_rule).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
		// Popping the rules returns to the reason form before a reason is chosen.
		a.getSupportFragmentManager().popBackStackImmediate();
		// Choosing the second reason sets the cancel type that is stored.
		a.findViewById(R.id.ll_two).performClick();
		((EditText) a.findViewById(R.id.et_content)).setText("等了一个小时");
		a.findViewById(R.id.bt_commit).performClick();
		assertTrue(LocalServer.until(() -> a.isFinishing()));
		assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
		JSONObject o = LocalServer.row("cust_bids", "bid_id", "2531");
		// Status -1 marks the order as cancelled, with the reason and the text typed in.
		assertEquals(-1, o.getInt("bid_status"));
		assertEquals("技师未能前来服务", o.getString("user_cancle_type"));
		assertEquals("等了一个小时", o.getString("user_description"));

		// cancelled already: the server refuses a second cancellation, which is said and keeps the screen
		AppAplication.getInstance().setUserStatus(1);
		// The same intent opens the screen for an order that is already cancelled.
		CancelBidActivity again = build(CancelBidActivity.class, cancel);
		again.findViewById(R.id.bt_commit).performClick();
		assertTrue(LocalServer.until(() -> "取消订单失败".equals(ShadowToast.getTextOfLatestToast())));
		// The screen stays open after the refusal.
		assertFalse(again.isFinishing());
		assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(AppAplication.getInstance()).getInt("user_status", 0));
	}

	// YC-17: a finished order is shared to WeChat with the user's phone and the order; without WeChat nothing is sent
	@Test
	public void finishedOrderSharedToWeChat() throws Exception {
		YangcheLogin.as("13800002503", "car2503");
		NewOrderDetailActivity d = detail("2535", "已完成");
		// The share button starts the WeChat entry screen with the order number.
		d.findViewById(R.id.iv_share).performClick();
		Intent share = next(d, WXEntryActivity.class);
		assertEquals("2535", share.getStringExtra("orderno"));
		WXEntryActivity a = build(WXEntryActivity.class, share);
		// Item 0 with WeChat absent sends no request.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertNull(WXAPIFactory.lastReq());
		// try/finally puts the installed flag back, so later tests again run with WeChat absent.
		try {
			WXAPIFactory.setWXAppInstalled(true);
			a = build(WXEntryActivity.class, share);
			// Item 1 shares to the timeline scene.
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq();
			assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
			// The shared page's URL carries the user's phone and the order number.
			assertEquals("http://share.example:8080/yangche3/shareWeiXin.jsp?phoneNum=13800002503&orderNo=2535",
					((WXWebpageObject) req.message.mediaObject).webpageUrl);
		} finally {
			WXAPIFactory.setWXAppInstalled(false);
		}
	}

	// the tabs keep their kind of orders when the system makes the screen anew
	@Test
	public void tabsKeepTheirOrdersWhenTheScreenIsMadeAnew() throws Exception {
		YangcheLogin.as("13800002504", "car2504");
		// An ActivityController is used instead of build, so the same screen can be recreated as
		// the system would recreate it.
		org.robolectric.android.controller.ActivityController<NewOrdersActivity> c = org.robolectric.Robolectric
				.buildActivity(NewOrdersActivity.class, new Intent().putExtra("item", 0)).setup();
		assertTrue(LocalServer.until(() -> rows(page(c.get(), 0)) == 3));
		// recreate destroys the screen and builds it anew, so c.get() returns the new instance.
		c.recreate();
		c.get().findViewById(R.id.rb_yuyue).performClick();
		// After the screen is made anew, the reserved tab still shows its single order.
		assertTrue(LocalServer.until(() -> rows(page(c.get(), 1)) == 1));
	}

	// a list the server does not give stops loading and shows the empty text
	@Test
	public void failedLoadStopsTheProgress() throws Exception {
		// The screen is built without logging in, so the server does not give the list.
		NewOrdersActivity a = build(NewOrdersActivity.class, new Intent().putExtra("item", 0));
		// The fragment is looked up again on each poll, since it may not exist yet.
		assertTrue(LocalServer.until(() -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_list + ":0");
			return f != null && f.getView() != null && f.getView().findViewById(R.id.tv_noOrder).getVisibility() == View.VISIBLE;
		}));
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_list + ":0");
		// The loading bar is hidden once the empty text shows.
		assertEquals(View.GONE, f.getView().findViewById(R.id.pb_loadingbar).getVisibility());
	}

	// a user with no orders sees the empty text
	@Test
	public void noOrdersShowsTheEmptyText() throws Exception {
		YangcheLogin.as("13800002509", "car2509");
		// This user has no orders, so the first tab is expected to show its empty text.
		NewOrdersActivity a = build(NewOrdersActivity.class, new Intent().putExtra("item", 0));
		assertTrue(LocalServer.until(() -> {
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_list + ":0");
			return f != null && f.getView() != null && f.getView().findViewById(R.id.tv_noOrder).getVisibility() == View.VISIBLE;
		}));
	}

	// the cashier's WeChat pay: without WeChat the user is told to install it, and the paying dialog closes; with it, the server's prepayment is sent
	@Test
	public void cashierSendsTheServersWeChatPrepayment() throws Exception {
		// Order 2552 is unpaid; the amount to pay is awaited because it comes from the server.
		YangcheLogin.as("13800002505", "car2505");
		CashierActivity a = cashier("2552");
		assertTrue(LocalServer.until(() -> "200.00元".equals(text(a, R.id.tv_needPayment))));
		// With WeChat absent, the click ends with a toast and the paying dialog closed.
		a.findViewById(R.id.ll_wxpay).performClick();
		assertEquals("请先安装微信客户端!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		try {
			// With WeChat installed, the click sends the prepayment the server created.
			WXAPIFactory.setWXAppInstalled(true);
			a.findViewById(R.id.ll_wxpay).performClick();
			assertTrue(LocalServer.until(() -> WXAPIFactory.lastReq() != null));
			com.tencent.mm.sdk.modelpay.PayReq req = (com.tencent.mm.sdk.modelpay.PayReq) WXAPIFactory.lastReq();
			// The prepay id is built from the order, and the package value is the fixed one that
			// WeChat pay requests carry.
			assertEquals("wxY20160302552", req.prepayId);
			assertEquals("Sign=WXPay", req.packageValue);
			// The server records the pending pay of 200, but the status stays 4 because no pay
			// result has come back.
			assertEquals(200.0, LocalServer.row("cust_bids", "bid_id", "2552").getJSONObject("pay_pending").getDouble("realPay"), 0.001);
			assertEquals(4, status("2552"));
		} finally {
			// The flag is put back even if an assertion fails.
			WXAPIFactory.setWXAppInstalled(false);
		}
	}
}
