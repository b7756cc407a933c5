/*
 * Abstract description of a two-button dialog: message, optional title and button labels, plus the
 * button callbacks. Subclasses must implement confirm, while cancel does nothing unless
 * overridden.
 */
package com.ralsazo.yangche.ui.view;

/**
 * AppDialog的内容与按钮回调
 */
public abstract class AppDialogWrap {

	private String title;
	private String message;
	/**
	 * The one-argument constructor keeps these default labels; the four-argument one overwrites
	 * them, even with null.
	 */
	private String confirmLabel = "确定";
	private String cancelLabel = "取消";
	/**
	 * False until setConfirmDialog is called.
	 */
	private boolean isConfirmDialog;

	public AppDialogWrap(String message) {
		this.message = message;
	}

	public AppDialogWrap(String title, String message, String confirmLabel, String cancelLabel) {
		this.title = title;
		this.message = message;
		this.confirmLabel = confirmLabel;
		this.cancelLabel = cancelLabel;
	}

	/**
	 * 点击确定(左侧按钮)
	 */
	public abstract void confirm();

	/**
	 * 点击取消(右侧按钮)
	 */
	public void cancel() {
	}

	public String getMessage() {
		return message;
	}

	public String getConfirmLabel() {
		return confirmLabel;
	}

	public String getCancelLabel() {
		return cancelLabel;
	}

	public boolean isConfirmDialog() {
		return isConfirmDialog;
	}

	public void setConfirmDialog(boolean isConfirmDialog) {
		this.isConfirmDialog = isConfirmDialog;
	}
}
