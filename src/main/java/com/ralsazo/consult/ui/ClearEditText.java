/*
 * An EditText with only the two-argument constructor, so it can be inflated from XML but not built
 * from code with a context alone.
 */
package com.ralsazo.consult.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索输入框
 */
public class ClearEditText extends EditText {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
