/*
 * Checks five screens that render only what their intent carries, with no server involved. The
 * coupon, plan and service sheets receive ArrayLists of model objects, the split detail receives a
 * JSON array as a string, and the transfer page receives a boolean flag. Rows are rendered through
 * Screens.row and read with Screens.text. Taps are checked through the result intent or the next
 * started activity.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.row;
import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.model.Coupon;
import com.ralsazo.chebymall.model.MySubService;
import com.ralsazo.chebymall.model.ProPlan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The sheets the cart and the product page open with what they already hold: MA3-25 coupons
 * (SubCouponActivity), MA3-26 plans (SubPlanActivity), MA3-27 services (SubServiceViewActivity),
 * and the payment pages' MA3-23 split detail (SplitDetailActivity) and MA3-31 transfer info
 * (TransferInfoActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class SheetsJobsTest {

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	// MA3-25: the store's coupons are listed as the cart made them; a tap hands the coupon's id back for the cart to claim
	@Test
	public void couponSheetHandsBackTheTappedCoupon() {
		ArrayList<Coupon> coupons = new ArrayList<Coupon>();
		// The Coupon arguments are positional: the first coupon is a satisfy type with a threshold
		// of 100, the second a discount type built with 0.8.
		coupons.add(new Coupon("501", "100", "10", "2016-03-01", "满减券", "20", "satisfy", "2026-12-31"));
		coupons.add(new Coupon("502", "0", "5", "2016-03-01", "折扣券", "0.8", "discount", "2026-06-30"));
		SubCouponActivity a = Robolectric.buildActivity(SubCouponActivity.class,
				intent(SubCouponActivity.class).putExtra("couponlist", coupons)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_coupon_detail);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("· 满100元可以使用", text(row(list, 0), R.id.coupon_afford));
		assertEquals("减", text(row(list, 0), R.id.coupon_discount));
		// The discount coupon built with 0.8 shows 8.0 in its price cell.
		assertEquals("8.0", text(row(list, 1), R.id.coupon_price));
		assertEquals("· 有效期至2026-06-30", text(row(list, 1), R.id.coupon_date));

		// Tapping the second row's background finishes the sheet with result code 0, the value of
		// RESULT_CANCELED, and id 502 in the result intent.
		row(list, 1).findViewById(R.id.coupon_bkg).performClick();
		assertTrue(a.isFinishing());
		assertEquals(0, shadowOf(a).getResultCode());
		assertEquals("502", shadowOf(a).getResultIntent().getStringExtra("id"));
	}

	// MA3-26: the store's plans are shown with their seller and dates; the sheet closes
	@Test
	public void planSheetShowsThePlans() {
		ArrayList<ProPlan> plans = new ArrayList<ProPlan>();
		plans.add(new ProPlan("2016-03-01", "2026-12-31", "买轮毂送安装", "车宝自营店"));
		plans.add(new ProPlan("2016-04-01", "2026-10-31", "机油满两桶包邮", "车宝自营店"));
		SubPlanActivity a = Robolectric.buildActivity(SubPlanActivity.class,
				intent(SubPlanActivity.class).putExtra("planlist", plans)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_plan_detail);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("机油满两桶包邮", text(row(list, 1), R.id.tv_plan_description));
		assertEquals("车宝自营店", text(row(list, 1), R.id.tv_plan_seller));
		// The time cell joins start and end dates with " - ".
		assertEquals("2016-04-01 - 2026-10-31", text(row(list, 1), R.id.tv_plan_time));
		// noUse with a null view closes the sheet.
		a.noUse(null);
		assertTrue(a.isFinishing());
	}

	// MA3-27: the product's installation services are shown with their prices
	@Test
	public void serviceSheetShowsTheServices() {
		ArrayList<MySubService> services = new ArrayList<MySubService>();
		services.add(new MySubService(901, "S901", "含动平衡", "install", "Y", "80.00", "轮毂安装"));
		services.add(new MySubService(902, "S902", "四轮定位", "install", "Y", "120.00", "四轮定位"));
		SubServiceViewActivity a = Robolectric.buildActivity(SubServiceViewActivity.class,
				intent(SubServiceViewActivity.class).putExtra("service", services)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_service_detail);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("轮毂安装", text(row(list, 0), R.id.tv_service_name));
		// The price keeps its two decimals and gains a ¥ prefix.
		assertEquals("¥80.00", text(row(list, 0), R.id.tv_service_price));
		assertEquals("四轮定位", text(row(list, 1), R.id.tv_service_explain));
	}

	/**
	 * Two splits of a 1000 order: serial 1 paid 300, leaving 700; serial 2 is unpaid for 200 with
	 * no platform, leaving 500.
	 */
	private static String splits() throws Exception {
		return new JSONArray()
				.put(new JSONObject().put("payStatus", "PAID").put("serialNumber", 1).put("createTime", "2016-05-01 10:00:00")
						.put("dummyOrderSum", 300).put("payPlatform", "支付宝").put("surplusOrderSum", 700))
				.put(new JSONObject().put("payStatus", "UNPAID").put("serialNumber", 2).put("createTime", "2016-05-02 10:00:00")
						.put("dummyOrderSum", 200).put("payPlatform", "").put("surplusOrderSum", 500))
				.toString();
	}

	// MA3-23: the split payments of an order are listed newest first, an unpaid one says so
	@Test
	public void splitDetailListsThePayments() throws Exception {
		SplitDetailActivity a = Robolectric.buildActivity(SplitDetailActivity.class, intent(SplitDetailActivity.class)
				.putExtra("orderNum", "M220501").putExtra("orderSum", "1000").putExtra("splits", splits())).setup().get();
		// The order number is looked up through the decor view.
		assertEquals("订单编号：M220501", text(a.getWindow().getDecorView(), R.id.order_num));
		ListView list = (ListView) a.findViewById(R.id.splitLiView);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are newest first, so serial 2 comes first. Being unpaid, it shows the unpaid label
		// in place of a payment platform.
		assertEquals("第2次：", text(row(list, 0), R.id.serialNum));
		assertEquals("未支付", text(row(list, 0), R.id.payPlatform));
		assertEquals("支付方式：支付宝", text(row(list, 1), R.id.payPlatform));
	}

	// MA3-23: a split order's page names its parent order, whose detail the button opens
	@Test
	public void splitDetailOfAChildOrderOpensTheParent() throws Exception {
		SplitDetailActivity a = Robolectric.buildActivity(SplitDetailActivity.class, intent(SplitDetailActivity.class)
				.putExtra("parentOrderNum", "M220500").putExtra("orderNum", "M220501").putExtra("orderSum", "1000")
				.putExtra("splits", splits())).setup().get();
		// With parentOrderNum present, order_layout is hidden and parentInfo names the parent
		// order.
		assertEquals(View.GONE, a.findViewById(R.id.order_layout).getVisibility());
		assertEquals("此单已为拆分的订单\n以下为原始订单 M220500 的支付信息", text(a.getWindow().getDecorView(), R.id.parentInfo));
		a.findViewById(R.id.detail_btn).performClick();
		// The button opens OrderDetailActivity for the parent order, with index 1.
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("M220500", detail.getStringExtra("orderNum"));
		assertEquals(1, detail.getIntExtra("index", 0));
	}

	// MA3-31: the transfer page shows the bank's or Alipay's account and copies it
	@Test
	public void transferInfoCopiesTheAccount() {
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		TransferInfoActivity bank = Robolectric.buildActivity(TransferInfoActivity.class,
				intent(TransferInfoActivity.class).putExtra("flag", true)).setup().get();
		assertEquals("网银转账", text(bank.getWindow().getDecorView(), R.id.title_muddle_text));
		bank.findViewById(R.id.title_right_button).performClick();
		assertEquals("00000000000000000", clip.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		TransferInfoActivity alipay = Robolectric.buildActivity(TransferInfoActivity.class,
				intent(TransferInfoActivity.class).putExtra("flag", false)).setup().get();
		assertEquals("支付宝转账", text(alipay.getWindow().getDecorView(), R.id.title_muddle_text));
		assertEquals(View.VISIBLE, alipay.findViewById(R.id.zhifubao_layout).getVisibility());
		alipay.findViewById(R.id.title_right_button).performClick();
		assertEquals("payments@shop.example", clip.getText().toString());
	}
}
