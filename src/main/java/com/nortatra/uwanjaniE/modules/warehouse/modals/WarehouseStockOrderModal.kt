/*
 * Shows a dialog for ordering one product SKU. It fills a layout with the SKU's category name,
 * description, SKU name and the current order count. On the okay button it reads the quantity
 * back, validates it, writes it into the held ProductStockOrder and hands that order to the
 * caller's callback. Each show() inflates a fresh view and builds a new modal, so title must be
 * set before show() to take effect.
 */
package com.nortatra.uwanjaniE.modules.warehouse.modals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.structures.ProductStockOrder

class WarehouseStockOrderModal {

    private val context: Context

    private val stock: ProductStockOrder

    private var modal: SabianModal? = null

    private lateinit var view: View

    private val sku: SabianProductSku?

    var title: String = "Order Item"

    private val onAddAction: (ProductStockOrder) -> Unit

    /**
     * Wraps the SKU in a new ProductStockOrder and delegates to the main constructor.
     */
    constructor(context: Context, sku: SabianProductSku, onAddAction: (ProductStockOrder) -> Unit) :
            this(context, ProductStockOrder().setSku(sku), onAddAction)

    constructor (context: Context, stock: ProductStockOrder,
                 onAddAction: (ProductStockOrder) -> Unit) {
        this.context = context
        this.stock = stock
        // The SKU is captured once here, so later changes to stock.sku do not reach the view.
        this.sku = stock.sku
        this.onAddAction = onAddAction
    }

    private fun initView() {
        this.view = LayoutInflater.from(this.context).inflate(R.layout.ent_warehouse_modal_order_stock, null)

        this.view
            .findViewById<SabianCondensedText>(R.id.sct_WarehouseModalOrderStockProductName)
            .setText(this.sku?.product?.category?.name)
        this.view
            .findViewById<SabianCondensedText>(R.id.sct_WarehouseModalOrderStockProductFlavour)
            .setText(this.sku?.product?.description)
        this.view
            .findViewById<SabianCondensedText>(R.id.sct_WarehouseModalOrderStockProductSKU)
            .setText(this.sku?.name)
        this.view
            .findViewById<SabianButtonText>(R.id.sbt_WarehouseModalOrderStockProductQTY)
            .setText(this.stock.orderCount.toString())
    }

    fun show() {
        // The view is rebuilt on every show, so the quantity field shows stock.orderCount,
        // including a count saved by an earlier confirm.
        this.initView()

        // A previous modal is hidden if it is visible, then dropped before the new one replaces
        // it.
        if (this.modal != null) {
            if (this.modal!!.isShowing) {
                this.modal!!.hide()
            }

            this.modal = null
        }

        this.modal = SabianModal(this.context)
        this.modal!!.setTitle(this.title)
        this.modal!!.setOkayButtonText("Add To Cart")?.setCancelButtonText("Cancel")
        this.modal!!.setView(this.view)
        this.modal!!.setOnOkayClickListener {

            val qtyString = this.view.findViewById<SabianButtonText>(R.id.sbt_WarehouseModalOrderStockProductQTY)
                .editText
                .text
                .toString()

            if (SabianUtilities.IsStringEmpty(qtyString)) {
                SabianUtilities.DisplayMessage(this.context, "No quantity provided")

                return@setOnOkayClickListener
            }

            // Non-numeric input such as "abc" becomes -1, so it fails the check below with the
            // same message as 0 or a negative number.
            this.stock.orderCount = qtyString.toIntOrNull() ?: -1

            if (stock.orderCount <= 0) {
                SabianUtilities.DisplayMessage(this.context, "Quantity must be greater than 0")

                return@setOnOkayClickListener
            }

            // The callback runs before dismissal and receives this modal's own stock instance, now
            // carrying the new count.
            this.onAddAction(this.stock)
            this.modal?.dismiss()
        }
        this.modal!!.show()
    }
}
