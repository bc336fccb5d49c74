/*
 * Base for single-subject inventory views, backed by a SingleInventoryRepository. It forwards load
 * requests for a factory, a warehouse, a sales person or the current subject to that repository.
 * initViewModelElements adds the menu items from _bottomMenuItems to the bottom menu and
 * initializes InventoryHelper, and initUIElements then shows the menu.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.single

import android.app.Application
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryStock
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryStockRepository
import com.nortatra.uwanjaniE.modules.inventory.repositories.SingleInventoryRepository
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryStockViewModel
import com.nortatra.uwanjaniE.structures.Factory
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

abstract class InventorySingleViewModel(app: Application,
                                        repository: InventoryStockRepository = SingleInventoryRepository(app)) :
    InventoryStockViewModel<ProductInventoryStock, ItemInventoryStock>(app, ProductInventoryStock::class.java, ItemInventoryStock::class.java, repository) {
    override var repository: InventoryStockRepository = repository

    /**
     * Assumes the repository is a SingleInventoryRepository, as the default constructor argument
     * provides; any other type makes the cast throw on first use.
     */
    private val singleRepository inline get() = repository as SingleInventoryRepository


    @Throws(SabianException::class)
    override fun initViewModelElements() {
        super.initViewModelElements()
        initMenus()
        InventoryHelper.init(currentApplication)
    }

    override fun initUIElements() {
        super.initUIElements()
        bottomMenu.show()
    }

    private fun initMenus() {
        // Subclasses that leave _bottomMenuItems null get no menu items, and selecting an item
        // only marks it as selected in the bottom menu.
        _bottomMenuItems?.let { map ->
            val onMenuSelect = { item: BottomMenuItem, index: Int ->
                bottomMenu.selectMenuItem(item)
            }
            map.forEach { (key, value) ->
                value.apply {
                    setID(key)
                    setOnMenuItemSelectListener(onMenuSelect)
                }
            }

            bottomMenu.addMenuItems(map)
        }
    }

    fun get(factory: Factory, params: HashMap<String, String> = hashMapOf()) {
        // User parameters are attached to params before the repository receives it, and each
        // overload below follows the same pattern.
        attachUserParameters(params)
        singleRepository.get(factory, params)
    }

    fun get(warehouse: WareHouse, params: HashMap<String, String> = hashMapOf()) {
        attachUserParameters(params)
        singleRepository.get(warehouse, params)
    }

    fun get(salesPerson: SalesPerson, params: HashMap<String, String> = hashMapOf()) {
        attachUserParameters(params)
        singleRepository.get(salesPerson, params)
    }

    fun get(params: HashMap<String, String> = hashMapOf()) {
        attachUserParameters(params)
        // _subject must be set first; when it is null, the !! throws a NullPointerException.
        singleRepository.get(_subject!!, params)
    }

    override fun get(params: HashMap<String, String>, subjectID: Long) {
        // Unlike the overloads above, this one attaches no user parameters and ignores subjectID,
        // always loading the current _subject.
        singleRepository.get(_subject!!, params)
    }

    protected open val _bottomMenuItems: LinkedHashMap<String, BottomMenuItem>? get() = null
}
