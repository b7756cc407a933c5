/*
 * Horizontal search bar built in code: a single-line EditText that takes all spare width, and a
 * clear label hidden at first. Both are public fields, so the host wires up typing and clearing.
 */
package com.ralsazo.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 搜索框：输入框 edit 和清除按钮 clear（由使用者控制显示与点击）
 */
public class SearchView extends LinearLayout {
	public EditText edit;
	public View clear;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		edit = new EditText(context);
		edit.setSingleLine(true);
		// Zero width with weight 1 lets the input fill whatever space the clear label leaves.
		addView(edit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView clearText = new TextView(context);
		clearText.setText("清除");
		// These padding values are raw pixels, not density-independent units.
		clearText.setPadding(16, 8, 16, 8);
		clearText.setVisibility(View.GONE);
		clear = clearText;
		addView(clear, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setHint(String hint) {
		edit.setHint(hint);
	}

	public void setEditTextSize(float size) {
		edit.setTextSize(size);
	}

	public String getText() {
		return edit.getText().toString();
	}
}
