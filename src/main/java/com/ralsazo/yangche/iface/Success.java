package com.ralsazo.yangche.iface;

/**
 * 服务器端json格式   “isSus”成功定义
 * {
        "title": "",
        "info": "",
        "root": null,
        "isSus": 1	１表示成功，０表示失败
        }
 *
 */
public class Success {
	/**失败*/
	public final static int FAIL=0;
	/**成功*/
	public final static int SUCCESS=1;
}
