/*
 * Robolectric tests of the invoice-title screen: its titles come from LocalServer, a title and
 * content picked there go back to the order screen as a result, and titles are added through a
 * dialog and deleted after a confirm dialog, each checked against LocalServer's invoices rows. The
 * helpers share one flow: invoices builds and waits, titles collects the listed rows, title reads
 * one row's text, and result leaves by the back button and returns the result intent.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer's invoice titles, chosen for an order. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceJobsTest {

	@Before
	public void start() {
		LocalServer.start();
	}

	/** The invoice screen opened with no title chosen yet, once the titles are in. */
	private static EditInvoiceActivity invoices(String chosenTitle) throws Exception {
		// Opens with the ordinary invoice type and the given title extra, and returns only once at
		// least two title rows are listed.
		EditInvoiceActivity a = Robolectric.buildActivity(EditInvoiceActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditInvoiceActivity.class).putExtra("invoiceType", "普通发票")
						.putExtra("invoiceTitle_Content", chosenTitle)).setup().get();
		assertTrue(LocalServer.until(() -> titles(a).size() >= 2));
		return a;
	}

	/** The title rows the screen lists (after 个人). */
	private static List<View> titles(Activity a) {
		// Children of titleContainer without an invoiceTitle view are skipped; findViewById also
		// matches the child itself, and the rows keep the container's order, so index 0 is the
		// first title listed.
		List<View> rows = new ArrayList<View>();
		LinearLayout container = (LinearLayout) a.findViewById(R.id.titleContainer);
		for (int i = 0; i < container.getChildCount(); i++) {
			if (container.getChildAt(i).findViewById(R.id.invoiceTitle) != null) {
				rows.add(container.getChildAt(i));
			}
		}
		return rows;
	}

	private static String title(View row) {
		return ((TextView) row.findViewById(R.id.invoiceTitle)).getText().toString();
	}

	/** Leaves with the screen's back button; the result the order reads. */
	private static Intent result(EditInvoiceActivity a) {
		// Leaving by the back button is expected to set RESULT_OK, not cancel, since the order
		// reads the choice from this result.
		a.findViewById(R.id.back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return shadowOf(a).getResultIntent();
	}

	// MA2-25: the order's 发票 lists the customer's titles; the title and content chosen go back to the order and are chosen again on reopening
	@Test
	public void titlesAreListedAndTheChoiceGoesBack() throws Exception {
		MallLogin.as("13800020005", "123456");
		GenerateOrderActivity order = Robolectric.buildActivity(GenerateOrderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GenerateOrderActivity.class).putExtra("cartDetailIdArr", "")).setup().get();
		// selectInvoice starts the invoice screen for a result; that same intent is needed later
		// to deliver the result back to the order.
		order.selectInvoice(null);
		Intent open = shadowOf(order).getNextStartedActivityForResult().intent;
		EditInvoiceActivity b = Robolectric.buildActivity(EditInvoiceActivity.class, open).setup().get();
		assertTrue(LocalServer.until(() -> titles(b).size() >= 2));
		assertEquals("ACME", title(titles(b).get(0)));
		assertEquals("Globex", title(titles(b).get(1)));
		titles(b).get(0).findViewById(R.id.invoiceTitle).performClick();
		b.findViewById(R.id.invoice_content_office).performClick();
		Intent chosen = result(b);
		assertEquals("2501", chosen.getStringExtra("invoiceId"));
		assertEquals("普通发票", chosen.getStringExtra("invoiceType"));
		// receiveResult hands the chosen title to the order as its activity result; the reopened
		// screen is then left without any click, so returning the same id, title and content shows
		// the earlier choice was restored on reopening.
		shadowOf(order).receiveResult(open, Activity.RESULT_OK, chosen);

		order.selectInvoice(null);
		EditInvoiceActivity again = Robolectric.buildActivity(EditInvoiceActivity.class,
				shadowOf(order).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(LocalServer.until(() -> titles(again).size() >= 2));
		Intent kept = result(again);
		assertEquals("2501", kept.getStringExtra("invoiceId"));
		assertEquals("ACME", kept.getStringExtra("invoiceTitle"));
		assertEquals("办公用品", kept.getStringExtra("invoiceContent"));
	}

	/** Types the title into the 新增 dialog and confirms it. */
	private static void addTitle(EditInvoiceActivity a, String text) {
		// The dialog's field and buttons are in its custom layout, so they are looked up through
		// the window's decor view.
		a.findViewById(R.id.addNewInvoice).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.getWindow().getDecorView().findViewById(R.id.et_msg)).setText(text);
		d.getWindow().getDecorView().findViewById(R.id.ok).performClick();
	}

	// MA2-25: a new title must not be empty nor one the customer has; it is stored and listed, and can be deleted
	@Test
	public void newTitleIsCheckedStoredAndDeleted() throws Exception {
		MallLogin.as("13800020005", "123456");
		EditInvoiceActivity a = invoices("");
		// Title count before adding; the new row is expected at that index, after every existing
		// title.
		int before = titles(a).size();
		// An empty title is refused at once and checked without waiting, while the duplicate
		// refusal is awaited like the server's replies.
		addTitle(a, "");
		assertEquals("发票抬头不能为空", ShadowToast.getTextOfLatestToast());
		addTitle(a, "ACME");
		assertTrue(LocalServer.until(() -> "发票抬头已存在".equals(ShadowToast.getTextOfLatestToast())));
		addTitle(a, "英泰科技");
		assertTrue(LocalServer.until(() -> titles(a).size() == before + 1));
		View row = titles(a).get(before);
		assertEquals("英泰科技", title(row));
		// The row's id view holds the stored id, used to find its invoices row and check that it
		// belongs to customer 2005.
		String id = ((TextView) row.findViewById(R.id.invoiceId)).getText().toString();
		assertEquals("2005", LocalServer.row("invoices", "id", id).getString("custid"));

		row.findViewById(R.id.delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除？", ((TextView) confirm.findViewById(R.id.dialog_msg)).getText().toString());
		confirm.findViewById(R.id.dialog_ok).performClick();
		// After the confirmed delete only that row is gone: title 2501 remains, and no row still
		// carries the new title's text.
		assertTrue(LocalServer.until(() -> LocalServer.row("invoices", "id", id) == null));
		assertNotNull(LocalServer.row("invoices", "id", "2501"));
		assertNull(LocalServer.row("invoices", "invoiceTitle", "英泰科技"));
	}
}
