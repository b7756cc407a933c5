/*
 * Checks that PayResult takes resultStatus from the braces of an Alipay answer string, both for
 * the paid code and for a cancelled answer.
 */
package com.ralsazo.yangche.http.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cashier pays only when the Alipay answer's resultStatus reads 9000. */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

	@Test
	public void resultStatusIsReadFromTheAnswer() {
		assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={partner=\"1\"}").getResultStatus());
		// A memo with text and an empty result must not change the status that is read.
		assertEquals("6001", new PayResult("resultStatus={6001};memo={用户取消};result={}").getResultStatus());
	}
}
