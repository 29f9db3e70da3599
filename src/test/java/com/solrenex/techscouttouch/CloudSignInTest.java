/*
 * Robolectric test of the cloud account's lifecycle. With a paid subscription the user signs in,
 * and the account and the messaging token are stored in preferences while the token is registered
 * with the cloud. Signing out from the cloud settings screen then clears the Firebase user and the
 * stored account.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest extends CloudTestSupport {
    @Test public void signInStoresTheAccountAndTheMessagingTokenAndSignOutForgetsTheAccount() {
        payForSubscription();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Sign-in is checked only once the subscription is seen as active.
        assertTrue(CloudUtilities.getInstance().isSubscribed());
        signIn("ann@example.com");
        assertEquals("ann@example.com", prefs().getString("cloudAccount", null));

        Intent started;
        // Skips other started services until the registration service's Intent.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(RegistrationIntentService.class.getName()));
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        // The registration service must be started with the install's current token.
        assertEquals(token, started.getStringExtra("token"));
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // Waits at most 50 idle rounds, so a token that is never registered fails the asserts
        // below instead of hanging.
        for (int i = 0; i < 50 && !cloud.getRegisteredTokens("ann@example.com").contains(token); i++) {
            idle();
        }
        assertEquals(token, prefs().getString("cloudGCMRegID", null));
        assertTrue(cloud.getRegisteredTokens("ann@example.com").contains(token));

        CloudSettingsActivity screen = Robolectric.buildActivity(CloudSettingsActivity.class).setup().get();
        screen.findViewById(R.id.cloud_sign_out_button).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(prefs().contains("cloudAccount"));
    }
}
