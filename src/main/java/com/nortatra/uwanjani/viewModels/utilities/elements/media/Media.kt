/*
 * Starts media capture or choice requests by posting the MediaModel into a private ViewModelData,
 * after first checking any given permissions through the SabianViewModel. capture and choose share
 * one path; choose differs only in taking a ChoosableMediaModel.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.media

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

class Media  {
    private val media:ViewModelData<MediaModel> = ViewModelData()

    fun proceedIfPermissionsGranted(permissions:Array<String>, viewModel:SabianViewModel, action:() -> Unit) {
        viewModel.permissions.proceedIfGranted(permissions, {
            // Mandatory permissions denied: offer to ask again
            if (it.allMandatory && it.isAnyPermissionDenied)
                viewModel.alert("Please accept all permissions to proceed", "All permissions required", {
                    // Restarts the whole check recursively, so the alert can repeat any number of
                    // times; the empty second callback just stops.
                    proceedIfPermissionsGranted(permissions, viewModel, action)
                }, {}, "Retry", "Cancel")
            else
                action()
        }, {
            viewModel.error("Error occurred trying to grant permissions. Please try again")
        })
    }

    fun capture(media:MediaModel, permissions:Array<String>? = null, permissionsContext:SabianViewModel? = null) {
        val onCapture = {
            this.media.postValue(media)
        }

        // A null or empty array skips the check and posts at once.
        if (permissions!=null && permissions.isNotEmpty())
            // !! throws if permissions are non-empty but permissionsContext is null.
            proceedIfPermissionsGranted(permissions, permissionsContext!!) {
                onCapture()
            }
        else
            onCapture()
    }

    fun choose(media:ChoosableMediaModel, permissions:Array<String>? = null, permissionsContext:SabianViewModel? = null) {
        capture(media, permissions, permissionsContext)
    }
}
