/*
 * Reads the selected factory from the intent bundle and publishes it through ViewModelData.
 * initFactory must run before afterInitFactory so that _factory is set by the time it is posted.
 */
package com.nortatra.uwanjaniE.modules.factory.viewModels.sources

import android.os.Bundle

import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.structures.Factory

class FactoryViewModelImpl: IFactoryViewModel{

    override fun initFactory(
        bundle: Bundle?,
        viewModel: SabianViewModel
    ) {
        if(bundle != null){
            val factoryID = bundle.getLong("intentFactory", -1L)

            // Only -1, the value for a missing key, is rejected. IDs of 0 or other negatives still
            // create a Factory.
            if(factoryID != -1L){
                val factoryName = bundle.getString("intentFactoryName")
                _factory = Factory()
                _factory?.ID = factoryID
                _factory?.name = factoryName
            }
        }

        // Throws when the bundle is null or has no factory ID, unless _factory was already set
        // earlier.
        if(_factory == null){
            throw SabianException("No factory selected")
        }
    }

    override fun afterInitFactory(viewModel: SabianViewModel) {
        postFactory()
    }

    override fun postFactory() {
        factory.postValue(this._factory)
    }

    override var _factory: Factory? = null
    override var factory: ViewModelData<Factory> = ViewModelData()
}
