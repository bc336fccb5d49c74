/*
 * Carries a customer together with any mix of audit, POS material, competitor survey, SKU survey,
 * categories and surveyable product, each optional and defaulting to null.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.structures

import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SabianPOSMaterial
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCompetitorSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjaniE.modules.sales.structures.Customer

/**
 * Customer has no default, so it must be given even when null; the generated equals compares
 * categories by list contents and order.
 */
data class MerchandiserSelectPayload(
    val customer: Customer?,
    val audit: SabianProductAuditSurvey? = null,
    val pos: SabianPOSMaterial? = null,
    val competitor: SabianProductCompetitorSurvey? = null,
    val sku: SabianProductSkuSurvey? = null,
    val categories: ArrayList<SabianProductCategory>? = null,
    val surveyableProduct: SurveyableProduct? = null
)
