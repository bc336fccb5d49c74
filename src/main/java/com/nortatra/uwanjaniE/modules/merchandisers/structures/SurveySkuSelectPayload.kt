/*
 * Pairs a required SKU survey with a required customer; neither field has a default or accepts
 * null.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.structures

import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

data class SurveySkuSelectPayload(
    val sku: SabianProductSkuSurvey,
    val customer: Customer
)
