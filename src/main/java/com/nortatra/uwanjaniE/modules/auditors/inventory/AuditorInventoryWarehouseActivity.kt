/*
 * Reuses the factory audit screen for a warehouse and only swaps in the warehouse view model.
 */
package com.nortatra.uwanjaniE.modules.auditors.inventory

import androidx.lifecycle.ViewModelProviders

import com.nortatra.uwanjaniE.modules.auditors.viewModels.viewModels.AuditorInventoryFactoryViewModel
import com.nortatra.uwanjaniE.modules.auditors.viewModels.viewModels.AuditorInventoryWarehouseViewModel

class AuditorInventoryWarehouseActivity: AuditorInventoryFactoryActivity() {

  override fun getViewModel(): AuditorInventoryFactoryViewModel {
    // Returning it as the factory view model type compiles only because the warehouse view model
    // is a subtype of it.
    return ViewModelProviders.of(this).get(AuditorInventoryWarehouseViewModel::class.java)
  }

}
