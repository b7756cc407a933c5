package com.ralsazo.chat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsazo.chat.utils.ContansUtils;
import com.ralsazo.chat.utils.XmppUtils;
import com.ralsazo.testsupport.LocalServer;
import com.ralsazo.testsupport.Xmpp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat's connection to the XMPP server (prosody): login, reconnect, the multi-login prompt. */
@RunWith(RobolectricTestRunner.class)
public class ChatConnectJobsTest {

	@Before
	public void start() {
		Xmpp.start();
	}

	@After
	public void stop() {
		Xmpp.logoutApp();
	}

	// CORE-05: the mall login fetches the chat account from the server and the chat service logs it in to prosody
	@Test
	public void loginConnectsTheChatWithTheServersAccount() throws Exception {
		Xmpp.loginApp("13900002741", "123456");
		assertEquals("chat2741", ContansUtils.getOpen_pwd(RuntimeEnvironment.getApplication()));
		assertTrue(XmppUtils.isConnected());
		assertEquals("13900002741@msg.chat-server.example/phone", ChatService.conn.getUser());
	}
}
