/*
 * Fetches a sales history report from the server and publishes its loading, success and error
 * states through the shared data field. A call to load builds a ReportLoader with the caller's
 * parameters. The loader adds the user and company IDs, sends the request through
 * SabianOnlineHandler and parses the JSON reply into SalesHistory. Subclasses change the endpoint
 * by overriding the loader's url.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory

open class SalesReportRepository constructor(context: Context) : SabianRepository(context) {

    /**
     * Inner so its callbacks can post to the enclosing repository's data field; open so a subclass
     * can replace the url.
     */
    protected open inner class ReportLoader constructor(params: HashMap<String, String>) : SabianRepository.IDataSource {
        protected var loadParams: HashMap<String, String> = HashMap()

        protected open val url: String
            get() = "https://apps.example/api/v1/enterprise/history/sales"

        init {
            // The caller's map is kept by reference, not copied, so the IDs added by prepareParams
            // also appear in the caller's map.
            loadParams = params
        }

        protected open fun prepareParams() {
            // When currentUser is null, the request carries only the caller's parameters.
            currentUser?.let {
                loadParams["UserID"] = it.UserID.toString()
                loadParams["CompanyID"] = it.companyID.toString()
            }
        }

        override fun loadOffline() {

        }

        override fun load(context: Context) {
            loadOnline()
        }

        override fun loadOnline() {
            // Must run before setParams below reads loadParams, or the user and company IDs would
            // be left out.
            prepareParams()
            SabianOnlineHandler(this@SalesReportRepository.context, url
                    , object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    data.postValue(StateData<SalesHistory>().loading())
                }

                override fun onSuccessLoad(response: String) {
                    try {
                        // A parse failure such as malformed JSON falls to the catch and is posted
                        // as an error with STATUS_CODE_EXCEPTION.
                        val salesHistory = SabianUtilities.GetStandardGson().fromJson(response, SalesHistory::class.java)
                        data.postValue(StateData<SalesHistory>().success(StateData.Response(salesHistory)))
                    } catch (e: Exception) {
                        SabianUtilities.WriteLog("Error exception " + e.message)
                        e.printStackTrace()
                        SabianUtilities.WriteLog("Server response $response")
                        data.postValue(StateData<SalesHistory>().error(StateData.Response<SalesHistory>("Error", "Could not load history", NortatraConfig.STATUS_CODE_EXCEPTION).setThrowable(e)))
                    }

                }

                override fun onErrorLoad(title: String?, errorResponse: String?, statusCode: Int) {
                    // A null title or message falls back to a default text, while the server's
                    // status code is passed on unchanged.
                    data.postValue(StateData<SalesHistory>()
                            .error(StateData.Response(title ?: "Error"
                                    , errorResponse ?: "Could not load history", statusCode)))
                }
            }).setParams(loadParams).get()
        }

    }

    /**
     * Every load call posts to this one object, so observers see the states of all requests on the
     * same stream.
     */
    var data: StateLiveData<SalesHistory> = StateLiveData()

    open fun load(params: HashMap<String, String>) {
        ReportLoader(params).load(context)
    }

}
