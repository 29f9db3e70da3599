/*
 * Shows the bundled terms-and-conditions HTML page in a WebView and keeps the agree button usable
 * only once the page has fully loaded, unless the screen was opened with the fromAboutTheApp
 * extra, which enables it at once. Pressing the button returns to MainActivity; on the normal path
 * it first stores acceptance in shared preferences.
 */
package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class TermsConditionsActivity extends Activity {
    Boolean mIsFromAboutTheApp;
    private Boolean mButtonEnabled=false;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WebView policyWebView = (WebView)findViewById(R.id.PrivacyPolicy_webview);
		policyWebView.getSettings().setJavaScriptEnabled(true);
		policyWebView.setWebChromeClient(mWebClient);
		policyWebView.loadUrl("file:///android_asset/Terms_and_Conditions.html");

		// The extra defaults to false when absent, so a plain launch takes the acceptance path.
		mIsFromAboutTheApp=getIntent().getBooleanExtra("fromAboutTheApp", false);
		if (mIsFromAboutTheApp){
		    findViewById(R.id.agree_button).setEnabled(true);
        }
		findViewById(R.id.agree_button).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                if (mIsFromAboutTheApp){
                    Intent intent=new Intent(TermsConditionsActivity.this,MainActivity.class);
                    // If MainActivity is already in the task, activities above it are removed
                    // instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }else {//just go ahead

                    SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(),
                            Context.MODE_PRIVATE);
                    // commit() writes synchronously, so the accepted flag is stored before
                    // MainActivity starts.
                    prefs.edit().putBoolean(PreferenceConstants.PRIVACY_POLICY_ACCEPTED, true).commit();
                    Intent intent=new Intent(TermsConditionsActivity.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                }
			}
		});
		
	}
	private WebChromeClient mWebClient=new WebChromeClient(){


		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
            if (!mButtonEnabled){
                // Progress runs 0 to 100; only the final report hides the spinner and enables
                // agreeing.
                if(newProgress == 100){
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.agree_button).setEnabled(true);

                }
            }



		}

		
		
	};
}
