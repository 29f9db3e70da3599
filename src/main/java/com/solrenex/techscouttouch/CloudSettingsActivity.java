/*
 * Lets the user sign in to the cloud with a Firebase e-mail and password, or sign out. A
 * successful sign-in stores the account's e-mail in the preferences and clears the password field.
 * It then runs CloudUtilities.silentSignIn and, once that completes, fetches the messaging token
 * and hands it to RegistrationIntentService. updateViews reads the current Firebase user to show
 * either the sign-in form or the sign-out button, and it runs after each sign-in attempt, each
 * sign-out and each resume.
 */
package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.InstanceIdResult;

/**
 * Signs the user in to the cloud with e-mail and password, or out again. The signed-in account
 * is kept in the "cloudAccount" preference, which the cloud features check.
 */
public class CloudSettingsActivity extends Activity {

    private SharedPreferences mPrefs;
    private TextView mAccountText;
    private EditText mEmailText;
    private EditText mPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_settings);

        // Opens the same preferences file as the other settings screens, named by
        // PreferenceConstants' simple class name.
        mPrefs = getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
        mAccountText = (TextView) findViewById(R.id.cloud_account_text);
        mEmailText = (EditText) findViewById(R.id.cloud_email_text);
        mPasswordText = (EditText) findViewById(R.id.cloud_password_text);

        findViewById(R.id.cloud_sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
        findViewById(R.id.cloud_sign_out_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the Firebase session and the stored account are cleared, then the views are
                // redrawn at once, since no auth listener does it here.
                FirebaseAuth.getInstance().signOut();
                mPrefs.edit().remove(PreferenceConstants.CLOUD_ACCOUNT).commit();
                updateViews();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on each resume makes the screen reflect a sign-in or sign-out that happened
        // while it was in the background.
        updateViews();
    }

    private void signIn() {
        // Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
        String email = mEmailText.getText().toString().trim();
        String password = mPasswordText.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.cloud_settings_missing_login, Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // This listener is added without an executor, so it runs on the main
                        // thread and can touch the views directly.
                        if (task.isSuccessful()) {
                            mPrefs.edit().putString(PreferenceConstants.CLOUD_ACCOUNT, task.getResult().getUser().getEmail()).commit();
                            mPasswordText.setText(null);

                            // The messaging token is registered once the access token is set.
                            CloudUtilities.silentSignIn(new OnCompleteDelegate() {
                                @Override
                                public void onCompleted(boolean didSucceed) {
                                    // The token is requested whatever didSucceed reports.
                                    registerMessagingToken();
                                }
                            });
                        } else {
                            Toast.makeText(CloudSettingsActivity.this, R.string.cloud_settings_sign_in_failed, Toast.LENGTH_LONG).show();
                        }
                        // Runs for both outcomes, so the form hides after a success and stays
                        // shown after a failure.
                        updateViews();
                    }
                });
    }

    /**
     * Stores the messaging token and registers it with the cloud for this user
     * (RegistrationIntentService). A token made later reaches IDTokenListenerService.onNewToken.
     */
    private void registerMessagingToken() {
        CloudUtilities.getCredentials(this).getInstanceId()
                .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult result) {
                        // Only a successful lookup reaches here. If getting the instance id fails,
                        // no listener runs and nothing is registered.
                        String token = result.getToken();

                        Intent intent = new Intent(CloudSettingsActivity.this, RegistrationIntentService.class);
                        intent.putExtra("token", token);
                        startService(intent);
                    }
                });
    }

    /**
     * When signed in, the screen shows the account and the sign-out button; when signed out, it
     * shows the two fields and the sign-in button. user is only dereferenced in the signed-in
     * branch.
     */
    private void updateViews() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        boolean signedIn = user != null;

        mAccountText.setText(signedIn ? getString(R.string.cloud_settings_signed_in_as, user.getEmail()) : getString(R.string.cloud_settings_not_signed_in));
        mEmailText.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        mPasswordText.setVisibility(signedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.cloud_sign_in_button).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        findViewById(R.id.cloud_sign_out_button).setVisibility(signedIn ? View.VISIBLE : View.GONE);
    }
}
