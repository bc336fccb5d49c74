/*
 * Selectable list entry holding an optional stock; setStock assigns it and returns this for
 * chaining.
 */
package com.nortatra.uwanjaniE.models

abstract class AnyStockItem{
    var isChecked = false

    open var stock: AnyStock? = null

    open fun setStock(stock: AnyStock):AnyStockItem{
        this.stock = stock
        return this
    }

}
