/*
 * Posts an end-of-day report and publishes its progress through the shared `data` live data,
 * moving `state` from creating to created or error. `Handler` builds the request parameters at
 * construction. `load` then Base64-encodes the photos on an IO coroutine and waits for that job
 * before choosing the online or offline path by network status. Online success fires a follow-up
 * web request with the returned team leader ID, and that request's outcome is only logged. The
 * offline path stores the photos as media, saves the report locally and queues an offline action.
 */
package com.nortatra.uwanjani.repositories

import android.content.Context
import android.util.Base64
import com.google.gson.JsonSyntaxException
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.UwanjaniMediaHelper
import com.nortatra.uwanjani.helpers.offline.UwanjaniOfflineHelper
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.UwanjaniWebClient
import com.nortatra.uwanjani.structures.SabianEODReport
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import java.util.HashMap
import kotlinx.coroutines.launch

open class EODReportsRepository(context: Context) : SabianRepository(context) {
    /**
     * Every post on this repository publishes to this single live data, so observers see the
     * states of whichever report is being posted.
     */
    val data = StateLiveData<SabianEODReport>()
    protected var state = StateData<SabianEODReport>()

    open fun post(report: SabianEODReport, params: HashMap<String, String>) {
        Handler(report, params).load(context)
    }

    protected inner class Handler(var report: SabianEODReport, mParams: HashMap<String, String>): SabianRepository.IDataSource {

        private val params = HashMap<String,String>()

        init {
            // With no current user, the user and company IDs are sent as empty strings.
            params["UserID"] = currentUser?.UserID?.toString() ?: ""
            params["CompanyID"] = currentUser?.companyID?.toString() ?: ""
            params["Report"] = report.Report ?: ""
            params["DeviceTime"] = report.DeviceTime ?: ""
            params["Longitude"] = report.Longitude.toString()
            params["Latitude"] = report.Latitude.toString()
            params["DeviceID"] = report.DeviceID ?: ""
            params["RegionID"] = report.RegionID.toString()
            // Caller parameters are added last, so they replace any default with the same key.
            params.putAll(mParams)
        }

        override fun load(context: Context) {
            // The creating state is published before any photo or network work starts.
            data.postValue(state.creating())

            val job = defaultScope.launch(ioDispatcher) { crunchPhotos() }
            defaultScope.launch(defaultDispatcher) {
                // Waiting on the encoding job guarantees `encodedPhotos` and
                // `encodedPhotoCollection` are set before either load path reads them.
                job.join()
                if (SabianUtilities.IsNetworkOn(context)) {
                    loadOnline()
                } else {
                    loadOffline()
                }
            }
        }

        override fun loadOnline() {
            // Photos are added only on the online path, as the JSON array string built by
            // `crunchPhotos`.
            params["photos"] = report.encodedPhotos ?: ""
            SabianOnlineHandler(this@EODReportsRepository.context, "https://reports.example/api/v1/report", object : SabianOnlineHandler.OnRequestListener{
                override fun onSuccessLoad(response: String?) {
                    try {
                        // This shadows the handler's `report`, so the server's parsed copy is the
                        // one published as created.
                        val report = SabianUtilities.GetStandardGson().fromJson(response, SabianEODReport::class.java)

                        val teamId = report.TeamLeaderID
                        // The follow-up request is not awaited, and its success or error never
                        // changes `data`.
                        UwanjaniWebClient()
                            .addParam("activity", "EndOfDayReport")
                            .addParam("teamId", teamId)
                            .setWebClientListener(object : UwanjaniWebClient.WebClientListener {
                                override fun onStart() {}

                                override fun onSuccess(response: String) {
                                   SabianUtilities.WriteLog("EOD success $response")
                                }

                                override fun onError(message: String) {
                                    SabianUtilities.WriteLog("EOD Error $message")
                                }

                                override fun onProgress(progress: Int) {}

                            }).sendRequest()
                        // Created is posted right after the follow-up request is sent, not after
                        // it completes.
                        data.postValue(state.created(StateData.Response(report)))
                    } catch (e: JsonSyntaxException) {
                        data.postValue(
                            state.error(
                                StateData.Response<SabianEODReport>(this@EODReportsRepository.context.getString(R.string.status_error_internal_title),
                                    this@EODReportsRepository.context.getString(R.string.status_error_internal_message),
                                    e)
                                    .setStatusCode(NortatraConfig.STATUS_CODE_EXCEPTION)
                            )
                        )
                    }
                }

                // Server failures keep the title, message and status code supplied by the online
                // handler.
                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    data.postValue(
                        state.error(
                            StateData.Response(title, errorResponse, statusCode)
                        )
                    )
                }

                override fun onBeforeLoad() {}

            }).setParams(params).post()
        }

        override fun loadOffline() {
            // Written inside the IO job and read only after `join`, so the check below sees the
            // job's final result.
            var error: Throwable? = null
            val job = defaultScope.launch(ioDispatcher){
                // If `storeMedia` returns null, `Photos` keeps its previous value.
                if (report.hasPhotos()) UwanjaniMediaHelper.storeMedia(this@EODReportsRepository.context, report.encodedPhotoCollection.toTypedArray())?.let {
                    report.Photos = SabianUtilities.GetStandardGson().toJson(it)
                }

                try {
                    // If saving throws, the offline action below is skipped, so a report is queued
                    // only after it has been saved.
                    report.create(false, false)
                    UwanjaniOfflineHelper.addOfflineAction("EndOfDayReport", null, report)
                } catch (e: SabianException) {
                    error = e
                    e.printStackTrace()
                }
            }
            defaultScope.launch(defaultDispatcher){
                job.join()
                // A locally saved report is reported as created, but flagged as offline.
                if (error == null) data.postValue(state.created(StateData.Response(report).setIsOffline(true)))
                else data.postValue(
                    state.error(
                        StateData.Response<SabianEODReport>("Error", "Could not send end of day report. Please try again", error!!).setStatusCode(
                            NortatraConfig.STATUS_CODE_EXCEPTION
                        )
                    )
                )
            }
        }

        // Encodes each report photo as Base64 and stores the JSON list on the report
        suspend fun crunchPhotos() {
            // Holds one Base64 string for each photo that could be read.
            val photoList = ArrayList<String>()
            if (report.hasPhotos()) {
                for (photo in report.photoList) {
                    SabianUtilities.WriteLog("Adding photo to process queue ${photo.uri}")
                    try {
                        // A photo that cannot be read is logged and skipped. For example, with
                        // three photos and one missing, the log reads "Decoded 2 of 3".
                        photoList.add(Base64.encodeToString(SabianUtilities.getImageBytesFromUri(this@EODReportsRepository.context, photo.uri, true, 10), Base64.DEFAULT))
                    } catch (e: Exception) {
                        SabianUtilities.WriteLog("Could not decode photo. Seems it doesn't exist")
                        e.printStackTrace()
                    }
                }
            }
            SabianUtilities.WriteLog(String.format("Decoded %d of %d decoded images ready to be sent", photoList.size, report.photoList.size))


            // Both fields are set even when the report has no photos, in which case the JSON is an
            // empty array.
            report.encodedPhotoCollection = photoList
            report.encodedPhotos = SabianUtilities.GetStandardGson().toJson(report.encodedPhotoCollection)
        }
    }
}
