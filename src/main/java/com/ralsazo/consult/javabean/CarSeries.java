/*
 * Serializable record of one car series with five fields, all set together by the constructor and
 * each open to its own getter and setter.
 */
package com.ralsazo.consult.javabean;

import java.io.Serializable;

/**
 * 汽车车系的实体类
 * */
public class CarSeries implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -4507215305545736861L;
	private String sec_char;
	private String manu;
	private int id;
	private String pic;
	private String name;

	public CarSeries(String sec_char, String manu, int id, String pic,
			String name) {
		this.sec_char = sec_char;
		this.manu = manu;
		this.id = id;
		this.pic = pic;
		this.name = name;
	}

	public String getSec_char() {
		return sec_char;
	}

	public void setSec_char(String sec_char) {
		this.sec_char = sec_char;
	}

	public String getManu() {
		return manu;
	}

	public void setManu(String manu) {
		this.manu = manu;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Static accessor that returns the fixed serialization id.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "CarSeries [sec_char=" + sec_char + ", manu=" + manu + ", id="
				+ id + ", pic=" + pic + ", name=" + name + "]";
	}	

}
