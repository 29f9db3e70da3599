/*
 * Tests that custom gear items created, deleted, retried or fetched in the app match what the
 * cloud replacement holds for the signed-in user. Each test drives the item screens through
 * Robolectric and waits with until for the save or sync to reach the local database. It then reads
 * the user's items back in the "light" namespace through the API client.
 * pressDoneOnceOfflineThenAgain moves the app's cloud URL property to a path under the server and
 * back, to check that a retried save reuses the item's keys instead of adding a second row or a
 * second cloud entry.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearItemModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openapitools.client.model.CloudCreateUpdateGearRequest;
import org.openapitools.client.model.CloudNamespaceRequest;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomGearCloudTest extends SignedInCloudSupport {

    @Test
    public void customItemSavedAndDeletedWhileSignedInIsSavedAndDeletedInTheCloud() throws Exception {
        launchSignedIn(ANN);
        // A new item under "cat-led" at sort 1; here "parentpk" carries the category's cloud key
        // rather than a local primary key.
        ItemDetailSettingsActivity details = Robolectric.buildActivity(ItemDetailSettingsActivity.class,
                new Intent().putExtra("parentpk", "cat-led").putExtra("sort", 1)).setup().get();
        ((EditText) details.findViewById(R.id.edit_item_name)).setText("Tube Light 4'");
        details.findViewById(R.id.done_button).performClick();
        // The screen finishes only after a successful save, as the offline case below shows, so
        // this wait also covers the upload.
        until(details::isFinishing);
        JSONObject mine = myCloudItems();
        assertEquals(1, mine.length());
        // The cloud assigns the key, and the single entry must be the new item, so its key links
        // the cloud entry to the local row.
        String itemKey = mine.keys().next();
        assertEquals("Tube Light 4'", mine.getJSONObject(itemKey).getString("title"));
        assertTrue(db().getGearItemByCloudKey(itemKey).isCustomOwner);

        // The settings list for "cat-led" needs both the category's local primary key and its
        // cloud key.
        ItemSettingsActivity settings = Robolectric.buildActivity(ItemSettingsActivity.class, new Intent()
                .putExtra("pk", db().getGearCategoryByCloudKey("cat-led").pk).putExtra("parentCloudKey", "cat-led")).setup().get();
        // In delete mode a row's right arrow asks to delete that row instead of opening it.
        settings.findViewById(R.id.delete_item).performClick();
        ListView list = settings.findViewById(R.id.mainListView);
        // Rows are built from the adapter, so the matching row is found whether or not it has been
        // laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Tube Light 4'".equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
                row.findViewById(R.id.right_arrow).performClick();
            }
        }
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the local row to go, then expects the cloud list to be empty as well.
        until(() -> db().getGearItemByCloudKey(itemKey) == null);
        assertEquals(0, myCloudItems().length());
    }

    @Test
    public void syncFetchesMyCustomItemsAndKeepsReplacementsUnderTheItemTheyReplace() throws Exception {
        launchSignedIn(ANN);
        // ownKey stands alone; replacementKey replaces the catalogue item "item-2k".
        String ownKey = saveInCloud("Tube Light 4'", null);
        String replacementKey = saveInCloud("2K Fresnel, our own", "item-2k");
        // The sync must store the replacement on the item-2k row, for example title "2K Fresnel,
        // our own" with customReplaceKey set to replacementKey. It must add no row under
        // replacementKey.
        CloudUtilities.refreshCloudJobList(app(), null);
        until(() -> db().getGearItemByCloudKey(ownKey) != null);
        assertEquals("Tube Light 4'", db().getGearItemByCloudKey(ownKey).title);
        GearItemModel replaced = db().getGearItemByCloudKey("item-2k");
        assertEquals("2K Fresnel, our own " + replacementKey, replaced.title + " " + replaced.customReplaceKey);
        assertTrue(replaced.isCustomOwner);
        assertNull(db().getGearItemByCloudKey(replacementKey));
    }

    @Test
    public void doneAgainAfterAFailedUploadSavesTheSameItemUnderItsOwnKeys() throws Exception {
        launchSignedIn(ANN);
        ItemDetailSettingsActivity created = Robolectric.buildActivity(ItemDetailSettingsActivity.class,
                new Intent().putExtra("parentpk", "cat-led").putExtra("sort", 1)).setup().get();
        ((EditText) created.findViewById(R.id.edit_item_name)).setText("Tube Light 4'");
        // Whatever the failed press wrote, the retry must leave exactly one local row and one
        // cloud entry.
        pressDoneOnceOfflineThenAgain(created);
        assertEquals(1, DatabaseUtils.queryNumEntries(db().getReadableDatabase(), "zgearitem", "ztitle = ?",
                new String[]{"Tube Light 4'"}));
        assertEquals(1, myCloudItems().length());

        // Editing the catalogue item "item-2k" saves a replacement; after the retry, the cloud
        // entry under its customReplaceKey must still point back to "item-2k".
        ItemDetailSettingsActivity shared = Robolectric.buildActivity(ItemDetailSettingsActivity.class,
                new Intent().putExtra("pk", db().getGearItemByCloudKey("item-2k").pk)).setup().get();
        ((EditText) shared.findViewById(R.id.edit_item_name)).setText("2K Fresnel, our own");
        pressDoneOnceOfflineThenAgain(shared);
        GearItemModel replaced = db().getGearItemByCloudKey("item-2k");
        assertEquals("2K Fresnel, our own", replaced.title);
        assertEquals("item-2k", myCloudItems().getJSONObject(replaced.customReplaceKey).getString("customReplaceKey"));
    }

    /** Done while the cloud can't be reached, which keeps the screen open, then Done once it can. */
    private void pressDoneOnceOfflineThenAgain(ItemDetailSettingsActivity details) {
        // Uploads go to a path under the cloud replacement where the save can't complete; the test
        // relies on the app reading this property for each upload.
        System.setProperty("techscout.cloud.url", cloud.getUrl() + "/offline");
        details.findViewById(R.id.done_button).performClick();
        // The save's dialog closing marks the failed attempt as over; the screen must then still
        // be open so Done can be pressed again.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(details.isFinishing());
        System.setProperty("techscout.cloud.url", cloud.getUrl());
        details.findViewById(R.id.done_button).performClick();
        until(details::isFinishing);
    }

    /**
     * The response data is a JSON string whose "gear" object maps each of the user's cloud keys to
     * its item.
     */
    private static JSONObject myCloudItems() throws Exception {
        CloudNamespaceRequest request = new CloudNamespaceRequest();
        request.setNamespace("light");
        return new JSONObject(api().apiV3EndpointGetMyCustomGearItems(request).getData()).getJSONObject("gear");
    }

    /** An item saved to the cloud from another device, as item details sends it. */
    private static String saveInCloud(String title, String replaces) throws Exception {
        // The fields mirror what item details sends; the sort order travels as a string, and a
        // null replace key makes a stand-alone item.
        CloudCreateUpdateGearRequest request = new CloudCreateUpdateGearRequest();
        request.setNamespace("light");
        request.setParentKey("cat-tungsten");
        request.setTitle(title);
        request.setSortOrder("9");
        request.setIsAccessory(false);
        request.setIsEnabled(true);
        request.setCustomReplaceKey(replaces);
        return api().apiV3EndpointCreateUpdateCustomGearItem(request).getCloudKey();
    }
}
