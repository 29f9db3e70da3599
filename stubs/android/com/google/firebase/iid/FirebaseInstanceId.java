// Stands in for Firebase's install identity. The messaging token is made once per process; when it
// is first handed out, the app's messaging services hear of it through onNewToken.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    private final String mToken = "regid-" + UUID.randomUUID();
    private boolean mTokenAnnounced;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (!mTokenAnnounced) {
            mTokenAnnounced = true;
            Context context = ActivityThread.currentApplication();
            Intent query = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
            for (ResolveInfo service : context.getPackageManager().queryIntentServices(query, 0)) {
                context.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                        .setClassName(context, service.serviceInfo.name).putExtra("token", mToken));
            }
        }
        return Task.forResult(new InstanceIdResult(mToken));
    }
}
