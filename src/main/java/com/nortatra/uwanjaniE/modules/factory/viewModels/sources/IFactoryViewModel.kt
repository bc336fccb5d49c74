/*
 * Contract for view models that hold a selected factory: a setup step from a bundle, a follow-up
 * step, and publishing of the held _factory through the observable factory field.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.Factory

interface IFactoryViewModel{
    fun initFactory(bundle: Bundle?, viewModel: SabianViewModel)
    fun afterInitFactory(viewModel: SabianViewModel)
    fun postFactory()

    var _factory: Factory?;
    var factory: ViewModelData<Factory>
}
