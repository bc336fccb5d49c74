/*
 * Coordinates a tabbed survey screen by combining a SalesViewModel with surveyable-product and
 * merchandiser-draft behaviour, each supplied by a delegate. ISalesCustomerViewModel and
 * ISurveyableProductViewModel both delegate to the same SurveyableProductViewModelImpl, which
 * wraps the sales customer implementation by default. Drafts are handled by a separate delegate.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables

import android.app.Application

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.IMerchandiserDraftsViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.MerchandiserDraftsViewModelImpl
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources.ISurveyableProductViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources.SurveyableProductViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

class MerchandiserAuditSurveyableTabsViewModel(
    app: Application,
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    surveyableProductViewModelImpl: SurveyableProductViewModelImpl = SurveyableProductViewModelImpl(salesCustomerViewModelImpl),
    draftViewModelImpl: IMerchandiserDraftsViewModel = MerchandiserDraftsViewModelImpl(app))
    : SalesViewModel(app), ISalesCustomerViewModel by surveyableProductViewModelImpl, ISurveyableProductViewModel by surveyableProductViewModelImpl, IMerchandiserDraftsViewModel by draftViewModelImpl {

    @Throws(SabianException::class)
    override fun initSalesParameters() {
        super.initSalesParameters()

        // Unlike the single-product view model, no preset product is passed here. Drafts are
        // initialised after the surveyable product, once the parent's parameters exist.
        this.initSurveyableProduct(bundle, null, this)
        this.initDrafts(this)
    }

    override fun onSalesParametersLoad() {
        // Surveyable product setup finishes before SalesViewModel handles the load.
        this.afterInitSurveyableProduct(this)

        super.onSalesParametersLoad()
    }
}
