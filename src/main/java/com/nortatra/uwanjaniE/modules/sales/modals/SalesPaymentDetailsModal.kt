/*
 * Shows a full-screen dialog for settling a sale. It totals the given sales, lets the user build
 * payment rows, each with a type and an amount, and can defer payment to delivery. Before show(),
 * the caller fills in sales, paymentTypes, any preset selectedPaymentTypes and the delivery flags;
 * onCreate then inflates the layout and builds the summary, the rows and the delivery chooser, in
 * that order. Two lists are kept in step: items holds the rows on screen, and selectedPaymentTypes
 * holds the types actually chosen, updated through the row callbacks. submit checks the recorded
 * amounts against the sales total and then passes the modal to onConfirmAction.
 */
package com.nortatra.uwanjaniE.modules.sales.modals

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.beardedhen.androidbootstrap.BootstrapButton
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.controls.recyclerview.SabianFlexibleScrollLayoutManager
import com.dorbevan.extensions.removeAllBy
import com.dorbevan.extensions.toArrayList
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.utilities.SabianUtilities
import com.dorbevan.utilities.SabianUtilities.DisplayMessage
import com.dorbevan.utilities.SabianUtilities.WriteLog
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjaniE.modules.warehouse.adapters.payments.PaymentTypeAdapter
import com.nortatra.uwanjaniE.modules.warehouse.adapters.payments.PaymentTypeItem
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.ProductSell
import kotlin.math.min

/**
 * Acts as the edit listener of every row it creates, so each row's type choice, amount edit and
 * removal comes back into the two lists kept here.
 */
class SalesPaymentDetailsModal(c: Context) : Dialog(c, R.style.UwanjaniAddReportModalStyle), PaymentTypeItem.OnPaymentTypeEditListener {

    /**
     * Assigned in initElements; show() animates it, which works because super.show() runs onCreate
     * first.
     */
    private lateinit var vgBodyContainer: ViewGroup

    /**
     * Only matters when enablePayOnDelivery is true; when false, the delivery chooser offers just
     * "Now".
     */
    var showPaymentOnDeliveryOption = true

    /**
     * When false, the delivery chooser is hidden and the payment rows are always shown.
     */
    var enablePayOnDelivery = false
    /**
     * Set by the caller to pick the chooser's starting entry, updated on each spinner selection,
     * and read by submit to skip the amount checks.
     */
    var isPayOnDelivery = false





    var adapter: PaymentTypeAdapter? = null
    /**
     * The on-screen rows, which can include placeholder rows whose types were never recorded in
     * selectedPaymentTypes.
     */
    var items = ArrayList<PaymentTypeItem>()

    /**
     * Invoked by submit only after its checks pass; submit never dismisses the dialog itself.
     */
    var onConfirmAction : ((SalesPaymentDetailsModal)->Unit)? = null

    var sales = ArrayList<ProductSell>()
    /**
     * Must be assigned before show(), because every new row copies it as its list of choices in
     * setDefaultItemSettings.
     */
    lateinit var paymentTypes: List<ProductPaymentType>
    /**
     * The chosen payment types; any present when the dialog is created each become a row.
     */
    var selectedPaymentTypes = arrayListOf<ProductPaymentType>()

    var totalItems : Int = 0
    var totalPrice : Double = 0.0
    var totalPaid : Double = 0.0

     override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before setContentView, because a window feature cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // An empty list is swapped for a fresh one, so later choices go into a list the caller
        // does not hold; read selectedPaymentTypes from the modal itself in onConfirmAction.
        if(selectedPaymentTypes.isNullOrEmpty()){
            selectedPaymentTypes = arrayListOf()
        }

        // The layout must be inflated before initElements, since every step there looks views up
        // by ID.
        setContentView(com.nortatra.uwanjani.R.layout.ent_warehouse_modal_order_payment_details)
        initElements()
    }

    private fun initElements() {

        vgBodyContainer = findViewById<RelativeLayout>(com.nortatra.uwanjani.R.id.rll_ModalContainer)

        val addBtn = this.findViewById<ImageView>(com.nortatra.uwanjani.R.id.img_EntOrderPaymentDetailsPaymentTypesAdd)
        val icon = VectorDrawableCompat.create(
                addBtn.context.resources,
                com.nortatra.uwanjani.R.drawable.vc_add_24dp,
                null
        )

        addBtn.setColorFilter(ContextCompat.getColor(addBtn.context, com.nortatra.uwanjani.R.color.uwanjani_theme_color))
        addBtn.setImageDrawable(icon)

        findViewById<LinearLayout>(R.id.ll_EntOrderPaymentDetailsPaymentTypesAdd)
            .setOnClickListener {
                // Unselected rows get non-positive placeholder IDs
                val nextId = min(items.size * -1L,-1)
                // A forced add appends a row without touching selectedPaymentTypes; the type is
                // recorded only once the user picks one.
                addPaymentType(
                    item = ProductPaymentType().setTitle("Select").setID(nextId + 1),
                    updateList = true,
                    isForceAdd = true
                )
            }

        findViewById<BootstrapButton>(R.id.btn_EntOrderPaymentDetailsPaymentProceed)
            .setOnClickListener {
                submit()
            }

        findViewById<BootstrapButton>(R.id.btn_EntOrderPaymentDetailsPaymentCancel)
            .setOnClickListener {
                dismiss()
            }

        // initPaymentTypesList must run before initPaymentDelivery, because the spinner listener
        // notifies the adapter that initPaymentTypesList creates.
        initSalesSummary()
        initPaymentTypesList()
        initPaymentDelivery()
    }

    private fun initSalesSummary() {
         // Summed over every sale line, e.g. quantities 2 and 3 give 5 items; submit recomputes
         // the price total the same way.
         totalItems = sales.sumBy { it.quantity }
        totalPrice = sales.sumByDouble { it.getFinalTotalPrice() }

        findViewById<SabianCondensedText>(R.id.sct_EntOrderPaymentDetailsTotalItems)
            .text = totalItems.toString()

        findViewById<SabianCondensedText>(R.id.sct_EntOrderPaymentDetailsTotalPrice)
            .text = totalPrice.toPricePlainString()
    }

    private fun initPaymentDelivery(){

        if(enablePayOnDelivery.not()){
            findViewById<LinearLayout>(R.id.sct_EntOrderPaymentDetailsPaymentTypesDeliveryContainer)
                .visibility = View.GONE

            findViewById<LinearLayout>(R.id.ll_EntOrderPaymentDetailsPaymentTypesContainer)
                .visibility = View.VISIBLE

            // Returns before the spinner is set up, so isPayOnDelivery keeps whatever value the
            // caller gave it.
            return
        }

        val valuesList = arrayListOf<SpinnerItem>().apply {
            this.add(SpinnerItem(101, "Now", false))
            if(showPaymentOnDeliveryOption) {
                this.add(SpinnerItem(102, "On Delivery", true))
            }
        }

        val adapter = SpinnerItemsAdapter(context, valuesList)

        findViewById<Spinner>(R.id.spn_EntOrderPaymentDetailsPaymentTypesDelivery)
            .apply {
                this.adapter = adapter
                // Starts on the entry matching the caller's isPayOnDelivery, so the first
                // selection event keeps it; with no matching entry it starts on "Now".
                setSelection(valuesList.indexOfFirst { it.value == isPayOnDelivery }.coerceAtLeast(0))

                onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
                    override fun onNothingSelected(parent: AdapterView<*>?) {}

                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        val selectedVal = valuesList[position].value as Boolean
                        isPayOnDelivery = selectedVal

                        // Choosing "On Delivery" discards every recorded payment and row. If only
                        // placeholder rows exist, the rows stay but the container is hidden.
                        if(isPayOnDelivery && selectedPaymentTypes.isNotEmpty()){
                            selectedPaymentTypes.clear()
                            items.clear()
                            this@SalesPaymentDetailsModal.adapter?.notifyDataSetChanged()
                        }

                        this@SalesPaymentDetailsModal.findViewById<LinearLayout>(R.id.ll_EntOrderPaymentDetailsPaymentTypesContainer)
                            .visibility = when {
                            isPayOnDelivery -> View.GONE
                            else -> View.VISIBLE
                        }
                    }
                }
            }
    }

    private fun initPaymentTypesList(){
        // The adapter is built from items and is told of each later change to items through the
        // notify calls.
        adapter = PaymentTypeAdapter(items)
        findViewById<RecyclerView>(R.id.rcl_EntOrderPaymentDetailsPaymentTypes)
            .apply {
                this.addItemDecoration(
                    SabianRecyclerMarginTopDecorator(
                        this.context.resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
                    )
                )
                this.addItemDecoration(
                    DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL).apply {
                        this.setDrawable(resources.getDrawable(R.drawable.drawer_list_divider))
                    }
                )
                this.layoutManager = SabianFlexibleScrollLayoutManager(this.context, RecyclerView.VERTICAL, false)
                    .setCanScrollVertically(false)
                this.adapter = this@SalesPaymentDetailsModal.adapter
            }

        if(selectedPaymentTypes.isNotEmpty()){
            WriteLog("Selected Payment types are ${selectedPaymentTypes.joinToString("::")}")
            selectedPaymentTypes.forEach {
                // Preset types are force-added because the non-forced path would find them already
                // in selectedPaymentTypes and would only update a matching row, and none exists
                // yet.
                addPaymentType(it, true, true)
            }
        }
        else{
            WriteLog("No selected payment types")
            // With no rows yet this is -1, so the placeholder gets ID -2 and amount 0.0.
            val nextId = min(items.size * -1L,-1)
            addPaymentType(ProductPaymentType()
                .setID(nextId +-1)
                .setAmount(0.0)
                .setTitle("Select"), updateList = true, isForceAdd = true)
        }
    }

    private fun addPaymentType(
        item: ProductPaymentType,
        updateList: Boolean = false,
        isForceAdd: Boolean = false
    ){
        // The forced path always creates a row. The other path creates one only when the type is
        // not already recorded and updateList is true.
        if(isForceAdd){
            val data = PaymentTypeItem().apply { this.paymentType = item }

            setDefaultItemSettings(data)

            items.add(data)

            if(updateList) adapter?.notifyItemInserted(items.size-1)

        }
        else{
            editPaymentType(
                item = item,
                addIfNotExists = true,
                updateList = updateList
            )
        }
    }

    /**
     * Returns false only when the type is not recorded and addIfNotExists is false. With
     * updateList false it changes selectedPaymentTypes alone and leaves the rows and adapter
     * untouched.
     */
    private fun editPaymentType(
        item: ProductPaymentType,
        addIfNotExists: Boolean = true,
        updateList: Boolean = false
    ): Boolean{
        val selectedPaymentTypesIndex = selectedPaymentTypes.indexOf(item)
        val listsWasEdited = selectedPaymentTypesIndex > -1

        if(listsWasEdited){
            selectedPaymentTypes[selectedPaymentTypesIndex] = item
            if(updateList.not()) {
                WriteLog("Edited payment item without list update")
                return true
            }
        }
        else{
            if(addIfNotExists.not())
                return false
            else {
                selectedPaymentTypes.add(item)
                if(updateList.not()) return true
            }
        }

        if(listsWasEdited){
            val data = PaymentTypeItem().apply { this.paymentType = item }
            // The matching row is found by wrapping the type in a new PaymentTypeItem, so this
            // depends on how PaymentTypeItem defines equality.
            val itemsIndex = items.indexOf(data)
            if (itemsIndex > -1){
                items[itemsIndex].paymentType = item
                adapter?.notifyItemChanged(itemsIndex)
            }
        }
        else{
            val data = PaymentTypeItem().apply { this.paymentType = item }
            setDefaultItemSettings(data)
            items.add(data)
            adapter?.notifyItemInserted(items.size-1)

        }

        WriteLog("Edited payment item")
        return true
    }

    private fun setDefaultItemSettings(it: PaymentTypeItem) {
        // A row starts with its type's amount, or 0.00 when it has no type, so preset payments
        // show their recorded amounts.
        it.amount = it.paymentType?.amount ?: 0.00
        it.paymentTypes = paymentTypes.toArrayList()
        it.onPaymentTypeEditListener = this
    }

    override fun onPaymentSelect(
        value: ProductPaymentType,
        oldValue: ProductPaymentType?,
        item: PaymentTypeItem
    ) {
        // Placeholder IDs below zero never count as duplicates, so several rows can sit at
        // "Select" at once.
        if(selectedPaymentTypes.contains(value) && value.ID > -1)
        {
            DisplayMessage(context, "The payment type has already been selected")
            return
        }

        item.paymentType = value
        // The row's previous type is removed from the recorded list so that swapping a row's type
        // does not leave both types recorded.
        if(oldValue != null){
            val oldIdx = selectedPaymentTypes.indexOf(oldValue)
            if(oldIdx > -1){
                selectedPaymentTypes.removeAt(oldIdx)
                WriteLog("Removed old value with idx ${oldIdx} and name ${oldValue.title}")
            }
            else{
                WriteLog("No old value with idx ${oldIdx} and name ${oldValue.title}")
            }
        }
        else {
            WriteLog("No old value period")
        }

        // Copies the amount already typed on the row onto the newly chosen type, so changing the
        // type keeps the entered amount.
        item.paymentType?.amount = item.amount

        // Records the choice with updateList false: selectedPaymentTypes changes, but the adapter
        // is not notified.
        editPaymentType(
            item = item.paymentType!!,
            addIfNotExists = true,
            updateList = false
        )

        val idx = items.indexOf(item)

        if(idx > -1){
            items[idx] = item
        }
    }

    override fun onPaymentEditAmount(value: Double, item: PaymentTypeItem) {
        // Amount edits on rows whose type ID is negative (unselected placeholders) are ignored.
        if(item.paymentType!!.ID > -1){
            item.amount = value
            item.paymentType?.amount = item.amount
            // Adds the type to selectedPaymentTypes if it is not there yet; otherwise it replaces
            // the recorded entry, which carries the new amount.
            val status = editPaymentType(
                item = item.paymentType!!,
                addIfNotExists = true,
                updateList = false
            )

            val idx = items.indexOf(item)

            if(idx > -1){
                items[idx] = item
            }

            WriteLog("Edit status $status for ${item.paymentType}")
        }
    }

    override fun onPaymentRemove(value: ProductPaymentType?, item: PaymentTypeItem) {
        // A row with no recorded type gives -1 here, so only the row itself is removed below.
        val itemIdx = selectedPaymentTypes.indexOf(value)
        if(itemIdx > -1){
            selectedPaymentTypes.removeAt(itemIdx)
        }

        val itemInMain = items.indexOf(item)
        if(itemInMain > -1){
            items.removeAt(itemInMain)
            adapter?.notifyItemRemoved(itemInMain)
        }

        WriteLog("Removed select type ${value?.title} and ID ${value?.ID}")
    }

    private fun submit() {
        // Drop placeholder rows that have no real payment type chosen
        selectedPaymentTypes.removeAllBy {
            it.ID <= 0
        }
        // Checked after placeholders are dropped, so rows left at "Select" do not count as
        // payments.
        val hasPaymentTypes = selectedPaymentTypes.isNotEmpty()

        totalPaid = 0.00
        totalPrice = sales.sumByDouble { it.getFinalTotalPrice() }
        val totalPaymentTypes = selectedPaymentTypes.sumByDouble { it.amount }
        totalPaid = totalPaymentTypes

        // Example: with a sales total of 1500, payments of 1000 and 300 (1300) are rejected as too
        // little, while 1000 and 600 pass with totalPaid 1600, since overpaying is not checked.
        if (hasPaymentTypes && isPayOnDelivery.not()) {

            if (totalPaymentTypes <= 0) {
                SabianUtilities.DisplayMessage(
                    context,
                    "No amount has been recorded"
                )
                return
            }

            if (totalPaymentTypes < totalPrice) {
                SabianUtilities.DisplayModal(
                    context, "Amount Less",
                    "The specified amount paid is less than the total sales amount. (Specified Total : $totalPaid, Sales Total " +
                            totalPrice + ")"
                )
                return
            }
        } else if (hasPaymentTypes.not()) {
            totalPaid = totalPrice
        }

         onConfirmAction?.invoke(this)

    }

    override fun show() {
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(window!!.attributes)

        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height = ViewGroup.LayoutParams.MATCH_PARENT

        // The first show() triggers onCreate, so the views, including vgBodyContainer, exist from
        // here on.
        super.show()

        // Clearing these flags lets the window take focus and bring up the soft keyboard for the
        // amount fields.
        window!!.clearFlags(

            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )

        window!!.attributes = wmlp
        // The transparent background lets the layout draw its own backdrop across the full-screen
        // window.
        window!! .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val startAnimation = AnimationUtils.loadAnimation(context, R.anim.modal_popup_show)
        vgBodyContainer.startAnimation(startAnimation)
    }
}
