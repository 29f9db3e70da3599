package com.solrenex.techscouttouch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;
import com.google.firebase.auth.FirebaseAuth;

import cloudserver.CloudServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests that reach the cloud: the cloud replacement on a free loopback port, the app
 * pointed at it, and the process-wide sign-in and subscription state cleared after each test.
 */
public abstract class CloudTestSupport {

    protected CloudServer cloud;

    @Before
    public void startCloud() {
        cloud = new CloudServer(0);
        cloud.start();
        System.setProperty("techscout.cloud.url", cloud.getUrl());
    }

    @After
    public void stopCloud() {
        FirebaseAuth.getInstance().signOut();
        CloudUtilities.getInstance().setSubscribed(false);
        AppConstants.setAccessToken(null);
        idle();
        cloud.stop();
        System.clearProperty("techscout.cloud.url");
    }

    /** Hands the app a billing service that owns the monthly subscription; the app's check reads it at launch. */
    protected static void payForSubscription() {
        IInAppBillingService.Stub paid = new IInAppBillingService.Stub() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = new Bundle();
                owned.putInt("RESPONSE_CODE", 0);
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("tech_cloud_monthly")));
                return owned;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
                return new Bundle();
            }

            @Override
            public android.os.IBinder asBinder() {
                return this;
            }
        };
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), paid);
    }

    static TechScoutApplication app() {
        return (TechScoutApplication) RuntimeEnvironment.getApplication();
    }

    static CloudDatabaseHelper db() {
        return app().mDbHelper;
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    /**
     * Launches the app, which downloads the catalogue from the cloud replacement into the database;
     * the splash then goes on to the main menu, and the tests start their own screens.
     */
    static void downloadCatalogue() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        until(() -> prefs().getInt("cloudDBVersion", -1) > 0);
        skipStarted();
    }

    /** Signs in on the cloud settings screen, as a user does, and waits for the access token. */
    protected static void signIn(String email) {
        CloudSettingsActivity screen = Robolectric.buildActivity(CloudSettingsActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.cloud_email_text)).setText(email);
        ((EditText) screen.findViewById(R.id.cloud_password_text)).setText("secret");
        screen.findViewById(R.id.cloud_sign_in_button).performClick();
        idle();
    }

    /** Runs the main looper until the app's background work and what it posts back are done. */
    protected static void idle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void until(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    idle();
                    return;
                }
                Thread.sleep(50);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("Timed out waiting for the app");
    }

    /** Drops the screens and services started so far, so the next one read is one the test causes. */
    static void skipStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null || shadowOf(app()).getNextStartedService() != null) {
            // already seen
        }
    }
}
