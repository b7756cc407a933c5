package com.ralsazo.chebymall.model;

import android.graphics.Bitmap;

/**
 * Pairs a bitmap with the list position it belongs to, plus the value ep. All three fields are
 * mutable after construction.
 */
public class BitmapOnPosition {
    int position;
    Bitmap bm;
    int ep;

    public BitmapOnPosition(int position, Bitmap bm, int ep) {
		super();
		this.position = position;
		this.bm = bm;
		this.ep = ep;
	}

	public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Bitmap getBitmap() {
        return bm;
    }

    public void setBitmap(Bitmap bm) {
        this.bm = bm;
    }

    public int getEp() {
        return ep;
    }

    public void setEp(int ep) {
        this.ep = ep;
    }


}
