/*
 * Shows a confirmation modal for a sale: the ProductSell items are listed through
 * SalesStockListAdapter, their units and final prices are summed, and the paid amount and change
 * are shown next to a table of payment types. Assigning a SalesConfirmPayload to confirmed copies
 * its payment types, paid total and pay-on-delivery flag into fields that initStockList and
 * loadPaymentTypes read, so those views reflect it only if it is set before they run. Date and
 * time pickers fill deliveryDate and deliveryTime, which getDeliveryDate merges into one DateTime,
 * and the signature pad keeps the latest customer bitmap.
 */
package com.nortatra.uwanjaniE.modules.sales.modals

import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Joiner
import com.mohan.ribbonview.RibbonView
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedEditText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.extensions.toArrayList
import com.dorbevan.extensions.toPricePlainString
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.table.holders.HolderTableColumnHeader
import com.nortatra.uwanjani.adapters.table.holders.HolderTableRowText
import com.nortatra.uwanjani.adapters.table.models.TableColumn
import com.nortatra.uwanjani.adapters.table.models.TableColumnHeader
import com.nortatra.uwanjani.adapters.table.models.TableRowText
import com.nortatra.uwanjani.controls.SabianSignaturePad
import com.nortatra.uwanjaniE.adapters.stock.StockListAdapter
import com.nortatra.uwanjaniE.modals.StoreConfirmStockModal
import com.nortatra.uwanjaniE.modules.sales.adapters.sales.SalesStockListAdapter
import com.nortatra.uwanjaniE.modules.sales.structures.SalesConfirmPayload
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.ProductSell
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

import java.util.Calendar

class SalesConfirmStockModal(c: Activity, list: List<ProductSell>) : StoreConfirmStockModal<ProductSell>(c, list) {
    var paymentTypes = arrayListOf<ProductPaymentType>()
    var activity: Activity? = c

    /**
     * Totals are added to by initStockList for each sold item rather than assigned once.
     */
    var totalUnits = 0
    var totalCost = 0.0
    var totalPaid = 0.0

    var deliveryDate: String? = null
    var deliveryTime: String? = null

    var isPayOnDelivery: Boolean = false

    /**
     * Paid total minus cost, so it is negative when the customer underpays: paid 500.0 against
     * cost 650.0 gives -150.0.
     */
    var change:Double = 0.0

    var customerSignature:Bitmap? = null

    /**
     * Each entry holds a color resource id, not a color value; displayRibbon resolves it against
     * the ribbon's context.
     */
    enum class RibbonType(var color: Int) {
        SUCCESS(com.dorbevan.R.color.sabian_success_color),
        DANGER(com.dorbevan.R.color.sabian_danger_color),
        WARNING(com.dorbevan.R.color.sabian_warning_color)
    }

    /**
     * Text and fill color are applied even when the ribbon is hidden, so a later display call only
     * needs to flip visibility if the text is unchanged.
     */
    fun displayRibbon(display:Boolean, text:String = "", type: RibbonType = RibbonType.SUCCESS) {
        val ribbonView = findViewById<RibbonView>(R.id.sct_SalesReceiveItemsRibbonPaid)

        ribbonView.visibility = if(display) View.VISIBLE else View.GONE
        ribbonView.setText(text)
        ribbonView.setRibbonFillColor(ContextCompat.getColor(ribbonView.context, type.color))
    }

    /**
     * The setter copies the payload's payment types, paid total and pay-on-delivery flag into this
     * modal's fields before storing the payload itself.
     */
    var confirmed:SalesConfirmPayload = SalesConfirmPayload()
        set(value) {
            paymentTypes = value.selectedPaymentTypes.toArrayList()
            totalPaid = value.totalPaid
            isPayOnDelivery = value.isPayOnDelivery
            field = value
        }

    /**
     * Requires stockList to be non-null when called, otherwise the !! throws.
     */
    override fun getAdapter(): StockListAdapter = SalesStockListAdapter(stockList!!)

    /**
     * True when either a delivery date or a delivery time has been picked, even if the other is
     * still empty.
     */
    fun hasLaterDelivery():Boolean {
        return !SabianUtilities.IsStringEmpty(deliveryDate) ||
                !SabianUtilities.IsStringEmpty(deliveryTime)
    }

    // Joins the chosen date and time as "<date>T<time>" and parses it
    fun getDeliveryDate(): DateTime? {
        // Turns "p.m." into "PM" and strips spaces, so "<date>T02:30 p.m." becomes "<date>T02:30PM",
        // read as 14:30. Times from the picker are already "HH:mm" in 24-hour form.
        val reference = listOf(deliveryDate ?: "", deliveryTime?.replace("p.m.","PM")?.replace(" ","") ?: "")
        // A missing part becomes an empty string, so only a date yields "<date>T" with nothing
        // after the separator.
        val date = Joiner.on("T").join(reference)
        var dateTime: DateTime? = null
        try {
            // Only strings ending in "PM" use the 12-hour pattern with an English locale;
            // everything else goes to the ISO parser.
            dateTime = if (date.endsWith("PM")) DateTimeFormat.forPattern("yyyy-MM-dd'T'h:mma").withLocale(Locale.ENGLISH).parseDateTime(date)
            else DateTime.parse(date)
        } catch (ex: Exception) {
            // Any parse failure is logged and swallowed, leaving null as the result.
            SabianUtilities.WriteLog("Could not convert date ${ex.message} from $date")
            ex.printStackTrace()
        }

        return dateTime
    }

    override fun initStockList() {
        // The label currency comes from the last item in the list; an item without a sku sets it
        // back to an empty string.
        var currency = ""
        stockList = arrayListOf()
        stock.forEach {
            stockList?.add(it)
            totalUnits += it.quantity
            totalCost += it.finalTotalPrice

            currency = it.sku?.currency ?: ""
        }

        findViewById<SabianCondensedText>(R.id.sct_SalesReceiveItemsTotalCost)
                .setText(totalCost.toPricePlainString(currency))
        findViewById<SabianCondensedText>(R.id.sct_SalesReceiveItemsTotalUnits)
                .setText("$totalUnits")

        findViewById<SabianCondensedText>(R.id.sct_SalesReceiveItemsTotalPaid)
                .setText(totalPaid.toPricePlainString(currency))

        // Example: items costing 200.0 and 450.0 give totalCost 650.0; with totalPaid 700.0 the
        // change shown is 50.0.
        change = totalPaid - totalCost
        findViewById<SabianCondensedText>(R.id.sct_SalesReceiveItemsTotalChange)
                .setText(change.toPricePlainString(currency))

        // With no payment types there is no paid amount or balance to show, so both rows are
        // hidden.
        if(paymentTypes.isEmpty()) {
            findViewById<RelativeLayout>(R.id.rll_SalesReceiveItemsTotalBalance).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rll_SalesReceiveItemsTotalPaid).visibility = View.GONE
        }
    }

    override fun initSignatureItems() {
        super.initSignatureItems()

        // Each onSigning callback replaces customerSignature, so only the most recent bitmap
        // reported by the pad is kept.
        findViewById<SabianSignaturePad>(R.id.ssp_StoreConfirmItemsReceiveSignaturePad).apply {
            setOnSignListener(object:SabianSignaturePad.OnSignatureListener {
                override fun onSigning(signatureView: View, signature: Bitmap?) {
                    customerSignature = signature
                }

            })
        }

    }

    /**
     * Base elements are set up first, then the payment table and the two delivery pickers.
     */
    override fun initElements() {
        super.initElements()
        loadPaymentTypes()
        initDateSelectors()
    }

    override fun submit() {
        super.submit()
        // Remarks are read from the edit text after the base submit logic has run.
        remarks = findViewById<SabianCondensedEditText>(R.id.sbt_SalesReceiveItemsRemarks).text.toString()
    }

    private fun loadPaymentTypes() {
        // The whole container around the table is hidden when there are no payment types, not just
        // the list.
        if(paymentTypes.isEmpty()) {
            (findViewById<RecyclerView>(R.id.rcl_SalesReceiveItemsFinalPaymentTypes).parent as ViewGroup).visibility = View.GONE
        }

        // Content is a flat list laid out in a two-span grid, so each pair of entries forms one
        // row: two payment types give six entries, a header row plus two amount and title rows.
        val content = arrayListOf<Any>()
        content.add(TableColumnHeader("Amount Paid", TableAdapter.ITEM_TABLE_HEADER))
        content.add(TableColumnHeader("Type Sale/Payment", TableAdapter.ITEM_TABLE_ROW))
        paymentTypes.forEach {
            content.add(TableRowText("${it.amount}"))
            content.add(TableRowText(it.title))
        }

        val adapter = TableAdapter(content)

        findViewById<RecyclerView>(R.id.rcl_SalesReceiveItemsFinalPaymentTypes).apply {
            layoutManager = GridLayoutManager(this@SalesConfirmStockModal.context, 2)
            this.adapter = adapter
        }
    }

    private fun initDateSelectors() {
        findViewById<SabianButtonText>(R.id.sbt_SalesReceiveItemsDeliveryDate).apply {
            setOnClickListener {
                // The calendar starts at today's midnight, and minDate then stops the picker from
                // offering past days.
                val currTime = Calendar.getInstance()
                currTime.time = LocalDate.now().toDate()

                DatePickerDialog().apply {
                    minDate = currTime
                    initialize(
                            { view, year, monthOfYear, dayOfMonth ->
                                currTime[Calendar.YEAR] = year
                                // The picker's month is zero-based like Calendar.MONTH;
                                // LocalDate.fromCalendarFields turns it into the usual one-based
                                // month.
                                currTime[Calendar.MONTH] = monthOfYear
                                currTime[Calendar.DATE] = dayOfMonth

                                val date = LocalDate.fromCalendarFields(currTime)
                                text = date.toString()
                                // The button text and the stored value are both the ISO form
                                // "yyyy-MM-dd" that getDeliveryDate expects before the "T".
                                deliveryDate = date.toString()
                            },

                            currTime[Calendar.YEAR],
                            currTime[Calendar.MONTH],
                            currTime[Calendar.DATE])
                }.show((this@SalesConfirmStockModal.activity as FragmentActivity).supportFragmentManager, DateTime.now().toString())
            }
        }

        findViewById<SabianButtonText>(R.id.sbt_SalesReceiveItemsDeliveryTime).apply {
            setOnClickListener {
                val currTime = Calendar.getInstance()
                // The calendar is set to today's midnight, so the time picker opens at 00:00:00.
                currTime.time = LocalDate.now().toDate()

                TimePickerDialog().apply {
                    title = "Select Time"
                    initialize(
                            { view, hourOfDay, minute, second ->
                                currTime[Calendar.HOUR_OF_DAY] = hourOfDay
                                currTime[Calendar.MINUTE] = minute
                                currTime[Calendar.SECOND] = second

                                val date = LocalDateTime.fromCalendarFields(currTime)
                                text = date.toString("HH:mm")
                                // The time is stored in 24-hour "HH:mm" form whatever mode the
                                // picker used, so 2:30 PM becomes "14:30" and getDeliveryDate
                                // takes the ISO branch.
                                deliveryTime = date.toString("HH:mm")
                            }, currTime[Calendar.HOUR_OF_DAY], currTime[Calendar.MINUTE], currTime[Calendar.SECOND], false)
                }.apply {
                    // The dialog is tagged with the current timestamp, and the cast requires the
                    // hosting activity to be a FragmentActivity.
                    show((this@SalesConfirmStockModal.activity as FragmentActivity).supportFragmentManager, DateTime.now().toString())
                }
            }
        }
    }

    /**
     * Renders a mixed list of header and text cells, choosing a view type for each entry from its
     * class.
     */
    private class TableAdapter(private var content:ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        companion object {
            const val ITEM_TABLE_HEADER = 101
            const val ITEM_TABLE_ROW = 102
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var viewHolder: RecyclerView.ViewHolder? = null

            val context = parent.context
            val inflater = LayoutInflater.from(context)

            when(viewType) {
                ITEM_TABLE_HEADER -> {
                    val contactView:View = inflater.inflate(R.layout.holder_table_column_header_item, parent, false)
                    viewHolder = HolderTableColumnHeader(contactView)
                }
                ITEM_TABLE_ROW -> {
                    val contactView:View = inflater.inflate(R.layout.holder_table_row_text_item, parent, false)
                    viewHolder = HolderTableRowText(contactView)
                }
            }

            // A view type other than the two constants leaves viewHolder null, so the !! throws.
            return viewHolder!!
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Binding uses the holder's own view type to pick the cast, which matches how
            // onCreateViewHolder built it.
            when(holder.itemViewType) {
                ITEM_TABLE_HEADER -> {
                    bindTableColumn(holder as HolderTableColumnHeader, position)
                }
                ITEM_TABLE_ROW -> {
                    bindTableRow(holder as HolderTableRowText, position)
                }
            }

        }

        private fun bindTableRow(holder: HolderTableRowText, position: Int) {
            holder.loadItem(content[position] as TableRowText)
        }

        private fun bindTableColumn(holder: HolderTableColumnHeader, position: Int) {
            holder.loadItem(content[position] as TableColumnHeader)
        }

        override fun getItemCount(): Int = content.size

        override fun getItemViewType(position: Int): Int {
            return when {
                // TableRowText is tested before TableColumn, so an entry matching both is drawn as
                // a row; anything else falls back to the base view type.
                content[position] is TableRowText -> ITEM_TABLE_ROW
                content[position] is TableColumn -> ITEM_TABLE_HEADER
                else -> return super.getItemViewType(position)
            }
        }
    }

    /**
     * Layout inflated for the modal, holding every view id looked up above.
     */
    override fun getModalLayout(): Int = R.layout.ent_modal_sales_confirm_stock
}
