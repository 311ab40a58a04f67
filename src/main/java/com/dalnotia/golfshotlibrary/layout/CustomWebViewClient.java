package com.dalnotia.golfshotlibrary.layout;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the pages the app shows inside its web view, and shows the page title as the activity's
 * title.
 */
public class CustomWebViewClient extends WebViewClient {

    private final Activity mActivity;

    public CustomWebViewClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (view.getTitle() != null) {
            mActivity.setTitle(view.getTitle());
        }
    }
}
