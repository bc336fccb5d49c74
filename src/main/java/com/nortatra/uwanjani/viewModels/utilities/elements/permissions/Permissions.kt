/*
 * Brokers permission requests between callers and whatever observes the posted rationale. A
 * request attaches the proceed and error callbacks to a PermissionRationale, remembers it as the
 * pending one and posts it through permissions. onPermissionsHandled passes the handled rationale
 * to the pending onRequested callback, and onError forwards exceptions to the pending onError, so
 * a request must come before either of them.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.permissions

import android.content.Context
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException

class Permissions(private val context: Context) {
    val permissions = ViewModelData<PermissionRationale>()
    private var currentRationale: PermissionRationale? = null

    fun request(permissions: Array<String>, onProceed: (PermissionRationale) -> Unit,
                allMandatory: Boolean = true, onError: ((java.lang.Exception) -> Unit)? = null) {
        request(PermissionRationale(permissions, allMandatory), onProceed, onError)
    }
    
    fun request(rationale: PermissionRationale, onProceed: (PermissionRationale) -> Unit,
                onError: ((java.lang.Exception) -> Unit)? = null) {
        rationale.onRequested = onProceed
        rationale.onError = onError
        // Replaces any earlier pending request and is never cleared, so later results reuse these
        // callbacks.
        currentRationale = rationale
        permissions.postValue(rationale)
    }

    fun proceedIfGranted(permissions: Array<String>, onProceed: (PermissionRationale) -> Unit,
                         onError: ((java.lang.Exception) -> Unit)? = null) {
        // Always treats every permission as mandatory.
        request(permissions, onProceed, true, onError)
    }

    fun onPermissionsHandled(rationale: PermissionRationale) {
        // Without a pending request, fall back to a rationale built from the handled permissions
        val permissionsRationale = currentRationale ?: PermissionRationale(rationale.permissions)
        permissionsRationale.onRequested?.invoke(rationale)
    }

    fun onError(exception: SabianException) {
        currentRationale?.onError?.invoke(exception)
    }
}
