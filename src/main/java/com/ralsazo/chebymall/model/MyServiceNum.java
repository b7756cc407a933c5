/*
 * Pairs a service id with a chosen quantity, both fixed by the constructor.
 */
package com.ralsazo.chebymall.model;

/**
 * 所选服务的数量
 */
public class MyServiceNum {
    int id;//服务id
    int num;//数量

    public MyServiceNum(int id, int num) {
        this.id = id;
        this.num = num;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }
}
