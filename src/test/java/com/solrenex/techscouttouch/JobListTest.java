/*
 * Drives the job list screen: which jobs it shows, how it sorts, filters and searches them, where
 * a tap and the add menu lead, and what the long-press menu's archive, duplicate and delete
 * entries do to the database. titles reads each row's title by asking the adapter for a newly
 * built view. longPress walks the long-press menu and its confirmation, idling the main looper
 * between steps so each dialog is showing before it is used.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class JobListTest extends JobTestSupport {

    @Test public void listShowsJobsSortsFiltersAndOpensThem() {
        job("Bravo", "Set B", "Acme Films");
        JobInfoModel alpha = job("Alpha", "Set A", "Zed Pictures");
        db().setArchiveJobInfo(true, job("Charlie", "Set C", "Acme Films").pk);
        JobListActivity list = Robolectric.buildActivity(JobListActivity.class).setup().get();
        // Archived Charlie is hidden by default, and Alpha comes before Bravo even though Bravo
        // was created first.
        assertArrayEquals(new String[] {"Alpha", "Bravo"}, titles(list));
        // The show_archived toggle brings Charlie in, and the second tap below hides it again.
        list.findViewById(R.id.show_archived).performClick();
        assertArrayEquals(new String[] {"Alpha", "Bravo", "Charlie"}, titles(list));
        ((Spinner) list.findViewById(R.id.sort_spinner)).setSelection(2);
        // With sort choice 2, the order Bravo, Charlie, Alpha follows the production names, Acme
        // Films before Zed Pictures; the looper is idled so the spinner's selection callback runs
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new String[] {"Bravo", "Charlie", "Alpha"}, titles(list));
        list.findViewById(R.id.show_archived).performClick();
        assertArrayEquals(new String[] {"Bravo", "Alpha"}, titles(list));
        ((SearchView) list.findViewById(R.id.searchOrders)).setQuery("zed", false);
        assertArrayEquals(new String[] {"Alpha"}, titles(list));

        ListView rows = list.findViewById(R.id.mainListView);
        // Row 0 of the filtered list is now Alpha, so the tap must open Alpha's pk.
        shadowOf(rows).performItemClick(0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(JobInfoActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(alpha.pk, opened.getExtras().getInt("jobinfopk"));
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_job));
        assertEquals(CreateEditJobActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void longPressArchivesDuplicatesWithGearAndDeletes() {
        downloadCatalogue();
        JobInfoModel rig = job("Rig", "", "");
        addGear(rig.pk, "item-2k", 2);
        JobInfoModel wrap = job("Wrap", "", "");
        JobListActivity list = Robolectric.buildActivity(JobListActivity.class).setup().get();

        // Entry 1 on row 0 duplicates Rig: the copy is named Rig (1) and gets Rig's single gear
        // row with a count of 2.
        longPress(list, 0, 1, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {"Rig", "Rig (1)", "Wrap"}, titles(list));
        int copy = db().getJobInfoMapSearch("Rig (1)", false).firstKey();
        List<GearNode> gear = db().getGearItemListForJob(copy);
        assertEquals(1, gear.size());
        assertEquals(2, gear.get(0).getItemCount());

        // After the copy was added, row 2 is Wrap; entry 0 archives it, so it leaves the list but
        // stays stored.
        longPress(list, 2, 0, DialogInterface.BUTTON_POSITIVE);
        assertTrue(db().getJobInfo(wrap.pk).isArchived);
        assertArrayEquals(new String[] {"Rig", "Rig (1)"}, titles(list));
        // Entry 2 on Rig deletes it, and because getJobInfoMap(true) includes archived jobs, the
        // missing key means the row is gone.
        longPress(list, 0, 2, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[] {"Rig (1)"}, titles(list));
        assertFalse(db().getJobInfoMap(true).containsKey(rig.pk));
    }

    /** Long-presses a row, picks an entry of its context menu and answers the confirmation. */
    private static void longPress(JobListActivity list, int row, int entry, int button) {
        ListView rows = list.findViewById(R.id.mainListView);
        // Idling lets the list lay out its rows first; getChildAt counts the laid-out children, so
        // row is a position among the visible rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        rows.getChildAt(row).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // clickOnItem chooses the menu entry by index, and the next idle lets the confirmation
        // dialog appear before press.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        shadowOf(Looper.getMainLooper()).idle();
        press(ShadowAlertDialog.getLatestAlertDialog(), button);
    }

    private static String[] titles(JobListActivity list) {
        ListView rows = list.findViewById(R.id.mainListView);
        // getView gets no recycled view, so each title is read from a newly built row, whatever
        // the screen is currently showing.
        String[] titles = new String[rows.getAdapter().getCount()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.text1)).getText().toString();
        return titles;
    }
}
