package com.solrenex.techscouttouch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrenex.techscouttouch.model.GearCountModel;
import com.solrenex.techscouttouch.model.GearItemModel;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the job screen tests: jobs and their gear put in the local database, and a few ways to
 * reach views and dialogs.
 */
public abstract class JobTestSupport extends CloudTestSupport {

    /** The file provider keeps the folders it first finds, and each test has folders of its own. */
    @Before
    public void forgetFileProviderFolders() throws Exception {
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    /** A job saved as the job form saves one: empty notes and numbers, a shoot date on 10 May 2024. */
    static JobInfoModel job(String title, String orderName, String production) {
        JobInfoModel job = new JobInfoModel();
        job.title = title;
        job.orderName = orderName;
        job.production = production;
        job.deliverNote = "";
        job.purchaseNum = "";
        job.additionalNum = "";
        job.startDate = new GregorianCalendar(2024, 4, 10).getTime();
        app().saveJobInfo(job);
        return job;
    }

    /** Sets a job's count of a catalogue item as the gear search screen saves it. */
    static void addGear(int jobPk, String itemCloudKey, int count) {
        GearItemModel item = db().getGearItemByCloudKey(itemCloudKey);
        db().saveJobGearCount(new GearCountModel(null, jobPk, item.getPrimaryKey(), count, item.getCloudKey()));
    }

    static JobInfoActivity openJob(int pk) {
        return Robolectric.buildActivity(JobInfoActivity.class,
                new Intent(app(), JobInfoActivity.class).putExtra("jobinfopk", pk)).setup().get();
    }

    /** Presses a dialog button; the dialog hands the click on through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
