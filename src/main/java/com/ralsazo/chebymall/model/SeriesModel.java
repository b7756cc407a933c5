/*
 * Mutable holder for one car series in the right-hand list: its id, name, subtitle and picture
 * URL. With only the default constructor, every value comes in through the setters. RightAdapter
 * reads the name, the subtitle and pic_url.
 */
package com.ralsazo.chebymall.model;

/**
 * 车系（右侧列表）
 */
public class SeriesModel {
    int series_id;//车系id
    String series_name;//车系名称
    String second_chart;//副标题
    String pic_url;//图片地址

    public int getSeries_id() {
        return series_id;
    }

    public void setSeries_id(int series_id) {
        this.series_id = series_id;
    }

    public String getSeries_name() {
        return series_name;
    }

    public void setSeries_name(String series_name) {
        this.series_name = series_name;
    }

    public String getSecond_chart() {
        return second_chart;
    }

    public void setSecond_chart(String second_chart) {
        this.second_chart = second_chart;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }
}
