/*
 * Builds a custom XML fragment carrying a date, a nickname, an icon and an optional body type, so
 * it can be attached to a Smack packet as an extension. The constructors store the values, and
 * toXML wraps each one in its own child element inside an extension element.
 */
package com.ralsazo.chat.model;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 自定义扩展消息的格式。
 * 
 */
public class MyPacketExtension implements PacketExtension {

	/**
	 * Tag names used by toXML; each instance gets the same fixed values.
	 */
	private String ele = "extension";
	private String dateEle = "date";
	private String nickEle = "nickName";
	private String iconEle = "icon";
	private String bodyTypeEle = "bodyType";
	
	private String date = null;
	private String nick = null;
	private String icon = null;
	private String bodyType = null;

	/**
	 * 
	 * @param date
	 *            日期
	 * @param nick
	 *            用户名字
	 * @param icon
	 *            用户头像地址
	 */
	public MyPacketExtension(String date, String nick, String icon) {
		// This form leaves bodyType null, so toXML omits the bodyType element.
		this.date = date;
		this.nick = nick;
		this.icon = icon;
	}

	/**
	 * 
	 * @param date
	 *            日期
	 * @param nick
	 *            用户名字
	 * @param icon
	 *            用户头像地址
	 */
	public MyPacketExtension(String date, String nick, String icon,String bodyType) {
		this.date = date;
		this.nick = nick;
		this.icon = icon;
		this.bodyType=bodyType;
	}
	@Override
	public CharSequence toXML() {
		StringBuilder sb = new StringBuilder();
		// With date d, nick n, icon i and no bodyType, the result is
		// <extension><date>d</date><nickName>n</nickName><icon>i</icon></extension>.
		sb.append("<").append(ele).append(">");
		sb.append("<").append(dateEle).append(">");
		// Each value is escaped so that characters such as < or & inside it cannot break the
		// surrounding markup.
		sb.append(StringUtils.escapeForXML(date));
		sb.append("</").append(dateEle).append(">");
		sb.append("<").append(nickEle).append(">");
		sb.append(StringUtils.escapeForXML(nick));
		sb.append("</").append(nickEle).append(">");
		sb.append("<").append(iconEle).append(">");
		sb.append(StringUtils.escapeForXML(icon));
		sb.append("</").append(iconEle).append(">");
		// The bodyType element is added only when a body type was given to the four-argument
		// constructor.
		if(bodyType!=null)
		{
		sb.append("<").append(bodyTypeEle).append(">");
		sb.append(StringUtils.escapeForXML(bodyType));
		sb.append("</").append(bodyTypeEle).append(">");
		}
		sb.append("</").append(ele).append(">");
		return sb.toString();
	}

	@Override
	public String getNamespace() {
		return null;
	}

	@Override
	public String getElementName() {
		return null;
	}

}
