/*
 * Checks feedback on an order that is opened with its order number. Submits without an opinion
 * text and then without a consult type are each refused with a toast, and LocalServer.row confirms
 * that nothing is stored. Once both are given, the feedback is stored with the customer id, the
 * chosen type index and the text, and the screen finishes.
 */
package com.ralsazo.chebymall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralsazo.chebymall.R;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.MallLogin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback on an order. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackJobsTest {

	/**
	 * The screen sends its submit to the local server, so the server must be running before each
	 * test.
	 */
	@Before
	public void start() {
		LocalServer.start();
	}

	// MA2-42: the feedback on an order (as the order detail's 客服 opens it) needs a type and a text, then is stored
	@Test
	public void feedbackOnAnOrderIsCheckedAndStored() throws Exception {
		// The logged-in customer's id is what ends up as custid in the stored row.
		MallLogin.as("13800020003", "123456");
		CustomerOpinionActivity a = Robolectric.buildActivity(CustomerOpinionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CustomerOpinionActivity.class).putExtra("orderNum", "M2003A"))
				.setup().get();
		// The order number extra is shown on the form as it was passed.
		assertEquals("M2003A", ((TextView) a.findViewById(R.id.opinion_order)).getText().toString());
		((EditText) a.findViewById(R.id.opinion_phone)).setText("13800020003");
		// The text is checked before the type: this submit has neither and is refused for the
		// missing text, and the next is refused for the missing type.
		a.findViewById(R.id.title_right_button).performClick();
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.opinion_in)).setText("希望能尽快发货");
		a.findViewById(R.id.title_right_button).performClick();
		assertEquals("请选择咨询类型", ShadowToast.getTextOfLatestToast());
		// The refused submits stored nothing.
		assertNull(LocalServer.row("feedbacks", "orderNum", "M2003A"));

		a.findViewById(R.id.opinion_go_type).performClick();
		// The type picker is a dialog list; item 1 is picked and then confirmed.
		AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(types).clickOnItem(1);
		types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's callback set the type label before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("订单咨询", ((TextView) a.findViewById(R.id.opinion_type)).getText().toString());
		a.findViewById(R.id.title_right_button).performClick();
		assertTrue(LocalServer.until(a::isFinishing));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = LocalServer.row("feedbacks", "orderNum", "M2003A");
		assertEquals("2003", stored.getString("custid"));
		// The type is stored as the picked index, not as its label.
		assertEquals("1", stored.getString("consultType"));
		assertEquals("希望能尽快发货", stored.getString("content"));
	}
}
