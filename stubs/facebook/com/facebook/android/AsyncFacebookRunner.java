package com.facebook.android;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Stand-in for the legacy Facebook SDK's AsyncFacebookRunner (a sign-in service that is not
 * rebuilt here): logout ends the session on a background thread and answers the listener there.
 */
public class AsyncFacebookRunner {

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void logout(Context context, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                mFacebook.setAccessToken(null);
                listener.onComplete("true", null);
            }
        }.start();
    }

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
