/*
 * Serializable pair of a bid ID and a rescue type, created empty for the setters or filled by the
 * two-argument constructor; both fields are package-private, not private.
 */
package com.ralsazo.yangche.http.model;

import java.io.Serializable;

/**
 * 用户确认过的订单
 *
 */
public class MechanicConfirmOrders implements Serializable{
	/**救援单ID*/
	String bidId;
	String rescueType;//救援类型
	
	public MechanicConfirmOrders() {
		super();
	}
	
	public MechanicConfirmOrders(String bidId, String rescueType) {
		super();
		this.bidId = bidId;
		this.rescueType = rescueType;
	}

	public String getRescueType() {
		return rescueType;
	}

	public String getBidId() {
		return bidId;
	}
	
	public void setBidId(String bidId) {
		this.bidId = bidId;
	}
	
	public void setRescueType(String rescueType) {
		this.rescueType = rescueType;
	}
	
}
