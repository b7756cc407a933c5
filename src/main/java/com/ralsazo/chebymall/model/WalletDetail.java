/*
 * Read-only record of one wallet transaction, built in a single constructor call from nine strings
 * and read back through getters.
 */
package com.ralsazo.chebymall.model;

public class WalletDetail {
    /**
     * Every value, including sum and status, is kept as the text passed in; nothing is parsed or
     * checked, so any number conversion is left to the code that reads them.
     */
    String description, tradeTime, tradeOverallType, sum;
    String status,statusDesc, id, note, expenditionDetails;

    public WalletDetail(String description, String tradeTime, String tradeOverallType, String sum, String status, String statusDesc, String id, String note, String expenditionDetails) {
        this.description = description;
        this.tradeTime = tradeTime;
        this.tradeOverallType = tradeOverallType;
        this.sum = sum;
        this.status = status;
        this.statusDesc = statusDesc;
        this.id = id;
        this.note = note;
        this.expenditionDetails = expenditionDetails;

    }

    public String getDescription() {
        return description;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public String getTradeOverallType() {
        return tradeOverallType;
    }

    public String getSum() {
        return sum;
    }

    /**
     * statusDesc is separate from status, which is returned by getStatus further down.
     */
    public String getStatusDesc() {
        return statusDesc;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getExpenditionDetails() {
        return expenditionDetails;
    }

    public String getStatus() {

        return status;
    }
}
