/*
 * Robolectric tests of how the app handles pushed cloud messages and new messaging tokens. Each
 * message is an Intent built by message, whose extras give its type (UPDATE_GEAR, UPDATE_JOB or
 * INVITATION_ACCEPTED), the job's cloud key and the sender BOB. The same Intent is fed either to
 * FcmIntentService, which run drives until it stops itself, or to SplashActivity as if it had been
 * opened from a notification. The tests then check the local database, the posted notifications
 * and the screens started. Gear updates also carry an updates JSON keyed by item cloud key.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.solrenex.techscouttouch.model.GearNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudMessagingTest extends SignedInCloudSupport {

    /**
     * item-2k raised to 5 from 0, in the shape the updates extra carries.
     */
    private static final String TWO_K_TO_FIVE = "{\"item-2k\":{\"count\":5, \"previous\":0}}";

    @Test
    public void pushedGearUpdateSetsTheJobsCountsKeepsItsHistoryAndNotifies() throws Exception {
        launchSignedIn(ANN);
        String key = cloudJob("Stage D");
        int pk = pullJob(key);
        // The messaging receive action, limited by setPackage to this app's own receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app().getPackageName());
        app().sendOrderedBroadcast(message(push, "UPDATE_GEAR", key).putExtra("updates", TWO_K_TO_FIVE), null);
        idle();
        // The receiver is expected to hand the message over by starting FcmIntentService, which
        // the test then runs itself.
        Intent handOver = shadowOf(app()).getNextStartedService();
        assertEquals(FcmIntentService.class.getName(), handOver.getComponent().getClassName());
        run(FcmIntentService.class, handOver);

        List<GearNode> gear = db().getGearItemListForJob(pk);
        assertEquals(1, gear.size());
        // Key and count are joined so that both show in one failure message.
        assertEquals("item-2k 5", gear.get(0).getCloudKey() + " " + gear.get(0).getItemCount());
        assertEquals(BOB, db().getCloudHistoryForJob(pk).get(0).getChangedBy());
        Notification shown = notifications().get(0);
        assertEquals("The gear for job Stage D has been updated by " + BOB, shown.extras.getString(Notification.EXTRA_TEXT));
        // The first Intent the notification's PendingIntent holds must open the update summary for
        // this job's local pk.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(JobUpdateSummaryActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(pk, opens.getIntExtra("jobpk", 0));
    }

    @Test
    public void pushesForAJobNotOnThisDeviceStoreItOnlyWhenTheJobItselfChanged() throws Exception {
        launchSignedIn(ANN);
        String key = cloudJob("Stage E");
        // A gear update for a job with no local copy stores nothing and posts nothing.
        run(FcmIntentService.class, message(new Intent(), "UPDATE_GEAR", key).putExtra("updates", TWO_K_TO_FIVE));
        assertNull(db().getJobInfoByCloudKey(key));
        assertTrue(notifications().isEmpty());

        // A job update for the same key brings the job in and notifies with a pk extra that opens
        // it.
        run(FcmIntentService.class, message(new Intent(), "UPDATE_JOB", key));
        int pk = db().getJobInfoByCloudKey(key).pk;
        Notification shown = notifications().get(0);
        assertEquals("New Job Created", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(pk, shadowOf(shown.contentIntent).getSavedIntents()[0].getIntExtra("pk", 0));

        String invited = cloudJob("Stage G");
        run(FcmIntentService.class, message(new Intent(), "INVITATION_ACCEPTED", invited));
        shown = notifications().get(0);
        assertEquals(db().getJobInfoByCloudKey(invited).pk, shadowOf(shown.contentIntent).getSavedIntents()[0].getIntExtra("pk", 0));

        String unsetType = cloudJobWithUnsetNumberType("Stage I");
        run(FcmIntentService.class, message(new Intent(), "UPDATE_JOB", unsetType));
        // A job made by cloudJobWithUnsetNumberType must still be stored with its title.
        assertEquals("Stage I", db().getJobInfoByCloudKey(unsetType).title);
    }

    @Test
    public void splashOpenedFromAPushOpensTheScreenForIt() throws Exception {
        launchSignedIn(ANN);
        String key = cloudJob("Stage F");
        Robolectric.buildActivity(SplashActivity.class, message(new Intent(), "UPDATE_JOB", key)).setup();
        // Splash starts the job screen first and then the main screen, and nextStartedActivity
        // returns them in that order.
        Intent opened = nextStartedActivity();
        assertEquals(JobInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(key, opened.getStringExtra("jobcloudkey"));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        // From splash, a gear update both applies the counts and opens the summary for the job's
        // local pk.
        Robolectric.buildActivity(SplashActivity.class, message(new Intent(), "UPDATE_GEAR", key).putExtra("updates", TWO_K_TO_FIVE)).setup();
        opened = nextStartedActivity();
        assertEquals(JobUpdateSummaryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(db().getJobInfoByCloudKey(key).pk, opened.getIntExtra("jobpk", 0));
        assertEquals(5, db().getGearItemListForJob(db().getJobInfoByCloudKey(key).pk).get(0).getItemCount());

        String invited = cloudJob("Stage H");
        Robolectric.buildActivity(SplashActivity.class, message(new Intent(), "INVITATION_ACCEPTED", invited)).setup();
        JobInfoActivity jobScreen = Robolectric.buildActivity(JobInfoActivity.class, nextStartedActivity()).setup().get();
        assertEquals("Stage H", db().getJobInfoByCloudKey(invited).title);
        // The invited job opens with its edit control shown.
        assertTrue(jobScreen.findViewById(R.id.edit_job_details).isShown());

        String unsetType = cloudJobWithUnsetNumberType("Stage K");
        skipStarted();
        Robolectric.buildActivity(SplashActivity.class, message(new Intent(), "UPDATE_JOB", unsetType)).setup();
        assertEquals(unsetType, nextStartedActivity().getStringExtra("jobcloudkey"));
        assertEquals("Stage K", db().getJobInfoByCloudKey(unsetType).title);
    }

    @Test
    public void newMessagingTokenIsRegisteredWithTheCloud() {
        launchSignedIn(ANN);
        // As the install identity announces a new token to the messaging services.
        run(IDTokenListenerService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "regid-new"));
        assertTrue(cloud.getRegisteredTokens(ANN).contains("regid-new"));
    }

    private static Intent message(Intent intent, String type, String jobCloudKey) {
        // Extras every test message carries; returning the Intent lets callers chain more extras
        // such as updates.
        return intent.putExtra("msg_type", type).putExtra("cloudKey", jobCloudKey).putExtra("send_user", BOB);
    }

    /** Runs a started service as the system would, until it has handled its Intent and stopped. */
    private static void run(Class<? extends Service> type, Intent started) {
        // Flags 0 and start id 1; until then waits for stopSelf, so the checks run only after the
        // service has handled the Intent.
        Service service = Robolectric.buildService(type, started).create().startCommand(0, 1).get();
        until(() -> shadowOf(service).isStoppedBySelf());
    }
}
