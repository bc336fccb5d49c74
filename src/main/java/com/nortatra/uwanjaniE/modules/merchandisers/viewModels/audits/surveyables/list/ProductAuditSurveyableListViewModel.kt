/*
 * Turns product data into survey entries for a product audit. One path flattens categories into
 * their products, the other filters a mixed list down to products, and both wrap each product in a
 * SabianProductSurvey.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list

import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct

class ProductAuditSurveyableListViewModel: IProductAuditSurveyableListViewModel {

    override fun createListFromProducts(list: List<SabianProductCategory>, viewModel: MerchandiserAuditProductSurveyableListViewModel): List<SurveyableProduct> {
        // The set drops a product listed under several categories, and mutableSetOf keeps
        // first-seen order, so categories [A,B] and [B,C] yield surveys for A, B, C.
        val products = mutableSetOf<SabianProduct>()

        for (category: SabianProductCategory in list){
            products.addAll(category.productList)
        }

        return products.toList().map {
            SabianProductSurvey(it)
        }
    }

    override fun createList(
        list: List<Any>,
        viewModel: MerchandiserAuditProductSurveyableListViewModel
    ): List<SabianProductSurvey> {
        return list.filterIsInstance<SabianProduct>().map {
            SabianProductSurvey(it)
        }
    }
}
