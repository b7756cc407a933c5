/*
 * Holds one brand as an int id, a name, an image path and the name's first letter. The only
 * constructor takes all four, so every instance is created with each value given, and the setters
 * can change any of them later.
 */
package com.ralsazo.chebymall.model;

/**
 * 品牌 model
 */

public class BrandModel {
    int id;
    String bname;
    String imgpath;
    String firstLitter; //品牌名首字母

    public void setFirstLitter(String firstLitter) {
        this.firstLitter = firstLitter;
    }

    public String getFirstLitter() {
        return firstLitter;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getImgpath() {
        return imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    /**
     * @param id
     * @param bname    品牌名
     * @param imgpath  图片地址
     * @param firstLitter 首字母
     */
    public BrandModel(int id, String bname, String imgpath,String firstLitter) {
        this.id = id;
        this.bname = bname;
        this.imgpath = imgpath;
        this.firstLitter=firstLitter;
    }
}
