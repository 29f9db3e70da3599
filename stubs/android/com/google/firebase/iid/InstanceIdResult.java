// Stands in for Firebase's install identity answer.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String mToken;

    InstanceIdResult(String token) {
        mToken = token;
    }

    /** The messaging token. */
    public String getToken() {
        return mToken;
    }
}
