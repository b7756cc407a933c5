/*
 * Checks that a MyPacketExtension added to a Message survives being written to XML and parsed
 * back, and that XmlParserUtils.xmlParser turns the parsed extension into one comma-joined string,
 * or null when there is no extension.
 */
package com.ralsazo.chat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralsazo.chat.model.ChatMessage;
import com.ralsazo.chat.model.MyPacketExtension;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;

/** The extension a sender adds must come back, after the wire, as "date,nick,icon[,bodyType]". */
public class XmlParserUtilsTest {

	/**
	 * Writes the stanza to XML and parses that text again, so the assertions see only what the XML
	 * carries, not the object that was built.
	 */
	private static Message overTheWire(Message sent) throws Exception {
		return (Message) PacketParserUtils.parseStanza(sent.toXML().toString());
	}

	@Test
	public void imageMessageKeepsAllFourFields() throws Exception {
		Message sent = new Message("b@msg.chat-server.example", "http://img.example/1.png");
		sent.addExtension(new MyPacketExtension("2024-01-02 10:00:00", "Li & Co", "http://img.example/me.png", ChatMessage.IMAGE));
		// The nick holds an ampersand, which has to be escaped in the XML and restored by the
		// parser for this exact string to match.
		assertEquals("2024-01-02 10:00:00,Li & Co,http://img.example/me.png,image", XmlParserUtils.xmlParser(overTheWire(sent)));
	}

	@Test
	public void textMessageHasNoBodyTypeAndPlainMessageNothing() throws Exception {
		Message sent = new Message("b@msg.chat-server.example", "hi");
		sent.addExtension(new MyPacketExtension("2024-01-02 10:00:00", "李四", ""));
		// String.split drops trailing empty pieces, so with an empty icon and no body type only
		// date and nick are counted, giving 2.
		assertEquals(2, XmlParserUtils.xmlParser(overTheWire(sent)).split(",").length);
		assertNull(XmlParserUtils.xmlParser(overTheWire(new Message("b@msg.chat-server.example", "hi"))));
	}
}
