/*
 * Robolectric tests of how CloudDatabaseHelper merges cloud jobs and gear into the local database
 * and works out unsaved differences and history rows. Before each test three catalogue items,
 * item-a to item-c, are inserted. Each test then seeds a job, applies cloud counts with
 * saveJobGearCountsFromCloud, changes some counts locally with setCount and checks the merged
 * result. Counts are compared as sorted maps from item cloud key to count.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncRulesTest extends CloudTestSupport {

    /**
     * Fills cloudKey, title and startDate in that order; the string None marks an empty value and
     * is expected to read back as null.
     */
    private static final String JOB = "{\"cloudKey\":\"%s\",\"title\":\"%s\",\"production\":\"\",\"deliverNote\":\"\",\"orderName\":\"\","
            + "\"is_complete\":\"false\",\"is_delivered\":\"true\",\"authorizedEmails\":\"\",\"ownerEmail\":\"ann@example.com\","
            + "\"deliverDate\":\"None\",\"sortDate\":\"None\",\"completeDate\":\"None\",\"startDate\":\"%s\",\"endDate\":\"None\","
            + "\"purchaseNumber\":\"None\",\"additionalNum\":\"None\",\"crew\":\"None\",\"location\":\"None\",\"tags\":\"None\",\"coverPhoto\":\"\"}";

    private CloudDatabaseHelper db;

    @Before public void gearInTheCatalogue() {
        db = db();
        List<GearItemModel> items = new ArrayList<>();
        for (String key : new String[]{"item-a", "item-b", "item-c"})
            items.add(new GearItemModel(0, key, "cat-x", items.size()));
        db.insertUpdateGearItems(items);
    }

    @Test public void cloudJobsAreMatchedByKeyWithNoneLeftEmptyAndCountsTakenUnlessChangedHereFirst() throws Exception {
        JobInfoModel local = new JobInfoModel();
        local.title = "Old";
        local.cloudKey = "job-1";
        local.purchaseNum = "P-1";
        int pk = db.saveJobInfo(local);
        // item-b is at 2 in the cloud and then 4 locally, an unsaved local change.
        db.saveJobGearCountsFromCloud(new JSONObject("{\"item-b\":2}"), pk);
        setCount(pk, "item-b", 4);

        // job-1 gets a new title and startDate, gains item-a at 3 and keeps item-b at 2 in the
        // cloud; job-2 is new, with item-a at 1.
        db.updateJobsAndGearFromCloud(new JSONObject("{\"jobs\":[" + String.format(JOB, "job-1", "New", "2024-05-01T09:00:00.000Z")
                + "," + String.format(JOB, "job-2", "Other", "None") + "],\"gear\":[{\"jobCloudKey\":\"job-1\",\"gearpk\":\"item-a\",\"count\":3},"
                + "{\"jobCloudKey\":\"job-1\",\"gearpk\":\"item-b\",\"count\":2},{\"jobCloudKey\":\"job-2\",\"gearpk\":\"item-a\",\"count\":1}]}"));

        JobInfoModel job = db.getJobInfo(pk);
        assertEquals("New", job.title);
        // The epoch milliseconds of job-1's startDate string, read as UTC from its Z suffix.
        assertEquals(new Date(1714554000000L), job.startDate);
        assertEquals(true, job.isDelivery);
        assertNull(job.deliverDate);
        // purchaseNumber None replaces the local P-1 with null.
        assertNull(job.purchaseNum);
        // item-b stays 4 because it was changed here first; item-a takes the cloud's 3.
        assertEquals(map("item-a", 3, "item-b", 4), counts(pk));
        GearCountModel unsaved = db.getGearCountDifferencesForCloudJob(pk).get(0);
        // The difference keeps both values: local 4 and cloud 2.
        assertEquals(Arrays.asList("item-b", 4, 2), Arrays.asList(unsaved.itemCloudKey, unsaved.count, unsaved.cloudCount));

        JobInfoModel other = db.getJobInfoByCloudKey("job-2");
        assertNotEquals(pk, other.pk);
        // A startDate of None leaves the date null.
        assertNull(other.startDate);
        assertEquals(map("item-a", 1), counts(other.pk));
    }

    @Test public void aCloudJobsChangesHoldRaisedAndRemovedGearAndItsHistoryRowHoldsAllGearInTheChangesShape() throws Exception {
        JobInfoModel job = new JobInfoModel();
        job.cloudKey = "job-1";
        int pk = db.saveJobInfo(job);
        db.saveJobGearCountsFromCloud(new JSONObject("{\"item-a\":2,\"item-b\":3,\"item-c\":1}"), pk);
        setCount(pk, "item-a", 5);
        // A count of 0 marks item-b as removed; item-c stays at its cloud value.
        setCount(pk, "item-b", 0);

        Map<String, Integer> previous = new TreeMap<>();
        for (GearNode node : db.getGearItemListForCloudJobDifferences(pk))
            previous.put(node.getCloudKey() + "=" + node.getItemCount(), ((GearItemModel) node)._prevCount);
        // item-c is unchanged and left out, while both the raised item-a and the removed item-b
        // appear.
        assertEquals(map("item-a=5", 2, "item-b=0", 3), previous);

        db.saveCloudJobHistory(pk, "{\"item-a\":{\"count\":5, \"previous\":2}}", "ann@example.com", new Date());
        JSONObject allGear = new JSONObject(db.getCloudHistoryForJob(pk).get(0).getAllGear());
        assertEquals(5, allGear.getJSONObject("item-a").getInt("count"));
        assertEquals(1, allGear.getJSONObject("item-c").getInt("count"));
        assertEquals(1, allGear.getJSONObject("item-c").getInt("previous"));
        // All-gear holds each item with a count above 0 in the changes shape: item-a 5, item-c 1
        // with previous 1, and item-b at 0 is absent.
        assertFalse(allGear.has("item-b"));
    }

    private void setCount(int jobPk, String itemKey, int count) {
        db.saveJobGearCount(new GearCountModel(null, jobPk, db.getGearItemByCloudKey(itemKey).pk, count, itemKey));
    }

    private Map<String, Integer> counts(int jobPk) {
        // A TreeMap so that equality with map() does not depend on row order.
        Map<String, Integer> counts = new TreeMap<>();
        for (GearNode node : db.getGearItemListForJob(jobPk))
            counts.put(node.getCloudKey(), node.getItemCount());
        return counts;
    }

    private static Map<String, Integer> map(Object... keysAndCounts) {
        Map<String, Integer> map = new TreeMap<>();
        // Reads key, count pairs; an odd number of arguments runs past the end of the array.
        for (int i = 0; i < keysAndCounts.length; i += 2)
            map.put((String) keysAndCounts[i], (Integer) keysAndCounts[i + 1]);
        return map;
    }
}
