/*
 * Replaces a matching customer in _content, mirrors it to the general list, and reports the index
 * and success through refs.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import kotlin.jvm.internal.Ref

internal fun SalesMainViewModel.updateCustomerInList(customer: Customer, indexRef: Ref.IntRef, hasUpdatedRef: Ref.BooleanRef) {
    customer.onCustomerSelectListener = this
    indexRef.element = _content.indexOf(customer)
    // indexOf gives -1 when no equal customer exists, and hasUpdatedRef is then left unchanged.
    if (indexRef.element > -1) {
        _content[indexRef.element] = customer
        updateCustomerToGeneralList(customer)
        hasUpdatedRef.element = true
    }
}
