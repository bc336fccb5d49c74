/*
 * Lists competitors for a surveyable product during a merchandiser audit, reusing the SKU
 * competitor list fragment with a surveyable-specific view model. When the view model emits an
 * addNew payload, the fragment opens an AddSurveyableCompetitorModal for the payload's product and
 * categories, with itself as the listener. The empty-state error names the view model's product.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs

import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.merchandisers.modals.AddSurveyableCompetitorModal
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.competitors.MerchandiserAuditSurveySkuCompetitorsViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list.MerchandiserAuditSurveyableCompetitorsViewModel

class MerchandiserAuditSurveyableCompetitorListFragment : MerchandiserAuditSkuCompetitorListFragment() {

    /**
     * The cast holds because the delegate below always builds a
     * MerchandiserAuditSurveyableCompetitorsViewModel.
     */
    private val surveyableViewModel: MerchandiserAuditSurveyableCompetitorsViewModel
        get() = viewModel as MerchandiserAuditSurveyableCompetitorsViewModel

    override val viewModel: MerchandiserAuditSurveySkuCompetitorsViewModel by sabianViewModels<MerchandiserAuditSurveyableCompetitorsViewModel> {

        val app = auditActivity!!.application

        MerchandiserAuditSurveyableCompetitorsViewModel(app)
    }

    override fun initMainViewModel() {

        // This observer is registered before the base setup runs. A payload that lacks a product
        // or categories throws at the !! below.
        viewModel.addNew.observe(viewLifecycleOwner) { payload ->

            val product = payload.surveyableProduct!!
            val categories = payload.categories!!

            showNewCompetitorModal(product, categories)
        }

        super.initMainViewModel()
    }

    private fun showNewCompetitorModal(product: SurveyableProduct, categories: ArrayList<SabianProductCategory>) {

        if (newCompetitorModal != null) {
            newCompetitorModal = null
        }

        newCompetitorModal = AddSurveyableCompetitorModal(auditActivity!!, product, categories, this)
        newCompetitorModal?.show()
    }

    override fun showEmptyError() {

        // If no product is set, the title is left blank, giving "No competitors found for ".
        showError("0 results", "No competitors found for ${surveyableViewModel._product?.surveyableTitle ?: ""}", { get() }, true)
    }
}
