/*
 * Loads and submits stock returns for a vendor outlet, choosing a server path or a local database
 * path depending on whether the device is online, and reports every stage through one shared
 * StateLiveData. get runs a Loader that fetches the return data, caches its stock and category
 * lists locally when online, and rebuilds a similar record from those local tables when offline.
 * post runs a Handler that sends the returned stock to the server or, offline, stores the record
 * and queues it as an offline action inside one database transaction. After a submission is
 * handled, stock-update and sale events are fired so that sellable returned items are added back
 * to stock. Parsing and database work run on ioDispatcher, and results are posted from
 * defaultDispatcher.
 */
package com.nortatra.uwanjaniE.modules.vendors.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.managers.CategoryTypeManager
import com.nortatra.uwanjani.operations.managers.MediaDataManager
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionSaleObservable
import com.nortatra.uwanjaniE.modules.sales.observables.ProductStockUpdateObservable
import com.nortatra.uwanjaniE.modules.sales.observables.SaleEventPayload
import com.nortatra.uwanjaniE.modules.sales.observers.ProductStockUpdateObserver
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdatePayload
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdatePayloadItem
import com.nortatra.uwanjaniE.modules.sales.structures.ProductStockUpdateType
import com.nortatra.uwanjaniE.modules.sales.structures.sales.SaleRecord
import com.nortatra.uwanjaniE.modules.vendors.observers.VendorStockUpdateObserver
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorReturnRecord
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorReturnSaleRecord
import com.nortatra.uwanjaniE.modules.warehouse.structures.WarehouseSalesReturnData
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockReturn
import com.nortatra.uwanjaniE.utilities.ProductStockManager
import java.lang.reflect.Type
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

/**
 * The default managers are built from the same context. Callers may pass their own instances
 * instead. Only Loader uses these three managers directly.
 */
open class VendorStockReturnRepository(
    context: Context,
    val stockManager: ProductStockManager = ProductStockManager(context),
    val categoryManager: CategoryTypeManager = CategoryTypeManager(context),
    val warehouseManager: SalesWarehouseManager = SalesWarehouseManager(context, null)
) : SabianRepository(context) {

    /**
     * Both get and post post their states to this single LiveData. Loads and submissions that
     * overlap therefore share one stream, and observers must tell them apart by state type:
     * loading/success for get, creating/created for post. state builds those state objects.
     */
    val data = StateLiveData<VendorReturnRecord>()
    val state = StateData<VendorReturnRecord>()

    /**
     * Returns nothing. The record or error arrives later through data.
     */
    fun get(vendor: Vendor, params: HashMap<String, String>) {
        Loader(vendor, params).load(context)
    }

    /**
     * Returns nothing. The result arrives through data as creating, then created or error. actions
     * are registered on the online request only and are ignored offline.
     */
    fun post(
        vendor: Vendor,
        stock: ArrayList<ProductStockReturn>,
        params: HashMap<String, String>,
        actions: HashMap<String, IResponseAction>? = null
    ) {
        Handler(vendor, params, stock, actions).load(context)
    }

    /**
     * Builds the query once at construction and then reads the return data from the server or from
     * the local tables.
     */
    protected inner class Loader(
        val vendor: Vendor,
        extraParams: HashMap<String, String>
    ) : SabianRepository.IDataSource {

        private val params = HashMap<String, String>()

        /**
         * extraParams are added last, so a caller key such as "action" or "SalesID" replaces the
         * default value. A null currentUser leaves the text "null" in UserID and CompanyID.
         */
        init {
            params["UserID"] = "${currentUser?.UserID}"
            params["CompanyID"] = "${currentUser?.companyID}"
            params["SalesID"] = "${vendor.OutletID}"
            params["action"] = "returns"

            params.putAll(extraParams)
        }

        override fun load(context: Context) {
            // The path is chosen once per load call. There is no fallback to the offline path if
            // the online request fails.
            if (isOnline()) {
                loadOnline()
            } else {
                loadOffline()
            }
        }


        override fun loadOnline() {
            // A GET request to the outlet's sales endpoint, with params sent as the query.
            val onlineRepo = SabianOnlineHandler(
                context,
                "https://api.example/uwanjani/api/v1/enterprise/sales/${vendor.OutletID}",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(state.loading())
                    }

                    // Parsing and syncing run on ioDispatcher and return a two-slot array of
                    // [record, exception]. The posting coroutine then reads the exception slot to
                    // pick an error or success state without rethrowing.
                    override fun onSuccessLoad(response: String?) {
                        val promise = defaultScope.async(ioDispatcher) {
                            var result: VendorReturnRecord? = null
                            var exception: Exception? = null

                            try {
                                result = SabianUtilities.GetStandardGson().fromJson(
                                    response,
                                    VendorReturnRecord::class.java
                                )

                                // Syncing inside the same try means a local storage failure is
                                // reported as an internal error, even though the JSON itself
                                // parsed.
                                sync(result)

                            } catch (ex: Exception) {
                                exception = ex
                            }
                            arrayOf(result, exception)
                        }

                        defaultScope.launch(defaultDispatcher) {
                            val results = promise.await()
                            val exception = results.get(1) as? Exception

                            // Exceptions are reported with the generic internal-error strings plus
                            // the exception and STATUS_CODE_EXCEPTION. Server failures instead
                            // arrive through onErrorLoad with the server's own title and status
                            // code.
                            if (exception != null) {
                                data.postValue(
                                    state.error(
                                        StateData.Response<VendorReturnRecord>(
                                            context.getString(R.string.status_error_internal_title),
                                            context.getString(R.string.status_error_internal_message),
                                            exception
                                        ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                    )
                                )
                            } else {
                                data.postValue(
                                    state.success(
                                        StateData.Response(
                                            results[0] as VendorReturnRecord
                                        )
                                    )
                                )
                            }

                        }
                    }

                    // A server or transport error is passed through as-is. Only data is updated,
                    // and nothing is written locally.
                    override fun onErrorLoad(
                        title: String,
                        errorResponse: String,
                        statusCode: Int
                    ) {
                        data.postValue(
                            state.error(
                                StateData.Response(
                                    title,
                                    errorResponse,
                                    statusCode
                                )
                            )
                        )
                    }

                }).setParams(params)

            onlineRepo.get()
        }

        /**
         * Caches the server's data so that loadOffline can rebuild the record later. A null array
         * becomes an empty list, so storeAll and storeCategories always receive a list.
         */
        private fun sync(data: VendorReturnRecord) {
            data.currentStockReturns?.forEach { psr -> psr.sku?.getPriceFor(vendor) }
            val records: WarehouseSalesReturnData = WarehouseSalesReturnData()

            // Stock is stored under the "customer" type and the outlet ID. These are the same key
            // pair that loadOffline passes to getAll.
            stockManager.storeAll(
                data.currentStockReturns?.toList() ?: listOf(),
                "customer", vendor.OutletID, true
            )
            // Sale, stock and return categories are all cached, but loadOffline reads back only
            // the return categories.
            categoryManager.storeCategories(data.saleTypes?.toList() ?: listOf())
            categoryManager.storeCategories(data.stockTypes?.toList() ?: listOf())
            categoryManager.storeCategories(data.returnTypes?.toList() ?: listOf())
        }

        /**
         * Unlike the online path, no onBeforeLoad exists here, so the loading state is posted
         * directly before the background work starts.
         */
        override fun loadOffline() {
            data.postValue(state.loading())

            val promise = defaultScope.async(ioDispatcher) {
                var result: VendorReturnRecord? = null
                var exception: Exception? = null

                try {
                    result = VendorReturnRecord()
                    // The warehouse manager receives the repository's current user before it is
                    // queried.
                    warehouseManager.currentUser = currentUser
                    val wareHouses = warehouseManager.getAll(true, false)

                    val currentStockReturns = ArrayList<ProductStockReturn>();
                    // Each cached ProductStock row is wrapped as a ProductStockReturn, so the
                    // offline record carries the same element type as the server response.
                    stockManager.getAll("customer", vendor.OutletID)
                        .forEach { psr: ProductStock -> currentStockReturns.add(ProductStockReturn(psr)) }

                    val returnTypes = categoryManager.getCategories(
                        ProductReturnType.CATEGORY_TYPE,
                        ProductReturnType::class.java
                    )

                    // The offline record fills only currentStockReturns, returnTypes and
                    // wareHouses. Sale and stock types, and any other server fields, stay at their
                    // defaults.
                    result.currentStockReturns = currentStockReturns.toTypedArray()
                    result.currentStockReturns?.forEach { psr -> psr.sku?.getPriceFor(vendor) }

                    result.returnTypes = returnTypes.toTypedArray()
                    result.wareHouses = wareHouses.toTypedArray()

                } catch (ex: Exception) {
                    exception = ex
                }
                arrayOf(result, exception)
            }

            // The same result handling as the online path. In addition, the exception is printed
            // and written to the log.
            defaultScope.launch(defaultDispatcher) {
                val results = promise.await()
                val exception = results.get(1) as? Exception

                if (exception != null) {
                    data.postValue(
                        state.error(
                            StateData.Response<VendorReturnRecord>(
                                context.getString(R.string.status_error_internal_title),
                                context.getString(R.string.status_error_internal_message),
                                exception
                            ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                        )
                    )
                    exception.printStackTrace()
                    SabianUtilities.WriteLog("Error ${exception.message}")
                } else {
                    data.postValue(
                        state.success(
                            StateData.Response(
                                results[0] as VendorReturnRecord
                            )
                        )
                    )
                }
            }
        }

    }

    /**
     * Submits one return: the vendor, the extra form params, the returned stock lines and optional
     * response actions for the online request.
     */
    protected inner class Handler(
        private val vendor: Vendor,
        extraParams: HashMap<String, String>,
        val stock: ArrayList<ProductStockReturn>,
        actions: HashMap<String, IResponseAction>? = null
    ) : SabianRepository.IDataSource {

        private var mediaManager: MediaDataManager? = null
        private var offlineManager: OfflineActionManager? = null
        var onlineRepo: SabianOnlineHandler? = null
        val params = HashMap<String, String>()
        private lateinit var stockEvent: ProductStockUpdateObservable
        private lateinit var saleEvent: ESalesActionSaleObservable
        /**
         * These actions are registered only on the online request. They also feed the actions
         * attached to an online error state.
         */
        val onlineActions: HashMap<String, IResponseAction>? = actions

        /**
         * Defaults are set first and extraParams are added last, so caller keys override them. The
         * event listeners are set up here, which means any Handler that submits can fire events.
         */
        init {
            params["SalesID"] = "${vendor.OutletID}"
            params["UserID"] = "${currentUser?.UserID}"
            params["CompanyID"] = "${currentUser?.companyID}"
            params["action"] = "customerReturn"

            params.putAll(extraParams)

            initStockEventListeners()
        }

        /**
         * Each Handler gets a fresh stock observable with the two observers attached in this
         * order. The sale observable is shared and comes from ESalesActionHelpers after init().
         */
        private fun initStockEventListeners(){
            stockEvent = ProductStockUpdateObservable()
            stockEvent.addObserver(ProductStockUpdateObserver());
            stockEvent.addObserver(VendorStockUpdateObserver())

            ESalesActionHelpers.init();
            saleEvent = ESalesActionHelpers.getActionSaleObservable()
        }


        override fun load(context: Context) {
            if (isOnline()) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        /**
         * Posts creating, serialises the stock, and then posts the request. A successful response
         * is synced locally before created is posted.
         */
        override fun loadOnline() {

            data.postValue(state.creating())

            // The stock is serialised to JSON into params on ioDispatcher. The coroutine below
            // joins this job first, so "Stock" is present before setParams copies the map.
            val syncJob = defaultScope.launch(ioDispatcher) {
                params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
            }

            defaultScope.launch(defaultDispatcher) {
                syncJob.join()

                onlineRepo = SabianOnlineHandler(
                    context,
                    "https://api.example/uwanjani/api/v1/enterprise/sales",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {
                        }

                        // A syncData failure is swallowed here and the result becomes null. The
                        // awaiting coroutine then posts created with a record holding only the
                        // submitted stock, so the caller still sees success.
                        override fun onSuccessLoad(response: String?) {
                            val resources = defaultScope.async(ioDispatcher) {
                                var record: VendorReturnRecord? = null
                                try {
                                    record = syncData(response ?: "")
                                } catch (e: Exception) {
                                    // A failed sync falls back to a record holding the submitted stock
                                }
                                record
                            }

                            defaultScope.launch(defaultDispatcher) {
                                val record = resources.await() ?: VendorReturnRecord().apply {
                                    currentStockReturns = stock.toTypedArray()
                                }

                                data.postValue(state.created(
                                    StateData.Response(
                                        data = record
                                    )
                                ))
                            }
                        }

                        // The error state carries any response actions the handler loaded, so
                        // callers can offer them to the user.
                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            data.postValue(state.error(
                                StateData.Response<VendorReturnRecord>(
                                    title = title,
                                    message = errorResponse,
                                    code = statusCode
                                ).setActions(onlineRepo?.getLoadedResponseActions())
                            ))
                        }
                    }
                ).setParams(params)
                // Actions must be registered before post() so the handler can use them for this
                // response.
                onlineActions?.let { actions -> onlineRepo?.registerResponseActions(actions) }
                onlineRepo?.post()
            }
        }

        /**
         * Parses the server's reply into a record. If parsing throws, the record is filled from
         * the submitted params instead. Either way the stock and sale events fire with the
         * submitted stock, not with stock from the reply.
         */
        private fun syncData(response: String): VendorReturnRecord {
            var record = VendorReturnRecord()
            var result = false
            try {
                val typeMap: HashMap<Type, Any> = HashMap()
                typeMap[Long::class.java] = TypeAdapters.LongTypeAdapter()
                val typeAdapters = HashMap<Type, Any>()
                typeAdapters.putAll(typeMap)
                typeAdapters[Long::class.java] = TypeAdapters.LongTypeAdapter()

                // Gson uses the library's LongTypeAdapter for Long fields.
                record = SabianUtilities.GetStandardGson(typeAdapters)
                    .fromJson(response, VendorReturnRecord::class.java)

                result = true
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // Only a parsing exception triggers the fallback. A reply that parses to a record
            // keeps the server's fields untouched.
            if(!result) buildRecordFromParams(record)

            triggerEvent(record, stock)
            return record
        }


        override fun loadOffline() {
            data.postValue(state.creating())

            // storeOffline runs on ioDispatcher and returns the same [record, exception] pair as
            // the loaders.
            val promise = defaultScope.async(ioDispatcher) {
                var data: VendorReturnRecord? = null
                var exception: Exception? = null

                try {
                    data = storeOffline()
                } catch (ex: Exception) {
                    exception = ex
                }
                arrayOf(data, exception)
            }


            defaultScope.launch(defaultDispatcher) {
                val result = promise.await()
                val exception = result.get(1) as? Exception

                // Both outcomes are flagged offline so observers can tell the return was queued
                // rather than sent.
                if (exception != null) {
                    exception.printStackTrace()
                    data.postValue(
                        state.error(
                            StateData.Response<VendorReturnRecord>(
                                context.getString(R.string.status_error_internal_title),
                                context.getString(R.string.status_error_internal_message),
                                exception
                            ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                .setIsOffline(true)
                        )
                    )
                } else {
                    data.postValue(
                        state.created(
                            StateData.Response(
                                data = result[0] as VendorReturnRecord
                            ).setIsOffline(true)
                        )
                    )
                }
            }
        }

        /**
         * Stores the return locally as one atomic unit: media, the offline action and the stock
         * and sale events all share the transaction on sql. Either all of them commit or all of
         * them roll back.
         */
        private fun storeOffline(): VendorReturnRecord {
            val sql = NortatraDatabase.getInstance(context).writableDatabase

            // The managers are created on the same sql handle before the transaction begins, so
            // their writes join it.
            initOfflineUtils(sql)

            sql.beginTransaction()
            var error: Exception? = null
            var record: VendorReturnRecord? = null

            try {
                record = VendorReturnRecord()
                buildRecordFromParams(record)

                // Each non-empty signature is stored as media, and the field is replaced by the
                // stored item's ID as text. Empty signatures are left as they are.
                record?.let { rec ->
                    if (!SabianUtilities.IsStringEmpty(rec.signature)) {
                        rec.signature = mediaManager!!.store(
                            "vendorSignature", rec.signature
                        ).getID()
                            .toString()
                    }

                    if (!SabianUtilities.IsStringEmpty(rec.customerSignature)) {
                        rec.customerSignature = mediaManager!!.store(
                            "vendorCustomerSignature", rec.customerSignature
                        ).getID()
                            .toString()
                    }
                    rec.isOffline = true

                    // The record is queued as a "salesReturn" action for this vendor, with
                    // isOffline already set.
                    offlineManager!!.addOfflineAction(
                        "salesReturn",
                        vendor,
                        rec
                    )

                    // Passing sql keeps the event observers' writes inside this transaction.
                    triggerEvent(rec, stock, sql)
                }

                // This is reached only if every step succeeded. When an exception skips it,
                // endTransaction in finally rolls all changes back.
                sql.setTransactionSuccessful()
            } catch (ex: Exception) {
                error = ex
            } finally {
                sql.endTransaction()
            }

            // The error is rethrown only after the transaction is closed, so the database is never
            // left mid-transaction. loadOffline then posts it as an offline error.
            if (error != null) throw error
            return record!!
        }

        private fun initOfflineUtils(sql: SQLiteDatabase) {
            offlineManager = OfflineActionManager(context, sql, currentUser)
            mediaManager = MediaDataManager(context, sql)
        }

        /**
         * Fires a stock update and a sale event for one return. When sql is omitted, the
         * database's writable handle is used outside any explicit transaction.
         */
        private fun triggerEvent(
            record: VendorReturnRecord,
            recordItems: List<ProductStockReturn>,
            sql: SQLiteDatabase = NortatraDatabase.getInstance(context).writableDatabase
        ) {
            // Each line adds back only the amounts of its sellable return types. For example,
            // types of 2 (not sellable), 3 and 1 (both sellable) add 4 units.
            val stockUpdates = recordItems.map { item ->
                val amount = item.returnTypes.filter { type -> type.canBeSold }
                    .sumOf { type -> type.amount }

                return@map ProductStockUpdatePayloadItem(
                    item as ProductStock,
                    amount,
                    ProductStockUpdateType.ADD
                )
            }

            // The update is attributed to the current user, or to ID 0 if there is none. A return
            // that belongs to a warehouse is attributed to its warehouseID with type "warehouse".
            var staffID: Long = currentUser?.UserID ?: 0
            var staffType = "user"

            if (record.belongsToWarehouse()) {
                staffID = record.warehouseID
                staffType = "warehouse"
            }

            stockEvent.trigger(
                ProductStockUpdatePayload(
                    context,
                    staffID,
                    staffType,
                    "order",
                    record,
                    stockUpdates,
                    sql
                )
            )


            // The sale event receives a sale-record view of the return that is built with the app
            // settings, on the same sql handle as the stock event.
            val settings = UwanjaniSettings.getSettings(context)
            val saleRecord = VendorReturnSaleRecord(
                record,
                settings
            )

            saleEvent.trigger(
                SaleEventPayload(
                    context = context,
                    record = saleRecord as SaleRecord,
                    sql = sql
                )
            )
        }

        /**
         * Fills a record from the submitted params and the vendor. Missing or unparsable numbers
         * fall back to defaults: for example, a WarehouseID of "abc" becomes 0.
         */
        private fun buildRecordFromParams(record: VendorReturnRecord) {
            record.userID = currentUser?.UserID ?: 0
            record.warehouseID = params["WarehouseID"]?.toLongOrNull() ?: 0

            // "SalesSignature" fills signature, and "Signature" fills customerSignature.
            record.signature = params["SalesSignature"]
            record.customerSignature = params["Signature"]

            record.receivedAmount = params["receivedAmount"]?.toDoubleOrNull() ?: 0.0
            record.expectedAmount = params["expectedAmount"]?.toDoubleOrNull() ?: 0.0
            record.remarks = params["Remarks"] ?: ""
            record.dateCreated = params["Date"]
            // The RegionID default is -1, unlike the other numeric fields, which default to 0.
            record.regionID = params["RegionID"]?.toLongOrNull() ?: -1
            record.customerID = vendor.OutletID

            // The record always carries the stock exactly as submitted to post.
            record?.currentStockReturns = stock.toTypedArray()
        }
    }

}
