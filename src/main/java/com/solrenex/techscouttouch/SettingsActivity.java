/*
 * Shows a list of settings sections read from a string-array resource and opens the activity that
 * matches the tapped row. The cloud row opens the payment screen instead when CloudUtilities
 * reports no subscription.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class SettingsActivity extends AdActivity {

    /**
     * Banner and link addresses passed to the AdActivity constructor for this screen.
     */
    private static final String bannerURL = "http://ads.example/root-banner";
    private static final String linkURL = "http://ads.example/root";

    public SettingsActivity() {
        super(bannerURL, linkURL);
    }

	ListView mListView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so it is already in place while the superclass
		// setup runs.
		setContentView(R.layout.settings);
		super.onCreate(savedInstanceState);

		mListView = (ListView) findViewById(R.id.mainListView);
		
		// Row positions follow the order of settings_menu_items, so reordering that array changes
		// which activity each tap opens.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.bigger_text_list_item, getResources().getStringArray(R.array.settings_menu_items));

		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			//This is the OnItemClickListener for the list view

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    // A tap at a position above 5 matches no branch and does nothing.
			    if(position == 0) { 
			        // Show the preferences for the job fields 
                    openActivity(JobSettingsActivity.class);
			    }
			    else if(position == 1) { 
			        openActivity(ItemSettingsActivity.class);
			    }
			    else if(position == 2) { 
			        openActivity(PersonalSettingsActivity.class);
			    }
			    else if(position == 3) { 
			        // Show the advanced preferences 
			        openActivity(AdvancedSettingsActivity.class);
			    }
			    else if (position == 4){
			        // Show the cloud settings, or the payment popup when not subscribed
                    if (CloudUtilities.getInstance().isSubscribed()) {
                        openActivity(CloudSettingsActivity.class);
                    }
                    else {
                        openActivity(PaymentPopup.class);
                    }
                }
			    else if(position == 5) { 
			        openActivity(AboutTheAppActivity.class);
			    }				
			}
		});
	}

	/**
	 * Starts the given activity with a plain explicit intent that carries no extras.
	 */
	private void openActivity(Class<? extends Activity> activityClass){
	    startActivity(new Intent(this, activityClass));
    }
}
