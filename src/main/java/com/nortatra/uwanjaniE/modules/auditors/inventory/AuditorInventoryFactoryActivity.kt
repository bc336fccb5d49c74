/*
 * Opens the shared inventory audit screen for a factory, backed by the factory view model.
 */
package com.nortatra.uwanjaniE.modules.auditors.inventory

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjaniE.modules.auditors.viewModels.viewModels.AuditorInventoryFactoryViewModel
import com.nortatra.uwanjaniE.modules.inventory.activities.audit.InventoryAuditActivity

open class AuditorInventoryFactoryActivity: InventoryAuditActivity<AuditorInventoryFactoryViewModel>() {

  override fun getViewModel(): AuditorInventoryFactoryViewModel {
    // ViewModelProviders scopes the view model to this activity, so the same instance is kept
    // across configuration changes.
    return ViewModelProviders.of(this).get(AuditorInventoryFactoryViewModel::class.java)
  }

}
