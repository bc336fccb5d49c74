/*
 * Bundles a nullable customer with an optional SKU survey, category list and surveyable product;
 * every field except customer defaults to null, so callers pass only what applies.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.structures

import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

data class MerchandiserNewPayload(
    val customer: Customer?,
    val sku: SabianProductSkuSurvey? = null,
    val categories: ArrayList<SabianProductCategory>? = null,
    val surveyableProduct: SurveyableProduct? = null
)
