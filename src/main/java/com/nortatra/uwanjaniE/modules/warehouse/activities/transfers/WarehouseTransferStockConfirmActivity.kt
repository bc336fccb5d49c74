/*
 * Drives the confirmation screen for a stock transfer by reusing the parent transfer activity with
 * WarehouseTransferConfirmViewModel swapped in. initViewModel observes the view model's data
 * state. LOADING and SUCCESS handle fetching the transfer, while CREATING, CREATED and ERROR
 * handle submitting the confirmation. The wasCreating flag is set on CREATING and cleared on
 * CREATED or ERROR, so the error branch can tell a failed submit from a failed load. A successful
 * submit returns RESULT_OK to the caller and closes the screen.
 */
package com.nortatra.uwanjaniE.modules.warehouse.activities.transfers

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.transfers.WarehouseTransferConfirmViewModel
import com.nortatra.uwanjaniE.modules.warehouse.viewModels.transfers.WarehouseTransferViewModel

class WarehouseTransferStockConfirmActivity :WarehouseTransferStockActivity(){
    /**
     * The delegate builds a WarehouseTransferConfirmViewModel, which is what lets the cast in
     * currentViewModel below succeed.
     */
    override val viewModel: WarehouseTransferViewModel by sabianViewModels<WarehouseTransferConfirmViewModel> {
        WarehouseTransferConfirmViewModel(application)
    }
    private val currentViewModel:WarehouseTransferConfirmViewModel
        get() = viewModel as WarehouseTransferConfirmViewModel
    override val allowWarehouseSelect: Boolean
        get() = false

    override fun initView() {
        setContentView(R.layout.ent_warehouse_activity_transfer_confirm)
        initMenu()
        supportActionBar?.title="Stock Transfer"
        initElements()
    }

    override fun initViewModel() {

        // destination is read before the status check but is only dereferenced on SUCCESS, where
        // it is handed to viewModel.init.
        viewModel.data.observe(this) {
            val destination = it.response?.data
            when(it.status){
                StateData.DataStatus.ERROR ->{
                    SabianUtilities.hideLoadingDialog()
                    // A failed load shows the error with the extra true flag. A failed submit
                    // instead calls afterError, pairing with the beforeSubmit call made in
                    // CREATING. Both offer load() as the retry action.
                    if(!wasCreating)
                    {
                        showError(it.response!!.title,it.response!!.message,{load()},true)
                    }else
                    {
                        showError(it.response!!.title,it.response!!.message,{load()})
                        afterError()
                    }
                    wasCreating=false

                }
                StateData.DataStatus.SUCCESS ->{
                    SabianUtilities.hideLoadingDialog()
                    viewModel.init(destination!!)
                }
                StateData.DataStatus.LOADING ->{
                    hideError()
                    SabianUtilities.showLoadingDialog(this,"Loading stock","Please wait")
                }
                StateData.DataStatus.CREATING -> {
                    wasCreating=true
                    beforeSubmit()
                    SabianUtilities.showLoadingDialog(this,"Submitting","Please wait")
                    hideError()
                }
                StateData.DataStatus.CREATED ->{
                    wasCreating=false
                    SabianUtilities.hideLoadingDialog()
                    SabianUtilities.DisplayMessage(this,"Transfer has been confirmed successfully", SabianToast.MessageType.SUCCESS)
                    // The confirm dialog is hidden only if it is open. That happens before
                    // afterSuccess runs and the activity finishes with RESULT_OK.
                    if(confirmModal?.isShowing==true)
                        confirmModal?.hide()
                    afterSuccess()
                    setResult(RESULT_OK)
                    finish()
                }

                else -> {}
            }

        }
        registerDefaultStockObservers(viewModel)

    }
    /**
     * Adds a label for the source warehouse to the inherited stock observers. The label falls back
     * to "Unknown" when the observed warehouse or its name is null.
     */
    override fun registerDefaultStockObservers(viewModel: WarehouseTransferViewModel) {
        super.registerDefaultStockObservers(viewModel)
     currentViewModel.fromWarehouse.observe(this)
     {
         findViewById<SabianCondensedText>(R.id.sct_WarehouseTransferConfirmFrom).setText(it?.name?:"Unknown")
         findViewById<SabianCondensedText>(R.id.sct_WarehouseTransferConfirmFromTitle).setText("Transfer From : ")
     }
    }
}
