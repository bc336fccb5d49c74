/*
 * Adapts the sell screen to record orders by swapping in an order view model, relabelling the
 * screen and confirm modal, and posting the submit payload through that view model. For the
 * confirm modal, the parent builds and shows it first and this class then edits its text. For the
 * payment modal, the pay-on-delivery flag is set before the parent shows it.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.orders

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesSellActivity
import com.nortatra.uwanjaniE.modules.sales.structures.SalesConfirmPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesSellViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.orders.SalesOrderViewModel

open class SalesOrderActivity : SalesSellActivity() {
    /**
     * Declared as the parent's type but built as an order view model, so inherited code that uses
     * viewModel reaches the order implementation.
     */
    override val viewModel: SalesSellViewModel by sabianViewModels<SalesOrderViewModel> {
        SalesOrderViewModel(application)
    }

    override var successMessage: String = "Order has been placed successfully"

    override fun initMenu() {
        super.initMenu()

        // Update activity title
        this.supportActionBar?.title = "Record Order"
    }

    override fun submit() {
        this.wasCreating = true
        this.beforeSubmit()

        // Post the order payload
        this.viewModel.post(
            super.getSubmitPayload(),
            true
        )
    }

    override fun showConfirmModal(payload: SalesConfirmPayload) {
        super.showConfirmModal(payload)

        this.confirmModal?.apply {
            val deliveryLabel = this.view.findViewById<SabianCondensedText>(R.id.sct_SalesReceiveItemsDeliveryLabel)
            val receivedText = this.view.findViewById<SabianCondensedText>(R.id.sct_StoreConfirmItemReceivedText)

            deliveryLabel.text = "Preferred Delivery"
            // The suffix is added only when a signature is not required, e.g. false gives
            // "Customer Signature (Optional)" and true leaves "Customer Signature ".
            receivedText.text = "Customer Signature ${if(!payload.isCustomerSignatureRequired) "(Optional)" else ""}"

            this.confirmButton.setText("Confirm Order")
            this.modalTitle?.text = "Order Summary"
        }
    }

    override fun showPaymentModal(payload: SalesConfirmPayload) {
        // Update pay on delivery flag
        this.paymentTypeModal?.enablePayOnDelivery = payload.enablePayOnDelivery

        super.showPaymentModal(payload)
    }
}
