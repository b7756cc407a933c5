/*
 * Shows or hides the soft keyboard through the activity's InputMethodManager. Every exception is
 * swallowed, so callers never see a failure.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
	/***
	 * 打开软键盘
	 * 
	 * @param mEditText
	 *            输入框
	 * @param mContext
	 *            上下文
	 */
	public static void openKeybord(EditText mEditText, Activity mContext) {
		try {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
			// After the direct show request, the keyboard is also toggled with forced-show and
			// implicit-hide flags.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		} catch (Exception e) {
		}

	}

	/***
	 * 关闭软键盘
	 * 
	 * @param mContext
	 */
	public static void closeKeybord(Activity mContext) {
		try {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// When no view has focus, getCurrentFocus returns null, the call throws, and the catch
			// turns it into a silent no-op.
			imm.hideSoftInputFromWindow(mContext.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
		}

	}
}
