/*
 * Submits an outlet check-in or check-out and reports its progress through the `data` live state.
 * `post` builds a handler that merges default request parameters with the caller's, then takes the
 * online or offline path depending on network status at that moment. The online path posts to the
 * check-in or check-out endpoint and parses and stores the reply on the IO dispatcher. A second
 * coroutine waits for that job before posting created or error. The offline path stores the photo,
 * applies the check-in or check-out locally, updates outlet counters and queues an offline action,
 * then reports the result the same way.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.UwanjaniHelper
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.UwanjaniWebClient
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianBase
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import kotlinx.coroutines.launch

class OutletAttendanceRepository (context: Context) : SabianRepository(context) {

    /**
     * Observers receive a creating state from the handler, followed by a created or error state
     * once the work finishes.
     */
    val data = StateLiveData<SabianAttendance>()
    protected var state = StateData<SabianAttendance>()

    /**
     * Each call builds a new handler, and nothing is returned; the outcome arrives only through
     * `data`.
     */
    fun post(attendance:SabianAttendance, outlet:SabianOutlet, params:Map<String,String>) {
        val handler = AttendanceActionHandler(attendance, outlet, params)
        handler.load(context)
    }

    protected inner class AttendanceActionHandler (
        val attendance:SabianAttendance,
        val outlet:SabianOutlet, mParams:Map<String,String>) :
        SabianRepository.IDataSource {

        private val params = HashMap<String, String>()

        init {
            // Without a current user, userID and companyID are still sent, as empty strings.
            params["userID"] = currentUser?.UserID?.toString() ?: ""
            params["companyID"] = currentUser?.companyID?.toString() ?: ""
            params["outletID"] = outlet.OutletID.toString()
            params["date"] = NortatraSystem.getCurrentDateString()

            // Caller parameters are added last, so they override the defaults; for example, an
            // mParams entry "date" replaces the current date string.
            params.putAll(mParams)
        }

        override fun load(context: Context) {
            // Network state is checked only once, here, so a connection dropping mid-request is
            // handled by the online listener's error path, not by the offline path.
            if (SabianUtilities.IsNetworkOn(context)) {
                loadOnline()
            } else {
                loadOffline()
            }
        }

        override fun loadOnline() {
            val params = HashMap<String, String>()
            params.putAll(this.params)
            // Only isCheckOut selects the checkout URL; every other attendance, including one with
            // neither flag set, goes to checkin.
            val url = if (attendance.isCheckOut) "https://api.example/uwanjani/api/v1/outlets?action=checkout" else "https://api.example/uwanjani/api/v1/outlets?action=checkin"
            SabianOnlineHandler(context, url, object: SabianOnlineHandler.OnRequestListener{
                override fun onBeforeLoad() {
                    data.postValue(state.creating())
                }

                override fun onSuccessLoad(response: String) {
                    try {
                        var result:SabianAttendance? = null
                        var err:Exception? = null
                        // `result` and `err` are written inside this IO job and read only after
                        // `join`, so the posting coroutine sees their final values.
                        val job = defaultScope.launch(ioDispatcher) {
                            try {
                            val resp = SabianUtilities.GetStandardGson().fromJson(
                                response, SabianAttendance::class.java
                            )
                            // The time and both check flags come from the device and the submitted
                            // attendance, overwriting whatever the parsed response held for them.
                            resp.attendanceTime = SabianUtilities.getDateTimeNowString(context, null)
                            resp.isCheckIn = attendance.isCheckIn
                            resp.isCheckOut = attendance.isCheckOut
                            // `storeOnlineAttendance` catches its own exceptions, so a failure
                            // there leaves `err` unset and `result` still gets assigned.
                            storeOnlineAttendance(resp)
                            SabianUtilities.WriteLog("Stored attendance with ID ${resp.ID} and status ${resp.isCheckIn} cin and ${resp.isCheckOut} cout")
                            result = resp
                            } catch (e: Exception) {
                                err = e
                                e.printStackTrace()
                            }
                        }

                        // Waits for the IO job before reading result. If the job ended without
                        // setting it, this posts an error instead of success.
                        defaultScope.launch(defaultDispatcher) {
                            job.join()
                            result?.let { data.postValue(state.created(StateData.Response(it))) }
                                ?: data.postValue(state.error(StateData.Response<SabianAttendance>("Unknown Error",
                                    "Could not submit attendance", NortatraConfig.STATUS_CODE_EXCEPTION
                                ).setThrowable(err ?: SabianException("Error Something went wrong", -2))))
                        }

                    } catch (e: Exception) {
                        // This outer catch covers failures in launching the coroutines; parse and
                        // store errors are caught inside the IO job instead.
                        SabianUtilities.WriteLog("Error uploading outlet " + e.message)
                        e.printStackTrace()
                        SabianUtilities.WriteLog("Response $response")
                        data.postValue(state.error(StateData.Response<SabianAttendance>("Unknown Error",
                            "Could not submit attendance", NortatraConfig.STATUS_CODE_EXCEPTION
                        ).setThrowable(e)))
                    }
                }

                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    // The request's title, body and status code are passed to observers unchanged.
                    data.postValue(state.error(StateData.Response(title,errorResponse,statusCode)))
                }

            }).setParams(params).post()
        }

        override fun loadOffline() {
            // Creating is posted before the background work starts, so it always precedes the
            // final state.
            data.postValue(state.creating())
            var err:Throwable? = null
            val job = defaultScope.launch(ioDispatcher) {
                try {
                    UwanjaniOfflineHelper.init(context)
                    UwanjaniHelper.init(context)
                    if (!SabianUtilities.IsStringEmpty(attendance.encodedPhoto)) {
                        // The photo is stored first, and its media ID is set on the attendance
                        // before doCheckIn or doCheckOut runs.
                        val photoId = UwanjaniMediaHelper.storeMedia(context, attendance.encodedPhoto)
                        attendance.setPhoto("$photoId")
                    }
                    // The returned string names the queued offline action; check-out additionally
                    // resets the audit and the order.
                    val action = if (attendance.isCheckOut) {
                        attendance.CheckOutTime = NortatraSystem.getCurrentDateString()
                        attendance.doCheckOut(context, true)
                        outlet.addTodaysCheckOutCount()
                        UwanjaniAuditHelper.resetAudit()
                        UwanjaniAuditHelper.resetOrder()
                        "CheckOut" }
                    else {
                        attendance.CheckInTime = NortatraSystem.getCurrentDateString()
                        attendance.doCheckIn(context, true)
                        outlet.addTodaysCheckInCount()
                        "CheckIn" }

                    // The action is queued only after the local updates succeed; if an earlier
                    // step throws, nothing is queued, but the steps already done remain.
                    UwanjaniOfflineHelper.addOfflineAction(action, outlet, attendance as SabianBase)
                }catch (e: Exception) {
                    err = e
                    e.printStackTrace()
                }
            }

            defaultScope.launch(defaultDispatcher) {
                job.join()
                // The error message appends the exception's message to the user-facing text.
                err?.let {
                    data.postValue(state.error(StateData.Response("Error", "Could not store attendance. Please try again ${it.message}", NortatraConfig.STATUS_CODE_EXCEPTION)))
                } ?: data.postValue(state.created(StateData.Response(attendance).setIsOffline(true)))
            }
        }

        internal fun storeOnlineAttendance(attendance: SabianAttendance) {
            try {
                val activity = if (attendance.isCheckIn) "CheckIn" else "CheckOut"
                // This request is sent before the local check-in or check-out is applied, and its
                // result is not read here.
                UwanjaniWebClient()
                    .addParam("teamId", attendance.TeamLeaderID)
                    .addParam("activity", activity)
                    .sendRequest()

                // Both helpers are initialised before doCheckOut or doCheckIn runs, matching the
                // init calls in the offline path.
                NortatraSystem.init(context)
                UwanjaniAuditHelper.init()
                if (attendance.isCheckOut) {
                    // The second argument is false here, while the offline path passes true for
                    // the same calls.
                    attendance.doCheckOut(context, false)
                    UwanjaniAuditHelper.resetOrder()
                    UwanjaniAuditHelper.resetAudit()
                }
                else attendance.doCheckIn(context, false)
            } catch (e: Exception) {
                // Any failure is only logged, so the online flow still reports success to
                // observers.
                SabianUtilities.WriteLog("Could not store online attendance "+ e.message)
                e.printStackTrace()
            }
        }

    }
}
