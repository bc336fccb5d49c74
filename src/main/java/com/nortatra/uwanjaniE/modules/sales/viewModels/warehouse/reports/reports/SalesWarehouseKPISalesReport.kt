/*
 * Builds a warehouse KPI sales summary as seven report items and fills them from a sales history.
 * Setting up with the view model creates each item with a "0" placeholder title and appends it to
 * the inherited _content list. Setting up with a history then queues one update block per item.
 * Each block writes a KPI figure into its item's title, and for the two sales figures a subtitle
 * carrying the KPI currency, then passes the item to updateOption. The blocks expect the items to
 * exist already, so the view-model init must come before the queued blocks run.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.reports.reports

import com.dorbevan.extensions.toPricePlainString
import com.nortatra.uwanjaniE.adapters.reports.ReportItem
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports.DefaultSalesSummaryReport

class SalesWarehouseKPISalesReport: DefaultSalesSummaryReport() {

    /**
     * Item IDs 201 to 207, one per report item; each constant is used by exactly one item.
     */
    companion object {
        private const val HISTORY_ITEM_TOTAL_SALES_PER_WEEK = 201L
        private const val HISTORY_ITEM_TOTAL_VENDORS_PER_WEEK= 202L
        private const val HISTORY_ITEM_TOTAL_VENDORS_PER_DAY = 203L
        private const val HISTORY_ITEM_TOTAL_SALES_PER_DAY_PER_VENDOR = 204L
        private const val HISTORY_ITEM_TOTAL_NEW_VENDORS_PER_WEEK = 205L
        private const val HISTORY_ITEM_TOTAL_UNITS_PER_DAY_PER_VENDOR = 206L
        private const val HISTORY_ITEM_TOTAL_UNITS_PER_WEEK = 207L
    }

    /**
     * Each field stays null until initReportItems runs. It is kept so the history updates change
     * the same object that sits in _content.
     */
    private var totalSalesPerWeekItem : ReportItem? = null
    private var totalSalesPerDayPerVendorItem : ReportItem? = null
    private var totalUnitsPerWeekItem : ReportItem? = null
    private var totalUnitsPerDayPerVendorItem : ReportItem? = null
    private var totalVendorsPerWeekItem : ReportItem? = null
    private var totalVendorsPerDay : ReportItem? = null
    private var totalNewVendorsPerWeekItem : ReportItem? = null

    /**
     * The parent setup runs first, then the items are built and added.
     */
    override fun init(viewModel: SalesReportSummaryViewModel) {
        super.init(viewModel)
        initReportItems()
    }

    private fun initReportItems() {
        // Items go into _content in the order written here, which by ID is 201, 204, 207, 206,
        // 202, 203, 205. Every click listener is an empty block.
        totalSalesPerWeekItem = ReportItem("0", "Total Sales Per Week")
            .setID(HISTORY_ITEM_TOTAL_SALES_PER_WEEK)
            .setOnClickListener { }
        _content.add(totalSalesPerWeekItem!!)

        totalSalesPerDayPerVendorItem = ReportItem("0", "Average Daily Sales Per Vendor")
            .setID(HISTORY_ITEM_TOTAL_SALES_PER_DAY_PER_VENDOR)
            .setOnClickListener { }
        _content.add(totalSalesPerDayPerVendorItem!!)

        totalUnitsPerWeekItem =  ReportItem("0", "Total Units Sold")
            .setID(HISTORY_ITEM_TOTAL_UNITS_PER_WEEK)
            .setOnClickListener {  }
        _content.add(totalUnitsPerWeekItem!!)

        totalUnitsPerDayPerVendorItem =  ReportItem("0", "Average Daily Units Sold Per Vendor")
            .setID(HISTORY_ITEM_TOTAL_UNITS_PER_DAY_PER_VENDOR)
            .setOnClickListener { }
        _content.add(totalUnitsPerDayPerVendorItem!!)

        totalVendorsPerWeekItem = ReportItem("0", "Total Vendors")
            .setID(HISTORY_ITEM_TOTAL_VENDORS_PER_WEEK)
            .setOnClickListener { }
        _content.add(totalVendorsPerWeekItem!!)

        totalVendorsPerDay = ReportItem("0", "Average Vendors Per Day")
            .setID(HISTORY_ITEM_TOTAL_VENDORS_PER_DAY)
            .setOnClickListener { }
        _content.add(totalVendorsPerDay!!)

        totalNewVendorsPerWeekItem = ReportItem("0", "New Vendors")
            .setID(HISTORY_ITEM_TOTAL_NEW_VENDORS_PER_WEEK)
            .setOnClickListener { }
        _content.add(totalNewVendorsPerWeekItem!!)
    }

    override fun init(history: SalesHistory) {
        super.init(history)
        // The kpi and its currency are read once here and captured by every queued block.
        val kpi = history.salesReport.kpi
        val currency = kpi.currency

        addToUpdateQueue {
            totalUnitsPerWeekItem?.let { item ->
                item.title = kpi.totalUnitsAWeek.toString()
            }
            // The item is dereferenced with !!, so this block throws if initReportItems has not
            // run before it.
            updateOption(totalUnitsPerWeekItem!!)
        }

        addToUpdateQueue {
            totalUnitsPerDayPerVendorItem?.let { item ->
                item.title = kpi.averageDailyUnitsPerDayPerCustomer.toString()
            }
            updateOption(totalUnitsPerDayPerVendorItem!!)
        }

        addToUpdateQueue {
            totalVendorsPerDay?.let { item ->
                item.title = kpi.averageCustomersPerDay.toString()
            }
            updateOption(totalVendorsPerDay!!)
        }

        addToUpdateQueue {
            // The vendor items show the KPI's customer figures, here totalCustomersAWeek.
            totalVendorsPerWeekItem?.let { item ->
                item.title = kpi.totalCustomersAWeek.toString()
            }
            updateOption(totalVendorsPerWeekItem!!)
        }

        addToUpdateQueue {
            totalSalesPerWeekItem?.let { item ->
                item.title = kpi.totalSalesAWeek.toPricePlainString()
                item.subTitle = "Total Sales ($currency)"
            }
            // If the item is null, the report itself is passed to updateOption instead of
            // throwing.
            updateOption(totalSalesPerWeekItem ?: this)
        }

        addToUpdateQueue {
            totalSalesPerDayPerVendorItem?.let { item ->
                item.title = kpi.averageDailySalesPerCustomer.toPricePlainString()
                item.subTitle = "Average Daily Sales Per Vendor ($currency)"
            }
            updateOption(totalSalesPerDayPerVendorItem ?: this)
        }

        addToUpdateQueue {
            totalNewVendorsPerWeekItem?.let { item ->
                item.title = kpi.totalNewCustomersAWeek.toString()
            }
            updateOption(totalNewVendorsPerWeekItem!!)
        }
    }
}
