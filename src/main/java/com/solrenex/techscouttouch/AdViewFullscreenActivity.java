/*
 * Shows one full-screen ad image, downloaded from the URL in the launching intent's "imageURL"
 * extra. A background task decodes the image into adImage, then the UI thread shows it and hides
 * the progress bar. The activity closes itself when the extra is missing or no bitmap results.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdViewFullscreenActivity extends Activity
{
	/**
	 * Written on the background thread and read in onPostExecute; it stays null if the request
	 * throws.
	 */
	private Bitmap adImage;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.ad_fullscreen );

		if ( getIntent().getExtras().containsKey( "imageURL" ) )
		{
			// Launch asyncTask to fetch the ad image.
			try
			{
				// The URL is parsed here, so a malformed one is caught below before any task
				// starts.
				final URL fileUrl = new URL( getIntent().getExtras().getString( "imageURL" ) );
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground( Void... params )
					{
						try
						{
							HttpURLConnection conn = (HttpURLConnection)fileUrl.openConnection();
							conn.setDoInput( true );
							conn.connect();
							InputStream stream = conn.getInputStream();
							// decodeStream returns null for unreadable data, and onPostExecute
							// treats that as failure.
							adImage = BitmapFactory.decodeStream( stream );
							stream.close();
							conn.disconnect();
						}
						catch ( IOException e )
						{
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute( Void result )
					{
						if ( adImage != null )
						{
							ImageView ivAd = (ImageView)findViewById( R.id.ad_fullscreen );
							ivAd.setImageBitmap( adImage );
							ivAd.setVisibility( View.VISIBLE );
							findViewById( R.id.progressBar ).setVisibility( View.GONE );
						}
						else
							finish();
					}
				}

				.execute();
			}
			catch ( MalformedURLException e )
			{
				e.printStackTrace();
			}
		}
		else
			finish();
	}
}
