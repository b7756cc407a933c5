/*
 * Keeps request parameters as an ordered list of name-value pairs, which VolleySender copies ahead
 * of the token parameters.
 */
package com.ralsazo.process;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数, 按添加顺序保存(同名参数可重复)
 */
public class RequestParams {
    /**
     * getParams hands out this list itself, so a caller's later changes show up in any later send.
     */
    private List<NameValuePair> params = new ArrayList<NameValuePair>();

    public void addParameter(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getParams() {
        return params;
    }
}
