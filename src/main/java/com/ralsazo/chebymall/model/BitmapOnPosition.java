package com.ralsazo.chebymall.model;

import android.graphics.Bitmap;

/**
 * Pairs a bitmap with the list position it belongs to, plus the carousel position evaPosition.
 * All three fields are mutable after construction.
 */
public class BitmapOnPosition {
    int position;
    Bitmap bm;
    int evaPosition;

    public BitmapOnPosition(int position, Bitmap bm, int evaPosition) {
		super();
		this.position = position;
		this.bm = bm;
		this.evaPosition = evaPosition;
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

    public int getEvaPosition() {
        return evaPosition;
    }

    public void setEvaPosition(int evaPosition) {
        this.evaPosition = evaPosition;
    }


}
