/*
 * Loads the SKUs that can be surveyed and hands them to the shared SurveySkuViewModelImpl, which
 * also supplies the customer context. The SKU is read from the bundle in initSalesParameters and
 * finalised in onSalesParametersLoad through that implementation. init converts each
 * SabianProductSku to a SabianProductSkuSurvey and loads them on the IO dispatcher. A second
 * coroutine waits for that job, hides the loading dialog, and then either reports the failure or
 * calls afterLoadSku.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.audits.surveyables.SabianProductSkuSurvey
import com.nortatra.uwanjani.utilities.network.ResponseAction
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.ISurveySkuViewModel
import com.nortatra.uwanjaniE.modules.merchandisers.viewModels.audits.sku.sources.SurveySkuViewModelImpl
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl.SalesCustomerViewModelImpl

import kotlinx.coroutines.launch

class MerchandiserAuditSurveySkuTabsViewModel(
    application: Application,
    salesCustomerViewModelImpl: ISalesCustomerViewModel = SalesCustomerViewModelImpl(),
    surveySkuViewModelImpl: SurveySkuViewModelImpl = SurveySkuViewModelImpl(salesCustomerViewModelImpl),
): SalesViewModel(application), ISalesCustomerViewModel by surveySkuViewModelImpl, ISurveySkuViewModel by surveySkuViewModelImpl {

    override fun initSalesParameters() {
        super.initSalesParameters()
        initSku(bundle,this)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()
        afterInitSku(this)
    }

    /**
     * Only a SabianException from loadSku is captured. It becomes a fatal error with a Retry
     * action, using its title or "Error" when the title is null, and afterLoadSku is then skipped.
     */
    fun init(list: List<SabianProductSku>) {
        var error: SabianException? = null
        val searchSkuJob = viewModelScope.launch(ioDispatcher) {
            try {
                loadSku(list.map { SabianProductSkuSurvey(it) })
            } catch (e: SabianException) {
                error = e
            }
        }

        viewModelScope.launch(defaultDispatcher) {
            searchSkuJob.join()
            SabianUtilities.hideLoadingDialog()
            if(error != null){
                SabianException(
                    error!!.title ?: "Error",
                    error!!.message
                ).addAction(
                    ResponseAction("Retry", "retry")
                ).also {
                    fatalError(it)
                }
                return@launch
            }

            afterLoadSku(this@MerchandiserAuditSurveySkuTabsViewModel)

        }
    }
}
