/*
 * Loads surveyable products for a merchandiser audit. loadBundle sets the load-by key.
 * initProducts then converts categories off the UI thread with the builder registered under that
 * key and passes the result to init on the UI dispatcher. Product data comes from the repository's
 * live data. loadBundle must run before initProducts, or the default key "product" is used.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.list

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.MerchandiserAuditSurveyablesViewModel
import com.nortatra.uwanjaniE.repositories.EProductsRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MerchandiserAuditProductSurveyableListViewModel(
	app: Application,
	private val productsRepository: EProductsRepository = EProductsRepository(app)
) : MerchandiserAuditSurveyablesViewModel<SurveyableProduct>(app) {

	// List builders keyed by the load-by type
	private val surveyableList by lazy {
		hashMapOf<String, IProductAuditSurveyableListViewModel>(
			"category" to CategoryAuditSurveyableListViewModel(),
			"product" to ProductAuditSurveyableListViewModel(),
			"sku" to SkuAuditSurveyableListViewModel()
		)
	}

	val data: StateLiveData<ArrayList<SabianProductCategory>>
		get() = productsRepository.getData()

	private var loadBy = "product"

	override fun loadBundle(bundle: Bundle?): Boolean =

		super.loadBundle(bundle).also {
			// A null bundle or a missing string under the "product" key throws SabianException,
			// after the parent's loadBundle has already run.
			loadBy = bundle?.getString(
				"product", null
			) ?: throw SabianException("No load by specified")
		}

	fun initProducts(list: List<SabianProductCategory>) {
		viewModelScope.async(ioDispatcher) {
			// A key with no registered builder gives an empty list rather than failing.
			surveyableList[loadBy]?.createListFromProducts(list, this@MerchandiserAuditProductSurveyableListViewModel)
				?: emptyList<SurveyableProduct>()
		}
			.also { surveyable ->
				viewModelScope.launch(uiDispatcher) {
					surveyable.await().let { this@MerchandiserAuditProductSurveyableListViewModel.init(it) }
				}
			}
	}
}
