/*
 * Contract for renewing a token, which reports the outcome through an ICallBack.
 */
package com.ralsazo.callback;

import android.content.Context;

/**
 * 刷新Token
 */
public interface IRefleshToken {
    void refleshToken(Context context, ICallBack iCallBack);
}
