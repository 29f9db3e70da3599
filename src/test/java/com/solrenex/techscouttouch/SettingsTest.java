/*
 * Checks the settings menu rows and that each settings screen keeps its values after it closes and
 * reopens. Values are entered, then the screen goes through pause, stop and destroy, and then a
 * new instance and the stored preferences are read. The last test walks the subscription purchase
 * through the payment popup to a paid result.
 */
package com.solrenex.techscouttouch;

import static com.solrenex.techscouttouch.MainMenuTest.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends CloudTestSupport {

    /**
     * The array order is the row order, so a new or moved row must be added here at its position.
     */
    @Test public void settingsRowsOpenTheirScreens() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.mainListView);
        Class<?>[] screens = {JobSettingsActivity.class, ItemSettingsActivity.class, PersonalSettingsActivity.class,
                AdvancedSettingsActivity.class, PaymentPopup.class, AboutTheAppActivity.class};
        assertEquals(screens.length, list.getAdapter().getCount());
        for (int row = 0; row < screens.length; row++)
            assertEquals(screens[row].getName(), clickRow(settings, list, row).getComponent().getClassName());
    }

    /**
     * Each click flips a toggle from its default. Expected true means it started off, and the
     * false for item notes means that toggle started on.
     */
    @Test public void jobSettingsAreKeptAcrossVisits() {
        ActivityController<JobSettingsActivity> visit = Robolectric.buildActivity(JobSettingsActivity.class).setup();
        int[] toggles = {R.id.defaultDeliveryToggle, R.id.ccMyselfToggle, R.id.includeItemNotesToggle, R.id.includeNoteBelowToggle};
        for (int id : toggles)
            visit.get().findViewById(id).performClick();
        ((EditText) visit.get().findViewById(R.id.includeNotesEditText)).setText("Call before delivery");
        // Going through pause, stop and destroy is what gives the screen the chance to save before
        // the new instance reads.
        visit.pause().stop().destroy();

        JobSettingsActivity again = Robolectric.buildActivity(JobSettingsActivity.class).setup().get();
        boolean[] expected = {true, true, false, true};
        for (int i = 0; i < toggles.length; i++)
            assertEquals(expected[i], ((CompoundButton) again.findViewById(toggles[i])).isChecked());
        assertEquals("Call before delivery", text(again, R.id.includeNotesEditText));
        assertTrue(prefs().getBoolean("ccMyself", false));
        assertTrue(prefs().getBoolean("includeNoteBelow", false));
        assertEquals("Call before delivery", prefs().getString("noteBelowText", null));
    }

    @Test public void personalSettingsAreKeptAcrossVisits() {
        ActivityController<PersonalSettingsActivity> visit = Robolectric.buildActivity(PersonalSettingsActivity.class).setup();
        int[] fields = {R.id.name_text, R.id.position_text, R.id.phone_text, R.id.email_text};
        String[] values = {"Ann Lee", "Gaffer", "555-0100", "ann@example.com"};
        for (int i = 0; i < fields.length; i++)
            ((EditText) visit.get().findViewById(fields[i])).setText(values[i]);
        visit.pause().stop().destroy();

        PersonalSettingsActivity again = Robolectric.buildActivity(PersonalSettingsActivity.class).setup().get();
        for (int i = 0; i < fields.length; i++)
            assertEquals(values[i], text(again, fields[i]));
        // The position field is stored under the "index" key.
        assertEquals("Gaffer", prefs().getString("index", null));
        assertEquals("ann@example.com", prefs().getString("email", null));
    }

    /**
     * The copy-notes and copy-delivery toggles start on, so one click turns each off;
     * copy-production is never clicked and stays on.
     */
    @Test public void advancedSettingsAreKeptAcrossVisits() {
        ActivityController<AdvancedSettingsActivity> visit = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup();
        visit.get().findViewById(R.id.copyNotesToggle).performClick();
        visit.get().findViewById(R.id.copyDeliveryToggle).performClick();
        visit.pause().stop().destroy();

        AdvancedSettingsActivity again = Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.copyNotesToggle)).isChecked());
        assertFalse(((CompoundButton) again.findViewById(R.id.copyDeliveryToggle)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.copyProductionToggle)).isChecked());
        assertFalse(prefs().getBoolean("copyNotes", true));
    }

    /**
     * Row 4 of the settings list is the one tapped here.
     */
    @Test public void unsubscribedCloudRowOffersThePurchaseWhichBuysNothingUntilAPaidResult() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent offer = clickRow(settings, (ListView) settings.findViewById(R.id.mainListView), 4);
        assertEquals(PaymentPopup.class.getName(), offer.getComponent().getClassName());

        PaymentPopup popup = Robolectric.buildActivity(PaymentPopup.class, offer).setup().get();
        idle();
        popup.findViewById(R.id.purchase_1month).performClick();
        idle();
        // Buying sends an intent-sender request to the store, but that alone neither subscribes
        // nor moves to another screen.
        assertNotNull(shadowOf(popup).getLastIntentSenderRequest());
        assertFalse(CloudUtilities.getInstance().isSubscribed());
        assertNull(shadowOf(popup).getNextStartedActivity());

        // What the store would hand back after a real purchase.
        shadowOf(popup).callOnActivityResult(2001, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"tech_cloud_monthly\"}"));
        // Only an OK result that carries purchase data for the monthly product marks the user
        // subscribed, opens cloud settings and closes the popup.
        assertTrue(CloudUtilities.getInstance().isSubscribed());
        assertEquals(CloudSettingsActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    /**
     * toString turns the view's CharSequence into a String, so assertEquals compares it with the
     * expected text.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
