/*
 * Shows a dialog for choosing a stock item, its condition, a quantity and remarks, then hands the
 * filled ProductInventoryStock to a callback. initView inflates the layout and binds a condition
 * spinner and a catalog picker that write straight into the shared stock object. show() rebuilds
 * the view and the dialog on every call. On Okay it copies the typed fields into stock and calls
 * onItemAddAction only if validate() passes. alwaysCheckCurrentStock adds stock-level labels and
 * rejects items whose catalog stock is empty or too small.
 */
package com.nortatra.uwanjaniE.modules.inventory.modals

import android.view.LayoutInflater
import android.view.View
import android.widget.Spinner
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.controls.extensions.setOnItemSelectedListener
import com.nortatra.uwanjaniE.helpers.EnterpriseHelper
import com.nortatra.uwanjaniE.modules.inventory.helpers.InventoryHelper
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCondition
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

/**
 * When stock is null a new ProductInventoryStock is used, so every edit in the dialog lands on the
 * object passed in or on that fresh one.
 */
class InventoryAddStockModal(
    private val activity: SabianActivity,
    private val onItemAddAction: (stock: ProductInventoryStock) -> Unit,
    stock: ProductInventoryStock? = null,
    private var alwaysCheckCurrentStock: Boolean = false
)
{
    /**
     * Replaced by a new SabianModal on each show(), so isShowing() and hide() act on the most
     * recent dialog.
     */
    private var modal: SabianModal = SabianModal(activity)
    private val inventoryTerm = EnterpriseHelper.getGlobalTermFor("Inventory")
    private var stock: ProductInventoryStock = if(stock != null) stock else ProductInventoryStock()

    /**
     * Returns this so the call can be chained before show().
     */
    fun setAlwaysCheckCurrentStock(alwaysCheckCurrentStock: Boolean): InventoryAddStockModal
    {
        this.alwaysCheckCurrentStock = alwaysCheckCurrentStock
        return this
    }

    /**
     * Assigned only by initView(); show() calls initView() first, so view is set before the Okay
     * handler reads from it.
     */
    private lateinit var view: View
    private fun initView()
    {
        val conditions = InventoryHelper.conditions.map { ProductInventoryCondition.getCopy(it) }
        val catalogs = InventoryHelper.catalog

        val inflater = LayoutInflater.from(activity)
        view = inflater.inflate(R.layout.ent_inventory_modal_issue_item, null)

        val conditionSpinner = view.findViewById<Spinner>(R.id.spn_HolderInventoryIssueItemCondition)
        val conditionItems = ArrayList<SpinnerItem>()
        // Index 0 holds the "unselected" placeholder, which validate() rejects until the user
        // picks a real condition.
        conditionItems.add(ProductInventoryCondition.getUnselectedCopy().let { SpinnerItem(it.ID.toInt(), it.name, it) })
        for (cond in conditions)
        {
            conditionItems.add(SpinnerItem(cond.ID.toInt(), cond.name, cond))
            conditionSpinner.adapter = SpinnerItemsAdapter(activity, conditionItems)
            // The index i maps straight into conditionItems, so index 0 stores the placeholder
            // condition on stock.
            conditionSpinner.setOnItemSelectedListener { i, _ ->
                stock.setSelectedCondition(conditionItems[i].value as ProductInventoryCondition)
            }
        }

        val inventory = view.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryIssueItemCatalog)
        // Each tap builds a new searchable list of all catalog entries.
        inventory.setOnClickListener {
            val listModal = SabianListModal(activity).setTitle("Select $inventoryTerm")

            catalogs.forEach {
                var text = it.toString()
                if (alwaysCheckCurrentStock) text += " (Current Stock : ${it.currentStock})"
                listModal.addListItem(SabianListModal.ListItem(it.ID, text).setValue(it))
            }
            listModal.setOnListItemSelectedListener { item, i ->
                val selected = item.value as ProductInventoryCatalog
                // When checks are on, an empty catalog entry shows a message and the earlier
                // selection stays as it was.
                if (selected.currentStock <= 0 && alwaysCheckCurrentStock) {
                    val baseMessage = activity.getString(R.string.ent_inventory_single_out_of_stock_message)
                    val message = String.format(baseMessage, selected.name, selected.currentStock)
                    SabianUtilities.DisplayMessage(activity,  message)
                    return@setOnListItemSelectedListener
                }
                stock.inventory = selected
                inventory.setText(stock.inventory.toString())
            }
                .setEnableSearch(true)
            .show()
        }

        // Shows the name of a preset stock's inventory, or nothing when none is set.
        inventory.setText(stock.inventory?.name ?: "")
    }

    fun show()
    {
        initView()

        modal = SabianModal(activity)
        modal.setTitle("Issue $inventoryTerm")
                .setOkayButtonText("Add")
            .setView(view)
        modal.setOnOkayClickListener {
                // These fields are written before validation, so a rejected attempt leaves the
                // partial values on stock while the dialog stays open.
                stock.setLocal(true)
                // Uses the chosen catalog's currency, and keeps the existing currency if no
                // inventory is set.
                stock.currency = stock.inventory?.currency ?: stock.currency
                stock.remarks = view.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryIssueItemRemarks).text
                // Text that will not parse, such as "abc", becomes -1, which validate() rejects. A
                // typed "0" passes.
                stock.setCurrentStock(view.findViewById<SabianButtonText>(R.id.sbt_HolderInventoryIssueItemQuantity).text.toIntOrNull() ?: -1)

                // The callback and dismiss run only on success, so a failed check keeps the dialog
                // open for correction.
                if (validate())
                {
                    onItemAddAction.invoke(stock)
                    modal.dismiss()

                    SabianUtilities.WriteLog("Stock ID is ${stock.ID}")
                }
            }
        modal.setCancelButtonText("Cancel")
        modal.show()
    }

    fun isShowing(): Boolean = modal.isShowing
    fun hide()
    {
        if(this.isShowing())
            modal.dismiss()
    }

    /**
     * Runs the checks in order and returns false at the first one that fails, after showing its
     * message. For example, with checks on, catalog stock 5 and quantity 7, the first four checks
     * pass and the last one rejects.
     */
    private fun validate(): Boolean
    {
        if (stock.inventory == null)
        {
            SabianUtilities.DisplayMessage(activity, "Please select inventory")
            return false
        }

        if (ProductInventoryCondition.isUnselectedCopy(stock.selectedCondition))
        {
            val baseTitle = activity.getString(R.string.ent_inventory_condition_none_selected_title)
            val title = String.format(baseTitle, stock.toString(true))

            val baseMessage = activity.getString(R.string.ent_inventory_condition_none_selected_message)
            val message = String.format(baseMessage, stock.toString(true))

            val combined = String.format("%s %s", title, message)
            SabianUtilities.DisplayMessage(activity, combined)
            return false
        }

        // inventory cannot be null here because the first check already returned in that case.
        if (stock.inventory!!.currentStock <= 0 && alwaysCheckCurrentStock) {
            val baseMessage = activity.getString(R.string.ent_inventory_single_out_of_stock_message)
            val message = String.format(baseMessage, stock.inventory!!.name, stock.inventory!!.currentStock)
            SabianUtilities.DisplayMessage(activity, message)
            return false
        }

        if (stock.currentStock < 0)
        {
            SabianUtilities.DisplayMessage(activity, "Please input valid quantity")
            return false
        }

        if (stock.currentStock > stock.inventory!!.currentStock && alwaysCheckCurrentStock)
        {
            val baseMessage = activity.getString(R.string.ent_inventory_single_out_of_stock_message)
            val message = String.format(baseMessage, stock.inventory!!.name, stock.inventory!!.currentStock)
            SabianUtilities.DisplayMessage(activity, message)
            return false
        }

        return true
    }
}
