package com.ralsazo.chebymall.model;

/**
 * 商品数量
 */
public class GoodsNum {
}
