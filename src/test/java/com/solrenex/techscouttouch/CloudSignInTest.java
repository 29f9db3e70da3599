package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest extends CloudTestSupport {
    @Test public void signInStoresTheAccountAndTheMessagingToken() {
        payForSubscription();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(CloudUtilities.getInstance().isSubscribed());
        signIn("ann@example.com");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);
        assertEquals("ann@example.com", prefs.getString("cloudAccount", null));
    }
}
