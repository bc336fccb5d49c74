/*
 * Hooks receipt printer setup into the load broadcasts of the sales main view model, ignoring
 * payloads for any other view model. The data-load type opens the printer setup directly. The init
 * type adds a drawer menu entry that starts the setup when tapped.
 */
package com.nortatra.uwanjaniE.modules.sales.features.printer.observers

import android.content.Context
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.drawer.models.DrawerMenuItem
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.modules.sales.features.printer.PrinterSetUp
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesMainViewModel
import java.util.HashMap
import java.util.Observable

class SalesReceiptPrinterViewModelObserver : SabianObserver() {
    override fun getID(): String {
        return "SalesReceiptPrinterViewModelObserver"
    }

    override fun update(o: Observable?, arg: Any?) {
        val payload = arg as? ActionViewModelLoad.Payload
            ?: return

        val viewModel = payload.viewModel
            ?: return

        if (viewModel !is SalesMainViewModel) {
            return
        }

        // Launch type 102 sets up the printer, 100 registers the drawer menu entry
        val actions = HashMap<Int, () -> Unit>()
        actions[ActionViewModelLoad.VIEWMODEL_LOAD_DATA] = { setUpPrinter(viewModel) }
        actions[ActionViewModelLoad.VIEWMODEL_LOAD_INIT] = { registerMenu(viewModel) }

        actions[payload.launchType]?.invoke()
    }

    private fun setUpPrinter(viewModel: SalesMainViewModel) {
        // A new PrinterSetUp is built on each call, using the view model's application as its
        // context.
        val setup = PrinterSetUp(viewModel.currentApplication as Context)
        setup.open(viewModel)
    }

    private fun registerMenu(viewModel: SalesMainViewModel) {
        // The item goes into the receipts group, with 25 passed as the last argument. Tapping it
        // builds a new setup and calls start rather than open.
        viewModel.drawerMenu
            .addItem(
                "receipts",
                DrawerMenuItem(
                    "Connect Printer",
                    R.drawable.vc_flash_on_24dp,
                    {
                        val setup = PrinterSetUp(viewModel.currentApplication as Context)
                        setup.start(viewModel)
                    }
                ),
                25
            )
    }
}
