/*
 * Backs a survey screen for a single surveyable product at a customer outlet, with the survey
 * logic shared with the parent context view model. One SurveyableProductViewModelImpl instance
 * serves as both the parent's surveySkuContextViewModel and the delegate for
 * ISurveyableProductViewModel, so both see the same state. Setup runs in two phases:
 * initSalesParameters and then onSalesParametersLoad. Every submission path binds the product to
 * the survey before posting it to a repository.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables

import android.app.Application
import android.content.Context

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductCompetitorSurvey
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.structures.competitors.CompetitorSurveySettings
import com.nortatra.uwanjani.surveys.models.SurveyQuestion
import com.nortatra.uwanjani.surveys.models.SurveyRespondent
import com.nortatra.uwanjani.utilities.network.IResponseAction
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.MerchandiserAuditSurveySkuContextViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources.ISurveyableProductViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources.SurveyableProductViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

import java.util.HashMap

class MerchandiserAuditSurveyableProductViewModel(
    app: Application,
    val _surveyableProduct: SurveyableProduct? = null,
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    surveyableProductViewModelImpl: SurveyableProductViewModelImpl = SurveyableProductViewModelImpl(salesCustomerViewModelImpl))
    : MerchandiserAuditSurveySkuContextViewModel(app, salesCustomerViewModelImpl = salesCustomerViewModelImpl, surveySkuContextViewModel = surveyableProductViewModelImpl), ISurveyableProductViewModel by surveyableProductViewModelImpl {

    override fun get() {
            // Both _product and _currentCustomer must already be set, which happens after
            // initialisation; otherwise the !! assertions throw.
            surveyRepository.get(_product!!, _currentCustomer!!.OutletID)
    }

    @Throws(SabianException::class)
    override fun initSalesParameters() {
        super.initSalesParameters()

        // The parent's sales parameters, including bundle, must be initialised before this call;
        // _surveyableProduct is the optional product given to the constructor.
        this.initSurveyableProduct(bundle, _surveyableProduct, this)
    }

    override fun onSalesParametersLoad() {
        // The surveyable product is finished before the parent handles the load.
        this.afterInitSurveyableProduct(this)

        super.onSalesParametersLoad()
    }

    override fun configureQuestions(questions: Array<SurveyQuestion>) {
        super.configureQuestions(questions)

        // Only competitor surveys get extra configuration on top of the parent's; the when has no
        // else, so any other product type leaves the questions unchanged.
        _product.let {
            when (it) {
                is SabianProductCompetitorSurvey -> CompetitorSurveySettings.configureQuestionsWithCompetitor(currentApplication as Context, it, questions)
            }
        }
    }

    override fun attachSurveyToSKU() {
        _survey!!.setSurveyableSku(_product)
    }

    override fun submitDraft(respondent: SurveyRespondent) {
        // The object from _copySurvey is modified and posted, and _survey is left untouched.
        val copy = _copySurvey
        copy.respondent = respondent
        copy.setSurveyableSku(_product!!)

        // Drafts go to draftsRepository with an empty parameter map, while final surveys go to
        // surveyRepository with the caller's actions.
        draftsRepository.post(copy, HashMap<String, String>(), true, true)
    }

    override fun submitSurvey(respondent: SurveyRespondent, actions: HashMap<String, IResponseAction>) {
        val copy = _copySurvey
        copy.respondent = respondent
        copy.setSurveyableSku(_product!!)

        surveyRepository.post(copy, HashMap<String, String>(), actions)
    }
}
