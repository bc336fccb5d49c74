/*
 * Immutable pairing of an item of any type with an integer index.
 */
package com.nortatra.uwanjaniE.models

data class AnyStockUpdateModel<I>(
        val item: I,
        val index: Int
)
