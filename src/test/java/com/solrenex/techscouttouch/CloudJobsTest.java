/*
 * Robolectric tests of cloud job sync as a signed-in user drives it through the app's screens.
 * Saving a job or its gear counts sends them to the cloud, and pull-to-refresh on the job list
 * brings cloud jobs and counts into the local database. Back presses and going to the background
 * prompt to save unsaved counts, while a stopped cloud leaves local changes unsaved behind an
 * error dialog. Each test starts with openAppSignedIn, seeds data locally with setCount or in the
 * cloud with cloudJobWithGear, then checks both sides: the local database through db() and the
 * cloud through cloudJobs(). Gear counts travel as JSON strings keyed by item cloud key, each
 * value holding count and previous.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.CloudJobHistoryModel;
import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openapitools.client.model.CloudCreateUpdateJobRequestV3;
import org.openapitools.client.model.CloudGearCountRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * ANN, cloud, db(), api(), app(), idle(), until(), launch(), signIn(), cloudJob(), pullJob() and
 * the other helpers used unqualified below come from SignedInCloudSupport.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest extends SignedInCloudSupport {

    @Test public void savingAJobWithTheCloudToggleOnSendsItAndItsGearAndStoresTheCloudKey() throws Exception {
        openAppSignedIn();
        JobInfoModel job = new JobInfoModel();
        job.title = "Night shoot";
        job.startDate = new Date();
        // The job exists only locally at first; the edit screen is then opened on it by this pk.
        int pk = db().saveJobInfo(job);
        // The count is set before the screen opens, so the single save must carry the job's gear
        // as well as the job.
        setCount(pk, "item-2k", 3);

        Intent edit = new Intent(app(), CreateEditJobActivity.class).putExtra("pk", pk);
        CreateEditJobActivity screen = Robolectric.buildActivity(CreateEditJobActivity.class, edit).setup().get();
        // The checks follow idle() so the work the save started has run.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_job));
        idle();

        // The save is expected to store the cloud's key on the local job, and every gear row below
        // must point at that key.
        String key = db().getJobInfo(pk).cloudKey;
        assertNotNull(key);
        JSONObject cloudJobs = cloudJobs();
        assertEquals("Night shoot", cloudJobs.getJSONArray("jobs").getJSONObject(0).getString("title"));
        JSONObject gear = cloudJobs.getJSONArray("gear").getJSONObject(0);
        // A cloud gear row ties a count to a job by its cloud key and to an item by its cloud key,
        // held in gearpk.
        assertEquals(key, gear.getString("jobCloudKey"));
        assertEquals("item-2k", gear.getString("gearpk"));
        assertEquals(3, gear.getInt("count"));
        // An empty difference list means each local count now matches what the cloud holds.
        assertTrue(db().getGearCountDifferencesForCloudJob(pk).isEmpty());
    }

    @Test public void pullingTheJobListDownBringsInTheJobsAndCountsFromTheCloud() throws Exception {
        openAppSignedIn();
        // The job starts in the cloud only, with item-cstand at 4, as another device would leave
        // it.
        String key = cloudJobWithGear("{\"item-cstand\":{\"count\":4, \"previous\":0}}");
        // A cover photo as the app sends it: Base64 broken into lines.
        byte[] photo = new byte[120];
        Arrays.fill(photo, (byte) 7);
        CloudCreateUpdateJobRequestV3 withPhoto = new CloudCreateUpdateJobRequestV3();
        withPhoto.setNamespace("light");
        withPhoto.setCloudKey(key);
        withPhoto.setTitle("Day shoot");
        // Base64.DEFAULT wraps output at 76 characters; 120 bytes encode to 160 characters, so the
        // string sent holds line breaks that the pull must decode past.
        withPhoto.setCoverPhoto(Base64.encodeToString(photo, Base64.DEFAULT));
        // Sent under the same cloud key as the gear, so the pulled job should carry this photo.
        api().apiV3EndpointCreateUpdateJob(withPhoto);

        JobListActivity list = Robolectric.buildActivity(JobListActivity.class).setup().get();
        // Nothing is pulled until the refresh listener runs.
        pullToRefresh(list);
        idle();

        JobInfoModel job = db().getJobInfoByCloudKey(key);
        assertEquals("Day shoot", job.title);
        // Byte-for-byte equality shows the wrapped Base64 was decoded back to the same 120 bytes.
        assertArrayEquals(photo, job.coverPhoto);
        assertEquals(4, db().getGearItemListForJob(job.pk).get(0).getItemCount());
        ListView rows = list.findViewById(R.id.mainListView);
        // The list shows one row, for the pulled job.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test public void savingCloudChangesOnDetailsSendsTheChangedCountsAndKeepsAHistoryRow() throws Exception {
        openAppSignedIn();
        // The job arrives with item-2k at 2 from the cloud; setting 5 locally makes one unsaved
        // difference.
        JobInfoModel job = pulledCloudJob("{\"item-2k\":{\"count\":2, \"previous\":0}}");
        setCount(job.pk, "item-2k", 5);

        JobInfoActivity screen = Robolectric.buildActivity(JobInfoActivity.class, jobIntent(job)).setup().get();
        screen.findViewById(R.id.save_cloud_changes).performClick();
        idle();

        // The cloud now holds 5, and the history row records count 5 with previous 2, the cloud
        // value before the save.
        assertEquals(5, cloudCount(job.cloudKey, "item-2k"));
        assertTrue(db().getGearCountDifferencesForCloudJob(job.pk).isEmpty());
        assertNotNull(history(job, "{\"item-2k\":{\"count\":5, \"previous\":2}}"));
    }

    @Test public void backOnAJobWithUnsavedCloudCountsSavesThemWhenAskedAndCloses() throws Exception {
        openAppSignedIn();
        JobInfoModel job = pulledCloudJob("{\"item-2k\":{\"count\":2, \"previous\":0}}");
        setCount(job.pk, "item-2k", 5);

        JobInfoActivity screen = Robolectric.buildActivity(JobInfoActivity.class, jobIntent(job)).setup().get();
        // Marks the screen as opened over another activity rather than as the task root, before
        // back is pressed.
        shadowOf(screen).setIsTaskRoot(false);
        screen.onBackPressed();
        // Back with unsaved cloud counts shows this prompt instead of closing at once; its
        // positive button must save and then finish the screen.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unsaved Cloud Jobs", shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(5, cloudCount(job.cloudKey, "item-2k"));
        assertTrue(screen.isFinishing());
    }

    @Test public void aFailedCloudCallIsReportedAndLeavesTheLocalChangesUnsaved() throws Exception {
        openAppSignedIn();
        JobInfoModel job = pulledCloudJob("{\"item-2k\":{\"count\":2, \"previous\":0}}");
        setCount(job.pk, "item-2k", 5);
        // With the cloud stopped, both the list refresh and the details save below fail.
        cloud.stop();

        JobListActivity list = Robolectric.buildActivity(JobListActivity.class).setup().get();
        pullToRefresh(list);
        idle();
        // The refresh failure has its own dialog title, distinct from the save failure checked
        // next.
        assertEquals("Cloud Update Failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        JobInfoActivity screen = Robolectric.buildActivity(JobInfoActivity.class, jobIntent(job)).setup().get();
        screen.findViewById(R.id.save_cloud_changes).performClick();
        idle();
        assertEquals("Problem Saving Gear", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // The failed save keeps the one item-2k difference (5 locally, 2 in the cloud) and writes
        // no history row.
        assertEquals(1, db().getGearCountDifferencesForCloudJob(job.pk).size());
        assertNull(history(job, "{\"item-2k\":{\"count\":5, \"previous\":2}}"));
    }

    @Test public void viewChangesListsOnlyTheGearChangedSinceTheLastSave() throws Exception {
        openAppSignedIn();
        JobInfoModel job = pulledCloudJob("{\"item-2k\":{\"count\":2, \"previous\":0},\"item-cstand\":{\"count\":1, \"previous\":0}}");
        setCount(job.pk, "item-2k", 5);

        JobInfoActivity screen = Robolectric.buildActivity(JobInfoActivity.class, jobIntent(job)).setup().get();
        screen.findViewById(R.id.view_cloud_changes).performClick();
        // The click only records the Intent for ViewCloudChangesActivity, so the test builds the
        // screen from that Intent.
        Activity changes = Robolectric.buildActivity(ViewCloudChangesActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();

        // Only item-2k's texts appear: item-cstand still matches its cloud count of 1, so it has
        // no row.
        assertEquals(Arrays.asList("Tungsten", "5", "2K Fresnel", "2000 W"), rows(changes.findViewById(R.id.mainListView)));
    }

    @Test public void historyOpensARevisionWithItsChangesOrWithAllItsGear() throws Exception {
        openAppSignedIn();
        JobInfoModel job = pulledCloudJob("{\"item-2k\":{\"count\":2, \"previous\":0},\"item-cstand\":{\"count\":1, \"previous\":0}}");
        setCount(job.pk, "item-2k", 5);
        JobInfoActivity screen = Robolectric.buildActivity(JobInfoActivity.class, jobIntent(job)).setup().get();
        // Saving first writes a history row by ANN whose changes cover only item-2k.
        screen.findViewById(R.id.save_cloud_changes).performClick();
        idle();

        screen.findViewById(R.id.cloud_history_btn).performClick();
        Activity history = Robolectric.buildActivity(ViewCloudHistoryActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView revisions = history.findViewById(R.id.listView);
        // The first revision row is expected to show ANN's update.
        assertEquals("Update by " + ANN, rows(revisions).get(0));
        // Skips any revision whose changes mention item-cstand, landing on the first one holding
        // only the item-2k change saved above.
        int revision = 0;
        while (((CloudJobHistoryModel) revisions.getAdapter().getItem(revision)).getChanges().contains("item-cstand"))
            revision++;
        // A plain item click opens the summary of that revision's changes.
        shadowOf(revisions).performItemClick(revision);
        ActivityController<JobUpdateSummaryActivity> summary = Robolectric.buildActivity(JobUpdateSummaryActivity.class, shadowOf(history).getNextStartedActivity()).setup();
        assertEquals(Arrays.asList("Tungsten", "5", "2K Fresnel", "2000 W"), rows(summary.get().findViewById(R.id.mainListView)));

        // The summary is single top: the next update list comes to the open screen.
        revisions.getOnItemLongClickListener().onItemLongClick(revisions, null, revision, revision);
        // Item 1 of the long-click menu asks for all of the revision's gear instead of just its
        // changes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Pausing, delivering the next started Intent and resuming is how Robolectric hands a new
        // Intent to the already running activity.
        summary.pause().newIntent(shadowOf(history).getNextStartedActivity()).resume();
        ListView gear = summary.get().findViewById(R.id.mainListView);
        // The all-gear list adds the grip category and item-cstand after the changed item.
        assertEquals(Arrays.asList("Tungsten", "5", "2K Fresnel", "2000 W", "Grip", "1", "C-Stand", "40 inch"), rows(gear));

        // A category row scrolled back into view as another category's row opens its own category.
        gear.getAdapter().getView(2, gear.getAdapter().getView(0, null, gear), gear).performClick();
        // The started Intent's "pk" extra must name the grip category.
        assertEquals("cat-grip", shadowOf(app()).getNextStartedActivity().getStringExtra("pk"));
    }

    @Test public void aNewCloudJobWhoseCloudSaveFailsStaysOnTheFormAndIsSavedOnce() {
        openAppSignedIn();
        cloud.stop();
        skipStarted();
        CreateEditJobActivity screen = Robolectric.buildActivity(CreateEditJobActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.job_name_field)).setText("Night shoot");
        ((DateTextView) screen.findViewById(R.id.startDate)).setText("Fri, 05/10/2024");
        // Saving twice after a failure checks that the retry does not store the job a second time
        // locally.
        for (int i = 0; i < 2; i++) {
            screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_job));
            idle();
            assertEquals("Problem Saving Cloud Job", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        assertEquals(1, db().getJobInfoMap(true).size());
        // No screen was opened and the form is not finishing, so the user stays on it to retry.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test public void goingToTheBackgroundWithUnsavedCountsPostsAReminderThatSavesThemFromTheJobList() throws Exception {
        openAppSignedIn();
        JobInfoModel job = pulledCloudJob("{\"item-2k\":{\"count\":2, \"previous\":0}}");
        // Robolectric does not start manifest content providers; this one sets up
        // ProcessLifecycleOwner, which reports when the whole app goes to the background.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ActivityController<MainActivity> shown = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen is shown and settled before the count changes, so the change is still
        // unsaved when the app leaves.
        idle();
        setCount(job.pk, "item-2k", 5);
        // Pausing and stopping the only shown activity moves the process to the background.
        shown.pause().stop();
        // Runs the main-looper tasks due within the next second; the reminder is expected only
        // after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Notification reminder = notifications().get(0);
        assertEquals("Unsaved Cloud Changes", shadowOf(reminder).getContentTitle());
        // The Intent saved inside the notification's PendingIntent opens the job list.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        Robolectric.buildActivity(JobListActivity.class, open).setup();
        AlertDialog unsaved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unsaved Cloud Jobs", shadowOf(unsaved).getTitle());
        // Confirming the list's prompt saves the unsaved count to the cloud.
        unsaved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(5, cloudCount(job.cloudKey, "item-2k"));
    }

    /** Launches the app signed in, and runs the service that keeps and registers the messaging token as the system would. */
    private void openAppSignedIn() {
        launch();
        signIn(ANN);
        Intent started = shadowOf(app()).getNextStartedService();
        // Skips other started services until the registration service's Intent.
        while (started.getComponent() == null || !started.getComponent().getClassName().equals(RegistrationIntentService.class.getName()))
            started = shadowOf(app()).getNextStartedService();
        // Robolectric runs no started service by itself, so the test creates it and delivers the
        // Intent with flags 0 and start id 1.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        // Waits until the cloud lists a token for ANN, so every test begins registered.
        until(() -> cloud.getRegisteredTokens(ANN).size() > 0);
    }

    /** The job list's pull-to-refresh; Robolectric runs no view animation, at whose end the layout calls its listener. */
    private static void pullToRefresh(JobListActivity list) throws Exception {
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so it is read
        // by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipe_refresh_layout))).onRefresh();
    }

    /** A job with gear counts made in the cloud from another device, brought into the app by its own refresh. */
    private static JobInfoModel pulledCloudJob(String counts) throws Exception {
        // pullJob returns the local pk of the job it brought in, which getJobInfo then loads.
        return db().getJobInfo(pullJob(cloudJobWithGear(counts)));
    }

    private static Intent jobIntent(JobInfoModel job) {
        // The job screen is opened with the local pk under jobinfopk and the cloud key under
        // jobcloudkey.
        return new Intent(app(), JobInfoActivity.class).putExtra("jobinfopk", job.pk).putExtra("jobcloudkey", job.cloudKey);
    }

    private static CloudJobHistoryModel history(JobInfoModel job, String changes) {
        // Returns the first history row whose changes string matches exactly, spacing included,
        // and whose author is ANN; null when none does.
        for (CloudJobHistoryModel row : db().getCloudHistoryForJob(job.pk)) {
            if (row.getChanges().equals(changes) && row.getChangedBy().equals(ANN))
                return row;
        }
        return null;
    }

    /** The texts each row of a list shows, row after row. */
    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        // Each row is built with no view to reuse, so every row's texts come from a fresh view.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            collect(list.getAdapter().getView(i, null, list), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its children too, so it returns before visiting them.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty text views are left out of the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** A count set on the job as the gear screens set it. */
    private static void setCount(int jobPk, String itemKey, int count) {
        // The item is looked up by its cloud key to get its local pk; the cloud key is also stored
        // on the count.
        db().saveJobGearCount(new GearCountModel(null, jobPk, db().getGearItemByCloudKey(itemKey).pk, count, itemKey));
    }

    private static String cloudJobWithGear(String counts) throws Exception {
        // Every job from this helper is titled Day shoot and lives in the light namespace.
        String key = cloudJob("Day shoot");
        CloudGearCountRequest gear = new CloudGearCountRequest();
        gear.setNamespace("light");
        gear.setJobCloudKey(key);
        // counts is a JSON object keyed by item cloud key, each value holding count and previous.
        gear.setData(counts);
        api().apiV3EndpointCreateUpdateGearCount(gear);
        return key;
    }

    private static int cloudCount(String jobKey, String itemKey) throws Exception {
        JSONArray gear = cloudJobs().getJSONArray("gear");
        for (int i = 0; i < gear.length(); i++) {
            JSONObject row = gear.getJSONObject(i);
            if (row.getString("jobCloudKey").equals(jobKey) && row.getString("gearpk").equals(itemKey))
                return row.getInt("count");
        }
        // -1 tells an item missing from the cloud apart from a count of 0.
        return -1;
    }

    private static JSONObject cloudJobs() throws Exception {
        // The response's data is itself a JSON string, holding the jobs and gear arrays read
        // above.
        return new JSONObject(api().apiV3EndpointGetJobsForUser("light").getData());
    }
}
