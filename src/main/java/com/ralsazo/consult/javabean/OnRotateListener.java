/*
 * Callback that receives three float rotation values, x, y and z.
 */
package com.ralsazo.consult.javabean;

/**
 * 旋转监听
 * */

public interface OnRotateListener {
	 void onRotate(float x, float y, float z);
}
