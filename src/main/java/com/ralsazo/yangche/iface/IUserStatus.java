/*
 * Integer codes 0 to 6 for the states a user can be in: not called, called, chosen, ordering,
 * awaiting payment, dialed through the platform, or assigned automatically.
 */
package com.ralsazo.yangche.iface;

public interface IUserStatus {
    // 用户所处的各种状态
    public static final int NOCALL = 0;//未通话
    public static final int HAS_CALLED = 1;//已经拨打当前用户，等待对方确认
    public static final int HAS_CHOOSED = 2;//已经选择当前用户，等待订单
	public static final int ORDERING = 3;//订单正在进行中
	public static final int UN_PAYMENT = 4;//待支付
	public static final int CALL_PALTFORMED = 5;//通过平台拨号
	public static final int DISTRIBUTIONED = 6;//平台自动分配


}
