/*
 * Loads the static url into a full-screen WebView; url is read only in onCreate, so it must be set
 * before the activity starts.
 */
package com.tools.netgel.wifile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page at url.
 */
public class WebActivity extends Activity {

    public static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(url);
    }
}
