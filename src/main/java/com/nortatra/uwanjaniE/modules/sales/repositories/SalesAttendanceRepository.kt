/*
 * Records a check-in or check-out attendance for a customer and reports progress through the
 * repository's shared live data. Each post call builds a handler that takes one of two paths.
 * Online, it posts the params to a sales endpoint, parses the JSON reply into an attendance and
 * stores it locally. Offline, it builds the attendance from the params inside one database
 * transaction and queues it as an offline action. Both paths post a creating state first, do their
 * work on the IO dispatcher, then post created or error from the default dispatcher.
 */
package com.nortatra.uwanjaniE.modules.sales.repositories

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.database.NortatraDatabase
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.operations.managers.AttendanceManager
import com.nortatra.uwanjani.operations.managers.MediaDataManager
import com.nortatra.uwanjani.operations.managers.OfflineActionManager
import com.nortatra.uwanjani.repositories.SabianRepository
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.utilities.network.SabianOnlineHandler
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.math.abs

class SalesAttendanceRepository(context: Context) : SabianRepository(context)
{
    /**
     * Every handler posts into this one holder, so overlapping post calls report into the same
     * stream; postValue is used because posting happens off the main thread.
     */
    val data = StateLiveData<SabianAttendance>()
    val state = StateData<SabianAttendance>()

    /**
     * One instance per post call; checkType picks check-in versus check-out, and params supplies
     * the request fields or the offline values.
     */
    inner class AttendanceActionHandler(val customer : Customer, val checkType : String, val params : Map<String, String>) : IDataSource
    {
        // The online path creates manager lazily without a database; the offline path replaces all
        // three managers through initOfflineUtils.
        var manager : AttendanceManager? = null
        var offlineManager : OfflineActionManager? = null
        var mediaManager : MediaDataManager? = null

        override fun load(context: Context)
        {
            if(isOnline())
                loadOnline()
            else
                loadOffline()
        }

        override fun loadOnline()
        {
            // Copied into a mutable HashMap for setParams, leaving the caller's map untouched.
            val mParams = HashMap<String, String>()
            mParams.putAll(params)

            SabianOnlineHandler(context, "https://apps.example/app/api/v1/enterprise/sales", object : SabianOnlineHandler.OnRequestListener {
                override fun onBeforeLoad() {
                    data.postValue(state.creating())
                }

                override fun onSuccessLoad(response: String)
                {
                    var err : Throwable? = null
                    // err is set only when parsing or storing throws, so a null result from this
                    // deferred always comes with a non-null err.
                    val asyncAttendance = defaultScope.async(ioDispatcher) {
                        try
                        {
                            val gson = SabianUtilities.GetStandardGson(hashMapOf(Pair(Long::class.java, TypeAdapters.LongTypeAdapter())))
                            val attendance = gson.fromJson(response, SabianAttendance::class.java)
                            storeOnlineAttendance(attendance)
                            SabianUtilities.WriteLog("Stored attendance with ID ${attendance.ID}")

                            return@async attendance
                        }
                        catch (e : Exception)
                        {
                            err = e
                            return@async null
                        }
                    }

                    // e!! below depends on that pairing of a null attendance with a captured err.
                    defaultScope.launch(defaultDispatcher) { val attendance = asyncAttendance.await()
                        if(attendance != null)
                            data.postValue(state.created(StateData.Response(attendance)))
                        else
                        {
                            val e = err
                            SabianUtilities.WriteLog("Error uploading outlet ${e!!.message}")
                            e.printStackTrace()
                            SabianUtilities.WriteLog("Response $response")

                            val state =
                                StateData.Response<SabianAttendance>(
                                    title = context.getString(R.string.status_error_internal_title),
                                    message = context.getString(R.string.status_error_internal_message),
                                    code = NortatraConfig.STATUS_CODE_EXCEPTION
                                ).setThrowable(e)
                            data.postValue(this@SalesAttendanceRepository.state.error(state))
                        }
                    }
                }

                // The title, body and status code reported by the handler are passed through
                // unchanged into the error state.
                override fun onErrorLoad(title: String, errorResponse: String, statusCode: Int) {
                    val state =
                        StateData.Response<SabianAttendance>(title = title, message = errorResponse, code = statusCode)
                    data.postValue(this@SalesAttendanceRepository.state.error(state))
                }
            }).setParams(mParams).post()
        }

        fun storeOnlineAttendance(attendance : SabianAttendance) : SabianAttendance
        {
            if(manager == null)
                manager = AttendanceManager(context, currentUser)

            // Only the exact strings "CheckIn" and "CheckOut" set a flag; any other checkType
            // leaves both flags false.
            attendance.isCheckIn = checkType == "CheckIn"
            attendance.isCheckOut = checkType == "CheckOut"
            // Any time sent by the server is overwritten with the local current time before
            // storing.
            attendance.attendanceTime = SabianUtilities.getDateTimeNowString(context, null)

            manager!!.store(attendance)
            customer.addAttendance(attendance, false)

            return attendance
        }

        override fun loadOffline()
        {
            data.postValue(state.creating())
            var e : Exception? = null
            val asyncAttendance = defaultScope.async(ioDispatcher) {
                // All writes below share this transaction, so the attendance, photo and offline
                // action commit together or not at all.
                val database = NortatraDatabase.getInstance(context).writableDatabase
                database.beginTransaction()

                var attendance : SabianAttendance? = null
                try
                {
                    // Must run before the manager!!, mediaManager!! and offlineManager!! calls
                    // below, which bind those managers to this database.
                    initOfflineUtils(database)
                    attendance = SabianAttendance()
                    attendance.isOnline = false
                    attendance.type = checkType
                    attendance.OutletID = customer.OutletID
                    // abs turns a negative offline ID non-negative, e.g. -7 becomes 7.
                    attendance.ID = abs(attendance.nextOfflineID)
                    // Stores -1 when there is no current user.
                    attendance.UserID = currentUser?.UserID ?: -1L

                    // Missing or unparseable coordinates fall back to 0.0, e.g. "abc" gives 0.0.
                    attendance.latitude = params["latitude"]?.toDoubleOrNull() ?: 0.0
                    attendance.longitude = params["longitude"]?.toDoubleOrNull() ?: 0.0
                    attendance.setAttendanceTime(params["date"] ?: NortatraSystem.getCurrentDateString())

                    attendance.encodedPhoto = params["photo"]
                    attendance.storeBase64FromEncodedPhoto("attendance", mediaManager!!)

                    // A missing or non-numeric warehouseID is stored as -1.
                    attendance.warehouseID = params["warehouseID"]?.toLongOrNull() ?: -1L

                    manager!!.store(attendance)
                    offlineManager!!.addOfflineAction("attendance", customer, attendance)
                    customer.addAttendance(attendance, false)

                    // Reached only if every step succeeded; endTransaction in finally then
                    // commits, otherwise it rolls back.
                    database.setTransactionSuccessful()
                }
                catch (ex: Exception) { e = ex }
                finally {
                    database.endTransaction()
                }

                // A null result tells the launched coroutine to report e as an internal error.
                if(e != null) return@async null
                else return@async attendance!!
            }

            defaultScope.launch(defaultDispatcher) {
                val attendance = asyncAttendance.await()
                if(attendance != null)
                    // setIsOffline(true) marks the result as saved locally for later sync rather
                    // than confirmed by the server.
                    data.postValue(state.created(StateData.Response(attendance).setIsOffline(true)))
                else
                {
                    SabianUtilities.WriteLog("Error uploading outlet ${e!!.message}")
                    e!!.printStackTrace()

                    val state =
                        StateData.Response<SabianAttendance>(
                            title = context.getString(R.string.status_error_internal_title),
                            message = context.getString(R.string.status_error_internal_message),
                            code = NortatraConfig.STATUS_CODE_EXCEPTION
                        ).setThrowable(e!!)
                    data.postValue(this@SalesAttendanceRepository.state.error(state))
                }
            }
        }

        // Passing the same database to all three managers lets their writes join the caller's open
        // transaction.
        fun initOfflineUtils(sql : SQLiteDatabase)
        {
            manager = AttendanceManager(context, currentUser, sql)
            offlineManager = OfflineActionManager(context, sql, currentUser)
            mediaManager = MediaDataManager(context, sql)
        }
    }

    /**
     * Returns at once; the outcome arrives later through data as creating, then created or error.
     */
    fun post(customer: Customer, checkType : String, params : Map<String, String>)
    {
        AttendanceActionHandler(customer, checkType, params).load(context)
    }
}
