/*
 * Configures the vendor subject grid report to group sales performances by product, with a Product
 * column and the product name as row label; it overrides no filter, so the inherited one applies.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids

import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalePerformance
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.defaults.VendorSubjectGridViewReport

class VendorProductGridViewReport: VendorSubjectGridViewReport<SabianProduct>() {
    override val column: String = "Product"
    override val row: (SabianProduct) -> String = {
        it.name
    }

    override val groupBySelector: (ProductSalePerformance) -> SabianProduct = {
        it.product
    }
}
