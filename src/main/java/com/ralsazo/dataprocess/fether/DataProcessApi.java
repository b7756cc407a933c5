/*
 * Constants naming the raw certificate resources and the base and login URLs, grouped by service;
 * nothing here is computed.
 */
package com.ralsazo.dataprocess.fether;

import com.ralsazo.dataprocess.R;

public class DataProcessApi {
	
	//获取加密通道的证书
	public static final int TC_CLIENT = R.raw.tclient149;
	//进行加密通道的证书
	public static final int KC_CLIENT = R.raw.kclient149;
	//获取商城并购外券证书
	public static final int TC_CLIENT_Mall = R.raw.tclientprod;
	public static final int KC_CLIENT_Mall = R.raw.kclientprod;
	//获取论坛加密证书
	public static final int TC_CLIENT_FORUM = R.raw.tclient_bbsprod;
	public static final int KC_CLIENT_FORUM = R.raw.kclient_bbsprod;

	//公用部分(用于登录、获取公用url等)
	public static final String GET_TOKE = "http://app.service.example:8080/yangche3/user/V152/user_login_new.do";
	/**
	 * Third-party login endpoint; unlike GET_TOKE it has no version segment and no .do suffix.
	 */
	public static final String GET_TOKE_THIRD = "http://app.service.example:8080/yangche3/user/thirdLogin";
//	汽车部分
	public static final String SERVER_URL = "http://app.service.example:8080";
	/**
	 * The SSL base uses its own host and port, so it cannot be derived from SERVER_URL by swapping
	 * the scheme.
	 */
	public static final String SERVER_SSL_URL = "https://secure.service.example:8443";
//	msg
	public static final String CHAT_URL = "msg.service.example";

//	商城部分:
	public static final String MALL_URL = "http://mobile.shop.example/";
	/**
	 * As with the car service, the mall's SSL base differs from the plain one in port as well as
	 * scheme.
	 */
	public static final String MALL_SSL_URL = "https://mobile.shop.example:8443/";

	/**
	 * Mall login goes over SSL: it is MALL_SSL_URL followed by user-loginssl.
	 */
	public static final String GET_TOKE_URI = "https://mobile.shop.example:8443/user-loginssl";
	
//	论坛部分:
	public static final String FORUM_URL = "http://forum.shop.example/api/";
	public static final String FORUM_SSL_URL = "https://forum.shop.example:8443/api/";
	
}
