package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutTheAppActivity extends Activity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.about_the_app );

		String versionName = null;
		try
		{
			versionName = getPackageManager().getPackageInfo( getPackageName(), 0 ).versionName;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		if ( versionName == null )
			versionName = getString( R.string.about_app_version_unknown );
		( (TextView)findViewById( R.id.versionText ) ).setText( getString( R.string.about_app_version, versionName ) );

		// Terms and privacy policy, opened for reading only.
		findViewById( R.id.termsLayout ).setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				final Intent intent = new Intent( AboutTheAppActivity.this, TermsConditionsActivity.class );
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
