/*
 * Declares the state and two-step setup for a screen that surveys one product, on top of the SKU
 * survey context. initSurveyableProduct resolves the product and may throw SabianException, and
 * afterInitSurveyableProduct runs afterwards. _product holds the raw product, while product
 * carries the SurveyableSelectPayload that observers receive.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.surveyables.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SurveyableProduct
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.structures.SurveyableSelectPayload
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.ISurveySkuContextViewModel

interface ISurveyableProductViewModel: ISurveySkuContextViewModel {
    var _product: SurveyableProduct?
    var product: ViewModelData<SurveyableSelectPayload>

    @Throws(SabianException::class)
    fun initSurveyableProduct(bundle: Bundle?, product: SurveyableProduct?, viewModel: SabianViewModel)

    fun afterInitSurveyableProduct(viewModel: SabianViewModel)
}
