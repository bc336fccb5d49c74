/*
 * Provides string helpers for placeholder substitution, JSON parsing into maps or reified types,
 * and splitting into fixed-size chunks.
 */
package com.nortatra.uwanjani.extensions

import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.gson.TypeAdapters

import java.lang.reflect.Type

import org.apache.commons.lang3.text.StrSubstitutor

/**
 * Replaces {key} placeholders from params, so "Hi {who}" with who="all" gives "Hi all".
 */
fun String.formatWithParams(params: Map<String, Any>, openingTag: String = "{", closingTag: String = "}"): String {
    return StrSubstitutor.replace(this, params, openingTag, closingTag)
}

fun String.formatWithParams(vararg params: Pair<String, Any>): String {
    return this.formatWithParams(hashMapOf(*params))
}

@Throws(Exception::class)
fun <K, V> String.toMapFromJSON(): Map<K, V> {
    return mapFromJSON(this)
}

@Throws(Exception::class)
inline fun <reified K> String.fromJSON(
    adapters: Map<Type, Any>? = null,
    includeDefaultAdapters: Boolean = true
): K {
    val typeAdapters = hashMapOf<Type, Any>()

    if(adapters != null) typeAdapters.putAll(adapters)
    // Because this is put after the caller's adapters, it overrides any adapter they give for
    // primitive long.
    if(includeDefaultAdapters) typeAdapters[java.lang.Long.TYPE] = TypeAdapters.LongTypeAdapter()

    return SabianUtilities.GetStandardGson(typeAdapters).fromJson(this, K::class.java)
}

// Splits the string into chunks of the given size
fun String.splitByBoundaries(size: Int): List<String> {
    // "abcde" with size 2 gives ["ab", "cd", "e"]; the empty last piece left when the length
    // divides evenly is dropped.
    return this.split("(?<=\\G.{$size})".toRegex()).let { if (it.size > 1 && it.last().isEmpty()) it.dropLast(1) else it }
}
