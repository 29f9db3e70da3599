package com.solrenex.techscouttouch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint( "SetJavaScriptEnabled" )
public class AdActivity extends AppCompatActivity
{
	private static final String TAG = "AdActivity";

	protected static final float CLICK_TIME_THRESHOLD = 200;
	protected static final float CLICK_THRESHOLD = 10;

	private WebView mWebView;
	protected String bannerURL = "http://ads.company.example/banner";
	protected String linkURL = "http://ads.company.example/list";

	private long activityResumedTime;
	private long touchDownTime;
	private float touchDownX, touchDownY;
	Bitmap adImage;

	public AdActivity()
	{
		super();
	}

	public AdActivity( String ad, String link )
	{
		bannerURL = ad; linkURL = link;
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		mWebView = (WebView) findViewById( R.id.ad_banner );

		final WebViewClient webViewClient = new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url )
			{
				view.loadUrl( url );
				return true;
			}

			@Override
			public void onPageFinished( WebView view, String url )
			{
				long delay = 600 - (System.currentTimeMillis() - activityResumedTime);
				if ( delay < 0 )
					delay = 0;
				Animation fadeInAnimation = new AlphaAnimation( 0.0f, 1.0f );
				fadeInAnimation.setDuration( 1000 );
				fadeInAnimation.setStartOffset( delay );
				view.startAnimation( fadeInAnimation );
				view.setVisibility( View.VISIBLE );
			}
		};

		mWebView.setWebViewClient( webViewClient );
		mWebView.setPadding( 0, 0, 0, 0 );

		// Disable scrolling.
		mWebView.setVerticalScrollBarEnabled( false );
		mWebView.setHorizontalScrollBarEnabled( false );
		mWebView.setScrollContainer( false );

		mWebView.getSettings().setJavaScriptEnabled( true );

		// Disable long-press to avoid showing context menu.
		mWebView.setLongClickable( false );

		// Handle touches on the web view ourselves: swallow moves and open the ad link on a short tap.
		mWebView.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				if ( event.getAction() == MotionEvent.ACTION_MOVE )
					return true;

				else if ( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					touchDownX = event.getX();
					touchDownY = event.getY();
					touchDownTime = System.currentTimeMillis();
					return false;
				}
				else if ( event.getAction() == MotionEvent.ACTION_UP )
				{
					// See if the touch was reasonably quick and did not move much.
					boolean clickDetected = ((System.currentTimeMillis() - touchDownTime) < CLICK_TIME_THRESHOLD) &&
						(Math.abs( touchDownX - event.getX() ) < CLICK_THRESHOLD) &&
						(Math.abs( touchDownY - event.getY() ) < CLICK_THRESHOLD);

					if ( clickDetected )
					{
						// Open WebView for full ad site.
						final Intent intent = new Intent( AdActivity.this, WebViewActivity.class );
						intent.setData( Uri.parse( linkURL ) );
						startActivity( intent );
					}

					return true;
				}
				return false;
			}
		} );

		// Read the redirection link of the banner URL without following it.
		// Once the redirection URL is determined, load it into the web view.
		new AsyncTask<Void, Void, URL>()
		{
			@Override
			protected URL doInBackground( Void... params )
			{
				try
				{
					HttpURLConnection con = (HttpURLConnection)( new URL( bannerURL ).openConnection() );
					con.setInstanceFollowRedirects( false );
					String location = con.getHeaderField( "Location" );
					con.disconnect();
					return new URL( location );
				}
				catch ( MalformedURLException e )
				{
					return null;
				}
				catch ( IOException e )
				{
					e.printStackTrace();
					return null;
				}
			}

			protected void onPostExecute( URL result )
			{
				if ( result != null )
					mWebView.loadUrl( result.toString() );
				else
					mWebView.loadUrl( bannerURL ); // In case of failure to read the location URL, use the static URL.
			}
		}

		.execute();
	}

	@Override protected void onResume()
	{
		// This gets executed even on entering from onCreate()
		super.onResume();
		activityResumedTime = System.currentTimeMillis();
	}
}
