package com.nortatra.uwanjani.utilities.location

import android.content.Context
import android.location.Address
import android.location.Geocoder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Looks up the addresses of a pair of coordinates off the main thread (Geocoder) and hands them to
 * its listener on the main thread.
 */
class GeoDescriptionTask(private val context: Context, private val listener: OnGeoDescriptionListener) {

    private var job: Job? = null

    fun get(latitude: Double, longitude: Double) {
        job?.cancel()
        listener.onDecoding()
        job = CoroutineScope(Dispatchers.Main).launch {
            try {
                @Suppress("DEPRECATION")
                val addresses = withContext(Dispatchers.IO) {
                    Geocoder(context).getFromLocation(latitude, longitude, 5)
                }
                listener.onDecoded(addresses)
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (e: Exception) {
                listener.onDecodeFailed(e)
            }
        }
    }

    fun cancel() {
        job?.cancel()
        job = null
        listener.onDecodeCancel()
    }

    interface OnGeoDescriptionListener {
        fun onDecoding()
        fun onDecoded(addresses: List<Address>?)
        fun onDecodeFailed(e: Exception)
        fun onDecodeCancel() {}
    }

    companion object {
        /**
         * The first address as one line (its address lines, else its place names), or the default
         * when there is none.
         */
        @JvmStatic
        @JvmOverloads
        fun getQualifiedDescription(addresses: List<Address>?, default: String = ""): String {
            val address = addresses?.firstOrNull() ?: return default
            val lines = (0..address.maxAddressLineIndex).mapNotNull { address.getAddressLine(it) }
            val description = if (lines.isNotEmpty()) lines.joinToString(", ")
            else listOfNotNull(address.featureName, address.subLocality, address.locality, address.countryName)
                .joinToString(", ")
            return if (description.isBlank()) default else description
        }
    }
}
