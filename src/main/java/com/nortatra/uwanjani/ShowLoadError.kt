/*
 * Reports a failed load on the home screen. With a response that has actions, a modal offers the
 * first action, and cancelling finishes home on a forbidden status; the loader error with a reload
 * retry is then shown either way. A null response gets a generic retryable error instead. The
 * throwable is logged in every case.
 */
package com.nortatra.uwanjani

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.helpers.NortatraConfig
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.structures.data.OnlineSyncData

internal fun showLoadError(response: StateData.Response<OnlineSyncData>?, home: Home) {

    response?.let { errorResponse ->
        if (errorResponse.hasActions()) {
            // Relies on hasActions for a non-empty list, since first() throws on an empty one.
            val firstAction = errorResponse.actions!!.first()
            SabianUtilities.DisplayModal(
                home,
                errorResponse.title,
                errorResponse.message,
                firstAction.title,
                "Cancel",
                { firstAction.responseAction.handle() },
                { if (errorResponse.statusCode == NortatraConfig.STATUS_CODE_FORBIDDEN) home.finish() }
            )
        }

        home.loader.showError(
            errorResponse.title,
            errorResponse.message,
            { home.load() },
            errorResponse.statusCode == NortatraConfig.STATUS_CODE_FORBIDDEN
        )
    } ?: home.loader.showError("Unknown Error", "Could not load data. Please try again", { home.load() }, true)

    // Logs "null" when there is no response or no throwable.
    SabianUtilities.WriteLog("Error ${response?.throwable?.toString()}")
}
