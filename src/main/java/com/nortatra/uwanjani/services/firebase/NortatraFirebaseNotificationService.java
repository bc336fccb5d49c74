/*
 * Turns each incoming Firebase Cloud Messaging push that carries a notification payload into a
 * local notification titled "Uwanjani" with the payload body. A static counter shared across
 * service instances supplies the notification ID. Token refreshes are only logged.
 */
package com.nortatra.uwanjani.services.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorbevan.utilities.SabianUtilities;
import com.nortatra.uwanjani.services.notifications.Notifier;

public class NortatraFirebaseNotificationService extends FirebaseMessagingService {
    private static final String TAG = "NortatraFirebaseNotificationService";
    /**
     * Starting value; the first message gets 101102 because the counter is incremented before use.
     */
    private static int NotID = 101101;
    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Incremented even for data-only messages, so shown notification IDs may skip values.
        NotID++;

        SabianUtilities.WriteLog("The new message");

        try {
            // Data-only messages have no notification part and produce no notification.
            if (message.getNotification() != null) {
                Log.e("Dev2018_Notifier","New Message From: " + message.getFrom() +" with ID "+ message.getMessageId());
                Notifier.notify(getApplicationContext(), NotID, "Uwanjani" , message.getNotification().getBody(),true,true);
            }
        } catch (Exception e) {
            SabianUtilities.WriteLog("Dev2018_Notifier : S");
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SabianUtilities.WriteLog("The firebase instance ID loaded with token "+s);
    }
}
