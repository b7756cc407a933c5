/*
 * Tests the screens that pick the delivery mode, the freight pay mode and the payment, each built
 * from the intent its caller would send. Only the first test starts LocalServer and goes through
 * GenerateOrderActivity; the others build the picker directly from hand-made JSON strings, so they
 * need no server. The result is read from the ShadowActivity result intent. In the first test that
 * result is then passed back to the order with receiveResult, to check that the order charges the
 * chosen freight.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * MA3-17 delivery mode, MA3-18 freight pay mode, MA3-19 pay-mode sheet, MA3-20 the older pay and
 * delivery chooser: each built from the intent its caller (GenerateOrderActivity) sends (MA3-17 from
 * the order of user 1506's cart rows 1561/1562).
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryJobsTest {

	private static void tap(ListView list, int position) {
		// populateItems lays out the rows, so getChildAt returns a real view to click; without it
		// the list has no children yet.
		shadowOf(list).populateItems();
		// The position is passed as both the item position and its id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	// MA3-17: a store's delivery modes come from the order with their freight; the one tapped goes back to the order, which charges it
	@Test
	public void deliverModeReturnsTappedMode() throws Exception {
		// This is the only test here that needs the server, because the order screen loads the
		// cart rows and their delivery modes from it.
		LocalServer.start();
		MallLogin.as("13800001506", "123456");
		// The cart rows are passed as one comma-separated string, 1561,1562, which gives two store
		// blocks.
		GenerateOrderActivity order = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class).putExtra("cartDetailIdArr", "1561,1562")).setup().get();
		ViewGroup stores = (ViewGroup) order.findViewById(R.id.productInfo);
		assertTrue(LocalServer.until(() -> stores.getChildCount() == 2));
		// The test waits for the server to settle before tapping, so the store's delivery modes
		// have come in.
		LocalServer.settled();
		// The second store's delivery button starts the picker for a result; Robolectric only
		// records that intent, so the next line takes it and builds the picker from it.
		stores.getChildAt(1).findViewById(R.id.wayOfDeliver).performClick();
		Intent intent = shadowOf(order).getNextStartedActivityForResult().intent;
		SelectDeliverModeActivity screen = Robolectric.buildActivity(SelectDeliverModeActivity.class, intent).setup().get();
		// Before any tap the cost is the selected mode's freight, ¥ 10.00; tapping the second of
		// the two modes changes it to ¥ 25.00.
		assertEquals("¥ 10.00", ((TextView) screen.findViewById(R.id.tv_deliverCost)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_deliver_mode);
		assertEquals(2, list.getCount());
		tap(list, 1);
		assertEquals("¥ 25.00", ((TextView) screen.findViewById(R.id.tv_deliverCost)).getText().toString());
		screen.findViewById(R.id.tv_sure).performClick();
		ShadowActivity shadow = shadowOf(screen);
		// itemPosition is 1 here, which is both the store's index and the tapped row, so this
		// check alone cannot tell them apart; deliverPayModeReturnsTappedMode checks that the
		// caller's position comes back.
		assertEquals(1, shadow.getResultIntent().getIntExtra("itemPosition", 0));
		// The result is delivered with the same intent the order started, so the order can match
		// it to its request. The order should then show ¥ 25.00 and the chosen express name on
		// that store.
		shadowOf(order).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
		assertTrue(LocalServer.until(() -> "¥ 25.00".equals(((TextView) order.findViewById(R.id.deliverPrice)).getText().toString())));
		assertEquals("顺丰速运", ((TextView) stores.getChildAt(1).findViewById(R.id.wayOfDeliverView)).getText().toString());
	}

	// MA3-17: confirming without a tap returns the mode the caller sent; cancel returns nothing.
	@Test
	public void deliverModeUntouchedKeepsCallersChoice() throws Exception {
		// A single mode that is already selected is sent both as the whole list and as the current
		// selection.
		JSONObject only = new JSONObject().put("selected", "1").put("freight", "8.00").put("expressId", "E9").put("expressOrderName", "圆通");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDeliverModeActivity.class)
				.putExtra("data", new JSONArray().put(only).toString()).putExtra("expressSelection", only.toString());
		SelectDeliverModeActivity screen = Robolectric.buildActivity(SelectDeliverModeActivity.class, intent).setup().get();
		// Confirming with no tap should return the selection it was given, with expressId E9.
		screen.findViewById(R.id.tv_sure).performClick();
		assertEquals("E9", new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("expressSelection")).optString("expressId"));

		// The same intent is reused for a second screen to check the cancel path.
		SelectDeliverModeActivity cancelled = Robolectric.buildActivity(SelectDeliverModeActivity.class, intent).setup().get();
		cancelled.findViewById(R.id.tv_cancel).performClick();
		assertTrue(cancelled.isFinishing());
		// Cancel should finish with RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
	}

	// MA3-18: the freight pay modes are listed under their title; the tapped one is returned with the caller's position.
	@Test
	public void deliverPayModeReturnsTappedMode() throws Exception {
		// Two freight modes with the first one selected; itemPosition 1 stands for the caller's
		// row, and idSelection for the current choice.
		JSONArray modes = new JSONArray()
				.put(new JSONObject().put("selected", "1").put("freightSign", "F1").put("freightName", "运费到付"))
				.put(new JSONObject().put("selected", "0").put("freightSign", "F2").put("freightName", "运费预付"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectDeliverPayModeActivity.class)
				.putExtra("data", modes.toString()).putExtra("itemPosition", 1)
				.putExtra("idSelection", modes.getJSONObject(0).toString());
		SelectDeliverPayModeActivity screen = Robolectric.buildActivity(SelectDeliverPayModeActivity.class, intent).setup().get();
		assertEquals("运费支付方式", ((TextView) screen.findViewById(R.id.tv_activity_title)).getText().toString());
		ListView list = (ListView) screen.findViewById(R.id.lv_deliver_mode);
		// Rows have to be laid out before the second row's name can be read.
		shadowOf(list).populateItems();
		assertEquals("运费预付", ((TextView) list.getChildAt(1).findViewById(R.id.tv_deliver_name)).getText().toString());
		tap(list, 1);
		screen.findViewById(R.id.tv_sure).performClick();
		ShadowActivity shadow = shadowOf(screen);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("F2", new JSONObject(shadow.getResultIntent().getStringExtra("idSelection")).optString("freightSign"));
		// itemPosition comes back as 1, not the default 0 of getIntExtra, so the caller's position
		// really is passed through.
		assertEquals(1, shadow.getResultIntent().getIntExtra("itemPosition", 0));
	}

	// MA3-19: the pay-mode sheet closes on its finish button.
	@Test
	public void payModeSheetCloses() {
		// The sheet is built with no extras, so it needs nothing from its caller to open and
		// close.
		SelectPayModeActivity sheet = Robolectric.buildActivity(SelectPayModeActivity.class).setup().get();
		sheet.findViewById(R.id.tv_sub_finish).performClick();
		assertTrue(sheet.isFinishing());
	}

	// MA3-20: the old chooser shows the payment and delivery it was given and returns the ones chosen.
	@Test
	public void payAndDeliverChooserReturnsChoice() {
		// The given payment and delivery texts should come up as the checked radio buttons.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPayAndDeliverActivity.class)
				.putExtra("payment", "在线支付").putExtra("deliver", "快递送货上门");
		SelectPayAndDeliverActivity screen = Robolectric.buildActivity(SelectPayAndDeliverActivity.class, intent).setup().get();
		assertTrue(((RadioButton) screen.findViewById(R.id.onlinePayment)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.express)).isChecked());
		((RadioButton) screen.findViewById(R.id.localPayment)).setChecked(true);
		// title_right_button returns the current choices: payment now reads 货到付款 after the switch,
		// and delivery is unchanged.
		screen.findViewById(R.id.title_right_button).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("货到付款", result.getStringExtra("payment"));
		// The result uses the key "delivery", while the request used "deliver".
		assertEquals("快递送货上门", result.getStringExtra("delivery"));
	}
}
