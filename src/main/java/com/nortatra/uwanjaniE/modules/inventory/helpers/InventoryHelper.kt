/*
 * Holds inventory lookup lists in companion fields shared by every caller. Each list starts empty.
 */
package com.nortatra.uwanjaniE.modules.inventory.helpers

import android.content.Context

import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCategory
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStockStatus

class InventoryHelper {

    companion object{
        @JvmStatic
        var categories = arrayListOf<ProductInventoryCategory>()
        @JvmStatic
        var catalog = arrayListOf<ProductInventoryCatalog>()
        @JvmStatic
        var statuses = arrayListOf<ProductInventoryStockStatus>()
        @JvmStatic
        var conditions = arrayListOf<ProductInventoryCondition>()

        @JvmStatic
        private var currency = ""

        /**
         * The body is empty, so calling init fills none of the lists.
         */
        @JvmStatic
        fun init(c: Context){
        }
    }
}
