/*
 * Decides whether the user may work in, or send reports for, the region given to on(route), and
 * shows a modal that explains each refusal. canWork and canSendReports run the same route and
 * geo-fence checks and differ only in the check-out rule: work needs no check-out today, and
 * reports need one. The display methods are open, so subclasses can change the messages.
 */
package com.nortatra.uwanjani.operations

import android.content.Context
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianRegion

open class RegionViewOptions(protected val context: Context) {

    protected var currentRoute: SabianRegion? = null
    /**
     * True by default; when false, being outside the region's fence no longer blocks either check,
     * although isUserBound is still called first.
     */
    protected var geoFenceActive:Boolean = true
    open fun on(route: SabianRegion?):RegionViewOptions{
        currentRoute = route
        return this
    }

    protected open fun displayCheckedOutMessage(){
        SabianUtilities.DisplayModal(
            context,
            context.getString(R.string.region_checked_out_error_title),
            context.getString(R.string.region_checked_out_error_message),
            null,
            null
        )
    }
    protected open fun displayNotCheckedOutMessage(){
        SabianUtilities.DisplayModal(
            context,
            context.getString(R.string.region_not_checked_out_error_title),
            context.getString(R.string.region_not_checked_out_error_message),
            null,
            null
        )
    }

    protected open fun displayOutOfBoundsMessage() {
        // Assumes a route is set; both callers invoke it only inside currentRoute?.apply.
        val route = currentRoute!!
        val radiusCover = route.radiusCover
        val description = SabianRegion.DistanceDescription(radiusCover)

        var message = context.getString(R.string.out_of_bounds_error_message)
        // The distance from DistanceDescription is truncated rather than rounded for display, so
        // 2.9 shows as 2.
        message = String.format(
            message, route.name,
            description.distance.toInt(), description.measurement
        )
        SabianUtilities.DisplayModal(
            context,
            context.getString(R.string.out_of_bounds_error_title),
            message,
            null,null
        )
    }
    protected open fun displayNoRouteMessage() {
        SabianUtilities.DisplayModal(
            context,
            context.getString(R.string.no_region_assigned_title),
            context.getString(R.string.no_region_assigned),
            null,
            null
        )
    }

    /**
     * Returns true only when a route is set, the user is inside its fence or the fence is
     * inactive, and the user has not checked out today. The returns inside apply exit canWork
     * itself because apply is inline.
     */
    open fun canWork():Boolean{
        //check if route is available
        currentRoute?.apply {
            //check if the user is within the geo-fence
            if (!this.isUserBound(context.applicationContext, true)
                && geoFenceActive
            )
            {
                displayOutOfBoundsMessage()
                return@canWork false
            }
            //check if the user already checked out today
            if(isUserCheckedOutToday){
                displayCheckedOutMessage()
                return false
            }
            //else, return true(User can work)
            return@canWork true

        }

        displayNoRouteMessage()

        return false
    }

    /**
     * Mirrors canWork, except that reporting requires the user to have already checked out today.
     */
    open fun canSendReports():Boolean{
        //check if route is available
        currentRoute?.apply {
            //check if the user is within the geo-fence
            if (!this.isUserBound(context.applicationContext, true)
                && geoFenceActive
            )
            {
                displayOutOfBoundsMessage()
                return@canSendReports false
            }
            //check if the user has checked out today
            if(!isUserCheckedOutToday){
                displayNotCheckedOutMessage()
                return false
            }
            //else, return true(User can send reports)
            return@canSendReports true

        }

        displayNoRouteMessage()

        return false
    }
}
