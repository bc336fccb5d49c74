/*
 * Holds a titled group of SalesDashboardItem entries that HolderSalesDashboardGroupItem lays out
 * as a grid. Equality and hashing use ID only.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.home.models

import com.dorbevan.utilities.SabianUtilities

class SalesDashboardGroupItem {
    var ID : Long = -1
    var title : String = ""
    var items : ArrayList<SalesDashboardItem>

    constructor(ID: Long, title: String, items: ArrayList<SalesDashboardItem>){
        this.items = arrayListOf()
        this.ID = ID
        this.title = title
        this.items = items
    }

    /**
     * Without an explicit ID, the group takes SabianUtilities.GetCurrentTimestamp() as its ID, so
     * two groups built here with the same timestamp compare equal.
     */
    constructor(title: String, items: ArrayList<SalesDashboardItem>) : this(SabianUtilities.GetCurrentTimestamp(),title, items)

    override fun toString(): String {
        return "SalesDashboardGroupItem(ID=$ID, title='$title', items='${items.joinToString()}')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SalesDashboardGroupItem
        if (ID != other.ID) return false
        return true
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }
}
