/*
 * Exercises the job editor end to end. It types into fields, works the date pickers and the tag,
 * crew and e-mail dialogs, and hands back results for the place picker, camera and contact picker.
 * It then selects the save menu item and reads the stored row back from the database.
 * JobTestSupport supplies db, app, job, openJob, press, idle, withText and text, while the static
 * helpers here wrap typing, picking a date, answering a one-line dialog and offering a camera. The
 * nested AddressBook provider serves one contact under the contacts authority, and tests idle the
 * main looper after saving before reading the database.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.location.places.ui.PlacePicker;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JobCreateEditTest extends JobTestSupport {

    @Test public void newJobIsSavedWithEveryFieldAndItsScreenOpens() throws Exception {
        CreateEditJobActivity screen = Robolectric.buildActivity(CreateEditJobActivity.class).setup().get();
        type(screen, R.id.job_name_field, "Night Exterior");
        type(screen, R.id.set_order_field, "Set A");
        type(screen, R.id.production_field, "Acme Films");
        screen.findViewById(R.id.startDate).performClick();
        // The test expects one tap on startDate to lead through three pickers in turn: 10 May and
        // 12 May are accepted (months are zero based, so 4 is May), and the third is closed with
        // the neutral button, which leaves deliverDate null as asserted below.
        pickDate(2024, 4, 10, DialogInterface.BUTTON_POSITIVE);
        pickDate(2024, 4, 12, DialogInterface.BUTTON_POSITIVE);
        pickDate(2024, 4, 9, DialogInterface.BUTTON_NEUTRAL);

        // withText finds the view by its "+ Add Tag" label, and answering its dialog with
        // "Exterior" adds one tag view to tagsContainer.
        answer(withText(screen.getWindow().getDecorView(), "+ Add Tag"), "Exterior");
        ((ViewGroup) screen.findViewById(R.id.tagsContainer)).getChildAt(0).performClick();
        // Confirming the colour dialog without choosing anything keeps the colour at 0,0,0, as the
        // stored tag JSON shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.okColorButton).performClick();
        withText(screen.getWindow().getDecorView(), "+ Add Crew").performClick();
        // The crew dialog's custom view holds the name field and the position spinner, and spinner
        // selection 3 is stored as "position":3.
        View crewForm = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) crewForm.findViewById(R.id.crewName)).setText("Ann");
        ((Spinner) crewForm.findViewById(R.id.crewPosition)).setSelection(3);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        answer(screen.findViewById(R.id.email_btn), "bob@example.com");

        // Tapping the location starts a picker whose result is handed straight back; the save
        // joins latitude, longitude, and name plus newline plus address into [40.5,-73.25,"Stage
        // 5\n1 Dock St"].
        screen.findViewById(R.id.locationString).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PlacePicker.EXTRA_LATITUDE, 40.5).putExtra(PlacePicker.EXTRA_LONGITUDE, -73.25)
                .putExtra(PlacePicker.EXTRA_NAME, "Stage 5").putExtra(PlacePicker.EXTRA_ADDRESS, "1 Dock St"));

        // Registers a capture handler and grants CAMERA before the cover-image tap and its
        // confirmation dialog.
        offerCamera(screen);
        screen.findViewById(R.id.coverImageButton).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The first file in the app's pictures folder is taken as the capture target, and
        // photos[0] throws if the folder is empty.
        File[] photos = screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        try (FileOutputStream out = new FileOutputStream(photos[0])) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK comes back with no data intent, so the picture reaches the job only through
        // the file written above.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, null);

        // Save is triggered through onOptionsItemSelected with a RoboMenuItem rather than a
        // toolbar tap.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_job));
        idle();

        // getJobInfoMap(false) leaves archived jobs out, and the map must hold exactly the one job
        // just saved.
        Map<Integer, JobInfoModel> jobs = db().getJobInfoMap(false);
        assertEquals(1, jobs.size());
        JobInfoModel job = jobs.values().iterator().next();
        assertEquals("Night Exterior", job.title);
        assertEquals("Set A", job.orderName);
        assertEquals("Acme Films", job.production);
        // sdf formats the weekday, then month/day/year, so 10 May 2024 gives "Fri, 05/10/2024".
        assertEquals("Fri, 05/10/2024", CreateEditJobActivity.sdf.format(job.startDate));
        assertEquals("Sun, 05/12/2024", CreateEditJobActivity.sdf.format(job.endDate));
        assertNull(job.deliverDate);
        assertEquals("[{\"text\":\"Exterior\",\"color_r\":0,\"color_g\":0,\"color_b\":0}]", job.tags);
        assertEquals("[{\"name\":\"Ann\",\"position\":3}]", job.crew);
        assertEquals("bob@example.com", job.authorizedEmails);
        assertEquals("[40.5,-73.25,\"Stage 5\\n1 Dock St\"]", job.location);
        assertNotNull(job.coverPhoto);
        // Saving a new job starts JobInfoActivity with the new row's pk under jobinfopk.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(JobInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(job.pk, opened.getExtras().getInt("jobinfopk"));
    }

    @Test public void emptyTitleIsRefusedWithAMessage() {
        CreateEditJobActivity screen = Robolectric.buildActivity(CreateEditJobActivity.class).setup().get();
        // A title of spaces only counts as empty: a start date is set so the title is the one
        // thing missing, and the save shows job_name_required, stores no job and starts nothing.
        type(screen, R.id.job_name_field, "  ");
        screen.findViewById(R.id.startDate).performClick();
        pickDate(2024, 4, 10, DialogInterface.BUTTON_POSITIVE);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_job));
        idle();
        assertEquals(screen.getString(R.string.job_name_required), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // getJobInfoMap(true) includes archived jobs, so no row of any kind may have been written.
        assertTrue(db().getJobInfoMap(true).isEmpty());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test public void editFromTheJobScreenUpdatesTheRow() {
        JobInfoModel job = job("Day Interior", "Set B", "");
        job.authorizedEmails = "ann@example.com,bob@example.com";
        app().updateJobInfo(job);
        JobInfoActivity jobScreen = openJob(job.pk);
        // The recorded intent from the edit button is passed to the editor, so it gets whatever
        // extras the job screen set.
        jobScreen.findViewById(R.id.edit_job_details).performClick();
        CreateEditJobActivity screen = Robolectric.buildActivity(CreateEditJobActivity.class,
                shadowOf(jobScreen).getNextStartedActivity()).setup().get();
        assertEquals("Day Interior", text(screen, R.id.job_name_field));
        // The two comma-separated authorized e-mails appear as two rows in email_contact_list.
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.email_contact_list)).getChildCount());
        screen.findViewById(R.id.endDate).performClick();
        // Only endDate changes here; the start date, order name and e-mails must pass through the
        // save unchanged, and no second row may appear.
        pickDate(2024, 4, 12, DialogInterface.BUTTON_POSITIVE);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_job));
        idle();
        JobInfoModel saved = db().getJobInfo(job.pk);
        assertEquals(new GregorianCalendar(2024, 4, 12).getTime(), saved.endDate);
        assertEquals(job.startDate, saved.startDate);
        assertEquals("Set B", saved.orderName);
        assertEquals("ann@example.com,bob@example.com", saved.authorizedEmails);
        assertEquals(1, db().getJobInfoMap(true).size());
        // After an edit the editor finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test public void dateClearedOnEditIsRemovedFromTheJob() {
        JobInfoModel job = job("Day Interior", "Set B", "");
        job.endDate = new GregorianCalendar(2024, 4, 12).getTime();
        app().updateJobInfo(job);
        // This time the editor is opened with a direct intent carrying pk, not through the job
        // screen.
        CreateEditJobActivity screen = Robolectric.buildActivity(CreateEditJobActivity.class,
                new Intent(app(), CreateEditJobActivity.class).putExtra("pk", job.pk)).setup().get();
        screen.findViewById(R.id.endDate).performClick();
        // Pressing the neutral button on the end-date picker clears the date, so the save writes a
        // null endDate while keeping startDate.
        pickDate(2024, 4, 12, DialogInterface.BUTTON_NEUTRAL);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_save_job));
        idle();
        JobInfoModel saved = db().getJobInfo(job.pk);
        assertNull(saved.endDate);
        assertEquals(job.startDate, saved.startDate);
    }

    @Test public void contactPickedFromTheAddressBookAddsItsEmail() {
        // Registers AddressBook under the contacts authority and grants READ_CONTACTS, so the
        // editor's lookup of the picked contact reaches it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        CreateEditJobActivity screen = Robolectric.buildActivity(CreateEditJobActivity.class).setup().get();
        screen.findViewById(R.id.email_contact_btn).performClick();
        // The picked contact URI ends in 7, the one id AddressBook answers for.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("cy@example.com", text(screen, R.id.email));
    }

    /** The phone's address book, holding one contact with one e-mail address. */
    public static class AddressBook extends ContentProvider {
        /**
         * Always returns the three e-mail columns, but adds the single row only when the URI is
         * Email.CONTENT_URI and the first selection argument is "7".
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {Email.CONTACT_ID, Email.DATA, Email.DISPLAY_NAME});
            if (uri.equals(Email.CONTENT_URI) && "7".equals(args[0]))
                rows.addRow(new Object[] {7, "cy@example.com", "Cy"});
            return rows;
        }
        @Override public boolean onCreate() { return true; }
        /**
         * The write operations and getType do nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Sets the date on the picker a date field opened and presses one of its buttons. */
    static void pickDate(int year, int month, int day, int button) {
        // Idles the main looper for 300 ms first, so a picker posted within that time is showing
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero based as in DatePicker, so 4 means May.
        picker.updateDate(year, month, day);
        press(picker, button);
    }

    /** Clicks a view that asks for one line of text, types the answer and presses the positive button. */
    static void answer(View view, String text) {
        view.performClick();
        // The latest alert dialog's custom view must itself be the EditText, otherwise the cast
        // below fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** A camera app on the phone, and the camera permission granted. */
    static void offerCamera(Activity screen) {
        // Registers an activity named Camera in package com.example.camera for
        // ACTION_IMAGE_CAPTURE, so the package manager can resolve the capture intent.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }
}
