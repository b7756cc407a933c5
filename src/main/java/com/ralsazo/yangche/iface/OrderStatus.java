package com.ralsazo.yangche.iface;

public interface OrderStatus {
	
	  /**用户主动取消*/
    public static final int USERCANCELED = -1;
	  /**技师主动取消*/
    public static final int MECHCANCELED = -2;
    /* 用户取消机师打电话请求*/
    int USERCANCLECALL= -3;
    /* 用户拒绝机师上门维修 */
    int MECHANICREFUSE= -4;
    /* 系统取消未确认机师 */
    int MECHANICNOSELECT= -5;
    /*机师取消选择*/
    int MECHANICSELECTCANCLE=-6;
    /*用户取消机师*/
    int USERCANCLEMECHANIC=-7;

    /**等待处理*/
    int WAITING=0;
    /**机师接单维修*/
    int MECHANICORDER=1;
    /**预约中*/
    int ReserveING=2;
    /**待确认*/
    int WAITINGFORCONFIRM=3;
    /**待支付*/
    int UNPAY=4;
    /**待用户评价*/
    int UNCOMMENT=6;
    int UNCOMMENT2=7;
    /**已评价*/
    int COMMENTED=8;
    int COMMENTED2=9;
    /**已锁定*/
    int UNLOCK=11;
    /** 等待开始*/
    int UNSTARTING=12;
}
