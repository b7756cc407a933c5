/*
 * Opens the stock-notice appointments from the main screen's me tab, the way the app does, and
 * checks the rows that ApointAdapter builds. The list loads asynchronously from the server for the
 * logged-in customer. A tap on a row opens that row's product. A long press asks for confirmation,
 * and confirming removes the notice row on the server and the row in the list.
 */
package com.ralsazo.chebymall.adapter;

import static com.ralsazo.testsupport.Screens.meTab;
import static com.ralsazo.testsupport.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.CustomerAppointment;
import com.ralsazo.chebymall.activity.DetailPageActivity;
import com.ralsazo.chebymall.activity.MainActivity;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** MC-32: the stock-notice appointments (Main > CustomerCenterFragment > CustomerAppointment, ApointAdapter). */
@RunWith(RobolectricTestRunner.class)
public class AppointmentRowsJobsTest {

	// MC-32: a row opens its product; a long press deletes the appointment on the server
	@Test
	public void rowOpensTheProductAndLongPressDeletesTheAppointment() throws Exception {
		MallLogin.as("13800001701", "123456");
		// meTab() gives a MainActivity on the customer center tab, which holds the appointments
		// entry.
		MainActivity main = meTab();
		main.findViewById(R.id.goto_myappoint).performClick();
		CustomerAppointment a = Robolectric.buildActivity(CustomerAppointment.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.appointment_list);
		// The adapter is set only after the server replies, so the wait checks that it exists
		// before it counts the rows.
		assertTrue(LocalServer.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
		assertEquals("17寸铝合金轮毂", ((TextView) row(list, 0).findViewById(R.id.appointment_title)).getText().toString());
		assertEquals("¥899.00", ((TextView) row(list, 0).findViewById(R.id.appointment_price)).getText().toString());
		assertEquals("已通知", ((TextView) row(list, 0).findViewById(R.id.appointment_status)).getText().toString());

		// The second row's product id is 30002, which the detail intent must carry.
		row(list, 1).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("30002", detail.getStringExtra("childItemId"));

		row(list, 1).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("是否删除预约？", ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString());
		// The button that confirms the delete has the id dialog_no, even though its text is the
		// confirm label.
		TextView confirm = (TextView) dialog.findViewById(R.id.dialog_no);
		assertEquals("确认", confirm.getText().toString());
		confirm.performClick();
		// Waits for the list to drop to one row, which shows that the delete finished and the list
		// was refreshed.
		assertTrue(LocalServer.until(() -> list.getAdapter().getCount() == 1));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The deleted appointment is N1702, the second row's notice; N1701 stays behind for
		// customer 1701.
		assertNull(LocalServer.row("notifies", "notifyId", "N1702"));
		assertEquals("N1701", LocalServer.row("notifies", "custid", "1701").getString("notifyId"));
	}
}
