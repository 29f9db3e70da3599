/*
 * Drives SplashActivity under Robolectric against the test cloud and checks how the catalogue
 * version kept in the cloudDBVersion preference decides what follows: a fresh download, an update
 * with its dialog, a direct move to MainActivity, or a fallback when the cloud is down or answers
 * with an error. Each test starts the splash through launchUntil, which waits either for a started
 * screen or for a showing dialog with a given title. It then reads the stored tree through the
 * database helper, flattening node lists with titles. Dialog buttons are pressed through
 * clickDialogButton, which idles the main looper so the click's effects can be seen. The update
 * tests first do a full launch and then rewind the stored version to 1, so the second launch has
 * something to update.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solrenex.techscouttouch.model.GearCategoryModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashCatalogueTest extends CloudTestSupport {

    @Test public void firstLaunchStoresTheCatalogueTreeAndItsVersionThenOpensTheMainMenu() {
        SplashActivity splash = launchUntil(null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The fresh launch stores version 3, the value the update tests below rewind from.
        assertEquals(3, prefs().getInt("cloudDBVersion", -1));
        CloudDatabaseHelper db = db();
        assertEquals(Arrays.asList("Fixtures", "Power Distribution", "Grip"), titles(db.getTopLevelGearNodeList()));
        assertEquals(Arrays.asList("LED", "Tungsten"), titles(db.getGearListForParentKey("cat-fixtures")));
        assertEquals(Arrays.asList("SkyPanel S60-C", "LiteMat 4"), titles(db.getGearListForParentKey("cat-led")));
        // SkyPanel S60-C shows up under both cat-led and grp-s60, so one item can sit in more than
        // one parent list.
        assertEquals(Arrays.asList("SkyPanel S60-C", "S60 Yoke", "S60 Snapgrid"), titles(db.getGearListForParentKey("grp-s60")));
        // The disabled 650 W Fresnel is stored but left out of the tree.
        assertEquals(Collections.singletonList("2K Fresnel"), titles(db.getGearListForParentKey("cat-tungsten")));
        assertFalse(db.getGearItemByCloudKey("item-650").isEnabled());
        // Root sort numbers each top-level category before its whole subtree.
        assertEquals(0, db.getGearCategoryByCloudKey("cat-fixtures").getRootSort());
        // cat-fixtures takes 0 and its subtree fills 1 to 9, so cat-distro starts at 10; its own
        // subtree takes 11 and 12, which puts cat-grip at 13.
        assertEquals(10, db.getGearCategoryByCloudKey("cat-distro").getRootSort());
        assertEquals(13, db.getGearCategoryByCloudKey("cat-grip").getRootSort());
    }

    @Test public void updateFromAnOlderVersionAppliesTheChangesAndShowsTheSuccessfulUpdateDialog() {
        // The first launch's MainActivity start is read off here so it cannot satisfy a later
        // check.
        shadowOf(launchUntil(null)).getNextStartedActivity();
        CloudDatabaseHelper db = db();
        GearItemModel fresnel = db.getGearItemByCloudKey("item-650");
        // Local edits the update must overwrite: an old title, and item-650 switched back on.
        fresnel.title = "650 W Fresnel (old)";
        fresnel.isEnabled = true;
        db.updateGearItem(fresnel);
        GearCategoryModel grip = db.getGearCategoryByCloudKey("cat-grip");
        grip.title = "Grip (old)";
        db.updateGearCategory(grip);
        // Rewinding the stored version to 1 makes the next launch see the catalogue as two
        // versions behind the cloud's 3.
        prefs().edit().putInt("cloudDBVersion", 1).commit();

        SplashActivity splash = launchUntil("Successful Update");
        // While the dialog is up, no next screen has been started yet.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(3, prefs().getInt("cloudDBVersion", -1));
        assertEquals("Grip", db.getGearCategoryByCloudKey("cat-grip").getTitle());
        assertEquals("650 W Fresnel", db.getGearItemByCloudKey("item-650").getTitle());
        // The update sets item-650 back to disabled, so it is again left out of cat-tungsten.
        assertEquals(Collections.singletonList("2K Fresnel"), titles(db.getGearListForParentKey("cat-tungsten")));

        // The negative button goes on to MainActivity instead of the summary.
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void viewUpdatesListsWhatChangedBetweenTheTwoVersions() {
        shadowOf(launchUntil(null)).getNextStartedActivity();
        prefs().edit().putInt("cloudDBVersion", 1).commit();
        SplashActivity splash = launchUntil("Successful Update");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The positive button opens the update summary, carrying the old and new versions as int
        // extras.
        Intent summary = shadowOf(splash).getNextStartedActivity();
        assertEquals(CloudDBUpdateSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(1, summary.getIntExtra("currentVersion", 0));
        assertEquals(3, summary.getIntExtra("newVersion", 0));

        CloudDBUpdateSummaryActivity screen = Robolectric.buildActivity(CloudDBUpdateSummaryActivity.class, summary).setup().get();
        ListView list = screen.findViewById(R.id.mainListView);
        // The list may get its adapter only later, so the test waits for it before reading items.
        until(() -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            shown.add((String) list.getAdapter().getItem(i));
        // Sorted because only the set of changed titles between versions 1 and 3 is checked, not
        // the order the screen shows them in.
        Collections.sort(shown);
        assertEquals(Arrays.asList("100A Bates Extension", "650 W Fresnel", "C-Stand", "Grip", "LiteMat 4",
                "S60 Snapgrid", "Sandbag", "Tungsten"), shown);
    }

    @Test public void upToDateCatalogueGoesStraightToTheMainMenu() {
        // The stored version already equals 3, so nothing is downloaded and the tree stays empty.
        prefs().edit().putInt("cloudDBVersion", 3).commit();
        SplashActivity splash = launchUntil(null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(db().getTopLevelGearNodeList().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test public void unreachableCloudStillOpensTheMainMenu() {
        // With the test cloud stopped, the splash must still move on, and no version is recorded.
        cloud.stop();
        SplashActivity splash = launchUntil(null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs().contains("cloudDBVersion"));
    }

    @Test public void errorAnswerShowsTheDbUpdateProblemDialogBeforeTheMainMenu() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/db_update", exchange -> {
            byte[] answer = "{\"error\": true}".getBytes(StandardCharsets.UTF_8);
            // The answer is a normal 200 whose JSON body carries the error flag.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        failing.start();
        System.setProperty("techscout.cloud.url", "http://127.0.0.1:" + failing.getAddress().getPort());
        try {
            SplashActivity splash = launchUntil("DB Update Problem");
            assertNull(shadowOf(splash).getNextStartedActivity());
            clickDialogButton(AlertDialog.BUTTON_POSITIVE);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertFalse(prefs().contains("cloudDBVersion"));
        } finally {
            // Stopped with no delay, whether or not the assertions pass.
            failing.stop(0);
        }
    }

    /** Launches the splash and waits for the next screen, or for the dialog with this title. */
    private static SplashActivity launchUntil(String dialogTitle) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        until(() -> {
            // With a null title the wait ends once any screen has started; peek leaves it queued
            // for the caller to read.
            if (dialogTitle == null)
                return shadowOf(splash).peekNextStartedActivity() != null;
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // Only a dialog that is still showing counts, so a dismissed dialog with the same
            // title does not end the wait.
            return dialog != null && dialog.isShowing() && dialogTitle.equals(shadowOf(dialog).getTitle().toString());
        });
        return splash;
    }

    private static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs what the click posted on the main looper, so the next started screen is there for
        // the following assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(List<GearNode> nodes) {
        List<String> titles = new ArrayList<>();
        for (GearNode node : nodes)
            titles.add(node.getTitle());
        return titles;
    }
}
