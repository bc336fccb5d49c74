/*
 * Competitor view model for one surveyable product in an audit, combining the SKU competitors view
 * model with delegated surveyable-product behaviour. Initialisation runs the parent's sales
 * parameters first, then resolves the surveyable product from the bundle or the constructor
 * argument. On load, the surveyable product is finished before the parent continues. Competitors
 * are kept only when they match the product's competitor subject, and adding a new entry posts a
 * payload with the customer, categories and product.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list

import android.app.Application
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.structures.competitors.IProductCompetitorSubject
import com.nortatra.uwanjani.structures.competitors.SabianProductCompetitorSummary
import com.nortatra.uwanjaniE.modules.merchandisers.structures.MerchandiserNewPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.competitors.MerchandiserAuditSurveySkuCompetitorsViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources.ISurveyableProductViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources.SurveyableProductViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

class MerchandiserAuditSurveyableCompetitorsViewModel(
	app: Application,
	private val _surveyableProduct: SurveyableProduct? = null,
	customerViewModelImpl: SalesCustomerViewModelImpl = SalesCustomerViewModelImpl(),
	surveyableProductViewModelImpl: SurveyableProductViewModelImpl = SurveyableProductViewModelImpl(customerViewModelImpl)
) : MerchandiserAuditSurveySkuCompetitorsViewModel(
	app,
	salesCustomerViewModelImpl = customerViewModelImpl,
	surveySkuViewModelImpl = surveyableProductViewModelImpl
),
	ISurveyableProductViewModel by surveyableProductViewModelImpl {

	/**
	 * Null when the current product does not implement IProductCompetitorSubject.
	 */
	private val _competitorSubject: IProductCompetitorSubject?
		get() = _product as? IProductCompetitorSubject

	@Throws(SabianException::class)
	override fun initSalesParameters() {
		super.initSalesParameters()
		initSurveyableProduct(bundle, _surveyableProduct, this)
	}

	override fun onSalesParametersLoad() {
		afterInitSurveyableProduct(this)
		super.onSalesParametersLoad()
	}

	override fun getCurrentSkuCompetitors(categories: List<SabianProductCategory>): ArrayList<SabianProductCompetitorSummary> =

		if (_competitorSubject == null) ArrayList()
		else super.getCurrentSkuCompetitors(categories)

	override fun isCompetitorValid(competitor: SabianProductCompetitorSummary): Boolean =

		_competitorSubject!!.let {
			it.getCompetitorSubjectIDFromCompetitor(competitor) == it.competitorSubjectID && competitor.parentType == it.competitorType
		}

	override fun addNew() {
		addNew.postValue(
			MerchandiserNewPayload(
				_currentCustomer, categories = _categories, surveyableProduct = _product
			)
		)
	}
}
