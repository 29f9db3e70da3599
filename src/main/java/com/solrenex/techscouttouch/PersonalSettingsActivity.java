/*
 * Edits four personal fields (name, position, telephone and email) that are kept in the shared
 * preferences file. Values are loaded into the text fields on every onResume and written back on
 * every onPause, so the preferences hold what was on screen when the user left.
 */
package com.solrenex.techscouttouch;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;

public class PersonalSettingsActivity extends AdActivity {

  public PersonalSettingsActivity() {
    // Hands this screen's banner and link URLs to AdActivity.
    super(bannerURL, linkURL);
  }

  private static final String bannerURL = "http://localhost";
  private static final String linkURL = "http://localhost/link";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // As in MainActivity, the layout is set before super.onCreate, so it is in place when the
    // superclass's onCreate runs.
    setContentView(R.layout.personal_settings);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();

    SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(),
        Context.MODE_PRIVATE);

    // A key that was never saved returns null, and setText(null) leaves the field empty.
    String name = prefs.getString(PreferenceConstants.NAME, null);
    String position	= prefs.getString(PreferenceConstants.POSITION, null);
    String telephone = prefs.getString(PreferenceConstants.TELEPHONE, null);
    String email = prefs.getString(PreferenceConstants.EMAIL, null);

    EditText nameText = (EditText) findViewById(R.id.name_text);
    nameText.setText(name);

    EditText positionText = (EditText) findViewById(R.id.position_text);
    positionText.setText(position);

    EditText phoneText = (EditText) findViewById(R.id.phone_text);
    phoneText.setText(telephone);

    EditText emailText = (EditText) findViewById(R.id.email_text);
    emailText.setText(email);

  }

  @Override
  protected void onPause() {
    super.onPause();

    EditText nameText = (EditText) findViewById(R.id.name_text);
    // Fields are read as plain strings, so an emptied field is stored as an empty string rather
    // than the key being removed.
    String name = nameText.getText().toString();

    EditText positionText = (EditText) findViewById(R.id.position_text);
    String position = positionText.getText().toString();

    EditText phoneText = (EditText) findViewById(R.id.phone_text);
    String telephone = phoneText.getText().toString();

    EditText emailText = (EditText) findViewById(R.id.email_text);
    String email = emailText.getText().toString();

    SharedPreferences prefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();

    editor.putString(PreferenceConstants.NAME, name);
    editor.putString(PreferenceConstants.POSITION, position);
    editor.putString(PreferenceConstants.TELEPHONE, telephone);
    editor.putString(PreferenceConstants.EMAIL, email);

    // commit() writes synchronously, so the values are persisted before onPause returns.
    editor.commit();

  }

}
