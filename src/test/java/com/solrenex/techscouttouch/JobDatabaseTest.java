/*
 * Checks the job table kept by the database helper: a round trip of every field, text search with
 * and without archived jobs, duplication together with its gear rows, and upgrading a version-5
 * database file. Tests reach the helper through db() and app() from JobTestSupport and set up rows
 * with its job, addGear and downloadCatalogue helpers. counts renders a job's gear in the order
 * the helper returns it.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JobDatabaseTest extends JobTestSupport {

    @Test public void everyJobFieldIsStoredAndReadBack() {
        // The asserts below show the millis 1000 to 5000 landing in deliverDate, endDate,
        // sortDate, completeDate and startDate in that order.
        JobInfoModel job = new JobInfoModel(0, 1, 1, 1000L, 2000L, 3000L, 4000L, 5000L, "Title", "Production", "Note",
                "Order", "job-9", "a@example.com,b@example.com", "a@example.com", 0, "PO-1", "Q-2", 1, "[tags]", "[crew]",
                "[location]", new byte[] {1, 2, 3});
        // saveJobInfo returns the new pk, and the row is then found again by its cloud key job-9.
        int pk = app().saveJobInfo(job);
        JobInfoModel read = db().getJobInfoByCloudKey("job-9");
        assertEquals(pk, read.pk);
        assertTrue(read.isComplete && read.isDelivery && !read.isArchived);
        assertEquals(Arrays.asList(new Date(1000L), new Date(2000L), new Date(3000L), new Date(4000L), new Date(5000L)),
                Arrays.asList(read.deliverDate, read.endDate, read.sortDate, read.completeDate, read.startDate));
        assertEquals(Arrays.asList("Title", "Production", "Note", "Order", "a@example.com,b@example.com", "a@example.com",
                "PO-1", "Q-2", "[tags]", "[crew]", "[location]"), Arrays.asList(read.title, read.production, read.deliverNote,
                read.orderName, read.authorizedEmails, read.ownerEmail, read.purchaseNum, read.additionalNum, read.tags,
                read.crew, read.location));
        assertEquals(1, read.additionalNumType);
        assertArrayEquals(new byte[] {1, 2, 3}, read.coverPhoto);
    }

    @Test public void searchLooksInEveryTextFieldAndLeavesArchivedJobsOutUnlessAsked() {
        // "Crane" appears once in a tag's text, once in a purchase number and once in the archived
        // job's own text, and the lowercase query "crane" must still match all three.
        JobInfoModel tagged = job("Day 1", "", "");
        tagged.tags = "[{\"text\":\"Crane\",\"color_r\":255,\"color_g\":255,\"color_b\":255}]";
        db().updateJobInfo(tagged);
        JobInfoModel numbered = job("Day 2", "", "");
        numbered.purchaseNum = "PO-CRANE-7";
        db().updateJobInfo(numbered);
        JobInfoModel archived = job("Day 3", "", "Crane Co");
        db().setArchiveJobInfo(true, archived.pk);
        db().updateJobInfo(archived);
        job("Day 4", "", "");
        assertEquals(new HashSet<>(Arrays.asList(tagged.pk, numbered.pk)), db().getJobInfoMapSearch("crane", false).keySet());
        // Passing true adds the archived job to the results; passing false leaves it out.
        assertEquals(new HashSet<>(Arrays.asList(tagged.pk, numbered.pk, archived.pk)), db().getJobInfoMapSearch("crane", true).keySet());
    }

    @Test public void duplicateTakesTheNextFreeNameAndGetsItsOwnGearRows() {
        downloadCatalogue();
        JobInfoModel rig = job("Rig", "", "");
        addGear(rig.pk, "item-2k", 2);
        addGear(rig.pk, "item-sandbag", 6);
        // "Rig (1)" is already taken, so duplicating Rig must skip ahead to the next free number,
        // 2.
        job("Rig (1)", "", "");
        int copy = db().duplicateJobInfo(db().getJobInfo(rig.pk));
        assertEquals("Rig (2)", db().getJobInfo(copy).title);
        // Raising the copy's count to 5 leaves the original at 2, which shows the copy got gear
        // rows of its own.
        addGear(copy, "item-2k", 5);
        assertEquals("[item-2k=2, item-sandbag=6]", counts(rig.pk));
        assertEquals("[item-2k=5, item-sandbag=6]", counts(copy));
    }

    @Test public void databaseOfVersion5IsUpgradedThroughEveryLaterVersion() {
        // The helper's connection is closed and the file deleted, so a file in the old layout can
        // be written under the same name.
        db().close();
        app().deleteDatabase("TechScoutTouch");
        SQLiteDatabase old = app().openOrCreateDatabase("TechScoutTouch", Context.MODE_PRIVATE, null);
        // Only the version-5 columns exist here, so the upgrade must add every later column while
        // keeping the row.
        old.execSQL("CREATE TABLE ZJOBITEM (Z_PK INTEGER PRIMARY KEY AUTOINCREMENT, ZTITLE VARCHAR, ZPRODUCTION VARCHAR, "
                + "ZDELIVERNOTE VARCHAR, ZORDERNAME VARCHAR, ZISCOMPLETE INTEGER, ZISDELIVERY INTEGER, ZISARCHIVED INTEGER, "
                + "ZSTARTDATE INTEGER, ZENDDATE INTEGER, ZDELIVERDATE INTEGER, ZSORTDATE INTEGER, ZCOMPLETEDATE INTEGER, "
                + "ZCLOUDKEY VARCHAR, ZAUTHORIZEDEMAILS VARCHAR, ZOWNER VARCHAR)");
        old.execSQL("INSERT INTO ZJOBITEM (ZTITLE) VALUES ('Rig')");
        // Marks the file as version 5, so opening it through the helper takes the upgrade path.
        old.setVersion(5);
        old.close();
        CloudDatabaseHelper upgraded = new CloudDatabaseHelper(app());
        // The map includes archived jobs, and its first entry is the single migrated row.
        assertEquals("Rig", upgraded.getJobInfoMap(true).firstEntry().getValue().title);
        upgraded.close();
    }

    /**
     * Joins the nodes as cloudKey=count inside brackets, e.g. "[item-2k=2, item-sandbag=6]"; an
     * empty list gives "]" alone, because "[" is only added before the first entry.
     */
    private static String counts(int jobPk) {
        StringBuilder out = new StringBuilder();
        for (GearNode gear : db().getGearItemListForJob(jobPk))
            out.append(out.length() == 0 ? "[" : ", ").append(gear.getCloudKey()).append('=').append(gear.getItemCount());
        return out.append(']').toString();
    }
}
