/*
 * Menu screen about the app, where each of the three rows opens another screen: the terms, the
 * privacy policy or the about page.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AboutTheAppActivity extends Activity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		// The layout must be set before findViewById, or the lookups below return null and setting
		// the listeners fails.
		setContentView( R.layout.about_the_app );

		// Terms and privacy policy, opened for reading only.
		findViewById( R.id.termsLayout ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				final Intent intent = new Intent( AboutTheAppActivity.this, TermsConditionsActivity.class );
				// The launch carries "fromAboutTheApp" set to true. The privacy row sets the same
				// flag, while the about row sends no extras.
				intent.putExtra( "fromAboutTheApp", true );
				startActivity( intent );
			}
		} );
		findViewById( R.id.privacyLayout ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				final Intent intent = new Intent( AboutTheAppActivity.this, PrivacyPolicyActivity.class );
				intent.putExtra( "fromAboutTheApp", true );
				startActivity( intent );
			}
		} );
		findViewById( R.id.aboutSolreNexLayout ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				startActivity( new Intent( AboutTheAppActivity.this, AboutSolreNexActivity.class ) );
			}
		} );
	}
}
