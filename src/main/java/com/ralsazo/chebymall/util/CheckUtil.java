/*
 * Checks phone numbers and passwords with regular expressions before they are used.
 */
package com.ralsazo.chebymall.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CheckUtil {

    /** 11 位手机号，1 开头 */
    public static boolean isPhone(String phone) {
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    /** 密码必须是6-16位字母、数字、符号任意两种的组合 */
    public static boolean checkPassword(String password) {
        // Length and the no-whitespace rule are checked first, so the three find() calls below
        // only count character kinds.
        if (password == null || !Pattern.matches("^\\S{6,16}$", password)) {
            return false;
        }
        int kinds = 0;
        if (Pattern.compile("[A-Za-z]").matcher(password).find()) {
            kinds++;
        }
        if (Pattern.compile("[0-9]").matcher(password).find()) {
            kinds++;
        }
        if (Pattern.compile("[^A-Za-z0-9]").matcher(password).find()) {
            kinds++;
        }
        // For example "abc123" counts letters and digits, giving 2, so it passes; "abcdef" counts
        // 1 and fails.
        return kinds >= 2;
    }
}
