/*
 * MainRepository loads an OnlineSyncData bundle either from the server or from the local database,
 * and publishes the result through a StateLiveData as a loading, success or error state. get
 * builds a fresh Loader, which merges the current user's IDs and a refresh flag into the request
 * parameters and takes the online path only when the network is on and offline-only was not asked
 * for. On the online path the parsed response is written into SQLite by OfflineSyncTask inside one
 * transaction, and only then are settings and notifications applied and success posted. On the
 * offline path the same shape of data is rebuilt from local stores. In both paths a background job
 * and a posting coroutine share the Loader's error field, which the poster reads only after
 * joining the job.
 */
package com.nortatra.uwanjani.repositories

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.helpers.offline.OfflineData
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.services.NortatraServices
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.data.OnlineSyncData
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

open class MainRepository(context: Context) : SabianRepository(context) {

    /**
     * Observers receive every state posted by either load path; values are posted, so they may be
     * set from background threads.
     */
    val data = StateLiveData<OnlineSyncData>()

    /**
     * One shared factory for the loading, success and error values posted to data, reused by every
     * Loader.
     */
    val state = StateData<OnlineSyncData>()


    /**
     * Each call builds its own Loader, so parameters, the online handler and the error field are
     * never shared between loads; isOffline forces the local path even when the network is
     * available.
     */
    open fun get(params: HashMap<String, String>, actions: HashMap<String, IResponseAction>? = null, isOffline: Boolean = false,isRefresh: Boolean=false) {
        Loader(params, actions,isRefresh).setIsOnlyOffline(isOffline).load(context)
    }

    /**
     * Carries one load from start to a single posted success or error, after an initial loading
     * state.
     */
    protected open inner class Loader(
        inputParams: HashMap<String, String>,
        private val onlineActions: HashMap<String, IResponseAction>? = null,
        private val isRefresh: Boolean = false
    ) : SabianRepository.IDataSource {

        /**
         * Replaced on every online load; onErrorLoad reads its loaded response actions to attach
         * them to the failure.
         */
        private var onlineHandler: SabianOnlineHandler? = null

        /**
         * Filled in init: UserID, CompanyID and isRefresh are written first and inputParams is
         * applied last, so a caller's key overrides a default, e.g. passing isRefresh="true" wins
         * over a false constructor flag.
         */
        private val params: HashMap<String, String> = HashMap<String, String>()

        /**
         * Written by the IO job and read by the posting coroutine only after join, so the read
         * sees the job's outcome.
         */
        var error: Throwable? = null

        private var onlyLoadOffline = false

        /**
         * Returns the same Loader so it can be chained before load, as get does.
         */
        fun setIsOnlyOffline(onlyLoad: Boolean): Loader {
            onlyLoadOffline = onlyLoad
            return this
        }

        init {
            // With no current user both IDs are sent as empty strings rather than being omitted.
            params["UserID"] = currentUser?.UserID?.toString() ?: ""
            params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            params["isRefresh"] = isRefresh.toString()
            params.putAll(inputParams)
        }

        override fun load(context: Context) {
            // Offline is used when there is no network or when offline-only was requested.
            if (SabianUtilities.IsNetworkOn(context) && !onlyLoadOffline) loadOnline() else loadOffline()
        }

        override fun loadOnline() {

            // Cleared so a failure from an earlier load on this Loader cannot be reported again.
            error = null
            onlineHandler = null

            onlineHandler = SabianOnlineHandler(context, "https://sync.example/app/api/v1", object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    data.postValue(state.loading())
                }

                override fun onSuccessLoad(response: String) {
                    try {
                        val data = SabianUtilities.GetStandardGson().fromJson<OnlineSyncData>(response, OnlineSyncData::class.java)
                        // Exceptions are stored in error instead of thrown, so the job completes
                        // normally and the join below never rethrows.
                        val syncJob = defaultScope.launch(ioDispatcher) {
                            try {
                                OfflineSyncTask(data).sync()
                            } catch (e: Exception) {
                                error = e
                            }
                        }

                        // Waits for the sync to finish before touching settings, so the in-memory
                        // settings and the posted success never run ahead of the database write.
                        defaultScope.launch(defaultDispatcher) {
                            syncJob.join()
                            try {
                                // A stored sync failure is rethrown here so it takes the same
                                // internal-error path as a failure in the steps below.
                                if (error != null) throw error!!
                                UwanjaniSettings.setSettings(data.settings)
                                storeLocalNotifications(data)
                                this@MainRepository.data.postValue(state.success(StateData.Response(data)))
                            } catch (e: Exception) {
                                val failure = StateData.Response<OnlineSyncData>(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_message), e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                this@MainRepository.data.postValue(state.error(failure))
                            }
                        }

                    } catch (e: Exception) {
                        val failure = StateData.Response<OnlineSyncData>(context.getString(R.string.status_error_internal_title), context.getString(R.string.status_error_internal_message), e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                        // Outside the try the local parse result is out of scope, so data here is
                        // the repository's LiveData.
                        data.postValue(state.error(failure))
                    }

                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {

                    // Keeps the server's title, message and status code, and attaches any response
                    // actions the handler loaded, which may be null.
                    val failure = StateData.Response<OnlineSyncData>(title, errorResponse, statusCode).setActions(onlineHandler?.loadedResponseActions)

                    data.postValue(state.error(failure))
                }

            }).setParams(params)

            // Actions are registered before get so they are in place when the response arrives.
            if (onlineActions != null && onlineHandler != null) onlineHandler!!.registerResponseActions(onlineActions)

            onlineHandler?.get()
        }

        override fun loadOffline() {
            error = null

            // Loading is posted before the job starts, so observers see it ahead of the result.
            data.postValue(state.loading())


            // Filled by the IO job and read only after join in the posting coroutine.
            val offlineData = OnlineSyncData()

            val dataLoader = defaultScope.launch(ioDispatcher) {
                try {

                    // The system and helper are set up before the login check, because the check
                    // and getCurrentUser depend on them.
                    NortatraSystem.init(context)
                    NortatraHelper.init(context, true)
                    // An expired session stops the load here; the message becomes the error text
                    // posted below.
                    if (!NortatraHelper.isUserLoggedIn()) throw SabianException("Your current session is expired. Please log in to proceed")

                    currentUser = NortatraHelper.getCurrentUser()


                    currentUser!!.getRoute(true)

                    UwanjaniHelper.init(context)
                    NortatraHelper.init(context)
                    UwanjaniOfflineHelper.init(context)
                    UwanjaniAuditHelper.init()


                    val user = currentUser!!
                    val routes: Array<SabianRegion>? = user.getRoutes(true)

                    // A user without a route fails with the localized no-region message instead of
                    // returning empty data.
                    if(!currentUser!!.hasRoute()) throw SabianException(context.getString(R.string.no_region_assigned))

                    // Null results become empty lists, so the toTypedArray calls below always get
                    // a list.
                    val outlets = OfflineData.getOutlets(context, true, true)   ?: ArrayList()
                    val pushProducts = OfflineData.getPushProducts(context, true) ?: ArrayList()

                    val products = OfflineData.getProducts(context) ?: ArrayList()

                    val roles = OfflineData.getRoles(context)
                    OfflineData.getPosMaterials(context)

                    UwanjaniHelper.setOutlets(outlets)
                    UwanjaniHelper.setCategories(products)
                    UwanjaniHelper.setRoles(roles)

                    UwanjaniAuditHelper.getDoneOutletIDS(context, true)

                    offlineData.outlets = outlets.toTypedArray()
                    offlineData.pushProducts = pushProducts.toTypedArray()
                    offlineData.routes = routes
                    offlineData.user = currentUser

                    offlineData.categories = products.toTypedArray()

                    UwanjaniOfflineHelper.refreshOfflineCount()

                    UwanjaniSettings.getSettings(context, true)

                    storeLocalNotifications(offlineData)

                } catch (e: Exception) {
                    error = e
                }
            }

            defaultScope.launch(defaultDispatcher) {
                dataLoader.join()

                if (error != null) {
                    // Falls back to a fixed text when the exception has no message; the title is
                    // always "Error".
                    val errorLog = error!!.message ?: "Unknown Error. Please try again"
                    val title = "Error"
                    val failure = StateData.Response<OnlineSyncData>(title, errorLog, error!!).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)

                    data.postValue(state.error(failure))
                } else {
                    data.postValue(state.success(StateData.Response(offlineData)))
                }
            }
        }

        /**
         * Adds the notifications held locally to the given bundle, leaving it unchanged when there
         * are none.
         */
        fun storeLocalNotifications(onlineSyncData: OnlineSyncData) {
            val list = NortatraSystem.getNotifications(context)

            if (!list.isEmpty()) {
                onlineSyncData.addNotifications(list)
            }
        }
    }

    /**
     * Writes a parsed server bundle into the local database and updates the bundle in place,
     * setting database IDs on its records and replacing its outlets with the merged list that
     * callers later publish.
     */
    inner class OfflineSyncTask internal constructor(private val data: OnlineSyncData) {

        /**
         * Opened in init after the helpers are set up, and used for every write in sync.
         */
        private val syncSQL: SQLiteDatabase

        /**
         * Outlet IDs with local check-ins, check-outs, audits or orders dated today, filled by
         * initAlreadyDoneOutletIDS; an ID may appear more than once.
         */
        private val localCheckInOutletIDS = ArrayList<Long>()
        private val localCheckOutOutletIDS = ArrayList<Long>()
        private val localAuditOutletIDS = ArrayList<Long>()
        private val localOrdersOutletIDS = ArrayList<Long>()

        init {
            UwanjaniHelper.init(context)
            NortatraHelper.init(context)
            NortatraSystem.init(context)
            UwanjaniAuditHelper.init()
            UwanjaniOfflineHelper.init(context)
            syncSQL = NortatraSystem.getSDB(context.applicationContext).writableDatabase
        }

        /**
         * The user is saved first because region saving and the local-activity queries use
         * currentUser.UserID; any exception skips setTransactionSuccessful, so endTransaction
         * rolls back every table and refreshLocalData is not reached.
         */
        fun sync() {

            syncSQL.beginTransaction()
            try {
                saveOnlineUserData()
                saveOnlineRegionData()
                saveOnlineRegionsMetaData()
                saveOnlineProductsData()
                saveEODQuestions()
                saveCompetitorsData()
                savePosMaterialData()

                saveSettings()
                syncSQL.setTransactionSuccessful()
            } finally {
                syncSQL.endTransaction()
            }

            refreshLocalData()
        }

        /**
         * Routes are replaced, not merged: the table is cleared and each route is stamped with the
         * current user's ID before insert.
         */
        private fun saveOnlineRegionData() {

            syncSQL.delete("Routes", null, null)

            if (data.routes != null) {
                for (region in data.routes) {
                    region.UserID = currentUser!!.UserID
                    val values = region.insertUpdateParams
                    region.setDBID(syncSQL.insertOrThrow("Routes", null, values))
                }
                SabianUtilities.WriteLog("Service : Synced online regions")
            } else {
                SabianUtilities.WriteLog("Service : No routes. Null")
            }

            // The local activity IDs must be gathered before the outlet counts below are set.
            initAlreadyDoneOutletIDS()
            // Outlets added while offline are kept until they are synced
            syncSQL.execSQL("DELETE FROM Outlets WHERE _id NOT IN" +
                " (SELECT om.OutletID FROM OutletMeta AS om WHERE om.OutletID=_id" +
                " AND om.MetaKey='OutletOfflineAdded')")


            if (data.outlets != null) {
                for (outlet in data.outlets) {

                    // An outlet with local activity keeps at least 1: a server count of 0 becomes
                    // 1, a count of 3 stays 3, and with no local activity the local count is 0
                    // whatever the server says.
                    outlet.localTodaysCheckInCount = if (localCheckInOutletIDS.contains(outlet.OutletID)) Math.max(1, outlet.todaysCheckInCount) else 0
                    outlet.localTodaysCheckOutCount = if (localCheckOutOutletIDS.contains(outlet.OutletID)) Math.max(1, outlet.todaysCheckOutCount) else 0
                    outlet.localTodaysOrdersCount = if (localOrdersOutletIDS.contains(outlet.OutletID)) Math.max(1, outlet.todaysOrdersCount) else 0
                    outlet.localTodaysAuditsCount = if (localAuditOutletIDS.contains(outlet.OutletID)) Math.max(1, outlet.todaysAuditCount) else 0

                    val values = outlet.insertUpdateParams
                    outlet.setDBID(syncSQL.insertOrThrow("Outlets", null, values))
                }


                SabianUtilities.WriteLog(SabianUtilities.GetStandardGson().toJson(data.outlets))
            }

            // Server outlets come first and unsynced local outlets are appended; data.outlets is
            // replaced, so refreshLocalData and the posted success both see the merged list.
            val offlineOutlets = data.outlets?.toArrayList() ?: ArrayList()
            val route = currentUser?.getRoute(false)
            val unSyncedOutlets = OfflineData.getUnsyncedOutlets(context, true, route)
            val finalOutlets = ArrayList<SabianOutlet>()
            finalOutlets.addAll(offlineOutlets)
            finalOutlets.addAll(unSyncedOutlets)
            data.outlets = finalOutlets.toTypedArray()


            UwanjaniHelper.clearOutlets()
            UwanjaniHelper.setOutlets(data.outlets.toArrayList())

            // Push products are replaced in full; a null list leaves the table empty.
            syncSQL.delete("ProductPush", null, null)
            if (data.pushProducts != null) {
                for (push in data.pushProducts) {
                    val values = push.insertUpdateParams
                    push.setDBID(syncSQL.insertOrThrow("ProductPush", null, values))
                }
                SabianUtilities.WriteLog("Service : Synced online push product")
            }
        }

        private fun saveOnlineRegionsMetaData() {

            // All three tables are cleared even when the matching list is null, so a missing list
            // leaves that table empty.
            syncSQL.delete("OutletTypes", null, null)
            syncSQL.delete("OutletPositions", null, null)
            syncSQL.delete("Distributors", null, null)

            if (data.outletTypes != null) {
                for (outletCategory in data.outletTypes) {
                    val values = outletCategory.insertUpdateParams
                    outletCategory.setDBID(syncSQL.insertOrThrow("OutletTypes", null, values))
                }
                SabianUtilities.WriteLog("Service : Synced outlet types")
            }

            if (data.outletPositions != null) {
                for (outletPosition in data.outletPositions) {
                    val values = outletPosition.insertUpdateParams
                    outletPosition.setDBID(syncSQL.insertOrThrow("OutletPositions", null, values))
                }
                SabianUtilities.WriteLog("Service : Synced outlet positions")
            }

            if (data.distributors != null) {
                for (distributor in data.distributors) {
                    val values = distributor.insertUpdateParams
                    distributor.setDBID(syncSQL.insertOrThrow("Distributors", null, values))
                }
                SabianUtilities.WriteLog("Service : Synced outlet distributors")
            }
        }

        /**
         * Users is cleared first; with no user in the response the table stays empty and
         * currentUser is left as it was.
         */
        private fun saveOnlineUserData() {

            syncSQL.delete("Users", null, null)
            if (data.user != null) {
                currentUser = data.user
                val values = currentUser!!.insertUpdateParams
                val result = syncSQL.insertOrThrow("Users", null, values)
                data.user.setDBID(result)
                // The helper's user is updated here, so storeCategoryData and refreshLocalData
                // read this user later in the same sync.
                NortatraHelper.setCurrentUser(data.user)
                currentUser = data.user
            }


        }

        /**
         * Competitors embedded in categories go to CompanyCompetitors, which is cleared here; the
         * separate competitors list is handled by saveCompetitorsData.
         */
        private fun saveOnlineProductsData() {

            syncSQL.delete("Products", null, null)
            syncSQL.delete("SKUs", null, null)
            syncSQL.delete("Categories", null, null)
            syncSQL.delete("CompanyCompetitors", null, null)


            for (sabianProductCategory in data.categories ?: emptyArray()) {
                // Top-level categories are marked with parentID -1 and each subcategory gets its
                // parent's ID; only one level of nesting is written.
                sabianProductCategory.parentID=-1
                var values = sabianProductCategory.insertUpdateParams
                syncSQL.insertOrThrow("Categories", null, values)

                storeCategoryData(sabianProductCategory)

                sabianProductCategory.subCategories?.let {
                    for (subCategory in it) {
                        subCategory.parentID=sabianProductCategory.ID
                        values = subCategory.insertUpdateParams
                        syncSQL.insertOrThrow("Categories", null, values)

                        storeCategoryData(subCategory)
                    }
                }
            }

            SabianUtilities.WriteLog("Service : Synced products")
        }

        /**
         * A failure is logged and swallowed, so the other saves and the transaction go on.
         */
        private fun saveEODQuestions() {
            try {
                UwanjaniHelper.storeEODQuestions(context, data.eodQuestions)
            } catch (e: Exception) {
                SabianUtilities.WriteLog("EODError_ Could not store eod service " + e.message)
            }
        }

        /**
         * Failures are logged and swallowed; rows inserted before the failure stay in the
         * transaction and are committed with the rest.
         */
        private fun saveCompetitorsData() {
            try {
                syncSQL.delete("CompetitorsList", null, null)
                for (competitor in data.competitors?: emptyArray()) {
                    val competitorValues = competitor.insertUpdateParams
                    syncSQL.insertOrThrow("CompetitorsList", null, competitorValues)
                }
            } catch (e: Exception) {
                SabianUtilities.WriteLog("EODError_ Could not store competitors " + e.message)
            }

        }

        private fun savePosMaterialData() {
            try {
                syncSQL.delete("PosMaterials", null, null)
                for (material in data.posMaterials?: emptyArray()) {
                    val values = material.insertUpdateParams
                    syncSQL.insertOrThrow("PosMaterials", null, values)
                }
            } catch (e: Exception) {
                SabianUtilities.WriteLog("EODError_ Could not store pos materials " + e.message)
            }

        }

        private fun storeCategoryData(sabianProductCategory: SabianProductCategory) {
            var values: ContentValues
            // Read from the helper, which saveOnlineUserData has already updated during this sync.
            val currentUser = NortatraHelper.getCurrentUser()


            sabianProductCategory.products?.let {
                for (product in it) {
                    values = product.insertUpdateParams
                    syncSQL.insertOrThrow("Products", null, values)
                }
            }

            sabianProductCategory.skus?.let {
                for (sku in it) {
                    values = sku.insertUpdateParams
                    syncSQL.insertOrThrow("SKUs", null, values)
                }
            }

            sabianProductCategory.competitors?.let {
                for (competitor in it) {
                    // Each embedded competitor is stamped with the current user's company before
                    // insert.
                    competitor.companyID = currentUser.companyID
                    values = competitor.insertUpdateParams
                    syncSQL.insertOrThrow("CompanyCompetitors", null, values)
                }
            }


        }

        private fun initAlreadyDoneOutletIDS() {

            // When nobody is logged in the four lists stay empty, so every outlet gets local
            // counts of 0.
            if (!NortatraHelper.isUserLoggedIn()) return
            currentUser = NortatraHelper.getCurrentUser()

            // Each query keeps rows for this user dated today; in SQLite date() and date('now')
            // both give the current UTC date.
            val qCheckIns = "SELECT c.OutletID as OID FROM CheckIns c" +
                " WHERE c.UserID=" + currentUser!!.UserID + " AND c.CheckInTime IS NOT NULL" +
                " AND date(c.CheckInTime)=date('now')"

            val qCheckOuts = "SELECT c.OutletID as OID FROM CheckIns c" +
                " WHERE c.UserID=" + currentUser!!.UserID + " AND c.CheckOutTime IS NOT NULL" +
                " AND date(c.CheckOutTime)=date()"

            val qAudits = "SELECT a.OutletID as OID FROM Audits a" +
                " WHERE a.UserID=" + currentUser!!.UserID + " AND a.DeviceTime IS NOT NULL" +
                " AND date(a.DeviceTime)=date()"

            val qOrders = "SELECT ord.OutletID as OID FROM Orders ord" +
                " WHERE ord.UserID=" + currentUser!!.UserID + " AND ord.DeviceTime IS NOT NULL" +
                " AND date(ord.DeviceTime)=date()"


            var cursor = syncSQL.rawQuery(qCheckIns, null)

            // Every matching row adds its outlet ID, so an outlet with several check-ins is listed
            // several times; only membership is used.
            while (cursor.moveToNext()) localCheckInOutletIDS.add(cursor.getLong(cursor.getColumnIndex("OID")))

            cursor.close()


            cursor = syncSQL.rawQuery(qCheckOuts, null)

            while (cursor.moveToNext()) localCheckOutOutletIDS.add(cursor.getLong(cursor.getColumnIndex("OID")))

            cursor.close()

            cursor = syncSQL.rawQuery(qAudits, null)

            while (cursor.moveToNext()) localAuditOutletIDS.add(cursor.getLong(cursor.getColumnIndex("OID")))

            cursor.close()

            cursor = syncSQL.rawQuery(qOrders, null)

            while (cursor.moveToNext()) localOrdersOutletIDS.add(cursor.getLong(cursor.getColumnIndex("OID")))

            cursor.close()
        }

        /**
         * Persists the settings inside the same transaction as the other saves.
         */
        private fun saveSettings() {
            UwanjaniSettings.storeSettings(context, data.settings)
        }

        /**
         * Runs after the commit: it re-reads the user, renews the regional topic subscriptions
         * (unsubscribing first), refreshes done-outlet IDs and reloads the helper caches from the
         * merged bundle.
         */
        private fun refreshLocalData() {

            val currentUser = NortatraHelper.getCurrentUser()
            currentUser.getRoute(false)

            NortatraServices.firebaseUnSubscribeFromRegionalTopics()
            NortatraServices.firebaseSubscribeToRegionalTopics()

            UwanjaniAuditHelper.getDoneOutletIDS(context, true)

            UwanjaniHelper.setOutlets(data.outlets.toArrayList())
            UwanjaniHelper.setRoles(data.outletPositions.toArrayList())
            UwanjaniHelper.setCategories(data.categories.toArrayList())
            UwanjaniHelper.setOutletCategories(data.outletTypes.toArrayList())
            UwanjaniOfflineHelper.refreshOfflineCount()


        }
    }
}
