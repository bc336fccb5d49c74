/*
 * Supplies, for each ItemReceipt, the strings that SabianLinearDataSearcher searches, and passes
 * the listener on to that base class.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts

import com.dorbevan.utilities.tasks.search.OnLinearDataSearchListener
import com.dorbevan.utilities.tasks.search.SabianLinearDataSearcher
import com.nortatra.uwanjaniE.modules.sales.features.receipts.adapters.ItemReceipt

/**
 * Searcher for Sale Receipts
 */
class SaleReceiptSearcher(listener: OnLinearDataSearchListener): SabianLinearDataSearcher<ItemReceipt>(ItemReceipt::class.java, listener) {
    /**
     * Null entries stay in the array when the date, customer, warehouse or status is missing. The
     * date is formatted as yyyy-MM-dd:HH:mm, and both IDs are always included as text.
     */
    override fun getSearchCriteria(item: ItemReceipt): Array<String?> {
        val receipt = item.receipt
      return listOf<String?>(
              receipt.number,
              receipt.dateCreated?.toString("yyyy-MM-dd:HH:mm"),
              receipt.customer?.name,
              receipt.customerID.toString(),
              receipt.warehouseID.toString(),
              receipt.wareHouse?.name,
              receipt.transactionType,
              receipt.reasonForFailTitle,
              item.status?.text
      ).toTypedArray()
    }
}
