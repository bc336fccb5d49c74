/*
 * Fills a summary row with a stock's current count and the name, contacts and user type of the
 * subject it is issued to.
 */
package com.nortatra.uwanjaniE.modules.inventory.adapters.holders

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class HolderInventorySummaryItem(v: View) : RecyclerView.ViewHolder(v) {
    fun bindItem(stock: ProductInventoryStock) {
        val inventorySubject = stock.inventorySubject
        // A missing subject falls back to "Unknown" and "N/A"; the user type text is set to null
        // when the subject or its type is missing.
        val name = inventorySubject?.names ?: "Unknown"
        val contacts = inventorySubject?.contacts ?: "N/A"
        val type = inventorySubject?.type

        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventorySummaryStock).text = "${stock.currentStock}"
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventorySummaryIssuedTo).text = name
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventorySummaryContact).text = contacts
        itemView.findViewById<SabianCondensedText>(R.id.sct_HolderInventorySummaryUserType).text = type?.typeName
    }
}
