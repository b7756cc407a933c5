package com.ralsazo.chebymall.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.yangche.AppAplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** MC-42: WeChat's sign-in answer in WXEntryActivity when WeChat's server does not know the code. */
@RunWith(RobolectricTestRunner.class)
public class WeChatSignInJobsTest {

	// MC-42: a code WeChat's server refuses ends in the mall's refusal, shown, and nobody is logged in
	@Test
	public void codeWeChatRefusesLogsNobodyIn() throws Exception {
		LocalServer.start();
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
				.putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
				.putExtra("_wxapi_sendauth_resp_token", "wxcode-unknown");
		ActivityController<WXEntryActivity> c = Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		LocalServer.until(() -> "第三方账号验证失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("第三方账号验证失败", ShadowToast.getTextOfLatestToast());
		assertTrue(!AppAplication.getInstance().isLogin());
		assertEquals("", AppAplication.getInstance().getUserId_2());
	}
}
