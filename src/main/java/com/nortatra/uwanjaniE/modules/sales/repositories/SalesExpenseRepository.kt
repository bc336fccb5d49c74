/*
 * Loads and submits sales expenses, and publishes every stage of that work as a state on one
 * shared live data that observers watch. Loading fetches a JSON array from the server when online
 * and posts an error when offline. Creating posts the list as JSON when online. When offline it
 * queues the list as an offline action inside a database transaction, storing payment images
 * through the media manager. Both inner classes check isOnline at call time and post through the
 * repository's data and stateData fields, and add posts a list as created with no network or
 * database work.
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
import com.nortatra.uwanjaniE.modules.sales.structures.SaleExpenseRecord
import com.nortatra.uwanjaniE.modules.sales.structures.SalesExpense

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SalesExpenseRepository(context: Context): SabianRepository(context) {
    /**
     * load, create and add all post here, so their states interleave on this one stream when they
     * overlap.
     */
    val data = StateLiveData<ArrayList<SalesExpense>>()
    /**
     * Builds each posted state (loading, success, creating, created, error) wrapping a Response.
     */
    protected var stateData: StateData<ArrayList<SalesExpense>> = StateData<ArrayList<SalesExpense>>()

    fun load(params: HashMap<String, String>) {
        SalesExpensesLoader(params).load(context)
    }

    fun create(expenses: ArrayList<SalesExpense>, params: HashMap<String, String>) {
        SalesExpensesHandler(expenses, params).load(context)
    }

    /**
     * Publishes the given list as a created state as it is, without any request or storage.
     */
    fun add(expenses: ArrayList<SalesExpense>) {
        data.postValue(stateData.created(StateData.Response(expenses)))
    }

    protected inner class SalesExpensesLoader(private val params: HashMap<String, String>): IDataSource
    {

        override fun load(context: Context) {

            // Connectivity is checked once per load, so a connection dropping mid-request is
            // reported through onErrorLoad rather than loadOffline.
            if(isOnline())
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            SabianOnlineHandler(context, "https://api.example/uwanjani/api/v1/enterprise/sales?action=expenses", object: SabianOnlineHandler.OnRequestListener{
                override fun onBeforeLoad() {
                    data.postValue(stateData.loading())
                }

                override fun onSuccessLoad(response: String) {
                    try {
                        // A malformed or non-array body throws here and ends in the catch below,
                        // so observers get an error state instead of a partial list.
                        val result = SabianUtilities.GetStandardGson().fromJson<Array<SalesExpense>>(response, Array<SalesExpense>::class.java)

                        // The spread copies the parsed array into the ArrayList type that
                        // StateData carries.
                        val expenses = arrayListOf(*result)

                        data.postValue(stateData.success(StateData.Response(expenses)))
                    }
                    catch (e: Exception){
                        // The exception is kept on the response, and the raw body is logged next
                        // to help trace server output.
                        data.postValue(stateData.error(StateData.Response<ArrayList<SalesExpense>>("Server Error", "Unknown Error Occurred", NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)))

                        SabianUtilities.WriteLog("Error $response : ${e.message}")
                        e.printStackTrace()
                    }
                }

                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                    // A missing title or message gets default text, while the server's status code
                    // is passed through unchanged.
                    data.postValue(stateData.error(StateData.Response(title ?: "Unknown Error", errorResponse ?: "Unknown Error Occurred", statusCode)))
                }

            }).setParams(params).get()
        }

        override fun loadOffline() {
            // No cached data is read, so an offline load always ends in this error state.
            data.postValue(stateData.error(StateData.Response("No internet connection", "Please connect to the internet to proceed", NortatraConfig.STATUS_CODE_NO_RESPONSE)))
        }

    }

    protected inner class SalesExpensesHandler(expenses: ArrayList<SalesExpense>, params: HashMap<String, String>): IDataSource{
        var expenses: ArrayList<SalesExpense> = ArrayList()
        var params: HashMap<String, String> = HashMap()

        private var offlineManager: OfflineActionManager? = null
        private var mediaManager: MediaDataManager? = null

        init {
            this.params = params
            this.expenses = expenses
        }

        fun prepareParams(){
            // params holds the same map the caller passed in, so the caller's map also gains or
            // overwrites the "expenses" key.
            params["expenses"] = SabianUtilities.GetStandardGson().toJson(expenses)
        }

        override fun load(context: Context) {
            if(isOnline())
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            // Observers see creating at once, before serialization starts.
            data.postValue(stateData.creating())

            val sJob = defaultScope.launch(ioDispatcher) { prepareParams() }

            defaultScope.launch (defaultDispatcher){
                // Waiting here ensures params already holds the serialized expenses before the
                // request is built from it.
                sJob.join()

                SabianOnlineHandler(context, "https://api.example/uwanjani/api/v1/enterprise/sales?action=expense", object : SabianOnlineHandler.OnRequestListener{
                    override fun onBeforeLoad() {}

                    override fun onSuccessLoad(response: String?) {

                        try{
                            // A response that fails to parse as a Boolean, or is false, is reported
                            // as an error here.
                            val result = SabianUtilities.GetStandardGson().fromJson<Boolean>(response, Boolean::class.java!!)
                            if (result != true) throw IllegalStateException("Submission was not accepted")

                            // The created state carries the handler's own list, not data from the
                            // response.
                            data.postValue(stateData.created(StateData.Response(this@SalesExpensesHandler.expenses)))
                        }
                        catch (e: Exception){

                            data.postValue(stateData.error(StateData.Response<ArrayList<SalesExpense>>("Error", "Error submitting details", NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)))

                            SabianUtilities.WriteLog("Server error ${e.message}")
                            e.printStackTrace()

                            SabianUtilities.WriteLog("Server response $response")
                        }
                    }

                    override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                        // Network-level failures map to an error with defaults for missing text.
                        data.postValue(stateData.error(StateData.Response(title ?: "Error", errorResponse ?: "Server Error", statusCode)))
                    }
                }).setParams(params).post()
            }

        }

        override fun loadOffline() {
            data.postValue(stateData.creating())

            // A failed store is reported through this, the promise itself then yields null
            var error: Throwable? = null

            // Yields the stored record, or null after recording the failure in error.
            val promise = defaultScope.async(ioDispatcher){
                try{
                    return@async storeOfflineRecord()
                }
                catch (e: Exception){
                    error = e
                }

                null
            }

            defaultScope.launch(defaultDispatcher) {

                // Awaiting ensures the IO coroutine has finished, so error is read only after it
                // could have been set.
                val record = promise.await()

                val exception = error
                if (exception != null) {
                    exception.printStackTrace()
                    // Offline failures use the app's internal-error strings and are flagged as
                    // offline so observers can tell them from server errors.
                    data.postValue(stateData.error(StateData.Response<ArrayList<SalesExpense>>(context.getString(R.string.status_error_internal_title),
                            context.getString(R.string.status_error_internal_message), exception).setStatusCode(
                            NortatraConfig.STATUS_CODE_EXCEPTION
                    ).setIsOffline(true)))
                } else
                    data.postValue(stateData.created(StateData.Response(expenses).setIsOffline(true)))
            }
        }

        @Throws(Exception::class)
        fun storeOfflineRecord(): SaleExpenseRecord? {

            val uDB = NortatraDatabase.getInstance(context)
            val sql = uDB.writableDatabase
            // The managers are bound to this same database before the transaction begins, so their
            // writes fall inside it and roll back together.
            initOfflineUtils(sql)
            sql.beginTransaction()

            var dbErrorEx: Exception? = null
            var record: SaleExpenseRecord? = null
            // Snapshot of the image strings before they are replaced with media IDs, used to
            // restore them on failure.
            val originalImages = expenses.map { it.paymentImageString }

            try {

                record = SaleExpenseRecord()

                val user = currentUser

                // With no current user, both user and route default to 0.
                record.userID = user?.UserID ?: 0
                record.routeID = user?.currentRoute?.ID ?: 0
                record.expenses = expenses.toTypedArray()
                // Warehouse comes from the first expense only. An empty list gives warehouse 0,
                // keeps the user's route and uses the current date.
                record.warehouseID = expenses.firstOrNull()?.wareHouse?.ID ?: 0

                val route = expenses.firstOrNull()?.route
                // A route on the first expense overrides the user's route. For example, user route
                // 5 and first expense route 9 give 9.
                record.routeID = if(expenses.firstOrNull() != null && route != null) route.ID else record.routeID
                record.dateCreated = expenses.firstOrNull()?.dateCreated ?: NortatraSystem.getCurrentDateString()

                for(expense in record.expenses)
                    if(!SabianUtilities.IsStringEmpty(expense.paymentImageString))
                        // Each non-empty image string is replaced by the ID of the stored media
                        // item.
                        expense.paymentImageString = mediaManager!!.store("salesExpense", expense.paymentImageString).getID().toString()

                record.isOffline = true

                // Queues the whole record as one offline action of type "salesExpense".
                offlineManager!!.addOfflineAction("salesExpense", null, record)

                sql.setTransactionSuccessful() //need to be done right before endtransaction

            } catch (e: Exception) {
                // The rollback removes the stored media, so the expenses get their image paths back.
                expenses.forEachIndexed { i, expense -> expense.paymentImageString = originalImages[i] }
                // The exception is held so the transaction is closed in finally before it is
                // rethrown.
                dbErrorEx = e
            } finally {
                // On Android this commits only if setTransactionSuccessful was reached, and
                // otherwise rolls back every write made through sql.
                sql.endTransaction()
            }

            if (dbErrorEx != null)
                // Rethrown so loadOffline's coroutine records it and posts the offline error.
                throw dbErrorEx

            return record
        }

        private fun initOfflineUtils(sql: SQLiteDatabase) {
            // Fresh managers are built on every store, tied to the given database and the current
            // user.
            offlineManager = OfflineActionManager(context, sql, currentUser)
            mediaManager = MediaDataManager(context, sql)
        }

    }
}
