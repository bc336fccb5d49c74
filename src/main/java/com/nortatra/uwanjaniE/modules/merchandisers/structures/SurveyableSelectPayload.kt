/*
 * Pairs a required surveyable product with a required customer; neither field has a default or
 * accepts null.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.structures

import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

data class SurveyableSelectPayload(
    val product: SurveyableProduct,
    val customer: Customer
)
