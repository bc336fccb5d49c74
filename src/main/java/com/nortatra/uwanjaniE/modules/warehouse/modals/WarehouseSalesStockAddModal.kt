/*
 * Builds and shows a dialog that records how much of one product SKU is issued from the warehouse.
 * The constructors only store state: either an existing ProductStockIssue or a new one wrapping
 * the given SKU. show() inflates the layout and wires the expiry date picker, the units-to-items
 * calculation and the sale-type spinner. On Save it validates the issuing units, fills that one
 * issue object and passes it to the callback.
 */
package com.nortatra.uwanjaniE.modules.warehouse.modals

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import com.dorbevan.controls.SabianButtonText
import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.modals.SabianModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.structures.SabianProductSku
import com.nortatra.uwanjaniE.structures.ProductSaleType
import com.nortatra.uwanjaniE.structures.ProductStockIssue
import com.nortatra.uwanjaniE.structures.ProductStockType
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import org.joda.time.DateTime
import org.joda.time.LocalDate

class WarehouseSalesStockAddModal {
    private var modal: SabianModal? = null
    /**
     * Set only by the spinner's selection listener. It stays null until a selection event fires
     * and is copied into the issue on Save.
     */
    private var saleType: ProductSaleType? = null;
    private lateinit var context: SabianActivity
    private lateinit var issue: ProductStockIssue
    private lateinit var sku: SabianProductSku
    /**
     * Receives the same issue instance that was passed in or created here, after Save has filled
     * its fields.
     */
    private lateinit var onAddAction: (ProductStockIssue) -> Unit
    private lateinit var stockTypes: List<ProductStockType>
    private lateinit var saleTypes: List<ProductSaleType>
    private lateinit var view: View

    /**
     * Reuses the given issue; init takes the SKU from issue.sku, so that must already be set.
     */
    constructor(
        context: SabianActivity,
        issue: ProductStockIssue,
        onAddAction: (ProductStockIssue) -> Unit,
        stockTypes: List<ProductStockType> = ArrayList<ProductStockType>(),
        saleTypes: List<ProductSaleType> = ArrayList<ProductSaleType>()
    ) {
        init(context, issue, onAddAction, stockTypes, saleTypes)
    }

    constructor(
        context: SabianActivity,
        sku: SabianProductSku,
        onAddAction: (ProductStockIssue) -> Unit,
        stockTypes: List<ProductStockType> = ArrayList(),
        saleTypes: List<ProductSaleType> = ArrayList()
    ) {
        // A fresh issue is created so the SKU-based path shares init with the issue-based one.
        val issue =
            ProductStockIssue();
        issue.sku = sku;
        init(context, issue, onAddAction, stockTypes, saleTypes)
    }

    /**
     * Only stores arguments and does no view work, so the lateinit view stays uninitialised until
     * show() calls initView.
     */
    private fun init(
        context: SabianActivity,
        issue: ProductStockIssue,
        onAddAction: (ProductStockIssue) -> Unit,
        stockTypes: List<ProductStockType> = ArrayList(),
        saleTypes: List<ProductSaleType> = ArrayList()
    ) {
        this.context = context
        this.issue = issue
        this.sku = issue.sku
        this.onAddAction = onAddAction
        this.stockTypes = stockTypes
        this.saleTypes = saleTypes
    }

    private fun initView() {
        view = LayoutInflater.from(context)
            .inflate(R.layout.ent_warehouse_modal_issue_stock, null)
        val stockProductName = view.findViewById<SabianCondensedText>(R.id.sct_SalesModalIssueStockProductName)
        // The product-name field shows the product's category name, and the flavour field below
        // shows the product description.
        stockProductName.text = sku.product?.category?.name;

        val stockProductFlavour =
            view.findViewById<SabianCondensedText>(R.id.sct_SalesModalIssueStockProductFlavour)
        stockProductFlavour.text = sku.product?.description;

        val stockProductSKU = view.findViewById<SabianCondensedText>(R.id.sct_SalesModalIssueStockProductSKU)
        stockProductSKU.text = sku.name;


        val stockProductExpiry = view.findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockProductExpiry)
        stockProductExpiry.setOnClickListener {
            // The calendar starts at today. The picker overwrites only year, month and day, then
            // the button text is set through LocalDate in yyyy-MM-dd form.
            val expiryTimeCalendar: Calendar = Calendar.getInstance()
            expiryTimeCalendar.setTime(LocalDate.now().toDate())
            val now = Calendar.getInstance()
            val datePickerDialog = DatePickerDialog()
            // monthOfYear is zero-based like Calendar.MONTH, so it is passed to set unchanged. The
            // picker opens on today's date.
            datePickerDialog.initialize(
                { view, year, monthOfYear, dayOfMonth ->
                    expiryTimeCalendar.set(Calendar.YEAR, year)
                    expiryTimeCalendar.set(Calendar.MONTH, monthOfYear)
                    expiryTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    stockProductExpiry.text = LocalDate.fromDateFields(expiryTimeCalendar.time).toString()

                },
                now[Calendar.YEAR],
                now[Calendar.MONTH],
                now[Calendar.DAY_OF_MONTH]
            )
            // The fragment tag is the current timestamp string.
            datePickerDialog.show(context.supportFragmentManager, DateTime.now().toString())
        }
        view.findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockIssuingUnits).editText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Receiving items are max(receivingUnits, 1) times the typed units. For example,
                // receivingUnits 12 and input 3 give 36, and receivingUnits 0 with input 3 gives
                // 3. Empty or non-numeric input falls back to 0.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    var units: Number
                    try {
                        units = Math.max(sku.receivingUnits, 1) * (s.toString().toInt())
                    } catch (e: Exception) {
                        units = 0L;
                    }
                    view.findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockReceivingItems)
                        .text = units.toString();

                }

                override fun afterTextChanged(s: Editable?) {
                }

            });
        // This disabled field shows the items per unit and is read back as an Int on Save.
        view.findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockIssuingItems).let {
            it.isEnabled = false;
            it.text = Math.max(sku.receivingUnits, 1).toString()
        }
        view.findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockReceivingItems).let {
            it.isEnabled = false;
        }
        initSaleTypes();

    }

    private fun initSaleTypes() {
        SabianUtilities.WriteLog("Found " + saleTypes.size + " sale type items")
        val spinnerItems = ArrayList<SpinnerItem>();

        // Each entry uses the type ID as its int id, the name as its label and the whole type as
        // its value, so onItemSelected can cast it back.
        saleTypes.forEach { type ->
            spinnerItems.add(SpinnerItem(type.ID.toInt(), type.name, type))
        }

        val adapter = SpinnerItemsAdapter(context, -1, spinnerItems)

        view.findViewById<Spinner>(R.id.spn_SalesModalIssueStockType).let { spinner ->

            spinner.adapter = adapter;

            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, position: Int, id: Long
                ) {
                    // The position indexes spinnerItems directly because the adapter was built
                    // from the same list in the same order.
                    this@WarehouseSalesStockAddModal.saleType = spinnerItems.get(position).value as ProductSaleType
                }
            }
        }
    }

    /**
     * Any earlier dialog is dismissed and dropped before initView replaces the view field, so the
     * Save handler reads the fields of the new layout.
     */
    fun show() {
        if (modal != null) {
            if (modal!!.isShowing) {
                modal?.dismiss()

            }
            modal = null
        }
        initView()
        modal = SabianModal(context);
        modal?.setTitle("Issue Item")
        modal?.setOkayButtonText("Save")?.setCancelButtonText("Cancel")
        modal?.setView(view)
        modal?.setOnOkayClickListener {

            // The field values are read when Save is clicked, not when the dialog opens.
            val issuingUnits =
                view
                    .findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockIssuingUnits).text

            val issuingItems =
                view
                    .findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockIssuingItems).text

            val expiry = view.findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockProductExpiry).text;
            val productionBatchNumber =
                view.findViewById<SabianButtonText>(R.id.sbt_SalesModalIssueStockProductBatchNumber).text;

            // Emptiness and whole-number format are checked here; the value is parsed as an Int below.
            if (SabianUtilities.IsStringEmpty(issuingUnits)) {
                SabianUtilities.DisplayMessage(context, "No issuing units provided");
                return@setOnOkayClickListener;
            }
            // This check ensures the toInt call below cannot throw for the issuing units.
            if (issuingUnits.toIntOrNull() == null) {
                SabianUtilities.DisplayMessage(context, "Issuing units must be a whole number");
                return@setOnOkayClickListener;
            }

            // The issue is filled before the greater-than-zero check. A value such as 0 or -2
            // therefore stays on the issue object while the dialog remains open.
            issue.product = sku.product;
            issue.sku = sku;
            issue.issuingUnits =
                issuingUnits.toInt();
            // This holds the text set in initView, which is max(receivingUnits, 1).
            issue.issuingItems =
                issuingItems.toInt();
            issue.expiryDate = expiry;
            // The production date is always today rather than a value the user enters.
            issue.productionDate = LocalDate.now().toString();
            issue.batchNumber =
                productionBatchNumber;
            issue.saleType = saleType

            if (issue.issuingUnits <= 0) {
                SabianUtilities.DisplayMessage(context, "Issuing units must be greater than 0");
                return@setOnOkayClickListener;
            }

            // The callback runs before the dialog is dismissed and gets the same mutable issue
            // held by this class.
            this.onAddAction(issue);
            modal?.dismiss();

        }
        modal?.show();
    }
}
