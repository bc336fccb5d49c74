/*
 * Extends SalesConfirmPayload with a flag that marks an order as already paid for. Each
 * constructor forwards its arguments to the parent constructor of matching shape. clone copies the
 * listed parent fields and this flag into a new instance.
 */
package com.nortatra.uwanjaniE.modules.sales.structures.orders

import com.nortatra.uwanjaniE.modules.sales.structures.SalesConfirmPayload
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.ProductSell
import java.util.ArrayList

class SalesOrderConfirmPayload: SalesConfirmPayload {

    /**
     * Starts as false in every constructor; only clone carries an existing value across.
     */
    var orderHasBeenPaidFor = false

    constructor(): super()

    constructor(
        sales: ArrayList<ProductSell>,
        allPaymentTypes: List<ProductPaymentType>,
        paymentTypes: List<ProductPaymentType>,
        onPaymentsConfirmed: ((payload: SalesConfirmPayload) -> Unit)?
    ): super(sales,
            allPaymentTypes,
            paymentTypes,
            onPaymentsConfirmed
        ) { }

    constructor(sales: ArrayList<ProductSell>, onPaymentsConfirmed: ((payload: SalesConfirmPayload) -> Unit)?): super(sales, onPaymentsConfirmed) {  }

    /**
     * Returns Any, so callers must cast the result back to SalesOrderConfirmPayload.
     */
    override fun clone(): Any {
        // Built with the no-argument constructor, so any field not assigned below keeps that
        // constructor's default.
        val payload = SalesOrderConfirmPayload()

        payload.isCustomerSignatureRequired = isCustomerSignatureRequired
        payload.enablePayOnDelivery = enablePayOnDelivery
        payload.deliveryDate = deliveryDate
        payload.deliveryTime = deliveryTime
        payload.sales = sales
        payload.selectedPaymentTypes = selectedPaymentTypes
        payload.totalPaid = totalPaid
        payload.onPaymentsConfirmed = onPaymentsConfirmed
        payload.isPayOnDelivery = isPayOnDelivery
        payload.orderHasBeenPaidFor = orderHasBeenPaidFor

        return payload
    }
}
