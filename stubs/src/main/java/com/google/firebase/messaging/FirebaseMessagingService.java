// Stand-in for Firebase's FirebaseMessagingService (com.google.firebase:firebase-messaging): a Service
// that hands each com.google.firebase.MESSAGING_EVENT intent it is started with to onMessageReceived
// as a RemoteMessage, and a com.google.firebase.messaging.NEW_TOKEN intent's "token" to onNewToken.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGE = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    public void handleIntent(Intent intent) {
        if (intent == null) return;
        if (ACTION_MESSAGE.equals(intent.getAction())) onMessageReceived(new RemoteMessage(intent.getExtras()));
        else if (ACTION_NEW_TOKEN.equals(intent.getAction())) onNewToken(intent.getStringExtra("token"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
