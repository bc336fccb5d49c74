/*
 * Describes the SKU view-model flow. initSku builds _sku from a bundle and afterInitSku runs after
 * it. loadSku can swap _sku for a matching entry from a loaded list, and afterLoadSku publishes
 * the result through sku. Both of those last two default to empty bodies, so an implementer that
 * skips them changes and posts nothing.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.structures.SurveySkuSelectPayload

interface ISurveySkuViewModel {
    val sku: ViewModelData<SurveySkuSelectPayload>
    var _sku: SabianProductSkuSurvey?
    @Throws(SabianException::class)
    fun initSku(bundle: Bundle?, viewModel: SabianViewModel)
    fun afterInitSku(viewModel: SabianViewModel)
    @Throws(SabianException::class)
    fun loadSku(list: List<SabianProductSkuSurvey>) {}
    @Throws(Exception::class)
    fun afterLoadSku(viewModel: SabianViewModel) {}
}
