/*
 * Shows the about screen and makes its contact row open ContactActivity when tapped.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class AboutSolreNexActivity extends Activity
{
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.about_solrenex );

		// Contact button.
		final LinearLayout contactLayout = (LinearLayout)findViewById( R.id.contactLayout );
		contactLayout.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View view )
			{
				// The outer AboutSolreNexActivity.this is needed because a plain this here refers
				// to the click listener.
				final Intent intent = new Intent( AboutSolreNexActivity.this, ContactActivity.class );
				startActivity( intent );
			}
		} );
	}
}
