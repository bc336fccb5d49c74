/*
 * Runs the check-in and check-out flow for the current outlet. A modal shows the outlet name, the
 * current time and a reverse-geocoded place name, and lets the user capture a scaled photo.
 * Confirming it sets checkType, Base64-encodes any photo on an IO coroutine, and then builds an
 * AttendanceHandler that snapshots the modal's checkType and encoded photo into a SabianAttendance
 * plus request params. The handler posts these through attendanceViewModel, whose observed state
 * closes the loading dialog and modal and notifies onAttendanceListener. initAttendanceViewModel
 * must run before any submit because the handler posts through that view model.
 */
package com.nortatra.uwanjani.outlets

import android.graphics.Bitmap
import android.location.Geocoder
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities.DisplayMessage
import com.dorbevan.utilities.SabianUtilities.IsNetworkOn
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.dorbevan.utilities.SabianUtilities.getImageToBase64
import com.dorbevan.utilities.SabianUtilities.hideLoadingDialog
import com.dorbevan.utilities.SabianUtilities.showLoadingDialog
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.NortatraSystem
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.NortatraPermissions
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.utilities.BitmapScaler
import com.nortatra.uwanjani.viewModels.OutletAttendanceViewModel

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses customise the flow through the open hooks afterSuccessAttendance, afterFailAttendance
 * and getTheAttendanceModal, or through onAttendanceListener.
 */
open class OutletAttendanceActivity : OutletActivity() {

    companion object {
        const val INTENT_OUTLET_ID_CHECKED_OUT = "IntentOutletCheckedOutID"
        const val ATTENDANCE_REQUEST_CODE = 2001
        private const val TAKE_PICTURE_RESULT_CODE = 10002
    }

    /**
     * Assigned in onCreate; calling AttendanceHandler.submit before that throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var attendanceViewModel: OutletAttendanceViewModel
    protected var onAttendanceListener: OnAttendanceListener? = null
    /**
     * Replaced by every show call, so the observer hides whichever modal was shown last, and a
     * photo callback stores its Uri on this modal.
     */
    protected var attendanceModal: AttendanceModal? = null
    /**
     * Assigned inside each AttendanceModal's init, so the camera check uses the instance created
     * by the latest modal.
     */
    private lateinit var per: NortatraPermissions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initAttendanceViewModel()
    }

    protected fun initAttendanceViewModel() {
        attendanceViewModel = ViewModelProviders.of(this).get(OutletAttendanceViewModel::class.java)
        // The observer follows the activity lifecycle; CREATING only logs, and CREATED expects
        // both the response and its data to be present.
        attendanceViewModel.getData().observe(this, Observer {
            val res = it.response
            when (it.status) {
                StateData.DataStatus.CREATING -> {
                    WriteLog("Submitting attendance")
                }
                StateData.DataStatus.CREATED -> {
                    hideLoadingDialog()
                    attendanceModal?.hide()
                    afterSuccessAttendance(res!!.data!!, res.isOffline)
                }
                // An ERROR state with a null response only hides the loading dialog; no listener
                // is told.
                StateData.DataStatus.ERROR -> {
                    hideLoadingDialog()
                    if (res != null) {
                        afterFailAttendance(res.title, res.message, res.statusCode)
                    }
                }
                else -> {
                }
            }
        })
    }

    /**
     * With no listener set, success has no effect beyond closing the dialog and modal.
     */
    protected open fun afterSuccessAttendance(attendance: SabianAttendance, isOffline: Boolean = false) {
        onAttendanceListener?.onAttendanceSuccess(outlet, attendance, isOffline)
    }

    protected open fun afterFailAttendance(title: String, message: String, statusCode: Int) {
        // The error callback receives the current outlet.
        onAttendanceListener?.onAttendanceError(outlet, title, message, statusCode)
    }

    /**
     * Factory override point: a subclass can return its own AttendanceModal subtype, and both show
     * methods use it.
     */
    protected open fun getTheAttendanceModal(): OutletAttendanceActivity.AttendanceModal {
        return AttendanceModal()
    }

    /**
     * Each call builds a fresh modal, which re-inflates the layout and starts a new location
     * lookup, then keeps it so the observer can hide it.
     */
    fun showCheckInModal() {
        attendanceModal = getTheAttendanceModal()
        attendanceModal?.showCheckInModal()
    }

    fun showCheckOutModal() {
        attendanceModal = getTheAttendanceModal()
        attendanceModal?.showCheckOutModal()
    }

    open inner class AttendanceModal {

        private lateinit var txtCheckInName: TextView
        internal lateinit var txtCheckInLocation: TextView
        private lateinit var txtCheckInTime: TextView
        internal lateinit var imgCheckIn: ImageView
        private lateinit var imgCheckInButton: ImageView
        private lateinit var smCheckInModal: SabianModal
        private lateinit var vCheckIn: View
        private lateinit var txtCheckInTitle: TextView

        /**
         * Set by the photo callback; a non-null value makes confirming encode the photo before
         * submitting.
         */
        var checkInImageBitmap: Bitmap? = null
        internal var checkInImageUri: Uri? = null
        /**
         * Stays empty until doPhotoEncode writes it; the handler copies whatever value it holds
         * when it is constructed.
         */
        var checkInImageBase64 = ""
        /**
         * Shown at once and kept if reverse geocoding does not succeed.
         */
        protected open fun getDefaultLocationName(): String {
            return currentUser?.getRoute(false)?.name ?: "Loading..."
        }

        /**
         * Read once by AttendanceHandler at construction; only the exact strings "CheckIn" and
         * "CheckOut" set its flags.
         */
        var checkType = "CheckIn"

        internal fun setImageUri(uri: Uri?) {
            this.checkInImageUri = uri
        }

        /**
         * Calls the open init() from the constructor, so an override runs before the subclass's
         * own property initializers.
         */
        init {
            init()
        }

        protected open fun init() {
            per = NortatraPermissions(this@OutletAttendanceActivity)
            val inflater = LayoutInflater.from(this@OutletAttendanceActivity)
            vCheckIn = inflater.inflate(R.layout.layout_check_in_outlet_modal, null)
            txtCheckInName = vCheckIn.findViewById<SabianCondensedText>(R.id.sct_CheckInOutletModalCheckIn)
            txtCheckInLocation = vCheckIn.findViewById<SabianCondensedText>(R.id.sct_CheckInOutletModalLocation)
            txtCheckInTime = vCheckIn.findViewById<SabianCondensedText>(R.id.sct_CheckInOutletModalTime)
            imgCheckIn = vCheckIn.findViewById(R.id.img_CheckInModalCaptureImage)
            imgCheckInButton = vCheckIn.findViewById(R.id.img_CheckInModalCaptureImageButton)
            txtCheckInTitle = vCheckIn.findViewById<SabianCondensedText>(R.id.txt_CheckInOutletModalTitle)

            val drawable = VectorDrawableCompat.create(resources, R.drawable.vc_add_a_photo_24dp, null)
            imgCheckInButton.setImageDrawable(drawable)
            imgCheckInButton.setColorFilter(ContextCompat.getColor(this@OutletAttendanceActivity, R.color.uwanjani_theme_color))
            // Without camera permission, a tap only requests it; the user must tap again after
            // granting it to open the camera.
            imgCheckIn.setOnClickListener {
                if (!per.checkPermissionForCamera()) {
                    per.requestPermissionForCamera()
                    return@setOnClickListener
                }
                takePicture()
            }

            // Formats as abbreviated weekday, two-digit day, full month name, year and 12-hour
            // time with AM/PM; the value is fixed when the modal is built.
            txtCheckInTime.text = NortatraSystem.getCurrentDateTime().toString("EE dd MMMM yyyy h:mm a")
            txtCheckInName.text = outlet.name
            getCurrentLocationDetails()
        }

        fun showCheckOutModal() {
            initModal()
            txtCheckInTitle.text = "Check Out : "
            smCheckInModal.setTitle("Check Out")
            smCheckInModal.setOkayButtonText("Check Out")
            // With a captured photo, submission waits for encoding to finish; otherwise it submits
            // at once. The loading dialog stays up until the observer sees CREATED or ERROR.
            smCheckInModal.setOnOkayClickListener {
                setCheckType2("CheckOut")
                showLoadingDialog(this@OutletAttendanceActivity, "Checking you out", "Please wait...")
                if (checkInImageBitmap != null) {
                    doPhotoEncode()
                } else {
                    submitAttendance()
                }
            }
            smCheckInModal.setOnCancelClickListener {

            }
            smCheckInModal.show()
        }

        fun showCheckInModal() {
            initModal()
            txtCheckInTitle.text = "Check In : "
            smCheckInModal.setTitle("Check In")
            smCheckInModal.setOkayButtonText("Check In")
            smCheckInModal.setOnOkayClickListener {
                setCheckType2("CheckIn")
                showLoadingDialog(this@OutletAttendanceActivity, "Checking you In", "Please wait...")
                if (checkInImageBitmap != null) {
                    doPhotoEncode()
                } else {
                    submitAttendance()
                }
            }
            smCheckInModal.show()
        }

        /**
         * Creates a new SabianModal on each show but reuses the same inflated vCheckIn;
         * setCancelable(false) prevents dismissing it with back or outside taps.
         */
        private fun initModal() {
            smCheckInModal = SabianModal(this@OutletAttendanceActivity)
            smCheckInModal.setView(vCheckIn)
            smCheckInModal.setCancelButtonText("Cancel")
            smCheckInModal.setTitleColor(R.color.uwanjani_theme_color)
            smCheckInModal.setOkayButtonColor(R.color.uwanjani_theme_color)
            smCheckInModal.setCancelButtonColor(R.color.uwanjani_theme_color)
            smCheckInModal.setCancelable(false)
        }

        private fun setCheckType2(checkType: String): AttendanceModal {
            this.checkType = checkType
            return this
        }

        /**
         * The callback scales the captured file with BitmapScaler, shows the result, and stores
         * the Uri; an IOException leaves the previous bitmap and shows the error text.
         */
        private fun takePicture() {
            this@OutletAttendanceActivity.takePicture(TAKE_PICTURE_RESULT_CODE, { uri: Uri, file: File ->
                try {
                    val bitmapScaler = BitmapScaler(file, 240)
                    checkInImageBitmap = bitmapScaler.scaled
                    imgCheckIn.setImageBitmap(checkInImageBitmap)
                    attendanceModal?.setImageUri(uri)
                } catch (e: IOException) {
                    e.printStackTrace()
                    DisplayMessage(this@OutletAttendanceActivity, e.message)
                }
            })
        }

        /**
         * Builds a new handler per submission, so it captures the checkType and Base64 photo
         * current at that moment.
         */
        protected open fun submitAttendance() {
            AttendanceHandler(this@AttendanceModal).submit()
        }

        /**
         * Shows the default name first, geocodes on an IO coroutine, then a Main coroutine waits
         * for it and updates the label only when hasSucceeded is true. Null coordinates, a null
         * address list or an IOException all leave the default in place. An empty list counts as
         * success and shows "Waiting for Location...".
         */
        protected open fun getCurrentLocationDetails() {
            var locName: String? = null
            var hasSucceeded = false
            txtCheckInLocation.text = getDefaultLocationName()

            // locName and hasSucceeded are written on the IO coroutine and read only after join,
            // so the Main coroutine sees the final values.
            val locationJob = this@OutletAttendanceActivity.launch(Dispatchers.IO) {
                val geoCoder = Geocoder(thisActivity, Locale.ENGLISH)

                // Without a location fix the default name stays shown
                val coordinates = NortatraLocationHelper.getCurrentCoordinates(applicationContext) ?: return@launch
                val longitude = coordinates["longitude"]!!.toDouble()
                val latitude = coordinates["latitude"]!!.toDouble()

                WriteLog("Getting geo coordinates from $latitude : $longitude")
                try {
                    val addresses = geoCoder.getFromLocation(latitude, longitude, 1)
                    if (addresses == null) {
                        hasSucceeded = false
                    } else {
                        if (addresses.isEmpty()) {
                            locName = "Waiting for Location..."
                        } else {
                            if (addresses.size > 0) {
                                // With one result, the label reads featureName, locality and
                                // countryName joined by ", ".
                                locName = addresses[0].featureName + ", " + addresses[0].locality +
                                        ", " + addresses[0].countryName
                            }
                        }
                        hasSucceeded = true
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    WriteLog("Something went wrong ${e.message}")
                }
            }

            this@OutletAttendanceActivity.launch(Dispatchers.Main) {
                locationJob.join()
                if (hasSucceeded) {
                    txtCheckInLocation.text = locName
                }
            }
        }

        /**
         * Encodes checkInImageBitmap on IO, using the offline quality setting when no network is
         * available, then submits on Main. Submission follows even if encoding failed, in which
         * case checkInImageBase64 keeps its earlier value.
         */
        private fun doPhotoEncode() {
            WriteLog("Encoding image")
            val encodeJob = this@OutletAttendanceActivity.launch(Dispatchers.IO) {
                var streamImage: InputStream? = null
                try {

                    // A FileNotFoundException here is swallowed to null, and the stream is closed
                    // in finally.
                    streamImage = try { contentResolver.openInputStream(checkInImageUri!!) } catch (e: FileNotFoundException) { null }
                    WriteLog("Starting image encode...")
                    // Compress harder when there is no network
                    checkInImageBase64 = if (!IsNetworkOn(this@OutletAttendanceActivity)) {
                        getImageToBase64(checkInImageBitmap, NortatraConfig.OFFLINE_UPLOAD_COMPRESS_QUALITY)
                    } else {
                        getImageToBase64(checkInImageBitmap, NortatraConfig.UPLOAD_COMPRESS_QUALITY)
                    }
                    WriteLog("Image encoded successfully")
                } catch (ex: FileNotFoundException) {
                    ex.printStackTrace()
                    WriteLog("Image could not be encoded FNE ${ex.message}")
                } catch (ex: InterruptedException) {
                    ex.printStackTrace()
                    WriteLog("Image could not be encoded IE ${ex.message}")
                } finally {
                    try {
                        streamImage?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // Joining first guarantees the handler reads the freshly encoded checkInImageBase64.
            this@OutletAttendanceActivity.launch(Dispatchers.Main) {
                encodeJob.join()
                WriteLog("Done with image encoding. Sending check in online")
                submitAttendance()
            }
        }

        /**
         * smCheckInModal exists only after a show method has run; calling this before then throws.
         */
        fun hide() {
            if (smCheckInModal.isShowing) smCheckInModal.dismiss()
        }
    }

    /**
     * Snapshots the modal's state into a SabianAttendance when constructed; later changes to the
     * modal do not affect it.
     */
    open inner class AttendanceHandler(protected var modal: AttendanceModal) {
        protected var attendance = SabianAttendance()
        protected var checkType = "CheckIn"

        init {
            // Any other checkType leaves both flags false, so neither time is set.
            checkType = modal.checkType
            attendance.isCheckIn = (checkType == "CheckIn")
            attendance.isCheckOut = (checkType == "CheckOut")

            // One date string is stored as the check-in or check-out time, depending on which flag
            // is set.
            val date = NortatraSystem.getCurrentDateString()
            if (attendance.isCheckIn) {
                attendance.setCheckInTime(date)
            }
            if (attendance.isCheckOut) {
                attendance.setCheckOutTime(date)
            }
            attendance.setOutletID(outlet.OutletID)
            attendance.setOutletIsOffline(outlet.isLocal)
            attendance.setUserID(currentUser.UserID)
            if (attendance.isCheckIn) {
                // Only check-ins have CheckInID reset to 0; check-outs keep the SabianAttendance
                // default.
                attendance.CheckInID = 0L
            }

            // Coordinates are read again at submission; when none are available, latitude and
            // longitude keep their defaults, which getParams then sends.
            val coordinates = NortatraLocationHelper.getCurrentCoordinates(applicationContext)
            if (coordinates != null) {
                attendance.setLatitude(
                    coordinates["latitude"]!!.toDouble())
                attendance.setLongitude(
                    coordinates["longitude"]!!.toDouble())
            }
            attendance.setEncodedPhoto(modal.checkInImageBase64)

        }

        /**
         * The date is fetched again here, so it can differ slightly from the attendance time.
         * regionID is added only for users with a route, and the listener's extra params go in
         * last, so they replace any built-in key they share.
         */
        protected open fun getParams(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map.apply {
                put("userID", currentUser.UserID.toString())
                put("companyID", currentUser.companyID.toString())
                put("outletID", outlet.outletID.toString())
                put("date", NortatraSystem.getCurrentDateString())
                put("photo", modal.checkInImageBase64)
                put("latitude", attendance.latitude.toString())
                put("longitude", attendance.longitude.toString())
            }
            if (currentUser.hasRoute()) {
                map["regionID"] = currentUser.getRoute(false)!!.RouteID.toString()
            }

            val extraParams = onAttendanceListener?.getExtraParams(outlet, attendance)
            if(extraParams != null) {
                for(param in extraParams) {
                    map[param.key] = param.value
                }
            }
            return map
        }

        /**
         * The result arrives asynchronously through the observer registered in
         * initAttendanceViewModel, not as a return value.
         */
        fun submit() {
            val params = getParams()
            attendanceViewModel.post(attendance, outlet, params)
        }
    }

    /**
     * All members have default bodies, so implementers override only what they need; a null from
     * getExtraParams adds no params.
     */
    interface OnAttendanceListener {
        fun onAttendanceSuccess(customer: SabianOutlet?, attendance: SabianAttendance, isOffline: Boolean) {
        }
        fun onAttendanceError(customer: SabianOutlet?, errorTitle: String, error: String, statusCode: Int) {}
        fun getExtraParams(customer: SabianOutlet?, attendance: SabianAttendance) : HashMap<String, String>? {
            return null
        }
    }
}
