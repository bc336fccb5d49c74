/*
 * Base for services that run in the foreground behind a silent notification. Subclasses call
 * startNotification to post it and stopNotification to remove it and end the service. Both only
 * touch foreground state on Android O and later.
 */
package com.nortatra.uwanjani.services

import android.app.Notification
import android.app.Service
import android.os.Build
import androidx.core.app.NotificationCompat
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.services.notifications.NortatraNotificationChannel

abstract class NortatraService : Service() {

    protected fun stopNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true)
        stopSelf()
    }

    protected fun startNotification(notificationID: Int, title: String, content: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForeGround(notificationID, title, content)
    }

    protected fun startForeGround(notificationID: Int, title: String, content: String) {
        // Vibration and sound are also cleared below, so the notification stays quiet.
        val channelID = NortatraNotificationChannel.createSilentChannel(applicationContext)
        val notification: Notification = NotificationCompat.Builder(this, channelID ?: "")
            .setContentTitle(title)
            .setContentText(content)
            .setSmallIcon(R.mipmap.ic_logo_2019)
            .setOngoing(false)
            .setVibrate(null)
            .setSound(null)
            .build()
        startForeground(notificationID, notification)
    }
}
