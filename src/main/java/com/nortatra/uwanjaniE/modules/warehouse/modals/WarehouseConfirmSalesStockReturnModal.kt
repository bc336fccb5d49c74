/*
 * Shows a confirmation modal for stock returned from sales. Each ProductStockReturn becomes a
 * StockSalesConfirmReturn row, and the modal adds two summaries: non-sale returns grouped by
 * return type, and sold totals. initElements runs the base setup and then both summaries. The sold
 * total prefills the received-amount field and becomes expectedAmount on submit. The signature pad
 * keeps salesSignature up to date while the user signs.
 */
package com.nortatra.uwanjaniE.modules.warehouse.modals

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerHorizontalMargin
import com.dorbevan.extensions.toPricePlainString
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.SabianSignaturePad
import com.nortatra.uwanjaniE.adapters.stock.holders.StockConfirmReturnItem
import com.nortatra.uwanjaniE.adapters.stock.holders.StockReturnItemAdapter
import com.nortatra.uwanjaniE.adapters.stock.holders.StockSalesConfirmReturn
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.structures.ProductReturnType
import com.nortatra.uwanjaniE.structures.ProductStockReturn

class WarehouseConfirmSalesStockReturnModal(c: Context, list: List<ProductStockReturn>): StoreConfirmStockModal<ProductStockReturn>(c, list) {

    /**
     * Rebuilds stockList on each call, adding one row per entry of stock in the same order.
     */
    override fun initStockList() {
        stockList = ArrayList()
        for(item in this.stock) {

            val saleReturnItem: StockSalesConfirmReturn = StockSalesConfirmReturn()
            saleReturnItem.productReturn = item

            stockList?.add(saleReturnItem)
        }
    }

    var salesSignature: Bitmap? = null
    /**
     * Holds the constructor's list so that both summary methods read the same items.
     */
    private var returnList: List<ProductStockReturn>

    init {
        returnList = list
    }

    override fun initElements() {
        super.initElements()
        initSummaryListItems()
    }

    override fun initSignatureItems() {
        super.initSignatureItems()
        // Each signing event replaces salesSignature with the latest bitmap, which may be null.
        findViewById<SabianSignaturePad>(R.id.ssp_StoreConfirmItemsReceiveSignaturePad).setOnSignListener(object: SabianSignaturePad.OnSignatureListener {
            override fun onSigning(signatureView: View, signature: Bitmap?) {
                salesSignature = signature
            }
        })
    }

    var expectedAmount: Double = 0.0
    var receivedAmount: Double = 0.0

    /**
     * The base submit runs first. receivedAmount then falls back to 0.0 when the field is empty or
     * not numeric, and expectedAmount is 0.0 unless initSoldSummary has run.
     */
    override fun submit() {
        super.submit()

        receivedAmount = findViewById<SabianButtonText>(R.id.edt_WarehouseReceiveItemsConfirmStockReceivedAmount).text
            ?.toDoubleOrNull() ?:0.0

        expectedAmount = soldPrice
    }

    private var soldItems = 0
    private var soldPrice: Double = 0.0
    private fun initSummaryListItems() {
        initTotalNonSaleListSummary()
        initSoldSummary()
    }

    private fun initTotalNonSaleListSummary() {
        // Lays out the per-type return totals in a three-column grid.
        findViewById<RecyclerView>(R.id.rcl_WarehouseReceiveItemsConfirmStockTotalNonSalesList).layoutManager = GridLayoutManager(context, 3)
        findViewById<RecyclerView>(R.id.rcl_WarehouseReceiveItemsConfirmStockTotalNonSalesList).addItemDecoration(
            SabianRecyclerHorizontalMargin(context.resources.getDimensionPixelSize(
                R.dimen.ent_stock_item_margin)))

        val returnList: ArrayList<StockConfirmReturnItem> = ArrayList()
        // Collects the returned amounts per return type
        val returnTypes: LinkedHashMap<ProductReturnType, ArrayList<Int>> = LinkedHashMap()
        var totalReturns = 0
        // Grouping uses ProductReturnType equality as the map key, and LinkedHashMap keeps
        // first-seen order. Null returnTypes add nothing. For example, amounts 2 and 3 for an
        // equal type on two products give one entry [2, 3] and a totalReturns of 5.
        for(item in this.returnList) {
            for(returnItem in item.returnTypes ?: listOf()) {
                totalReturns += returnItem.amount
                if(returnItem in returnTypes) returnTypes[returnItem]?.add(returnItem.amount) else {
                    returnTypes[returnItem] = ArrayList()
                    returnTypes[returnItem]!!.add(returnItem.amount)
                }
            }
        }

        for(type in returnTypes.keys.toList()) {

            // Builds a new object carrying the title, ID and summed amount, so the return types in
            // returnList are not changed.
            val returnType = ProductReturnType()
            returnType.title = type.title
            returnType.ID = type.ID
            returnType.amount = returnTypes[type]!!.sum()

            returnList.add(StockConfirmReturnItem().apply { this.returnType = returnType })
        }


        findViewById<RecyclerView>(R.id.rcl_WarehouseReceiveItemsConfirmStockTotalNonSalesList).adapter =
            StockReturnItemAdapter(returnList)


        findViewById<SabianCondensedText>(R.id.sct_WarehouseReceiveItemsConfirmStockTotalNonSales).text =
            totalReturns.toString()

    }

    private fun initSoldSummary() {
        // Resets the totals so that repeated calls do not accumulate.
        soldItems = 0
        soldPrice = 0.0

        var currency: String = ""
        for(item in this.returnList) {
            soldItems += item.totalSoldItems
            soldPrice += item.finalTotalPrice
            // Overwritten on every iteration, so the last item decides the currency, which is
            // empty if its sku or currency is null.
            currency = item.sku?.currency ?: ""
        }

        findViewById<SabianCondensedText>(R.id.sct_WarehouseReceiveItemsConfirmStockTotalSoldItems).text = soldItems.toString()
        findViewById<SabianCondensedText>(R.id.sct_WarehouseReceiveItemsConfirmStockTotalSales).text = soldPrice.toPricePlainString(currency)


        // Prefills the field with the sold total formatted without a currency argument; submit
        // later reads this field back as receivedAmount.
        findViewById<SabianButtonText>(R.id.edt_WarehouseReceiveItemsConfirmStockReceivedAmount).text = soldPrice.toPricePlainString()
    }

    override fun getModalLayout(): Int = R.layout.ent_modal_warehouse_sales_confirm_return_stock
}
