/*
 * Submits a SabianOrder and reports its progress through the data StateLiveData, posting creating
 * first and then either created or error. post builds a Handler whose init merges the current
 * user's IDs, the outlet ID and the caller's params into one map. load then runs loadOnline when
 * IsNetworkOn is true and loadOffline otherwise. The online path fills the map on the IO
 * dispatcher, waits for that job, sends the map through SabianOnlineHandler and starts sync after
 * a response parses. The offline path stores the photos and the order locally, marks the outlet's
 * order as done today and records an offline action, and it reports created only if none of these
 * steps throws.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities.GetStandardGson
import com.dorbevan.utilities.SabianUtilities.IsNetworkOn
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.UwanjaniWebClient
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianOrder
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

open class OrderRepository(context:Context):SabianRepository(context) {
    /**
     * Every Handler posts to this one live data, so each submission shows up to observers as
     * creating followed by created or error.
     */
    val data: StateLiveData<SabianOrder> = StateLiveData()
    protected var state = StateData<SabianOrder>()


    /**
     * Each call makes a fresh Handler, so the parameter map from one order never carries over into
     * the next; audit is the order being submitted.
     */
    fun post(audit: SabianOrder, params: Map<String, String>) {
        Handler(audit, params).load(context)
    }

    protected inner class Handler(val order:SabianOrder,mParams: Map<String, String>) : IDataSource {
        val outlet:SabianOutlet = order.outlet
        val params = HashMap<String, String>()

        init {
            // When currentUser is null, UserID and CompanyID are left out of the request rather
            // than sent empty.
            currentUser?.let {
                params["UserID"] = "${it.UserID}"
                params["CompanyID"] = "${it.companyID}"
            }
            params["outletID"] = "${outlet.OutletID}"
            // mParams is added last, so a caller's UserID, CompanyID or outletID key replaces the
            // value set just above.
            params.putAll(mParams)
        }


        override fun load(context: Context) {
            WriteLog("Audit Repo : Submitting orders")

            if (IsNetworkOn(context))
                loadOnline()
            else
                loadOffline()
        }


        override fun loadOnline() {
            data.postValue(state.creating())
            // Build the request parameters off the main thread before posting
            var crunchJob =  defaultScope.launch(ioDispatcher) {
                // Each marketInfo entry is written into params and overwrites any key of the same
                // name, including those set in init.
                val mInformation = order.marketInfo
                mInformation?.let {
                    for (x in it) {
                        params.put(x.key,x.value)
                    }
                }

                // orders and selectedWins go into the request as JSON strings under orderData and
                // winData.
                val ordersJson = GetStandardGson().toJson(order.orders)
                val winsJson = GetStandardGson().toJson(order.selectedWins)
                params.put("orderData",ordersJson)
                params.put("winData",winsJson)
                params.put("paymentMethod",order.paymentMode)
                // With no encoded photos, images is still sent as an empty string, so the key is
                // present either way.
                order.encodedMarketInformationPhotos?.let {
                    params["images"] = GetStandardGson().toJson(it)
                }?:run {
                    params.put("images","")
                }
            }

            defaultScope.launch(defaultDispatcher) {
                // Waiting for crunchJob stops the handler from reading params before the IO job
                // has filled them.
                crunchJob.join()
                val handler = SabianOnlineHandler(
                    context,
                    "https://orders.example/api/v1/order",
                    object : SabianOnlineHandler.OnRequestListener {
                        override fun onBeforeLoad() {

                        }

                        override fun onSuccessLoad(response: String) {
                            val gson = GetStandardGson()
                            try {
                                // The response is trimmed of leading and trailing characters up to
                                // and including space before parsing, and a parse failure goes to
                                // the catch, which posts an error instead of created.
                                val order = gson.fromJson<SabianOrder>(response.trim { it <= ' ' },SabianOrder::class.java)
                                defaultScope.launch (ioDispatcher){
                                    // sync runs in its own coroutine and is not awaited, so
                                    // created is posted without waiting for it to finish.
                                    sync(order)
                                }
                                data.postValue(state.created(StateData.Response(order)))
                            } catch (e: Exception) {
                                WriteLog("Error uploading audit "+e.message)
                                e.printStackTrace()
                                WriteLog("Response $response")
                                val networkerror = StateData.Response<SabianOrder>(
                                    "Unknown Error", "Could not submit audit", NortatraConfig.STATUS_CODE_EXCEPTION)
                                    .setThrowable(e)
                                data.postValue(state.error(networkerror))
                            }
                        }

                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            // Failures reported by the handler pass their title, message and
                            // status code unchanged into the error state.
                            val error =
                                StateData.Response<SabianOrder>(title, errorResponse, statusCode)
                            data.postValue(state.error(error))
                        }

                    }
                ).setParams(params)
                handler.post()
            }

        }

        override fun loadOffline() {
            data.postValue(state.creating())

            // Set inside storeJob and read only after storeJob.join(), so the check below sees the
            // outcome of the store.
            var error:Throwable? = null
            val storeJob = defaultScope.launch(ioDispatcher) {
                try {
                    // These three init calls run in order before any local write, and an exception
                    // from any of them is caught below like a failed store.
                    NortatraSystem.init(context)
                    UwanjaniAuditHelper.init()
                    UwanjaniOfflineHelper.init(context)


                    // The encoded photos are stored as media first, and the returned IDs are set
                    // on the order; if storeMedia returns null, an empty array is set instead.
                    order.encodedMarketInformationPhotos?.let {
                        val photos = UwanjaniMediaHelper
                            .storeMedia(context,it.toTypedArray())
                        order.setMarketInfoPhotos(photos?.toTypedArray()?:Array<Long>(0){0})
                    }
                    order.create(false,false)

                    // Offline submission marks the outlet with a final flag of true, while sync
                    // passes false after an online submission.
                    UwanjaniAuditHelper.setOrderDoneToday(
                        context,outlet,true,true)
                        // Records the order as an offline action under the name Order for this
                        // outlet.
                        UwanjaniOfflineHelper.addOfflineAction(
                            "Order", outlet, order as SabianBase)
                } catch(e:Exception){
                    error = e
                }

            }

            // created is posted only when every step in storeJob finished without an exception.
            defaultScope.launch(defaultDispatcher) {
                storeJob.join()
                if (error != null){
                    data.postValue(state.error(
                        StateData.Response(
                            "Error",
                            "Could not store order. Please try again ${error!!.message}",
                            NortatraConfig.STATUS_CODE_EXCEPTION
                        )))
                }else{
                    data.postValue(state.created(StateData.Response(order)))
                }
            }
        }

         /**
          * Runs after a successful online submission: it sends teamId and activity Order through
          * UwanjaniWebClient, then marks the outlet's order as done today with a final flag of
          * false.
          */
         private fun sync(order: SabianOrder) {
             val webClient = UwanjaniWebClient()
             webClient.addParam("teamId",order.TeamLeaderID)
                 .addParam("activity","Order")
                 .sendRequest()
             UwanjaniAuditHelper.setOrderDoneToday(context,outlet,true,false)
        }
    }
}
