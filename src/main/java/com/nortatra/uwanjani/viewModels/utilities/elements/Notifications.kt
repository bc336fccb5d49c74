/*
 * Collects page notifications keyed by ID in insertion order and publishes the whole map to
 * observers when show is called.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjaniE.models.PageNotification

/*
  * This is a Notifications object.
 */


open class Notifications {
    var _notifications: LinkedHashMap<String, PageNotification> = LinkedHashMap()
    var notifications = ViewModelData<LinkedHashMap<String, PageNotification>>()

    open fun add(ID : String, notification: PageNotification){
        // The notification's own ID is overwritten with the key; reusing an ID replaces the entry
        // but keeps its first position.
        notification.ID = ID
        _notifications[ID] = notification
    }

    fun show(){
        this.notifications.postValue(_notifications)
    }
}
