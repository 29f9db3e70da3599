// Stands in for Firebase's signed-in user, known by e-mail. Its ID token is "user:" and the e-mail.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String mEmail;

    FirebaseUser(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    /** The part of the e-mail before '@'. */
    public String getDisplayName() {
        int at = mEmail.indexOf('@');
        return at < 0 ? mEmail : mEmail.substring(0, at);
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.forResult(new GetTokenResult("user:" + mEmail));
    }
}
