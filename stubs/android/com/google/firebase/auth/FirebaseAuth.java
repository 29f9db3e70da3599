// Stands in for Firebase's sign-in service. Any e-mail with a non-empty password signs in; the
// signed-in user lives for the process. Listeners run on the main looper.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth sInstance = new FirebaseAuth();

    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser mCurrentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    /** Null when signed out. */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Task.forException(new IllegalArgumentException("An e-mail and a password are needed"));
        }
        FirebaseUser user = new FirebaseUser(email);
        mCurrentUser = user;
        notifyListeners();
        return Task.forResult(new AuthResult(user));
    }

    public void signOut() {
        mCurrentUser = null;
        notifyListeners();
    }

    /** The listener is called once now and again on each sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        notify(listener);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : mListeners) {
            notify(listener);
        }
    }

    private void notify(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
