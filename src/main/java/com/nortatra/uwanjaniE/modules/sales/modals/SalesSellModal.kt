/*
 * Builds a dialog where the user picks a sale type and a quantity for one product SKU, then hands
 * the filled ProductSell to a callback. The constructor wraps the SKU in a new ProductSell and
 * stores the activity, sale types and callback. show() inflates the layout again through
 * initView() on every call, so the fields reflect the current ProductSell. The sale type button
 * opens a list built by getSaleTypeOptions(), and each pick writes straight into the shared
 * ProductSell. The okay button checks the sale type, then the quantity text, before it calls the
 * callback and dismisses.
 */
package com.nortatra.uwanjaniE.modules.sales.modals

import android.view.LayoutInflater
import android.view.View

import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.modals.SabianListModal
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.modules.sales.activities.SalesSellActivity
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductSell

class SalesSellModal
{
    private lateinit var activity: SalesSellActivity
    // Invoked only after every check in the okay handler passes.
    private  lateinit var    onAddAction: (ProductSell)-> Unit
    private  lateinit var    saleTypes: List<ProductSaleType>
    // Null until the first show(); each later show() replaces it.
    private var modal: SabianModal? = null
    private lateinit var view: View
    // The sale type pick and the quantity parse both write into this one instance, and it is the
    // object passed to onAddAction.
    private lateinit var stock: ProductSell

    private var sku: SabianProductSku? = null

    constructor(sku: SabianProductSku,activity: SalesSellActivity, saleTypes: List<ProductSaleType>,onAddAction: (ProductSell) -> Unit)
    {
        val stock = ProductSell()
        stock.sku = sku
        // Copies the product from the SKU so the ProductSell carries both.
        stock.product = stock.sku.product
        init(stock,activity,saleTypes,onAddAction)
    }

    private fun init(stock: ProductSell,activity: SalesSellActivity, saleTypes: List<ProductSaleType>,onAddAction: (ProductSell) -> Unit)
    {
        this.activity  = activity
        this.onAddAction = onAddAction
        this.saleTypes = saleTypes
        this.stock = stock
        this.sku = stock.sku
    }

    private fun initView()
    {
        // Inflated with no parent, then attached through setView in show().
        this.view = LayoutInflater.from(activity).inflate(R.layout.ent_sales_modal_new_stock,null)

        val productNameText= this.view.findViewById<SabianCondensedText>(R.id.sct_SalesModalSellStockProductName)
        productNameText.setText(sku?.product?.category?.name)

        val productFlavourText = this.view.findViewById<SabianCondensedText>(R.id.sct_SalesModalSellStockProductFlavour)
        productFlavourText.setText(sku?.product?.description)

        val skuName = this.view.findViewById<SabianCondensedText>(R.id.sct_SalesModalSellStockProductSKU)
        skuName.setText(sku?.name)

        val qtyField = this.view.findViewById<SabianButtonText>(R.id.sbt_SalesModalSellStockProductQTY)
        // Prefilled from stock, so reopening shows the last parsed quantity.
        qtyField.setText(stock.quantity.toString())

        val saleTypeField= this.view.findViewById<SabianButtonText>(R.id.sbt_SalesModalSellStockProductSaleType)
        saleTypeField.setText(stock.saleType?.name ?: "")

        saleTypeField.setOnClickListener {
            val saleTypesModal = SabianListModal(this.activity)
            saleTypesModal.setTitle("Select Sale Stock Type")
            saleTypesModal.setListItems(getSaleTypeOptions())
            saleTypesModal.setOnListItemSelectedListener { listItem, _ ->
                this.stock.saleType = listItem.value as ProductSaleType
                saleTypeField.setText(this.stock.saleType.name)
            }
            saleTypesModal.show()
        }
    }

    fun show()
    {
        // Dismisses and drops any earlier dialog so this instance keeps only one open.
        if(this.modal !== null)
        {
            if(this.modal!!.isShowing) this.modal!!.dismiss()
            this.modal = null
        }
        this.initView()
        this.modal    = SabianModal(this.activity)
        this.modal?.setTitle("Add Item")
        this.modal?.setOkayButtonText("Add Item")
            ?.setCancelButtonText("Cancel")
        this.modal?.setView(this.view)
        this.modal?.setOnOkayClickListener {
            if(this.stock.saleType == null)
            {
                SabianUtilities.DisplayMessage(this.activity,"Please select sale stock type")
                return@setOnOkayClickListener
            }
            // The quantity is read from the field at click time, not from stock.
            val qty = (this.view.findViewById<SabianButtonText>(R.id.sbt_SalesModalSellStockProductQTY)).getEditText().text.toString()
            if(SabianUtilities.IsStringEmpty(qty))
            {
                SabianUtilities.DisplayMessage(this.activity,"No quantity provided")
                return@setOnOkayClickListener
            }
            // Text that is not a number becomes -1 and falls into the invalid branch. For example,
            // "abc" gives -1 and shows the valid-quantity message, while "0" parses but is
            // rejected by the next check.
            this.stock.quantity = qty.toIntOrNull() ?: -1
            if(this.stock.quantity < 0)
            {
                SabianUtilities.DisplayMessage(this.activity,"Please provide valid quantity")
                return@setOnOkayClickListener
            }
            if(this.stock.quantity == 0)
            {
                SabianUtilities.DisplayMessage(this.activity,"Quantity must be greater than 0")
                return@setOnOkayClickListener
            }
            this.onAddAction(this.stock)
            this.modal?.dismiss()
        }
        this.modal?.show()
    }

    private fun getSaleTypeOptions(): List<SabianListModal.ListItem>
    {
        // Each option carries the ProductSaleType itself as its value, which the selection
        // listener casts back.
        return saleTypes.map {
            SabianListModal.ListItem(it.ID,it.name).setValue(it)
        }
    }

}
