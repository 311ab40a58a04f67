/*
 * Shows the user's statistics page in a WebView. onCreate sets up the view with JavaScript, zoom
 * and window opening enabled and file access off, then loads the address returned by
 * Settings.findUserAccountUrl. onResume only logs a page view, so the page loads again only when
 * the activity is created again.
 */
package com.dalnotia.golfshotlibrary.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dalnotia.golfshotlibrary.R;
import com.dalnotia.golfshotlibrary.layout.CustomWebViewClient;
import com.dalnotia.golfshotlibrary.models.EventLog;
import com.dalnotia.golfshotlibrary.models.Settings;

public class StatisticsWebViewActivity extends BaseActivity {
	
	private WebView mWebView;
	
    /**
     * Creates the intent for the statistics activity.
     */
    public static Intent createIntent(Context context) {
       return new Intent(context, StatisticsWebViewActivity.class);
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.statistics_web);
		
		// initialize webview
		mWebView = (WebView)findViewById(R.id.WebView);
		// Page navigation is handled by CustomWebViewClient, which is given this activity.
		mWebView.setWebViewClient(new CustomWebViewClient(this));
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        WebSettings webSetttings = mWebView.getSettings();
        
        webSetttings.setJavaScriptEnabled(true);
        webSetttings.setLightTouchEnabled(true);
        webSetttings.setSupportZoom(true);
        webSetttings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetttings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSetttings.setBuiltInZoomControls(true);
        webSetttings.setAllowFileAccess(false);
        
        // pull latest stats url from settings
        String url = Settings.findUserAccountUrl("http://mobile.scorecard.example/");
        // Loaded once per onCreate; returning to the activity does not reload the statistics page.
        mWebView.loadUrl(url);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// log page view
		EventLog.logPageView(getClass());
	}
}
