/*
 * Runs the checks and actions a view model applies to a single outlet before opening it. Callers
 * set it up by chaining withRoute, withRouteOption and on. The last two must run before canCheckIn
 * or open(true), because regionOption and outlet are lateinit. canCheckIn runs its gates in order:
 * a region is assigned, the region is workable, there is no checkout today, the user is inside the
 * outlet's radius, and no other outlet is left open. Most failures show an alert and return false.
 * Each action goes to the view model's customerAction, which is reached only when the view model
 * implements IOutletOptionsViewModel.
 */
package com.nortatra.uwanjani.viewModels.operations

import android.content.Context
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.helpers.UwanjaniAuditHelper
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

open class OutletViewModelOptions<T : SabianOutlet>(protected val viewModel: SabianViewModel){


    /**
     * Read on every access rather than stored, so it follows whatever application the view model
     * reports at that moment.
     */
    protected val context: Context
        get() = viewModel.currentApplication.applicationContext

    /**
     * The cast runs once, on first use; it is null when the view model does not implement
     * IOutletOptionsViewModel, and then every customerAction call below does nothing.
     */
    protected val viewModelOption by lazy{
        viewModel as? IOutletOptionsViewModel<T>
    }

    /**
     * Menu shown when the user is outside an outlet's geofence; the linked map keeps labels in
     * insertion order for the list, and each label is also the key looked up when an item is
     * selected.
     */
    protected val outletGeoFenceOptions by lazy{
        linkedMapOf<String,((outlet: SabianOutlet)->Unit)>(
                "View Customer Location" to { outlet ->
                    viewModelOption
                            ?.customerAction
                            ?.viewLocation(outlet as T)
                },
                "Report" to { outlet: SabianOutlet ->
                    viewModelOption
                            ?.customerAction
                            ?.reportLocation(outlet as T, currentRoute)
                })
    }

    /**
     * Stays null until withRoute is called; canCheckIn treats null as no region assigned and stops
     * there.
     */
    protected var currentRoute: SabianRegion? = null

    protected lateinit var regionOption: RegionViewModelOptions

    protected lateinit var outlet: T

    fun withRoute(route: SabianRegion?): OutletViewModelOptions<T>{
        this.currentRoute = route
        return this
    }

    fun withRouteOption(option: RegionViewModelOptions): OutletViewModelOptions<T>{
        this.regionOption = option
        return this
    }

    fun on(outlet: T): OutletViewModelOptions<T>{
        this.outlet = outlet
        return this
    }

    open fun canCheckIn(): Boolean{
        if(currentRoute==null){
            viewModel.alert(
                    message = context.getString(R.string.no_region_assigned),
                    title = context.getString(R.string.no_region_assigned_title)
            )
            return false
        }

        // Needs withRouteOption to have been called first; when the region cannot be worked, this
        // method returns false without raising its own alert.
        if(!regionOption.on(currentRoute!!).canWork()){
            return false
        }

        outlet.isChecked
        //an outlet already checked out today can't be checked in again
        if (outlet.hasCheckOutDoneToday()){
            viewModel.alert(
                    message = context.getString(R.string.check_out_exists_error),
                    title = context.getString(R.string.check_in_error_title)
            )
            return false
        }

        if(!isUserBound()){
            return false
        }

        //determine there are outlets that aren't checked out from another route
        UwanjaniAuditHelper.init()
        // Looks for an outlet whose checkout is still pending, passing the current outlet; the
        // answer decides whether check-in can go ahead.
        val currentOpenedOutlet = UwanjaniAuditHelper.getFirstOutletWithPendingCheckOut(context.applicationContext, outlet)
        // Check-in proceeds when nothing is pending or the pending outlet is this one; only a
        // different open outlet reaches the alert below.
        if(!(currentOpenedOutlet!=null && currentOpenedOutlet!= outlet)){
            return true
        }

        if((currentOpenedOutlet!= null && currentOpenedOutlet == outlet)){
           return true
        }

        // Offers to jump to the pending outlet, but still applies the geofence check to that
        // outlet before opening its view.
        viewModel.alert(
                message = context.getString(R.string.pending_outlet_error),
                title = context.getString(R.string.pending_outlet_error_title),
                onConfirm = {
                    if(currentOpenedOutlet ==null){
                        viewModel.error("Could not retrieve the outlet")
                        return@alert
                    }

                    if(!isUserBound(currentOpenedOutlet)){
                        return@alert
                    }

                    viewModelOption
                            ?.customerAction
                            ?.view(currentOpenedOutlet as T)
                },
                onCancelAction = {},
                okayText = context.getString(R.string.pending_outlet_button_text),
                cancelText = "Cancel"
        )
        // Returns false at once; the confirm callback runs later, when the user answers the
        // dialog.
        return false
    }

    protected open fun isUserBound(): Boolean = isUserBound(outlet)

    /**
     * Public overload so that other outlets, such as the pending one found in canCheckIn, can be
     * geofence-checked too.
     */
    fun isUserBound(outlet: SabianOutlet): Boolean{
        if(!outlet.isUserBound(context.applicationContext, viewModel._settings)){
            val radiusCover = outlet.getRadiusCover(context.applicationContext, false, viewModel._settings)
            var distance = outlet.getUserDistanceFromCurrentLocation(context.applicationContext)
            var measurementUnit = "Kilometers"
            // Distances under one are shown in meters, so 0.4567 becomes 456.7 labelled Meters,
            // while 2.3 keeps the Kilometers label.
            if(distance < 1){
                distance = distance*1000
                measurementUnit = "Meters"
            }
            // Rounded to two decimal places by the shared utility before it goes into the message.
            distance = SabianUtilities.roundOf(distance, 2, true)
            val message = String.format(context.getString(R.string.out_of_bounds_outlet_error_detailed_message),
                    outlet.name,
                    radiusCover.toString(),
                    "Meters",
                    distance.toString(),
                    measurementUnit)
            // Confirm opens a second list of the geofence options; picking one runs its lambda on
            // this outlet, which either views its location or reports it against currentRoute.
            viewModel.alert(
                    message = message,
                    title = context.getString(R.string.out_of_bounds_outlet_error_title),
                    onConfirm = {
                        val optionList = ArrayList<SabianListModal.ListItem>()
                        outletGeoFenceOptions.keys
                                .forEach { key ->
                                    optionList.add(SabianListModal.ListItem(key).setValue(key))
                                }
                        viewModel.listAlert(title="Please select option",
                                items = optionList,
                                onSelectAction = { item ->
                                    outletGeoFenceOptions[item.getValue()]?.invoke(outlet)
                                })
                    },
                    onCancelAction = null,
                    okayText = "Options",
                    cancelText = "Cancel")
            return false
        }
        return true
    }

    /**
     * With validate false the view opens with no check-in gates; with true, every canCheckIn gate
     * must pass first.
     */
    open fun open(validate: Boolean = false){
        if(validate && !canCheckIn()){
            return
        }
        viewModelOption
                ?.customerAction
                ?.view(outlet)
    }

    /**
     * Like edit, this does nothing when viewModelOption or its customerAction is null.
     */
    open fun contact(){
        viewModelOption
                ?.customerAction
                ?.contact(outlet)
    }

    open fun edit(){
        viewModelOption
                ?.customerAction
                ?.edit(outlet)
    }
}
