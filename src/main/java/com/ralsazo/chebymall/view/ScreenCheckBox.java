/*
 * A CheckBox with one extra accessor that returns its displayed label as a String.
 */
package com.ralsazo.chebymall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 筛选条件的复选按钮
 */
public class ScreenCheckBox extends CheckBox {

    public ScreenCheckBox(Context context) {
        super(context);
    }

    public ScreenCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 按钮上显示的筛选值
     */
    public String getCheckBoxText() {
        // getText returns a CharSequence that may carry styling; toString keeps only the
        // characters.
        return getText().toString();
    }
}
