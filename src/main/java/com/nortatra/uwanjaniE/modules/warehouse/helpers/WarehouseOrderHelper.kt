/*
 * Keeps one process-wide list of product stock orders in a companion object and republishes it
 * through a BehaviorSubject after every change. Callers add, update, delete or clear orders
 * through the static methods, and each of these ends by emitting the same list instance.
 * Subscribers therefore get the latest state as soon as they subscribe, and they also see later
 * in-place changes to that list.
 */
package com.nortatra.uwanjaniE.modules.warehouse.helpers

import com.nortatra.uwanjaniE.structures.ProductStockOrder

import io.reactivex.rxjava3.subjects.BehaviorSubject

class WarehouseOrderHelper {
    companion object {
        @JvmStatic
        var orders = arrayListOf<ProductStockOrder>()
        @JvmStatic
        val changeEvent: BehaviorSubject<ArrayList<ProductStockOrder>> = BehaviorSubject.create()

        @JvmStatic
        fun init(refresh: Boolean = false) {
            if(refresh) {
                orders = arrayListOf()
                notifyObservers()
            }
        }

        @JvmStatic
        fun addOrder(order: ProductStockOrder, addToCurrentStock: Boolean = true): Boolean {
            // Matching relies on indexOf, so what counts as a duplicate is decided by
            // ProductStockOrder equality.
            val index = orders.indexOf(order)
            if(index == -1) {
                orders.add(order)
            } else {
                var toSet = order
                val old = orders[index]

                // Merging keeps the stored object and adds to its count: a stored count of 3 plus
                // an incoming 2 leaves 5. With false, the incoming order replaces the stored one.
                if (addToCurrentStock) {
                    old.orderCount += order.orderCount
                    toSet = old
                }

                orders[index] = toSet
            }
            notifyObservers()
            return true
        }

        @JvmStatic
        fun updateOrder(order: ProductStockOrder, addToCurrentStock: Boolean = true): Boolean {
            // Update has no separate logic: an order that is not in the list yet is appended, and
            // the method always returns true.
            return addOrder(order, addToCurrentStock)
        }

        @JvmStatic
        fun deleteOrder(order: ProductStockOrder) {
            orders.remove(order)
            notifyObservers()
        }

        @JvmStatic
        fun clearOrders() {
            orders.clear()
            notifyObservers()
        }

        @JvmStatic
        private fun notifyObservers() {
            changeEvent.onNext(orders)
        }
    }
}
