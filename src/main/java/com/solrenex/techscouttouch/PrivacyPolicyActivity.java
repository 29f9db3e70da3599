/*
 * Displays the privacy policy page in a WebView with JavaScript enabled and keeps the screen on
 * while it is open. A WebChromeClient watches load progress and hides the progress bar once the
 * page reaches 100 percent.
 */
package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class PrivacyPolicyActivity extends Activity {

    /**
     * The progress bar is only hidden while this is false.
     */
    private Boolean mButtonEnabled = false;
    Boolean mIsFromAboutTheApp;

    private WebChromeClient mWebClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            super.onProgressChanged(view, progress);

            // Progress reaches 100 when the page finishes loading, and earlier calls leave the bar
            // visible; repeated calls at 100 just set GONE again.
            if (!mButtonEnabled && progress == 100) {
                View progressBar = PrivacyPolicyActivity.this.findViewById(R.id.progressBar);
                progressBar.setVisibility(View.GONE);
            }
        }

    };

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        WebView webView = (WebView)findViewById(R.id.PrivacyPolicy_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(mWebClient);
        webView.loadUrl("https://app.vendor.example/privacy-policy.html");

        // Read from the launching intent; an absent extra gives false.
        mIsFromAboutTheApp = getIntent().getBooleanExtra("fromAboutTheApp", false);

	}
}
