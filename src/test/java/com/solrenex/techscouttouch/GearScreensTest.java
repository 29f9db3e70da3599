/*
 * Tests the job gear screens (add gear, search, order view, cloud changes) and the settings
 * screens (item list, item details, item search) against the catalogue downloaded in setup, and
 * calls the database helper's per-job count methods directly. Screens are started with start and
 * rows are found by title with row. The tests drive rows with clicks, long presses, flings and
 * touch events built here. setCount and count both go through the database for the one job saved
 * in setup, so most assertions check what a screen persisted, usually after it pauses. The tall
 * screen lets row see every row among the laid-out children, and one test shrinks the screen to
 * force views to be reused.
 */
package com.solrenex.techscouttouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.GearNode;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The gear screens of a job and of the settings, on the catalogue the splash screen downloads from
 * the cloud replacement, on a screen tall enough to lay out every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class GearScreensTest extends CloudTestSupport {

    /**
     * Set in setup after the catalogue is in; job is a fresh job for each test.
     */
    private CloudDatabaseHelper db;
    private JobInfoModel job;

    @Before
    public void downloadCatalogueAndSaveAJob() {
        // Must come first: every cloud key the tests use, such as "cat-led" or "item-2k", comes
        // from this catalogue.
        downloadCatalogue();
        db = db();
        job = new JobInfoModel();
        job.title = "Night exterior";
        // Saving gives job the pk that jobIntent, setCount and count rely on.
        app().saveJobInfo(job);
    }

    @Test
    public void addGearCountsAreSavedWhenTheScreenIsLeft() {
        // Tapping a category starts another AddGearActivity for it, and that intent is reused to
        // open the next level, Fixtures then LED.
        Intent fixtures = clickRow(start(AddGearActivity.class, jobIntent()).get(), "Fixtures");
        assertEquals("cat-fixtures", fixtures.getStringExtra("pk"));
        ActivityController<AddGearActivity> led = start(AddGearActivity.class, clickRow(start(AddGearActivity.class, fixtures).get(), "LED"));
        View liteMat = row(led.get(), "LiteMat 4");
        // Three taps on plus, then one on minus: 0 + 3 - 1 = 2, and the plus button shows the
        // count.
        for (int i = 0; i < 3; i++)
            liteMat.findViewById(R.id.plusGear).performClick();
        liteMat.findViewById(R.id.subtractGear).performClick();
        assertEquals("2", ((TextView) liteMat.findViewById(R.id.plusGear)).getText().toString());

        // A back press, then the same event repeated a second later with FLAG_LONG_PRESS, as a
        // held back key sends; the screen answers by opening the job and finishing.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        led.get().dispatchKeyEvent(back);
        led.get().dispatchKeyEvent(KeyEvent.changeTimeRepeat(back, back.getEventTime() + 1000, 1, KeyEvent.FLAG_LONG_PRESS));
        Intent toJob = shadowOf(led.get()).getNextStartedActivity();
        assertEquals(JobInfoActivity.class.getName(), toJob.getComponent().getClassName());
        assertEquals(job.pk, toJob.getIntExtra("jobinfopk", -1));
        assertTrue(led.get().isFinishing());
        // The count is read only after the screen is torn down, so the assertion checks what
        // leaving the screen saved.
        led.pause().stop().destroy();
        assertEquals(2, count("cat-led", "item-litemat"));
    }

    @Test
    public void quantityDialogAndClearSetCountsOnGroupsAccessoriesAndItems() {
        ActivityController<AddGearActivity> led = start(AddGearActivity.class, jobIntent().putExtra("pk", "cat-led"));
        // On the LED list the group row stands for item-s60, so entering 4 there sets item-s60
        // inside grp-s60.
        enterQuantity(row(led.get(), "SkyPanel S60-C").findViewById(R.id.plusGear), "4");
        assertEquals(4, count("grp-s60", "item-s60"));
        // Marking every count synced while paused means the differences afterwards hold only what
        // changed after resume: one plus on LiteMat.
        led.pause();
        db.markAllCloudJobGearCountsSynced(job.pk);
        led.resume();
        row(led.get(), "LiteMat 4").findViewById(R.id.plusGear).performClick();
        led.pause();
        List<GearCountModel> unsaved = db.getGearCountDifferencesForCloudJob(job.pk);
        assertEquals(1, unsaved.size());
        assertEquals("item-litemat", unsaved.get(0).itemCloudKey);

        ActivityController<AddGearActivity> group = start(AddGearActivity.class, jobIntent().putExtra("pk", "grp-s60"));
        enterQuantity(row(group.get(), "S60 Yoke").findViewById(R.id.plusGear), "2");
        View s60 = row(group.get(), "SkyPanel S60-C");
        assertEquals("4", ((TextView) s60.findViewById(R.id.plusGear)).getText().toString());
        // The fling shows the row's clear button, so the next tap sets S60 to 0 instead of taking
        // one off its 4.
        fling(s60);
        s60.findViewById(R.id.subtractGear).performClick();
        group.pause();
        assertEquals(3, count("grp-s60", "item-s60-yoke"));
        assertEquals(0, count("grp-s60", "item-s60"));

        ActivityController<ViewOrderActivity> order = start(ViewOrderActivity.class, jobIntent());
        enterQuantity(row(order.get(), "S60 Yoke").findViewById(R.id.plusGear), "2");
        order.pause();
        assertEquals(3, count("grp-s60", "item-s60-yoke"));
    }

    @Test
    public void nextButtonWrapsOverSiblingsWithoutReadingPastTheList() {
        // Worked cases: LED and Tungsten lead to each other, grp-s60 comes back to itself, and
        // Grip, last at the top level, wraps to Fixtures. A long press moves a level up, so from
        // Tungsten it goes to Distro, the top-level category after Fixtures.
        assertEquals("cat-tungsten", next("cat-led", false));
        assertEquals("cat-led", next("cat-tungsten", false));
        assertEquals("grp-s60", next("grp-s60", false));
        assertEquals("cat-fixtures", next("cat-grip", false));
        assertEquals("cat-distro", next("cat-tungsten", true));
        assertEquals("cat-fixtures", next("cat-grip", true));
    }

    @Test
    public void searchCountsAreSavedAtOnceAndAHeaderOpensItsCategory() {
        Intent search = clickRow(start(AddGearActivity.class, jobIntent()).get(), "Search All Items");
        AddGearItemSearchActivity screen = start(AddGearItemSearchActivity.class, search).get();
        ((SearchView) screen.findViewById(R.id.searchItemView)).setQuery("Fresnel", false);
        // The filtered rows appear only after the looper runs, so row would not find them before
        // this.
        idle();
        View fresnel = row(screen, "2K Fresnel");
        fresnel.findViewById(R.id.plusGear).performClick();
        fresnel.findViewById(R.id.plusGear).performClick();
        // Search saves each tap at once, with no pause needed, unlike the other gear screens.
        assertEquals(2, count("cat-tungsten", "item-2k"));

        // A category header ignores a list item click; only a tap on its text opens the category,
        // carrying the job's pk along.
        assertNull(clickRow(screen, "Tungsten"));
        row(screen, "Tungsten").findViewById(R.id.text1).performClick();
        Intent category = shadowOf(screen).getNextStartedActivity();
        assertEquals(AddGearActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("cat-tungsten", category.getStringExtra("pk"));
        assertEquals(job.pk, category.getIntExtra("jobpk", -1));
    }

    @Test
    public void viewOrderListsTheJobsGearByCategoryAndSavesChangesOnLeave() {
        // Counts are set straight in the database so the order view opens listing these three
        // items under their categories.
        setCount("item-2k", 2);
        setCount("item-sandbag", 5);
        setCount("item-s60-yoke", 1);
        ActivityController<ViewOrderActivity> order = start(ViewOrderActivity.class, jobIntent());
        assertEquals("Night exterior", ((Toolbar) order.get().findViewById(R.id.toolbar)).getTitle().toString());
        View fresnel = row(order.get(), "2K Fresnel");
        assertEquals("2", ((TextView) fresnel.findViewById(R.id.plusGear)).getText().toString());
        fresnel.findViewById(R.id.plusGear).performClick();
        View sandbag = row(order.get(), "Sandbag");
        // The fling turns the right button into a clear button, so Sandbag goes from 5 to 0.
        fling(sandbag);
        sandbag.findViewById(R.id.subtractGear).performClick();

        // A long press shows the edit arrow, so the right button then opens the item's details
        // instead of subtracting.
        fresnel.performLongClick();
        fresnel.findViewById(R.id.subtractGear).performClick();
        Intent edit = shadowOf(order.get()).getNextStartedActivity();
        assertEquals(ItemDetailSettingsActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(db.getGearItemByCloudKey("item-2k").getPrimaryKey(), edit.getIntExtra("pk", -1));
        // The Java string holds a single backslash; the header row shows the category path and
        // opens cat-led.
        row(order.get(), "Fixtures \\ LED").performClick();
        assertEquals("cat-led", shadowOf(order.get()).getNextStartedActivity().getStringExtra("pk"));

        // After the pause 2K Fresnel holds 2 + 1 = 3 and Sandbag holds 0.
        order.pause();
        assertEquals(3, count("cat-tungsten", "item-2k"));
        assertEquals(0, count("cat-grip", "item-sandbag"));
    }

    @Test
    public void rightButtonSubtractsAgainOnceItsEditArrowOrClearButtonIsToggledOff() {
        // All four screens open with 2K Fresnel at 3. Each row's shown count then moves on its
        // own, 3 to 2 in the long-press round and 2 to 1 in the fling round.
        setCount("item-2k", 3);
        View add = row(start(AddGearActivity.class, jobIntent().putExtra("pk", "cat-tungsten")).get(), "2K Fresnel");
        View order = row(start(ViewOrderActivity.class, jobIntent()).get(), "2K Fresnel");
        View changes = row(start(ViewCloudChangesActivity.class, jobIntent()).get(), "2K Fresnel");
        AddGearItemSearchActivity search = start(AddGearItemSearchActivity.class, jobIntent()).get();
        ((SearchView) search.findViewById(R.id.searchItemView)).setQuery("Fresnel", false);
        idle();
        View found = row(search, "2K Fresnel");
        assertEquals("2", subtractAfterTogglingTwice(add, true));
        assertEquals("2", subtractAfterTogglingTwice(found, true));
        assertEquals("2", subtractAfterTogglingTwice(order, true));
        assertEquals("2", subtractAfterTogglingTwice(changes, true));
        assertEquals("1", subtractAfterTogglingTwice(add, false));
        assertEquals("1", subtractAfterTogglingTwice(found, false));
        assertEquals("1", subtractAfterTogglingTwice(order, false));
        assertEquals("1", subtractAfterTogglingTwice(changes, false));
    }

    @Test
    public void confirmingTheOfferedQuantityKeepsAnAccessorysCount() {
        setCount("item-s60-yoke", 4);
        // setCount before each check resets the saved accessory count the screen opens with.
        assertEquals("3", confirmOfferedQuantity(row(start(ViewCloudChangesActivity.class, jobIntent()).get(), "S60 Yoke")));
        setCount("item-s60-yoke", 1);
        assertEquals("", confirmOfferedQuantity(row(start(AddGearActivity.class, jobIntent().putExtra("pk", "grp-s60")).get(), "S60 Yoke")));
        assertEquals("", confirmOfferedQuantity(row(start(ViewOrderActivity.class, jobIntent()).get(), "S60 Yoke")));
    }

    /**
     * A short screen makes the lists reuse row views while scrolling, so a reused row must still
     * act on the item it now shows.
     */
    @Test
    @Config(qualifiers = "h300dp")
    public void rowsScrolledIntoReusedViewsActOnTheirOwnItem() {
        // Gives these items counts so they appear on the order and changes screens.
        for (String item : new String[] {"item-stinger", "item-2k", "item-litemat", "item-cstand", "item-s60-yoke"})
            setCount(item, 1);
        AddGearActivity add = start(AddGearActivity.class, jobIntent().putExtra("pk", "grp-s60")).get();
        scrollToEnd(add);
        assertEquals(db.getGearItemByCloudKey("item-s60-grid").getPrimaryKey(), detailsOfLongPressedRow(add, "S60 Snapgrid"));
        AddGearItemSearchActivity search = start(AddGearItemSearchActivity.class, jobIntent()).get();
        ((SearchView) search.findViewById(R.id.searchItemView)).setQuery("e", false);
        idle();
        scrollToEnd(search);
        assertEquals(db.getGearItemByCloudKey("item-2k").getPrimaryKey(), detailsOfLongPressedRow(search, "2K Fresnel"));
        ViewOrderActivity order = start(ViewOrderActivity.class, jobIntent()).get();
        scrollToEnd(order);
        row(order, "Power Distribution").performClick();
        assertEquals("cat-distro", shadowOf(order).getNextStartedActivity().getStringExtra("pk"));
        assertEquals(db.getGearItemByCloudKey("item-stinger").getPrimaryKey(), detailsOfLongPressedRow(order, "25' Stinger"));
        ViewCloudChangesActivity changes = start(ViewCloudChangesActivity.class, jobIntent()).get();
        scrollToEnd(changes);
        assertEquals(db.getGearItemByCloudKey("item-stinger").getPrimaryKey(), detailsOfLongPressedRow(changes, "25' Stinger"));
        row(changes, "Grip").performClick();
        assertEquals("cat-grip", shadowOf(changes).getNextStartedActivity().getStringExtra("pk"));
    }

    @Test
    public void orderAndChangesScreensStartedWithoutAJobListNothing() {
        // With no "jobpk" extra both lists stay empty.
        assertEquals(0, ((ListView) start(ViewOrderActivity.class, new Intent()).get().findViewById(R.id.mainListView)).getCount());
        assertEquals(0, ((ListView) start(ViewCloudChangesActivity.class, new Intent()).get().findViewById(R.id.mainListView)).getCount());
    }

    @Test
    public void itemSettingsBrowseTheCatalogueAndDeleteAnItemInEditMode() {
        Intent fixtures = clickRow(start(ItemSettingsActivity.class, new Intent()).get(), "Fixtures");
        Intent ledIntent = clickRow(start(ItemSettingsActivity.class, fixtures).get(), "LED");
        assertEquals("cat-led", ledIntent.getStringExtra("parentCloudKey"));
        ItemSettingsActivity led = start(ItemSettingsActivity.class, ledIntent).get();
        Button edit = led.findViewById(R.id.edit_gear_button);
        edit.performClick();
        // Runs work the edit button posts with a delay before the button text is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Done", edit.getText().toString());
        led.findViewById(R.id.delete_item).performClick();
        idle();
        // Pressing edit again leaves the mode. The right arrows then open a row again: an item's
        // details, or a group's own list.
        edit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Delivered as a real touch through the window so the arrow receives it as a finger tap.
        tap(led, row(led, "LiteMat 4").findViewById(R.id.right_arrow));
        assertEquals(ItemDetailSettingsActivity.class.getName(), shadowOf(led).getNextStartedActivity().getComponent().getClassName());
        tap(led, row(led, "SkyPanel S60-C").findViewById(R.id.right_arrow));
        assertEquals("grp-s60", shadowOf(led).getNextStartedActivity().getStringExtra("parentCloudKey"));

        edit.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        led.findViewById(R.id.delete_item).performClick();
        idle();
        // Back in edit and delete mode, the arrow asks for confirmation, and confirming removes
        // the item from the database.
        row(led, "LiteMat 4").findViewById(R.id.right_arrow).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(db.getGearItemByCloudKey("item-litemat"));
        // LED held grp-s60 and LiteMat, so one row, the group, is left.
        assertEquals(1, ((ListView) led.findViewById(R.id.mainListView)).getChildCount());
    }

    @Test
    public void sortingByDragSavesTheNewOrderAndKeepsCustomItems() {
        GearItemModel custom = db.getGearItemByCloudKey("item-cstand");
        // Marks C-Stand as custom-owned so the test can check that saving a new order keeps that
        // flag.
        custom.isCustomOwner = true;
        db.insertUpdateGearItem(custom);
        // A local item with no cloud key, at sort 3, after C-Stand and Sandbag.
        GearItemModel local = new GearItemModel();
        local.title = "Apple box";
        local.parentCloudKey = "cat-grip";
        local.sort_order = 3;
        local.isEnabled = true;
        db.insertUpdateGearItem(local);
        ActivityController<ItemSettingsActivity> grip = start(ItemSettingsActivity.class, clickRow(start(ItemSettingsActivity.class, new Intent()).get(), "Grip"));
        grip.get().findViewById(R.id.edit_gear_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grip.get().findViewById(R.id.sort_items).performClick();
        idle();
        View appleBox = row(grip.get(), "Apple box");
        View handle = appleBox.findViewById(R.id.drag_handle);
        // The handle's centre, placed in the list by adding the row's top to the handle's offset
        // in the row.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = appleBox.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // One pixel below the top of the C-Stand row, so the drop lands in the first place.
        float onto = row(grip.get(), "C-Stand").getTop() + 1;
        ListView list = grip.get().findViewById(R.id.mainListView);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, onto, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, onto, 0));
        // The new order is saved on pause: Apple box, C-Stand, Sandbag.
        grip.pause();
        List<GearNode> sorted = db.getGearListForParentKey("cat-grip");
        assertEquals("Apple box", sorted.get(0).getTitle());
        assertEquals("C-Stand", sorted.get(1).getTitle());
        assertEquals("Sandbag", sorted.get(2).getTitle());
        assertTrue(db.getGearItemByCloudKey("item-cstand").isCustomOwner);
    }

    @Test
    public void itemDetailsEditAnItemOrAddOneToItsCategory() {
        int cStand = db.getGearItemByCloudKey("item-cstand").getPrimaryKey();
        ItemDetailSettingsActivity edit = start(ItemDetailSettingsActivity.class, new Intent().putExtra("pk", cStand)).get();
        EditText name = edit.findViewById(R.id.edit_item_name);
        assertEquals("C-Stand", name.getText().toString());
        name.setText("Turtle stand");
        // Done on an existing item saves and finishes at once, with no upload wait.
        edit.findViewById(R.id.done_button).performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Turtle stand", db.getGearItemByPrimaryKey(cStand).title);

        ItemSettingsActivity grip = start(ItemSettingsActivity.class, clickRow(start(ItemSettingsActivity.class, new Intent()).get(), "Grip")).get();
        grip.findViewById(R.id.add_item).performClick();
        // add_item starts details for the Grip category, and that intent opens the add screen.
        ItemDetailSettingsActivity add = start(ItemDetailSettingsActivity.class, shadowOf(grip).getNextStartedActivity()).get();
        ((EditText) add.findViewById(R.id.edit_item_name)).setText("Apple box");
        ((ToggleButton) add.findViewById(R.id.edit_item_is_accessory)).setChecked(true);
        add.findViewById(R.id.done_button).performClick();
        assertTrue(add.isFinishing());
        List<GearNode> items = db.getGearListForParentKey("cat-grip");
        // The new item goes after C-Stand and Sandbag, so it gets sort 3 and comes third.
        assertEquals(3, items.size());
        assertEquals("Apple box", items.get(2).getTitle());
        assertEquals(3, items.get(2).getSortOrder());
        assertTrue(items.get(2).isAccessory());
    }

    @Test
    public void itemSearchInSettingsOpensTheItemFound() {
        Intent search = clickRow(start(ItemSettingsActivity.class, new Intent()).get(), "Search All Items");
        ItemSearchActivity screen = start(ItemSearchActivity.class, search).get();
        ((SearchView) screen.findViewById(R.id.searchItemView)).setQuery("stand", false);
        idle();
        // Category headers among the search results open nothing on a list click.
        assertNull(clickRow(screen, "Grip"));
        Intent item = clickRow(screen, "C-Stand");
        assertEquals(ItemDetailSettingsActivity.class.getName(), item.getComponent().getClassName());
        assertEquals(db.getGearItemByCloudKey("item-cstand").getPrimaryKey(), item.getIntExtra("pk", -1));
    }

    @Test
    public void gearCountsAreSavedAndReadBackPerJob() {
        JobInfoModel other = new JobInfoModel();
        other.title = "Day interior";
        app().saveJobInfo(other);
        // Index 1 is LiteMat, after the S60 group, as the tree test below confirms.
        List<GearNode> led = db.getGearListForParentKeyAndJob("cat-led", job.pk);
        led.get(1).setItemCount(3);
        db.saveJobGearList(led, job.pk);
        // The other job reads 0 for the same item, so counts are kept per job.
        List<GearNode> ledOther = db.getGearListForParentKeyAndJob("cat-led", other.pk);
        assertEquals(0, ledOther.get(1).getItemCount());
        ledOther.get(1).setItemCount(5);
        db.saveJobGearList(ledOther, other.pk);

        led = db.getGearListForParentKeyAndJob("cat-led", job.pk);
        assertEquals(3, led.get(1).getItemCount());
        led.get(1).setItemCount(0);
        db.saveJobGearList(led, job.pk);
        // Setting LiteMat back to 0 and saving leaves it at 0 for this job.
        assertEquals(0, count("cat-led", "item-litemat"));
        setCount("item-litemat", 2);
        // The list still has its two catalogue rows; only the count changed.
        assertEquals(2, db.getGearListForParentKeyAndJob("cat-led", job.pk).size());
        assertEquals(2, count("cat-led", "item-litemat"));
        // The job list holds only items with counts, so the other job has just LiteMat at 5.
        assertEquals(5, db.getGearItemListForJob(other.pk).get(0).getItemCount());
        assertEquals(1, db.getGearItemListForJob(other.pk).size());
    }

    @Test
    public void gearTreeKeepsSortOrderAndTheJobsGearFollowsTheTree() {
        assertEquals(Arrays.asList("cat-fixtures", "cat-distro", "cat-grip"), keys(db.getTopLevelGearNodeList()));
        assertEquals(Arrays.asList("grp-s60", "item-litemat"), keys(db.getGearListForParentKeyAndJob("cat-led", job.pk)));
        assertEquals(Arrays.asList("item-s60", "item-s60-yoke", "item-s60-grid"), keys(db.getGearListForParentKeyAndJob("grp-s60", job.pk)));
        for (String item : new String[] {"item-sandbag", "item-stinger", "item-2k", "item-litemat", "item-s60-grid", "item-cstand"})
            setCount(item, 1);
        // The job's gear follows tree order: Fixtures (LED's S60 grid and LiteMat, then Tungsten's
        // 2K), Distro's stinger, then Grip's C-Stand and Sandbag.
        assertEquals(Arrays.asList("item-s60-grid", "item-litemat", "item-2k", "item-stinger", "item-cstand", "item-sandbag"),
                keys(db.getGearItemListForJob(job.pk)));
    }

    private Intent jobIntent() {
        return new Intent().putExtra("jobpk", job.pk);
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume; the extra idle runs work posted during them so rows
        // are laid out before they are looked up.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** The laid-out row of the list whose title reads so. */
    private static View row(Activity screen, String title) {
        // Only laid-out children are searched, which is why the class uses a tall screen; a
        // missing title fails the test.
        ListView list = screen.findViewById(R.id.mainListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text1);
            if (text != null && title.equals(text.getText().toString()))
                return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row whose title reads so and returns the screen it starts, if any. */
    private static Intent clickRow(Activity screen, String title) {
        ListView list = screen.findViewById(R.id.mainListView);
        View row = row(screen, title);
        // performItemClick needs the adapter position; the result is null when the tap starts no
        // screen.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return shadowOf(screen).getNextStartedActivity();
    }

    private String next(String categoryKey, boolean longPress) {
        AddGearActivity screen = start(AddGearActivity.class, jobIntent().putExtra("pk", categoryKey)).get();
        View button = screen.findViewById(R.id.next_button);
        if (longPress)
            button.performLongClick();
        else
            button.performClick();
        // Reads the "pk" extra of the screen the button starts.
        return shadowOf(screen).getNextStartedActivity().getStringExtra("pk");
    }

    /** Long-presses a count button and types the quantity into the dialog it opens. */
    private static void enterQuantity(View plus, String quantity) {
        // The long press opens a dialog whose view is the EditText for the quantity.
        plus.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(quantity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the count the dialog sets reach the row and the database.
        idle();
    }

    /**
     * Shows and hides a row's edit arrow (long press) or clear button (fling), taps its right
     * button and returns the count the row shows then.
     */
    private static String subtractAfterTogglingTwice(View row, boolean longPress) {
        // Two toggles show and then hide the arrow or clear button, so the right button should
        // subtract again.
        for (int i = 0; i < 2; i++)
            if (longPress)
                row.performLongClick();
            else
                fling(row);
        row.findViewById(R.id.subtractGear).performClick();
        return ((TextView) row.findViewById(R.id.plusGear)).getText().toString();
    }

    /**
     * Opens the quantity dialog of a row's count button, confirms the quantity it offers and
     * returns the count the button shows then.
     */
    private static String confirmOfferedQuantity(View row) {
        TextView plus = row.findViewById(R.id.plusGear);
        plus.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return plus.getText().toString();
    }

    /** Scrolls a screen's list to its end half a list at a time, as a finger does. */
    private static void scrollToEnd(Activity screen) {
        ListView list = screen.findViewById(R.id.mainListView);
        // Stops once the last item is visible; each step moves half the list's height.
        while (list.getLastVisiblePosition() < list.getCount() - 1)
            list.scrollListBy(list.getHeight() / 2);
    }

    /** Long-presses a row, then taps it, and returns the item whose details the tap opens. */
    private static int detailsOfLongPressedRow(Activity screen, String title) {
        View row = row(screen, title);
        // The long press comes first; the tap after it must open details of the item the row shows
        // now.
        row.performLongClick();
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        return shadowOf(screen).getNextStartedActivity().getIntExtra("pk", -1);
    }

    /** A finger tap on a view, delivered to its screen as a touch is. */
    private static void tap(Activity screen, View view) {
        int[] at = new int[2];
        // Window coordinates are used because the touch is dispatched to the decor view.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = screen.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the delayed work the tap posts, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A quick sideways swipe across a row. */
    private static void fling(View row) {
        long t = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        // Moves 120 pixels to the right in 20 ms, in row coordinates, at mid-height.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.getWidth() / 2, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, row.getWidth() / 2 + 60, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, row.getWidth() / 2 + 120, y, 0));
    }

    private void setCount(String itemKey, int count) {
        int itemPk = db.getGearItemByCloudKey(itemKey).getPrimaryKey();
        // Writes the count straight to the database for the setup job, without going through a
        // screen.
        db.saveJobGearCount(new GearCountModel(null, job.pk, itemPk, count, itemKey));
    }

    private static List<String> keys(List<GearNode> nodes) {
        List<String> keys = new ArrayList<>();
        for (GearNode node : nodes)
            keys.add(node.getCloudKey());
        return keys;
    }

    private int count(String parentKey, String itemKey) {
        // Reads the count from the parent's list for this job; an item that isn't under that
        // parent fails the test.
        for (GearNode node : db.getGearListForParentKeyAndJob(parentKey, job.pk))
            if (itemKey.equals(node.getCloudKey()))
                return node.getItemCount();
        throw new AssertionError("no item " + itemKey);
    }
}
