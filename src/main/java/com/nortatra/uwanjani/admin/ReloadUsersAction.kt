/*
 * A callback that asks the activity's usersFilterViewModel to load users again, using the
 * activity's current params.
 */
package com.nortatra.uwanjani.admin

class ReloadUsersAction(private val activity: AdminHomeActivity) : () -> Unit
{
    override fun invoke()
    {
        activity.usersFilterViewModel.get(activity.params)
    }
}
