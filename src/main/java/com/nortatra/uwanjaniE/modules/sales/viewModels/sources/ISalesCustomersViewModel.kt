/*
 * Contract for view models that hold a plain list of customers.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources

import com.nortatra.uwanjaniE.modules.sales.structures.Customer

interface ISalesCustomersViewModel {
    var _customers:List<Customer>
}
