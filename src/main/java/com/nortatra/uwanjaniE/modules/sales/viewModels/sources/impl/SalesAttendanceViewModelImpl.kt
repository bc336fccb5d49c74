/*
 * Records a customer visit's check-in or check-out. It combines sales and customer state through
 * delegation, tracks the device coordinates and their decoded address, keeps a ticking clock,
 * holds an optional photo and posts the attendance through a repository. initAttendance must run
 * before afterInitAttendance, which starts the address lookup and the clock; onAttendanceDestroy
 * stops both. A single shared _attendance object is filled in by the coordinate setter, the clock,
 * the type setters and the photo encoder, and postAttendance sends it. submitAttendance encodes
 * any photo on an IO coroutine and posts on the main thread only after that job finishes.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl

import android.app.Application
import android.content.Context
import android.location.Address
import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.viewModelScope

import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.tasks.SabianTimer
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.models.utilities.LocationUpdateModel
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.utilities.BitmapScaler
import com.nortatra.uwanjani.utilities.location.GeoDescriptionTask
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesAttendanceRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.AttendanceDetails
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.PhotoData

import java.io.File
import java.io.FileNotFoundException
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.joda.time.DateTime
import org.joda.time.LocalDateTime

/**
 * Sales and customer members such as _currentCustomer, _currentRoute, _currentSalesUser and their
 * init methods come from the two delegates passed in. The repository property is open, so
 * subclasses may override it.
 */
open class SalesAttendanceViewModelImpl(
        app: Application,
        salesViewModelImpl: ISalesViewModel = SalesViewModelImpl(),
        customerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
        protected open var repository: SalesAttendanceRepository = SalesAttendanceRepository(app)
) : ISalesAttendanceViewModel, ISalesViewModel by salesViewModelImpl, ISalesCustomerViewModel by customerViewModelImpl {
    /**
     * afterInitAttendance replaces this with a new instance, so it sets the outlet and coordinates
     * again on the new object.
     */
    override var _attendance: SabianAttendance = SabianAttendance()
    override var _photo: PhotoData? = null
    private var _geoTask : GeoDescriptionTask? = null
    private var _timeUpdater : SabianTimer? = null
    /**
     * A weak reference does not keep the host alive. Every use goes through viewModel, which may
     * be null, and each ?. call then does nothing.
     */
    private var viewModelRef : WeakReference<SabianViewModel>? = null
    override val photo : ViewModelData<PhotoData> = ViewModelData()
    override val location : StateLiveData<LocationUpdateModel> = StateLiveData()
    override val locationDescription : StateLiveData<LocationUpdateModel> = StateLiveData()
    override val type : ViewModelData<String> = ViewModelData()
    /**
     * The first element is the time formatted as short day name, day, full month name, year and
     * 12-hour time with AM/PM; the second is the raw value.
     */
    override val time : ViewModelData<Pair<String, LocalDateTime>> = ViewModelData()
    override val checkIn : ViewModelData<AttendanceDetails> = ViewModelData()
    override val checkOut : ViewModelData<AttendanceDetails> = ViewModelData()
    /**
     * A non-null map is also copied into _attendance, and a missing key becomes 0.0; for example
     * mapOf("latitude" to -1.28) stores longitude 0.0. Setting null leaves _attendance unchanged.
     */
    private var _currentCoordinates : Map<String, Double>? = null
        set(value) {
            if(value!= null) {
                val longitude = value["longitude"] ?: 0.0
                val latitude = value["latitude"] ?: 0.0
                _attendance.latitude = latitude
                _attendance.longitude = longitude
            }
            field = value
        }
    protected val viewModel : SabianViewModel? get() = viewModelRef?.get()
    /**
     * Both readers fall back to 0.0 when no coordinates are known.
     */
    private val _latitude : Double get() = _currentCoordinates?.get("latitude") ?: 0.0
    private val _longitude : Double get() = _currentCoordinates?.get("longitude") ?: 0.0
    protected var context : Context = app.applicationContext
    override val attendanceData: StateLiveData<SabianAttendance> get() = repository.data

    override fun onDecodeCancel() {
        super<ISalesAttendanceViewModel>.onDecodeCancel()
    }

    /**
     * Serves as the location label when decoding gives a blank description or fails.
     */
    protected open fun getDefaultLocationName(): String = _currentRoute?.name ?: "Loading..."

    /**
     * Adds user, company, outlet and, when a route is set, its RouteID as regionID to the base
     * params. A missing user or company gives an empty string, and a missing customer throws.
     */
    override fun getParams() : HashMap<String, String> {
        val params = super<ISalesAttendanceViewModel>.getParams()
        params["userID"] = _currentSalesUser?.UserID?.toString() ?: ""
        params["companyID"] = _currentSalesUser?.companyID?.toString() ?: ""
        params["outletID"] = _currentCustomer!!.OutletID.toString()
        if(_currentRoute != null) {
            params["regionID"] = "${_currentRoute!!.RouteID}"
        }
        return params
    }

    @Throws(SabianException::class)
    override fun initAttendance(bundle: Bundle?, viewModel: SabianViewModel) {
        // The sales and customer init calls run first because the customer check below reads what
        // they set. The old reference is cleared before that check, so a throw leaves viewModelRef
        // null.
        initSales(bundle, viewModel)
        initCustomer(bundle, viewModel)
        viewModelRef?.also {
            it.clear()
            viewModelRef = null
        }
        if(_currentCustomer == null) {
            throw SabianException("No customer selected")
        }
        viewModelRef = WeakReference(viewModel)
        _geoTask = GeoDescriptionTask(viewModel.currentApplication, this)
        // Assigning through the setter also writes these coordinates onto the current _attendance.
        _currentCoordinates = NortatraLocationHelper.getCurrentCoordinates(viewModel.currentApplication)
    }

    override fun afterInitAttendance(viewModel: SabianViewModel) {
        afterInitSales(viewModel)
        afterInitCustomer(viewModel)
        _attendance = SabianAttendance()
        _attendance.OutletID = _currentCustomer!!.OutletID
        _attendance.latitude = _latitude
        _attendance.longitude = _longitude
        // Starts the address lookup for the stored point; this object was passed to the task, and
        // its decode callbacks below publish the result.
        _geoTask?.get(_latitude, _longitude)
        // Stops a clock left from an earlier call, so only one clock writes _attendance.dateTime.
        _timeUpdater?.stop()
        // Keeps the attendance time and the displayed clock current
        SabianTimer(1L) {
            LocalDateTime.now().let {
                _attendance.dateTime = it.toDateTime()
                time.postValue(Pair(it.toString("EE dd MMMM yyyy h:mm a"), it))
            }
        }.also { _timeUpdater = it }.start()
    }

    /**
     * Sets the type and timestamp, then publishes the details to checkIn observers; a current
     * customer is required.
     */
    override fun showCheckIn() {
        setAttendanceType("CheckIn")
        _attendance.dateTime = DateTime.now()
        checkIn.postValue(AttendanceDetails(_currentCustomer!!, _attendance))
    }

    override fun showCheckOut() {
        _attendance.dateTime = DateTime.now()
        setAttendanceType("CheckOut")
        checkOut.postValue(AttendanceDetails(_currentCustomer!!, _attendance))
    }

    override fun setAttendanceType(type: String) {
        _attendance.type = type
        this.type.postValue(type)
    }

    override fun setPhoto(photo: PhotoData?) {
        _photo = photo
        this.photo.postValue(photo)
    }

    override fun cancelPhoto() {
        setPhoto(null)
    }

    /**
     * If the customer's last attendance was not a check-in, proceed is not run; an alert offers to
     * open the check-in. With no live view model nothing happens at all.
     */
    override fun proceedIfCheckedIn(proceed: () -> Unit) {
        if (!_currentCustomer!!.lastAttendanceWasCheckIn()) {
            viewModel?.alert(
                    "Please check in to proceed", "Check In",
                    {
                        showCheckIn()
                    }, null, "Check In", "Cancel"
            )
        }else {
            proceed()
        }
    }

    /**
     * Refuses a second check-in in a row.
     */
    override fun proceedToCheckIn() {
        if(_currentCustomer!!.lastAttendanceWasCheckIn()) {
            viewModel?.error("You have already checked in")
        }else {
            showCheckIn()
        }
    }

    /**
     * A check-out first needs a prior check-in, and it is refused when the last attendance was
     * already a check-out.
     */
    override fun proceedToCheckOut() {
        proceedIfCheckedIn {
            if(_currentCustomer!!.lastAttendanceWasCheckOut()) {
                viewModel?.alert(
                        context.getString(R.string.check_out_exists_error),
                        context.getString(R.string.check_in_error_title)
                )
            } else {
                showCheckOut()
            }
        }
    }

    /**
     * A null file reports an error and keeps the current photo. Any exception while scaling is
     * rethrown as IllegalStateException carrying its message, or "Unknown" when the message is
     * null.
     */
    override fun setPhoto(uri: Uri?, file: File?) {
        try {
            if(file == null) {
                viewModel?.error("Could not obtain photo. Please try again")
            } else {
                val image = BitmapScaler(
                        file,
                        240
                ).scaled
                setPhoto(PhotoData(uri, image, file))
            }
        }catch (fe: Exception) {
            throw IllegalStateException(fe.message ?: "Unknown")
        }
    }

    /**
     * Only a check-in raises the customer's check-in count by one and republishes the customer; a
     * check-out changes nothing here.
     */
    override fun finalize(attendance: SabianAttendance) {
        if(attendance.isCheckIn) {
            _currentCustomer!!.addToCheckIn(1)
            currentCustomer.postValue(_currentCustomer)
        }
    }

    override fun onDecoding() {
        locationDescription.postLoading()
    }

    override fun onDecoded(addresses: List<Address>?) {
        // A non-null empty list posts the empty state. A null list goes to the else branch and
        // gets a description computed from null, falling back to the default name when that
        // description is blank.
        if(addresses != null && addresses.isEmpty()) {
            locationDescription.postEmpty()
        } else {
            val description = GeoDescriptionTask.getQualifiedDescription(addresses, "")
            locationDescription.postSuccess(
                    StateData.Response(
                            LocationUpdateModel(
                                    _latitude,
                                    _longitude,
                                    if(SabianUtilities.IsStringEmpty(description)) this@SalesAttendanceViewModelImpl.getDefaultLocationName() else description,
                                    addresses
                            )
                    )
            )
        }
    }

    /**
     * A failure is still posted as a success, with the default name and no addresses, so observers
     * get a label rather than an error state.
     */
    override fun onDecodeFailed(e: Exception) {
        locationDescription.postSuccess(
                StateData.Response(
                        LocationUpdateModel(
                                _latitude,
                                _longitude,
                                this@SalesAttendanceViewModelImpl.getDefaultLocationName(),
                                null
                        )
                )
        )
    }

    /**
     * The setter updates the coordinates on _attendance, and a fresh lookup starts for the new
     * point.
     */
    override fun onAttendanceLocationChange(latitude: Double, longitude: Double) {
        _currentCoordinates = mapOf("latitude" to latitude, "longitude" to longitude)
        _geoTask?.get(latitude, longitude)
    }

    override fun submitAttendance(type: String) {
        setAttendanceType(type)
        val function : () -> Unit = {
            postAttendance()
        }
        // The creating state is posted before any photo work, so observers see it while encoding
        // runs.
        attendanceData.postCreating()
        if(_photo != null && _photo?.image != null) {

            // If the view model has been collected, neither coroutine is launched and
            // postAttendance is not called.
            val photoDecoderJob = viewModel?.viewModelScope?.launch(Dispatchers.IO) {
                try {
                    // A lower quality is used while offline
                    _attendance.encodedPhoto = SabianUtilities.getImageToBase64(
                            _photo!!.image!!,
                            if (SabianUtilities.IsNetworkOn(context)) 100 else 10
                    )
                    SabianUtilities.WriteLog("Image encoded successfully")
                } catch (fe: FileNotFoundException) {
                    fe.printStackTrace()
                    SabianUtilities.WriteLog("Image could not be encoded FNE " + fe.message)
                } catch (ie: InterruptedException) {
                    ie.printStackTrace()
                    SabianUtilities.WriteLog("Image could not be encoded IE " + ie.message)
                }
            }
            // The attendance is posted only after the photo has been encoded
            viewModel?.viewModelScope?.launch(Dispatchers.Main) {
                // join returns whether encoding succeeded or ended in one of the two logged
                // exceptions, so the attendance may be posted without an encoded photo.
                photoDecoderJob?.join()
                SabianUtilities.WriteLog("Done with image encoding. Sending check in online")
                function()
            }

        }else {
                function()
        }
    }

    override fun postAttendance() {
        // Overwrites the clock's timestamp with the system time at the moment of posting.
        _attendance.dateTime = NortatraSystem.getCurrentDateTime()
        // The repository reports the outcome through its data, which attendanceData exposes.
        repository.post(_currentCustomer!!, _attendance.type, getParams())

    }

    /**
     * Setting the timer to null lets a later afterInitAttendance skip stopping it.
     */
    override fun onAttendanceDestroy() {
        _geoTask?.cancel()
        _timeUpdater?.stop()
        _timeUpdater = null
    }
}
