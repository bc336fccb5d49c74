/*
 * Builds a grid of summary tiles for a sales report and fills them in from a loaded sales history.
 * init(viewModel) sets up five grid report choices and six tiles, each titled "0", then registers
 * the content. init(history) then computes counts and totals from history.salesReport and queues a
 * title update for each tile. It also copies the raw lists into HistoryHelper and
 * SalesHistoryHelper. Selecting the Sales or Received Amount tile runs a grid report on
 * ioDispatcher and shows the result in gridAlert on uiDispatcher.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.reports

import androidx.lifecycle.viewModelScope
import com.dorbevan.extensions.toArrayList
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.history.models.HistoryItem
import com.nortatra.uwanjani.history.HistoryHelper
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistoryHelper
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.SalesReportSummaryViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.CategoryGridViewReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.ISalesGridViewReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.ProductGridViewReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.VendorCategoryGridViewReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.VendorGridViewReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.VendorProductGridViewReport
import com.nortatra.uwanjaniE.modules.sales.viewModels.reports.grids.VendorReceiptsGridViewReport
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SalesSummarySalesReport: DefaultSalesSummaryReport() {

    companion object {

        /**
         * Each label is both the key in gridSalesReports and the text of the matching option in
         * the listAlert shown by loadSalesReport.
         */
        private const val SALES_VIEW_OPTION_VENDOR = "Show By Vendor"
        private const val SALES_VIEW_OPTION_PRODUCT = "Show By Product"
        private const val SALES_VIEW_OPTION_CATEGORY = "Show By Category"
        private const val SALES_VIEW_OPTION_VENDOR_PRODUCT = "Show By Vendor And Product"
        private const val SALES_VIEW_OPTION_VENDOR_CATEGORY = "Show By Vendor And Category"

        /**
         * These values are passed to setID on the six tiles, and each tile gets a different one.
         */
        private const val HISTORY_ITEM_CHECKINS = 201
        private const val HISTORY_ITEM_CHECKOUT = 202
        private const val HISTORY_ITEM_SALES = 203
        private const val HISTORY_ITEM_ISSUES = 204
        private const val HISTORY_ITEM_SALE_ITEMS = 205
        private const val HISTORY_ITEM_RECEIPTS = 206
    }

    /**
     * mutableMapOf keeps insertion order, so the picker lists the options in the order
     * initGridItemReports adds them.
     */
    private val gridSalesReports: MutableMap<String, ISalesGridViewReport> = mutableMapOf()

    private var checkInHistoryItem: HistoryItem? = null
    private var checkOutHistoryItem: HistoryItem? = null
    private var issuesHistoryItem: HistoryItem? = null
    internal var saleHistoryItem: HistoryItem? = null
    internal var saleItemsHistoryItem: HistoryItem? = null
    internal var saleReceiptsHistoryItem: HistoryItem? = null

    /**
     * super.init runs first. registerContents runs last, so it sees _content with all six tiles
     * added.
     */
    override fun init(viewModel: SalesReportSummaryViewModel) {
        super.init(viewModel)

        initGridItemReports()
        initReportItems()
        this.registerContents()
    }

    /**
     * The keys are constants, so calling this again replaces the existing entries instead of
     * adding duplicates.
     */
    private fun initGridItemReports() {

        gridSalesReports[SALES_VIEW_OPTION_VENDOR] = VendorGridViewReport()
        gridSalesReports[SALES_VIEW_OPTION_PRODUCT] = ProductGridViewReport()
        gridSalesReports[SALES_VIEW_OPTION_CATEGORY] = CategoryGridViewReport()
        gridSalesReports[SALES_VIEW_OPTION_VENDOR_PRODUCT] = VendorProductGridViewReport()
        gridSalesReports[SALES_VIEW_OPTION_VENDOR_CATEGORY] = VendorCategoryGridViewReport()
    }

    private fun initReportItems() {

        // "0" is the title until init(history) queues the real count. The queued updates use !! on
        // these fields, so they throw if this method has not run.
        checkInHistoryItem = HistoryItem("0", "Check Ins", R.drawable.vc_check_in_24dp)
            .setID(HISTORY_ITEM_CHECKINS)
            .setKey("check_ins")

        _content.add(checkInHistoryItem!!)

        checkOutHistoryItem = HistoryItem("0", "Check Outs", R.drawable.vc_check_in_24dp)
            .setID(HISTORY_ITEM_CHECKOUT)
            .setKey("check_out")

        _content.add(checkOutHistoryItem!!)

        issuesHistoryItem = HistoryItem("0", "Issued Items", R.drawable.vc_edit_white)
            .setID(HISTORY_ITEM_ISSUES)
            .setKey("issued")

        _content.add(issuesHistoryItem!!)

        // Unlike the other tiles, this one gets no key.
        saleHistoryItem = HistoryItem("0", "Sales", R.drawable.vc_dollar_sign_24dp)
            .setID(HISTORY_ITEM_SALES)
            .setOnItemSelectedListener {
                // Selecting this item before a sales report has loaded does nothing.
                salesReport?.apply {

                    loadSalesReport()

                }
            }

        _content.add(saleHistoryItem!!)

        saleItemsHistoryItem = HistoryItem("0", "Sales Items", R.drawable.vc_add_shopping_cart_24dp)
            .setID(HISTORY_ITEM_SALE_ITEMS)
            .setKey("sale_items")
            .setOnItemSelectedListener {
                // The string passed to select is the same as this tile's key.
                salesReport?.apply {

                    select("sale_items")
                }
            }

        _content.add(saleItemsHistoryItem!!)

        saleReceiptsHistoryItem = HistoryItem("0", "Received Amount", R.drawable.vc_dollar_sign_24dp)
            .setID(HISTORY_ITEM_RECEIPTS)
            .setKey("received_items")
            .setOnItemSelectedListener {
                salesReport?.apply {

                    loadReceiptReport()
                }
            }

        _content.add(saleReceiptsHistoryItem!!)
    }

    /**
     * Lists every grid report by its label. The chosen report's load runs on ioDispatcher, and its
     * result is shown with gridAlert on uiDispatcher.
     */
    private fun loadSalesReport() {

        this.apply {

            // Let the user pick a grid view, then load it off the UI thread

            val options = gridSalesReports.map {
                SabianListModal.ListItem(it.key)
                    .setValue(it.value)
            }
            viewModel.apply {

                listAlert("Select Option", options, false) {
                    // The cast always holds, because every option's value was set from a
                    // gridSalesReports entry.
                    val report = it.value as ISalesGridViewReport
                    // async starts right away off the UI thread. The launch below suspends on
                    // await, so the UI thread is not blocked while the report loads.
                    val loader = viewModelScope.async(ioDispatcher) {
                        report.load(salesReport!!)
                    }

                    viewModelScope.launch(uiDispatcher) {

                        gridAlert(loader.await())
                    }
                }
            }

        }
    }

    /**
     * Same async/await flow as loadSalesReport, but with no picker. Each selection creates a new
     * VendorReceiptsGridViewReport.
     */
    private fun loadReceiptReport() {

        this.apply {

            val report = VendorReceiptsGridViewReport()
            viewModel.apply {

                val loader = viewModelScope.async(ioDispatcher) {
                    report.load(salesReport!!)
                }

                viewModelScope.launch(uiDispatcher) {

                    gridAlert(loader.await())
                }
            }

        }
    }

    override fun init(history: SalesHistory) {
        super.init(history)

        history.salesReport?.apply {

            // The currency comes from the first return's SKU. For example, if returns is empty,
            // firstOrNull gives null, currency becomes "", and the first sale's SKU currency is
            // used instead.
            val currency = returns?.run {
                firstOrNull()?.sku?.currency
            }?: ""

            val saleCurrency = if (SabianUtilities.IsStringEmpty(currency)) {
                sales?.run {
                    firstOrNull()?.sku?.currency
                }?: ""
            }else {
                currency
            }

            // Each tile is queued separately. updateOption runs after setTitle so the tile is
            // refreshed with its new title.
            addToUpdateQueue {
                checkInHistoryItem!!

                    .setTitle(checkins.size.toString())
                
                updateOption(checkInHistoryItem!!)
            }

            addToUpdateQueue {

                checkOutHistoryItem!!
                    .setTitle(checkouts.size.toString())

                updateOption(checkOutHistoryItem!!)
            }

            addToUpdateQueue {

                // Sums issuingItems over all issued items, or shows 0 when the list is null. For
                // example, values 2 and 3 give "5".
                issuesHistoryItem!!
                    .setTitle((issuedItems?.map {

                        it.issuingItems

                    }?.sum() ?: 0).toString())

                updateOption(issuesHistoryItem!!)
            }

            addToUpdateQueue {

                // Adds totalSold across sales and returns, with a null list counting as 0. For
                // example, sales of 4 and 6 plus a return of 1 give "11".
                saleItemsHistoryItem!!
                    .setTitle(((sales?.sumBy { it.totalSold } ?: 0)
                            + (returns?.sumBy { it.totalSold } ?: 0)).toString())

                updateOption(saleItemsHistoryItem!!)
            }

            addToUpdateQueue {

                // finalTotalPrice is summed the same way over sales and returns, then formatted
                // with saleCurrency.
                saleHistoryItem!!
                    .setTitle(((sales?.sumByDouble { it.finalTotalPrice } ?: 0.0)
                            + (returns?.sumByDouble { it.finalTotalPrice } ?: 0.0))
                        .toPricePlainString(saleCurrency))

                updateOption(saleHistoryItem!!)
            }

            addToUpdateQueue {

                // Only receipts feed this total, which is formatted with the same currency as the
                // Sales tile.
                saleReceiptsHistoryItem!!
                    .setTitle((receipts?.sumByDouble { it.totalReceivedAmount } ?: 0.0).toPricePlainString(saleCurrency))

                updateOption(saleReceiptsHistoryItem!!)
            }

            // These copies run at once, not through the update queue. A null list replaces any
            // earlier helper data with an empty one.
            HistoryHelper.setHistoryCheckIns(checkins?.toArrayList() ?: ArrayList())
            HistoryHelper.setHistoryCheckOuts(checkouts?.toArrayList() ?: ArrayList())
            SalesHistoryHelper.issuedItems = issuedItems?.toArrayList() ?: ArrayList()
            SalesHistoryHelper.returns = returns?.toArrayList() ?: ArrayList()
            SalesHistoryHelper.sales = sales?.toArrayList() ?: ArrayList()

        }
    }
}
