/*
 * Holds the server endpoint addresses for coupons, points and sign-in as string constants. Each is
 * built by appending a path to PRE, so changing PRE moves every endpoint at once.
 */
package com.ralsazo.coupon;

public class CouponApi {

  /**
   * Scheme, host and port shared by every constant below. These are compile-time constants, so
   * classes that use them must be recompiled after a change.
   */
  public static final String PRE = "http://api.example:8080";
  
  /**
   * The token endpoint sits outside the controller paths used by the other constants.
   */
  public static final String GET_TOKEN = PRE+"/yangche3/oauth/token";
  public static final String GET_TYPE = PRE+
          "/yangche3/youHuiQuanController/getYouhuiquanTypeList_new.do";
  public static final String AVAI_YHQ = PRE+
          "/yangche3/youHuiQuanController/getUseableYouhuiquanList_new.do";
  
  public static final String MY_YHQ = PRE+
      "/yangche3/youHuiQuanController/getYouhuiquanList.do";
  
  public static final String USE_YHQ = PRE+
          "/yangche3/youHuiQuanController/useYouhuiquan.do";
  
  //获取优惠券总数
  public static final String COUPON_SUM = PRE+
      "/yangche3/youHuiQuanController/getYouhuiquanSum.do";
  
  public static final String GET_JF = PRE+
      "/yangche3/jiFenController/getJiFenList.do";
  
  public static final String EXCHANGE = PRE+
      "/yangche3/jiFenController/convertYouhuiquan.do";
  
  //获取积分数
  public static final String JF_RETURN = PRE+
      "/yangche3/jiFenController/getConsumeJiFen.do";
  
  //签到相关url--------------------------------
  
  //签到接口
  public static final String SIGN_IN = PRE+"/yangche3/qianDaoController/userQianDao.do";
  //获取当前是否已签到
  public static final String SIGN_IN_FLAG = PRE+
      "/yangche3/qianDaoController/getQianDaoFlag.do";
  
}
