/*
 * Builds SKU survey entries by gathering every category's skuList, or by filtering a mixed list to
 * SKUs, and wraps each SKU in a SabianProductSkuSurvey.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list

import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct

class SkuAuditSurveyableListViewModel: IProductAuditSurveyableListViewModel {

    override fun createListFromProducts(list: List<SabianProductCategory>, viewModel: MerchandiserAuditProductSurveyableListViewModel): List<SurveyableProduct> {
        // The set merges a SKU shared by several categories into one entry, keeping first-seen
        // order.
        val skus = mutableSetOf<SabianProductSku>()

        for (category: SabianProductCategory in list){
            skus.addAll(category.skuList)
        }

        return skus.toList().map {
            SabianProductSkuSurvey(it)
        }
    }

    override fun createList(
        list: List<Any>,
        viewModel: MerchandiserAuditProductSurveyableListViewModel
    ): List<SurveyableProduct> {
        // Entries of other types are dropped silently and input order is kept, so a list with no
        // SKUs gives an empty result.
        return list.filterIsInstance<SabianProductSku>()
            .map {
                SabianProductSkuSurvey(it)
            }
    }
}
