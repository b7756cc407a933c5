/*
 * Unit checks of `CheckUtil`'s phone and password rules, with one accepted case and the rejected
 * boundary cases.
 */
package com.ralsazo.chebymall.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Register, forget-password and phone binding accept only these phones and passwords. */
public class CheckUtilTest {

	@Test
	public void phoneIsElevenDigitsFromOne() {
		assertTrue(CheckUtil.isPhone("13800000000"));
		assertFalse(CheckUtil.isPhone("23800000000"));
		// Ten digits, one short of eleven.
		assertFalse(CheckUtil.isPhone("1380000000"));
	}

	@Test
	public void passwordIsSixToSixteenOfTwoKinds() {
		assertTrue(CheckUtil.checkPassword("abc123"));
		assertTrue(CheckUtil.checkPassword("abc!@#"));
		// Six letters is a single kind of character.
		assertFalse(CheckUtil.checkPassword("abcdef"));
		// Four characters is below six, even with two kinds.
		assertFalse(CheckUtil.checkPassword("ab12"));
		// Seventeen characters is one past sixteen.
		assertFalse(CheckUtil.checkPassword("abc123abc123abc12"));
	}
}
