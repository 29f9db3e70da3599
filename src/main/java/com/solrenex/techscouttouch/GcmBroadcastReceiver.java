package com.solrenex.techscouttouch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Explicitly specify that FcmIntentService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                FcmIntentService.class.getName());

        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        // Reports success to an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
