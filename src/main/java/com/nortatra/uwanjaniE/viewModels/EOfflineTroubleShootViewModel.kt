/*
 * Extends the offline items screen with two actions on the stored offline records. report writes
 * the records to a file, and delete removes them after the user confirms. Both actions need
 * offlineCount to be above zero, and init sets that count from the loaded total. Progress for each
 * action is posted to its own state holder, report or delete.
 */
package com.nortatra.uwanjaniE.viewModels

import android.app.Application
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.offline.OfflineSyncDeleter
import com.nortatra.uwanjani.helpers.offline.OfflineSyncFileWriter
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncDeleteListener
import com.nortatra.uwanjani.helpers.offline.listeners.OnOfflineSyncFileWriterListener
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.services.SyncedData
import com.nortatra.uwanjani.services.UwanjaniSyncService
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.offline.OfflineStatusData
import java.io.File

class EOfflineTroubleShootViewModel(app: Application): EOfflineItemsViewModel(app) {
    val report = StateLiveData<File>()
    /**
     * This stays 0 until init runs, so report and delete both refuse to run before data has
     * loaded.
     */
    private var offlineCount: Long = 0
    private val hasOfflineItems get() = offlineCount > 0
    val delete = StateLiveData<OfflineStatusData>()

    override fun initUIElements() {
        super.initUIElements()
        postReady(true)

        // Opening the screen while a sync to the server is running is treated as fatal.
        if(UwanjaniSyncService.isSyncingToOnline()){
            fatalError("Your data is being synced. Please wait")
        }
    }

    override fun init(data: OfflineStatusData) {
        super.init(data)
        offlineCount = data.total

        // A loaded total of zero is fatal, so the screen never stays open with nothing to handle.
        if(offlineCount == 0L)
            fatalError(SabianException("No offline records", "You have no offline records"))
    }

    fun report(){
        if(!hasOfflineItems){
            error(currentApplication.getString(R.string.no_offline_records_message))
            return
        }

        // The writer's callbacks map onto the report states, in order: creating, then created with
        // the file, or error.
        val writer = OfflineSyncFileWriter(currentApplication, object: OnOfflineSyncFileWriterListener{
            override fun onSuccess(file: File?) {
                report.postCreated(StateData.Response(file))
            }

            override fun onBefore() {
                report.postCreating()
            }

            override fun onError(e: Exception?) {
                report.postError(StateData.Response(e!!))
            }
        })

        writer.write()
    }

    fun delete(){
        if(!hasOfflineItems){
            error(currentApplication.getString(R.string.no_offline_records_message))
            return
        }

        // Only the "Yes" choice runs startDelete. The cancel action is null.
        alert(currentApplication.getString(R.string.offline_delete_confirm),
                currentApplication.getString(R.string.offline_delete_confirm_title),
                {startDelete()}, null,
                "Yes", "Cancel")
    }

    private fun startDelete(){
        val deleter = OfflineSyncDeleter(currentApplication, SyncedData(), object: OnOfflineSyncDeleteListener{
            override fun onBefore() {
                delete.postDeleting()
            }

            override fun onSuccess() {
                // Both counters are set to zero, so any later call to report or delete stops at
                // the no-records check. The changed status is then posted.
                _status.total = 0
                offlineCount = 0
                delete.postDeleted(StateData.Response(_status))
            }

            override fun onError(e: Exception?) {
                delete.postError(StateData.Response(e!!))
            }
        })

        deleter.delete()
    }
}
