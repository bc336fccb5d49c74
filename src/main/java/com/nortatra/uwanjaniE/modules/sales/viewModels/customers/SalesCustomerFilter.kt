/*
 * Lists the options available for each customer filter dimension, using the same five element
 * types as the single selections in SalesCustomerFilerPayload.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.customers

import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianRole
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerType
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory

/**
 * Each list defaults to its own empty ArrayList, so a no-argument instance offers no options.
 */
data class SalesCustomerFilter(
    val regions: List<SabianRegion> = ArrayList(),
    val routes: List<SabianRegion> = ArrayList(),
    val categories: List<CustomerType> = ArrayList(),
    val types: List<CustomerTypeCategory> = ArrayList(),
    val positions: List<SabianRole> = ArrayList()
)
