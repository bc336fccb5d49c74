/*
 * Contract for sales view models that hold the current sales person and route. initSales reads
 * them from a Bundle and may throw, and afterInitSales follows it. The observable fields mirror
 * both values.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources

import android.os.Bundle
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianRegion
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

interface ISalesViewModel {
    var _currentSalesUser:SalesPerson?
    var _currentRoute:SabianRegion?
    @Throws(Exception::class)
    fun initSales(bundle:Bundle?,viewModel: SabianViewModel)
    /**
     * Both setters default notify to true, so callers must pass false explicitly to opt out.
     */
    fun setCurrentRoute(route:SabianRegion?,notify: Boolean = true)
    fun setCurrentUser(user:SalesPerson?,notify:Boolean = true)

    var currentSalesUser:ViewModelData<SalesPerson>
    var currentRoute:ViewModelData<SabianRegion>

    fun afterInitSales(viewModel: SabianViewModel)
}
