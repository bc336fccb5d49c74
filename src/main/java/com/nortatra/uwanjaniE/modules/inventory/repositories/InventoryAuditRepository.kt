/*
 * Submits an inventory audit and loads the data an audit works from, reporting each stage as a
 * StateData state posted to mData. get builds a CustomerLoadHandler that sends a GET with user,
 * location and caller parameters. On success that handler replaces the current user and its
 * routes, the stored customers, and the InventoryHelper catalog, categories, conditions and
 * statuses, all from one InventoryData response. post builds an AuditStockHandler that copies each
 * stock item's totalItems into its counts, serialises the list as JSON under "Stock" and posts it.
 * Both handlers check the network first and, when it is off, post an error state without sending a
 * request.
 */
package com.nortatra.uwanjaniE.modules.inventory.repositories

import android.content.Context
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCategory
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStockStatus
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

/**
 * context, currentUser, mData, state, defaultScope and the dispatchers are not declared in this
 * class, so both inner handlers use the ones it inherits.
 */
class InventoryAuditRepository( c: Context) : InventoryStockRepository( c ) {

    /**
     * Inner so it can reach the repository's user, scope and live data. It changes both the
     * caller's params map and the stock objects it is given, rather than working on copies.
     */
    protected inner class AuditStockHandler( val stock: List<ProductInventoryStock>, val params: HashMap<String, String> ) : SabianRepository.IDataSource {

        /**
         * Runs before serialisation so the JSON carries the audited counts. Example: an item with
         * totalItems 12 leaves with currentStock 12 and confirmedStock 12. A null conditionList
         * becomes an empty conditions array.
         */
        fun prepareParams() {
            stock.forEach {
                it.currentStock = it.totalItems

                it.confirmedStock = it.totalItems

                it.conditions = it.conditionList?.toTypedArray() ?: arrayOf()
            }

            //Add User Information
            val userParams = HashMap<String, String>()
            userParams["UserID"] = currentUser?.UserID.toString()
            userParams["CompanyID"] = currentUser?.companyID.toString()

            // putAll overwrites any UserID or CompanyID the caller had already placed in params.
            this.params.putAll(userParams)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn( context )) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            // Preparation and Gson serialisation run on the IO dispatcher; the returned job is
            // kept so the request can wait for it.
            val job = defaultScope.launch( ioDispatcher) {
                prepareParams()

                // Serialised after prepareParams so the updated counts and conditions arrays are
                // in the payload.
                params["Stock"] = SabianUtilities.GetStandardGson().toJson( stock )
            }

            defaultScope.launch( defaultDispatcher ) {
                // Waiting here ensures params already holds UserID, CompanyID and Stock when
                // setParams copies them into the request.
                job.join()

                val handler = SabianOnlineHandler(context, "https://inventory-api.example/api/v1/enterprise/inventory?action=audit", object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        // Posts creating rather than loading, which separates a submission in
                        // progress from a data load.
                        mData.postValue(state.creating())
                    }

                    //Handle the response
                    override fun onSuccessLoad(response: String?) {
                        try {
                            // A response that Gson cannot read as a Boolean, or a false one,
                            // throws here and is reported through the catch below.
                            val status = SabianUtilities.GetStandardGson().fromJson(response, Boolean::class.java)
                            // A null or empty body also parses to null here and is treated as a
                            // rejection.
                            if (status != true) throw IllegalStateException("Submission was not accepted")

                            val inventoryData = InventoryData()
                            // The created state returns the submitted stock objects as modified by
                            // prepareParams, not data read back from the server.
                            inventoryData.stock = stock.toTypedArray()

                            mData.postValue(state.created(StateData.Response(inventoryData)))

                        } catch (e: Exception) {
                            val title = "Internal Error"
                            val message =
                                "We've encountered an error completing your request.Please try again"

                            // The exception is kept in the response, and the status code marks it
                            // as an exception and not a server error.
                            mData.postValue(state.error(StateData.Response<InventoryData>(title, message, e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))

                            SabianUtilities.WriteLog("Response text $response")
                            SabianUtilities.WriteLog("Exception error ${e.message}")
                            e.printStackTrace()
                        }

                    }

                    // Uses the server's title and message when present, otherwise fixed fallbacks,
                    // and always passes the status code through.
                    override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                        mData.postValue(
                            state.error(
                                StateData.Response(
                                    title ?: "Error",
                                    errorResponse ?: "Could not submit. Please try again",
                                    statusCode
                                )
                            )
                        )

                    }

                }).setParams(params)

                // Sent as a POST with the prepared params.
                handler.post()
            }
        }

        /**
         * No request is attempted; observers get the no-response status code.
         */
        override fun loadOffline() {
            mData.postValue(state.error(StateData.Response("No Internet Connection", "Please connect to the internet and try again", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

    }

    /**
     * Unlike the audit handler, this one leaves the caller's map unchanged and builds a new one
     * for the request.
     */
    protected inner class CustomerLoadHandler( private val params: HashMap<String, String>) : SabianRepository.IDataSource {

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn( context )) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOffline() {
            // The offline texts come from string resources, so they follow the app's locale.
            val title = context.getString(R.string.status_error_no_internet_title)
            val message = context.getString(R.string.status_error_no_internet_message)

            mData.postValue(state.error(StateData.Response(title, message, NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

        private fun initParams(): HashMap<String, String> {
            //Initialize customer parameters in params
            val customerParams = HashMap<String, String>()
            // A missing user gives empty strings here instead of the text "null".
            customerParams["UserID"] = currentUser?.UserID?.toString() ?: ""
            customerParams["CompanyID"] = currentUser?.companyID?.toString() ?: ""

            //Add location to the request
            val coordinates = NortatraLocationHelper.getCurrentCoordinates(context.applicationContext )
            // Location is optional: when no coordinates are available, the Longitude and Latitude
            // keys are left out entirely.
            if (coordinates != null) {
                customerParams["Longitude"] = coordinates["longitude"].toString()
                customerParams["Latitude"] = coordinates["latitude"].toString()
            }

            //initialize the params to send
            customerParams.putAll( params )

            // Caller params were merged last, so any caller key with the same name, such as UserID
            // or Longitude, overrides the value set above.
            return customerParams
        }

        override fun loadOnline() {
            val customerParams = initParams()

            // Same endpoint as the audit submission, but read with a GET in handler.get below.
            val handler = SabianOnlineHandler(context, "https://inventory-api.example/api/v1/enterprise/inventory?action=audit", object : SabianOnlineHandler.OnRequestListener {
                //Mark the data as loading
                override fun onBeforeLoad() {
                    mData.postValue(state.loading())
                }

                //loads the inventory catalog, stock and associated
                override fun onSuccessLoad(response: String?) {
                    try {
                        // Any parse failure, or a later failure while storing, jumps to the catch
                        // and posts an error state.
                        val inventoryResponse =
                            SabianUtilities.GetStandardGson().fromJson(response, InventoryData::class.java)

                        //Initialize the helpers
                        SalesHelper.init(context)
                        // The helpers are initialised with the context before their shared fields
                        // are assigned below.
                        InventoryHelper.init(context)
                        NortatraHelper.init(context)
                        UwanjaniHelper.init(context)

                        //set the default currency
                        SalesHelper.currency = inventoryResponse.currency

                        //Replace the user's routes with those from the response
                        currentUser = inventoryResponse.user

                        // The response's user replaces the current one; its old routes are cleared
                        // before the response's routes are set on it.
                        currentUser?.clearRoutes()

                        currentUser?.routes = inventoryResponse.routes

                        // A failure to persist routes is only logged; the rest of the load
                        // continues.
                        try {
                            //store the new value of the companyRoutes
                            currentUser?.storeRoutes()
                        } catch (e: Exception) {
                            SabianUtilities.WriteLog("Could not store routes ${e.message}")
                            e.printStackTrace()
                        }

                        //set the user in NortatraHelper
                        NortatraHelper.setCurrentUser(currentUser)

                        //store the customers
                        val customers = inventoryResponse.customers?.toArrayList() ?: ArrayList()
                        // clearAllFirst replaces every stored customer, so a response without
                        // customers leaves the store empty.
                        CustomerManager(context, currentUser).storeAll(customers, clearAllFirst = true)


                        //set the inventory catalog
                        InventoryHelper.catalog = ArrayList()
                        // Each lookup list is reset to empty before its section is read, so a
                        // missing section leaves an empty list rather than the previous values.
                        if (inventoryResponse.inventory != null) {
                            val catalog = ArrayList<ProductInventoryCatalog>()
                            //add the additional items
                            catalog.addAll(inventoryResponse.inventory!!.toList())

                            InventoryHelper.catalog = catalog
                            SabianUtilities.WriteLog("Ang The inventory catalog has been set ${catalog.size}")
                        } else {
                            SabianUtilities.WriteLog("Ang No inventory catalog has been set")
                        }

                        //Set the inventory catalog categories
                        InventoryHelper.categories = ArrayList()
                        if (inventoryResponse.categories != null) {
                            val categories = ArrayList<ProductInventoryCategory>()
                            categories.addAll(inventoryResponse.categories!!.toList())

                            InventoryHelper.categories = categories
                            SabianUtilities.WriteLog("Ang The inventory categories have been set ${categories.size}")
                        } else {
                            SabianUtilities.WriteLog("Ang No inventory categories have been set")
                        }

                        //Set the inventory catalog conditions
                        InventoryHelper.conditions = ArrayList()
                        if (inventoryResponse.conditions != null) {
                            val conditions = ArrayList<ProductInventoryCondition>()
                            conditions.addAll(inventoryResponse.conditions!!.toList())

                            InventoryHelper.conditions = conditions
                            SabianUtilities.WriteLog("Ang The inventory conditions have been set ${conditions.size}")
                        } else {
                            SabianUtilities.WriteLog("Ang No inventory conditions have been set")
                        }

                        //Set the inventory catalog statuses
                        InventoryHelper.statuses = ArrayList()
                        // Same pattern for stock statuses: copied into a fresh list when present,
                        // otherwise left empty.
                        if (inventoryResponse.stockStatuses != null) {
                            val statuses = ArrayList<ProductInventoryStockStatus>()
                            statuses.addAll(inventoryResponse.stockStatuses!!.toList())

                            InventoryHelper.statuses = statuses
                            SabianUtilities.WriteLog("Ang The inventory statuses have been set ${statuses.size}")
                        } else {
                            SabianUtilities.WriteLog("Ang No inventory statuses have been set")
                        }

                        // Success is posted only after every store above has completed. If one
                        // throws first, the assignments already made stay in place.
                        mData.postValue(state.success(StateData.Response(inventoryResponse)))
                    } catch (e: Exception) {
                        // The throwable is attached so observers can inspect the cause alongside
                        // the status code.
                        mData.postValue(
                            state.error(
                                StateData.Response<InventoryData>( "Error loading data", "We've encountered a problem loading the stock items", NortatraConfig.STATUS_CODE_EXCEPTION)
                                    .setThrowable(e)
                            )
                        )

                        //Handle exception information
                        SabianUtilities.WriteLog("The error exception is ${e.message}")
                        SabianUtilities.WriteLog("The server response is $response")

                        e.printStackTrace()
                    }
                }

                //Inform of a receive error
                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                    // These locals shadow the parameters; resource strings fill in when the server
                    // sends none.
                    val title = title ?: context.getString(R.string.status_error_unknown_title)
                    val message = errorResponse ?: context.getString(R.string.status_error_unknown_message)

                    mData.postValue(state.error(StateData.Response(title, message, statusCode)))
                }
            })
                .setParams(customerParams)

            //Make get request
            handler.get()
        }

    }

    /**
     * Loads the audit data; the caller's params are merged into the request after the user and
     * location values.
     */
    fun get( params: HashMap<String, String> ) {
        val customerHandler = CustomerLoadHandler(params)

        customerHandler.load(context)
    }

    /**
     * Submits the stock; the caller's list items and params map are changed during submission.
     */
    override fun post( stock: List<ProductInventoryStock>, params: HashMap<String, String> ) {
        val auditHandler = AuditStockHandler(stock, params)

        auditHandler.load( context )
    }
}
