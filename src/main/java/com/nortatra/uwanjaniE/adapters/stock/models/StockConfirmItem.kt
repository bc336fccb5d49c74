/*
 * Subclass of StockItem that adds no members of its own.
 */
package com.nortatra.uwanjaniE.adapters.stock.models

class StockConfirmItem:StockItem()
