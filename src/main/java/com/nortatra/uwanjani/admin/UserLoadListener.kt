/*
 * Runs one user-load cycle in a list modal. onBeforeLoad resets the activity's user list to a
 * single "All Users" entry and shows the loader. onSuccess appends the loaded users and rebuilds
 * the modal from the whole list. onError hides the loader and offers a Retry button.
 */
package com.nortatra.uwanjani.admin

import android.view.View

import com.dorbevan.modals.SabianListModal
import com.nortatra.uwanjani.structures.SabianUser

import kotlin.jvm.internal.Ref

class UserLoadListener(
    private val activity: AdminHomeActivity,
    private val listModal:SabianListModal,
    private val userLoadAction: Ref.ObjectRef<() -> Unit>)
    :AdminHomeActivity.FilterLoadListener<SabianUser>
{
    override fun onBeforeLoad()
    {
        activity.users =  ArrayList()
        // The placeholder has user ID -1 and sits at index 0, ahead of every loaded user.
        activity.users?.add( 0, SabianUser().setFirstname("All").setLastname("Users").setUserID(-1) )
        listModal.error?.hideError()
        listModal.loader.loaderText = "Loading users..."
        listModal.loader.show()
    }

    /** This method will be called after loading users is PASSED **/
    override fun onSuccess(data: Array<SabianUser>)
    {
        listModal.loader.hide()
        val users = data.toList()
        val listItems = ArrayList<SabianListModal.ListItem>()
        activity.users?.addAll(users)
        // Builds the items from activity.users rather than from data, so the "All Users"
        // placeholder stays the first item.
        activity.users?.forEach { user -> listItems.add( SabianListModal.ListItem(user.names).setID(user.UserID).setImageUrl(user.photoUrl) ) }
        listModal.setListItems(listItems, true)
    }

    /** This method will be called after loading users is FAILED **/
    override fun onError(title: String, message: String, statusCode: Int) {
        listModal.loader.hide()
        // Title and message show as "title : message"; statusCode is not used.
        listModal.error.showError("$title : $message", "Retry") { userLoadAction.element?.invoke() }
    }
}
