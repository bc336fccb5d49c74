/*
 * Wraps one SaleReceiptRecord as the payload for a new-receipt view model.
 */
package com.nortatra.uwanjaniE.modules.sales.features.receipts

import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

data class NewReceiptViewModelPayload(val receipt: SaleReceiptRecord) {

}
