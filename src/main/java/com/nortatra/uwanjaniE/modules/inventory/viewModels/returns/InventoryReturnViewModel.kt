/*
 * Checks an inventory return against the subject's stock before it goes further. The base stock
 * view model holds the loaded stock in _stock and the user's picks in _selectedStock. This class
 * gives the base an InventoryReturnRepository, builds a copy of the loaded stock to use as the
 * reference for validation, and seeds each list row with copies of the known conditions.
 * validateItems then walks every selected item and throws a SabianException with a localized title
 * and message at the first problem it finds, so later items are not checked.
 */
package com.nortatra.uwanjaniE.modules.inventory.viewModels.returns

import android.app.Application
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.formatWithParams
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryReturn
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryReturnRepository
import com.nortatra.uwanjaniE.modules.inventory.repositories.InventoryStockRepository
import com.nortatra.uwanjaniE.modules.inventory.viewModels.InventoryStockViewModel
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

abstract class InventoryReturnViewModel(app: Application) :
    InventoryStockViewModel<ProductInventoryStock, ItemInventoryReturn>(app, ProductInventoryStock::class.java, ItemInventoryReturn::class.java) {
    override var repository: InventoryStockRepository = InventoryReturnRepository(app)

    // Copies of the loaded stock, used to check the selected items against
    override fun getSubjectCurrentStock(): List<ProductInventoryStock> {
            val list = arrayListOf<ProductInventoryStock>()

            _stock.forEach { item->
                val newItem = ProductInventoryStock()
                // Only ID, inventory, condition, current stock and conditions are carried over,
                // and other fields keep the defaults of a new ProductInventoryStock.
                newItem.ID = item.ID
                newItem.inventory = item.inventory
                newItem.condition = item.condition
                newItem.currentStock = item.currentStock
                newItem.conditions = item.conditions
                list.add(newItem)
            }

            return list
        }

    override fun setDefaultListItemSettings(stock: ProductInventoryStock, item: ItemInventoryReturn, isSelected: Boolean) {
        item.setStock(stock)


        // Stock with a positive current count gets a fresh condition list built from copies of
        // _inventoryConditions, so amounts entered on one row do not change the shared templates.
        // At zero or below, the existing list is left as it is, and a null list gives the row no
        // condition options.
        if(stock.currentStock > 0) {
            stock.conditionList = arrayListOf()
            stock.conditionList!!.addAll(_inventoryConditions.map { ProductInventoryCondition.getCopy(it) })
        }


        item.conditionOptions = item.stock.conditionList ?: arrayListOf()
        item.onItemActionListener = this
    }

    @Throws(SabianException::class)
    override suspend fun validateItems() {
        _selectedStock.forEach {
            // The quantity check comes first: for example, currentStock 3 with totalItems 5 throws
            // here before any condition is compared.
            if(it.currentStock < it.totalItems) {
                throw SabianException(
                    "Items greater than current stock",
                    String.format("The selected item(s) for %s is greater than the current stock." +
                            " Items are %d. Current stock is %d", it.inventory.name, it.totalItems, it.currentStock)
                )
            }

            // The selected item is matched to the reference copy with ==. The let block always
            // yields a non-null Unit, so the run branch below only runs when no match exists.
            _subjectCurrentStock.find { itemStock->
                it == itemStock
            }?.let {_subjectItem->
                (it.conditionList ?: arrayListOf()).forEach { item->
                    _subjectItem.conditions.find { itemSubject->
                        itemSubject == item
                    }?.let { itemSubject->
                        if(item.amount > itemSubject.amount) {
                            SabianUtilities.WriteLog("$item $itemSubject")

                            val title = currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_title_wp).formatWithParams(
                                "stock_title" to itemSubject.name
                            )
                            val message = currentApplication.getString(R.string.ent_inventory_condition_not_enough_stock_items_owner_message_wp)
                                .formatWithParams(
                                "condition_title" to itemSubject.name,
                                "stock_title" to _subjectItem.toString(),
                                "term" to contextTerm,
                                "stock_quantity" to itemSubject.amount,
                                "selected_stock_quantity" to item.amount)
                            throw SabianException(
                                title,
                                message
                            )
                        }

                    }
                }
            }?:run {
                // No reference stock matched the selected item, so it is reported as unavailable
                // for the current context term.
                val title = currentApplication.getString(R.string.ent_unavailable_stock_items_title_wp).formatWithParams(
                    "stock_title" to it.toString()
                )
                val message = currentApplication.getString(R.string.ent_unavailable_stock_items_message_wp).formatWithParams(
                    "stock_title" to it.toString(),
                    "term" to contextTerm
                )
                throw SabianException(
                    title,
                    message
                )
            }


        }
    }

}
