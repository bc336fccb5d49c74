/*
 * Shows a confirmation modal for audited stock lines. It copies the given ProductAuditStock items
 * into the list that AuditStockListAdapter displays. It writes the summed available, confirmed and
 * variance totals into three text views. It keeps the latest bitmap from the signature pad in
 * warehouseSignature. The superclass drives it through the overridden getModalLayout, getAdapter,
 * initStockList and initSignatureItems.
 */
package com.nortatra.uwanjaniE.modules.auditors.modals

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import com.dorbevan.controls.SabianCondensedText
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.SabianSignaturePad
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.auditors.adapters.AuditStockListAdapter
import com.nortatra.uwanjaniE.modules.auditors.strucutres.ProductAuditStock

class AuditConfirmStockModal : StoreConfirmStockModal<ProductAuditStock> {
    /**
     * Holds the most recent bitmap reported by the signature pad. It stays null until the first
     * signing callback, and it becomes null again whenever the pad reports a null bitmap.
     */
    var warehouseSignature : Bitmap? = null

    var activity: Activity? = null

    constructor(c: Activity, list: List<ProductAuditStock>) : super(c, list) {
        activity = c
    }

    override fun getModalLayout(): Int {
        return R.layout.ent_auditor_modal_audit_stock_confirm
    }

    override fun getAdapter(): StockListAdapter {
        return AuditStockListAdapter(stockList!!)
    }

    /**
     * Totals are summed as Long. For example, two items with current stock 10 and 5 and confirmed
     * stock 8 and 5 show 15 and 13. An empty list shows 0 in all three fields.
     */
    override fun initStockList() {
        this.stockList = arrayListOf()

        var availableStock : Long = 0
        var confirmedStock : Long = 0
        var totalVariance : Long = 0

        stock.forEach {
            this.stockList?.add(it)

            availableStock += it.currentStock.toLong()
            confirmedStock += it.confirmedStock.toLong()
            totalVariance += it.variance
        }

        findViewById<SabianCondensedText>(R.id.sct_AuditReceiveItemsAvailableStock).setText("$availableStock")
        findViewById<SabianCondensedText>(R.id.sct_AuditReceiveItemsConfirmedStock).setText("$confirmedStock")
        findViewById<SabianCondensedText>(R.id.sct_AuditReceiveItemsVariantsStock).setText("$totalVariance")
    }


    override fun initSignatureItems() {
        super.initSignatureItems()

        val signaturePad = findViewById<SabianSignaturePad>(R.id.ssp_StoreConfirmItemsReceiveSignaturePad)

        signaturePad.setOnSignListener(object : SabianSignaturePad.OnSignatureListener{
            override fun onSigning(signatureView: View, signature: Bitmap?) {
                warehouseSignature = signature
            }
        })
    }
}
