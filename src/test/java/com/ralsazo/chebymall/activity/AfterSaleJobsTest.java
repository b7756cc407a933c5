/*
 * Robolectric tests that drive the after-sale screens against the local test server and check both
 * what they show and what the server stores. Each test logs in with MallLogin.as, except the
 * refusal test, which only starts the server. openList builds AfterMarketActivity and waits for
 * its data. row then finds an order in the static AfterMarketActivity.list and draws that row
 * through the list's own adapter. Three steps feed one another: the order-detail helper yields the
 * intent that opens the application form, a submitted form becomes a row in the list, and
 * LocalServer.row reads the after_sales table back to confirm what was stored. The waybill test
 * needs its first submit to succeed before it can check the read-only view.
 */
package com.ralsazo.chebymall.activity;

import static com.ralsazo.testsupport.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.view.PickerScrollView;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MA1-08 the after-sale list, MA1-09 the return waybill, MA1-10 an after-sale application and its
 * detail, for 1801 (two seeded applications: 9001 approved, 9002 refused; order M180101 received).
 */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleJobsTest {

	/**
	 * Idles the main looper first, so any toast already posted is shown before the latest one is
	 * read.
	 */
	private static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private static AfterMarketActivity openList() throws Exception {
		AfterMarketActivity screen = Robolectric.buildActivity(AfterMarketActivity.class).setup().get();
		// Waits for both the static list and the adapter, because row() reads the list and then
		// renders rows through the adapter.
		assertTrue(LocalServer.until(() -> AfterMarketActivity.list.size() >= 2 && listView(screen).getAdapter() != null));
		return screen;
	}

	private static ListView listView(AfterMarketActivity screen) {
		// The id names the pull-to-refresh wrapper; rows live in the ListView it wraps.
		return ((PullToRefreshListView) screen.findViewById(R.id.refresh_after_market)).getRefreshableView();
	}

	/** The list's row of an order, as the list draws it. */
	private static View row(AfterMarketActivity screen, String orderNum) {
		for (int i = 0; i < AfterMarketActivity.list.size(); i++) {
			if (orderNum.equals(AfterMarketActivity.list.get(i).optString("orderNum"))) {
				ListView list = listView(screen);
				// Once a ListView has header views, its adapter counts them as positions, so data
				// index i sits at i plus the header count. With one header, for example, data
				// index 0 is drawn at position 1.
				return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
			}
		}
		// An order missing from the list fails the test here, rather than leaving a null row for
		// the assertions that follow.
		throw new AssertionError("no row of " + orderNum);
	}

	// MA1-08: the "me" tab's after-sale entry lists the user's applications with their state; only an approved one offers the waybill.
	@Test
	public void listShowsApplicationsWithTheirState() throws Exception {
		MallLogin.as("13800001801", "123456");
		AfterMarketActivity screen = openList();
		// Checks that the list's data request reached the server over HTTPS.
		assertTrue(LocalServer.overHttps("/appNewOrder/AppNewOrder!showRefundmentOrder"));
		View approved = row(screen, "M180001");
		assertEquals("已通过", text(approved, R.id.staus));
		assertEquals("17寸铝合金轮毂", text(approved, R.id.item_title));
		assertEquals("X2", text(approved, R.id.item_mount));
		// Only the approved application shows the waybill button; the refused one below has it
		// GONE.
		assertEquals(View.VISIBLE, approved.findViewById(R.id.goto_invoice).getVisibility());
		View refused = row(screen, "M180002");
		assertEquals("未通过", text(refused, R.id.staus));
		assertEquals(View.GONE, refused.findViewById(R.id.goto_invoice).getVisibility());
		// Opening the list also fills the static expresslist; the seeded server yields three
		// entries.
		assertEquals(3, AfterMarketActivity.expresslist.size());
	}

	// MA1-08: without a valid login the server refuses and the list offers a reload.
	@Test
	public void listWithoutLoginShowsTheServersRefusal() throws Exception {
		// The server runs but no login is made, so the list request is refused.
		LocalServer.start();
		AfterMarketActivity screen = Robolectric.buildActivity(AfterMarketActivity.class).setup().get();
		View reload = screen.findViewById(R.id.after_market_reload);
		assertTrue(LocalServer.until(() -> reload.getVisibility() == View.VISIBLE));
		// The refusal surfaces both as the visible reload view and as the server's message in a
		// toast.
		assertEquals("登录已过期，请重新登录", toast());
	}

	// MA1-09: the approved application's waybill: a courier and number are needed, stored, and shown back read-only.
	@Test
	public void fillInThenViewTheWaybill() throws Exception {
		MallLogin.as("13800001801", "123456");
		AfterMarketActivity screen = openList();
		View approved = row(screen, "M180001");
		assertEquals("填写退货单", ((Button) approved.findViewById(R.id.goto_invoice)).getText().toString());
		approved.findViewById(R.id.goto_invoice).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		AfterMarketInvoiceActivity fill = Robolectric.buildActivity(AfterMarketInvoiceActivity.class, intent).setup().get();
		// Submitting an empty form is refused. The courier is checked before the number, so this
		// toast asks for a courier.
		fill.findViewById(R.id.title_right_button).performClick();
		assertEquals("请选择物流公司", toast());

		fill.findViewById(R.id.toChoose).performClick();
		((PickerScrollView) fill.findViewById(R.id.pickerscrlllview)).mCurrentSelected = 1;
		// Confirms the picker with entry 1 set directly on its field, which puts that courier's
		// name on the choose button.
		fill.findViewById(R.id.yes).performClick();
		assertEquals("圆通速递", ((Button) fill.findViewById(R.id.toChoose)).getText().toString());
		fill.findViewById(R.id.title_right_button).performClick();
		// With a courier chosen, the next check asks for the waybill number.
		assertEquals("请输入快递单号", toast());
		((EditText) fill.findViewById(R.id.mailNo_edit)).setText("YT 1234 5678");
		// The number is typed with spaces; the stored value below has none: YT 1234 5678 becomes
		// YT12345678.
		fill.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(() -> fill.isFinishing()));
		assertTrue(LocalServer.overHttps("/appNewOrder/AppNewOrder!fillInvoice"));
		JSONObject stored = LocalServer.row("after_sales", "id", "9001");
		assertEquals("YT12345678", stored.optString("mailNo"));
		// Picker entry 1 is stored under the courier code YTO.
		assertEquals("YTO", stored.optString("courierCode"));

		// The row redrawn from the same list screen now offers to view the waybill instead of
		// filling it in.
		View again = row(screen, "M180001");
		assertEquals("查看退货单", ((Button) again.findViewById(R.id.goto_invoice)).getText().toString());
		again.findViewById(R.id.goto_invoice).performClick();
		AfterMarketInvoiceActivity view = Robolectric.buildActivity(AfterMarketInvoiceActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("查看退货单", ((TextView) view.findViewById(R.id.title_muddle_text)).getText().toString());
		assertEquals("圆通速递", ((Button) view.findViewById(R.id.toChoose)).getText().toString());
		EditText mailNo = (EditText) view.findViewById(R.id.mailNo_edit);
		assertEquals("YT12345678", mailNo.getText().toString());
		// In view mode the number field is shown disabled.
		assertFalse(mailNo.isEnabled());
	}

	/** The after-sale form the received order M180101's detail opens for its first good (16寸钢圈). */
	// MA1-10: a seeded order's goods open the form with what is left to apply for
	@Test
	public void seededOrderDetailOffersItsGoods() throws Exception {
		// Uses another seeded user and order, checking only the form's stated maximum.
		MallLogin.as("13800001701", "123456");
		AfterMarketPushActivity apply = Robolectric.buildActivity(AfterMarketPushActivity.class, applyFromOrderDetail("M170004")).setup().get();
		assertEquals("(最多可申请4个)", ((TextView) apply.findViewById(R.id.availableNum)).getText().toString());
	}

	/**
	 * Opens the order detail with extras index 1 and the order number, then taps the first good's
	 * after-sale button and returns the intent it started. The wait requires the goods list to
	 * hold exactly two items.
	 */
	private static Intent applyFromOrderDetail(String orderNum) throws Exception {
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				OrderDetailActivity.class).putExtra("index", 1).putExtra("orderNum", orderNum)).setup().get();
		ListView goods = (ListView) detail.findViewById(R.id.orderdetail_chitems);
		assertTrue(LocalServer.until(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 2));
		goods.getAdapter().getView(0, null, goods).findViewById(R.id.goto_push).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	// MA1-10: the order detail's after-sale button: fewer items, return, a description and contact; the server keeps it in review and the list shows its detail.
	@Test
	public void applyThenSeeTheApplicationInTheList() throws Exception {
		MallLogin.as("13800001801", "123456");
		// The intent is kept so the same form can be opened again at the end, after the first
		// application is stored.
		Intent intent = applyFromOrderDetail("M180101");
		AfterMarketPushActivity apply = Robolectric.buildActivity(AfterMarketPushActivity.class, intent).setup().get();
		assertEquals("(最多可申请4个)", ((TextView) apply.findViewById(R.id.availableNum)).getText().toString());
		// The form starts at the maximum of 4, so adding one more is refused with a toast; one
		// minus then leaves 3.
		apply.findViewById(R.id.count_add).performClick();
		assertEquals("超出数量！最多可申请4个。", toast());
		apply.findViewById(R.id.count_minus).performClick();
		assertEquals("3", ((TextView) apply.findViewById(R.id.product_num)).getText().toString());
		// Choosing return is what the server later stores as refundWay 1.
		apply.findViewById(R.id.back_item).performClick();
		// With no description the submit is refused before any request is sent.
		apply.findViewById(R.id.pushData).performClick();
		assertEquals("请输入问题描述", toast());
		((EditText) apply.findViewById(R.id.desc_in)).setText("钢圈 变形");
		((EditText) apply.findViewById(R.id.contact_name)).setText("王 五");
		((EditText) apply.findViewById(R.id.contact_phone)).setText("13800001801");
		apply.findViewById(R.id.pushData).performClick();
		assertTrue(LocalServer.until(() -> apply.isFinishing()));
		assertEquals("申请已提交，请等待审核", toast());
		JSONObject stored = LocalServer.row("after_sales", "orderNum", "M180101");
		// The stored amount is the count chosen on the form: 4 minus 1 gives 3.
		assertEquals("3", stored.optString("getRefundAmount"));
		assertEquals("1", stored.optString("refundWay"));
		assertEquals("INREVIEW", stored.optString("checkStatus"));

		// Reopening the list needs at least two entries; the two seeded applications already meet
		// that.
		AfterMarketActivity screen = openList();
		View applied = row(screen, "M180101");
		assertEquals("审核中", text(applied, R.id.staus));
		// In the list, the in-review row's goto_push button opens the application's detail, not a
		// new form.
		applied.findViewById(R.id.goto_push).performClick();
		AfterMarketPushActivity detail = Robolectric.buildActivity(AfterMarketPushActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals("售后详情-审核中", ((TextView) detail.findViewById(R.id.title_muddle_text)).getText().toString());
		assertEquals("3", ((TextView) detail.findViewById(R.id.product_num)).getText().toString());
		assertEquals("退货", ((TextView) detail.findViewById(R.id.back_item)).getText().toString());
		assertEquals("钢圈 变形", ((EditText) detail.findViewById(R.id.desc_in)).getText().toString());
		assertEquals("王 五", ((EditText) detail.findViewById(R.id.contact_name)).getText().toString());

		// The order detail now offers the one left; the form opened before still says four, and the server refuses three.
		AfterMarketPushActivity left = Robolectric.buildActivity(AfterMarketPushActivity.class, applyFromOrderDetail("M180101")).setup().get();
		// After 3 of 4 were applied for, the order detail offers only 1.
		assertEquals("(最多可申请1个)", ((TextView) left.findViewById(R.id.availableNum)).getText().toString());
		// The old intent still carries 4. Lowering to 3 passes the form's own check, so the
		// refusal below comes from the server as a dialog, and the form stays open.
		AfterMarketPushActivity twice = Robolectric.buildActivity(AfterMarketPushActivity.class, intent).setup().get();
		twice.findViewById(R.id.count_minus).performClick();
		((EditText) twice.findViewById(R.id.desc_in)).setText("还有一个也坏了");
		((EditText) twice.findViewById(R.id.contact_name)).setText("王五");
		((EditText) twice.findViewById(R.id.contact_phone)).setText("13800001801");
		twice.findViewById(R.id.pushData).performClick();
		// Waits both for a dialog and for its custom message view, since the latest dialog may
		// exist before its content is set.
		assertTrue(LocalServer.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_msg) != null));
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("申请数量超出可申请数量", ((TextView) refused.findViewById(R.id.dialog_msg)).getText().toString());
		assertFalse(twice.isFinishing());
	}
}
