/*
 * Binds the issue screen to a customer issue view model, scoped to this activity by
 * ViewModelProviders so it is kept across configuration changes.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.issue

import androidx.lifecycle.ViewModelProviders
import com.nortatra.uwanjaniE.modules.inventory.viewModels.issues.InventoryIssueCustomerViewModel

class InventoryIssueCustomerActivity : InventoryIssueActivity<InventoryIssueCustomerViewModel>() {
    override fun getViewModel(): InventoryIssueCustomerViewModel {
        return ViewModelProviders.of(this)[InventoryIssueCustomerViewModel::class.java]
    }
}
