/*
 * Builds the add-competitor modal for a surveyable product on top of the shared competitor summary
 * modal. The product decides which fields show and which are mandatory when it implements
 * IProductCompetitorSubject; otherwise all of those flags are off. After the base modal sets up
 * its views, the category and default SKU inputs are filled in from the product. Each new
 * competitor gets its parent type and any extra settings from the product.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.modals

import android.content.Context
import com.dorbevan.controls.SabianButtonText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.modals.auditors.competitors.AddCompetitorSummaryModal
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.structures.competitors.IProductCompetitorSubject
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary

class AddSurveyableCompetitorModal(context: Context, private val product: SurveyableProduct
                                        , categorySearchList: List<SabianProductCategory>
                                        , listener: AddCompetitorSummaryModal.OnCompetitorAddedListener): AddCompetitorSummaryModal(context, null, categorySearchList, listener) {

    /**
     * This is recomputed on every access. It is null when the product does not implement
     * IProductCompetitorSubject, which makes all four flags below false.
     */
    private val competitorSubject get() = product as? IProductCompetitorSubject

    override val modalTitle: String
        get() = "New Competitor ${product.surveyableTitle}"

    override val showSkuValues: Boolean get() {

        return competitorSubject != null && competitorSubject!!.competitorsCanHaveSkus()
    }

    override val showPrices: Boolean get() {

        return competitorSubject != null && competitorSubject!!.competitorsCanHavePrices()
    }

    override val areSkuValuesMandatory: Boolean get() {

        return competitorSubject != null && competitorSubject!!.isCompetitorSkuMandatory()
    }

    override val arePricesMandatory: Boolean get() {

        return competitorSubject != null && competitorSubject!!.isCompetitorPriceMandatory()
    }

    override fun initElements() {
        super.initElements()

        val categoryInput = view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorCategory)

        val category = product.surveyableCategory
        if (category != null) {

            categoryInput.setText(category.surveyableTitle)
        }

        val subject = competitorSubject
        if (subject != null) {

            // The pair's key fills the SKU value field as text, and its value fills the unit
            // field.
            val sku = subject.defaultCompetitorSku
            if (sku != null) {

                view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorSkuUnit).setText(sku.value)
                view.findViewById<SabianButtonText>(R.id.sbt_CompetitorModalNewCompetitorSkuValue).setText(sku.key.toString())
            }
        }
    }

    override fun setDefaultSettings(competitor: SabianProductCompetitorSummary) {
        super.setDefaultSettings(competitor)

        // The subject's competitor type wins, falling back to the product's surveyable type.
        // configureNewCompetitor runs last, so it can override these defaults.
        val type = competitorSubject?.getCompetitorType() ?: product.surveyableType
        competitor.parentType = type

        competitorSubject?.configureNewCompetitor(competitor)
    }
}
