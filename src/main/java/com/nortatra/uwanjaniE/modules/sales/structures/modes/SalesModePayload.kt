/*
 * Holds the mutable, nullable fields that describe one sale mode's selector row.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.modes

data class SalesModePayload(
    var mode: SalesMode? = null,
    var title: String? = null,
    var hint: String? = null,
    var value: String? = null
)
