/*
 * Reuses the warehouse return screen for factory returns by supplying a factory return view model
 * in place of the base one. One observer on that model's stockData handles loading, listing,
 * submitting and errors. It relies on the inherited wasCreating flag to route an ERROR to either a
 * submit-failure toast or a load-error panel.
 */
package com.nortatra.uwanjaniE.modules.factory.activities.warehouse

import android.app.Activity

import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.factory.viewModels.warehouse.FactoryWarehouseReturnStockViewModel
import com.nortatra.uwanjaniE.modules.warehouse.activities.WarehouseReturnStockActivity
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.WarehouseReturnViewModel

class FactoryWarehouseReturnsActivity : WarehouseReturnStockActivity() {

    private val viewModelDelegate = sabianViewModels<FactoryWarehouseReturnStockViewModel> {
        FactoryWarehouseReturnStockViewModel(application)
    }

    override val viewModel: WarehouseReturnViewModel
        get() = viewModelDelegate.value

    /**
     * The cast cannot fail, because viewModel always returns this delegate's value.
     */
    private val currentViewModel: FactoryWarehouseReturnStockViewModel
        get() = viewModel as FactoryWarehouseReturnStockViewModel

    override fun initViewModel() {

        currentViewModel.stockData.observe(this) {

            val data = it.response
            val status = it.status

            when (status) {

                StateData.DataStatus.CREATED -> {

                    wasCreating = false
                    SabianUtilities.hideLoadingDialog()
                    afterSuccessSubmit()

                    // The confirmation modal may be absent or already closed, so it is dismissed
                    // only when showing.
                    if (confirmModal?.isShowing == true) {
                        confirmModal?.dismiss()
                    }

                    SabianUtilities.DisplayMessage(this, "Returns have been submitted successfully", SabianToast.MessageType.SUCCESS)
                    // Tells the calling activity that the returns were submitted before this
                    // screen closes.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                StateData.DataStatus.CREATING -> {
                    wasCreating = true
                    beforeSubmit()
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Submitting returns", "Please wait")
                }

                StateData.DataStatus.SUCCESS -> {

                    SabianUtilities.hideLoadingDialog()

                    val list = data!!.data!!

                    // init runs before the empty check, so the list is replaced even when no
                    // returns come back.
                    currentViewModel.init(list)

                    if (list.isEmpty()) {
                        showError("0 results found", "No returns found for now", { load() }, true)
                    }
                }

                StateData.DataStatus.ERROR -> {

                    SabianUtilities.hideLoadingDialog()

                    val title = data!!.title
                    val message = data.message

                    // A failed submit toasts and calls afterFailSubmit; a failed load shows the
                    // error panel with a retry.
                    if (wasCreating) {
                        SabianUtilities.DisplayMessage(this, "$title : $message")
                        afterFailSubmit()
                    } else {
                        showError(title, message, { load() }, false)
                    }

                    wasCreating = false

                }

                StateData.DataStatus.LOADING -> {
                    hideError()
                    SabianUtilities.showLoadingDialog(this, "Loading stock", "Please wait")
                }
                else -> {}
            }

        }

        // Adds the inherited stock observers on the same view model after the status observer.
        registerStockObservers(viewModel)

    }

}
