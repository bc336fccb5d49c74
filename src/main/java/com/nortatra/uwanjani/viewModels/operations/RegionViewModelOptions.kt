/*
 * Links the region checks from RegionViewOptions to a view model, so every message they raise
 * appears as the view model's alert dialog. on only records the route and returns this, which lets
 * OutletViewModelOptions chain on(route).canWork().
 */
package com.nortatra.uwanjani.viewModels.operations

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.operations.RegionViewOptions
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

open class RegionViewModelOptions(protected val viewModel: SabianViewModel) : RegionViewOptions(viewModel.currentApplication) {


    /**
     * Overridden to narrow the return type, so chained calls keep this view-model variant.
     */
    override fun on(route: SabianRegion?): RegionViewModelOptions {
        this.currentRoute = route
        return this
    }

    override fun displayCheckedOutMessage() {
        viewModel.alert(message = context.getString(R.string.region_checked_out_error_message),
                title = context.getString(R.string.region_checked_out_error_title))
    }

    override fun displayNotCheckedOutMessage() {
        viewModel.alert(
                message = context.getString(R.string.region_not_checked_out_error_message),
                title = context.getString(R.string.region_not_checked_out_error_title)
        )
    }

    override fun displayOutOfBoundsMessage() {
        // Needs a route set through on, since a null route throws here; the radius is split into a
        // distance and unit, and the distance is cut to a whole number for the message.
        val distanceDescription = SabianRegion.DistanceDescription(currentRoute!!.radiusCover)
        val errorMessage = String.format(context.getString(R.string.out_of_bounds_error_message),
                currentRoute!!.name,
                distanceDescription.distance.toInt(),
                distanceDescription.measurement)
        viewModel.alert(
                message = errorMessage,
                title = context.getString(R.string.out_of_bounds_error_title))
    }

    /**
     * Uses the same strings OutletViewModelOptions shows when no route has been set.
     */
    override fun displayNoRouteMessage() {
        viewModel.alert(
                message = context.getString(R.string.no_region_assigned),
                title = context.getString(R.string.no_region_assigned_title)
        )
    }

}
