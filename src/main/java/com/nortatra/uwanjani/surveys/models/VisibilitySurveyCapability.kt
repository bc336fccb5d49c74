/*
 * Wires the visibility audit. The activity handles "VisibilityAudit" by opening the visibility
 * audit for the outlet, with no type string. The view model registers that action for one outlet,
 * under the same key SurveyCapabilities uses.
 */
package com.nortatra.uwanjani.surveys.models

import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.operations.ActivityViewModelActions
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.elements.actions.ViewModelActions
import com.nortatra.uwanjaniE.modules.merchandisers.MerchandiserCustomerActions

 internal class VisibilitySurveyCapability : ISurveyCapability {
    override fun onActivityRegister(actions: ActivityViewModelActions, activity: SabianActivity) {
        actions.register("VisibilityAudit") { action ->
            val outlet = action.payload as? SabianOutlet ?: return@register
            MerchandiserCustomerActions(activity, outlet).showVisibilityAudit()
        }
    }

     override fun onViewModelRegister(
         outlet: SabianOutlet,
         actions: ViewModelActions,
         viewModel: SabianViewModel
     ) {
        actions.register("VisibilityAudit", outlet)
    }

    override val description: String
        get() = "Visibility Audit"
}
