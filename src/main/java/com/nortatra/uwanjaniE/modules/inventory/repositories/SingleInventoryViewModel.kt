/*
 * Exposes SingleInventoryRepository to the UI as an AndroidViewModel, with each get overload
 * passing a factory, warehouse, sales person or inventory subject plus params to the repository.
 * Nothing is returned from these calls; results arrive later through data.
 */
package com.nortatra.uwanjaniE.modules.inventory.repositories

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.nortatra.uwanjani.liveData.StateLiveData
import com.nortatra.uwanjaniE.modules.inventory.structures.InventoryData
import com.nortatra.uwanjaniE.modules.inventory.structures.InventorySubject
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

class SingleInventoryViewModel(app: Application): AndroidViewModel(app) {
    /**
     * Created once per view model with the application context, so every call posts to the one
     * live data that data returns.
     */
    private var repository: SingleInventoryRepository = SingleInventoryRepository(app)
    /**
     * observe this to get response of stock items
     */
    val data: StateLiveData<InventoryData> get() = repository.getData()

    /**
     * get stock items
     */
    fun get(factory: Factory, params: HashMap<String, String>){
        repository.get(factory, params)
    }

    fun get(warehouse: WareHouse, params: HashMap<String, String>){
        repository.get(warehouse, params)
    }

    fun get(salesPerson: SalesPerson, params: HashMap<String, String>){
        repository.get(salesPerson, params)
    }

    fun get(inventorySubject: InventorySubject, params: HashMap<String, String>){
        repository.get(inventorySubject, params)
    }
}
