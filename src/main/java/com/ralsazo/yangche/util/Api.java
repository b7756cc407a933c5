/*
 * Holds the server endpoint addresses the app calls as string constants, each built by appending a
 * path to one of three prefixes: the plain host root, SERVER_URL (that root plus the shared
 * context path), or the separate secure root SERVER_SSL_URL. A few entries are full literals or
 * use another context path, so they do not follow a change to these prefixes. Because the final
 * entries are constant expressions, the compiler copies their values into every class that reads
 * them, so editing one means rebuilding those classes too.
 */
package com.ralsazo.yangche.util;

public class Api {
    /**
     * Host root with no trailing slash; entries built straight from it must begin their path with
     * a slash, as GET_TOKEN and ADDRESS_LIST do.
     */
    private static final String BASE_SERVER_URL = "http://api.carservice.example:8080";

	/**
	 * Ends in a slash so entries append paths without a leading one; for example LOGIN_NEW becomes
	 * the host root followed by /yangche3/user/V152/user_login_new.do.
	 */
	public static final String SERVER_URL = BASE_SERVER_URL+"/yangche3/";
	/**
	 * Written out in full rather than derived from BASE_SERVER_URL, so changing the plain host
	 * does not move any secure entry; it carries the same context path as SERVER_URL.
	 */
	public static final String SERVER_SSL_URL = "https://secure.carservice.example:8443/yangche3/";

	public static final String SEARCH_MECHANIC_BY_PHONE = SERVER_SSL_URL+"service/customer/get_mech_by_phone.do";//搜索维修工
	
	/**
	 * Declared without final, so it is not a compile-time constant and can be reassigned at run
	 * time; its value equals SERVER_URL followed by oauth/token, but it is built from the host
	 * root.
	 */
	public static String GET_TOKEN = BASE_SERVER_URL+"/yangche3/oauth/token";// 获取token
	/**
	 * Same path as LOGIN_NEW except for the version segment, V151 here and V152 there.
	 */
	public static final String LOGIN_NEW1 = SERVER_URL+"user/V151/user_login_new.do";// 登陆最新151
	public static final String LOGIN_NEW = SERVER_URL+"user/V152/user_login_new.do";// 登陆最新V152
	/**
	 * The car list is fetched over the secure prefix, while the insert, delete and update entries
	 * below use the plain one.
	 */
	public static final String GET_NEW_MYCARS = SERVER_SSL_URL+"service/customer/private/getCustCarsInfo.do";// 获取我的车辆
	public static final String INSERT_NEW_CAR = SERVER_URL+"service/customer/private/insertNewCar.do";// 保存添加车辆
	public static final String DELETE_NEW_CAR = SERVER_URL+"service/customer/private/delectCustCar.do";// 删除车辆
	public static final String UPDATE_NEW_CAR = SERVER_URL+"service/customer/private/updateCustCarInfo.do";// 更新车辆

	public static final String LOGINOUT = SERVER_URL+"user/private/user_login_out.do";// 用户注销
	public static final String REGISTER_SSL = SERVER_URL+"user/user_register_new.do";// 用户注册new
	public static final String RESET_PWD = SERVER_URL+"user/private/reset_pwd.do";// 修改密码
	public static final String GET_CARS = SERVER_URL+"service/customer/get_car_brand.do";// 获取车型
	public static final String GET_CAR_SERIES = SERVER_URL+"service/customer/get_car_series.do";// 获取系列
	public static final String GetOpenName = SERVER_URL+"user/user_udid.do";// 根据UDID获取open
	public static final String SERVICE_TYPE = SERVER_URL+"service/mechanic/get_rescue_type.do";// 获取救援类型
	public static final String UPLOAD_DRIVETOKEN = SERVER_URL+"service/customer/private/upload_device_token.do";// 上传device_token信息
	public static final String CALL_MECH = SERVER_URL+"service/customer/private/call_mech.do";// 联系发布、竞标、推荐维修工
	public static final String GET_BIDS = SERVER_URL+"service/customer/private/get_bids.do";// 根据类型获取订单
	public static final String GET_BIDS_STATUS = SERVER_URL+"service/customer/private/get_bids_status_new.do";// 根据类型获取合并订单在线 离线 线下
	public static final String UPLOAD_PICTURE = SERVER_URL+"service/customer/pic_upload.do";// 上传图片
	public static final String USER_INFO = SERVER_URL+"service/customer/private/get_user_info.do";// 获取用户信息
	/**
	 * Its path carries the same V152 version segment as LOGIN_NEW and CONFIRM_ORDER.
	 */
	public static final String UPDATE_ACCOUNT = SERVER_URL+"service/customer/private/V152/update_cust_info.do";// 修改用户信息
	public static final String CANCLE_BID = SERVER_URL+"service/customer/private/cancel_bid_user.do";// 竞标拒绝
	public static final String GET_BID = SERVER_URL + "service/customer/get_bid_info.do";// 竞标详情
	public static final String CANCLE_TASK = SERVER_URL + "service/customer/private/cancel_task_user.do";// 拒绝接受且及时推荐
	public static final String CALL_PLATFORM = SERVER_URL + "service/customer/private/call_plat_form.do";// 获取电话
	public static final String CANCLE_PLATFORM = SERVER_URL + "service/customer/private/cancel_plat_form.do";// 接受接单取消
	public static final String UPDATE_CAR = SERVER_URL + "service/customer/private/update_cust_car_info.do";// 申请车型
	public static final String GET_MECHANICS = SERVER_URL + "service/customer/get_mechanics.do";// 获取选实现合作半径
	public static final String PUBLISH_CONTENT_TO_SERVER = SERVER_URL
			+ "service/customer/private/submit_comment.do";// 发布订单评论
	public static final String GET_BID_COMMENT = SERVER_URL
			+ "service/customer/get_mech_comment.do";// 获取维修工评论
	public static final String GET_MECHANIC_CONFIRM_ORDERS = SERVER_URL
			+ "custorder/get_mechanic_confirm_orders.do";// 我的订单（确认）
	public static final String RESERVE_MECH = SERVER_URL
			+ "service/customer/private/reserve_mech.do";// 预约服务接单
	public static final String CHOOSE_MECHANIC = SERVER_URL
			+ "service/customer/private/choose_bid.do";// 选定维修工
	public static final String GET_UNDERWAY_ORDER = SERVER_URL
			+ "service/customer/private/cust_under_line_bid.do";// 未完成、进行中的订单
	public static final String SERVICE_ORDER = SERVER_URL
			+ "service/customer/private/get_Bids_Size.do";// 各状态订单的数量
	public static final String WEIXIN_SHARE = SERVER_URL + "shareWeiXin.jsp";// 微信分享Url
	public static final String GET_MECH_SERVER_TYPES = SERVER_URL
			+ "service/customer/get_mech_server_types.do";// 维修项目的全部类型
	public static final String BEST_COUPON = SERVER_URL
			+ "youHuiQuanController/getUseableYouhuiquanList_new.do";// 获得固定金额优惠券
	public static final String IS_AVALIABLE_MECHANIC = SERVER_URL
			+ "service/customer/private/is_available_merchanics.do";// 判断当前是否有维修工在附近提示取消预约
	public static final String WEIXIN_PREPARE = SERVER_URL
			+ "service/customer/private/tencent_prepay_113.do";// 微信预支付接单
	public static final String CALL_SERVICE_FROMATTENTION = SERVER_URL
			+ "service/customer/private/create_new_task.do";// 关注点发布
	/**
	 * A complete literal with a query string already attached, so it ignores BASE_SERVER_URL and
	 * any further parameters must be joined with an ampersand.
	 */
	public static final String GET_ADVERTISITINFO = "http://api.carservice.example:8080/knowledgeoauth2/advertist/getadvertistinfo.do?app_flag=0";// 获取启动页

	// 重置用户密码
	public static final String FIND_PWD = SERVER_URL + "user/find_pwd.do";
	public static final String FORGET_PWD = SERVER_URL + "user/forget_pwd.do";// 忘记密码
	// 申诉
	public static final String APPEAL_URL = SERVER_URL
			+ "service/customer/private/addusercomplaint.do";
	public static final String CANCEL_APPEAL_URL = SERVER_URL
			+ "service/customer/private/cancelUserComplaint.do";
	public static final String LOCK_ORDER_URL = SERVER_URL
			+ "service/customer/private/submit_pre_pay_order.do";
	/**
	 * This entry and the WeChat prepay, finished-orders and Alipay entries use the secure prefix,
	 * while the two asynchronous notify pages use the plain one.
	 */
	public static final String UPDATE_ORDER_STATUS = SERVER_SSL_URL + "service/customer/private/pay_back.do";// 更改订单支付后付款状态  接口
	public static final String WEIXIN_PREPARE_V151 = SERVER_SSL_URL + "service/customer/private/V160/tencent_prepay.do";// 微信支付
	public static final String GET_ORDER_DETAIL = SERVER_URL
																	+ "service/customer/private/get_cust_bid_info_new_121.do";// 订单详情
	public static final String GET_CUST_FINISHED_ORDERS = SERVER_SSL_URL
				+ "service/customer/private/get_cust_bids_new_121.do";// 已完成订单，个人中心查询优惠券

	/**
	 * These two notify entries end in .jsp rather than .do, as WEIXIN_SHARE does.
	 */
	public static final String WXPAY_NOTIFY_URL = SERVER_URL + "service/customer/tencent_notify_url.jsp";// 微信异步通知
	public static final String ALIPAY_NOTIFY_URL = SERVER_URL + "service/customer/alipay_notify_url.jsp";// 支付宝异步通知

	public static final String ALIPAY_PREPARE = SERVER_SSL_URL
			+ "service/customer/private/V160/ali_order_query.do";// 支付宝支付
	public static final String CONFIRM_ORDER = SERVER_URL
			+ "service/customer/private/V152/bid_finished_user.do";// v152客户确认订单
	public static final String USER_CHANGE_PHONE = SERVER_URL + "user/private/user_change_phone.do";// 修改手机号
	public static final String BIND_PHONE = SERVER_URL + "user/private/binding_phone.do";// 绑定手机号
	public static final String CONFIRM_USER_INFO = SERVER_URL + "user/private/confirm_user_info.do";// 完善资料
	public static final String GET_CODE = SERVER_URL + "user/get_phone_code.do";//验证码
	public static final String REFUSE_TEDINGMECHANIC_PRICE = SERVER_URL
			+ "service/customer/private/cancel_task_attention_user";// 拒绝特定维修工接单并重发
	/**
	 * Built on the host root with its own context path instead of on SERVER_URL, so it lies
	 * outside /yangche3/.
	 */
	public static final String ADDRESS_LIST = BASE_SERVER_URL
			+ "/yangchemechoauth2/prov_city_area/address_list.do";// 获取市区县
	// 关注相关
	public static final String GET_ATTENTIONS = SERVER_SSL_URL
			+ "service/customer/private/get_cust_attention.do";// 获取关注列表
	public static final String ATTENTION_MECHNIAC = SERVER_URL
			+ "service/customer/private/cust_attention.do";// 关注维修工
	public static final String IS_ATTENTION_MECHNIAC = SERVER_URL
			+ "service/customer/private/judge_attention.do";// 是否关注
	public static final String RECOMMEND_MECHANIC = SERVER_URL
			+ "service/customer/get_recommend_mech.do";// 获取推荐维修工
	public static final String GET_USER_STATUS = SERVER_URL
	+"service/customer/private/cust_status_121.do";//用户的状态
	
}
