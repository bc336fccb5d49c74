package com.nortatra.uwanjani.services.notifications

import android.app.PendingIntent

/**
 * A button on a notification: its icon, its label and the intent it fires.
 */
class NotificationAction(val icon: Int, val title: String, val intent: PendingIntent)
