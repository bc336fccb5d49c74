/*
 * Confirmation dialog for issuing a list of inventory stock, built on StoreConfirmStockModal,
 * which is given the list. It overrides hooks of that base class for the layout, adapter, totals,
 * signature pads and remarks. initStockList copies the list into stockList and shows total units
 * and total cost. A second, customer signature pad keeps its latest bitmap in customerSignature.
 * submit() reads the remarks field after the base submit has run.
 */
package com.nortatra.uwanjaniE.modules.inventory.modals

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toPricePlainString
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.SabianSignaturePad
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.inventory.adapters.InventoryStockListAdapter
import com.nortatra.uwanjaniE.structures.inventory.ProductInventoryStock

class InventoryConfirmIssueStockModal(c: Activity, list: List<ProductInventoryStock>) : StoreConfirmStockModal<ProductInventoryStock>(c, list)
{
    override fun getModalLayout(): Int = R.layout.ent_inventory_modal_issue_confirm_items

    override fun getAdapter(): StockListAdapter
    {
        // Depends on stockList having been filled by initStockList beforehand.
        return InventoryStockListAdapter(stockList!!)
    }

    override fun initStockList()
    {
        stockList = ArrayList()

        var totalCost = 0.0
        var totalUnits = 0
        var currency = ""

        // Iterates the inherited stock collection. Currency ends as that of the last entry. For
        // example, 3 units at 10.0 and 2 units at 5.0 give 5 units and 15.0. An empty list leaves
        // 0, 0.0 and an empty currency.
        for (stock in stock)
        {
            stockList?.add(stock)
            totalUnits += stock.totalItems
            totalCost += stock.totalCost
            currency = stock.currency
        }

        findViewById<SabianCondensedText>(R.id.sct_EntInventoryConfirmIssueTotalCost).text = totalCost.toPricePlainString(currency).toString()
        findViewById<SabianCondensedText>(R.id.sct_EntInventoryConfirmIssueTotalUnits).text = totalUnits.toString()
    }

    var userSignaturePadTitle: TextView? = null
    var customerSignaturePadTitle: TextView? = null
    override fun initElements()
    {
        super.initElements()

        userSignaturePadTitle = findViewById<SabianCondensedText>(R.id.ssp_StoreConfirmItemsIssueSignaturePadTitle)
        customerSignaturePadTitle = findViewById<SabianCondensedText>(R.id.ssp_StoreConfirmItemsReceiveSignaturePadTitle)
    }

    var customerSignature: Bitmap? = null
    override fun initSignatureItems()
    {
        super.initSignatureItems()

        // Each signing event overwrites customerSignature, which may be null when the pad reports
        // none.
        findViewById<SabianSignaturePad>(R.id.ssp_StoreConfirmItemsReceiveSignaturePad)
            .setOnSignListener(object : SabianSignaturePad.OnSignatureListener
        {
            override fun onSigning(signatureView: View, signature: Bitmap?) {
                customerSignature = signature
            }
        })
    }

    override fun submit()
    {
        super.submit()

        val remarksText = findViewById<SabianCondensedEditText>(R.id.sbt_EntInventoryConfirmIssueRemarks)
        // remarks is set only after the base submit() has returned.
        remarks = remarksText?.text.toString()
    }
}
