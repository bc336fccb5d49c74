/*
 * Bundles what a stock update needs: the owner's id and type, a source tag, the record itself, the
 * items to apply and an optional open database handle.
 */
package com.nortatra.uwanjaniE.modules.sales.structures

import android.content.Context
import android.database.sqlite.SQLiteDatabase

class ProductStockUpdatePayload(
    val context: Context,
    val ownerID: Long,
    val ownerType: String,
    val source: String, //This is to determine the source of the data
    val record: Any,
    val items: List<ProductStockUpdatePayloadItem>,
    val sql: SQLiteDatabase? = null
) {

    companion object {

        const val ISSUE_PRODUCT_PAYLOAD_SOURCE: String = "issue"
        const val ORDER_PRODUCT_PAYLOAD_SOURCE: String = "order"
        /**
         * Returns share the "order" tag with orders, so the source string alone cannot tell the
         * two apart.
         */
        const val RETURN_PRODUCT_PAYLOAD_SOURCE: String = ORDER_PRODUCT_PAYLOAD_SOURCE
        const val SALES_PRODUCT_PAYLOAD_SOURCE: String = "sales"
    }
}
