/*
 * Shows the user guide in a WebView by loading a remote page whose query string ends with the
 * device's language code, and logs a page view on every resume.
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

import java.util.Locale;

public class HelpViewActivity extends BaseActivity {
	private WebView mWebview;
    private String URLForHelp ="http://resources.golfshot.example/userguide.aspx?localeLanguageCode="; 
    public static Intent createIntent(Context context) {
		return new Intent(context, HelpViewActivity.class);
	}
  
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.help_view);
        mWebview = (WebView) findViewById(R.id.WebView);
        mWebview.setWebViewClient(new CustomWebViewClient(this));
        mWebview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // These settings are applied before loadUrl, so the first page load already uses them.
        WebSettings webSettings= mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAllowFileAccess(false);
        
        // Only the language part of the default locale is appended, for example "fr" for a French
        // locale, as the value of the localeLanguageCode query parameter.
        URLForHelp = URLForHelp.concat(Locale.getDefault().getLanguage());
        
        mWebview.loadUrl(URLForHelp);
       
    }
    @Override
    protected void onResume() {
    	super.onResume();
		EventLog.logPageView(getClass());
    }

}
