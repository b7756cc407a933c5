/*
 * Checks the Utils input rules with one passing and one or two failing inputs each: phone length
 * and first digit, password length and characters, licence layout, and the SHA1 hex of a known
 * password.
 */
package com.ralsazo.yangche.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input checks of the login, register and car screens, and the password hash they send. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void phoneIsElevenDigitsStartingWithOne() {
		assertTrue(Utils.isPhone("13800138000"));
		assertFalse(Utils.isPhone("1380013800"));
		// Ten digits fail, and so do eleven digits starting with 2.
		assertFalse(Utils.isPhone("23800138000"));
	}

	@Test
	public void passwordIsSixToSixteenLettersOrDigits() {
		assertTrue(Utils.checkpassword("abc123"));
		assertFalse(Utils.checkpassword("abc12"));
		// Seven characters fit the length, so only the space makes it fail.
		assertFalse(Utils.checkpassword("abc 123"));
	}

	@Test
	public void licenceIsProvinceLetterAndFiveMore() {
		assertTrue(Utils.isCarLicense("京A12345"));
		// Lowercase letters pass, so the licence check ignores case.
		assertTrue(Utils.isCarLicense("粤b1234d"));
		assertFalse(Utils.isCarLicense("A123456"));
	}

	@Test
	public void passwordHashIsHexSha1() {
		// The expected value is a lowercase 40-digit hex string, the form the server stores.
		assertEquals("7c4a8d09ca3762af61e59520943dc26494f8941b", Utils.SHA1("123456"));
	}
}
