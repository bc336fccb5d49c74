/*
 * Serializes the receiver to a JSON string using the standard Gson configuration.
 */
package com.nortatra.uwanjani.extensions

import com.dorbevan.utilities.SabianUtilities

fun Any.toJson(): String {
    return SabianUtilities.GetStandardGson().toJson(this)
}
