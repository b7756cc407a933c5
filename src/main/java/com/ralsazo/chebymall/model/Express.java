/*
 * Holds one courier as an int id plus a code and a name. It can be built empty or with all three
 * values, and toString prints each field for logging.
 */
package com.ralsazo.chebymall.model;

/**
 * 快递model
 */

public class Express {
    int id;
    String expressCode;//快递代码
    String expressName;//快递名称

    /**
     * Leaves id at 0 and both strings null until the setters run.
     */
    public Express() {
    }

    public Express(int id, String expressCode, String expressName) {
        this.id = id;
        this.expressCode = expressCode;
        this.expressName = expressName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }

    public void setExpressName(String expressName) {
        this.expressName = expressName;
    }

    public int getId() {
        return id;
    }

    public String getExpressCode() {
        return expressCode;
    }

    public String getExpressName() {
        return expressName;
    }

    @Override
    public String toString() {
        // The strings are wrapped in single quotes, so a null prints as 'null'.
        return "Express{" +
                "id=" + id +
                ", expressCode='" + expressCode + '\'' +
                ", expressName='" + expressName + '\'' +
                '}';
    }
}
