/*
 * Holds one freight choice for one warehouse of one order record, as three strings. toString turns
 * it into a colon-separated entry that ends in a comma.
 */
package com.ralsazo.chebymall.model;

/**
 * 运费方式 model
 */

public class FreightWayMode {
    String crnoId;
    String wareHouseCode;
    String freightSign;

    public FreightWayMode(String crnoId, String wareHouseCode, String freightSign) {
        this.crnoId = crnoId;
        this.wareHouseCode = wareHouseCode;
        this.freightSign = freightSign;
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

    public String getFreightSign() {
        return freightSign;
    }

    public void setFreightSign(String freightSign) {
        this.freightSign = freightSign;
    }

    @Override
    public String toString() {
        // For example, "C1", "W2" and "1" give "C1:W2:1,"; joining several entries gives one
        // string with a comma after each.
        return crnoId + ":" + wareHouseCode + ":" + freightSign + ",";
    }
}
