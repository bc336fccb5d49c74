/*
 * Submits a SabianAudit for an outlet and reports progress through a StateLiveData, uploading it
 * when the network is on and storing it locally otherwise. post builds a Handler, which gathers
 * request parameters from the current user, the outlet and the caller's map; load then picks
 * loadOnline or loadOffline. Both paths post a creating state first, do their work on the IO
 * dispatcher, and post created or error only after that job finishes. A successful upload passes
 * the parsed response to sync, which sends a team activity request and marks the outlet's audit as
 * done today.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.UwanjaniWebClient
import com.nortatra.uwanjani.structures.AuditModel
import com.nortatra.uwanjani.structures.SabianAudit
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

class AuditRepository(context: Context): SabianRepository(context) {

    val data = StateLiveData<SabianAudit>()
    /**
     * Builds the creating, created and error values that are posted to data.
     */
    val state = StateData<SabianAudit>()

    fun post(audit: SabianAudit, params: Map<String, String>) {
        Handler(audit, params).load(context)
    }

    inner class Handler(val audit: SabianAudit, mParams: Map<String, String>): IDataSource {

        val outlet: SabianOutlet = audit.outlet
        val params = HashMap<String, String>()

        init {
            // User and company IDs are added only when a user is signed in; without one the
            // request carries just the outlet and the caller's keys.
            currentUser?.let {
                params.put("UserID", it.UserID.toString())
                params.put("CompanyID", it.companyID.toString())
            }
            params.put("outletID", "${outlet.OutletID}")
            // Caller entries go in last, so a duplicate key such as outletID overrides the value
            // set above.
            params.putAll(mParams)
        }

        override fun load(context: Context) {
            SabianUtilities.WriteLog("Audit Repo : Submitting audits")
            if(SabianUtilities.IsNetworkOn(context) )
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline() {
            data.postValue(state.creating())
            // launch returns the serialization Job, and run makes it the receiver, so the join
            // inside the second coroutine waits on that Job.
            defaultScope.launch (ioDispatcher) {
                val model = AuditModel()
                    .setAudits(audit.audits)
                    .setCompetitors(audit.competitors)
                    .setAuditSummaries(audit.auditSummaries)
                    .setVisibilityAudits(audit.visibilityAudits)
                val json = SabianUtilities.GetStandardGson().toJson(model)
                params["audit_data"] = json
            }.run {
                // Submit only after the audit data has been serialized into the params
                defaultScope.launch (defaultDispatcher) {
                    join()
                    SabianOnlineHandler(context, "https://backend.example/api/v1/audit", object : SabianOnlineHandler.OnRequestListener {
                        override fun onSuccessLoad(response: String) {
                            val gson = SabianUtilities.GetStandardGson()
                            try {
                                // Leading and trailing characters up to the space character are
                                // trimmed before parsing; a response that cannot be parsed lands
                                // in the catch and is reported with STATUS_CODE_EXCEPTION.
                                val model: AuditModel = gson.fromJson(response.trim { it <= ' ' }, AuditModel::class.java)
                                defaultScope.launch (ioDispatcher) {
                                    sync(model)
                                }
                                // Created is posted without waiting for sync, which runs in its
                                // own coroutine and whose outcome is not reported to data.
                                data.postValue(state.created(StateData.Response(audit)))
                            } catch (e: Exception) {
                                SabianUtilities.WriteLog("Error uploading audit ${e.message}")
                                e.printStackTrace()
                                SabianUtilities.WriteLog("Response ${response}")
                                data.postValue(state.error(StateData.Response<SabianAudit>("Unknown Error", "Could not submit audit", NortatraConfig.STATUS_CODE_EXCEPTION)
                                    .setThrowable(e)))
                            }
                        }

                        override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                            // Server errors are passed on with their own title, text and status
                            // code.
                            data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                        }

                        override fun onBeforeLoad() {}

                    }).setParams(params).post()
                }
            }

        }

        override fun loadOffline() {

            data.postValue(state.creating())
            // Set inside the IO coroutine and read only after join, so the second coroutine sees
            // any failure.
            var error: Throwable? = null
            defaultScope.launch (ioDispatcher) {
                try {
                    // The helpers are initialised before the audit is stored, on every offline
                    // submission.
                    NortatraSystem.init(context)
                    UwanjaniAuditHelper.init()
                    UwanjaniOfflineHelper.init(context)
                    audit.create(false, false)
                    UwanjaniAuditHelper.setAuditDoneToday(context, outlet, true, true)
                    // Queues the audit so it can be sent later.
                    UwanjaniOfflineHelper.addOfflineAction("Audit", outlet, audit as SabianBase)
                } catch (exception: Exception) {
                    error = exception
                }
            }.run {
                defaultScope.launch (defaultDispatcher) {
                    join()
                    // A stored failure posts an error that includes the exception message;
                    // otherwise created is posted.
                    error?.let {
                        data.postValue(state.error(StateData.Response("Error", "Could not store audit. Please try again ${it.message}", NortatraConfig.STATUS_CODE_EXCEPTION)))
                    } ?: data.postValue(state.created(StateData.Response(audit)))
                }
            }
        }

        /**
         * Uses the TeamLeaderID from the server response, then marks the audit done with false as
         * the last flag, where the offline path passes true.
         */
        fun sync(model: AuditModel) {
            UwanjaniWebClient()
                .addParam("teamId", model.TeamLeaderID)
                .addParam("activity", "Audit")
                .sendRequest()

            UwanjaniAuditHelper.setAuditDoneToday(context, outlet, true, false)

        }
    }
}
