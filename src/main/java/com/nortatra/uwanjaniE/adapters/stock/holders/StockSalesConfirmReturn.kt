/*
 * A sales subtype of StockConfirmReturn that adds no members beyond productReturn.
 */
package com.nortatra.uwanjaniE.adapters.stock.holders

open class StockSalesConfirmReturn : StockConfirmReturn() {
}
