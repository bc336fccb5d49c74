/*
 * Adds a typed entry point that takes product categories; the list view model picks an
 * implementation by its load-by key.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list

import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct

interface IProductAuditSurveyableListViewModel : IAuditSurveyableListViewModel {

	fun createListFromProducts(list: List<SabianProductCategory>,
	                           viewModel: MerchandiserAuditProductSurveyableListViewModel)
		: List<SurveyableProduct>
}
