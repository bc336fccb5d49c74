/*
 * Requests regions again through the activity's region filter view model, reading activity.params
 * at each call.
 */
package com.nortatra.uwanjani.admin

class RegionReloadAction(private val activity: AdminHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.regionFilterViewModel.get( activity.params )
    }
}
