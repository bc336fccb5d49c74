/*
 * Fills one inventory catalog row in a RecyclerView list with the name, the cost prefixed by its
 * currency, the stock status and the current stock count, and wires the view-more button to the
 * catalog's action listener.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.gc.materialdesign.views.ButtonFlat
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryCatalog

class HolderInventoryItem(view: View) : RecyclerView.ViewHolder(view) {
    fun bindItem(inventory: ProductInventoryCatalog) {
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryItemTitle).text = inventory.getName()
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryItemCost).text =
            String.format("%s %s", inventory.currency, inventory.cost.toString())
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryItemStatus).text = inventory.stockStatus
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventoryItemStock).text = "${inventory.currentStock}"

        // The click listener is set or cleared on every bind, so a recycled row never keeps a
        // previous catalog's listener; the click always reports position -1 rather than the
        // adapter position.
        val listener = inventory.onCatalogActionListener
        if (listener != null) {
            itemView.findViewById<ButtonFlat>(R.id.btn_HolderInventoryItemViewMore)
                .setOnClickListener { listener.onClick(inventory, -1) }
        } else {
            itemView.findViewById<ButtonFlat>(R.id.btn_HolderInventoryItemViewMore)
                .setOnClickListener(null)
        }
    }
}
