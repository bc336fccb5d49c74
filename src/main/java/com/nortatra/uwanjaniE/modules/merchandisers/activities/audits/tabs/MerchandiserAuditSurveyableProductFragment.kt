/*
 * Reuses the survey SKU fragment but swaps in a MerchandiserAuditSurveyableProductViewModel, which
 * is exposed under the base context view model type.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.activities.audits.tabs

import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.MerchandiserAuditSurveySkuContextViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.MerchandiserAuditSurveyableProductViewModel

class MerchandiserAuditSurveyableProductFragment : MerchandiserAuditSurveySkuFragment() {

    override val viewModel: MerchandiserAuditSurveySkuContextViewModel by sabianViewModels<MerchandiserAuditSurveyableProductViewModel> {

        // This throws if the fragment has no audit activity when the view model is first
        // requested.
        val app = auditActivity!!.application

        MerchandiserAuditSurveyableProductViewModel(app)
    }
}
