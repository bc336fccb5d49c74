/*
 * Fetches one warehouse's factory data from a remote endpoint and reports loading, success or
 * error states through the inherited mData. Each get call builds an inner Loader, which merges the
 * current user's identifiers and an action key with the caller's parameters, then chooses online
 * or offline loading from the network state. Online responses are parsed on the IO dispatcher into
 * FactoryOnlineData and stored through FactoryHelper.setFactories, and the result is posted only
 * after parsing has finished. Offline loading posts a no-connection error without making any
 * request.
 */
package com.nortatra.uwanjaniE.modules.factory.repositories.warehouse

import android.content.Context
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.factory.FactoryHelper
import com.nortatra.uwanjaniE.modules.factory.repositories.FactorySingleRepository
import com.nortatra.uwanjaniE.modules.factory.structures.FactoryOnlineData
import com.nortatra.uwanjaniE.structures.WareHouse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

class FactoryWarehouseRepository(app: Context, scope: CoroutineScope = GlobalScope) : FactorySingleRepository(app, scope) {

    fun get(warehouse: WareHouse, params: HashMap<String, String>) {
        // A new Loader is made per call, and all of them post to the same mData, so with
        // overlapping calls observers see whichever result is posted last.
        Loader(warehouse, params).load(context)
    }

    private inner class Loader(private val warehouse: WareHouse, params: HashMap<String, String>) :
        SabianRepository.IDataSource {
        /**
         * The defaults are written first and the caller's map is merged last with putAll, so a
         * caller key such as "action" replaces the default value.
         */
        private val params: HashMap<String, String> = hashMapOf()
        private lateinit var context: Context

        init {
            // If currentUser is null, Kotlin's toString on a null receiver yields the text "null",
            // which is what gets sent.
            this.params["UserID"] = currentUser?.UserID.toString()
            this.params["CompanyID"] = currentUser?.companyID.toString()
            this.params["action"] = "warehouse"
            this.params.putAll(params)
        }

        override fun load(context: Context) {
            // The context is stored before either branch runs, because loadOnline reads it to
            // build the request; calling loadOnline without load first would fail on the
            // uninitialized lateinit.
            this.context = context
            if(SabianUtilities.IsNetworkOn(context)) loadOnline() else loadOffline()
        }

        override fun loadOnline() {
            // Loading is posted before the request starts, so observers always see it ahead of the
            // final success or error.
            mData.postValue(state.loading())

            val url: String =
                "https://factory-api.example/uwanjani/api/v1/enterprise/factory/" + warehouse.ID
            val listener: SabianOnlineHandler.OnRequestListener = object : SabianOnlineHandler.OnRequestListener {

                override fun onBeforeLoad() {
                }

                override fun onSuccessLoad(response: String) {
                    var exception: Exception? = null
                    lateinit var data: FactoryOnlineData

                    // Parse on the IO dispatcher, then report the result once parsing has finished
                    val job = defaultScope.launch(ioDispatcher) {
                        try {
                            data = SabianUtilities.GetStandardGson().fromJson(
                                response,
                                FactoryOnlineData::class.java
                            )
                            // When the response has no factories list, an empty list is stored.
                            FactoryHelper.setFactories(data.factories?.toArrayList() ?: arrayListOf())
                            SabianUtilities.WriteLog("Data captured ${data.factories?.size}")
                        } catch (e: Exception) {
                            exception = e
                        }
                    }
                    // This coroutine joins the parse job before reading exception and data, so the
                    // state is posted only once parsing has ended, and data is read only when no
                    // exception was recorded.
                    defaultScope.launch(defaultDispatcher) {
                        job.join()
                        exception?.let {
                            mData.postValue(
                                state.error(
                                    StateData.Response<FactoryOnlineData>(
                                        "Internal Error",
                                        "Could not load the data. Please try again",
                                        it
                                    ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                )
                            )
                            SabianUtilities.WriteLog("The error exception is ${it.message}")
                            SabianUtilities.WriteLog("The server response is $response")
                            it.printStackTrace()
                        } ?: run {
                            mData.postValue(state.success(StateData.Response(data)))
                        }
                    }
                }

                // Server-side failures are passed on with the handler's title, body and status
                // code unchanged.
                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    mData.postValue(
                        state.error(
                            StateData.Response(
                                title,
                                errorResponse,
                                statusCode
                            )
                        )
                    )
                }
            }
            SabianOnlineHandler(context, url, listener).setParams(params).get()
        }

        override fun loadOffline() {
            // Status -1 marks this offline case, which is distinct from the exception status code
            // used for parse failures.
            mData.postValue(
                state.error(
                    StateData.Response(
                        "No connection",
                        "Please connect to the internet and try again",
                        -1
                    )
                )
            )
        }
    }
}
