package com.ralsazo.chebymall.util;

/**
 * 密码摘要：SHA-1 的 40 位小写十六进制串（即 SystemUtil.sha1）
 */
public class SHA1 {

    public static String SHA1(String decript) {
        return SystemUtil.sha1(decript);
    }
}
