/*
 * Covers the first-run terms screen, the main menu rows and the ad banner. Each test builds real
 * screens and follows the intents they start. The privacyPolicy preference decides whether the
 * main menu sends the user to the terms first, so tests that need the menu store it as true
 * beforehand.
 */
package com.solrenex.techscouttouch;

import static com.solrenex.techscouttouch.CloudTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test public void firstRunShowsTheTermsAndAgreeingStoresThemAndOpensTheMainMenu() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent termsIntent = shadowOf(first).getNextStartedActivity();
        assertEquals(TermsConditionsActivity.class.getName(), termsIntent.getComponent().getClassName());
        // Without the stored agreement the menu sends the user to the terms and finishes itself.
        assertTrue(first.isFinishing());

        TermsConditionsActivity terms = Robolectric.buildActivity(TermsConditionsActivity.class, termsIntent).setup().get();
        WebView page = terms.findViewById(R.id.PrivacyPolicy_webview);
        assertEquals("file:///android_asset/Terms_and_Conditions.html", shadowOf(page).getLastLoadedUrl());
        // The agree button stays disabled until the page reports it has fully loaded.
        assertFalse(terms.findViewById(R.id.agree_button).isEnabled());
        // Progress 100 is what the Chrome client reports for a finished page, and it enables the
        // button.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
        assertTrue(terms.findViewById(R.id.agree_button).isEnabled());
        terms.findViewById(R.id.agree_button).performClick();

        assertTrue(prefs().getBoolean("privacyPolicy", false));
        Intent menuIntent = shadowOf(terms).getNextStartedActivity();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class, menuIntent).setup().get();
        // Once agreed, the menu starts no other screen and stays open.
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertFalse(menu.isFinishing());
    }

    @Test public void mainMenuRowsOpenTheirScreens() {
        prefs().edit().putBoolean("privacyPolicy", true).commit();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.mainListView);
        // The five rows map to screens by position, so adding or reordering rows changes these
        // indexes.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(CreateEditJobActivity.class.getName(), clickRow(menu, list, 0).getComponent().getClassName());
        assertEquals(JobListActivity.class.getName(), clickRow(menu, list, 1).getComponent().getClassName());
        Intent vendorPage = clickRow(menu, list, 2);
        assertEquals(WebViewActivity.class.getName(), vendorPage.getComponent().getClassName());
        assertEquals(menu.getString(R.string.solrenex_ad_index_url), vendorPage.getDataString());
        assertEquals(SettingsActivity.class.getName(), clickRow(menu, list, 3).getComponent().getClassName());
        assertEquals(RecommendActivity.class.getName(), clickRow(menu, list, 4).getComponent().getClassName());
    }

    @Test public void adBannerLoadsAndATapOpensItsLinkInTheWebPage() {
        prefs().edit().putBoolean("privacyPolicy", true).commit();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView banner = menu.findViewById(R.id.ad_banner);
        // The banner's address arrives asynchronously, so the test idles up to 100 times until a
        // URL is loaded.
        for (int i = 0; i < 100 && shadowOf(banner).getLastLoadedUrl() == null; i++)
            CloudTestSupport.idle();
        assertEquals("http://ads.vendor.example/home-banner", shadowOf(banner).getLastLoadedUrl());

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart count as a tap, which the menu turns into
        // a WebViewActivity with the link as data.
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 10, 0));
        Intent link = shadowOf(menu).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://ads.vendor.example/home", link.getDataString());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, link).setup().get();
        assertEquals("http://ads.vendor.example/home", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Taps a row of a list as a user does and returns the screen or action it started. */
    static Intent clickRow(Activity screen, ListView list, int position) {
        // A fresh row view is passed just as a real tap would pass one. Each call takes the next
        // started intent off the queue, so successive calls see only their own, and a row that
        // starts nothing gives null.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return shadowOf(screen).getNextStartedActivity();
    }
}
