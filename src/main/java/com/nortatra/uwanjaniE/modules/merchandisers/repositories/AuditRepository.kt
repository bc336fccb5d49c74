/*
 * Submits an audit for one outlet to the backend and reports its progress through an observable
 * state holder. A call to post builds a Handler, which merges outlet, company and user identifiers
 * with the caller's parameters and then picks the online or offline path by network availability.
 * Online, the audit model is serialized to JSON on the IO dispatcher, and the request is posted
 * only after that finishes. A successful response is parsed, a side request is sent, and the
 * outlet is marked audited today before the created state is published. Offline, no request is
 * made: creating is published, then an error.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.UwanjaniWebClient
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.AuditModel
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch
import com.nortatra.uwanjani.helpers.NortatraConfig

class AuditRepository(context: Context) : SabianRepository(context) {

    /**
     * Every Handler this repository creates shares this state, and each value posted to data is
     * built by its creating, created or error methods.
     */
    protected var state: StateData<AuditModel> = StateData()
    /**
     * Observers receive creating first, then either created with the parsed response model or
     * error.
     */
    val data: StateLiveData<AuditModel> = StateLiveData()

    /**
     * Each call builds a fresh Handler, so parameters from earlier posts are not carried over.
     */
    fun post(outlet: SabianOutlet, stock: AuditModel, params: HashMap<String, String>) =
        Handler(outlet, params, stock).load(context)

    protected inner class Handler(

        val vendor: SabianOutlet,
        params: HashMap<String, String>,
        private val stock: AuditModel
    ) : SabianRepository.IDataSource {

        // This is the Handler's own map: the caller's map is copied into it, and audit_data is
        // later added here, not to the caller's map.
        private val params: HashMap<String, String> = hashMapOf()

        init {
            this.params["outletID"] = vendor.OutletID.toString()
            this.params["companyID"] = currentUser?.companyID?.toString() ?: ""
            this.params["userID"] = currentUser?.UserID?.toString() ?: ""
            // Caller parameters go in last, so a caller key such as outletID replaces the default
            // value set above.
            this.params.putAll(params)
        }

        override fun load(context: Context) =
        if (SabianUtilities.IsNetworkOn(context)) loadOnline() else loadOffline()

        override fun loadOnline() {
            data.postValue(state.creating())
            val syncJob = defaultScope.launch(ioDispatcher) {
                params["audit_data"] =
                    SabianUtilities.GetStandardGson().toJson(this@Handler.stock)
            }
            defaultScope.launch(defaultDispatcher) {
                // The join guarantees audit_data is already in params before setParams runs;
                // without it, the request could be posted without the audit.
                syncJob.join()
                SabianOnlineHandler(
                    context,
                    "https://app-backend.example/api/v1/audit",
                    object : SabianOnlineHandler.OnRequestListener {

                        override fun onBeforeLoad() {
                            // do nothing
                        }

                        override fun onSuccessLoad(response: String) {
                            try {
                                val model = SabianUtilities.GetStandardGson().fromJson(response, AuditModel::class.java)
                                // A follow-up request tagged with the team leader from the
                                // response; its outcome is not awaited or checked.
                                UwanjaniWebClient().addParam("teamId",  model.TeamLeaderID).addParam("activity","Audit").sendRequest()
                                val job = defaultScope.launch(ioDispatcher) {
                                    UwanjaniAuditHelper.setAuditDoneToday(context, vendor, true, false)
                                }
                                defaultScope.launch(defaultDispatcher) {
                                    // Created is published only after the audited-today flag has
                                    // been stored.
                                    job.join()
                                    data.postValue( state.created(StateData.Response(model)) )
                                }
                            } catch (e: Exception) {
                                data.postValue(
                                    state.error(
                                        StateData.Response<AuditModel>(
                                            context.getString(R.string.status_error_internal_title),
                                            context.getString(R.string.status_error_internal_message),
                                            e
                                        ).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                                    )
                                )
                            }
                        }

                        // Request failures pass their title, body and status code through
                        // unchanged.
                        override fun onErrorLoad(
                            title: String,
                            errorResponse: String,
                            statusCode: Int
                        ) {
                            data.postValue(
                                state.error(
                                    StateData.Response(title, errorResponse, statusCode)
                                )
                            )
                        }
                    }
                )
                    .setParams(params)
                    .post()
            }
        }

        override fun loadOffline() {
            // Posts creating before the error so observers see the same state sequence as on the
            // online path.
            data.postValue(state.creating())
            data.postValue(
                state.error(
                    StateData.Response(context.getString(R.string.status_error_no_internet_title), context.getString(R.string.status_error_no_internet_message), NortatraConfig.STATUS_CODE_NO_RESPONSE)
                )
            )
        }

    }

}
