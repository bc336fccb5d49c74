/*
 * Loads the inventory of one subject (a factory, warehouse, sales person or generic inventory
 * subject) from the backend and publishes the result through the inherited mData live data. Each
 * public get builds a DataLoader that holds the caller's params and at most one subject, then
 * calls load, which goes online when the network is on. The online path sends the merged params
 * and parses the JSON reply into InventoryData. It copies the catalog, conditions and statuses
 * into InventoryHelper on a background coroutine and posts loading, success or error states.
 */
package com.nortatra.uwanjaniE.modules.inventory.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData.Response
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStockStatus
import kotlinx.coroutines.launch

class SingleInventoryRepository(context: Context):
        InventoryStockRepository(context){

    /**
     * Uses the params-only constructor, so no subject is set and loadOnline always posts the "No
     * subject selected" error.
     */
    fun get(params: HashMap<String, String>) {
        DataLoader(params).load(context)
    }

    fun get(factory: Factory, params: HashMap<String, String>) {
        DataLoader(params, factory).load(context)
    }

    fun get(warehouse: WareHouse, params: HashMap<String, String>) {
        DataLoader(params, warehouse).load(context)
    }

    fun get(salesPerson: SalesPerson, params: HashMap<String, String>) {
        DataLoader(params, salesPerson).load(context)
    }

    fun get(subject: InventorySubject, params: HashMap<String, String>) {
        DataLoader(params, subject).load(context)
    }

    /**
     * Holds one request. Each constructor sets params and at most one subject field. The getters
     * below check the fields in the fixed order factory, warehouse, sales person, inventory
     * subject.
     */
    internal inner class DataLoader: SabianRepository.IDataSource {
        private var params = HashMap<String, String>()
        private var inventorySubject: InventorySubject?=null
        private var factory: Factory?=null
        private var salesPerson: SalesPerson?=null
        private var warehouse: WareHouse?=null

        constructor(params: HashMap<String, String>){
            this.params = params
        }

        constructor(params: HashMap<String, String>, inventorySubject: InventorySubject){
            this.params = params
            this.inventorySubject = inventorySubject
        }

        constructor(params: HashMap<String, String>, factory: Factory){
            this.params = params
            this.factory = factory
        }

        constructor(params: HashMap<String, String>, salesPerson: SalesPerson){
            this.params = params
            this.salesPerson = salesPerson
        }

        constructor(params: HashMap<String, String>, warehouse: WareHouse){
            this.params = params
            this.warehouse = warehouse
        }

        /**
         * Returns the ID used as the last URL segment; a sales person gives its UserID. With no
         * subject it returns -1, which loadOnline treats as no selection, so a subject whose own
         * ID is -1 is rejected the same way.
         */
        private fun getSubjectID(): Long{
            return when {
                factory != null -> {
                    factory!!.ID
                }
                warehouse != null -> {
                    warehouse!!.ID
                }
                salesPerson != null -> {
                    salesPerson!!.UserID
                }
                inventorySubject != null -> {
                    inventorySubject!!.ID
                }
                else -> -1
            }
        }

        /**
         * Sent as UserType. The typed subjects use a fixed enum value, a generic InventorySubject
         * passes its own type, and no subject gives UNKNOWN.
         */
        private fun getUserType(): String{
            return when {
                factory != null -> {
                    InventorySubject.Type.FACTORY.toString()
                }
                warehouse != null -> {
                    InventorySubject.Type.WAREHOUSE.toString()
                }
                salesPerson != null -> {
                    InventorySubject.Type.SALES.toString()
                }
                inventorySubject != null -> {
                    inventorySubject!!.type.toString()
                }
                else -> {
                    InventorySubject.Type.UNKNOWN.toString()
                }
            }
        }

        /**
         * The path is chosen once per request from the current network state, and nothing retries
         * when connectivity changes later.
         */
        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context))
                loadOnline()
            else loadOffline()
        }

        /**
         * Posts error code -1 and leaves InventoryHelper untouched, so lists synced earlier stay
         * as they were.
         */
        override fun loadOffline() {
            mData.postValue(state.error(Response("No internet connection",
            "Please connect to the internet and try again", -1)))
        }

        /**
         * Defaults are written first and the caller's params last, so a caller entry named UserID,
         * CompanyID or UserType replaces the default. Without a current user, both IDs are sent as
         * empty strings.
         */
        private fun getParams(): HashMap<String, String>{
            return HashMap<String, String>().apply {
                put("UserID", currentUser?.UserID?.toString() ?: "")
                put("CompanyID", currentUser?.companyID?.toString() ?: "")
                put("UserType", getUserType())
                putAll(params)
            }
        }

        override fun loadOnline() {
            val postData = getParams()
            // Code -2 is also used for a parse failure below, so the code alone does not tell the
            // two cases apart.
            if(getSubjectID() == -1L){
                mData.postValue(state.error(Response("No subject selected",
                "No subject has been selected. Please select and try again", -2)))
                return
            }
            val url = "https://backend.example/uwanjani/api/v1/enterprise/inventory/${getSubjectID()}"
            val handler = SabianOnlineHandler(context, url, object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    mData.postValue(state.loading())
                }

                override fun onSuccessLoad(response: String?) {
                    try {
                        // A null response makes Gson return null, which then fails the non-null
                        // parameter of sync and is reported through the catch below.
                        val data = SabianUtilities.GetStandardGson()
                            .fromJson(response, InventoryData::class.java)
                        // sync only launches a coroutine, so success is posted before
                        // InventoryHelper is filled, and failures inside sync are not caught here.
                        sync(data)
                        mData.postValue(state.success(Response(data)))
                    } catch (ex: Exception) {
                        mData.postValue(state.error(Response<InventoryData>("Error occurred",
                            "Error occurred while trying to load data. Please try again", -2
                        ).setThrowable(ex)))
                        SabianUtilities.WriteLog("Could not deSerialize data ${ex.message}")
                        ex.printStackTrace()
                    }
                }

                // A null title or body falls back to a generic message, and the status code is
                // passed through unchanged.
                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                    mData.postValue(state.error(Response(title ?: "Error loading data",
                    errorResponse ?: "We've encountered a problem loading the stock items",
                        statusCode)))
                }
            })
            // setParams attaches the merged params and get() starts the request; the callbacks
            // above post every state after this point.
            handler.setParams(postData).get()
        }

        fun sync(data: InventoryData){
            defaultScope.launch(ioDispatcher) {
                InventoryHelper.init(context)
                // Each list is reset to empty before its section is read, so a null section clears
                // the earlier value instead of keeping it. Sections are copied into new lists, so
                // InventoryHelper does not share the parsed object's collections.
                InventoryHelper.catalog = ArrayList()
                data.catalog?.let {
                    val list = it.toList()
                    InventoryHelper.catalog = ArrayList<ProductInventoryCatalog>().apply {
                        addAll(list)
                    }
                    SabianUtilities.WriteLog("The inventory has been set ${it.size}")
                } ?: SabianUtilities.WriteLog("No inventory has been set")
                InventoryHelper.conditions = ArrayList()
                data.conditions?.let {
                    val list = it.toList()
                    InventoryHelper.conditions = ArrayList<ProductInventoryCondition>().apply {
                        addAll(list)
                    }
                    SabianUtilities.WriteLog("Ang The inventory conditions have been set ${it.size}")
                } ?: SabianUtilities.WriteLog("Ang No inventory conditions have been set")
                InventoryHelper.statuses = ArrayList()
                data.stockStatuses?.let {
                    val list = it.toList()
                    InventoryHelper.statuses = ArrayList<ProductInventoryStockStatus>().apply {
                        addAll(list)
                    }
                    SabianUtilities.WriteLog("Ang The inventory statuses have been set ${it.size}")
                } ?: SabianUtilities.WriteLog("Ang No inventory statuses have been set")
            }
        }
    }
}
