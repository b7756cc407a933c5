package com.ralsazo.yangche.iface;

/**
 * 申诉类型
 *
 */
public interface AppealStatus {
    /**未申诉*/
	int UnAppeal=0;
    /**申诉中*/
    int Appealing=1;
    /**已申诉*/
    int Appealed=2;
    /**已经撤销申诉*/
    int Canceled=-1;
}
