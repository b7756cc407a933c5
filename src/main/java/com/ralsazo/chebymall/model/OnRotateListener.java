/*
 * Callback that receives a rotation as three float values for X, Y and Z.
 */
package com.ralsazo.chebymall.model;

public interface OnRotateListener {
    void onRotate(float rotateX, float rotateY, float rotateZ);
}
