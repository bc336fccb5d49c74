/*
 * Lazily created single instance registers the offline-count channel when constructed, then pushes
 * each count to that channel's current subscribers.
 */
package com.nortatra.uwanjani.operations.notifications

class OfflineNotificationCenter: SabianNotificationCenter() {
    companion object {
        const val NOTIFICATION_KEY_OFFLINE_COUNT = "on.offline.count.change"

        val instance: OfflineNotificationCenter by lazy {
            OfflineNotificationCenter()
        }
    }

    init {
        registerChannels()
    }

    override fun registerChannels() {
        registerChannel<Any>(NOTIFICATION_KEY_OFFLINE_COUNT)

    }

    /**
     * Counts emitted before anyone observes are lost, because the channel is a PublishSubject.
     */
    fun notifyOfflineCount(count: Long){
        emit(NOTIFICATION_KEY_OFFLINE_COUNT, count)
    }
}
