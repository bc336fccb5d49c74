package com.dorbevan.extensions

/**
 * Removes all spaces that would match Regex("\\s+") from a string
 */
fun String.removeAllSpaces(): String {
    // Also strips tabs and newlines: "a b\tc" becomes "abc".
    return this.replace(Regex("\\s+"), "")
}
