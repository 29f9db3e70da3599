package com.solrenex.techscouttouch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ToggleButton;

/**
 * Edits the survey copy preferences kept in the shared preferences file named after
 * PreferenceConstants. Values are loaded on every resume and written back on every pause.
 */
public class AdvancedSettingsActivity extends AdActivity {

    private static final String bannerURL = "http://localhost";
    private static final String linkURL = "http://localhost/link";

    // Each preference key with the toggle that edits it.
    private static final String[] KEYS = {
            PreferenceConstants.COPY_PRODUCTION, PreferenceConstants.COPY_JOB_NAME, PreferenceConstants.COPY_NOTES,
            PreferenceConstants.COPY_START_DATE, PreferenceConstants.COPY_END_DATE, PreferenceConstants.COPY_SET_ORDER,
            PreferenceConstants.COPY_DELIVERY};
    private static final int[] TOGGLES = {
            R.id.copyProductionToggle, R.id.copyJobNameToggle, R.id.copyNotesToggle,
            R.id.copyStartDateToggle, R.id.copyEndDateToggle, R.id.copySetOrderToggle,
            R.id.copyDeliveryToggle};

    public AdvancedSettingsActivity() {
        super(bannerURL, linkURL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.advanced_settings);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);

        // Everything is copied until the user turns a field off.
        for (int i = 0; i < KEYS.length; i++) {
            ((ToggleButton) findViewById(TOGGLES[i])).setChecked(prefs.getBoolean(KEYS[i], true));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = prefs.edit();
        for (int i = 0; i < KEYS.length; i++) {
            edit.putBoolean(KEYS[i], ((ToggleButton) findViewById(TOGGLES[i])).isChecked());
        }
        edit.commit();
    }
}
