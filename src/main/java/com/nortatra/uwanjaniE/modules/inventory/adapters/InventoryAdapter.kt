/*
 * Multi-type RecyclerView adapter over a list of mixed objects. getItemViewType maps the runtime
 * class of each entry to one of six codes. onCreateViewHolder inflates the layout and holder for
 * that code. onBindViewHolder casts the holder and the entry back and passes the entry to the
 * holder's bind method. Entries of any other class go to MainContentAdapter for all three steps.
 * The three methods must stay in step: a code returned for a class needs both a create branch and
 * a bind branch. Otherwise the holder goes to the base adapter and the casts break.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.modules.inventory.adapters.holders.HolderInventoryAuditItem
import com.nortatra.uwanjaniE.modules.inventory.adapters.holders.HolderInventoryIssueItem
import com.nortatra.uwanjaniE.modules.inventory.adapters.holders.HolderInventoryItem
import com.nortatra.uwanjaniE.modules.inventory.adapters.holders.HolderInventoryReturnItem
import com.nortatra.uwanjaniE.modules.inventory.adapters.holders.HolderInventoryStockItem
import com.nortatra.uwanjaniE.modules.inventory.adapters.holders.HolderInventorySummaryItem
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryAudit
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryIssue
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryReturn
import com.nortatra.uwanjaniE.modules.inventory.adapters.models.ItemInventoryStock
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class InventoryAdapter(contents:ArrayList<Any>): MainContentAdapter(contents) {

    /**
     * These view-type codes must differ from one another and from any code the base adapter
     * returns. Any unmatched code is handed to MainContentAdapter, so a clash would send rows to
     * the wrong path.
     */
    companion object {
        const val ITEM_INVENTORY = 1001
        const val ITEM_SUMMARY_STOCK = 1002
        const val ITEM_INVENTORY_ISSUE = 1003
        const val ITEM_INVENTORY_RETURN = 1004
        const val ITEM_INVENTORY_AUDIT = 1005
        const val ITEM_INVENTORY_STOCK = 20001
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val ctx = parent.context
        // Every branch of the when assigns holder, either a local holder or the base adapter's
        // result, so it is always set before the return.
        var holder: RecyclerView.ViewHolder

        // viewType is the value getItemViewType returned for some position. For example, 1003
        // inflates the issue layout and builds HolderInventoryIssueItem.
        when(viewType){
            ITEM_INVENTORY ->{
                val view = LayoutInflater.from(ctx).inflate(R.layout.ent_inventory_holder_item,parent,false)
                holder = HolderInventoryItem(view)
            }

            ITEM_SUMMARY_STOCK->{
                val view = LayoutInflater.from(ctx).inflate(R.layout.ent_inventory_holder_summary,parent,false)
                holder = HolderInventorySummaryItem(view)
            }

            ITEM_INVENTORY_ISSUE->{
                val view = LayoutInflater.from(ctx).inflate(R.layout.ent_inventory_holder_issue_item,parent,false)
                // The issue, return and audit holders also receive the parent's context. The other
                // local holders take only the view.
                holder = HolderInventoryIssueItem(ctx,view)
            }

            ITEM_INVENTORY_RETURN->{
                val view = LayoutInflater.from(ctx).inflate(R.layout.ent_inventory_holder_return_item,parent,false)
                holder = HolderInventoryReturnItem(ctx,view)
            }

            ITEM_INVENTORY_AUDIT->{
                val view = LayoutInflater.from(ctx).inflate(R.layout.ent_inventory_holder_audit_item,parent,false)
                holder = HolderInventoryAuditItem(ctx,view)
            }

            ITEM_INVENTORY_STOCK->{
                val view = LayoutInflater.from(ctx).inflate(R.layout.ent_inventory_holder_stock_item,parent,false)
                holder = HolderInventoryStockItem(view)
            }

            else->{holder =super.onCreateViewHolder(parent, viewType) }
        }

        return holder
    }

    override fun getItemCount(): Int {
        // The count covers every entry in contents, including those whose rows the base adapter
        // creates and binds.
        return contents.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType was fixed from getItemViewType when this holder was created. The cast below
        // therefore relies on the entry at position still being of the matching class.
        when(holder.itemViewType){
            ITEM_INVENTORY-> {
                bindInventory(holder as HolderInventoryItem,position)
            }

            ITEM_SUMMARY_STOCK->{
                bindInventorySummary(holder as HolderInventorySummaryItem,position)
            }

            ITEM_INVENTORY_ISSUE->{
                bindIssueItem(holder as HolderInventoryIssueItem,position)
            }

            ITEM_INVENTORY_RETURN->{
                bindReturnItem(holder as HolderInventoryReturnItem,position)
            }

            ITEM_INVENTORY_AUDIT->{
                bindAuditItem(holder as HolderInventoryAuditItem,position)
            }

            ITEM_INVENTORY_STOCK->{
                bindInventoryStock(holder as HolderInventoryStockItem,position)
            }

            else-> super.onBindViewHolder(holder, position)
        }
    }

    private fun bindInventoryStock(holder:HolderInventoryStockItem,position: Int){
        // The entry at position must be an ItemInventoryStock. A list change without a matching
        // notify could leave another class here and make the cast throw.
        val item:ItemInventoryStock = contents[position] as ItemInventoryStock
        holder.bind(item)
    }
    private fun bindInventory(holderInventoryItem: HolderInventoryItem, position: Int) {
        val item:ProductInventoryCatalog = contents[position] as ProductInventoryCatalog
        holderInventoryItem.bindItem(item)
    }

    private fun bindInventorySummary(
        holder: HolderInventorySummaryItem,
        position: Int
    ){
        val item:ProductInventoryStock = contents[position] as ProductInventoryStock
        holder.bindItem(item)
    }

    private fun bindReturnItem(
        holder: HolderInventoryReturnItem,
        position: Int
    ){
        val item:ItemInventoryReturn = contents[position] as ItemInventoryReturn
        holder.bindItem(item)
    }

    private fun bindAuditItem(
        holder: HolderInventoryAuditItem,
        position: Int
    ){
        val item:ItemInventoryAudit = contents[position] as ItemInventoryAudit
        holder.bindItem(item)
    }

    private fun bindIssueItem(
        holder: HolderInventoryIssueItem,
        position: Int
    ){
        val item:ItemInventoryIssue = contents[position] as ItemInventoryIssue
        holder.bindItem(item)
    }

    /**
     * The is-checks run top to bottom and the first match wins. For example, a
     * ProductInventoryCatalog at position 0 yields 1001. That row is then inflated from
     * ent_inventory_holder_item and bound through bindInventory.
     */
    override fun getItemViewType(position: Int): Int {
        val content = contents[position]

        return when{
            content is ProductInventoryCatalog->{
                ITEM_INVENTORY
            }

            // Every ProductInventoryStock entry is shown as a summary row here, using
            // HolderInventorySummaryItem.
            content is ProductInventoryStock ->{
                ITEM_SUMMARY_STOCK
            }

            content is ItemInventoryReturn -> {
                ITEM_INVENTORY_RETURN
            }

            content is ItemInventoryAudit ->{
                ITEM_INVENTORY_AUDIT
            }

            content is ItemInventoryIssue ->{
                ITEM_INVENTORY_ISSUE
            }

            // ItemInventoryStock is tested last, so its code 20001 is chosen only after every
            // other local type has failed to match.
            content is ItemInventoryStock ->{
                ITEM_INVENTORY_STOCK
            }

            else-> super.getItemViewType(position)
        }
    }

}
