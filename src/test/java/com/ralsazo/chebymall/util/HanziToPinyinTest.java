package com.ralsazo.chebymall.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The car-brand list groups a brand under the first letter of its first character's pinyin. */
@RunWith(RobolectricTestRunner.class)
public class HanziToPinyinTest {

	@Test
	public void firstCharacterGivesItsPinyin() {
		assertEquals("ao", HanziToPinyin.getInstance().get("奥迪").get(0).target);
		assertEquals("bao", HanziToPinyin.getInstance().get("宝马").get(0).target);
		assertEquals("4", HanziToPinyin.getInstance().get("4S").get(0).target);
	}
}
