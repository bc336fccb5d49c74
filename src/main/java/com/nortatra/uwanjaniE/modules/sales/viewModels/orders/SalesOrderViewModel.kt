/*
 * Order-taking variant of the sales sell view model. On submit it demands a later delivery and,
 * optionally, a customer signature. It forwards the pay-on-delivery and signature flags into the
 * confirm payload, and skips stock validation unless a subclass turns it on.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.orders

import android.app.Application

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.SalesConfirmPayload
import com.nortatra.uwanjaniE.modules.sales.structures.SalesSubmitPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesSellViewModel

open class SalesOrderViewModel(app: Application) : SalesSellViewModel(app) {

    protected var _enablePayOnDelivery = true
    protected open var _isCustomerSignatureRequired = false
    protected open val _isAllowCurrentStockValidation = false

    override fun refreshSalesParameters() {
        super.refreshSalesParameters()
        // Mode switching needs both a warehouse context and at least one distributor.
        this._canSwitchMode = this.hasWarehouseContext() && this._distributors.isNotEmpty()
    }

    override fun validateBeforeSubmit(payload: SalesSubmitPayload) {
        // Checked before the parent's validation, so a missing delivery is reported first; a null
        // result does not throw.
        if (payload.getHasLaterDelivery() == false)
            throw SabianException("Please attach delivery date and time")
        super.validateBeforeSubmit(payload)
        if (payload.getCustomerSignature() == null && _isCustomerSignatureRequired) {
            throw SabianException("Please attach customer signature")
        }
    }

    override fun getConfirmPayload(): SalesConfirmPayload {
        return super.getConfirmPayload().also {
            it.enablePayOnDelivery = this._enablePayOnDelivery
            it.isCustomerSignatureRequired = this._isCustomerSignatureRequired
        }
    }

    override suspend fun validateAgainstCurrentStock() {
        if (this._isAllowCurrentStockValidation) {
            super.validateAgainstCurrentStock()
        }
    }

}
