/*
 * Builds an audit grid for one product category, with one horizontal row per SKU and, in each row,
 * one audit summary for each product. Call the constructor, then the optional setters, then
 * init(view), which fills the given view: a vertical SKU list, a horizontal product header and one
 * inflated row per SKU. Every row, audit listener and modal callback shares the same
 * selectedAuditList object that the caller passed in, and selecting, completing or unselecting an
 * audit adds to or removes from that list directly. Finished audits are also passed on to the
 * outer listener.
 */
package com.nortatra.uwanjani.auditors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.auditors.SabianAuditProductAdapter
import com.nortatra.uwanjani.controls.recyclerview.SabianProductLayoutManager
import com.nortatra.uwanjani.modals.auditors.AuditSummaryItemModal
import com.nortatra.uwanjani.structures.SabianProduct
import com.nortatra.uwanjani.structures.SabianProductCategory
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjani.structures.audits.SabianProductAudit
import com.nortatra.uwanjani.structures.audits.SabianProductAuditSummary

open class SabianAuditSummaryProductsLoader {

    companion object{

        /**
         * Modal option titles; the item-selected callback compares getTitle() against these exact
         * strings to decide between editing and unselecting.
         */
        const val AUDIT_OPTION_EDIT   =   "Edit Item"
        const val AUDIT_OPTION_UNSELECT   =   "Unselect"

    }


    private val context:            Context
    private val category:           SabianProductCategory
    lateinit private var rclSkus:               RecyclerView
    lateinit private var rclProducts:           RecyclerView
    lateinit private var skuAdapter:            SabianAuditProductAdapter
    lateinit private var productsAdapter:       SabianAuditProductAdapter
    lateinit private var txtMessages:           TextView
    lateinit private var vgListContainer:       ViewGroup
    lateinit private var vgMessagesContainer:   ViewGroup
    /**
     * Kept as a field, unlike the SKU list, which is a local in initSkus.
     */
    lateinit private var productsList:          ArrayList<Any>
    lateinit private var view:                  View

    /**
     * Holds the caller's list object itself, not a copy, so selection changes made here show up in
     * whatever list the caller kept.
     */
    private var selectedAuditList:      ArrayList<SabianProductAuditSummary>

    private var hasAuditList        :   Boolean
    private var skus                :   ArrayList<SabianProductSku>?
    private var products            :   ArrayList<SabianProduct>?
    private var onAuditItemSelectedListener   :   SabianProductAudit.OnAuditItemSelectedListener? = null


    /**
     * skus and products come straight from the category and may be null; initItems checks
     * hasProductsAndSkus before any of the non-null assertions run.
     */
    constructor(
        context:        Context,
        category:       SabianProductCategory,
        audits:         ArrayList<SabianProductAuditSummary>
    ) {
        this.context            =   context
        this.category           =   category
        this.selectedAuditList  =   audits

        this.hasAuditList   =   audits.isEmpty()
        this.skus           =   category.skuList
        this.products       =   category.productList

    }


    /**
     * Must be called before any row exists; it assigns the lateinit view that every init step
     * reads through findViewById.
     */
    open fun init(view: View){
        this.view   =   view
        this.initItems()

    }


    protected open fun initItems(){

        this.vgListContainer        =   view.findViewById(R.id.ll_AuditProductListContainer)
        this.vgMessagesContainer    =   view.findViewById(R.id.ll_AuditProductsMessageContainer)
        this.txtMessages            =   view.findViewById<SabianCondensedText>(R.id.sct_AuditProductsTitle)

        // When the category lacks products or SKUs, only the message is shown and the method
        // returns early, so the skus!! and products!! below are never reached.
        if(!category.hasProductsAndSkus()){

            this.txtMessages.setText(context.getString(R.string.empty_products_skus))
            this.vgListContainer.visibility         =   View.GONE
            this.vgMessagesContainer.visibility     =   View.VISIBLE

            return;
        }

        this.initSkus()
        this.initProducts()
        this.initAuditItems()

    }



    protected open fun initSkus(){

        this.rclSkus        =   view.findViewById(R.id.rcv_AuditProductSkus)
        val layoutManager   =   SabianProductLayoutManager(context, RecyclerView.VERTICAL, false)
        this.rclSkus.layoutManager =   layoutManager

        val list    =   ArrayList<Any>()
        // A plain Any() placeholder goes first, so the SKUs in this adapter start at index 1.
        list.add(Any())
        list.addAll(this.skus!!)

        this.skuAdapter   =   SabianAuditProductAdapter(list)
        this.rclSkus.adapter  =   this.skuAdapter

    }

    protected open fun initProducts(){

        this.rclProducts    =   view.findViewById(R.id.rcv_AuditProductProducts)
        val layoutManager   =   SabianProductLayoutManager(context, RecyclerView.HORIZONTAL, false)
        this.rclProducts.layoutManager  =   layoutManager

        this.productsList               =   ArrayList<Any>()
        this.productsList.addAll(this.products!!)

        this.productsAdapter    =   SabianAuditProductAdapter(this.productsList)
        this.rclProducts.adapter=   this.productsAdapter

    }


    protected open fun initAuditItems(){

        val vgContainer     =   view.findViewById<LinearLayout>(R.id.ll_AuditProductContainer)
        val skuCount        =   this.skus!!.size
        val productCount    =   this.products!!.size

        // For each SKU, one row is inflated with an audit for every product; for example, 3 SKUs
        // and 4 products give 3 rows of 4, which is 12 audits. A SKU count of 0 gives the empty
        // range 0..-1.
        for(i in 0..skuCount-1){

            val sku                 =   this.skus!![i]!!
            val auditObjectList     =   ArrayList<Any>()
            val layoutManager       =   SabianProductLayoutManager(context, RecyclerView.HORIZONTAL, false)

            // Inflated with no parent, so the row is only attached when vgContainer.addView runs
            // at the end of the iteration.
            val view     =   LayoutInflater.from(context).inflate(R.layout.layout_rcl_product_audit_list_template, null)
            val rclAudits    =   view.findViewById<View>(R.id.rcv_ProductAuditListTemplate) as RecyclerView
            val adapter     =    SabianAuditProductAdapter(auditObjectList)
            rclAudits.layoutManager = layoutManager

            for(x in 0..productCount-1){
                // A new summary is built for this product and SKU pair and looked up in
                // selectedAuditList with indexOf, which uses equals. If a match is found, the
                // stored instance replaces the new one, so later edits reach the object that is
                // already in the selected list.
                var audit   =   SabianProductAuditSummary()
                val product =   this.products!![x]
                audit.setProductDetails(product, sku)
                val position    =   this.selectedAuditList.indexOf(audit)
                val hasAudit    =   position>-1
                audit.setSelected(hasAudit)
                if(audit.isSelected)
                    audit   =   this.selectedAuditList[position]


                // The listener captures this row's adapter and auditObjectList, so later updates
                // refresh only the row that holds the audit.
                audit.setOnAuditItemSelectedListener(object :
                    SabianProductAudit.OnAuditItemSelectedListener {
                    override fun onAuditSelect(selectedAudit: SabianProductAudit) {

                        // Opens the audit modal for the tapped item. When it completes, the outer
                        // listener is told first, then the audit is marked as checked in this row.
                        fun showAuditModal() {

                            val audit   =   selectedAudit as SabianProductAuditSummary
                            val modal   =   AuditSummaryItemModal(context, audit)
                            modal.setOnAuditCompletedListener(object :
                                AuditSummaryItemModal.OnAuditCompletedListener{
                                override fun onComplete(audit: SabianProductAuditSummary) {

                                    if(onAuditItemSelectedListener!=null)
                                        onAuditItemSelectedListener!!.onAuditSelect(audit)
                                    onAuditChecked(audit, adapter, auditObjectList)
                                }

                            })
                            modal.show()
                        }


                        //Check if item is selected, then prompt edit or uncheck option
                        if (audit.isSelected) {

                            // An audit that is already selected gets a menu to edit it again or
                            // unselect it; an unselected audit opens the audit modal straight
                            // away.
                            val options =
                                arrayOf<String>(AUDIT_OPTION_EDIT, AUDIT_OPTION_UNSELECT)
                            val modal = SabianListModal(context, *options)
                            modal.setEnableSearch(false)
                                .setTitle("Select Option")
                                .setOnListItemSelectedListener { item, _ ->

                                        if(item.getTitle() == AUDIT_OPTION_EDIT)
                                            showAuditModal()

                                        if(item.getTitle() == AUDIT_OPTION_UNSELECT)
                                            onAuditUnChecked(audit, adapter, auditObjectList)

                                }
                                .show()
                        }else{

                            showAuditModal()
                        }

                    }

                })

                // The cell is enabled only when the product lists this SKU's name. A null skuNames
                // gives false, so the cell is disabled.
                val hasItem =   product.skuNames?.contains(sku.name) == true
                audit.setEnabled(hasItem)

                auditObjectList.add(audit)
            }

            //Notify adapter
            adapter.notifyDataSetChanged()
            rclAudits.adapter   =   adapter

            vgContainer.addView(view)

        }

    }



    /**
     * The rows read this list for their initial selection only during init, so calling this
     * afterwards changes only the selection changes that follow.
     */
    open fun setSelectedAuditList(selectedAuditList: ArrayList<SabianProductAuditSummary>):   SabianAuditSummaryProductsLoader {

        this.selectedAuditList  =   selectedAuditList
        return this
    }

    open fun setOnAuditItemSelectedListener(onAuditItemSelectedListener: SabianProductAudit.OnAuditItemSelectedListener?):   SabianAuditSummaryProductsLoader {

        this.onAuditItemSelectedListener  =   onAuditItemSelectedListener
        return this
    }

    /**
     * Toggles membership: an audit already in the list is removed and deselected, otherwise it is
     * added and selected. It then writes the audit back to its own index and refreshes only that
     * cell.
     */
    protected open fun onAuditSelected(
        audit:          SabianProductAuditSummary,
        adapter:        SabianAuditProductAdapter,
        auditObjectList:    ArrayList<Any>)   {

        val position   =   auditObjectList.indexOf(audit)
        val exists     =   this.selectedAuditList.contains(audit)

        if(exists){
            selectedAuditList.remove(audit)
            audit.setSelected(false)
        }else{
            selectedAuditList.add(audit)
            audit.setSelected(true)
        }

        // Needs the audit to be in auditObjectList; if indexOf returns -1, the assignment throws.
        auditObjectList[position]   =   audit

        adapter.notifyItemChanged(position)
        SabianUtilities.WriteLog("The audit "+audit.AuditStringID+" is "+audit.isSelected)
    }



    /**
     * Removing before adding leaves one entry for the audit, moves it to the end and puts the
     * just-completed instance in place of any equal one that was stored. For example, re-editing a
     * selected audit keeps the list size unchanged.
     */
    protected open fun onAuditChecked(
        audit:          SabianProductAuditSummary,
        adapter:        SabianAuditProductAdapter,
        auditObjectList:    ArrayList<Any>)   {

        val position   =   auditObjectList.indexOf(audit)

        selectedAuditList.remove(audit)

        selectedAuditList.add(audit)
        audit.setSelected(true)
        // The completed instance is stored at the cell's index, so the adapter binds the updated
        // object.
        auditObjectList[position]   =   audit

        adapter.notifyItemChanged(position)
        SabianUtilities.WriteLog("The audit "+audit.AuditStringID+" is "+audit.isSelected)
    }


    /**
     * Removes the audit from the shared selection, clears its flag and refreshes its cell. If the
     * audit was not in the list, remove does nothing.
     */
    protected open fun onAuditUnChecked(
        audit:          SabianProductAuditSummary,
        adapter:        SabianAuditProductAdapter,
        auditObjectList:    ArrayList<Any>)   {

        val position   =   auditObjectList.indexOf(audit)

        selectedAuditList.remove(audit)
        audit.setSelected(false)
        auditObjectList[position]   =   audit

        adapter.notifyItemChanged(position)
        SabianUtilities.WriteLog("The audit "+audit.AuditStringID+" is "+audit.isSelected)
    }


}
