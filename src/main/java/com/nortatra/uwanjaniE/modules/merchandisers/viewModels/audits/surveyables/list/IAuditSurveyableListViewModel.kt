/*
 * Declares how surveyable product lists are built from untyped input for the owning list view
 * model.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list

import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct

interface IAuditSurveyableListViewModel {

	fun createList(list: List<Any>,
				   viewModel: MerchandiserAuditProductSurveyableListViewModel)
		: List<SurveyableProduct>
}
