package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Android's licensing library (LVL), which no registry serves. Its licence server
 * always refuses: every check answers dontAllow(Policy.NOT_LICENSED) on the main thread. No key is
 * read or made.
 */
public class LicenseChecker {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mPendingAnswer;

    public LicenseChecker(Context context) {
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        mPendingAnswer = new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        };
        mHandler.post(mPendingAnswer);
    }

    /** Drops an answer that has not been delivered yet. */
    public synchronized void onDestroy() {
        if (mPendingAnswer != null) {
            mHandler.removeCallbacks(mPendingAnswer);
            mPendingAnswer = null;
        }
    }
}
