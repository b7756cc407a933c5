/*
 * Wraps the platform FingerprintManager for one authentication session at a time. The constructor
 * fetches the service and leaves it null on any failure, so isSupport and
 * isHasEnrolledFingerprints then report false instead of throwing. setFingerprintManager stores
 * the result listener and starts a scan only when the object was built with isAuthStart true.
 * Results go to the listener, and the isAuthenticating flag makes a second start while scanning a
 * no-op. onDestroy cancels the scan and drops the listener and manager, after which no new scan
 * can start.
 */
package com.ralsazo.chebymall.util;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/**
 * 指纹识别：系统 FingerprintManager 的简单封装
 */
public class FingerprintCore {
    private FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;
    private IFingerprintResultListener mResultListener;
    /**
     * setFingerprintManager calls startAuthenticate only when this is true; the one-argument
     * constructor passes false.
     */
    private boolean isAuthStart;// 设置监听后立即开始验证
    /**
     * Set before authenticate is called and cleared by success, error, a thrown exception or
     * cancel, but not by a rejected finger or a help message.
     */
    private boolean isAuthenticating;

    public interface IFingerprintResultListener {
        void onAuthenticateSuccess();

        void onAuthenticateFailed(int helpId);

        void onAuthenticateError(int errMsgId, CharSequence errString);

        void onAuthenticateHelp(int helpMsgId);
    }

    public FingerprintCore(Context context) {
        this(context, false);
    }

    public FingerprintCore(Context context, boolean isAuthStart) {
        this.isAuthStart = isAuthStart;
        try {
            mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        } catch (Throwable e) {
            mFingerprintManager = null;
        }
    }

    /** 是否有指纹硬件 */
    public boolean isSupport() {
        try {
            return mFingerprintManager != null && mFingerprintManager.isHardwareDetected();
        } catch (Throwable e) {
            return false;
        }
    }

    /** 是否录入了指纹 */
    public boolean isHasEnrolledFingerprints() {
        try {
            return mFingerprintManager != null && mFingerprintManager.hasEnrolledFingerprints();
        } catch (Throwable e) {
            return false;
        }
    }

    public boolean isAuthenticating() {
        return isAuthenticating;
    }

    /** 设置结果监听，并开始验证 */
    public void setFingerprintManager(IFingerprintResultListener listener) {
        mResultListener = listener;
        if (isAuthStart) {
            startAuthenticate();
        }
    }

    private void startAuthenticate() {
        // Returns silently while a scan runs, or when there is no hardware or no enrolled finger,
        // so the listener hears nothing in those cases.
        if (isAuthenticating || !isSupport() || !isHasEnrolledFingerprints()) {
            return;
        }
        // A fresh signal for each scan, because a CancellationSignal stays cancelled once cancel
        // has been called.
        mCancellationSignal = new CancellationSignal();
        isAuthenticating = true;
        try {
            // No crypto object is bound, so success only shows that an enrolled finger matched;
            // the null handler leaves callback delivery to the manager's default.
            mFingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    isAuthenticating = false;
                    if (mResultListener != null) {
                        mResultListener.onAuthenticateSuccess();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    if (mResultListener != null) {
                        // The platform callback carries no code, so 0 is passed as helpId for
                        // every rejected finger.
                        mResultListener.onAuthenticateFailed(0);
                    }
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // An error ends the session, so the flag is cleared and a later start is
                    // allowed again.
                    isAuthenticating = false;
                    if (mResultListener != null) {
                        mResultListener.onAuthenticateError(errorCode, errString);
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    if (mResultListener != null) {
                        mResultListener.onAuthenticateHelp(helpCode);
                    }
                }
            }, null);
        } catch (Throwable e) {
            isAuthenticating = false;
        }
    }

    public void cancelAuthenticate() {
        if (mCancellationSignal != null) {
            // The signal is dropped after cancelling, so a repeat call only clears the flag.
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
        isAuthenticating = false;
    }

    public void onDestroy() {
        cancelAuthenticate();
        mResultListener = null;
        mFingerprintManager = null;
    }
}
