/*
 * Shows stock awaiting a factory warehouse order on the inherited issue screen and lets the user
 * submit it with a signature and remarks. load() asks the order view model for stock, and submit()
 * posts the signature and remarks. A single observer on the view model's data stream then drives
 * the dialogs, the item list, the error panel and closing the screen. The wasCreating flag is
 * shared between submit() and the observer, so a failure is handled as a submit error or as a load
 * error.
 */
package com.nortatra.uwanjaniE.modules.factory.activities.warehouse

import android.view.View
import android.widget.LinearLayout

import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.FactoryWarehouseOrderStockViewModel
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.FactoryWarehouseStockViewModel
import com.nortatra.uwanjaniE.viewModels.ProductStockViewModel
import com.nortatra.uwanjaniE.structures.ProductStock

class FactoryWarehouseOrdersActivity : FactoryWarehouseIssueActivity() {

    /**
     * Set by submit() and CREATING, and cleared on CREATED and ERROR, so the ERROR branch can tell
     * a failed submit from a failed load.
     */
    private var wasCreating = false

    /**
     * The getter exposes this delegate under the base type, so submit() and the SUCCESS branch
     * cast it back to the concrete types.
     */
    private val stockViewModelDelegate = sabianViewModels<FactoryWarehouseOrderStockViewModel> {
        FactoryWarehouseOrderStockViewModel(application)
    }

    override val stockViewModel: FactoryWarehouseStockViewModel
        get() = stockViewModelDelegate.value

    override fun initStockViewModel() {

        stockViewModel.data.observe(this) {

            val data = it.response
            val status = it.status

            when (status) {

                // A successful submit ends the screen: it runs afterSuccess, shows a toast, then
                // finishes.
                StateData.DataStatus.CREATED -> {
                    wasCreating = false
                    SabianUtilities.hideLoadingDialog()
                    afterSuccess()
                    SabianUtilities.DisplayMessage(this, "Submitted successfully", SabianToast.MessageType.SUCCESS)
                    finish()
                }

                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this, "Submitting", "Please wait")
                }

                StateData.DataStatus.SUCCESS -> {

                    SabianUtilities.hideLoadingDialog()

                    // SUCCESS assumes both the response and its list are non-null; either being
                    // null throws.
                    val items = data!!.data!!

                    // An empty list is not passed to init; the error panel instead offers an "Add
                    // New" action that opens the scanner.
                    if (items.isEmpty()) {
                        showError("0 items", "No items found in stock", { stockViewModel.scanner.show() }, true, "Add New")
                    } else {
                        (stockViewModel as ProductStockViewModel<ProductStock, *>).init(items)
                    }

                }

                StateData.DataStatus.ERROR -> {

                    SabianUtilities.hideLoadingDialog()

                    val title = data!!.title
                    val message = data.message

                    // A failed submit only toasts and calls afterError, leaving entered data on
                    // screen; a failed load shows the error panel with a retry that calls load().
                    if (wasCreating) {
                        SabianUtilities.DisplayMessage(this, "$title: $message")
                        afterError()
                    } else {
                        showError(title, message, { this.load() }, true)
                    }

                    wasCreating = false

                }

                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock sales", "Please wait")
                }
                else -> {}
            }

        }

        registerDefaultStockObservers(stockViewModel)

    }

    /**
     * Requests stock with an empty parameter map; results arrive through the observer set in
     * initStockViewModel.
     */
    override fun load() {
        stockViewModel.get(hashMapOf())
    }

    override fun submit() {

        // Set before posting so an ERROR is treated as a submit failure even if no CREATING state
        // arrives first.
        wasCreating = true

        (stockViewModel as FactoryWarehouseOrderStockViewModel)
            .post(signature, remarks, hashMapOf())

    }

    override fun initElements() {
        super.initElements()
        // Orders cannot add new items, so the new item section is hidden
        findViewById<LinearLayout>(com.nortatra.uwanjani.R.id.rll_FactoryWarehouseIssueNewItemContainer).visibility = View.GONE
    }

}
