/*
 * Drives the job detail screen through Robolectric against jobs written straight into the local
 * database, then checks what the screen shows and what it starts. It covers duplicating and
 * deleting a job, and the email built by the send dialog. The send tests look at the intent that
 * was started, the HTML body and any PDF attachment. Each test first loads the catalogue, because
 * addGear looks every item up by its cloud key and expects to find it.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.widget.ToggleButton;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.io.File;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JobScreenTest extends JobTestSupport {

    /**
     * The shoot date line joins the start date set by job() and the end date set here. Calendar
     * months count from zero, so month 4 prints as 05, which gives "05/10/24 - 05/12/24".
     */
    @Test public void jobScreenShowsTheJobAndDuplicatesAndDeletesIt() {
        downloadCatalogue();
        JobInfoModel job = job("Night Exterior", "Set A", "Acme Films");
        // job() has already saved the job, so these fields only reach the database through the
        // updateJobInfo call below.
        job.endDate = new GregorianCalendar(2024, 4, 12).getTime();
        job.deliverDate = new GregorianCalendar(2024, 4, 9).getTime();
        job.deliverNote = "Dock 3";
        // The cloud key is what lets the screen be opened with the "jobcloudkey" extra instead of
        // a primary key.
        job.cloudKey = "job-1";
        db().updateJobInfo(job);
        addGear(job.pk, "item-s60", 2);

        JobInfoActivity screen = Robolectric.buildActivity(JobInfoActivity.class,
                new Intent(app(), JobInfoActivity.class).putExtra("jobcloudkey", "job-1")).setup().get();
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // The third tab, at index 2, is the crew notes tab that JobSharingTest opens through the
        // view pager.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Crew Notes", tabs.getTabAt(2).getText());
        assertEquals("Night Exterior", text(screen, R.id.job_name_header));
        assertEquals("Set A", text(screen, R.id.set_order_field));
        assertEquals("Acme Films", text(screen, R.id.production_field));
        assertEquals("05/10/24 - 05/12/24", text(screen, R.id.shoot_date));
        assertEquals("05/09/24", text(screen, R.id.delivery_dates));
        assertEquals("Dock 3", text(screen, R.id.delivery_notes));

        screen.findViewById(R.id.dup_order).performClick();
        // press also idles the main looper, so the duplicate is already saved and the edit screen
        // started when the next line reads them.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CreateEditJobActivity.class.getName(), edit.getComponent().getClassName());
        // The copy's key comes back in the "pk" extra; -1 is passed only if that extra is absent.
        JobInfoModel copy = db().getJobInfo(edit.getIntExtra("pk", -1));
        // The copy gets a " (1)" suffix and no cloud key, so it does not point at the original's
        // cloud job; its gear count of 2 is copied along with it.
        assertEquals("Night Exterior (1)", copy.title);
        assertEquals(null, copy.cloudKey);
        List<GearNode> gear = db().getGearItemListForJob(copy.pk);
        assertEquals("item-s60", gear.get(0).getCloudKey());
        assertEquals(2, gear.get(0).getItemCount());
        // The original screen closes once it has handed over to the edit screen for the copy.
        assertTrue(screen.isFinishing());

        JobInfoActivity copyScreen = openJob(copy.pk);
        copyScreen.findViewById(R.id.delete_order).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting from the copy's screen removes only the copy, and the original job stays.
        assertFalse(db().getJobInfoMap(true).containsKey(copy.pk));
        assertTrue(db().getJobInfoMap(true).containsKey(job.pk));
        assertTrue(copyScreen.isFinishing());
    }

    /**
     * The stored preferences decide the CC address, the closing note and the signature that end
     * the body.
     */
    @Test public void sendPutsTheOrderIntoAnEmail() {
        downloadCatalogue();
        JobInfoModel job = orderedJob();
        prefs().edit().putString("name", "Ann Lee").putString("email", "ann@example.com").putBoolean("ccMyself", true)
                .putBoolean("includeNoteBelow", true).putString("noteBelowText", "Thanks!").commit();
        JobInfoActivity screen = openJob(job.pk);
        screen.findViewById(R.id.send_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // performClick flips each toggle. The next test gets an attachment without touching it, so
        // this click turns the PDF off, while the tags click turns tags on.
        dialog.findViewById(R.id.attachPDFToggle).performClick();
        dialog.findViewById(R.id.includeTagsToggle).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        // The started activity is a chooser, and the mail intent travels inside it as
        // EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Lighting Order for Night Exterior, Set A", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] {"ann@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        String html = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
        // Tags are listed by their "text" values only, joined by a comma with no space; the
        // colours in the tag JSON do not appear.
        assertTrue(html, html.startsWith("<strong>Job name:</strong> Night Exterior<br/><strong>Order name:</strong> Set A<br/>"
                + "<strong>Production Co:</strong> Acme Films<br/><strong>Shoot Date:</strong> 05/10/24<br/>"
                + "<strong>Tags:</strong> Exterior,Night<br/>"));
        // In Java source "\\" is a single backslash, so the heading reads Fixtures, backslash,
        // LED. Items are grouped under category headings with a blank line between groups, and an
        // item note follows its item line.
        assertTrue(html, html.contains("<strong>Fixtures \\ LED</strong><br/>2 - SkyPanel S60-C, LED soft light<br/>"
                + "Note: Ships in a road case<br/>2 - <i>S60 Yoke</i>, Mounting yoke<br/>"
                + "<br/><strong>Grip</strong><br/>4 - C-Stand, 40 inch<br/>"
                + "<br/>Thanks!<br/><br/>Ann Lee<br/><a href=\"mailto:ann@example.com\">ann@example.com</a>"));
        // Crew and location stay out of the mail unless their toggles are on.
        assertFalse(html, html.contains("Crew:") || html.contains("Location:"));
    }

    /**
     * The slash in the title checks how a title turns into a file name.
     */
    @Test public void sendWithIncludePdfAttachesTheOrderWrittenToAPdf() throws Exception {
        downloadCatalogue();
        JobInfoModel job = orderedJob();
        // A slash would act as a folder separator in a file name, so the cache file is named with
        // "_" in its place. The title inside the PDF keeps the slash.
        job.title = "Night Exterior 2/3";
        db().updateJobInfo(job);
        JobInfoActivity screen = openJob(job.pk);
        screen.findViewById(R.id.send_order).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attached = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The PDF goes out as a content URI with a read grant and also as the intent's ClipData,
        // so the receiving app can open it.
        assertEquals("content", attached.getScheme());
        assertEquals(attached, mail.getClipData().getItemAt(0).getUri());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(new File(screen.getExternalCacheDir(), "Night Exterior 2_3.pdf").exists());
        // The PDF is read back through the content resolver and the same URI, which checks the URI
        // resolves to the written file.
        String page = new PdfTextExtractor(new PdfReader(app().getContentResolver().openInputStream(attached))).getTextFromPage(1);
        assertTrue(page, page.contains("Job name: Night Exterior 2/3"));
        assertTrue(page, page.contains("4 - C-Stand, 40 inch"));
    }

    /**
     * includeEmailPDF is false here, so no PDF is written; includeItemNotes is false, so the
     * road-case note must be absent.
     */
    @Test public void orderTogglesAddLocationAndCrewAndAreKeptForTheNextOrder() {
        downloadCatalogue();
        JobInfoModel job = orderedJob();
        prefs().edit().putBoolean("includeEmailLocation", true).putBoolean("includeEmailPDF", false)
                .putBoolean("includeItemNotes", false).commit();
        JobInfoActivity screen = openJob(job.pk);
        screen.findViewById(R.id.send_order).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The location toggle starts checked because includeEmailLocation was stored as true.
        assertTrue(((ToggleButton) dialog.findViewById(R.id.includeLocationToggle)).isChecked());
        dialog.findViewById(R.id.includeCrewToggle).performClick();
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String html = mail.getStringExtra(Intent.EXTRA_HTML_TEXT);
        // The coordinates are printed with six decimals, so 40.5 becomes 40.500000. Crew position
        // 3 comes out as Key Grip and position 0 as Gaffer, in the order the crew JSON lists them.
        assertTrue(html, html.contains("<strong>Location:</strong> Stage 5<br/>https://www.google.com/maps/search/?api=1&query=40.500000,-73.250000<br/>"
                + "<strong>Crew:</strong> Ann (Key Grip), Bo (Gaffer)<br/>"));
        assertFalse(html, html.contains("Tags:") || html.contains("Ships in a road case"));
        // ccMyself was never stored in this test, so the mail has no CC.
        assertFalse(mail.hasExtra(Intent.EXTRA_CC));
        // Turning the crew toggle on in the dialog is written back to preferences as the default
        // for the next order.
        assertTrue(prefs().getBoolean("includeEmailCrew", false));
    }

    /** A job with tags, crew, a location and three catalogue items on it. */
    private static JobInfoModel orderedJob() {
        JobInfoModel job = job("Night Exterior", "Set A", "Acme Films");
        // Each tag is an object with "text" and colour parts; only "text" shows up in the mail.
        job.tags = "[{\"text\":\"Exterior\",\"color_r\":255,\"color_g\":255,\"color_b\":255},"
                + "{\"text\":\"Night\",\"color_r\":0,\"color_g\":0,\"color_b\":0}]";
        job.crew = "[{\"name\":\"Ann\",\"position\":3},{\"name\":\"Bo\",\"position\":0}]";
        // The location is a JSON array of latitude, longitude and place name.
        job.location = "[40.5,-73.25,\"Stage 5\"]";
        db().updateJobInfo(job);
        addGear(job.pk, "item-s60", 2);
        addGear(job.pk, "item-s60-yoke", 3);
        addGear(job.pk, "item-cstand", 4);
        return job;
    }
}
