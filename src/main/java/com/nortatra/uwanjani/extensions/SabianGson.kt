/*
 * Returns the standard Gson configuration as a top-level function.
 */
package com.nortatra.uwanjani.extensions

import com.google.gson.Gson
import com.dorbevan.utilities.SabianUtilities

fun getStandardGSON(): Gson {
    return SabianUtilities.GetStandardGson()
}
