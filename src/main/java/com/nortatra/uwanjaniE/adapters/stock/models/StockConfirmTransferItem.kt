/*
 * Subclass of StockTransferItem that adds no members of its own.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

class StockConfirmTransferItem:StockTransferItem()
