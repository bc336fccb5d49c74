package com.nortatra.uwanjaniE.adapters.stock.models

/**
 * A stock row of a history list: the stock as it stood, and when it was recorded.
 */
class StockHistoryItem : StockItem() {
    var date: String? = null
}
