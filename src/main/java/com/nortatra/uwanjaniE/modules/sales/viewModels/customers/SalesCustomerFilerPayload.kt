/*
 * Holds at most one chosen value per customer filter dimension; region and route share the
 * SabianRegion type.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.customers

import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.structures.SabianRole
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerType
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory

/**
 * Every field defaults to null, meaning that dimension is unselected, so the no-argument instance
 * selects nothing.
 */
data class SalesCustomerFilerPayload(
    val selectedRegion: SabianRegion? = null,
    val selectedRoute: SabianRegion? = null,
    val selectedCategory: CustomerType? = null,
    val selectedType: CustomerTypeCategory? = null,
    val selectedPosition: SabianRole? = null
)
