package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

/**
 * Stand-in for the legacy Facebook SDK's Facebook class, a sign-in service that is not rebuilt
 * here. authorize signs in at once, with no dialog, with a made-up session: an access token that
 * does not expire. The token is the whole session, so the app can store and restore it.
 */
public class Facebook {

    private final String mAppId;
    private String mAccessToken;

    public Facebook(String appId) {
        mAppId = appId;
    }

    public boolean isSessionValid() {
        return mAccessToken != null;
    }

    /** Signs in with a new made-up token and hands it to the listener's onComplete. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        mAccessToken = mAppId + "|" + UUID.randomUUID();
        Bundle values = new Bundle();
        values.putString("access_token", mAccessToken);
        listener.onComplete(values);
    }

    /** Sign-in never goes through another activity here, so no result waits for a listener. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
