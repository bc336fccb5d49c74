/*
 * Holds the state of confirming a sale: the items sold, the payment types on offer and those
 * chosen, the amount paid, delivery options and a callback that takes the payload. The
 * constructors differ only in which of these they set up front. The rest keep their defaults of
 * false, empty and zero.
 */
package com.nortatra.uwanjaniE.modules.sales.structures

import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.ProductSell

open class SalesConfirmPayload : Cloneable {

    var isCustomerSignatureRequired: Boolean = false
    var enablePayOnDelivery: Boolean = false
    var deliveryDate: String = ""
    var deliveryTime: String = ""
    var sales: ArrayList<ProductSell> = ArrayList()
    var selectedPaymentTypes: List<ProductPaymentType> = emptyList()
    var totalPaid: Double = 0.0
    var onPaymentsConfirmed: ((payload: SalesConfirmPayload) -> Unit)? = null
    var isPayOnDelivery: Boolean = false
    var allPaymentTypes: List<ProductPaymentType> = emptyList()

    constructor()

    constructor(
        sales: ArrayList<ProductSell>,
        onPaymentsConfirmed: ((payload: SalesConfirmPayload) -> Unit)?
    ) {
        this.sales = sales
        this.onPaymentsConfirmed = onPaymentsConfirmed
    }

    constructor(
        sales: ArrayList<ProductSell>,
        allPaymentTypes: List<ProductPaymentType>,
        selectedPaymentTypes: List<ProductPaymentType>,
        onPaymentsConfirmed: ((payload: SalesConfirmPayload) -> Unit)?
    ) {
        this.sales = sales
        this.allPaymentTypes = allPaymentTypes
        this.selectedPaymentTypes = selectedPaymentTypes
        this.onPaymentsConfirmed = onPaymentsConfirmed
    }

    /**
     * Returns Any, so callers cast the result back. The copy is always a plain
     * SalesConfirmPayload, even when this is called on a subclass.
     */
    public override fun clone(): Any {

        val c = SalesConfirmPayload()
        c.isCustomerSignatureRequired = isCustomerSignatureRequired
        c.enablePayOnDelivery = enablePayOnDelivery
        c.deliveryDate = deliveryDate
        c.deliveryTime = deliveryTime
        // The clone shares the same sales list, payment-type lists and callback object, so
        // changing an element through one is seen through the other. Only the boolean, number and
        // string fields are independent.
        c.sales = sales
        c.selectedPaymentTypes = selectedPaymentTypes
        c.totalPaid = totalPaid
        c.onPaymentsConfirmed = onPaymentsConfirmed
        c.isPayOnDelivery = isPayOnDelivery
        c.allPaymentTypes = allPaymentTypes
        return c
    }

}
