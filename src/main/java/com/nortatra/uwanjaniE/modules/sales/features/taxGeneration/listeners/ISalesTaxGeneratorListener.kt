/*
 * Callbacks for generating a tax ID for a sale receipt: implementers must handle failure and a
 * generated ID, while the other three callbacks do nothing by default.
 */
package com.nortatra.uwanjaniE.modules.sales.features.taxGeneration.listeners

import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjaniE.structures.receipts.SaleReceiptRecord

interface ISalesTaxGeneratorListener
{
    fun onTaxGeneratedFail(receipt: SaleReceiptRecord, exception: SabianException)
    fun onTaxIDGenerated(receipt: SaleReceiptRecord)
    fun onTaxProcessComplete(){}
    fun onQueued(receipt: SaleReceiptRecord){}
    fun onBeforeTaxGenerated(receipt: SaleReceiptRecord){}
}
