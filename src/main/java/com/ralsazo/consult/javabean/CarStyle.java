/*
 * A car brand record set once by the constructor; its package-private fields have no accessors.
 */
package com.ralsazo.consult.javabean;

/**
 * 车型品牌（旧解析器使用）
 */
public class CarStyle {
	int id;
	String name;
	String pic;
	String first_char;

	public CarStyle(int id, String name, String pic, String first_char) {
		this.id = id;
		this.name = name;
		this.pic = pic;
		this.first_char = first_char;
	}
}
