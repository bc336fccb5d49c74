/*
 * Carries permissions to request, with callbacks for the request and for errors, and holds the
 * accepted and denied lists once the request is handled.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements.permissions

/**
 * A permissions request from a view model, and once handled, which of them were accepted or denied.
 */
class PermissionRationale(val permissions: Array<String>, val allMandatory: Boolean = true) {
    var onRequested: ((PermissionRationale) -> Unit)? = null
    var onError: ((java.lang.Exception) -> Unit)? = null
    var anyDenied: Boolean = false
    var accepted: ArrayList<String> = ArrayList()
    var denied: ArrayList<String> = ArrayList()

    /**
     * True when anyDenied was set directly, or when at least one permission ended up in denied.
     */
    val isAnyPermissionDenied: Boolean
        get() = anyDenied || denied.isNotEmpty()

    companion object {
        // The copy shares the permissions array and the accepted and denied lists with the
        // original, so adding to one's list shows in the other until a list is reassigned.
        fun shallowCopy(rationale: PermissionRationale): PermissionRationale {
            val copy = PermissionRationale(rationale.permissions, rationale.allMandatory)
            copy.onRequested = rationale.onRequested
            copy.onError = rationale.onError
            copy.anyDenied = rationale.anyDenied
            copy.accepted = rationale.accepted
            copy.denied = rationale.denied
            return copy
        }
    }
}
