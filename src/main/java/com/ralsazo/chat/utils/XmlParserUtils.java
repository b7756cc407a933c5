/*
 * Finds the first extension element named extension in a Smack message and flattens its date,
 * nickName, icon and optional bodyType into one comma-joined string.
 */
package com.ralsazo.chat.utils;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;

/**
 * 解析消息中的自定义扩展（见 MyPacketExtension）
 */
public class XmlParserUtils {

	/**
	 * @return "日期,昵称,头像[,消息体类型]"；消息不带扩展时返回null
	 */
	public static String xmlParser(Message message) {
		for (ExtensionElement element : message.getExtensions()) {
			if ("extension".equals(element.getElementName()) && element instanceof DefaultExtensionElement) {
				DefaultExtensionElement extension = (DefaultExtensionElement) element;
				// Missing fields become empty strings so the positions stay fixed; for example, a
				// missing nickName gives date,,icon.
				String result = value(extension, "date") + "," + value(extension, "nickName") + "," + value(extension, "icon");
				// bodyType is added only when present, so callers that split on commas get three
				// or four parts.
				if (extension.getValue("bodyType") != null) {
					result += "," + extension.getValue("bodyType");
				}
				return result;
			}
		}
		return null;
	}

	private static String value(DefaultExtensionElement extension, String name) {
		String value = extension.getValue(name);
		return value == null ? "" : value;
	}
}
