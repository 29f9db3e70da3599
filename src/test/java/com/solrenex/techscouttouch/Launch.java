/*
 * Runs the whole app from its launcher screen inside a single test and prints each screen's text
 * to standard output. It runs no assertions and fails only if something throws. The cloud server
 * is stopped in finally, even when a screen throws.
 */
package com.solrenex.techscouttouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cloudserver.CloudServer;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android would, with Robolectric as the host: the cloud replacement on a free
 * loopback port, the lifecycle provider, then the launcher screen and each screen the app starts in
 * turn, printing what each shows, until one waits for a person.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and getUrl reports the one it chose.
        CloudServer cloud = new CloudServer(0);
        cloud.start();
        // The property must be set before the first screen is built so that the app reads this
        // server's address.
        System.setProperty("techscout.cloud.url", cloud.getUrl());
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        try {
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = waitForNextScreen(activity);
            // Each started intent names its screen class, which is loaded by name and built with
            // that same intent, so its extras and data arrive.
            while (next != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                next = waitForNextScreen(activity);
            }
            // The last screen, the one that started nothing within the wait, is printed once more,
            // with whatever it shows at that point.
            print(activity);
            // Reads the same preferences file the app uses, named after PreferenceConstants; -1
            // means the version was never written.
            System.out.println("[catalogue] version " + activity.getSharedPreferences(PreferenceConstants.class.getSimpleName(), 0)
                    .getInt("cloudDBVersion", -1) + " in the local database");
        } finally {
            cloud.stop();
        }
    }

    /** Runs the main looper until the screen starts another one, or for a few quiet seconds. */
    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        // Remembers the dialog already printed, so each dialog is printed once even though the
        // loop checks it every round.
        Dialog shown = null;
        // 100 rounds with 100 ms sleeps give the screen about ten seconds to move on.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Checks for a started screen after each idle, so a screen started by a posted task is
            // seen on the round it was started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                print(activity);
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
            }
            // The sleep lets work on other threads, such as server replies, finish and post back
            // to the main looper.
            Thread.sleep(100);
        }
        // null ends the loop in start; the current screen is the one left waiting.
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        System.out.println(texts(activity.getWindow().getDecorView()));
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        // A WebView holds no TextView children, so its text comes from the last address it loaded.
        if (view instanceof WebView) {
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null)
                out.append(page(view, url)).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The text of a page from the app's assets, as a WebView would show it; other pages by address. */
    private static String page(View view, String url) {
        String assets = "file:///android_asset/";
        // Only asset pages can be read from here; any other address is printed as is.
        if (!url.startsWith(assets))
            return "[page " + url + "]";
        // The asset name is the address with the asset prefix removed.
        try (InputStream in = view.getContext().getAssets().open(url.substring(assets.length()))) {
            // The \A delimiter reads the whole file as one token; tags become spaces and
            // whitespace runs collapse, so "<p>Hi</p>" gives "Hi".
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        } catch (Exception e) {
            // An asset that cannot be opened or read also falls back to the address.
            return "[page " + url + "]";
        }
    }
}
