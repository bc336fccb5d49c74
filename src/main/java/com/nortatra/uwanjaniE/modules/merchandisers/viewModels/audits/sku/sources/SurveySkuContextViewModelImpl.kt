/*
 * Adds survey-context handling on top of SurveySkuViewModelImpl, which hands customer work to an
 * ISalesCustomerViewModel. initSurveyContext first runs initSku, then maps the bundle's
 * "contextType" string onto a SurveyContextType value. afterInitSurveyContext runs the SKU and
 * customer after-steps and then posts the context. It must follow a successful initSurveyContext,
 * because the !! on _surveyContext throws while it is still null.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.surveys.models.SurveyContextType
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

open class SurveySkuContextViewModelImpl(
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl()
): SurveySkuViewModelImpl(salesCustomerViewModelImpl), ISurveySkuContextViewModel {
    override var _surveyContext: SurveyContextType? = null
    override val surveyContext = ViewModelData<SurveyContextType>()

    @Throws(SabianException::class)
    override fun initSurveyContext(bundle: Bundle?, viewModel: SabianViewModel) {
        initSku(bundle, viewModel)
        val contextNameParam = bundle?.getString("contextType", null)
            ?: throw SabianException("No context provided")

        var contextType: SurveyContextType? = null
        // Each value's getName() is compared with the bundle string and the first match wins. When
        // nothing matches, contextType stays null and the check below throws.
        for (rawContextType in SurveyContextType.values()) {
            if (rawContextType.getName() == contextNameParam) {
                contextType = rawContextType
                break
            }
        }

        if (contextType == null)
            throw SabianException("Invalid auditActivity provided")
        else
            _surveyContext = contextType
    }

    override fun afterInitSurveyContext(viewModel: SabianViewModel) {
        afterInitSku(viewModel)
        surveyContext.postValue(_surveyContext!!)
    }

    /**
     * The SKU payload is posted right after the customer step here, so no loadSku call is needed
     * first.
     */
    override fun afterInitSku(viewModel: SabianViewModel) {
        super.afterInitSku(viewModel)
        afterLoadSku(viewModel)
    }
}
