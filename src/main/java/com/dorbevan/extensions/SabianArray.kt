package com.dorbevan.extensions

/**
 * Converts an array to an ArrayList
 */
fun <T> Array<T>.toArrayList(): ArrayList<T> {
    // Copies the elements, so later changes to the array do not show in the list.
    return ArrayList(this.toList())
}
