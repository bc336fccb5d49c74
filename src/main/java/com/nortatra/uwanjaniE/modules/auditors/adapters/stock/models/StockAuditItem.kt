/*
 * Represents one product's row in a stock audit, on top of a plain stock item. Setting
 * productStock also stores it as the audit record and seeds confirmedAmount from that record's
 * confirmedStock. The variance is worked out from that record and the editable confirmedAmount.
 * Listeners receive edits to amount, remarks or one return type along with the item.
 */
package com.nortatra.uwanjaniE.modules.auditors.adapters.stock.models

import com.nortatra.uwanjaniE.adapters.stock.models.StockItem
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStock

class StockAuditItem : StockItem() {

  var onStockAuditChangeListener: OnStockAuditChangeListener? = null

  var productAudit: ProductAuditStock? = null
  var confirmedAmount = 0
  var remarks = ""

  override var productStock: ProductStock?
    get() = super.productStock
    set(stock) {
      super.productStock = stock
      // A null stock gives a null audit record, but a non-null stock that is not a
      // ProductAuditStock throws ClassCastException.
      productAudit = stock as ProductAuditStock?
      confirmedAmount = productAudit?.confirmedStock ?: 0
    }

  val variance: Int
    get() = 0 - ((productAudit?.currentStock ?: 0) - confirmedAmount - (productAudit?.totalStock ?: 0))

  /**
   * productStock must be set first, or this throws.
   */
  val stockTypes: ArrayList<ProductReturnType>
    get() = productAudit?.stockTypes!!

  interface OnStockAuditChangeListener {
    fun onAuditEdit(amount: Int, item: StockAuditItem) = Unit
    fun onRemarksEdit(remarks: String, item: StockAuditItem) = Unit
    fun onSingleReturnTypeEdit(value: Int, type: ProductReturnType, item: StockAuditItem) = Unit
  }

}
