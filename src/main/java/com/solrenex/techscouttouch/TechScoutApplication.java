/*
 * Holds process-wide state: a started worker thread and a database helper that screens reach
 * through the application object. It also registers a Firebase auth listener and a process
 * lifecycle observer. A sign-in starts a silent session refresh, and a sign-out clears the stored
 * access token. When the app comes to the foreground with a cloud account stored, it signs in
 * silently and refreshes the job list. When it goes to the background, it looks for cloud jobs
 * with unsaved gear changes and posts a notification that opens the job list with their keys.
 */
package com.solrenex.techscouttouch;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.solrenex.techscouttouch.model.JobInfoModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TechScoutApplication extends Application {
    CloudDatabaseHelper mDbHelper;
    Map<Integer, JobInfoModel> mJobInfoMap;
    WorkerThread mWorker;
    private FirebaseAuth.AuthStateListener mAuthListener;

    private int mNotificationNumber = 0;

    public void onCreate() {
        super.onCreate();

        // The worker is started before anything can post to it. SplashActivity posts its database
        // import here.
        mWorker = new WorkerThread();
        mWorker.start();

        mDbHelper = new CloudDatabaseHelper(getApplicationContext());
        final SharedPreferences prefs = getSharedPreferences(PreferenceConstants.class.getSimpleName(), Context.MODE_PRIVATE);

        // Set up the auth listener
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // A signed-in user triggers a silent sign-in with no completion callback. A
                    // null user clears the access token.
                    CloudUtilities.silentSignIn(null);
                } else {

                    AppConstants.setAccessToken(null);
                }
            }
        };

        FirebaseAuth.getInstance().addAuthStateListener(mAuthListener);

        class AppLifecycleListener implements LifecycleObserver {

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            public void onMoveToForeground() {

                // The app has been opened!
                if (prefs.contains(PreferenceConstants.CLOUD_ACCOUNT)) {
                    // Sign in again and pull updates
                    CloudUtilities.silentSignIn(new OnCompleteDelegate() {
                        @Override
                        public void onCompleted(boolean success) {
                            CloudUtilities.refreshCloudJobList(TechScoutApplication.this, null);
                        }
                    });
                }
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            public void onMoveToBackground() {
                Log.d("TechScoutApplication", "Application entered background");
                // The scan runs only if the last recorded notice is more than 120000 ms (two
                // minutes) old. That timestamp is written only when a notification is sent, so a
                // background move with no unsaved changes does not delay the next check. Example:
                // notified at T, a background move at T+60 s is skipped, and one at T+150 s checks
                // again.
                if (prefs.getLong(PreferenceConstants.CLOUD_UNSAVED_CHECK, 0) < new Date().getTime() - 120000) {
                    Map<Integer, JobInfoModel> jobMap = mDbHelper.getJobInfoMap(false);

                    List<Integer> jobKeys = new ArrayList<>();
                    for (Map.Entry<Integer, JobInfoModel> jobEntry : jobMap.entrySet()) {
                        JobInfoModel ji = jobEntry.getValue();
                        // Only jobs linked to the cloud are checked. A non-empty difference list
                        // marks the job as unsaved.
                        if (ji.cloudKey != null) {
                            if (!mDbHelper.getGearCountDifferencesForCloudJob(ji.pk).isEmpty())
                                jobKeys.add(ji.pk);
                        }
                    }
                    if (!jobKeys.isEmpty()) {
                        Intent launchActivity = new Intent(getApplicationContext(), JobListActivity.class);
                        // The cast to ArrayList lets the list go into the intent as a Serializable
                        // extra.
                        launchActivity.putExtra("unsavedCloudChanges", (ArrayList<Integer>) jobKeys);
                        sendNotification("Unsaved Cloud Changes", "You have changes that have not been saved to the cloud.  Open to save now!", launchActivity);
                        prefs.edit().putLong(PreferenceConstants.CLOUD_UNSAVED_CHECK, new Date().getTime()).apply();
                    }
                }
            }
        }

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
    }

    private String TST_DEFAULT_CHANNEL = "tst_notify_000";


    public void sendNotification(String title, String message, Intent launchActivity) {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (nm != null) {

            // Notification channels exist only from Android 8.0. Creating the same channel id
            // again is a no-op, so this runs on every call. On those versions the default
            // notification sound is also played directly, and any failure is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Construct the default channel.
                NotificationChannel defaultChannel = new NotificationChannel("tst-01", "Techscout Touch Notifications", NotificationManager.IMPORTANCE_HIGH);
                nm.createNotificationChannel(defaultChannel);
                try {
                    Uri notify = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notify);
                    r.play();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The builder uses channel tst-01, created above on Android 8.0 and later. Each call
            // raises the badge number by one.
            NotificationCompat.Builder b =
                    new NotificationCompat.Builder(this, "tst-01")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(title)
                            .setAutoCancel(true)
                            .setNumber(++mNotificationNumber)
                            .setContentText(message)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE
                                    | Notification.DEFAULT_LIGHTS);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addNextIntent(launchActivity);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
            // extras with the newest job list.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            // Set as the tap action. Because every notification is posted with id 1, a new one
            // replaces the previous one instead of stacking.
            b.setContentIntent(pendingIntent);

            // Fire the notification
            nm.notify(1, b.build());
        }
    }

    /**
     * Thin wrappers that forward job records to the database helper.
     */
    public void deleteJobInfo(int pk) {
        mDbHelper.deleteJobInfo(pk);
    }

    public int saveJobInfo(final JobInfoModel jim) {
        // The helper's return value is written back into the model as its key, and that same value
        // is returned.
        jim.pk = mDbHelper.saveJobInfo(jim);

        return jim.pk;
    }

    public void updateJobInfo(final JobInfoModel jim) {
        mDbHelper.updateJobInfo(jim);
    }
}
