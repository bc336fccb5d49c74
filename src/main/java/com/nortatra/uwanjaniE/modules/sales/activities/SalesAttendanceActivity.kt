/*
 * Connects an attendance view model to a check-in/check-out dialog and reports the outcome to a
 * listener. The view model's checkIn and checkOut streams open a SalesAttendanceModal. The modal's
 * okay button calls submitAttendance. The attendanceData stream then closes the loading dialog and
 * the modal and calls the success or error hook. The location, photo and time streams write into
 * whichever modal salesAttendanceModal currently holds, so each newly shown modal replaces the
 * target of those updates.
 */
package com.nortatra.uwanjaniE.modules.sales.activities

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.operations.NortatraPermissions
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.AttendanceDetails
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import java.util.HashMap

open class SalesAttendanceActivity : SalesActivity() {
    protected var salesAttendanceModal: SalesAttendanceModal? = null
    protected var onAttendanceListener: OnAttendanceListener? = null
    private var per: NortatraPermissions? = null
    /**
     * Created lazily through the sabianViewModels factory; subclasses may override it with any
     * other ISalesAttendanceViewModel implementation.
     */
    protected open val attendanceViewModel: ISalesAttendanceViewModel by sabianViewModels<SalesAttendanceViewModel> {
        SalesAttendanceViewModel(application)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached here because modals only open in reaction to checkIn or checkOut
        // emissions, so nothing is shown until this has run.
        initAttendanceViewModel()
    }

    protected open fun initAttendanceViewModel() {
        registerAttendanceObservers(attendanceViewModel)
    }

    protected open fun registerAttendanceObservers(viewModel: ISalesAttendanceViewModel) {
        // CREATING only logs, CREATED and ERROR both close the loading dialog, and every other
        // status is ignored.
        viewModel.attendanceData.observe(this) {
            val response = it.response
            when (it.status) {
                StateData.DataStatus.CREATING -> SabianUtilities.WriteLog("Submitting attendance")
                StateData.DataStatus.CREATED -> {
                    SabianUtilities.hideLoadingDialog()
                    salesAttendanceModal?.hide()
                    // Both the response and its data are asserted non-null, so a CREATED state
                    // without data throws here.
                    val attendance = response!!.data!!
                    viewModel.finalize(attendance)
                    // Runs after finalize and before the hook: an offline response yields isOnline
                    // false, an online one true.
                    attendance.isOnline = !response.isOffline
                    afterSuccessAttendance(attendance)
                }
                StateData.DataStatus.ERROR -> {
                    SabianUtilities.hideLoadingDialog()
                    // An ERROR without a response only closes the loading dialog; no listener is
                    // called.
                    if (response != null) {
                        afterFailAttendance(response.title, response.message, response.statusCode)
                    }
                }
                else -> {}
            }
        }
        viewModel.checkIn.observe(this) {
            showCheckInModal(it)
        }
        viewModel.checkOut.observe(this) {
            showCheckOutModal(it)
        }
        viewModel.locationDescription.observe(this) {
            if (it.status == StateData.DataStatus.SUCCESS) {
                // Falls back first to the name already on the modal, then to "Unknown", so a null
                // description never blanks a shown name.
                val description = it.response!!.data!!.description
                        ?: (salesAttendanceModal?.locationName ?: "Unknown")
                salesAttendanceModal?.locationName = description
            }
        }
        viewModel.photo.observe(this) {
            // A null photo passes a null bitmap, which clears the image view.
            salesAttendanceModal?.image = it?.image
        }
        viewModel.time.observe(this) {
            // Only the second element of the pair is shown, formatted as weekday, day, month name,
            // year and 12-hour time.
            salesAttendanceModal?.time = it.second.toString("EE dd MMMM yyyy h:mm a")
        }
        // Default observers are only added when the instance is a concrete SabianViewModel.
        if (viewModel is SabianViewModel) registerDefaultObservers(viewModel)
    }

    protected open fun afterSuccessAttendance(attendance: SabianAttendance) {
        // Asserts currentCustomer is non-null, while the error path below passes it through as
        // nullable.
        onAttendanceListener?.onAttendanceSuccess(currentCustomer!!, attendance)
    }

    protected open fun afterFailAttendance(title: String, message: String, statusCode: Int) {
        onAttendanceListener?.onAttendanceError(currentCustomer, title, message, statusCode)
    }

    /**
     * Overridable factory; returning null means no dialog appears and the observers' writes to the
     * modal do nothing.
     */
    protected open fun getAttendanceModal(attendanceDetails: AttendanceDetails): SalesAttendanceModal? {
        return SalesAttendanceModal(this, attendanceViewModel, attendanceDetails)
    }

    fun showCheckInModal(attendanceDetails: AttendanceDetails) {
        val attendanceModal = getAttendanceModal(attendanceDetails)
        // Stored before showing so later photo, time and location updates go to this modal; a
        // previous modal is not dismissed here.
        salesAttendanceModal = attendanceModal
        attendanceModal?.showCheckInModal()
    }

    fun showCheckOutModal(attendanceDetails: AttendanceDetails) {
        val attendanceModal = getAttendanceModal(attendanceDetails)
        salesAttendanceModal = attendanceModal
        attendanceModal?.showCheckOutModal()
    }

    /**
     * Inflates and binds its content view once, at construction, but builds a fresh SabianModal on
     * every show call.
     */
    open class SalesAttendanceModal(private val activity: SalesAttendanceActivity, private val viewModel: ISalesAttendanceViewModel, private val attendanceDetails: AttendanceDetails) {
        protected lateinit var smCheckInModal: SabianModal
        protected lateinit var vCheckIn: View
        protected lateinit var txtCheckInLocation: TextView
        protected lateinit var txtCheckInName: TextView
        protected lateinit var txtCheckInTime: TextView
        protected lateinit var imgCheckIn: ImageView
        protected lateinit var txtCheckInTitle: TextView
        protected lateinit var imgCheckInButton: ImageView
        protected lateinit var per: NortatraPermissions

        /**
         * Writes the view before the field, and the getter returns the last value, which the
         * location observer reuses as a fallback.
         */
        open var locationName = ""
            set(value) {
                txtCheckInLocation.text = value
                field = value
            }

        /**
         * The getter always returns null; setting null keeps the text already shown.
         */
        open var time: String?
            get() = null
            set(value) {
                txtCheckInTime.text = value ?: txtCheckInTime.text
            }

        /**
         * Effectively write-only: reads always return null, whatever bitmap was set.
         */
        open var image: Bitmap?
            get() = null
            set(value) {
                imgCheckIn.setImageBitmap(value)
            }

        init {
            // Runs during construction, so a subclass override of init executes before the
            // subclass's own property initializers.
            init()
        }

        protected open fun init() {
            per = NortatraPermissions(activity)
            vCheckIn = LayoutInflater.from(activity).inflate(R.layout.layout_check_in_outlet_modal, null)
            txtCheckInName = vCheckIn.findViewById(R.id.sct_CheckInOutletModalCheckIn)
            txtCheckInLocation = vCheckIn.findViewById(R.id.sct_CheckInOutletModalLocation)
            txtCheckInTime = vCheckIn.findViewById(R.id.sct_CheckInOutletModalTime)
            imgCheckIn = vCheckIn.findViewById(R.id.img_CheckInModalCaptureImage)
            imgCheckInButton = vCheckIn.findViewById(R.id.img_CheckInModalCaptureImageButton)
            txtCheckInTitle = vCheckIn.findViewById(R.id.txt_CheckInOutletModalTitle)
            imgCheckInButton.setImageDrawable(VectorDrawableCompat.create(activity.resources, R.drawable.vc_add_a_photo_24dp, null))
            imgCheckInButton.setColorFilter(ContextCompat.getColor(activity, R.color.uwanjani_theme_color))
            imgCheckIn.setOnClickListener {
                // Without camera permission this only requests it; the user has to tap again after
                // granting it.
                if (per.checkPermissionForCamera()) takePicture()
                else per.requestPermissionForCamera()
            }
            // Initial time from the attendance details; the time observer later overwrites it.
            txtCheckInTime.text = attendanceDetails.attendance.dateTime.toString("EE dd MMMM yyyy h:mm a")
            txtCheckInName.text = attendanceDetails.customer.name
        }

        fun showCheckOutModal() {
            initModal()
            txtCheckInTitle.text = "Check Out : "
            smCheckInModal.setTitle("Check Out")
            smCheckInModal.setOkayButtonText("Check Out")
            smCheckInModal.setOnOkayClickListener {
                SabianUtilities.showLoadingDialog(activity, "Checking you out", "Please wait...")
                // The result comes back through attendanceData, whose CREATED branch hides both
                // the loading dialog and this modal.
                viewModel.submitAttendance("CheckOut")
            }
            smCheckInModal.setOnCancelClickListener {}
            smCheckInModal.show()
        }

        fun showCheckInModal() {
            initModal()
            txtCheckInTitle.text = "Check In : "
            smCheckInModal.setTitle("Check In")
            smCheckInModal.setOkayButtonText("Check In")
            smCheckInModal.setOnOkayClickListener {
                SabianUtilities.showLoadingDialog(activity, "Checking you In", "Please wait...")
                viewModel.submitAttendance("CheckIn")
            }
            smCheckInModal.show()
        }

        private fun initModal() {
            // Each call replaces the previous dialog but reuses the same inflated view; with
            // setCancelable(false), only the buttons close it.
            smCheckInModal = SabianModal(activity).apply {
                setView(vCheckIn)
                setCancelButtonText("Cancel")
                setTitleColor(R.color.uwanjani_theme_color)
                setOkayButtonColor(R.color.uwanjani_theme_color)
                setCancelButtonColor(R.color.uwanjani_theme_color)
                setCancelable(false)
            }
        }

        private fun takePicture() {
            // The view model receives the captured uri and file, and its photo stream then sets
            // the image on the modal.
            activity.takePicture(TAKE_PICTURE_RESULT_CODE) { uri, file -> viewModel.setPhoto(uri, file) }
        }

        fun hide() {
            // Requires a prior show call, because smCheckInModal is lateinit and throws if it is
            // read uninitialized.
            if (smCheckInModal.isShowing) smCheckInModal.dismiss()
        }
    }

    interface OnAttendanceListener {
        /**
         * All members have default bodies, so implementers override only the callbacks they need.
         */
        @Deprecated(message = "Paramereters are now handled by viewModels")
        fun getExtraParams(customer: Customer?, type: String): HashMap<String, String>? {
            return null
        }

        fun onAttendanceSuccess(customer: Customer?, attendance: SabianAttendance){}
        fun onAttendanceError(customer: Customer?, errorTitle: String, error: String, statusCode: Int){}
    }

    companion object {
        /**
         * Request code passed to takePicture for the camera capture.
         */
        private const val TAKE_PICTURE_RESULT_CODE = 10002
    }
}
