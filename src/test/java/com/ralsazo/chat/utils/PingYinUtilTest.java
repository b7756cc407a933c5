package com.ralsazo.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Friends are sorted and indexed by the pinyin of their names. */
public class PingYinUtilTest {

	@Test
	public void chineseBecomesTonelessPinyinWithoutSpaces() {
		assertEquals("zhangsan", PingYinUtil.getPingYin("张三"));
		assertEquals("lia", PingYinUtil.getPingYin("李a"));
		assertTrue(PingYinUtil.getPingYin("李四").compareTo(PingYinUtil.getPingYin("王五")) < 0);
	}
}
