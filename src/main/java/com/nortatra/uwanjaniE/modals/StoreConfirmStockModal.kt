/*
 * Builds a confirmation dialog over stock records: onCreate inflates the layout, then initElements
 * sets up the title, confirm button, line list and signature pad in that order. stock holds the
 * input records and stockList the rows the adapter shows, built by initStockList just before
 * getAdapter reads it. A title or enabled state set before the views exist is cached and applied
 * in initElements. On confirm, submit copies the remarks first, then onConfirmAction receives the
 * modal with signature and remarks in place.
 */
package com.nortatra.uwanjaniE.modals

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.controls.SabianSignaturePad
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.adapters.stock.models.StockConfirmItem
import com.nortatra.uwanjaniE.adapters.stock.models.StockConfirmTransferItem
import com.nortatra.uwanjaniE.structures.ProductStock
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.ProductStockTransfer

/**
 * Summary of the stock lines a store is about to receive, issue, order or return. It lists the
 * lines, takes the user's signature and remarks, and hands itself to onConfirmAction on confirm.
 * The views are built on first show, so subclasses may set their own fields after construction.
 */
open class StoreConfirmStockModal<T : ProductStock>(c: Context, list: List<T>) : Dialog(c, R.style.UwanjaniAddReportModalStyle) {

    protected var stock: List<T> = list
    /**
     * Null until initStockList runs; getAdapter reads it with !!, so an override that skips
     * initStockList must fill it before the adapter is made.
     */
    protected var stockList: ArrayList<Any>? = null

    lateinit var view: View
    lateinit var confirmButton: TextView
    var modalTitle: TextView? = null

    var signature: Bitmap? = null
    var remarks: String = ""

    var onConfirmAction: ((StoreConfirmStockModal<T>) -> Unit)? = null
        /**
         * The JvmName keeps this property's setter from clashing on the JVM with
         * setOnConfirmAction.
         */
        @JvmName("assignOnConfirmAction") set
    private var title: CharSequence? = null

    var isEnabled: Boolean = true
        /**
         * Before onCreate confirmButton is not initialized, so the value is only stored here and
         * initElements applies it later.
         */
        @JvmName("setIsEnabled") set(value) {
            field = value
            if (this::confirmButton.isInitialized) confirmButton.isEnabled = value
        }

    fun setEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    fun setOnConfirmAction(action: (StoreConfirmStockModal<T>) -> Unit) {
        this.onConfirmAction = action
    }

    /**
     * Works before and after onCreate: modalTitle is null until initElements, which then shows the
     * cached title.
     */
    override fun setTitle(title: CharSequence?) {
        this.title = title
        modalTitle?.text = title
    }

    protected open fun getModalLayout(): Int = R.layout.ent_modal_store_confirm_stock

    protected open fun getAdapter(): StockListAdapter = StockListAdapter(stockList!!)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view = LayoutInflater.from(context).inflate(getModalLayout(), null)
        setContentView(view)
        initElements()
    }

    protected open fun initElements() {
        modalTitle = findViewById(R.id.sct_StoreConfirmItemsTitle)
        title?.let { modalTitle?.text = it }
        confirmButton = findViewById(R.id.btn_WarehouseReceiveItemsProceed)
        confirmButton.isEnabled = isEnabled

        // Must run before getAdapter below, which reads stockList.
        initStockList()
        findViewById<RecyclerView>(R.id.rcl_StoreConfirmItems)?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@StoreConfirmStockModal.getAdapter()
        }
        initSignatureItems()

        confirmButton.setOnClickListener {
            // submit runs first so remarks are current when the action reads them.
            submit()
            onConfirmAction?.invoke(this)
        }
    }

    /**
     * Issued lines are listed as they are; transfers and everything else get their confirm rows.
     */
    protected open fun initStockList() {
        stockList = ArrayList()
        for (item in stock) {
            stockList?.add(
                when (item) {
                    is ProductStockIssue -> item
                    is ProductStockTransfer -> StockConfirmTransferItem().withTransferStock(item)
                    else -> StockConfirmItem().setProductStock(item)
                }
            )
        }
    }

    /**
     * signature holds the latest bitmap the pad reports and stays null until the user signs; a
     * layout without this pad leaves it null.
     */
    protected open fun initSignatureItems() {
        findViewById<SabianSignaturePad>(R.id.ssp_StoreConfirmItemsIssueSignaturePad)
            ?.setOnSignListener(object : SabianSignaturePad.OnSignatureListener {
                override fun onSigning(signatureView: View, signature: Bitmap?) {
                    this@StoreConfirmStockModal.signature = signature
                }
            })
    }

    protected open fun submit() {
        // Leaves remarks unchanged when the layout has no remarks field.
        findViewById<EditText>(R.id.edt_StoreConfirmItemsRemarks)?.let { remarks = it.text.toString() }
    }
}
