/*
 * Shows a mixed list of warehouses, groups, sales people, customers, report items, dashboard list
 * items, grid items, section headers and a trailing "load more" row in one RecyclerView.
 * getItemViewType picks a type constant from each element's class, onCreateViewHolder inflates the
 * matching layout and holder for that constant, and onBindViewHolder casts the element at the same
 * position back to its class and hands it to the holder. All three steps read the shared contents
 * list, so every element must be one of these classes. showLoader, removeLoader and isLoading
 * manage the loader row, which is kept as the last element.
 */
package com.nortatra.uwanjaniE.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.dashboard.DashboardListItem
import com.nortatra.uwanjaniE.adapters.dashboard.HolderDashboardListItem
import com.nortatra.uwanjaniE.adapters.groups.GroupItem
import com.nortatra.uwanjaniE.adapters.groups.HolderGroupItem
import com.nortatra.uwanjaniE.adapters.loader.HolderItemLoader
import com.nortatra.uwanjaniE.adapters.loader.ItemLoader
import com.nortatra.uwanjaniE.adapters.reports.HolderReportItem
import com.nortatra.uwanjaniE.adapters.reports.ReportItem
import com.nortatra.uwanjaniE.adapters.sales.holders.HolderSalesPerson
import com.nortatra.uwanjaniE.adapters.section.HolderSectionHeaderItem
import com.nortatra.uwanjaniE.adapters.section.SectionHeaderItem
import com.nortatra.uwanjaniE.adapters.vendors.HolderSalesCustomer
import com.nortatra.uwanjaniE.adapters.view.HolderViewGridItem
import com.nortatra.uwanjaniE.adapters.view.ViewGridItem
import com.nortatra.uwanjaniE.adapters.warehouse.holders.HolderWarehouseItem
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.structures.SalesPerson
import com.nortatra.uwanjaniE.structures.WareHouse

open class MainContentAdapter(content: ArrayList<Any>) :RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list for every position; changing it through the setter or setContents sends no
     * notify call, so the caller must refresh the adapter afterwards. Java callers reach the
     * setter as assignContents.
     */
    var contents: ArrayList<Any> = content
        @JvmName("assignContents") set

    /** Keeps the caller's list itself when it is an ArrayList, as assigning contents does. */
    @Suppress("UNCHECKED_CAST")
    fun setContents(list: List<Any>) {
        // A List that is not an ArrayList is copied, so later changes to the caller's list are not
        // seen here.
        contents = list as? ArrayList<Any> ?: ArrayList(list)
    }

    /**
     * Each branch inflates with attachToRoot false, because the RecyclerView attaches the item
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder? = null

        when(viewType){

            ITEM_LOADER -> {
                holder = HolderItemLoader(parent.context,LayoutInflater.from(parent.context).inflate(R.layout.layout_load_more, parent, false))
            }

            ITEM_TYPE_WAREHOUSE ->{
                holder = HolderWarehouseItem(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_warehouse_item, parent, false))
            }

            ITEM_TYPE_SALES_PERSON ->{
                holder = HolderSalesPerson(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_sales_person_item, parent, false))
            }

            ITEM_TYPE_CUSTOMER ->{
                holder = HolderSalesCustomer(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_sales_vendor, parent, false))
            }

            ITEM_TYPE_GROUP ->{
                holder = HolderGroupItem(parent.context, LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_group_item, parent, false))
            }

            ITEM_TYPE_REPORT_ITEM ->{
                holder = HolderReportItem(LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_report_item, parent, false))
            }

            ITEM_TYPE_DASHBOARD_LIST_ITEM ->{
                holder = HolderDashboardListItem(parent.context,LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_dashboard_list_item, parent, false))
            }

            ITEM_TYPE_GRID_ITEM ->{
                holder = HolderViewGridItem(LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_view_grid_item, parent, false))
            }

            ITEM_SECTION_HEADER ->{
                holder = HolderSectionHeaderItem(LayoutInflater.from(parent.context).inflate(R.layout.ent_holder_section_header_item, parent, false))
            }
        }

        // An element of an unlisted class gets view type 0 from getItemViewType, matches no branch
        // above, and leaves holder null, so this throws a NullPointerException.
        return holder!!
    }

    override fun getItemCount(): Int = contents.size

    /**
     * The holder's view type was chosen from the element's class, so each cast below matches the
     * element stored at this position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(holder.itemViewType){

            ITEM_LOADER ->{
                bindLoaderItem(holder as HolderItemLoader,position)
            }

            ITEM_TYPE_WAREHOUSE ->{
                bindWarehouseItem(holder as HolderWarehouseItem,position)
            }

            ITEM_TYPE_SALES_PERSON ->{
                bindSalesPersonItem(holder as HolderSalesPerson,position)
            }

            ITEM_TYPE_CUSTOMER ->{
                bindVendorItem(holder as HolderSalesCustomer,position)
            }

            ITEM_TYPE_GROUP ->{
                bindGroupItem(holder as HolderGroupItem,position)
            }

            ITEM_TYPE_REPORT_ITEM ->{
                bindReportItem(holder as HolderReportItem, position)
            }

            ITEM_TYPE_DASHBOARD_LIST_ITEM ->{
                bindReportListItem(holder as HolderDashboardListItem,position)
            }

            ITEM_TYPE_GRID_ITEM ->{
                bindGridItem(holder as HolderViewGridItem,position)
            }

            ITEM_SECTION_HEADER ->{
                bindSectionItem(holder as HolderSectionHeaderItem,position)
            }

        }
    }

    /**
     * Each bind helper reads contents[position] again and casts it to the class that
     * getItemViewType tested for that holder type.
     */
    private fun bindReportItem(holderReportItem: HolderReportItem, position: Int){
        holderReportItem.bindItem(contents[position] as ReportItem)
    }

    private fun bindReportListItem(holderDashboardListItem: HolderDashboardListItem, position: Int){
        holderDashboardListItem.bindItem(contents[position] as DashboardListItem)
    }

    private fun bindWarehouseItem(holderWarehouseItem: HolderWarehouseItem, position: Int){
        // The warehouse, sales person and customer holders also receive the position, unlike the
        // other holders.
        holderWarehouseItem.loadWarehouse(contents[position] as WareHouse,position)
    }

    private fun bindGroupItem(holder: HolderGroupItem, position: Int){
        holder.loadItem(contents[position] as GroupItem)
    }

    private fun bindSalesPersonItem(holder: HolderSalesPerson, position: Int){
        holder.loadSalesPerson(contents[position] as SalesPerson,position)
    }

    private fun bindVendorItem(holder: HolderSalesCustomer, position: Int) {
        holder.loadCustomer(contents[position] as Customer,position)
    }

    private fun bindLoaderItem(holder: HolderItemLoader, position: Int) {
        holder.bindLoader(contents[position] as ItemLoader)
    }

    private fun bindGridItem(holder: HolderViewGridItem, position: Int) {
        holder.bindItem(contents[position] as ViewGridItem)
    }

    private fun bindSectionItem(holder: HolderSectionHeaderItem, position: Int) {
        holder.bind(contents[position] as SectionHeaderItem )
    }


    /**
     * The first matching check wins, so an element that passes more than one test gets the type
     * from the earliest line. Every listed class must map to a different constant.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            contents[position] is WareHouse -> ITEM_TYPE_WAREHOUSE
            contents[position] is GroupItem -> ITEM_TYPE_GROUP
            contents[position] is SalesPerson -> ITEM_TYPE_SALES_PERSON
            contents[position] is Customer -> ITEM_TYPE_CUSTOMER
            contents[position] is ItemLoader -> ITEM_LOADER
            contents[position] is ReportItem -> ITEM_TYPE_REPORT_ITEM
            contents[position] is DashboardListItem -> ITEM_TYPE_DASHBOARD_LIST_ITEM
            contents[position] is ViewGridItem -> ITEM_TYPE_GRID_ITEM
            contents[position] is SectionHeaderItem -> ITEM_SECTION_HEADER
            else ->  super.getItemViewType(position)
        }
    }

    /**
     * The loader is only added when the last element is not already a loader, so repeated calls
     * leave a single loader row.
     */
    fun showLoader(text: String) {
        if (!isLoading()) {
            contents.add(ItemLoader(text))
            // With 5 items, the loader becomes index 5 and size is 6, so size - 1 is the inserted
            // position.
            notifyItemInserted(contents.size - 1)
        }
    }

    /**
     * Removes the last element only if it is the loader. A loader that is no longer last is not
     * found or removed.
     */
    fun removeLoader() {
        if (isLoading()) {
            val loaderPosition = contents.size - 1
            contents.removeAt(loaderPosition)
            notifyItemRemoved(loaderPosition)
        }
    }

    /**
     * An empty list returns false because lastOrNull gives null. Appending items after the loader
     * also makes this false, and showLoader would then add a second loader.
     */
    fun isLoading(): Boolean {
        return contents.lastOrNull() is ItemLoader
    }

    /**
     * View type ids compared by onCreateViewHolder and onBindViewHolder. They must stay distinct
     * and must not be 0, the default type that unlisted elements receive.
     */
    companion object {
        const val ITEM_TYPE_WAREHOUSE = 101
        const val ITEM_TYPE_SALES_PERSON = 102
        const val ITEM_TYPE_CUSTOMER = 103
        const val ITEM_LOADER = 99
        const val ITEM_TYPE_GROUP = 201
        const val ITEM_SECTION_HEADER = 202
        const val ITEM_TYPE_REPORT_ITEM = 105
        const val ITEM_TYPE_DASHBOARD_LIST_ITEM = 104
        const val ITEM_TYPE_GRID_ITEM = 106
    }


}
