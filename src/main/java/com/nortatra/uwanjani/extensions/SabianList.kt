/*
 * Joins strings or mapped items into one delimited string using Guava's Joiner. The separator
 * defaults to a comma, except for Collection.toString, whose default is empty.
 */
package com.nortatra.uwanjani.extensions

import com.google.common.base.Joiner

fun Collection<String>.join(separator: String = ","): String {
    return Joiner.on(separator).join(this)
}

fun Array<String>.join(separator: String = ","): String {
    return Joiner.on(separator).join(this)
}

fun <T> Collection<T>.mapAndJoin(separator: String, predicate: (T) -> String): String {
    return this.map(predicate).join(separator)
}

fun <T> Array<T>.mapAndJoin(separator: String, predicate: (T) -> String): String {
    return this.map(predicate).join(separator)
}

fun <T> Collection<T>.toString(separator: String = "", predicate: ((T) -> String)? = null): String {
    // Elements without a predicate use their own toString; for example, listOf(1, 2) with
    // separator "-" gives "1-2".
    return this.map { predicate?.invoke(it) ?: it.toString() }.join(separator)
}

fun <T> Array<T>.toString(separator: String = ",", predicate: ((T) -> String)? = null): String {
    return this.map { predicate?.invoke(it) ?: it.toString() }.join(separator)
}
