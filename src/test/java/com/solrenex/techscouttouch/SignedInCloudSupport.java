package com.solrenex.techscouttouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.openapitools.client.api.DefaultApi;
import org.openapitools.client.model.CloudCreateUpdateJobRequestV3;
import org.openapitools.client.model.CloudInviteRequest;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * Cloud tests that start behind the subscription check with a signed-in user: the app launched from
 * its splash screen (catalogue and subscription), and jobs made in the cloud and pulled as the app
 * pulls them.
 */
public abstract class SignedInCloudSupport extends CloudTestSupport {

    static final String ANN = "ann@example.com";
    static final String BOB = "bob@example.com";

    /** Launches the app with a paid subscription and waits for the catalogue. */
    static void launch() {
        payForSubscription();
        downloadCatalogue();
    }

    static void launchSignedIn(String email) {
        launch();
        signIn(email);
        skipStarted();
    }

    /** Signs the current user out on the cloud settings screen and signs another in. */
    static void switchUser(String email) {
        CloudSettingsActivity screen = Robolectric.buildActivity(CloudSettingsActivity.class).setup().get();
        screen.findViewById(R.id.cloud_sign_out_button).performClick();
        signIn(email);
        skipStarted();
    }

    /** A job of the signed-in user's, made in the cloud only. */
    static String cloudJob(String title) throws Exception {
        CloudCreateUpdateJobRequestV3 job = new CloudCreateUpdateJobRequestV3();
        job.setNamespace("light");
        job.setTitle(title);
        return api().apiV3EndpointCreateUpdateJob(job).getCloudKey();
    }

    /** A job of the signed-in user's, made in the cloud with its additional number type unset ("None"). */
    static String cloudJobWithUnsetNumberType(String title) throws Exception {
        CloudCreateUpdateJobRequestV3 job = new CloudCreateUpdateJobRequestV3();
        job.setNamespace("light");
        job.setTitle(title);
        job.setAdditionalNumType("None");
        return api().apiV3EndpointCreateUpdateJob(job).getCloudKey();
    }

    /** Pulls the user's cloud jobs to this device as the job list does, until the job is there. */
    static int pullJob(String cloudKey) {
        CloudUtilities.refreshCloudJobList(app(), null);
        until(() -> db().getJobInfoByCloudKey(cloudKey) != null);
        return db().getJobInfoByCloudKey(cloudKey).pk;
    }

    static String invitationCode(String jobCloudKey) throws Exception {
        CloudInviteRequest invite = new CloudInviteRequest();
        invite.setNamespace("light");
        invite.setCloudKey(jobCloudKey);
        invite.setPermission("writer");
        return new JSONObject(api().apiV3EndpointCreateJobInvitation(invite).getData()).getString("inviteCode");
    }

    static DefaultApi api() {
        return AppConstants.getApiServiceHandle();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The latest screen started and not yet read; of several started together, the top one first. */
    static Intent nextStartedActivity() {
        until(() -> shadowOf(app()).peekNextStartedActivity() != null);
        return shadowOf(app()).getNextStartedActivity();
    }
}
