/*
 * A sales-specific DashboardItem that exposes the inherited description as subTitle and offers
 * setters returning this subclass.
 */
package com.nortatra.uwanjaniE.modules.sales.adapters.home.models

import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem

class SalesDashboardItem : DashboardItem {
    /**
     * Has no field of its own and reads and writes description directly, so subTitle and
     * description always hold the same value.
     */
    var subTitle : String?
        get() = description
        set(value) {
            description = value
        }
    constructor(title: String, subTitle: String?, icon: Int?, clickAction: ((dashboardItem: DashboardItem) -> Unit)?) : super(title, subTitle, icon, clickAction)
    constructor(title: String, subTitle: String?, icon: Int?) : super(title, subTitle, icon)

    /**
     * These narrow the return type to SalesDashboardItem so chained calls keep the subclass.
     */
    fun setID(id: Long): SalesDashboardItem {
        super.withID(id)
        return this
    }

    fun setColor(iconColor: Int?): SalesDashboardItem {
        super.withColor(iconColor)
        return this
    }
}
