/*
 * Adds a customer filter on top of the default sales report filter. init copies the history's
 * customers, and initDefaultFilters builds the customer option before running the inherited
 * defaults. Choosing that option shows the customers with an "All" entry on top. The choice sets
 * or clears selectedCustomer, updates the option's subtitle and calls the view model's get.
 * attachParameters then adds CustomerID and WarehouseID to the request map whenever a customer or
 * warehouse is selected.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.reports.filters

import com.dorbevan.modals.SabianListModal
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.history.models.HistoryOptionItem
import com.nortatra.uwanjaniE.modules.sales.history.SalesHistory
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.WareHouse

open class SalesSummaryReportFilter : DefaultSalesReportFilter() {

    companion object {
        private const val HISTORY_OPTION_ITEM_CUSTOMER = 104
    }

    var selectedCustomer: Customer? = null
    var selectedWarehouse: WareHouse? = null
    internal var customerFilterOptionItem: HistoryOptionItem? = null
    protected var customers = ArrayList<Customer>()

    override fun initDefaultFilters() {
        initCustomerOption()
        super.initDefaultFilters()
    }

    override fun init(history: SalesHistory) {
        super.init(history)
        // A fresh list stops a second init from keeping the previous history's customers; a null
        // customer list leaves it empty.
        customers = ArrayList()
        customers.addAll(history.customers?.toList() ?: listOf())
    }

    override fun attachParameters(map: HashMap<String, String>) {
        super.attachParameters(map)

        // Each key is added only when its selection exists, so with nothing selected the map
        // carries neither key.
        selectedCustomer?.let{ map["CustomerID"] = "${it.OutletID}" }
        selectedWarehouse?.let{ map["WarehouseID"] = "${it.ID}"}
    }

    protected open fun initCustomerOption() {
        val cTerm = getViewModel().terms._customerTerm
        val cTerms = getViewModel().terms._customerTerms
        customerFilterOptionItem = HistoryOptionItem(cTerms, cTerms, R.drawable.vc_person_24dp)
            .setID(HISTORY_OPTION_ITEM_CUSTOMER)
            .setOnOptionSelectedListener {
                // The first entry clears the customer filter
                val list = ArrayList<Customer>(customers)
                // An OutletID of -1 marks the "All" entry, and the selection callback turns it
                // back into a null selectedCustomer.
                list.add(0, Customer().setName("All $cTerms").setOutletID(-1L))
                val titleB = StringBuilder("Select $cTerm")
                // For example, with term "Customer" and warehouse "Main" the title reads "Select
                // Customer (Main)".
                if (this.selectedWarehouse != null) {
                    titleB.append(" (${this.selectedWarehouse!!.name})")
                }
                getViewModel().listAlert(
                    titleB.toString(),
                    list.mapIndexed { index, item ->
                        SabianListModal.ListItem(item.name).setID(item.OutletID).setImageUrl(item.image).setValue(index)
                    },
                    true
                ){ listItem ->
                    list[listItem.value as Int].apply {
                        selectedCustomer = if (OutletID == -1L) null else this
                        customerFilterOptionItem?.setSubTitle(name)
                        // The !! relies on customerFilterOptionItem having been assigned above
                        // before any selection can happen.
                        updateOption(customerFilterOptionItem!!, true)
                        getViewModel().get()
                    }
                }
            }
        // initDefaultFilters calls this first, so the customer option is added before anything the
        // inherited defaults add.
        _filterOptions.add(customerFilterOptionItem!!)
    }

}
