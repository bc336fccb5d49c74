/*
 * Holds one payment row: the selected payment type, its amount, the types that can be chosen and
 * an optional listener for edits.
 */
package com.nortatra.uwanjaniE.modules.warehouse.adapters.payments

import com.nortatra.uwanjaniE.structures.ProductPaymentType

class PaymentTypeItem {
    var amount :Double = 0.0
    var paymentType : ProductPaymentType? = null
    var paymentTypes : ArrayList<ProductPaymentType> = arrayListOf()
    // listener
    var onPaymentTypeEditListener : OnPaymentTypeEditListener? = null

    /**
     * Rows are equal when their selected paymentType is equal. The amount and paymentTypes are
     * ignored, so two rows with the same type but different amounts match.
     */
    override fun equals(other: Any?): Boolean {
        if(other == null){
            return false
        }

        if(other !is PaymentTypeItem){
            return false
        }

        if(paymentType != other.paymentType){
            return false
        }

        return true
    }

    /**
     * Hashes only the field that equals compares, which keeps the two consistent; a null type
     * hashes to 0.
     */
    override fun hashCode(): Int {
        return paymentType.hashCode()
    }

    /**
     * Each callback has an empty default body, so an implementer overrides only the events it
     * needs.
     */
    interface OnPaymentTypeEditListener{
        fun onPaymentSelect(value : ProductPaymentType,oldValue : ProductPaymentType?,item : PaymentTypeItem) {
        }
        fun onPaymentRemove(value : ProductPaymentType?,item : PaymentTypeItem){
        }
        fun onPaymentEditAmount(value :Double, item : PaymentTypeItem){
        }
    }
}
