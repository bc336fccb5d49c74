/*
 * Holds a single compile-time URL constant, MAIN_URL, in a companion object.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts

class SaleReceiptConfig {
    companion object {
        const val MAIN_URL = "https://sales-sync.example/uwanjani/api/v1/enterprise/sales?action=receiptSync"
    }
}
