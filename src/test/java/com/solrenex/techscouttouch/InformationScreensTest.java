/*
 * Drives the app's information screens under Robolectric and checks where each tap leads. Each
 * test builds an activity, clicks a view or a list row, and reads back the intent the shadow
 * recorded as the next started activity. The helpers turn that recorded intent into checks: click
 * returns it for a plain view, mailIn unwraps a chooser to its send intent, and assertPage checks
 * that it opens WebViewActivity at a given URL. Row clicks come from MainMenuTest.clickRow and
 * stored settings from CloudTestSupport.prefs. Intents are read in the order the clicks happened,
 * because getNextStartedActivity hands them out one at a time.
 */
package com.solrenex.techscouttouch;

import static com.solrenex.techscouttouch.CloudTestSupport.prefs;
import static com.solrenex.techscouttouch.MainMenuTest.clickRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationScreensTest {

    /**
     * The about screen marks both the terms intent and the privacy intent with fromAboutTheApp,
     * and those same recorded intents start the policy and terms screens below, so reading mode
     * depends on that extra being carried through.
     */
    @Test public void aboutTheAppOpensTheTermsAndPrivacyForReadingAndTheVendorPage() {
        AboutTheAppActivity about = Robolectric.buildActivity(AboutTheAppActivity.class).setup().get();
        Intent terms = click(about, R.id.termsLayout);
        assertEquals(TermsConditionsActivity.class.getName(), terms.getComponent().getClassName());
        assertTrue(terms.getBooleanExtra("fromAboutTheApp", false));
        Intent privacy = click(about, R.id.privacyLayout);
        assertEquals(PrivacyPolicyActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("fromAboutTheApp", false));
        assertEquals(AboutSolreNexActivity.class.getName(), click(about, R.id.aboutSolreNexLayout).getComponent().getClassName());

        // The recorded intent is passed in rather than a fresh one, which keeps the
        // fromAboutTheApp extra in place.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        // The policy is loaded into the screen's own WebView rather than started as a new
        // activity, so the URL is read from the WebView's shadow.
        assertEquals("https://app.vendor.example/privacy-policy.html",
                shadowOf((WebView) policy.findViewById(R.id.PrivacyPolicy_webview)).getLastLoadedUrl());
        // Read from here, the terms can be left at once and agreeing records nothing.
        TermsConditionsActivity reading = Robolectric.buildActivity(TermsConditionsActivity.class, terms).setup().get();
        assertTrue(reading.findViewById(R.id.agree_button).isEnabled());
        assertEquals(MainActivity.class.getName(), click(reading, R.id.agree_button).getComponent().getClassName());
        assertFalse(prefs().contains("privacyPolicy"));
    }

    /**
     * Rows are checked by position 0 to 4, so reordering the recommend list's adapter changes
     * which intent each index yields.
     */
    @Test public void recommendRowsSendMailAndTextAndOpenTheQrScreenAndWebPages() {
        RecommendActivity recommend = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ListView list = recommend.findViewById(R.id.mainListView);
        // Row 0 starts a chooser, and mailIn unwraps it to the ACTION_SEND intent that carries the
        // subject and body.
        Intent mail = mailIn(clickRow(recommend, list, 0));
        assertEquals(recommend.getString(R.string.recommend_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(recommend.getString(R.string.recommend_message), mail.getStringExtra(Intent.EXTRA_TEXT));
        // Row 1 starts a direct ACTION_VIEW with the MMS/SMS type and an sms_body extra, not a
        // chooser.
        Intent sms = clickRow(recommend, list, 1);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(recommend.getString(R.string.recommend_message), sms.getStringExtra("sms_body"));
        assertPage(recommend.getString(R.string.recommend_facebook_url), clickRow(recommend, list, 2));
        assertPage(recommend.getString(R.string.recommend_twitter_url), clickRow(recommend, list, 3));
        Intent qr = clickRow(recommend, list, 4);
        assertEquals(RecommendQRCodeActivity.class.getName(), qr.getComponent().getClassName());
        RecommendQRCodeActivity qrScreen = Robolectric.buildActivity(RecommendQRCodeActivity.class, qr).setup().get();
        // The QR layout is taken as the first child of the content frame, and its own first child
        // is taken as the image.
        ViewGroup shown = (ViewGroup) ((ViewGroup) qrScreen.findViewById(android.R.id.content)).getChildAt(0);
        ImageView code = (ImageView) shown.getChildAt(0);
        // Robolectric records which resource a drawable was created from, which ties the shown
        // image to R.drawable.qr.
        assertEquals(R.drawable.qr, shadowOf(code.getDrawable()).getCreatedFromResId());
        // A height above 100 pixels checks that layout gave the code real room, not only that the
        // image is attached and visible.
        assertTrue(code.isShown() && code.getHeight() > 100);
    }

    @Test public void vendorAboutOpensContactWhoseRowsCallMailAndOpenTheMapAndWebPages() {
        AboutSolreNexActivity vendor = Robolectric.buildActivity(AboutSolreNexActivity.class).setup().get();
        assertEquals(ContactActivity.class.getName(), click(vendor, R.id.contactLayout).getComponent().getClassName());

        // The contact screen is built fresh here, not from the intent the vendor screen recorded.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = contact.findViewById(R.id.mainListView);
        Intent call = clickRow(contact, list, 0);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial intent's data is the tel: scheme followed by the number string resource, so
        // changing that resource changes the expected URI.
        assertEquals("tel:" + contact.getString(R.string.call_phone_number), call.getDataString());
        Intent mail = mailIn(clickRow(contact, list, 1));
        // EXTRA_EMAIL is a String array, and assertArrayEquals compares it element by element,
        // here with one recipient.
        assertArrayEquals(new String[]{"engineering@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(contact.getString(R.string.email_msg_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertPage(contact.getString(R.string.map_url), clickRow(contact, list, 2));
        assertPage(contact.getString(R.string.web_url), clickRow(contact, list, 3));
    }

    @Test public void vendorStuffRowsOpenTheirPagesAndScreens() {
        SolreNexStuffActivity stuff = Robolectric.buildActivity(SolreNexStuffActivity.class).setup().get();
        ListView list = stuff.findViewById(R.id.mainListView);
        // The adapter holds nine rows, and each index from 0 to 8 below is checked against its own
        // target.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(ContactActivity.class.getName(), clickRow(stuff, list, 0).getComponent().getClassName());
        assertPage(stuff.getString(R.string.stuff_news_url_solrenex), clickRow(stuff, list, 1));
        // Row 2, the store, is a plain ACTION_VIEW on the store URL rather than a WebViewActivity
        // page like the other web rows.
        Intent store = clickRow(stuff, list, 2);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(stuff.getString(R.string.stuff_store_url_solrenex), store.getDataString());
        assertPage(stuff.getString(R.string.stuff_support_url_solrenex), clickRow(stuff, list, 3));
        assertPage(stuff.getString(R.string.stuff_youtube_url_solrenex), clickRow(stuff, list, 4));
        assertEquals(AboutTheAppActivity.class.getName(), clickRow(stuff, list, 5).getComponent().getClassName());
        assertPage(stuff.getString(R.string.stuff_catalog_url_solrenex), clickRow(stuff, list, 6));
        Intent ask = mailIn(clickRow(stuff, list, 7));
        assertArrayEquals(new String[]{"engineering@vendor.example"}, ask.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(stuff.getString(R.string.stuff_ask_subject_solrenex), ask.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(RecommendActivity.class.getName(), clickRow(stuff, list, 8).getComponent().getClassName());
    }

    /**
     * Returns the intent the click started, or null if nothing was started, in which case the
     * caller's getComponent throws.
     */
    private static Intent click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The e-mail inside a mail app chooser. */
    private static Intent mailIn(Intent chooser) {
        // A bare send intent fails here: the outer action must be the chooser, and the wrapped
        // EXTRA_INTENT must be ACTION_SEND.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        return mail;
    }

    /**
     * The URL travels as the intent's data, so getDataString returns it for an exact string
     * comparison.
     */
    private static void assertPage(String url, Intent started) {
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getDataString());
    }
}
