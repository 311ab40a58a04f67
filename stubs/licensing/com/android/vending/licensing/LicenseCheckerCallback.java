package com.android.vending.licensing;

/**
 * Stand-in for Android's licensing library (LVL): the answer to a licence check.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
