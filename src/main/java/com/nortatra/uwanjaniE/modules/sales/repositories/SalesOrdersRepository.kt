/*
 * Loads the sales order records of a customer's outlet and posts loading, success or error states
 * to a StateLiveData. Calling get builds a Loader, which takes the online path when isOnline() is
 * true and the stored-record path otherwise. Online, the response JSON is parsed on the IO
 * dispatcher and stored through the records manager, then merged with the records read back for
 * the outlet. Offline, only the stored records are read. Both paths run their work in an async
 * job, and a second coroutine awaits it and posts the result or the failure.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.operations.managers.sales.SalesOrderRecordsManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord
import java.lang.reflect.Type
import kotlin.jvm.Throws
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

open class SalesOrdersRepository(context: Context,
        private val orderRecordsManager: SalesOrderRecordsManager = SalesOrderRecordsManager(context)): SabianRepository(context){

    /**
     * Observers watch this value, and every state from either path is set with postValue, so it
     * can be updated from background threads.
     */
    val data = StateLiveData<ArrayList<SaleOrderRecord>>()
    /**
     * Shared builder that both paths use to create the loading, success and error values posted to
     * data.
     */
    private val state = StateData<ArrayList<SaleOrderRecord>>()

    /**
     * Each call makes a new Loader, so overlapping calls post to the same data in whatever order
     * they finish.
     */
    open fun get(customer: Customer, params: HashMap<String, String>){
        val loader = Loader(customer, params)
        loader.load(context)
    }

    inner class Loader(private val customer: Customer, params: HashMap<String, String>): SabianRepository.IDataSource{

        /**
         * The defaults are filled in first in init and the caller's params are put on top, so a
         * caller key such as "action" replaces the default.
         */
        private val params = HashMap<String, String>()

        init{
            // If currentUser is null, the safe call yields null and toString turns it into the
            // string "null".
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "orders"
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            if(isOnline()){
                loadOnline()
            } else{
                loadOffline()
            }
        }

        override fun loadOnline() {
            val handler = SabianOnlineHandler(context, "https://apps.example/uwanjani/api/v1/enterprise/sales/${customer.OutletID}",
                    object: SabianOnlineHandler.OnRequestListener{
                        override fun onBeforeLoad() {
                            data.postValue(state.loading())
                        }

                        override fun onSuccessLoad(response: String?) {
                            var err: Throwable? = null
                            // Parsing and storing run on ioDispatcher. Any exception is caught and
                            // saved to err, and the job then returns null.
                            val job = defaultScope.async(ioDispatcher){
                                try{
                                    // Long fields are read with the registered LongTypeAdapter. A
                                    // null response throws at the !! and is caught below.
                                    val list = SabianUtilities.GetStandardGson(hashMapOf<Type, Any>(
                                            Long::class.java to TypeAdapters.LongTypeAdapter()
                                    )).fromJson(response!!, Array<SaleOrderRecord>::class.java)
                                    syncList(list.toArrayList())
                                }catch (e: Exception){
                                    err = e
                                    null
                                }
                            }

                            defaultScope.launch(defaultDispatcher){
                                // Awaiting the job means err has already been set by the time it
                                // is checked.
                                val result = job.await()

                                // checking any exception raised while performing background tasks
                                err?.let{
                                    // Exceptions are reported with the generic internal-error
                                    // strings and STATUS_CODE_EXCEPTION, and the Throwable is kept
                                    // in the response.
                                    data.postValue(state.error(StateData.Response<ArrayList<SaleOrderRecord>>(
                                        context.getString(R.string.status_error_internal_title),
                                        context.getString(R.string.status_error_internal_message),
                                        it).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                                    it.printStackTrace()
                                    return@launch
                                }

                                data.postValue(state.success(StateData.Response(result!!)))
                            }
                        }

                        // Failures from the handler are posted with its own title, message and
                        // status code.
                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }

                    })

            // Params must be set before get() sends the request.
            handler.setParams(params)
            handler.get()
        }

        /**
         * The fetched records come first and the stored ones are appended after them. For example,
         * 3 fetched records plus 5 read back, 3 of which equal the fetched ones, make 8 entries,
         * and distinct() reduces them to 5.
         */
        @Throws(Exception::class)
        fun syncList(list: ArrayList<SaleOrderRecord>): ArrayList<SaleOrderRecord>{
            orderRecordsManager.storeAll(list, true, clearFromIDs = true)
            // querying all offline.
            list.addAll(orderRecordsManager.getAll(outletIDs = arrayOf(customer.OutletID),
                    filterOffline = true))
            return list.distinct().toArrayList()
        }

        override fun loadOffline() {
            // Loading is posted at once here, while the online path posts it from onBeforeLoad.
            data.postValue(state.loading())

            var err : Throwable? = null
            val job = defaultScope.async(ioDispatcher){
                try{
                    orderRecordsManager.getAll(outletIDs = listOf(customer.OutletID), filterOffline = true).toArrayList()
                }catch (e: Exception){
                    err = e
                    null
                }
            }

            // No dispatcher is passed here, so this runs in defaultScope's own context.
            defaultScope.launch{
                val result = job.await()
                // checking any exception raised while performing background tasks
                err?.let{
                    data.postValue(state.error(StateData.Response<ArrayList<SaleOrderRecord>>(
                        context.getString(R.string.status_error_internal_title),
                        context.getString(R.string.status_error_internal_message),
                        it
                    ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                    it.printStackTrace()
                    return@launch
                }
                // result is null only when the catch ran, and that also sets err, so the !! holds
                // here.
                data.postValue(state.success(StateData.Response(result!!)))
            }
        }

    }

}
