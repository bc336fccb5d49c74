/*
 * Wires the product audit. The activity handles "ProductAudit" by opening the audit list for
 * "product", and the view model registers that action for one outlet. The key is shared with
 * SurveyCapabilities, so renaming it in only one place breaks the link.
 */
package com.nortatra.uwanjani.surveys.models

import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.operations.ActivityViewModelActions
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjani.viewModels.utilities.elements.actions.ViewModelActions
import com.nortatra.uwanjaniE.modules.merchandisers.MerchandiserCustomerActions

 internal class ProductSurveyCapability : ISurveyCapability {
    override fun onActivityRegister(actions: ActivityViewModelActions, activity: SabianActivity) {
        actions.register("ProductAudit") { action ->
            val outlet = action.payload as? SabianOutlet ?: return@register
            MerchandiserCustomerActions(activity, outlet).showSurveyableAuditList("product")
        }
    }

     override fun onViewModelRegister(
         outlet: SabianOutlet,
         actions: ViewModelActions,
         viewModel: SabianViewModel
     ) {
        actions.register("ProductAudit", outlet)
    }

    override val description: String
        get() = "Product Audit"
}
