/*
 * Opens the shared inventory audit screen for one salesperson, backed by the sales view model.
 */
package com.nortatra.uwanjaniE.modules.auditors.inventory

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjaniE.modules.auditors.viewModels.viewModels.AuditorInventorySalesViewModel
import com.nortatra.uwanjaniE.modules.inventory.activities.audit.InventoryAuditActivity

class AuditorInventorySalesActivity: InventoryAuditActivity<AuditorInventorySalesViewModel>() {

  override fun getViewModel(): AuditorInventorySalesViewModel {
    // The view model is tied to this activity's lifecycle, so it survives rotation.
    return ViewModelProviders.of(this).get(AuditorInventorySalesViewModel::class.java)
  }

}
