/*
 * Holds a grid modal's title, column span count and item list; items can be passed to the
 * constructor or appended by chaining addItem calls.
 */
package com.nortatra.uwanjani.viewModels.utilities.elements

import com.dorbevan.modals.grid.SabianGridModalItem

class GridListAlert {
    var title: String = ""
    var spanCount: Int = 1
    var items: ArrayList<SabianGridModalItem> = ArrayList()

    constructor()
    constructor(title: String, spanCount: Int) {
        this.title = title
        this.spanCount = spanCount
    }
    constructor(title: String, spanCount: Int, items: ArrayList<SabianGridModalItem>) {
        this.title = title
        this.spanCount = spanCount
        this.items = items
    }

    /**
     * Returns this same instance so several additions can be chained.
     */
    fun addItem(item: SabianGridModalItem): GridListAlert {
        this.items.add(item)
        return this
    }



}
