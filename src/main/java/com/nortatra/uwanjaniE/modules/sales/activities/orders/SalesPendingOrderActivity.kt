/*
 * Turns the order screen into a delivery confirmation for an existing order, with its own view
 * model. The confirm modal override lets the order class relabel first. Then, for an order payload
 * only, it copies the delivery date and time into the modal and marks paid orders with a ribbon.
 * The payment modal is preset from the payload before the parent shows it, and the values chosen
 * there are written into a clone of the order payload. After a successful submit, input is
 * re-enabled and any modal still showing is closed.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.orders

import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.modals.SalesConfirmStockModal
import com.nortatra.uwanjaniE.modules.sales.modals.SalesPaymentDetailsModal
import com.nortatra.uwanjaniE.modules.sales.structures.SalesConfirmPayload
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SalesOrderConfirmPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesSellViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.orders.SalesPendingOrderViewModel

class SalesPendingOrderActivity : SalesOrderActivity() {
    companion object {
        const val INTENT_ORDER_ID = "IntentOrderID"
    }

    override val viewModel: SalesSellViewModel by sabianViewModels<SalesPendingOrderViewModel> {
        SalesPendingOrderViewModel(application)
    }

    override fun initMenu() {
        super.initMenu()

        // Update activity title
        this.supportActionBar?.title = "Confirm Delivery"
    }

    override fun showConfirmModal(payload: SalesConfirmPayload) {
        super.showConfirmModal(payload)

        // Any other payload type keeps only the labels set by the order class.
        val orderPayload = payload as? SalesOrderConfirmPayload ?: return

        this.confirmModal?.apply {
            // Precondition: the confirm modal must be a SalesConfirmStockModal, since this hard
            // cast throws otherwise.
            val confirmModal = this as SalesConfirmStockModal

            confirmModal.deliveryDate = orderPayload.deliveryDate
            confirmModal.deliveryTime = orderPayload.deliveryTime

            confirmModal.view.apply {
                val deliveryLabel = this.findViewById<SabianCondensedText>(R.id.sct_SalesReceiveItemsDeliveryLabel)
                val deliveryDate = this.findViewById<SabianButtonText>(R.id.sbt_SalesReceiveItemsDeliveryDate)
                val deliveryTime = this.findViewById<SabianButtonText>(R.id.sbt_SalesReceiveItemsDeliveryTime)
                val confirmButton = this.findViewById<BootstrapButton>(R.id.btn_WarehouseReceiveItemsProceed)

                deliveryLabel.text = "Delivery Date"
                // The buttons are filled from the modal fields set just above, so they show the
                // payload's delivery date and time.
                deliveryDate.setText(confirmModal.deliveryDate)
                deliveryTime.setText(confirmModal.deliveryTime)
                confirmButton.setText("Confirm Delivery")
            }

            this.modalTitle?.text = "Confirm Delivery"

            // Unpaid orders get no ribbon call.
            if(orderPayload.orderHasBeenPaidFor) {
                confirmModal.displayRibbon(
                    true,
                    "Paid",
                    SalesConfirmStockModal.RibbonType.SUCCESS
                )
            }
        }
    }

    override fun showPaymentModal(payload: SalesConfirmPayload) {
        val enablePayOnDelivery = payload.enablePayOnDelivery

        // An existing pay-on-delivery choice is kept; otherwise it falls back to the enable flag,
        // e.g. isPayOnDelivery false with enablePayOnDelivery true gives true.
        this.paymentTypeModal?.isPayOnDelivery = if(payload.isPayOnDelivery) payload.isPayOnDelivery else enablePayOnDelivery
        this.paymentTypeModal?.enablePayOnDelivery = enablePayOnDelivery
        this.paymentTypeModal?.showPaymentOnDeliveryOption = false

        super.showPaymentModal(payload)
    }

    override fun getConfirmPayloadFromModal(
        from: SalesConfirmPayload,
        modal: SalesPaymentDetailsModal
    ): SalesConfirmPayload {
        // Non-order payloads use the parent's mapping unchanged.
        if(from !is SalesOrderConfirmPayload) {
            return super.getConfirmPayloadFromModal(from, modal)
        }

        // Modal values are written to this clone, never to the from argument.
        val payload = from.clone() as SalesOrderConfirmPayload

        payload.selectedPaymentTypes = modal.selectedPaymentTypes
        payload.totalPaid = modal.totalPaid
        payload.isPayOnDelivery = modal.isPayOnDelivery

        return payload
    }

    /**
     * This re-enables input and dismisses only the modals still showing.
     */
    override fun afterSuccessSubmit() {
        // The parent's afterSuccessSubmit is not called, so only these steps run after success.
        this.isEnabled = true

        // Dismiss all modals
        this.confirmModal?.let {
            if(it.isShowing) {
                this.confirmModal?.dismiss()
            }
        }
        this.scannerModal?.let {
            if(it.isShowing) {
                this.scannerModal?.dismiss()
            }
        }
        this.paymentTypeModal?.let {
            if(it.isShowing) {
                this.paymentTypeModal?.dismiss()
            }
        }
    }
}
