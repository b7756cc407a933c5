/*
 * Appends the mall login parameters, the user id and the access token read from AppAplication, to
 * a caller's list. Each one is added only when non-empty, and AppAplication returns "" for unsaved
 * keys, so a logged-out user adds nothing.
 */
package com.ralsazo.process;

import android.content.Context;
import android.text.TextUtils;

import com.ralsazo.yangche.AppAplication;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商城请求的令牌参数
 */
public class SharePreUtils {

    /**
     * 登录后把用户ID(oauthId)和令牌(oauth_token)加入list
     */
    public static void getTokenParams(Context context, List<NameValuePair> list) {
        String userId = AppAplication.getInstance().getUserId_2();
        String token = AppAplication.getInstance().getToken().getAccess_token();
        if (!TextUtils.isEmpty(userId)) {
            list.add(new BasicNameValuePair("oauthId", userId));// 用户ID
        }
        if (!TextUtils.isEmpty(token)) {
            list.add(new BasicNameValuePair("oauth_token", token));// 令牌
        }
    }
}
