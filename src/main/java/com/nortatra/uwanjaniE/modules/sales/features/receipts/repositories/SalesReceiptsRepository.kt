/*
 * Loads sale receipt records into an observable state holder, either straight from local storage
 * or after a round trip to the server. In the sync path, pending local records are written to a
 * JSON file and posted with the request parameters. The returned records are marked as no longer
 * offline, filtered and stored. The list is then re-read from local storage. Both paths run the
 * work on an IO dispatcher, then await it on the default dispatcher. Each posts loading first,
 * then success or error to the same `data` holder.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts.repositories

import android.content.Context
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.toJson
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.utilities.files.FileManager
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.features.receipts.managers.SalesReceiptsRecordsManager
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File

/**
 * Unless supplied, the records manager and file manager are built from the context, and the
 * manager gets the same optional settings passed here.
 */
class SalesReceiptsRepository(context: Context,
                              private val settings: SabianAppSettings? = null,
                              internal val manager: SalesReceiptsRecordsManager = SalesReceiptsRecordsManager(context,settings = settings),
                              private val fileManager: FileManager = FileManager(context)
): SabianRepository(context) {

    companion object {
        /**
         * One name serves both as the local file written by prepareSyncFile and as the file name
         * attached to the upload.
         */
        private const val SYNC_FILE = "Receipts.json"
    }

    /**
     * Resolved once on first use: settings passed to the constructor win, otherwise the app
     * settings are read from the context.
     */
    private val resolvedSettings: SabianAppSettings by lazy { settings ?: UwanjaniSettings.getSettings(context) }
    /**
     * Defaults to true when the settings carry no receipts section, so records are mapped unless
     * mapping is explicitly turned off.
     */
    private val canMapData : Boolean get() = resolvedSettings.receipts?.mapDataBeforeProcessingReceipts ?: true
    /**
     * Defaults to false, so records whose totalAfterTax is not above 0.0 are filtered out unless
     * zero-sale printing is enabled.
     */
    private val showZeroSales : Boolean get() = resolvedSettings.receipts?.allowZeroSalesPrinting ?: false

    /**
     * Shared by every Handler created through get, so concurrent loads post into the same holder.
     */
    val data = StateLiveData<List<SaleReceiptRecord>>()


    fun get(params: HashMap<String, String>,
            onlyShowPendingOrFailed: Boolean = true,
            syncFirst: Boolean = true)
    {
       // A new Handler is built for each call; on the sync path it writes the onlyShowPending flag
       // into the caller's params map.
       Handler(params,onlyShowPendingOrFailed,syncFirst).load(context)
    }

    inner class Handler(private val params: HashMap<String, String>,
                        val onlyShowPendingOrFailed: Boolean = true,
                        private val syncFirst: Boolean = true
    ): IDataSource{

        override fun load(context: Context) {
            // With syncFirst off, the network is skipped entirely; otherwise the choice is left to
            // the inherited load.
            if (!syncFirst) {
                loadOffline()
                return
            }
            super.load(context)
        }


        override fun loadOnline() {
            // Sent as the string "true" or "false" alongside the caller's parameters.
            params["onlyShowPending"] = onlyShowPendingOrFailed.toString()
            data.postLoading()
            // The error is set inside the IO task and read only after await, so the await orders
            // the write before the read.
            var throwable: Throwable? = null
            val resultTask = defaultScope.async(ioDispatcher) {
                try {
                    prepareSyncFile()
                } catch (e: Exception) {
                    throwable = e
                    null
                }
            }

            defaultScope.launch(defaultDispatcher) {
                val result = resultTask.await()
                // A null result with no error means nothing was pending; the request is still
                // posted, just without a file.
                if (throwable != null) {
                    data.postError(StateData.Response<List<SaleReceiptRecord>>(
                        context.getString(R.string.status_error_internal_title),
                        context.getString(R.string.status_error_internal_message),
                        NortatraConfig.STATUS_CODE_EXCEPTION
                    ).setThrowable(throwable!!))
                } else
                    SabianOnlineHandler(
                        context,
                        "https://sales-api.example/uwanjani/api/v1/enterprise/sales?action=receiptSync",
                        object : SabianOnlineHandler.OnRequestListener {

                            override fun onBeforeLoad() {

                            }

                            override fun onSuccessLoad(response: String?) {
                                // A local error slot shadows the outer one, so failures from the
                                // outer file preparation and from parsing stay separate.
                                var throwable: Throwable? = null
                                val resultTask = defaultScope.async(ioDispatcher) {
                                    return@async try {
                                        // The response is parsed with a Long type adapter
                                        // registered. A null response throws on the `!!`, and that
                                        // exception lands in the catch like any parse failure.
                                        sync(SabianUtilities.GetStandardGson(
                                            hashMapOf(
                                                Long::class.java to TypeAdapters.LongTypeAdapter()
                                            )
                                        ).fromJson(
                                            response!!,
                                            Array<SaleReceiptRecord>::class.java
                                        ))
                                    } catch (e: Exception) {
                                        throwable = e
                                        null
                                    }
                                }

                                defaultScope.launch(defaultDispatcher) {
                                    // This local `data` shadows the repository's holder, hence the
                                    // qualified reference when posting.
                                    val data = resultTask.await()
                                    if (throwable != null) {
                                        this@SalesReceiptsRepository.data.postError(StateData.Response<List<SaleReceiptRecord>>(
                                            context.getString(R.string.status_error_internal_title),
                                            context.getString(R.string.status_error_internal_message),
                                            NortatraConfig.STATUS_CODE_EXCEPTION
                                        ).setThrowable(throwable!!))
                                        return@launch
                                    }
                                    // The `!!` holds because sync returns a list whenever no error
                                    // was caught.
                                    this@SalesReceiptsRepository.data.postSuccess(StateData.Response(data!!))
                                }
                            }

                            override fun onErrorLoad(
                                errorTitle: String?,
                                errorResponse: String?,
                                statusCode: Int
                            ) {
                                // Null server values fall back to fixed messages, while the
                                // server's status code is passed through unchanged.
                                data.postError(
                                    StateData.Response(
                                        errorTitle
                                            ?: "Unknown Error",
                                        errorResponse ?: "Unknwon error occurred",
                                        statusCode
                                    )
                                )
                            }

                        }
                    ).apply {
                        if (result != null)
                            // The file is attached under the key "syncFile".
                            setFiles(hashMapOf("syncFile" to SabianOnlineHandler.FileParam(SYNC_FILE, result)))
                        setParams(params)
                    }.post()
            }
        }

        private fun prepareSyncFile(): File? {
            val pendingRecords = manager.getAllPending(true)
            // No pending records means no file is written, and the caller sends the request
            // without one.
            if (pendingRecords.isEmpty()) return null
            val fileText = pendingRecords.toJson()
            var file: File? = null
            try {
                // A failed write is logged and rethrown, so the sync posts an error instead of
                // going ahead without a file.
                file = fileManager.writeToFile(SYNC_FILE, fileText)
            } catch (e: Exception) {
                e.printStackTrace()
                throw e
            }
            return file
        }

        /**
         * Every returned record has its offline flags and manual-totals flag cleared before
         * storing, so it is saved as server-synced.
         */
        private fun sync(data: Array<SaleReceiptRecord>): List<SaleReceiptRecord>{
            data.forEach { record ->
                record.isModifiedOffline = false
                record.isOffline = false
                record.manuallyCalculateTotals = false
            }
            var updatedData = data.toList()
            // For example, if the server returns three records, one completed and one with a 0.0
            // total, default settings leave only one to store.
            if (onlyShowPendingOrFailed) updatedData = updatedData.filter { !it.isCompleted() }
            if (!showZeroSales) updatedData = updatedData.filter { it.totalAfterTax > 0.0 }
            manager.storeAll(updatedData,true,true,false)
            // The result is read from local storage, not only the server response, with the same
            // pending and zero-sale filters as the offline path, sorted newest first.
            var allRecords: List<SaleReceiptRecord> = if (onlyShowPendingOrFailed) manager.getAllPending()
            else manager.getAll()
            if (!showZeroSales) allRecords = allRecords.filter { it.totalAfterTax > 0.0 }
            // Mapping is applied to the list in place before sorting; it is skipped only when the
            // setting is turned off.
            if (canMapData) manager.mapDataTo(allRecords)
            // Newest first by dateCreated.
            return allRecords.sortedByDescending { it.dateCreated }
        }

        /**
         * Runs the same read, filter, map and sort steps as the end of sync, without any network
         * call.
         */
        override fun loadOffline() {
            var throwable: Throwable? = null
            data.postLoading()
            val resultTask = defaultScope.async(ioDispatcher){
                try {
                    var allRecords: List<SaleReceiptRecord>
                    allRecords = if (onlyShowPendingOrFailed) manager.getAllPending()
                    else manager.getAll()
                    if (!showZeroSales) allRecords = allRecords.filter { it.totalAfterTax > 0.0 }
                    if (canMapData) manager.mapDataTo(allRecords)
                    return@async allRecords.sortedByDescending { it.dateCreated }
                } catch (e:Exception){
                    throwable = e
                    null
                }
            }
            defaultScope.launch(defaultDispatcher){
                 // The list is null only when an exception was caught, and that case returns
                 // before the `!!` below.
                 val allRecords = resultTask.await()
                if (throwable != null){
                    data.postError(StateData.Response<List<SaleReceiptRecord>>(
                        context.getString(R.string.status_error_internal_title),
                        context.getString(R.string.status_error_internal_message),
                        NortatraConfig.STATUS_CODE_EXCEPTION
                    ).setThrowable(throwable!!))
                    return@launch
                }
                data.postSuccess(
                    StateData.Response(allRecords!!)
                )
            }
        }
    }

}
