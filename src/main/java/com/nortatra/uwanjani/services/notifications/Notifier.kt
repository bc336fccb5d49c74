/*
 * Shows notifications in two ways. An instance keeps one notification ID, takes a title and sub
 * title through chained setters, and builds a new notification on the default channel for each
 * show call; reusing the ID replaces whatever that ID showed before, so a progress notification
 * can later become a plain one. The companion's three public notify overloads fill in defaults and
 * all go through one private notify on the important channel.
 */
package com.nortatra.uwanjani.services.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.services.NortatraServices

/**
 * Shows one notification (by its id) with a title and a sub title, as a plain, big-text, progress
 * or action notification; the companion shows one-off notifications that open an activity.
 */
class Notifier(private val context: Context, private val notificationID: Int) {
    /**
     * Both start empty and are read only when a show call builds the notification, so set them
     * before showing.
     */
    private var title: String = ""
    private var subTitle: String = ""

    fun setTitle(title: String): Notifier {
        this.title = title
        return this
    }

    fun setSubTitle(subTitle: String): Notifier {
        this.subTitle = subTitle
        return this
    }

    /**
     * The channel is created on every build, and its ID comes back from that call. Auto-cancel
     * removes the notification when it is tapped.
     */
    private fun builder(): NotificationCompat.Builder =
        NotificationCompat.Builder(context, NortatraNotificationChannel.createDefaultChannel(context))
            .setSmallIcon(R.mipmap.ic_logo_2019)
            .setContentTitle(title)
            .setContentText(subTitle)
            .setAutoCancel(true)

    private fun show(builder: NotificationCompat.Builder) {
        manager(context).notify(notificationID, builder.build())
    }

    fun showNotification() = show(builder())

    fun showBigNotification() = show(builder().setStyle(NotificationCompat.BigTextStyle().bigText(subTitle)))

    /**
     * Max is 100 and progress 0. Ongoing stops the user from swiping it away until the same ID is
     * shown again as something else.
     */
    fun showProgressNotification(indeterminate: Boolean) =
        show(builder().setOngoing(true).setProgress(100, 0, indeterminate))

    fun showActionNotification(actions: ArrayList<NotificationAction>) {
        val builder = builder().setStyle(NotificationCompat.BigTextStyle().bigText(subTitle))
        // Buttons appear in the order of the list.
        actions.forEach { builder.addAction(it.icon, it.title, it.intent) }
        show(builder)
    }

    companion object {
        /**
         * Shows a notification that opens the given activity, with action buttons.
         */
        @JvmStatic
        fun notify(
            context: Context, id: Int, title: String?, message: String?, activity: Class<*>?,
            actions: ArrayList<NotificationAction>?, playSound: Boolean
        ) {
            // This overload never vibrates.
            notify(context, id, title, message, activity, actions, playSound, false)
        }

        @JvmStatic
        fun notify(
            context: Context, id: Int, title: String?, message: String?, activity: Class<*>?,
            playSound: Boolean, vibrate: Boolean
        ) {
            notify(context, id, title, message, activity, null, playSound, vibrate)
        }

        @JvmStatic
        fun notify(context: Context, id: Int, title: String?, message: String?, playSound: Boolean, vibrate: Boolean) {
            notify(context, id, title, message, null, null, playSound, vibrate)
        }

        private fun notify(
            context: Context, id: Int, title: String?, message: String?, activity: Class<*>?,
            actions: ArrayList<NotificationAction>?, playSound: Boolean, vibrate: Boolean
        ) {
            // The message is set both as the collapsed text and as big text, so long messages can
            // be expanded.
            val builder = NotificationCompat.Builder(context, NortatraNotificationChannel.createImportantChannel(context))
                .setSmallIcon(R.mipmap.ic_logo_2019)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
            if (playSound) builder.setSound(NortatraSystem.getDefaultNotificationSound())
            // The pattern waits 500 ms and then vibrates for 1000 ms, once.
            if (vibrate) builder.setVibrate(longArrayOf(500, 1000))
            if (activity != null) {
                // NEW_TASK is needed because context may not be an activity. CLEAR_TOP brings an
                // existing instance forward instead of stacking another.
                val intent = Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                builder.setContentIntent(
                    PendingIntent.getActivity(context, id, intent, NortatraServices.Config.getPendingIntentFlags())
                )
            }
            actions?.forEach { builder.addAction(it.icon, it.title, it.intent) }
            // Posting under an ID already showing replaces that notification.
            manager(context).notify(id, builder.build())
        }

        private fun manager(context: Context) =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
