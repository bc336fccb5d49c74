/*
 * Mutable integer tallies for returns, orders, transfers, new stock and new orders.
 */
package com.nortatra.uwanjaniE.modules.factory.observers

data class Counts (
        var returns:Int = 0,
        var orders:Int = 0,
        var transfers:Int = 0,
        var newStock:Int = 0,
        var newOrders:Int = 0
)
