package com.ralsazo.chebymall.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.OnlinePaymentActivity;
import com.ralsazo.chebymall.activity.SplitDetailActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MC-40 (and MC-36's split rows): the payment screen asks DummyOrder.getSplitState whether the order may be paid in parts. */
@RunWith(RobolectricTestRunner.class)
public class SplitPayStateJobsTest {

	/** The payment screen as the order list opens it. */
	private static OnlinePaymentActivity pay(String orderNum, String realPay) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OnlinePaymentActivity.class)
				.putExtra("orderNum", orderNum).putExtra("realPay", realPay);
		return Robolectric.buildActivity(OnlinePaymentActivity.class, i).setup().get();
	}

	// MC-40: a large order may be split; one with a part paid shows what is left and the parts
	@Test
	public void largeOrderOffersSplittingAndAPartPaidOrderShowsWhatIsLeft() throws Exception {
		MallLogin.as("13800001701", "123456");
		OnlinePaymentActivity large = pay("S170001", "12800.00");
		TextView info = (TextView) large.findViewById(R.id.payInfo);
		assertTrue(LocalServer.until(() -> info.getVisibility() == View.VISIBLE));
		assertEquals("订单总金额：¥12800.00\n大额订单，可选择分批次拆单支付，多渠道支付！", info.getText().toString());

		OnlinePaymentActivity part = pay("S170002", "9000.00");
		TextView partInfo = (TextView) part.findViewById(R.id.payInfo);
		assertTrue(LocalServer.until(() -> partInfo.getVisibility() == View.VISIBLE));
		assertEquals("订单总金额：¥9000.00\n已支付¥4000.00，", partInfo.getText().toString());
		assertEquals("¥5000.00元", ((TextView) part.findViewById(R.id.realPay)).getText().toString());
		assertEquals("请继续分批支付！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, part.findViewById(R.id.toSplitDetail).getVisibility());

		// MC-36: the parts paid, in SplitDetailActivity's DummyOrderAdapter rows
		part.findViewById(R.id.toSplitDetail).performClick();
		SplitDetailActivity split = Robolectric.buildActivity(SplitDetailActivity.class,
				org.robolectric.Shadows.shadowOf(part).getNextStartedActivity()).setup().get();
		ListView parts = (ListView) split.findViewById(R.id.splitLiView);
		assertEquals(1, parts.getAdapter().getCount());
		View row = parts.getAdapter().getView(0, null, parts);
		assertEquals("第1次：", ((TextView) row.findViewById(R.id.serialNum)).getText().toString());
		assertEquals("支付金额：¥4000.00", ((TextView) row.findViewById(R.id.dummySum)).getText().toString());
		assertEquals("支付方式：支付宝", ((TextView) row.findViewById(R.id.payPlatform)).getText().toString());
		assertEquals("剩余金额：¥5000.00", ((TextView) row.findViewById(R.id.surplusSum)).getText().toString());
	}

	// MC-40: an order the server does not know is reported in a dialog
	@Test
	public void unknownOrderIsReported() throws Exception {
		MallLogin.as("13800001701", "123456");
		pay("S179999", "10.00");
		assertTrue(LocalServer.until(() -> ShadowDialog.getLatestDialog() != null));
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("订单不存在", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
	}
}
