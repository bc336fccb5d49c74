/*
 * Contract for attendance view models that handle check-in and check-out. An implementation sets
 * the type, captures or cancels a photo, and tracks location changes along with the geo
 * descriptions from the listener it inherits. It then submits the record. getParams turns the
 * current _attendance into the string map that is posted. Results flow out through the type, time,
 * checkIn, checkOut, location, photo and attendanceData streams. initAttendance may throw.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance

import android.net.Uri
import android.os.Bundle
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.models.utilities.LocationUpdateModel
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.utilities.location.GeoDescriptionTask
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import kotlin.Pair
import org.joda.time.LocalDateTime
import java.io.File

interface ISalesAttendanceViewModel:GeoDescriptionTask.OnGeoDescriptionListener {
    var _attendance:SabianAttendance
    var _photo:PhotoData?
    @Throws(Exception::class)
    fun initAttendance(bundle: Bundle?,viewModel: SabianViewModel)
    fun afterInitAttendance(viewModel: SabianViewModel)
    fun showCheckIn()
    fun showCheckOut()
    fun setAttendanceType(type:String)
    fun proceedToCheckIn()
    fun proceedToCheckOut()
    fun proceedIfCheckedIn(proceed:()->Unit)
    fun submitAttendance(type:String)
    /** Methods **/
    fun setPhoto(photo: PhotoData?)
    fun setPhoto(uri: Uri?,file:File?)
    fun cancelPhoto()
    /**
     * The body is empty by default, so implementations need not override it.
     */
    fun finalize(attendance:SabianAttendance) {
    }
    fun postAttendance()
    fun onAttendanceDestroy()
    /**Location**/
    fun onAttendanceLocationChange(
        latitude:Double,
        longitude: Double
    )
    /**Ends**/
    /**Params**/
    fun getParams():HashMap<String,String>{
        val params = HashMap<String,String>()
        params.apply {
            // Only the exact string "CheckIn" gives "checkin"; any other value, such as "checkin"
            // or "CheckOut", gives "checkout".
            put("action",if(_attendance.type=="CheckIn")"checkin" else "checkout")
            // Coordinates go through Double.toString, so 36.8 is sent as "36.8".
            put("longitude",_attendance.longitude.toString())
            put("latitude",_attendance.latitude.toString())
            // This Joda pattern uses a 24-hour clock with seconds, so a quarter past two in the
            // afternoon appears as 14:15:00.
            put("date",_attendance.dateTime.toString("yyyy-MM-dd HH:mm:ss"))
            // A missing encoded photo becomes an empty string, so the photo key is always present.
            put("photo",_attendance.encodedPhoto?:"")
        }
        return params
    }
    /**Ends**/
    val type:ViewModelData<String>
    val time:ViewModelData<Pair<String,LocalDateTime>>
    val checkIn:ViewModelData<AttendanceDetails>
    val checkOut:ViewModelData<AttendanceDetails>

    val location:StateLiveData<LocationUpdateModel>
    val locationDescription:StateLiveData<LocationUpdateModel>
    val photo:ViewModelData<PhotoData>
    val attendanceData:StateLiveData<SabianAttendance>
}
