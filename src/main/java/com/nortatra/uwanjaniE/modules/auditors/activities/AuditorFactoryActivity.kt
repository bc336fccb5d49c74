/*
 * Reuses the warehouse auditing screen but supplies a factory-specific stock view model.
 */
package com.nortatra.uwanjaniE.modules.auditors.activities

import androidx.lifecycle.ViewModelProviders
import com.nortatra.uwanjaniE.modules.auditors.viewModels.AuditorFactoryStockViewModel
import com.nortatra.uwanjaniE.modules.auditors.viewModels.AuditorStockViewModel

class AuditorFactoryActivity : AuditorWarehouseActivity() {

    /**
     * The getter asks the provider on each access and gets back the instance already scoped to
     * this activity.
     */
    override val viewModel: AuditorStockViewModel get() = ViewModelProviders
            .of(this).get(AuditorFactoryStockViewModel::class.java)

}
