/*
 * Mutable holder pairing an image URL with a text description; both stay null until their setters
 * are called.
 */
package com.ralsazo.yangche.http.model;

/**
 * 广告信息
 */
public class AdvertisInfo {
	private String picUrl;
	private String description;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
