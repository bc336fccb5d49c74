/*
 * A predicate that returns true only when its argument is a Customer.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels

import com.nortatra.uwanjaniE.modules.sales.structures.Customer

private object SalesMainViewModelUpdateCustomers : (Any) -> Boolean {
    override fun invoke(p1: Any): Boolean {
        return p1 is Customer
    }
}
