/*
 * Builds a single-row search box in code: an edit field that stretches across the row, with a gray
 * text label to its right that starts hidden. Callers read the typed text through getText and
 * decide when to show the label.
 */
package com.ralsazo.jfinalbbs.demo.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索框：输入框 edit 和清除按钮 clear（有文字时由调用方显示）
 */
public class CustomSearchView extends LinearLayout {
	public EditText edit;
	public View clear;

	public CustomSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		edit = new EditText(context);
		edit.setSingleLine(true);
		// Zero width with weight 1 gives the field all the space the label does not take.
		addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView clearText = new TextView(context);
		clearText.setText("清除");
		clearText.setTextColor(Color.GRAY);
		clearText.setPadding(16, 0, 16, 0);
		clearText.setVisibility(GONE);
		clear = clearText;
		addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHint(String hint) {
		edit.setHint(hint);
	}

	public String getText() {
		return edit.getText().toString();
	}
}
