package com.nortatra.uwanjaniE.modules.sales.adapters.home.models

import com.nortatra.uwanjani.adapters.dashboard.models.DashboardItem

class SalesDashboardItem : DashboardItem {
    var subTitle : String? = null
        get() = description
        set(value) {
            field = value
        }
    constructor(title: String, subTitle: String?, icon: Int?, clickAction: ((dashboardItem: DashboardItem) -> Unit)?) : super(title, subTitle, icon, clickAction)
    constructor(title: String, subTitle: String?, icon: Int?) : super(title, subTitle, icon)

    /**
     * These overrides narrow the return type to SalesDashboardItem so chained calls keep the
     * subclass.
     */
    override fun setID(id: Long): SalesDashboardItem {
        super.setID(id)
        return this
    }

    override fun setColor(iconColor: Int?): SalesDashboardItem {
        super.setColor(iconColor)
        return this
    }
}
