package com.ralsazo.globle;

public class Constant {

	/**
     * 用于存储 缓存在内存中的评论为0的帖子的数量
     */
	public static int KCLIENT=100;

    /**
     * 用于存储 缓存在内存中的评论为0的帖子的数量 的 预定义 默认值
     */
	public static int TCLIENT=100;

    /**
     * 请求超时时间
     */
    public static final int TIME_OUT = 10000;

    /**
     * 耗时服务的超时时间
     */
    public static final int TIME_OUT_CHEBY = 90000;


}
