/*
 * Confirmation modal for stock returns that keeps the base modal's behaviour and only supplies the
 * rows. initStockList rebuilds stockList, wrapping each ProductStockReturn from stock in a
 * StockConfirmReturn.
 */
package com.nortatra.uwanjaniE.modules.warehouse.modals

import android.content.Context
import com.nortatra.uwanjaniE.adapters.stock.holders.StockConfirmReturn
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.structures.ProductStockReturn

class WarehouseConfirmStockReturnModal(c: Context, list: List<ProductStockReturn>): StoreConfirmStockModal<ProductStockReturn>(c, list) {

    override fun initStockList() {
        stockList = ArrayList()
        for (item in this.stock) {
            stockList?.add(StockConfirmReturn().also { it.productReturn = item })
        }
    }

}
