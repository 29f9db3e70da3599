// Stands in for Firebase's push receiving service. Each start Intent's String extras become the
// data of a RemoteMessage, handled on a background thread; then the service stops itself. A start
// Intent with the action NEW_TOKEN hands its "token" extra to onNewToken instead.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
        final RemoteMessage message = new RemoteMessage(data);
        final boolean newToken = intent != null && ACTION_NEW_TOKEN.equals(intent.getAction());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (newToken) {
                        onNewToken(message.getData().get("token"));
                    } else {
                        onMessageReceived(message);
                    }
                } finally {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelf(startId);
                        }
                    });
                }
            }
        }, "FirebaseMessagingService").start();
        return START_NOT_STICKY;
    }
}
