/*
 * Exercises the cloud parts of the job screen while signed in as one of two users. It covers the
 * share link and its invitation code, accepting an invitation through InvitationHandler, and the
 * crew notes tab. The cloud's replies come back asynchronously, so the tests wait with until and
 * idle before they check lists, toasts or finishing screens. Results are read back through the
 * cloud API and the local database.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.JobCrewNote;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openapitools.client.model.CloudAcceptInviteRequest;
import org.openapitools.client.model.CloudJSONDataRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class JobSharingTest extends SignedInCloudSupport {

    /**
     * The first user shares the job, and the second user accepts with the code from the shared
     * link; the people list then shows both users with their roles.
     */
    @Test
    public void sharingTabSharesALinkWhoseCodeSharesTheJobAndListsEveryone() throws Exception {
        launchSignedIn(ANN);
        String key = cloudJob("Stage A");
        pullJob(key);
        JobInfoActivity screen = openJob(key);
        screen.findViewById(R.id.share_button).performClick();
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is searched for its first https token, taken as the invitation link.
        Matcher link = Pattern.compile("https://\\S+").matcher(share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(link.find());
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group()));
        // The package manager must resolve the link to InvitationHandler through an intent filter,
        // or tapping it would not reach the app.
        assertEquals(InvitationHandler.class.getName(), app().getPackageManager().resolveActivity(open, 0).activityInfo.name);

        switchUser(BOB);
        CloudAcceptInviteRequest accept = new CloudAcceptInviteRequest();
        accept.setNamespace("light");
        // The code is the link's "code" query parameter; accepting it through the API as the
        // second user returns the shared job's cloud key.
        accept.setInviteCode(open.getData().getQueryParameter("code"));
        assertEquals(key, new JSONObject(api().apiV3EndpointAcceptJobInvitation(accept).getData()).getString("jobCloudKey"));

        ListView people = openJob(key).findViewById(R.id.permissionList);
        // The permission list fills once the cloud answers, so the count is polled instead of read
        // right away.
        until(() -> people.getAdapter().getCount() == 2);
        assertEquals("ann Owner", row(people, 0, R.id.perm_displayName, R.id.perm_userRole));
        assertEquals("bob Editor", row(people, 1, R.id.perm_displayName, R.id.perm_userRole));
    }

    /**
     * Accepting opens the job screen with the cloud key, then the main menu, in that order. A
     * second job whose number type was never set must also be stored and opened.
     */
    @Test
    public void invitationLinkOpenedWhileSignedInStoresTheJobAndOpensIt() throws Exception {
        launchSignedIn(ANN);
        String key = cloudJob("Stage B");
        String code = invitationCode(key);
        String unsetType = cloudJobWithUnsetNumberType("Stage J");
        String unsetTypeCode = invitationCode(unsetType);
        switchUser(BOB);
        // setup alone runs the accept, so the started activities are read from the queue in the
        // order the handler started them.
        Robolectric.buildActivity(InvitationHandler.class, invitationLink(code)).setup();
        Intent opened = nextStartedActivity();
        assertEquals(JobInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(key, opened.getStringExtra("jobcloudkey"));
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("Stage B", db().getJobInfoByCloudKey(key).title);
        assertEquals("You have accepted the invitation and are now shared on the job", ShadowToast.getTextOfLatestToast());

        Robolectric.buildActivity(InvitationHandler.class, invitationLink(unsetTypeCode)).setup();
        assertEquals(unsetType, nextStartedActivity().getStringExtra("jobcloudkey"));
        assertEquals("Stage J", db().getJobInfoByCloudKey(unsetType).title);
    }

    /**
     * With no one signed in, the handler asks for sign-in first; after sign-in, a code the cloud
     * rejects ends with a toast and a finished handler.
     */
    @Test
    public void invitationLinkAsksToSignInFirstAndShowsTheCloudsRefusal() {
        launch();
        Robolectric.buildActivity(InvitationHandler.class, invitationLink("no-such-code")).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not Logged In", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(CloudSettingsActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // The positive button starts the cloud settings screen and then the main menu.
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        signIn(BOB);
        InvitationHandler handler = Robolectric.buildActivity(InvitationHandler.class, invitationLink("no-such-code")).setup().get();
        // The handler finishes only after the cloud's refusal arrives, so the test waits for that.
        until(handler::isFinishing);
        assertEquals("This invitation is not valid or the job no longer exists", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A note is created through the API before the screen opens, so the tab must load it from the
     * cloud. A second screen on the same job shows the same notes.
     */
    @Test
    public void crewNotesTabListsTheCloudsNotesAndAddsOne() throws Exception {
        launchSignedIn(ANN);
        String key = cloudJob("Stage C");
        pullJob(key);
        api().apiV3EndpointCreateUpdateJobCrewNote(noteRequest("{\"jobCloudKey\":\"" + key + "\",\"text\":\"Bring cables\"}"));
        JobInfoActivity screen = openJob(key);
        ((ViewPager) screen.findViewById(R.id.viewPager)).setCurrentItem(2);
        ListView notes = screen.findViewById(R.id.notesList);
        until(() -> notes.getAdapter().getCount() == 1);
        assertEquals("Bring cables ann", row(notes, 0, R.id.crewNoteText, R.id.crewNoteUserName));
        // A second, separate screen for the same job, used to check that it shows the same note
        // and that a note added from it is sent.
        ActivityController<JobInfoActivity> again = Robolectric.buildActivity(JobInfoActivity.class, new Intent().putExtra("jobcloudkey", key)).setup();
        idle();
        ((ViewPager) again.get().findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals(1, ((ListView) again.get().findViewById(R.id.notesList)).getCount());

        EditText field = screen.findViewById(R.id.noteText);
        field.setText("Gate code 1234");
        screen.findViewById(R.id.add_note_button).performClick();
        until(() -> notes.getAdapter().getCount() == 2);
        // A successful add clears the text field.
        assertEquals("", field.getText().toString());
        ((EditText) again.get().findViewById(R.id.noteText)).setText("Park on 5th");
        again.get().findViewById(R.id.add_note_button).performClick();
        // The second screen is torn down straight after its click, before the test reads the
        // cloud.
        again.pause().stop().destroy();
        idle();
        JSONArray inCloud = new JSONArray(api().apiV3EndpointGetJobCrewNotes(noteRequest("{\"jobCloudKey\":\"" + key + "\"}")).getData());
        // Index 1 is the note added from the first screen, after the note made through the API at
        // index 0.
        JSONObject added = inCloud.getJSONObject(1);
        assertEquals("Gate code 1234", added.getString("text"));
        for (JobCrewNote stored : db().getJobCrewNotes(key)) {
            if (stored.cloudKey.equals(added.getString("cloudKey"))) {
                // The local copy must carry the cloud's user key, the author's display name and
                // the text.
                assertEquals(added.getString("jobUser") + " ann Gate code 1234", stored.jobUserKey + " " + stored.jobUserDisplayName + " " + stored.text);
                return;
            }
        }
        // Reached only when no local note has the added note's cloud key.
        throw new AssertionError("The added note is not stored on this device");
    }

    /**
     * Opens the job by cloud key and idles the looper so that its first loads have run.
     */
    private static JobInfoActivity openJob(String key) {
        JobInfoActivity screen = Robolectric.buildActivity(JobInfoActivity.class, new Intent().putExtra("jobcloudkey", key)).setup().get();
        idle();
        return screen;
    }

    private static Intent invitationLink(String code) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://techscout-touch.appspot.com/invite?code=" + code));
    }

    /**
     * Wraps raw JSON in a request for the "light" namespace, the same namespace the invitation
     * accept uses.
     */
    private static CloudJSONDataRequest noteRequest(String data) {
        CloudJSONDataRequest request = new CloudJSONDataRequest();
        request.setNamespace("light");
        request.setData(data);
        return request;
    }

    /** The texts of two views in a list row, as the list's adapter shows it. */
    private static String row(ListView list, int position, int first, int second) {
        // A null convert view makes the adapter build a new row, so nothing is reused from rows
        // already on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(first)).getText() + " " + ((TextView) row.findViewById(second)).getText();
    }
}
