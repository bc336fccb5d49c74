/*
 * Pairs a required Customer with a SaleOrderRecord, so they can be passed as one read-only value.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.orders

import com.nortatra.uwanjaniE.modules.sales.structures.Customer

data class OrderSelectPayload(
    val customer: Customer,
    val order: SaleOrderRecord
)
