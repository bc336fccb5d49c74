/*
 * Parses a JSON object string into a Map using the standard Gson configuration.
 */
package com.nortatra.uwanjani.extensions

import com.google.common.reflect.TypeToken

@Throws(Exception::class)
fun <K, V> mapFromJSON(json: String): Map<K, V> {
    val type = object : TypeToken<Map<K, V>>(){}.type
    return getStandardGSON().fromJson(json, type)
}
