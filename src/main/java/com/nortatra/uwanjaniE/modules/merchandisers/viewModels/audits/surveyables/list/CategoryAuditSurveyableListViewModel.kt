/*
 * Turns product categories into survey entries, one SabianProductCategorySurvey per category; the
 * untyped variant first keeps only elements that are SabianProductCategory.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list

import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCategorySurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct

class CategoryAuditSurveyableListViewModel : IProductAuditSurveyableListViewModel {

	override fun createListFromProducts(
		list: List<SabianProductCategory>,
		viewModel: MerchandiserAuditProductSurveyableListViewModel)
		: List<SurveyableProduct> =

		list.map { SabianProductCategorySurvey(it) }

	override fun createList(
		list: List<Any>,
		viewModel: MerchandiserAuditProductSurveyableListViewModel)
		: List<SurveyableProduct> =

		list.mapNotNull { it as? SabianProductCategory }
			.map { SabianProductCategorySurvey(it) }
}
