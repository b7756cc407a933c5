package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.util.SystemUtil;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Confirming an order made from the cart's rows, its promo and referral codes, and submitting it. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/** The screen the cart's 结算 opens (ShoppingcartFragment: extra cartDetailIdArr), once its price is in. */
	static GenerateOrderActivity orderScreen(String cartDetailIdArr) throws Exception {
		GenerateOrderActivity a = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class)
						.putExtra("cartDetailIdArr", cartDetailIdArr)).setup().get();
		assertTrue(LocalServer.until(() -> text(a, R.id.enableCoupon).endsWith("张可用")
				&& a.findViewById(R.id.page_bottom).getVisibility() == android.view.View.VISIBLE));
		return a;
	}

	// MA2-22: the order shows the cart rows by store, the default address, the freight and the usable coupons
	@Test
	public void orderPreviewShowsTheCartRowsAndPrice() throws Exception {
		MallLogin.as("13800001506", "123456");
		GenerateOrderActivity a = orderScreen("1561,1562");
		assertEquals("吴十", text(a, R.id.receiverName));
		assertEquals("北京市朝阳区建国路88号", text(a, R.id.receiverAddress));
		LinearLayout stores = (LinearLayout) a.findViewById(R.id.productInfo);
		assertEquals(2, stores.getChildCount());
		assertEquals("车宝自营店", ((TextView) stores.getChildAt(0).findViewById(R.id.tv_shop_name)).getText().toString());
		assertEquals("16寸钢圈", ((TextView) stores.getChildAt(0).findViewById(R.id.productName)).getText().toString());
		assertEquals("×2", ((TextView) stores.getChildAt(0).findViewById(R.id.itemNum)).getText().toString());
		assertEquals("京南轮胎店", ((TextView) stores.getChildAt(1).findViewById(R.id.tv_shop_name)).getText().toString());
		assertEquals("¥ 10.00", ((TextView) stores.getChildAt(1).findViewById(R.id.tv_cell_freight)).getText().toString());
		assertEquals("¥ 996.00", text(a, R.id.goodsPrice));
		assertEquals("¥ 10.00", text(a, R.id.deliverPrice));
		assertEquals("实付款:¥ 1006.00", text(a, R.id.payment));
		assertEquals("1张可用", text(a, R.id.enableCoupon));
	}

	// MA2-22: cart rows that are not the customer's make an empty order, which the screen refuses
	@Test
	public void orderPreviewOfAnotherCustomersRowsIsRefused() throws Exception {
		MallLogin.as("13800001506", "123456");
		GenerateOrderActivity a = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class)
						.putExtra("cartDetailIdArr", "1541")).setup().get();
		assertTrue(LocalServer.until(() -> a.findViewById(R.id.page_bottom) != null
				&& "吴十".equals(text(a, R.id.receiverName))));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", text(a, R.id.goodsPrice));
		assertNull(LocalServer.row("orders", "custid", "1506"));
	}

	// MA2-23: a right promo code, once confirmed, lowers the price; a wrong one or one for another province says why
	@Test
	public void promoCodeLowersThePriceOrSaysWhyNot() throws Exception {
		MallLogin.as("13800001506", "123456");
		GenerateOrderActivity a = orderScreen("1561,1562");
		EditText code = (EditText) a.findViewById(R.id.et_youhuima);
		code.setText("NOPE");
		assertTrue(LocalServer.until(() -> "优惠码不存在".equals(text(a, R.id.tv_youhuima_jiaoyan))));
		code.setText("SH20");
		assertTrue(LocalServer.until(() -> "优惠码不适用于该地区".equals(text(a, R.id.tv_youhuima_jiaoyan))));
		code.setText("CAR50");
		Dialog[] d = new Dialog[1];
		assertTrue(LocalServer.until(() -> (d[0] = ShadowDialog.getLatestDialog()) != null && d[0].isShowing()
				&& "确认绑定优惠码？".equals(((TextView) d[0].findViewById(R.id.dialog_msg)).getText().toString())));
		d[0].findViewById(R.id.dialog_ok).performClick();
		assertTrue(LocalServer.until(() -> "实付款:¥ 956.00".equals(text(a, R.id.payment))));
		assertEquals("- ¥ 50.00", text(a, R.id.discount));
	}

	// MA2-23: the referral code is checked as it is typed
	@Test
	public void referralCodeIsCheckedAsTyped() throws Exception {
		MallLogin.as("13800001506", "123456");
		GenerateOrderActivity a = orderScreen("1561,1562");
		EditText referrer = (EditText) a.findViewById(R.id.referrerCode);
		referrer.setText("R1001");
		assertTrue(LocalServer.until(() -> "推荐码有效".equals(text(a, R.id.tv_isRefCodeEnable))));
		referrer.setText("R9999");
		assertTrue(LocalServer.until(() -> "推荐码不存在".equals(text(a, R.id.tv_isRefCodeEnable))));
	}

	// MA2-23, MA2-24: submitting makes the order from the cart rows, with the referral code typed over a link's stored one
	// (kept when the price is worked out again), takes them out of the cart and opens the payment
	@Test
	public void submitStoresTheOrderAndOpensThePayment() throws Exception {
		MallLogin.as("13800001504", "123456");
		SystemUtil.setRefeCode(RuntimeEnvironment.getApplication(), "R1002");
		GenerateOrderActivity a = orderScreen("1541,1542");
		EditText referrer = (EditText) a.findViewById(R.id.referrerCode);
		assertTrue(LocalServer.until(() -> "R1002".equals(referrer.getText().toString())));
		referrer.setText("R1001");
		EditText code = (EditText) a.findViewById(R.id.et_youhuima);
		code.setText("NOPE");
		assertTrue(LocalServer.until(() -> "优惠码不存在".equals(text(a, R.id.tv_youhuima_jiaoyan))));
		code.setText("");
		assertTrue(LocalServer.settled());
		((EditText) a.findViewById(R.id.notes)).setText("工作日送货");
		((ViewGroup) a.findViewById(R.id.page_bottom)).getChildAt(1).performClick();
		Intent[] next = new Intent[1];
		assertTrue(LocalServer.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
		assertEquals(OnlinePaymentActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("1368.00", next[0].getStringExtra("realPay"));
		assertTrue(LocalServer.overHttps("/appNewCart/AppNewCart!submitAndSaveOrderByStore"));
		JSONObject order = LocalServer.row("orders", "orderNum", next[0].getStringExtra("orderNum"));
		assertEquals("1504", order.getString("custid"));
		assertEquals("2", order.getString("orderStatus"));
		assertEquals("周九", order.getString("receiver"));
		assertEquals("工作日送货", order.getString("orderNotes"));
		assertEquals("R1001", order.getString("referrer"));
		assertEquals(2, order.getJSONArray("items").length());
		assertNull(LocalServer.row("carts", "cartDetailId", "1541"));
		assertNull(LocalServer.row("carts", "cartDetailId", "1542"));
		assertNotNull(LocalServer.row("carts", "cartDetailId", "1543"));
		assertTrue(a.isFinishing());
	}

	// MA2-24: goods short of stock are named when the order is shown and when it is submitted, and no order is made
	@Test
	public void submitRefusesGoodsShortOfStock() throws Exception {
		MallLogin.as("13800001507", "123456");
		GenerateOrderActivity a = orderScreen("1571");
		assertTrue(LocalServer.settled()); // a late price reply shows its dialog again
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) shown.findViewById(R.id.dialog_msg)).getText().toString().contains("18寸锻造轮毂 库存不足"));
		((ViewGroup) a.findViewById(R.id.page_bottom)).getChildAt(1).performClick();
		assertTrue(LocalServer.until(() -> ShadowDialog.getLatestDialog() != shown));
		assertEquals("订单有误：18寸锻造轮毂 库存不足;",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
		assertNull(LocalServer.row("orders", "custid", "1507"));
		assertNotNull(LocalServer.row("carts", "cartDetailId", "1571"));
	}
}
