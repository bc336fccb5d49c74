package com.nortatra.uwanjani.services.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.nortatra.uwanjani.helpers.NortatraSystem

/**
 * Creates the app's notification channels (Android O and up) and hands back their ids.
 */
object NortatraNotificationChannel {
    const val CHANNEL_SILENT = "uwanjani_silent"
    const val CHANNEL_IMPORTANT = "uwanjani_important"
    const val CHANNEL_DEFAULT = "uwanjani_default"

    private val channels = setOf(CHANNEL_SILENT, CHANNEL_IMPORTANT, CHANNEL_DEFAULT)

    /**
     * A low-importance channel without sound or vibration, for ongoing service notifications.
     */
    @JvmStatic
    fun createSilentChannel(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_SILENT, "Background work", NotificationManager.IMPORTANCE_LOW)
            channel.setSound(null, null)
            channel.enableVibration(false)
            manager(context).createNotificationChannel(channel)
        }
        return CHANNEL_SILENT
    }

    /**
     * A high-importance channel with the default notification sound.
     */
    @JvmStatic
    fun createImportantChannel(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_IMPORTANT, "Important", NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(NortatraSystem.getDefaultNotificationSound(), null)
            channel.enableVibration(true)
            manager(context).createNotificationChannel(channel)
        }
        return CHANNEL_IMPORTANT
    }

    /**
     * The channel for ordinary notifications: messages, routes, receipts.
     */
    @JvmStatic
    fun createDefaultChannel(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_DEFAULT, "Notifications", NotificationManager.IMPORTANCE_DEFAULT)
            manager(context).createNotificationChannel(channel)
        }
        return CHANNEL_DEFAULT
    }

    /**
     * Deletes the channels left by earlier versions of the app, keeping the current ones.
     */
    @JvmStatic
    fun clearOldChannels(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = manager(context)
        manager.notificationChannels
            .filter { it.id !in channels && it.id != NotificationChannel.DEFAULT_CHANNEL_ID }
            .forEach { manager.deleteNotificationChannel(it.id) }
    }

    private fun manager(context: Context) =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
