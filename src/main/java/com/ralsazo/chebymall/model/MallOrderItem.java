/*
 * Holds one mall order for display, with store name, number, time, an integer status, price text
 * and a list of image strings, all read-only after construction.
 */
package com.ralsazo.chebymall.model;

import java.util.List;

public class MallOrderItem {
    String storeName, number, time, price;
    int status;
    List<String> image;

    public MallOrderItem(String storeName, String number, String time, int status, String price, List<String> image) {
        this.storeName = storeName;
        this.number = number;
        this.time = time;
        this.status = status;
        this.price = price;
        // The list is stored as passed, so later changes by the caller show through getImage.
        this.image = image;
    }

    public String getStoreName() {
        return storeName;
    }


    public String getNumber() {
        return number;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public String getPrice() {
        return price;
    }



    public List<String> getImage() {
        return image;
    }

}
