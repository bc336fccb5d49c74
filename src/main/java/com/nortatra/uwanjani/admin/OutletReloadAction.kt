/*
 * Requests outlets again through the activity's outlets filter view model, reading activity.params
 * at each call.
 */
package com.nortatra.uwanjani.admin

class OutletReloadAction(private val activity: AdminHomeActivity) : () -> Unit {
    override fun invoke() {
        activity.outletsFilterViewModel.get( activity.params )
    }
}
