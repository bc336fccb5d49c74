/*
 * Contract for starting printer setup from a SabianViewModel and setup payload.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer

import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

interface IPrinterSetUpManager {
    fun init(viewModel:SabianViewModel, payload: PrinterSetUp.SetUpPayload)
}
