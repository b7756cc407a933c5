// A stand-in for the QQ SDK's IUiListener: told how a sign-in or share ended.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
