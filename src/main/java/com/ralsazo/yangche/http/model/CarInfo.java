/*
 * Serializable car record of twelve fields, mostly strings. It has one derived getter that picks a
 * name for the car; every other method stores or returns a field unchanged.
 */
package com.ralsazo.yangche.http.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 车辆信息Model
 * 
 */
public class CarInfo implements Serializable {

	private String brand_name;
	private String carId;
	private String carName;
	private String custId;
	private String engineNum;
	private String frameNum;
	private int id;
	/**
	 * Kept as a String; nothing in this class parses it into a boolean.
	 */
	private String isDefault;
	private String licenseNum;
	private String nickName;
	private String pic_url;
	private String serialName;

	/**
	 * Returns nickName unless TextUtils.isEmpty finds it null or empty, in which case it falls
	 * back to serialName. For example, nickName "" with serialName "A4" gives "A4". If both are
	 * unset the result is null.
	 */
	public String getNick_name(){
		if(TextUtils.isEmpty(nickName)){
			return getSerialName();
		}else{
			return nickName;
		}
	}
	
	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public void setCarName(String carName) {
		this.carName = carName;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public void setEngineNum(String engineNum) {
		this.engineNum = engineNum;
	}

	public void setFrameNum(String frameNum) {
		this.frameNum = frameNum;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setLicenseNum(String licenseNum) {
		this.licenseNum = licenseNum;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public void setSerialName(String serialName) {
		this.serialName = serialName;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getCarId() {
		return carId;
	}

	public String getCarName() {
		return carName;
	}

	public String getCustId() {
		return custId;
	}

	public String getEngineNum() {
		return engineNum;
	}

	public String getFrameNum() {
		return frameNum;
	}

	public int getId() {
		return id;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getLicenseNum() {
		return licenseNum;
	}

	/**
	 * Returns the raw field with none of the fallback in getNick_name, so callers may get null or
	 * an empty string.
	 */
	public String getNickName() {
		return nickName;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getSerialName() {
		return serialName;
	}
	
	
}
