/*
 * Binds the audit screen to a customer audit view model, obtained through ViewModelProviders so it
 * is scoped to this activity and kept across configuration changes.
 */
package com.nortatra.uwanjaniE.modules.inventory.activities.audit

import androidx.lifecycle.ViewModelProviders
import com.nortatra.uwanjaniE.modules.inventory.viewModels.audit.InventoryAuditCustomerViewModel

class InventoryAuditCustomerActivity: InventoryAuditActivity<InventoryAuditCustomerViewModel>() {
    override fun getViewModel(): InventoryAuditCustomerViewModel {
        return ViewModelProviders.of(this)[InventoryAuditCustomerViewModel::class.java]
    }
}
