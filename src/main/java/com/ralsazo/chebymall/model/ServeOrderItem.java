/*
 * Read-only holder for one service order: number, time, status code, name, service, numeric price,
 * order text and image.
 */
package com.ralsazo.chebymall.model;

public class ServeOrderItem {
    String number, time, name, service, order, image;
    double price;
    int status;

    public ServeOrderItem(String number, String time, int status, String name, String service, double price, String order,String image) {
        this.number = number;
        this.time = time;
        this.status = status;
        this.name = name;
        this.service = service;
        this.price = price;
        this.order = order;
        this.image=image;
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

    public String getName() {
        return name;
    }

    public String getService() {
        return service;
    }

    public double getPrice() {
        return price;
    }

    public String getOrder() {

        // Texts longer than five characters get the appointment-time label prefixed, while shorter
        // ones are returned as stored, e.g. "12345" comes back unchanged. order must not be null,
        // since length() is called on it.
        return order.length()>5? "预约时间："+order:order;
    }

    public String getImage() {
        return image;
    }
}
