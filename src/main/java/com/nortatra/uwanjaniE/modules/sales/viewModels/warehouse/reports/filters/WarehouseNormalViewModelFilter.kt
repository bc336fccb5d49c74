/*
 * Adds a warehouse choice to the base view-model filter. pickWarehouses shows _warehouses plus an
 * "All" entry. The pick goes into _selectedWarehouse, which mirrors it into the observable
 * selectedWarehouse, and params sends it as WarehouseID.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.filters

import com.dorbevan.modals.SabianListModal
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters.NormalViewModelFilter
import com.nortatra.uwanjaniE.structures.WareHouse

import java.util.ArrayList
import java.util.HashMap

class WarehouseNormalViewModelFilter(viewModel: SabianViewModel,private val onWarehouseSelected:((WareHouse?)->Unit)?=null) : NormalViewModelFilter(viewModel) {

    var _selectedWarehouse: WareHouse? = null
        set(value) {
            selectedWarehouse.postValue(value)
            field = value
        }


    var _warehouses: List<WareHouse> = emptyList()

    var selectedWarehouse = ViewModelData<WareHouse>()

    public override val params: HashMap<String, String> get() {
        val params = super.params
        // No selection sends an empty WarehouseID, not a missing key.
        params["WarehouseID"] = "${_selectedWarehouse?.ID ?: ""}"
        return params
    }

    private val _warehouseListItems: List<SabianListModal.ListItem> get() {
        val products = _warehouses.map { product -> SabianListModal.ListItem(product.ID, product.name).setValue(product) }
        val newList = ArrayList<SabianListModal.ListItem>()
        // The "All" entry has ID -1 and a null value, so picking it clears the selection.
        newList.add(SabianListModal.ListItem(-1L, "All ${viewModel.terms._warehouseTerms}").setValue(null))
        newList.addAll(products)
        return newList
    }

    fun pickWarehouses() {
        viewModel.listAlert(
            title = "Select ${viewModel.terms._warehouseTerm}",
            items = _warehouseListItems
        ) {
            // The "All" entry fails the cast, so the selection becomes null and the callback gets
            // null.
            _selectedWarehouse = it.value as? WareHouse
            onWarehouseSelected?.invoke(_selectedWarehouse)
        }
    }

    override fun afterInit() {
        super.afterInit()
        // Fill _warehouses before this runs. A single warehouse is preselected; with none or
        // several, the selection is unchanged.
        if (_warehouses.size==1) _selectedWarehouse = _warehouses.first()
    }
}
