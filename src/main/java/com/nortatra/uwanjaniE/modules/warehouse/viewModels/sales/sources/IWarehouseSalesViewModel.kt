/*
 * Contract for holding a selected sales person: initSalesPerson fills the nullable backing value
 * from launch arguments and may throw, then postSalesPerson publishes it through the observable
 * holder.
 */
package com.nortatra.uwanjaniE.modules.warehouse.viewModels.sales.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.SalesPerson

interface IWarehouseSalesViewModel {

    var salesPerson: ViewModelData<SalesPerson>
    var _salesPerson: SalesPerson?

    @Throws(Exception::class)
    fun initSalesPerson(bundle: Bundle?, viewModel: SabianViewModel)

    fun afterInitSalesPerson(viewModel: SabianViewModel)

    fun postSalesPerson()

}
