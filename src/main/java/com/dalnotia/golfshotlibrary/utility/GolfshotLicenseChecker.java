package com.dalnotia.golfshotlibrary.utility;

import android.content.Context;

import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Policy;

/**
 * Checks the app's licence with the licensing library and reports a refusal to its handler: a
 * server that could not be reached as network unavailable, any other refusal or error as an
 * invalid licence. A licensed app hears nothing.
 */
public class GolfshotLicenseChecker implements LicenseCheckerCallback {

    public interface GolfshotLicenseCheckerHandler {
        void handleInvalidLicense(int code);

        void handleInvalidLicenseNetworkUnavailable(int code);
    }

    private final LicenseChecker mChecker;
    private final String mPackageName;
    private GolfshotLicenseCheckerHandler mHandler;

    public GolfshotLicenseChecker(Context context, String packageName) {
        mChecker = new LicenseChecker(context);
        mPackageName = packageName;
    }

    public void checkLicense(GolfshotLicenseCheckerHandler handler) {
        mHandler = handler;
        L.i("Checking the licence of " + mPackageName);
        mChecker.checkAccess(this);
    }

    /** No answer reaches the handler after this. */
    public void stopChecking() {
        mHandler = null;
        mChecker.onDestroy();
    }

    @Override
    public void allow(int reason) {
        L.i("Licensed (" + reason + ")");
    }

    @Override
    public void dontAllow(int reason) {
        if (mHandler == null) {
            return;
        }
        if (reason == Policy.RETRY) {
            mHandler.handleInvalidLicenseNetworkUnavailable(reason);
        } else {
            mHandler.handleInvalidLicense(reason);
        }
    }

    @Override
    public void applicationError(int errorCode) {
        if (mHandler != null) {
            mHandler.handleInvalidLicense(errorCode);
        }
    }
}
