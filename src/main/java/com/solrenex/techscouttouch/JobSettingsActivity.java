/*
 * Edits job defaults kept in the SharedPreferences file named after PreferenceConstants. onResume
 * copies the stored values into four toggles and one text field. onPause writes the widgets'
 * current state back, so changes are kept whenever the screen loses the foreground, with no save
 * button. The constructor hands two fixed addresses to AdActivity.
 */
package com.solrenex.techscouttouch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ToggleButton;

public class JobSettingsActivity extends AdActivity {

    private static final String bannerURL = "http://localhost";
    private static final String linkURL = "http://localhost/link";

    /**
     * AdActivity receives the banner and link addresses through its constructor, so they are fixed
     * for this screen.
     */
    public JobSettingsActivity() {
        super(bannerURL, linkURL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.job_settings);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The same file name is used in onPause, so values written there are the ones read back
        // here.
        SharedPreferences mPrefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);

        // These defaults apply until the user first leaves this screen, as the job form and the
        // order read them: only item notes on, and the note below's text empty.
        boolean defaultDelivery = mPrefs.getBoolean(PreferenceConstants.DEFAULT_DELIVERY_TOGGLE, false);
        boolean ccMyself = mPrefs.getBoolean(PreferenceConstants.CC_MYSELF, false);
        boolean includeItemNotes = mPrefs.getBoolean(PreferenceConstants.INCLUDE_ITEM_NOTES, true);
        boolean includeNoteBelow = mPrefs.getBoolean(PreferenceConstants.INCLUDE_NOTE_BELOW, false);
        String noteBelow = mPrefs.getString(PreferenceConstants.NOTE_BELOW_TEXT, null);

        ((ToggleButton) findViewById(R.id.defaultDeliveryToggle)).setChecked(defaultDelivery);
        ((ToggleButton) findViewById(R.id.ccMyselfToggle)).setChecked(ccMyself);
        ((ToggleButton) findViewById(R.id.includeItemNotesToggle)).setChecked(includeItemNotes);
        ((ToggleButton) findViewById(R.id.includeNoteBelowToggle)).setChecked(includeNoteBelow);
        ((EditText) findViewById(R.id.includeNotesEditText)).setText(noteBelow);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The widgets are read after super.onPause(), and their current state is saved whatever it
        // is.
        boolean defaultDelivery = ((ToggleButton) findViewById(R.id.defaultDeliveryToggle)).isChecked();
        boolean ccMyself = ((ToggleButton) findViewById(R.id.ccMyselfToggle)).isChecked();
        boolean includeItemNotes = ((ToggleButton) findViewById(R.id.includeItemNotesToggle)).isChecked();
        boolean includeNoteBelow = ((ToggleButton) findViewById(R.id.includeNoteBelowToggle)).isChecked();
        // An empty field is saved as "" rather than null, so after the first pause the stored note
        // text is never null.
        String noteBelow = ((EditText) findViewById(R.id.includeNotesEditText)).getText().toString();

        SharedPreferences mPrefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean(PreferenceConstants.DEFAULT_DELIVERY_TOGGLE, defaultDelivery);
        edit.putBoolean(PreferenceConstants.CC_MYSELF, ccMyself);
        edit.putBoolean(PreferenceConstants.INCLUDE_ITEM_NOTES, includeItemNotes);
        edit.putBoolean(PreferenceConstants.INCLUDE_NOTE_BELOW, includeNoteBelow);
        edit.putString(PreferenceConstants.NOTE_BELOW_TEXT, noteBelow);
        // commit writes synchronously, so the values are on disk before onPause returns and the
        // next onResume reads them.
        edit.commit();

    }
}
