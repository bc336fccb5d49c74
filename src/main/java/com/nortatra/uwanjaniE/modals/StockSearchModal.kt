/*
 * Shows a dialog listing the SKUs that match the typed text, and passes the one tapped or scanned
 * to the registered action. Setting skuList or productList refilters at once. filter rebuilds
 * matches and the adapter rows from one list in the same order, so a tapped row's position indexes
 * matches directly. Scanning runs through the host activity, which gets the result and must
 * forward it to handleScanIntent.
 */
package com.nortatra.uwanjaniE.modals

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.activities.BarcodeScannerActivity

/**
 * Finds a SKU to add to a stock list, by typing part of its product or SKU name or by scanning its
 * barcode, and hands the chosen SKU to onSearchSkuAction.
 */
class StockSearchModal(private val activity: Activity) : Dialog(activity, R.style.UwanjaniAddReportModalStyle) {

    /**
     * The setter refilters so an open list follows new data; the JvmName keeps this generated
     * setter from clashing on the JVM with setSkuList.
     */
    var skuList: ArrayList<SabianProductSku> = ArrayList()
        @JvmName("assignSkuList") set(value) {
            field = value
            filter()
        }
    /**
     * Products are only looked up by ID to build titles and to fill a SKU's missing product;
     * setting them refilters so titles update.
     */
    var productList: ArrayList<SabianProduct> = ArrayList()
        @JvmName("assignProductList") set(value) {
            field = value
            filter()
        }

    private var onSearchSkuAction: ((SabianProductSku) -> Unit)? = null
    /**
     * Row i of the adapter shows matches[i].
     */
    private var matches: List<SabianProductSku> = emptyList()
    private var adapter: ArrayAdapter<String>? = null
    private var searchField: EditText? = null

    fun setSkuList(skus: ArrayList<SabianProductSku>) {
        skuList = skus
    }

    fun setProductList(products: ArrayList<SabianProduct>) {
        productList = products
    }

    fun setOnSearchSkuAction(action: (SabianProductSku) -> Unit) {
        onSearchSkuAction = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_modal_stock_search)

        adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, ArrayList())
        findViewById<ListView>(R.id.lsv_StockSearchModalItems).apply {
            adapter = this@StockSearchModal.adapter
            setOnItemClickListener { _, _, position, _ -> select(matches[position]) }
        }
        searchField = findViewById<EditText>(R.id.edt_StockSearchModalSearch).apply {
            doAfterTextChanged { filter() }
        }
        findViewById<android.view.View>(R.id.btn_StockSearchModalScan).setOnClickListener {
            activity.startActivityForResult(
                Intent(activity, BarcodeScannerActivity::class.java),
                BarcodeScannerActivity.INTENT_CAPTURE_SCAN
            )
        }
        // Lists set before the dialog is shown were filtered while adapter and searchField were
        // still null, so this fills the rows now that the views exist.
        filter()
    }

    /**
     * Passes on the SKU whose barcode was scanned; an unknown code is reported and the modal stays
     * open.
     */
    fun handleScanIntent(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != BarcodeScannerActivity.INTENT_CAPTURE_SCAN || resultCode != Activity.RESULT_OK) return
        val code = data?.getStringExtra(BarcodeScannerActivity.INTENT_BARCODE_KEY) ?: return
        // The first SKU with exactly this barcode wins; this comparison is case-sensitive, unlike
        // the typed filter.
        val sku = skuList.firstOrNull { it.barcode == code }
        if (sku != null) select(sku)
        else Toast.makeText(context, "No item found for code $code", Toast.LENGTH_LONG).show()
    }

    private fun select(sku: SabianProductSku) {
        // Fills a missing product link from productList by ID before handing the SKU on; if no
        // product has that ID it stays null.
        if (sku.product == null) sku.product = productList.firstOrNull { it.ID == sku.productID }
        onSearchSkuAction?.invoke(sku)
        // hide keeps the dialog and its views for the next show instead of dismissing it.
        if (isShowing) hide()
    }

    private fun titleOf(sku: SabianProductSku): String {
        val product = sku.product ?: productList.firstOrNull { it.ID == sku.productID }
        // A product description is preferred over its name. Example: description "Soda" and SKU
        // name "500ml" give "Soda 500ml"; with no product and no SKU name the title trims to
        // empty.
        return "${product?.description ?: product?.name ?: ""} ${sku.name ?: ""}".trim()
    }

    private fun filter() {
        // No search field yet, or a blank query, keeps every SKU.
        val text = searchField?.text?.toString()?.trim() ?: ""
        matches = skuList.filter {
            // Case is ignored for both the title and the barcode, so "ml" matches a SKU titled
            // "Soda 500ML".
            text.isEmpty() || titleOf(it).contains(text, true) || (it.barcode ?: "").contains(text, true)
        }
        adapter?.apply {
            clear()
            addAll(matches.map { titleOf(it) })
            notifyDataSetChanged()
        }
    }
}
