package com.nortatra.uwanjani.models.utilities

import android.location.Address

/**
 * A location update: the coordinates, and once looked up, their description and addresses.
 */
data class LocationUpdateModel(
    val latitude: Double,
    val longitude: Double,
    val description: String? = null,
    val addresses: List<Address>? = null
)
