/*
 * Configures the subject grid report to group sales performances by product category, with a
 * Category column and the category name as each row's label.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids

import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjaniE.modules.sales.structures.history.ProductSalePerformance
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.defaults.SubjectGridViewReport

class CategoryGridViewReport: SubjectGridViewReport<SabianProductCategory>() {
    override val column: String = "Category"
    override val row: (SabianProductCategory) -> String = {
        it.name
    }

    /**
     * Keeps only performances with a categorised product, since groupBySelector keys on that
     * category.
     */
    override var filter: ((ProductSalePerformance) -> Boolean)? = {
        it.product.category != null
    }

    override val groupBySelector: (ProductSalePerformance) -> SabianProductCategory = {
        it.product.category
    }
}
