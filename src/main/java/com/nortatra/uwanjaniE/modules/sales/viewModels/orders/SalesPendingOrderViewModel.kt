/*
 * Drives the confirmation of one existing pending order. It reads the order ID from the bundle key
 * "IntentOrderID" and looks the order up through SalesOrdersViewModel. The order's lines, payment
 * types and warehouse then seed the inherited sales state. Loading happens in
 * initViewModelElements before the base setup runs, so the overridden hooks can read
 * _currentOrder. On submit, the request gains OrderID and IsConfirm=true, and the confirm payload
 * carries the order's paid, pay-on-delivery and delivery date and time fields.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.orders

import android.app.Application

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.sales.structures.SalesSubmitPayload
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SaleOrderRecord
import com.nortatra.uwanjaniE.modules.sales.structures.orders.SalesOrderConfirmPayload

class SalesPendingOrderViewModel(app: Application) : SalesOrderViewModel(app) {

    private var _currentOrder: SaleOrderRecord? = null
    /**
     * Kept apart from _currentOrder so get_defaultParams can send the ID on its own.
     */
    private var _currentOrderID:Long? = null

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        initPendingOrders()
    }

    private fun initPendingOrders() {
        // A null order or null line collection gives an empty list rather than an exception.
        val list = (_currentOrder?.orders?.toList() ?: listOf()).toMutableList()
        list.onEach {
            it.useSkuAsUniqueIdentifier = true
        }
        init(list, null, true, null)
    }

    override fun initViewModelElements() {
        // Runs before super, so a missing bundle or order stops setup with a SabianException
        // before any base setup happens.
        initOrderFromBundle()
        super.initViewModelElements()
    }

    override fun refreshSalesParameters() {
        super.refreshSalesParameters()
        _currentOrder?.apply {
            paymentTypes?.toList()?.also {
                // An empty payment list from the order leaves the current selection untouched
                // instead of clearing it.
                if (it.isNotEmpty()) {
                    _selectedPaymentTypes.clear()
                    _selectedPaymentTypes.addAll(it)
                }
            }

            // Set warehouse
            _warehouses.also { list ->
                _selectedWarehouse = list.firstOrNull { w -> w.ID == warehouseID }
                // Logs null when no loaded warehouse ID matches the order's warehouseID.
                SabianUtilities.WriteLog("Selected warehouse $_selectedWarehouse")
            }
        }

    }

    private fun initOrderFromBundle() {
        val b = bundle ?: throw SabianException("No order selected")
        // A missing key yields -1, which the next check rejects.
        val id = b.getLong("IntentOrderID", -1)

        if (id == -1L) throw SabianException("No order id selected")

        _currentOrderID = id
        _currentOrder = SalesOrdersViewModel.getCurrentCustomerOrder(id)
            ?: throw SabianException("No order could be identified")
    }

    override fun validateBeforeSubmit(payload: SalesSubmitPayload) {
        if (payload.getSignature() == null) throw SabianException("Please attach sales signature")
        // The sales signature is needed on every submit; the customer signature is needed only
        // when _isCustomerSignatureRequired is set.
        if (payload.getCustomerSignature() == null && _isCustomerSignatureRequired) throw SabianException("Please attach customer signature")
    }

    override fun get_defaultParams(): HashMap<String, String> {
        val params = super.get_defaultParams()

        // A null ID is sent as an empty string.
        params["OrderID"] = "${_currentOrderID ?: ""}"
        params["IsConfirm"] = "true"

        return params
    }

    override fun getConfirmPayload(): SalesOrderConfirmPayload {
        // The lambda hands the payload a route back into confirmAfterPayments.
        return SalesOrderConfirmPayload(
            _selectedStock,
            _paymentTypes,
            validPaymentTypes
        ) { p -> confirmAfterPayments(p) }.also {
            it.orderHasBeenPaidFor = _currentOrder!!.isPaid
            it.isCustomerSignatureRequired = _isCustomerSignatureRequired
            // A missing preferred delivery date or time becomes "".
            it.deliveryDate = _currentOrder?.preferredDeliveryDate ?: ""
            it.deliveryTime = _currentOrder?.preferredDeliveryTime ?: ""
            it.isPayOnDelivery = _currentOrder!!.payOnDelivery
        }
    }

    override val _isAllowCurrentStockValidation: Boolean get() {
        return true
    }
}
