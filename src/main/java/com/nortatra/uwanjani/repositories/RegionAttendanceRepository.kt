/*
 * Posts a region check-out for the current user and reports the result through the shared data
 * stream. post creates a Handler, which merges user, location and region fields with the caller's
 * parameters, then picks the online or offline path by network state. The online path posts the
 * form to the server, parses the returned attendance and saves it locally on an IO coroutine
 * before posting success. The offline path saves locally and queues the action for later, then
 * posts created or error.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianRegionAttendance
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

open class RegionAttendanceRepository(context: Context) : SabianRepository(context) {
    /**
     * Every Handler created by this repository posts its creating, created and error states to
     * this one stream.
     */
    val data = StateLiveData<SabianRegionAttendance>()

    /**
     * Builds each state value posted to data; it is protected and mutable, so subclasses can
     * replace it.
     */
    protected var state = StateData<SabianRegionAttendance>()

    open fun post(attendance: SabianRegionAttendance, params: HashMap<String, String>) {
        Handler(attendance, params).load(context)
    }

    protected inner class Handler(var attendance: SabianRegionAttendance, mParams: HashMap<String, String>) : SabianRepository.IDataSource {

        private val params = HashMap<String, String>()

        init {
            // The ID is sent under two key spellings that differ when there is no user: here a
            // null user gives "", while the concatenation below gives the text "null".
            params["UserID"] = currentUser?.UserID?.toString() ?: ""
            params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            params["longitude"] = attendance.longitude.toString()
            params["latitude"] = attendance.latitude.toString()
            params["userID"] = "" + currentUser?.UserID
            params["companyID"] = "" + currentUser?.companyID
            params["regionID"] = attendance.RegionID.toString()
            // The check-out time is sent under the date key.
            params["date"] = attendance.CheckOutTime
            // Caller parameters are added last, so they override any key set above.
            params.putAll(mParams)
        }

        override fun load(context: Context) {
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {

                loadOffline()
            }
        }

        override fun loadOnline() {

            SabianOnlineHandler(context, "https://backend.example/uwanjani/api/v1/outlets?action=regionCheckOut", object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    data.postValue(state.creating())
                }

                override fun onSuccessLoad(response: String?) {
                    try {
                        val checkOut = SabianUtilities.GetStandardGson()
                                .fromJson(response, SabianRegionAttendance::class.java)

                        checkOut.RegionID = this@Handler.attendance.RegionID

                        // A SabianException from the local save is only logged, so the server
                        // result is still reported; other exceptions are not caught here.
                        val job = defaultScope.launch(ioDispatcher) {
                            try {
                                checkOut.doCheckOut(context, false)
                            } catch (e: SabianException) {
                                e.printStackTrace()
                                //Could not save locally. But save online anyway
                                SabianUtilities.WriteLog("Could not check out region locally ${e.message}")
                                e.printStackTrace()
                            }
                        }

                        defaultScope.launch(defaultDispatcher) {
                            // Waits for the local save to finish, so created is posted only after
                            // the record has been written.
                            job.join()
                            data.postValue(state.created(StateData.Response(checkOut)))
                        }

                    } catch (e: JsonSyntaxException) {
                        // A malformed server response becomes an internal error tagged with the
                        // exception status code.
                        val title = context.getString(R.string.status_error_internal_title)
                        val message = context.getString(R.string.status_error_internal_message)
                        data.postValue(state.error(StateData.Response<SabianRegionAttendance>(title, message, e).setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    // The server's own title, message and status code are passed through
                    // unchanged.
                    data.postValue(state.error(StateData.Response(title, errorResponse, statusCode)))
                }

            })
                    .setParams(params)
                    .post()

        }

        override fun loadOffline() {

            data.postValue(state.creating())

            // Set inside the IO coroutine and read only after the join below.
            var throwable: Throwable? = null

            val syncJob = defaultScope.launch(ioDispatcher) {
                try {
                    attendance.doCheckOut(context, true)
                    // The queued action is added only when doCheckOut did not throw, so a failed
                    // local save queues nothing.
                    UwanjaniOfflineHelper.addOfflineAction("RegionCheckOut", null, attendance)
                } catch (e: SabianException) {
                    throwable = e
                }
            }

            defaultScope.launch(defaultDispatcher) {

                syncJob.join()

                throwable?.let {
                    data.postValue(state.error(StateData.Response<SabianRegionAttendance>("Error", "Could not do check out. Please try again", it)
                            .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)))
                } ?: run {
                    // The attendance is marked as offline so observers can tell it has not reached
                    // the server yet.
                    data.postValue(state.created(StateData.Response(attendance).setIsOffline(true)))
                }
            }
        }
    }
}
