/*
 * Checks that RequestParams keeps pairs in insertion order, keeps a repeated name twice, and lists
 * a null value as the bare name.
 */
package com.ralsazo.process;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RequestParamsTest {

	@Test
	public void keepsOrderDuplicatesAndNulls() {
		RequestParams params = new RequestParams();
		params.addParameter("scope", "read");
		params.addParameter("user_id", "42");
		params.addParameter("scope", "write");
		params.addParameter("birthday", null);
		assertEquals("[scope=read, user_id=42, scope=write, birthday]", params.getParams().toString());
	}
}
