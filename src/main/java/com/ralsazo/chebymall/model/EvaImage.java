/*
 * Holds the URL of one review image, read through getUrl.
 */
package com.ralsazo.chebymall.model;

/**
 * 评价图片
 */
public class EvaImage {
    String url;//图片地址

    public String getUrl() {
        return url;
    }
}
