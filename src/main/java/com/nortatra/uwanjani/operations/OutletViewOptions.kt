/*
 * Builds the actions an outlet screen offers: opening the outlet, checking in with region and
 * geo-fence checks, showing its contact person and editing it. Callers configure an instance with
 * on(outlet), withRoute and withRouteOption and then call open, contact or edit. The outlet and
 * the region option are lateinit, so the matching setter must run before any method that reads
 * them. Each failed check shows its own modal and returns false, and an out-of-bounds result
 * offers the follow-up actions held in outletGeoFenceOptions.
 */
package com.nortatra.uwanjani.operations

import android.content.Intent
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.helpers.NortatraHelper
import com.nortatra.uwanjani.helpers.NortatraLocationHelper
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.helpers.UwanjaniFeedBackEmailProvider
import com.nortatra.uwanjani.helpers.UwanjaniSettings
import com.nortatra.uwanjani.maps.OutletMapActivity
import com.nortatra.uwanjani.modals.contacts.ContactPersonModal
import com.nortatra.uwanjani.modals.outlets.EditOutletModal
import com.nortatra.uwanjani.outlets.SingleOutletActivity
import com.nortatra.uwanjani.structures.SabianAppSettings
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.utilities.SabianEmailSharer

open class OutletViewOptions<T : SabianOutlet>(
    protected var activity: SabianActivity
) {
    protected lateinit var outlet: T
    protected lateinit var regionOption: RegionViewOptions
    protected open var editModal: EditOutletModal<T>? = null
    protected var customerModal: ContactPersonModal<ContactPersonModal.ContactPerson>? = null
    protected var currentRoute: SabianRegion? = null

    /**
     * Returns this, like withRouteOption and on, so configuration calls can be chained; a null
     * route makes canCheckIn fail with the no-region modal.
     */
    fun withRoute(route: SabianRegion?): OutletViewOptions<T> {
        this.currentRoute = route
        return this
    }

    fun withRouteOption(option: RegionViewOptions): OutletViewOptions<T> {
        this.regionOption = option
        return this
    }

    fun on(outlet: T): OutletViewOptions<T> {
        this.outlet = outlet
        return this
    }

    /**
     * Read on every access: it prefers the activity's current settings and loads UwanjaniSettings
     * from the application context only when the activity holds none.
     */
    protected val settings: SabianAppSettings
        get() = activity.settings ?: UwanjaniSettings.getSettings(
            activity.applicationContext
        )

    /**
     * Built on first access and then reused for this instance; LinkedHashMap keeps insertion
     * order, so the list shows View Customer Location before Report, and each key is also the
     * label looked up when an item is picked.
     */
    protected val outletGeoFenceOptions: LinkedHashMap<String, (SabianOutlet) -> Unit> by lazy {
        val options = LinkedHashMap<String, (SabianOutlet) -> Unit>()
        // The outlet reaches the map screen through a static field on OutletMapActivity, so that
        // field is set before the activity starts.
        options["View Customer Location"] = { outlet ->
            OutletMapActivity.outlet = outlet
            activity.startActivity(Intent(activity, OutletMapActivity::class.java))
        }
        // Composes a plain-text report to the feedback addresses with the outlet's ID, name and
        // stored coordinates, then the user's details, region and current device coordinates;
        // region and location lines appear only when those values are non-null, and a null user
        // still gets its lines, with null printed by the templates.
        options["Report"] = { outlet ->
            val currentUser = NortatraHelper.getCurrentUser()
            val reportEmails = UwanjaniFeedBackEmailProvider(
                activity.applicationContext,
                currentUser,
                settings
            )
                .getFeedBackEmails(true).toTypedArray()

            SabianEmailSharer()
                .setEmailRecipients(reportEmails)
                .setType("plain/text")
                .setSubject(activity.getString(R.string.out_of_bounds_outlet_error_report_subject))
                .setBody(activity.getString(R.string.out_of_bounds_outlet_error_report_body))
                .let { sharer ->
                    sharer.addBodyLine("")
                        .addBodyLine("Outlet ID : ${outlet.OutletID}")
                        .addBodyLine("Outlet Name : ${outlet.name}")
                        .addBodyLine("Outlet Location (Latitude) : ${outlet.latitude}")
                        .addBodyLine("Outlet Location (Longitude) : ${outlet.longitude}")


                    sharer.addBodyLine("")
                        .addBodyLine("User ID : ${currentUser?.UserID}")
                        .addBodyLine("Company ID : ${currentUser?.companyID}")
                        .addBodyLine("Names : ${currentUser?.getNames()}")
                    currentUser?.getRoute()?.apply {
                        sharer.addBodyLine("Current Region ID : ${this.ID}")
                            .addBodyLine("Current Region Name ${this.name}")
                    }
                    NortatraLocationHelper.getCurrentCoordinates(activity.applicationContext)
                        ?.apply {
                            sharer.addBodyLine("User Location (Latitude) : ${this["latitude"]}")
                                .addBodyLine("User Location (Longitude) : ${this["longitude"]}")
                        }

                    // share reports whether a sharing chooser could be launched, and the user is
                    // told either to pick an option or to try again.
                    if (sharer.share(activity)) {
                        SabianUtilities.DisplayMessage(
                            activity,
                            "Please select sharing option",
                            SabianToast.MessageType.INFORMATION
                        )
                    } else SabianUtilities.DisplayMessage(
                        activity,
                        "Could not load sharing options. Please try again"
                    )
                }
        }
        return@lazy options
    }

    @Deprecated("All validation activities are handled by viewModels")
    open fun canCheckIn(): Boolean {
        currentRoute?.apply {
            if (!regionOption.on(this).canWork()) return false
            //check if outlet is already checked out
            outlet.isChecked()
            if (outlet.hasCheckOutDoneToday()) {
                SabianUtilities.DisplayModal(
                    activity,
                    activity.getString(R.string.check_in_error_title),
                    activity.getString(R.string.check_out_exists_error),
                    null,
                    null
                )

                return false
            }
            //check if the user is within the outlet's Geo-Fence
            if (!this@OutletViewOptions.isUserBound()) return false

            //If the user is trying to checkout from another outlet ,And there is another outlet with a pending Check-out Process
            UwanjaniAuditHelper.init()
            // UwanjaniAuditHelper.init() runs before this query, and a pending outlet equal to the
            // current one is not treated as a conflict by the check below.
            val pendingOutlet =
                UwanjaniAuditHelper
                    .getFirstOutletWithPendingCheckOut(activity.applicationContext, outlet)

            if (pendingOutlet != null && pendingOutlet != outlet) {
                SabianUtilities.DisplayModal(
                    activity,
                    activity.getString(R.string.pending_outlet_error_title),
                    activity.getString(R.string.pending_outlet_error),
                    activity.getString(R.string.pending_outlet_button_text),
                    "Cancel",
                    {
                        if (null == pendingOutlet) SabianUtilities.DisplayMessage(
                            activity,
                            "Could not retrieve the outlet"
                        )
                        else {
                            // The pending outlet opens only if the user is inside its geo-fence;
                            // otherwise isUserBound shows that outlet's out-of-bounds modal.
                            // Request code 2001 is the same one open uses.
                            if (isUserBound(pendingOutlet)) {
                                val intent = Intent(activity, SingleOutletActivity::class.java)
                                intent.putExtra("outletID", pendingOutlet.OutletID)
                                activity.startActivityForResult(intent, 2001)
                            }
                        }
                    },
                    null
                )
                return false
            }

            return true
        }
        //the route is is not available...so display no route message and return false
        SabianUtilities.DisplayModal(
            activity,
            activity.getString(R.string.no_region_assigned_title),
            activity.getString(R.string.no_region_assigned),
            null,
            null
        )

        return false
    }

    /**
     * Overridable geo-fence check for the configured outlet; the private overload below also
     * serves the pending-outlet case.
     */
    protected open fun isUserBound(): Boolean {
        return isUserBound(outlet)
    }


    /**
     * Returns true when the outlet reports the user inside its fence. Otherwise it shows a
     * detailed message with the fence radius and the user's distance, whose Options button lists
     * outletGeoFenceOptions for this outlet, and returns false.
     */
    private fun isUserBound(outlet: SabianOutlet): Boolean {
        if (!outlet.isUserBound(activity.applicationContext)) {
            val geoFenceRadius =
                outlet.getRadiusCover(activity.applicationContext, false)

            var distance = outlet.getUserDistanceFromCurrentLocation(activity.applicationContext)
            val meters = "Meters"

            var measurement = meters
            //check if distance is in Kilometers and convert accordingly
            if (distance < 1) {
                distance *= 1000.0
            } else measurement = "Kilometers"

            distance = SabianUtilities.roundOf(distance, 2, true)
            var message = activity.getString(R.string.out_of_bounds_outlet_error_detailed_message)
            // The arguments follow the resource's placeholders: outlet name, fence radius always
            // labelled Meters, then the user's distance with its own unit.
            message = String.format(
                message, outlet.name,
                geoFenceRadius.toString(),
                meters,
                distance.toString(),
                measurement
            )

            SabianUtilities.DisplayModal(
                activity,
                activity.getString(R.string.out_of_bounds_outlet_error_title),
                message,
                "Options",
                "Cancel",
                {
                    SabianListModal(
                        activity,
                        *outletGeoFenceOptions.keys.toTypedArray()
                    )
                        .setEnableSearch(false)
                        .setTitle("Please select option")
                        .setOnListItemSelectedListener { `object`, index ->
                            outletGeoFenceOptions[`object`.value]?.invoke(outlet)
                        }

                        .show()
                },
                null
            )

            return false
        }
        return true
    }

    /**
     * With the default validate=false the outlet opens without any checks; with true it opens only
     * if canCheckIn passes. The outlet goes by ID under the outletID extra, with request code
     * 2001.
     */
    open fun open(validate: Boolean = false) {
        if (validate && !canCheckIn()) return
        val intent = Intent(activity, SingleOutletActivity::class.java)
        intent.putExtra("outletID", outlet.OutletID)
        activity.startActivityForResult(intent, 2001)
    }

    /**
     * Replaces any earlier contact modal with a new one; the outlet must also implement
     * ContactPersonModal.ContactPerson, or the cast throws ClassCastException.
     */
    open fun contact() {
        //close the customer's Modal first
        customerModal?.apply {
            if (isShowing) dismiss()

            customerModal = null
        }
        customerModal = ContactPersonModal(
            activity,
            outlet as ContactPersonModal.ContactPerson
        ).apply {
            show()
        }
    }

    /**
     * Dismisses the modal only if it is still showing, then clears the reference, so later calls
     * do nothing.
     */
    fun closeEditModal() {
        editModal?.apply {
            if (isShowing) dismiss()
            editModal = null
        }
    }

    /**
     * Closes any open editor first so only one exists; when the modal hands back an edited outlet,
     * the callback receives it before the modal is closed.
     */
    open fun edit(onEditAction: ((T) -> Unit)? = null) {
        closeEditModal()
        editModal = EditOutletModal(activity, outlet) { editedOutlet ->
            onEditAction?.invoke(editedOutlet)
            closeEditModal()
        }
        editModal?.show()
    }
}
