/*
 * Exposes one StateLiveData that both fetching and issuing report through: first loading or
 * creating, then success, created or error. get builds a Loader and post a Handler; each picks its
 * online or offline path by connectivity when load is called. A fetched record is saved by sync
 * into the stock and category stores, and the offline fetch rebuilds a record from those stores
 * plus the local warehouses. Background results reach the live data through postLoaded, which
 * turns any exception into an internal error state.
 */
package com.nortatra.uwanjaniE.modules.vendors.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.managers.CategoryTypeManager
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.operations.managers.warehouse.SalesWarehouseManager
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.structures.VendorIssueRecord
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.ProductStockType
import com.nortatra.uwanjaniE.utilities.ProductStockManager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

/**
 * Fetches a vendor's stock and the lookups for issuing to it, and submits stock issued to the
 * vendor. Fetching falls back to the local database when offline; issuing needs a connection.
 */
open class VendorStockRepository(
    context: Context,
    val stockManager: ProductStockManager = ProductStockManager(context),
    val categoryManager: CategoryTypeManager = CategoryTypeManager(context),
    val warehouseManager: SalesWarehouseManager = SalesWarehouseManager(context, null)
) : SabianRepository(context) {

    /**
     * The single channel observers read; every path posts to it with postValue, so it can be fed
     * from background threads.
     */
    private val data = StateLiveData<VendorIssueRecord>()
    /**
     * Every posted state is made through this one StateData, shared by fetches and issues.
     */
    private val state = StateData<VendorIssueRecord>()

    fun getData(): StateLiveData<VendorIssueRecord> = data

    fun get(vendor: Vendor, params: HashMap<String, String>) {
        Loader(vendor, params).load(context)
    }

    fun post(
        vendor: Vendor,
        stock: ArrayList<ProductStockIssue>,
        params: HashMap<String, String>,
        actions: HashMap<String, IResponseAction>? = null
    ) {
        // actions, when given, are registered on the request before it is posted.
        Handler(vendor, params, stock, actions).load(context)
    }

    /**
     * Awaits the deferred on the default dispatcher; a parse or database exception thrown inside
     * async surfaces at await and is posted as an error with the internal error texts and the
     * exception status code.
     */
    private fun postLoaded(promise: Deferred<VendorIssueRecord>) {
        defaultScope.launch(defaultDispatcher) {
            try {
                data.postValue(state.success(StateData.Response(promise.await())))
            } catch (exception: Exception) {
                data.postValue(
                    state.error(
                        StateData.Response<VendorIssueRecord>(
                            context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_internal_message),
                            exception
                        ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                    )
                )
            }
        }
    }

    /**
     * Loader and Handler send the same user, company and vendor with their own action.
     */
    protected abstract inner class Source(val vendor: Vendor, action: String, extraParams: HashMap<String, String>) : SabianRepository.IDataSource {

        /**
         * Extra params are put last, so a caller's key overrides UserID, CompanyID, SalesID or
         * action; with no current user the IDs are sent as the text "null".
         */
        protected val params = HashMap<String, String>()

        init {
            params["UserID"] = "${currentUser?.UserID}"
            params["CompanyID"] = "${currentUser?.companyID}"
            params["SalesID"] = "${vendor.OutletID}"
            params["action"] = action
            params.putAll(extraParams)
        }

        override fun load(context: Context) {
            if (isOnline()) loadOnline() else loadOffline()
        }
    }

    protected inner class Loader(vendor: Vendor, extraParams: HashMap<String, String>) : Source(vendor, "issues", extraParams) {

        /**
         * Requests the vendor's record with its OutletID in the path; parsing and storing run on
         * the IO dispatcher, then postLoaded posts the result.
         */
        override fun loadOnline() {
            SabianOnlineHandler(
                context,
                "https://api.example/uwanjani/api/v1/enterprise/sales/${vendor.OutletID}",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        // Loading is posted just before the request goes out.
                        data.postValue(state.loading())
                    }

                    override fun onSuccessLoad(response: String?) {
                        val promise = defaultScope.async(ioDispatcher) {
                            // Parsing happens inside async, so malformed JSON fails the deferred
                            // and shows as the internal error, not through onErrorLoad.
                            val record = SabianUtilities.GetStandardGson().fromJson(response, VendorIssueRecord::class.java)
                            sync(record)
                            record
                        }
                        postLoaded(promise)
                    }

                    override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                        // Server errors keep their own title, message and status code.
                        data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                    }
                }).setParams(params).get()
        }

        /**
         * Keeps the vendor's stock and the lookups, so loadOffline can rebuild the record.
         */
        private fun sync(record: VendorIssueRecord) {
            // getPriceFor is called with this vendor on each issue's SKU before storing; its
            // result is discarded.
            record.issues?.forEach { it.sku?.getPriceFor(vendor) }
            // Stored as customer-owned stock under the vendor's OutletID, the same keys
            // loadOffline reads with; a missing issues array stores an empty list.
            stockManager.storeAll(record.issues?.toList() ?: listOf(), ProductStock.OWNER_TYPE_CUSTOMER, vendor.OutletID, true)
            categoryManager.storeCategories(record.saleTypes?.toList() ?: listOf())
            categoryManager.storeCategories(record.stockTypes?.toList() ?: listOf())
        }

        override fun loadOffline() {
            // Loading is posted at once, before the database reads start.
            data.postValue(state.loading())
            val promise = defaultScope.async(ioDispatcher) {
                // Gives the warehouse manager the repository's user before it is queried.
                warehouseManager.currentUser = currentUser
                VendorIssueRecord().apply {
                    issues = stockManager.getAll(ProductStock.OWNER_TYPE_CUSTOMER, vendor.OutletID)
                        .map { ProductStockIssue(it).apply { sku?.getPriceFor(vendor) } }.toTypedArray()
                    saleTypes = categoryManager.getCategories(ProductSaleType.CATEGORY_TYPE, ProductSaleType::class.java).toTypedArray()
                    stockTypes = categoryManager.getCategories(ProductStockType.CATEGORY_TYPE, ProductStockType::class.java).toTypedArray()
                    wareHouses = warehouseManager.getAll(true, false).toTypedArray()
                    // Marks the record as rebuilt from local data.
                    isOffline = true
                }
            }
            postLoaded(promise)
        }
    }

    protected inner class Handler(
        vendor: Vendor,
        extraParams: HashMap<String, String>,
        val stock: ArrayList<ProductStockIssue>,
        private val actions: HashMap<String, IResponseAction>? = null
    ) : Source(vendor, "customerIssue", extraParams) {

        /**
         * Kept so the error callback can read the response actions loaded for this request.
         */
        private var onlineRepo: SabianOnlineHandler? = null

        override fun loadOnline() {
            // Creating is posted before the background work starts.
            data.postValue(state.creating())
            defaultScope.launch(defaultDispatcher) {
                // The issued stock goes as one JSON param named Stock, added after the shared
                // params.
                params["Stock"] = SabianUtilities.GetStandardGson().toJson(stock)
                onlineRepo = SabianOnlineHandler(
                    context,
                    "https://api.example/uwanjani/api/v1/enterprise/sales",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {}

                        override fun onSuccessLoad(response: String?) {
                            // A body that is null, empty or unparsable still counts as created:
                            // the record then holds just the stock that was sent.
                            val record = try {
                                SabianUtilities.GetStandardGson().fromJson(response, VendorIssueRecord::class.java)
                            } catch (e: Exception) {
                                null
                            } ?: VendorIssueRecord().apply { issues = stock.toTypedArray() }
                            data.postValue(state.created(StateData.Response(record)))
                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(
                                StateData.Response<VendorIssueRecord>(title, errorResponse, statusCode)
                                    .setActions(onlineRepo?.getLoadedResponseActions())
                            ))
                        }
                    }).setParams(params)
                // Caller actions are registered before post so they apply to this response.
                actions?.let { onlineRepo?.registerResponseActions(it) }
                onlineRepo?.post()
            }
        }

        /**
         * Stock handed to a vendor is confirmed by the server, so it is not queued offline.
         */
        override fun loadOffline() {
            // No request is made and nothing is stored; the offline texts are posted at once.
            data.postValue(state.error(StateData.Response(
                context.getString(R.string.ent_vendor_issue_offline_title),
                context.getString(R.string.ent_vendor_issue_offline_message),
                -1
            )))
        }
    }
}
