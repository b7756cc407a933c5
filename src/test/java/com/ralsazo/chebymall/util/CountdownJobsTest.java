package com.ralsazo.chebymall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.ralsazo.chebymall.R;
import com.ralsazo.chebymall.activity.BindPhoneActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** MC-45: the SMS countdown helper (TimeCountUtil) on the code button of the bind-phone screen. */
@RunWith(RobolectricTestRunner.class)
public class CountdownJobsTest {

	// MC-45: asking for a code locks the button for 60 s, counting down, then gives it back
	@Test
	public void codeButtonCountsDownSixtySecondsThenComesBack() {
		BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		Button getcode = (Button) a.findViewById(R.id.get_bind_code);
		((EditText) a.findViewById(R.id.bind_phone)).setText("13900001717");
		getcode.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请等待60秒", getcode.getText().toString());
		assertFalse(getcode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("获取验证码", getcode.getText().toString());
		assertTrue(getcode.isClickable());
	}

	// MC-45: a wrong phone number stops the countdown at once
	@Test
	public void wrongPhoneNumberStopsTheCountdown() {
		BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
		Button getcode = (Button) a.findViewById(R.id.get_bind_code);
		((EditText) a.findViewById(R.id.bind_phone)).setText("1390000");
		getcode.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", getcode.getText().toString());
		assertTrue(getcode.isClickable());
	}
}
