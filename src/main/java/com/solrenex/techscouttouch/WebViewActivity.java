/*
 * Loads the URL from the launching Intent's data into a WebView with JavaScript turned on, and
 * hides the progress bar once loading reports 100 percent.
 */
package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page given as the Intent's data.
 */
public class WebViewActivity extends Activity {

    private WebChromeClient mWebClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // Progress runs from 0 to 100. The bar is hidden only at 100 and is never made visible
            // again, so a later navigation shows no bar.
            if (progress == 100) {
                findViewById(R.id.progressBar).setVisibility(View.GONE);
            }
        }
    };

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(mWebClient);

        Uri data = getIntent().getData();
        // With no data, nothing is loaded and the view stays empty.
        if (data != null) {
            webView.loadUrl(data.toString());
        }
    }
}
