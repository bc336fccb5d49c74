package com.nortatra.uwanjaniE.modules.warehouse.modals

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.SabianSignaturePad
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.structures.ProductStockIssue

/**
 * Confirmation of stock issued to a sales person: besides the issuer's signature it takes the
 * signature of the sales person receiving the stock.
 */
class WarehouseSalesConfirmStockModal(c: Context, list: List<ProductStockIssue>) : StoreConfirmStockModal<ProductStockIssue>(c, list) {

    var salesSignature: Bitmap? = null

    override fun getModalLayout(): Int = R.layout.ent_modal_warehouse_sales_confirm_stock

    override fun initSignatureItems() {
        super.initSignatureItems()
        findViewById<SabianSignaturePad>(R.id.ssp_StoreConfirmItemsReceiveSignaturePad)
            .setOnSignListener(object : SabianSignaturePad.OnSignatureListener {
                override fun onSigning(signatureView: View, signature: Bitmap?) {
                    salesSignature = signature
                }
            })
    }
}
