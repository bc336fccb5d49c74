/*
 * Adds a survey context to the SKU view-model contract. initSurveyContext reads and checks it from
 * a bundle and may throw SabianException. afterInitSurveyContext then publishes the stored
 * _surveyContext through surveyContext.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.surveys.models.SurveyContextType
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel

interface ISurveySkuContextViewModel: ISurveySkuViewModel {
    val surveyContext: ViewModelData<SurveyContextType>
    var _surveyContext: SurveyContextType?
    @Throws(SabianException::class)
    fun initSurveyContext(bundle: Bundle?, viewModel: SabianViewModel)
    fun afterInitSurveyContext(viewModel: SabianViewModel)
}
