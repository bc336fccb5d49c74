/*
 * Holds a screen's list of sale receipts and lets the user process pending ones, either all at
 * once or one at a time. Records from the repository become ItemReceipt rows in _content, the rows
 * on screen, and in _allContent, the full set that search and the pending scan read. Processing
 * puts each receipt in _pendingQueue and passes it to SaleReceiptNotificationCenter. The print and
 * tax callbacks then rebuild that receipt's row with a new status and merge it under _lock on the
 * IO dispatcher before a copy is posted. Completion callbacks decrement _pendingCount under
 * _queueLock, and a SabianTimer polls that count until it reaches zero.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.viewModels

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.SabianTimer
import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.features.printer.IPrinterProgressListener
import com.nortatra.uwanjaniE.modules.sales.features.printer.ReceiptPrintBody
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptNotificationCenter
import com.nortatra.uwanjaniE.modules.sales.features.receipts.SaleReceiptSearcher
import com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters.ItemReceipt
import com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters.ItemReceiptStatus
import com.nortatra.uwanjaniE.modules.sales.features.receipts.repositories.SalesReceiptsRepository
import com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.listeners.ISalesTaxGeneratorListener
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesWarehouseViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCurrentWarehouseViewModelImpl
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Members of ISalesWarehouseViewModel are forwarded to currentWarehouseViewModelImpl. The view
 * model itself listens for print progress, tax generation and search results.
 */
class SalesReceiptsViewModel(
    app: Application,
    private val repository: SalesReceiptsRepository = SalesReceiptsRepository(app),
    currentWarehouseViewModelImpl: ISalesWarehouseViewModel = SalesCurrentWarehouseViewModelImpl()
) : SabianViewModel(app),
    ISalesWarehouseViewModel by currentWarehouseViewModelImpl,
    IPrinterProgressListener,
    ISalesTaxGeneratorListener,
    OnLinearDataSearchListener {
    /**
     * Assigned in init(), so calling search() before init() runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _searcher: SaleReceiptSearcher

    /**
     * Created only by startCheckTimer, which is why each stop call first checks isInitialized.
     */
    private lateinit var _pendingCountTimer: SabianTimer

    /**
     * Both the bulk and single start paths check this flag to refuse a second start; it is read
     * and written without a lock.
     */
    private var _isProcessing = false

    /**
     * Counts receipts still awaiting a completion callback; it is changed under _queueLock and
     * read by the timer.
     */
    private var _pendingCount = 0
    private var _processedCount = 0

    /**
     * _lock guards _content and _allContent; _queueLock guards the counters and the three maps
     * below.
     */
    private val _lock = Object()
    private val _queueLock = Object()

    /**
     * Keyed by receipt ID; a receipt sits in _pendingQueue from onBefore until onComplete moves it
     * to the completed or failed map.
     */
    private var _completedQueue = hashMapOf<Long, SaleReceiptRecord>()
    private var _failedQueue = hashMapOf<Long, SaleReceiptRecord>()
    private var _pendingQueue = hashMapOf<Long, SaleReceiptRecord>()

    /**
     * Copied into every row built here, and also decides whether the failure dialog offers a
     * Process button.
     */
    internal var _showRetryAction: Boolean = false

    internal var _canProcess: Boolean = false
    internal var _content: ArrayList<Any> = ArrayList()
    internal var _allContent: ArrayList<Any> = ArrayList()

    val data: StateLiveData<List<SaleReceiptRecord>>
        get() = repository.data

    val content = ViewModelData<List<Any>>()
    val search = StateLiveData<List<Any>>()

    val canProcess = ViewModelData<Boolean>()

    val processing = ViewModelData<Boolean>()

    /**
     * _searcher is assigned before super.init() runs.
     */
    override fun init() {
        _searcher = SaleReceiptSearcher(this)

        super.init()
    }

    override fun initViewModelElements() {
        super.initViewModelElements()

        initWarehouse(bundle, this)
    }

    override fun initUIElements() {
        super.initUIElements()

        afterInitWarehouse(this)

        setIsReadyToProcess(false)
        postReady()
    }

    /**
     * Rows are built on the IO dispatcher, and a second coroutine on the UI dispatcher joins that
     * job before posting, so the posted list is always the fresh one.
     */
    fun init(data: List<SaleReceiptRecord>) {
        var job = viewModelScope.launch(ioDispatcher) {
            val contents: List<Any> = data.map {
                val item: ItemReceipt = ItemReceipt(it).apply {
                    showRetryAction = _showRetryAction
                    setStatusFromReceipt()
                    onViewAction = { record: SaleReceiptRecord ->
                        viewFailureReason(record)
                    }
                    onRetryAction = { record: SaleReceiptRecord ->
                        startProcessingSingle(record)
                    }
                }
                item
            }
            // Becomes true if at least one record needsProcessing; setIfReadyToProcess publishes
            // the value after the join.
            _canProcess = data.any { it.needsProcessing() }

            synchronized(_lock) {
                _content.clear()
                _allContent.clear()

                _content.addAll(contents)
                _allContent.addAll(contents)
            }
        }
        viewModelScope.launch(uiDispatcher) {
            job.join()
            content.postValue(_content.toMutableList())

            setIfReadyToProcess()
        }
    }

    /**
     * The isRefresh entry is "true" or "false"; WarehouseID is added only when a current warehouse
     * is set. Results arrive through data, not as a return value.
     */
    fun get(params: HashMap<String, String> = HashMap(), refresh: Boolean = false) {
        attachUserParameters(params)

        params.put("isRefresh", refresh.toString())

        val house = _currentWarehouse
        if(house != null)
            params.put("WarehouseID", house.ID.toString())
        repository.get(params)
    }

    /**
     * Searches _allContent rather than _content, so an earlier filtered view does not narrow later
     * searches.
     */
    fun search(query: String) {
        _searcher.search(_allContent, query)
    }

    /**
     * Passing confirm = false skips the dialog and starts at once.
     */
    fun processAllPending(confirm: Boolean = true) {
        if(!confirm) {
            startProcessing()
            return
        }

        alert(
            "Are you sure?",
            title = "Confirm",
            onConfirm = {
                startProcessing()
            },
            okayText = "Yes",
            cancelText = "Cancel"
        )
    }

    /**
     * The flags flip before the IO scan, so a second tap during the scan is rejected. The scan
     * hands a SabianException back through the captured error variable.
     */
    private fun startProcessing() {
        if(!_canProcess) {
            error(currentApplication.getString(R.string.ent_sales_receipt_no_pending_receipts))
            return
        }
        if(_isProcessing) {
            error(currentApplication.getString(R.string.ent_sales_receipt_processing))
            return
        }
        var error: SabianException? = null

        beforeProcessing()

        var promise = viewModelScope.async(ioDispatcher) {
            try {
                // For example, with three receipt rows of which two need processing, pending holds
                // those two and _pendingCount becomes 2.
                val pending = _allContent.filter { it is ItemReceipt && it.receipt.needsProcessing() }
                    .map { (it as ItemReceipt).receipt }
                if(pending.isEmpty())
                    throw SabianException(currentApplication.getString(R.string.ent_sales_receipt_no_pending_receipts))

                _pendingCount = pending.count()

                pending
            } catch (ex: SabianException) {
                error = ex

                null
            }
        }

        viewModelScope.launch(uiDispatcher) {
            val result = promise.await()
            // afterProcessing clears the processing flag and marks the screen ready again, so the
            // user can retry after an empty scan.
            if(error != null) {
                error(error!!)

                afterProcessing(error)
            } else {
                // result is non-null here because the catch block is the only path that yields
                // null, and it also sets error.
                startProcessing(result!!)

                alert(
                    currentApplication.getString(R.string.ent_sales_receipt_process_ongoing),
                    title = "Processing",
                    onConfirm = {
                        close()
                    },
                    onCancelAction = {
                        close()
                    },
                    okayText = "Okay",
                    cancelText = null
                )
            }
        }
    }

    internal fun startProcessing(list: List<SaleReceiptRecord>) {
        // The counters are reset before any receipt is queued; the timer then polls
        // _pendingCount until onComplete has brought it to zero.
        synchronized(_queueLock) {
            _pendingCount = list.count()
            _processedCount = 0
        }
        // Each receipt enters _pendingQueue before it is notified, so a fast callback finds it
        // there.
        list.forEach {
            processFailedReceipt(it)
        }

        startCheckTimer()
    }

    private fun processFailedReceipt(receipt: SaleReceiptRecord) {
        onBefore(receipt)
        SaleReceiptNotificationCenter.instance.notifyNewReceipt(receipt)
    }

    /**
     * Refuses receipts that no longer need processing, and refuses any start while a bulk run is
     * flagged. It does not start the timer or set _isProcessing.
     */
    internal fun startProcessingSingle(receipt: SaleReceiptRecord) {
        if(!receipt.needsProcessing()) {
            error(currentApplication.getString(R.string.ent_sales_receipt_processed))
            return
        }
        if(_isProcessing) {
            error(currentApplication.getString(R.string.ent_sales_receipt_processing))
            return
        }

        var mustProcess = synchronized(_queueLock) {
            // A receipt already in _pendingQueue is in flight, so a second tap neither queues it
            // again nor counts it twice.
            _pendingQueue[receipt.ID] == null
        }
        if(!mustProcess) return

        synchronized(_queueLock) {
            // Adds to the running count instead of resetting it, so one onComplete for this
            // receipt returns the count to its earlier value.
            _pendingCount += 1
        }
        processFailedReceipt(receipt)
    }

    /**
     * Pending receipts show a fixed message with the title Pending instead of their stored failure
     * reason.
     */
    internal fun viewFailureReason(receipt: SaleReceiptRecord) {
        var message = receipt.reasonForFailMessage
        var title = "Reason : " + receipt.reasonForFailTitle

        if(receipt.isPending()) {
            message = currentApplication.getString(R.string.ent_sales_receipt_not_processed)
            title = "Pending"
        }

        alert(message,
            onConfirm = if (_showRetryAction) ({ _ -> startProcessingSingle(receipt) }) else null,
            okayText = if(!_showRetryAction) null else "Process",
            cancelText = "Cancel",
            title = title
        )
    }

    private fun startCheckTimer() {
        if(::_pendingCountTimer.isInitialized) _pendingCountTimer!!.stop()
        // On each tick, readiness is _pendingCount <= 0. At zero the timer clears the processing
        // flag and stops itself; until then it keeps logging both counters.
        _pendingCountTimer = SabianTimer(period = 1, closure = {
            val canProcess = _pendingCount <= 0

            SabianUtilities.WriteLog("Pending count $_pendingCount Processed count $_processedCount")

            setIsReadyToProcess(canProcess)
            if(canProcess){
                // notify is false, so the processing LiveData is not posted at this point; only
                // canProcess is.
                setIsProcessing(false, false)

                _pendingCountTimer.stop()

                SabianUtilities.WriteLog("All pending receipts have been handled")
            }
        })
        _pendingCountTimer.start()
    }

    /**
     * Print callbacks receive a ReceiptPrintBody and tax callbacks receive a SaleReceiptRecord;
     * both routes end in the same changeStatus.
     */
    override fun onQueued(body: ReceiptPrintBody) {
        changeStatus(body,
            ItemReceiptStatus.QUEUED,
            f_message = "Printing queued.")
    }

    override fun onProgress(body: ReceiptPrintBody, progressTitle: String, progressBody: String) {
        changeStatus(body,
            ItemReceiptStatus.LOADING,
            f_message = progressTitle)
    }

    override fun onQueued(receipt: SaleReceiptRecord) {
        changeStatus(receipt,
            ItemReceiptStatus.QUEUED,
            f_message = "Tax queued.")
    }

    override fun onBeforeTaxGenerated(receipt: SaleReceiptRecord) {
        changeStatus(receipt,
            ItemReceiptStatus.LOADING,
            f_message  = "Tax loading")
    }

    /**
     * Only the two failure callbacks and onPrinted call onComplete. onTaxIDGenerated changes only
     * the status, so a receipt stays counted until its print succeeds or fails, or its tax fails.
     */
    override fun onTaxGeneratedFail(receipt: SaleReceiptRecord, exception: SabianException) {
        changeStatus(receipt,
            ItemReceiptStatus.FAILED,
            f_message  = "Tax failed")

        onComplete(receipt, exception)
    }

    override fun onFail(body: ReceiptPrintBody, exception: Exception) {
        changeStatus(body,
            ItemReceiptStatus.FAILED,
            f_message = "Print failed")

        onComplete(body.receipt, exception)
    }

    /**
     * With a null receipt the counters still move by one, but no map changes and _pendingQueue
     * keeps its entries.
     */
    override fun onPrinterError(exception: Exception) {
        onComplete(null, exception)
    }

    override fun onPrinted(body: ReceiptPrintBody) {
        changeStatus(body,
            ItemReceiptStatus.SUCCESS,
            f_message = "Printed")

        onComplete(body.receipt)
    }

    override fun onTaxIDGenerated(receipt: SaleReceiptRecord) {
        changeStatus(receipt,
            ItemReceiptStatus.SUCCESS,
            f_message = "Tax generated")
    }

    /**
     * Maps the searcher's callbacks onto the loading, success and cancel states of search.
     */
    override fun onSearching() {
        search.postLoading()
    }

    override fun onSearched(newList: ArrayList<Any>) {
        search.postSuccess(StateData.Response(newList))
    }

    override fun onCancel() {
        search.postCancel()
    }

    private fun changeStatus(
        body: ReceiptPrintBody,
        f_status: ItemReceiptStatus,
        f_message: String? = null) {
        changeStatus(body.receipt, f_status, f_message)
    }

    /**
     * Builds a new row each time. update finds the existing row with indexOf, so the new item must
     * compare equal to the row it replaces.
     */
    private fun changeStatus(
        receipt: SaleReceiptRecord,
        f_status: ItemReceiptStatus,
        f_message: String? = null) {
        val item = ItemReceipt(receipt).apply {
            status = f_status
            showRetryAction = _showRetryAction
            onViewAction = { record: SaleReceiptRecord ->
                viewFailureReason(record)
            }
            onRetryAction = { record: SaleReceiptRecord ->
                startProcessingSingle(record)
            }
        }

        updateAsync(item)
    }

    private fun onBefore(receipt: SaleReceiptRecord) {
        synchronized(_queueLock) {
            _pendingQueue[receipt.ID] = receipt
        }
    }

    /**
     * For example, with _pendingCount at 2, one onPrinted and one onFail bring it to 0 and
     * _processedCount to 2, and the next timer tick ends the run.
     */
    private fun onComplete(receipt: SaleReceiptRecord?, error: Exception? = null) {
        synchronized(_queueLock) {
            if (receipt != null) {
                if (error == null) _completedQueue[receipt.ID] =
                    receipt else _failedQueue[receipt.ID] = receipt
                _pendingQueue.remove(receipt.ID)
            }
            _pendingCount -= 1
            _processedCount += 1;
        }
    }

    /**
     * Waits for the IO update before posting. It posts a copy of the shared _content list, and only
     * when update() did not throw.
     */
    private fun updateAsync(item: ItemReceipt) {
        // The IO job writes error and the second coroutine reads it only after join, so the read
        // sees the job's result.
        var error: Throwable? = null
        val job = viewModelScope.launch(ioDispatcher) {
            try {
                update(item)
            } catch (ex: Exception) {
                error = ex
            }
        }
        viewModelScope.launch(defaultDispatcher) {
            job.join()

            if(error == null) {
                content.postValue(synchronized(_lock) { _content.toMutableList() })
                SabianUtilities.WriteLog("Content updated")
            } else {
                SabianUtilities.WriteLog("Content not updated")
            }
        }
    }

    /**
     * An existing row takes the new values through copy and keeps its place. An unknown row is
     * inserted at the top of the screen list.
     */
    private fun update(item: ItemReceipt, addIfNotFound: Boolean = true) {
        synchronized(_lock) {
            val currentIndex = _content.indexOf(item)
            if(currentIndex > -1) {
                val node = _content[currentIndex] as ItemReceipt
                node.copy(item)
                _content[currentIndex] = node // Updating screen content
            } else {
                if(addIfNotFound) {
                    _content.add(0, item)
                }
            }

            // remove then add moves the matching entry to the end of _allContent, so each receipt
            // keeps one entry there.
            _allContent.remove(item)
            _allContent.add(item)
        }
    }

    private fun beforeProcessing() {
        setIsProcessing(true)
        setIsReadyToProcess(false)
    }

    internal fun afterProcessing(ex: Exception? = null) {
        setIsProcessing(false)
        setIsReadyToProcess(true)
    }

    internal fun setIfReadyToProcess(notify: Boolean = true) {
        setIsReadyToProcess(_canProcess, notify)
    }

    /**
     * This overwrites _canProcess itself. After a run, startProcessing's guard reads this ready
     * state and no longer reads whether any row needs processing.
     */
    private fun setIsReadyToProcess(ready: Boolean, notify: Boolean = true) {
        this._canProcess = ready

        if(notify)
            canProcess.postValue(this._canProcess)
    }

    private fun setIfProcessing(notify: Boolean = true) {
        setIsProcessing(_isProcessing, notify)
    }

    private fun setIsProcessing(isProcessing: Boolean, notify: Boolean = true) {
        _isProcessing = isProcessing

        if(notify)
            processing.postValue(_isProcessing)
    }

    /**
     * Stops the polling timer so its closure does not outlive the view model.
     */
    override fun onCleared() {
        if(::_pendingCountTimer.isInitialized) _pendingCountTimer!!.stop()

        super.onCleared()
    }
}
