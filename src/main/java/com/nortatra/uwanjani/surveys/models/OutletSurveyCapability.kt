/*
 * Wires the customer audit. The activity handles "OutletAudit" by wrapping the outlet in a
 * SabianOutletSurvey and opening that single audit directly, rather than a filtered list. The view
 * model registers the action for one outlet. The key must match on both sides and in the
 * SurveyCapabilities entry.
 */
package com.nortatra.uwanjani.surveys.models

import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.operations.ActivityViewModelActions
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.structures.audits.surveyables.SabianOutletSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.elements.actions.ViewModelActions
import com.nortatra.uwanjaniE.modules.merchandisers.MerchandiserCustomerActions

 internal class OutletSurveyCapability : ISurveyCapability {
    override fun onActivityRegister(actions: ActivityViewModelActions, activity: SabianActivity) {
        actions.register("OutletAudit") { action ->
            val outlet = action.payload as? SabianOutlet ?: return@register
            MerchandiserCustomerActions(activity, outlet).showSurveyableAudit(SabianOutletSurvey(outlet) as SurveyableProduct)
        }
    }

     override fun onViewModelRegister(
         outlet: SabianOutlet,
         actions: ViewModelActions,
         viewModel: SabianViewModel
     ) {
        actions.register("OutletAudit", outlet)
    }

    override val description: String
        get() = "Customer Audit"
}
