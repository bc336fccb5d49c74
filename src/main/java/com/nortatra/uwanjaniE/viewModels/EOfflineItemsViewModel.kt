/*
 * Keeps the list of offline items and their status, and publishes both through observable holders.
 * It also listens to the online sync service and reports each sync phase through isSyncing and
 * sync. init copies a loaded status into _items, which is the working list. After a successful
 * sync, every item's counter is reset on a background coroutine, and the list is posted again once
 * that work ends.
 */
package com.nortatra.uwanjaniE.viewModels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.nortatra.uwanjani.adapters.offline.models.OfflineItem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjani.services.UwanjaniSyncService
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.structures.offline.OfflineStatusData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.repositories.EOfflineItemsRepository
import kotlinx.coroutines.launch

@Suppress("MemberVisibilityCanBePrivate")
open class EOfflineItemsViewModel(app: Application, private val repository: EOfflineItemsRepository =
            EOfflineItemsRepository(app)): SabianViewModel(app), UwanjaniSyncService.OnSyncOnlineListener{

    /**
     * The same list instance is changed in place and posted to items, so observers receive this
     * reference and not a copy.
     */
    var _items = arrayListOf<OfflineItem>()
    protected var _status = OfflineStatusData()
    val items = ViewModelData<ArrayList<OfflineItem>>()
    val status = ViewModelData<OfflineStatusData>()
    val isSyncing = ViewModelEvent<Boolean>()
    private var isSyncingActive = false

    /**
     * The event is posted before the private flag changes, so both always receive the same value.
     */
    private fun setSyncingActive(value: Boolean){
        isSyncing.postValue(value)
        isSyncingActive = value
    }


    val sync = StateLiveData<OfflineStatusData>()

    fun getData(): StateLiveData<OfflineStatusData>{
        return repository.data
    }

    fun get(){
        repository.load()
    }

    /**
     * The list is cleared before items are added, so calling init again replaces the items instead
     * of adding to them.
     */
    open fun init(data: OfflineStatusData){
        this._status = data
        _items.clear()
        _items.addAll(data.items)
        status.postValue(data)
        items.postValue(_items)
    }

    override fun initUIElements() {
        super.initUIElements()
        postReady(true)
    }

    /**
     * The IO job changes the counters, and the UI coroutine waits on join before posting, so
     * observers get the list only after every pair has been applied.
     */
    private fun updateOfflineItems(items: List<Pair<Long, Int>>){
        val updateJob = viewModelScope.launch(ioDispatcher) {
            items.forEach {
                val id = it.first
                val counter= it.second

                // The item is found by building OfflineItem(id) and passing it to indexOf, so the
                // match depends on how OfflineItem defines equality.
                val index = _items.indexOf(OfflineItem(id))

                // Ids with no matching item are skipped. For example, the pair (5, 0) sets item
                // 5's counter to 0L and then recomputes its offline type.
                if(index > -1){
                    val item = _items[index]

                    item.counter= counter.toLong()
                    item.setOfflineTypeBasedOnCounter()
                    _items[index] = item
                }
            }
        }

        viewModelScope.launch(uiDispatcher){
            updateJob.join()
            this@EOfflineItemsViewModel.items.postValue(_items)
        }
    }

    // Sets every item's counter back to zero
    private fun resetItems(){
        updateOfflineItems(_items.map { Pair(it.getID(), 0) })
    }

    override fun OnBeforeLoad() {
        setSyncingActive(true)
        sync.postLoading()
    }

    override fun OnSuccess(onlineSyncData: OnlineSyncData?) {
        // resetItems only launches the update and returns at once, so the success state below is
        // posted with _status while the counters may still be changing.
        resetItems()
        setSyncingActive(false)
        sync.postSuccess(StateData.Response(_status))
    }

    override fun OnError(error: String?, statusCode: Int) {
        setSyncingActive(false)
        // A null message becomes "Unknown", and "Error" is used as the title.
        sync.postError(StateData.Response("Error", (error?:"Unknown"), statusCode))
    }

    override fun OnException(e: Exception?, statusCode: Int) {
        // The sync state is set through OnError first, and then an alert offers to send a report
        // with the exception and status code.
        OnError(e?.message, statusCode)
        alert("Failed to sync data. Please try again.", "Failed to sync", {sendReport(e, statusCode)}, {}, "Report", "Close and Try Again")
    }
}
