/*
 * Runs a filtered sales-history report. The filter validates its input and adds its parameters to
 * the user and route parameters, and the repository loads with that map. Results arrive through
 * the repository's data. The filter and report each pass through two init phases tied to the view
 * model, initSalesParameters then onSalesParametersLoad. They pass through two more tied to a
 * loaded SalesHistory. Subclasses replace the pair by overriding these properties.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryReport
import com.nortatra.uwanjaniE.modules.sales.repositories.SalesReportRepository
import com.nortatra.uwanjaniE.modules.sales.viewModels.SalesViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.ISalesReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.SalesSummaryReportFilter
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.ISalesReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.SalesSummarySalesReport

import kotlinx.coroutines.launch

open class SalesReportSummaryViewModel(
    app:Application,
    protected open var repository: SalesReportRepository = SalesReportRepository(app)
) : SalesViewModel(app) {
    /**
     * Delegates to the repository, so replacing repository also replaces this source.
     */
    val data: StateLiveData<SalesHistory>
        get() = repository.data

    protected var history:SalesHistory? = null
    protected var salesReport:SalesHistoryReport? = null

    open val filter: ISalesReportFilter = SalesSummaryReportFilter()
    open val report: ISalesReport = SalesSummarySalesReport()

    protected open fun getParams(): HashMap<String, String> {
        val params = hashMapOf<String, String>()
        attachUserParameters(params)
        // RegionID is added only when a route is set, and carries its RouteID.
        _currentRoute?.also { params["RegionID"] = "${it.RouteID}" }

        // Filter parameters are added last, so they overwrite any same-named user or route keys.
        filter.attachParameters(params)

        return params
    }

    fun get() {
        try {
            filter.validate()
        }catch (e:Exception) {
            error(e.message!!)
            return
        }

        repository.load(getParams())
    }

    override fun initSalesParameters() {
        super.initSalesParameters()
        filter.init(this)
        report.init(this)
    }

    override fun onSalesParametersLoad() {
        super.onSalesParametersLoad()

        filter.afterInit()
        report.afterInit()
    }

    fun init(history: SalesHistory) {
        // The assignment and getSalesReport run on ioDispatcher; the second coroutine joins this
        // job, so the afterInit calls on uiDispatcher see history and salesReport already set.
        val job = viewModelScope.launch(ioDispatcher) {
            this@SalesReportSummaryViewModel.history = history
            salesReport = history.getSalesReport()
            filter.init(history)
            report.init(history)
        }

        viewModelScope.launch(uiDispatcher) {
            job.join()
            filter.afterInit(history)
            report.afterInit(history)
        }
    }


}
