/*
 * Integer order-type codes: common, invite and platform orders take 0 to 2, and their reserved
 * counterparts take 3 to 5.
 */
package com.ralsazo.yangche.iface;

public class OrderType {
	public final static int ORDERTYPE_COMMON=0;
	public final static int ORDERTYPE_INVITE=1;
	public final static int ORDERTYPE_PLATFORM=2;
	public final static int ORDERTYPE_SUBSCRIBE_COMMON=3;//预约普通订单
	public final static int ORDERTYPE_SUBSCRIBE_INVITE=4;
	public final static int ORDERTYPE_SUBSCRIBE_PLATFORM=5;
}
