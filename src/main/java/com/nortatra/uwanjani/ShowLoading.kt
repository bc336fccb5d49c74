/*
 * Shows the loader with a wait message, passing whether this load is a refresh.
 */
package com.nortatra.uwanjani

internal fun showLoading(home: Home) {
    home.loader.showLoader("Loading Data. Please wait", home.isRefresh)
}
