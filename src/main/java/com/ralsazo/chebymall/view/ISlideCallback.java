/*
 * A pair of callbacks for opening and closing details, each passing the smooth flag on to the
 * implementer.
 */
package com.ralsazo.chebymall.view;

/**
 * 商品详情上拉/下拉切换的回调
 */
public interface ISlideCallback {
    void openDetails(boolean smooth);

    void closeDetails(boolean smooth);
}
