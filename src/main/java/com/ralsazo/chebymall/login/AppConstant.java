/*
 * Holds the application ID as a public, non-final static string.
 */
package com.ralsazo.chebymall.login;

/**
 * 应用 ID
 */
public class AppConstant {
    public static String APP_ID = "YOUR_QQ_APP_ID";
}
