/*
 * Holds one shipping choice, a courier id for one warehouse of one order record. toString turns it
 * into a colon-joined entry that ends in a comma.
 */
package com.ralsazo.chebymall.model;

/**
 * 上传快递id mode
 */

public class ExpressIdMode{
    String crnoId;
    String wareHouseCode;
    String expressId;

    public ExpressIdMode(String crnoId, String wareHouseCode, String expressId) {
        this.crnoId = crnoId;
        this.wareHouseCode = wareHouseCode;
        this.expressId = expressId;
    }

    public String getCrnoId() {
        return crnoId;
    }

    public void setCrnoId(String crnoId) {
        this.crnoId = crnoId;
    }

    public String getWareHouseCode() {
        return wareHouseCode;
    }

    public void setWareHouseCode(String wareHouseCode) {
        this.wareHouseCode = wareHouseCode;
    }

    public String getExpressId() {
        return expressId;
    }

    public void setExpressId(String expressId) {
        this.expressId = expressId;
    }

    @Override
    public String toString() {
        // For example, "C1", "W2" and "5" give "C1:W2:5,"; joining several entries gives a
        // comma-separated list that ends in a comma.
        return crnoId + ":" + wareHouseCode + ":" + expressId + ",";
    }
}
