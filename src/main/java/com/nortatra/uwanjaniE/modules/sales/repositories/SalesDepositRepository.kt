/*
 * Exposes sales deposits to observers through one StateLiveData: it fetches them from a server, or
 * submits new ones and falls back to a local offline record when there is no connection. get and
 * create each build a one-shot inner data source whose load picks the online or offline path
 * through isOnline. Every outcome (loading, success, created or error) is posted to data through
 * the shared stateData. Submission serialises the deposits into the request params on the IO
 * dispatcher and only posts after that job joins. Offline storage runs in one database transaction
 * that swaps payment image paths for stored media IDs and queues an offline action.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.managers.MediaDataManager
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.structures.SalesDeposit
import com.nortatra.uwanjaniE.modules.sales.structures.deposit.SaleDepositRecord

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class SalesDepositRepository(context: Context) : SabianRepository(context) {
    /**
     * Every loader and handler posts into this single live data, so observers see results of get,
     * create and add in the order they were posted.
     */
    val data = StateLiveData<ArrayList<SalesDeposit>>()
    /**
     * Shared builder for the state wrappers; each post wraps a Response through one of its
     * loading, success, creating, created or error methods.
     */
    protected var stateData = StateData<ArrayList<SalesDeposit>>()

    /**
     * A fresh loader is built per call; with no connection it posts an error at once rather than
     * reading anything stored locally.
     */
    open fun get(params: HashMap<String, String>) {
        SalesDepositsLoader(params).load(context)
    }

    /**
     * The deposit objects passed in are the ones later posted as created, and the offline path
     * rewrites their payment image strings.
     */
    open fun create(deposits: ArrayList<SalesDeposit>, params: HashMap<String, String> ) {
        SalesDepositsHandler(deposits, params).load(context)
    }

    /**
     * Posts the given deposits as created without any network or database work.
     */
    fun add(deposits: ArrayList<SalesDeposit>) {
        val response = StateData.Response(deposits)
        data.postValue(stateData.created(response))
    }


    protected open inner class SalesDepositsLoader(params: HashMap<String, String>) : IDataSource {
        /**
         * Holds the caller's map itself, not a copy, since init assigns the reference.
         */
        private var params = HashMap<String, String>()

        init {
            this.params = params
        }

        override fun load(context: Context) {
            if(isOnline())
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            // Issued as a GET with params; onBeforeLoad posts the loading state before the request
            // runs.
            SabianOnlineHandler(context, "https://sales-server.example/api/v1/enterprise/sales?action=deposits",
                object : SabianOnlineHandler.OnRequestListener {
                    override fun onBeforeLoad() {
                        data.postValue(stateData.loading())
                    }

                    override fun onSuccessLoad(response: String) {
                        try {
                            // The body must be a JSON array of deposits; a malformed body, or one
                            // that parses to null and so fails on asList, is posted as an error
                            // with STATUS_CODE_EXCEPTION and logged with the raw response.
                            val obj = SabianUtilities.GetStandardGson().fromJson(response, Array<SalesDeposit>::class.java)
                            val deposits = ArrayList(obj.asList())
                            data.postValue(stateData.success(StateData.Response(deposits)))
                        }
                        catch (exception: Exception)
                        {
                            data.postValue(stateData.error(StateData.Response<ArrayList<SalesDeposit>>("Server Error", "Unknown Error Occurred", NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(exception)))
                            SabianUtilities.WriteLog("Error $response : ${exception.message}")
                            exception.printStackTrace()
                        }
                    }


                    // Null title or message fall back to fixed text, while the status code is
                    // passed through unchanged.
                    override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                        data.postValue(stateData.error(StateData.Response<ArrayList<SalesDeposit>>(
                            title ?: "Unknown Error",
                            errorResponse ?: "Unknown Error Occurred",
                            statusCode
                        )))
                    }
                })
                .setParams(params)
                .get()
        }

        /**
         * Reads have no offline source, so being offline is reported as an error with
         * STATUS_CODE_NO_RESPONSE.
         */
        override fun loadOffline() {
            data.postValue(stateData.error(StateData.Response<ArrayList<SalesDeposit>>(
                "No internet connection",
                "Please connect to the internet to proceed",
                NortatraConfig.STATUS_CODE_NO_RESPONSE
            )))
        }
    }


    protected open inner class SalesDepositsHandler( deposits: ArrayList<SalesDeposit>, params: HashMap<String, String>) : IDataSource {
        var params = HashMap<String, String>()
        var selectedDeposits = ArrayList<SalesDeposit>()
        private var offlineManager: OfflineActionManager? = null
        private var mediaManager: MediaDataManager? = null

        init {
            this.params = params
            this.selectedDeposits = deposits
        }

        fun prepareParams() {
            val json = SabianUtilities.GetStandardGson().toJson(selectedDeposits)
            // This writes into the same map passed to create, so the caller's map gains or
            // overwrites the "deposits" key.
            params["deposits"] = json
        }

        override fun load(context: Context) {
            if(isOnline())
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            // Creating is posted before serialisation so observers show progress immediately.
            data.postValue(stateData.creating())
            // Serialisation runs on the IO dispatcher; the second coroutine joins it so the POST
            // never goes out without the "deposits" param.
            var completedPreparation = defaultScope.launch(ioDispatcher) {
                prepareParams()
            }

            defaultScope.launch(defaultDispatcher) {
                completedPreparation.join()
                SabianOnlineHandler(
                    context,
                    "https://sales-server.example/api/v1/enterprise/sales?action=deposit",
                    object : SabianOnlineHandler.OnRequestListener {
                        // Left empty because the creating state was already posted before the
                        // request.
                        override fun onBeforeLoad() {

                        }

                        override fun onSuccessLoad(response: String?) {
                            try {
                                // A body that does not parse as a Boolean, or is false, is posted
                                // as an error, with code -2.
                                val passed = SabianUtilities.GetStandardGson().fromJson(response, Boolean::class.java)
                                if (passed != true) throw IllegalStateException("Submission was not accepted")
                                // Posts the very list passed to create, not anything parsed from
                                // the response.
                                data.postValue(stateData.created(StateData.Response(selectedDeposits)))
                            } catch (e: Exception) {
                                data.postValue(stateData.error(StateData.Response<ArrayList<SalesDeposit>>("Error", "Error submitting details", NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)))
                                SabianUtilities.WriteLog("Server error " + e.message)
                                e.printStackTrace()
                                SabianUtilities.WriteLog("Server response " + response)
                            }
                        }

                        // Null title or message fall back to fixed text; the server's status code
                        // is kept.
                        override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                            data.postValue(stateData.error(StateData.Response<ArrayList<SalesDeposit>>(
                                title ?: "Error",
                                errorResponse ?: "Server Error",
                                statusCode
                            )))
                        }
                    })
                    .setParams(params)
                    .post()
            }
        }

        override fun loadOffline() {
            data.postValue(stateData.creating())
            // storeOfflineRecord rethrows, but the async block catches and returns null, so await
            // never throws; the launch reads this captured variable to decide between error and
            // created.
            var exception: Throwable? = null
            var _deferredOffline = defaultScope.async(ioDispatcher) {
                try{
                    storeOfflineRecord()
                }
                catch (ex: Exception)
                {
                    exception = ex
                    null
                }
            }

            defaultScope.launch(defaultDispatcher) {
                _deferredOffline.await()
                val error = exception
                // Failures post the internal error strings with the throwable, code
                // STATUS_CODE_EXCEPTION and the offline flag; success posts created with the
                // offline flag so observers can tell the deposits were queued locally.
                if(error != null)
                {
                    error.printStackTrace()
                    val title = context.getString(R.string.status_error_internal_title)
                    val msg = context.getString(R.string.status_error_internal_message)
                    data.postValue(stateData.error(
                        StateData.Response<ArrayList<SalesDeposit>>(title, msg, error)
                        .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                        .setIsOffline(true)
                    ))
                }
                else
                    data.postValue(stateData.created(StateData.Response(selectedDeposits).setIsOffline(true)))

            }
        }

        /**
         * Builds one SaleDepositRecord from all selected deposits and queues it as a
         * "salesDeposit" offline action inside a single transaction; returns the record or
         * rethrows the failure.
         */
        fun storeOfflineRecord(): SaleDepositRecord? {
            val db = NortatraDatabase.getInstance(context).writableDatabase
            this.initOfflineUtils(db)
            var exception: Exception? = null
            // Snapshot by index of each deposit's image string, used to put paths back if anything
            // below fails.
            val originalImages = selectedDeposits.map { it.paymentImageString }
            db.beginTransaction()
            try {
                val salesDepositRecord = SaleDepositRecord()
                // A missing current user or route is stored as 0.
                salesDepositRecord.userID = currentUser?.UserID ?: 0
                salesDepositRecord.routeID = currentUser?.currentRoute?.ID ?: 0
                // toTypedArray copies the list but not the deposit objects, so the loop below also
                // changes the caller's deposits.
                salesDepositRecord.deposits = selectedDeposits.toTypedArray()
                // Warehouse and date come from the first deposit; an empty list gives 0 and the
                // current date string.
                salesDepositRecord.warehouseID = selectedDeposits.firstOrNull()?.wareHouse?.ID ?: 0
                salesDepositRecord.dateCreated = selectedDeposits.firstOrNull()?.dateCreated ?: NortatraSystem.getCurrentDateString()

                // Payment images are stored as local media and replaced by their media ID
                for (deposit in salesDepositRecord.deposits) {
                    if (!SabianUtilities.IsStringEmpty(deposit.paymentImageString)) {
                        val paymentImagePath = deposit.paymentImageString
                        // initOfflineUtils ran above, so the manager is set. For example, if the
                        // stored media gets ID 17, the deposit's paymentImageString becomes "17".
                        val media = mediaManager!!.store("salesDeposit", paymentImagePath)
                        deposit.paymentImageString = media.getID().toString()
                    }
                }

                salesDepositRecord.isOffline = true
                offlineManager!!.addOfflineAction("salesDeposit", null, salesDepositRecord)
                // Marked successful only after the offline action is queued; any earlier throw
                // leaves it unmarked, so endTransaction rolls back.
                db.setTransactionSuccessful()
                return  salesDepositRecord
            } catch (ex: Exception) {
                // The rollback removes the stored media, so the deposits get their image paths back.
                selectedDeposits.forEachIndexed { i, d -> d.paymentImageString = originalImages[i] }
                exception = ex
            } finally {
                db.endTransaction()
            }

            if(exception != null)
                // Rethrown after the finally block, so the transaction is always ended before
                // loadOffline's catch sees the error.
                throw exception

            return null
        }

        /**
         * New managers are built on each call and bound to the given database handle.
         */
        private fun initOfflineUtils(db: SQLiteDatabase) {
            offlineManager = OfflineActionManager(context, db, currentUser)
            mediaManager = MediaDataManager(context, db)
        }
    }
}
