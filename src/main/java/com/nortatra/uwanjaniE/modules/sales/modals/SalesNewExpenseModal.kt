/*
 * Shows an expense form whose three pickers each open a list modal and store the chosen object in
 * a field. submit reads the amount and explanation, checks that a category and a positive amount
 * are given, and builds a SalesExpense from the stored picks. Only the category is required;
 * payment type and warehouse pass on as null when not picked.
 */
package com.nortatra.uwanjaniE.modules.sales.modals

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjaniE.helpers.features.defaultFeatures.userterms.getTermFor
import com.nortatra.uwanjaniE.modules.sales.structures.SalesExpense
import com.nortatra.uwanjaniE.structures.ProductPaymentType
import com.nortatra.uwanjaniE.structures.WareHouse
import com.nortatra.uwanjaniE.structures.expenses.ProductExpenseCategory
import org.joda.time.LocalDateTime

/**
 * Form for one expense: its category, amount, how it was paid, the warehouse it was spent for
 * (optional) and an explanation. A complete expense goes to onSubmitAction and the form closes.
 */
class SalesNewExpenseModal(
    private val activity: SabianActivity,
    private val warehouses: List<WareHouse>,
    private val categories: List<ProductExpenseCategory>,
    private val paymentTypes: List<ProductPaymentType>,
    private val onSubmitAction: (SalesExpense) -> Unit
) : Dialog(activity, R.style.UwanjaniAddReportModalStyle) {

    /**
     * Each stays null until picked from its list; no pick can be cleared once made.
     */
    private var category: ProductExpenseCategory? = null
    private var paymentType: ProductPaymentType? = null
    private var warehouse: WareHouse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Requested before any content is set, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_sales_modal_new_expense)

        val warehouseTitle = getTermFor(activity, "Warehouse")
        // Each Triple is (ID, shown label, object); the object is what the pick handler stores.
        select(R.id.sbt_SalesModalExpenseSelectCategory, "Select Category", categories.map { Triple(it.ID, it.name, it) }) { category = it }
        select(R.id.sbt_SalesModalExpenseSelectPaymentType, "Select Payment Type", paymentTypes.map { Triple(it.ID, it.title, it) }) { paymentType = it }
        select(R.id.sbt_SalesModalExpenseSelectWarehouse, "Select $warehouseTitle (Optional)", warehouses.map { Triple(it.ID, it.name, it) }) { warehouse = it }

        findViewById<TextView>(R.id.btn_SalesModalExpenseSubmit).setOnClickListener { submit() }
    }

    /**
     * The title doubles as the button hint. On tap a fresh list modal is built from items; a pick
     * stores the chosen object through onSelect and shows its label on the button.
     */
    private fun <T> select(buttonID: Int, title: String, items: List<Triple<Long, String?, T>>, onSelect: (T) -> Unit) {
        val button = findViewById<TextView>(buttonID)
        button.hint = title
        button.setOnClickListener {
            val modal = SabianListModal(activity).setTitle(title)
            // A null label is listed as an empty string.
            items.forEach { modal.addListItem(SabianListModal.ListItem(it.first, it.second ?: "").setValue(it.third)) }
            modal.setOnListItemSelectedListener { item, _ ->
                @Suppress("UNCHECKED_CAST")
                onSelect(item.value as T)
                // Finds the label by comparing the picked value with each item's object, so the
                // first equal item supplies the text.
                button.text = items.firstOrNull { it.third == item.value }?.second ?: ""
            }
            modal.show()
        }
    }

    private fun submit() {
        // Text that is not a number, such as "" or "12a", reads as 0.0 and fails the check below;
        // "150.5" passes.
        val amount = findViewById<EditText>(R.id.edt_SalesModalExpenseAmount).text.toString().toDoubleOrNull() ?: 0.0
        if (category == null || amount <= 0.0) {
            SabianUtilities.DisplayMessage(activity, "Select a category and enter an amount")
            return
        }
        // The expense is stamped with the current local date and time, as a Joda LocalDateTime
        // string.
        val expense = SalesExpense()
            .setCategory(category)
            .setAmount(amount)
            .setPaymentType(paymentType)
            .setWareHouse(warehouse)
            .setExplanation(findViewById<EditText>(R.id.edt_SalesModalExpenseExplanation).text.toString())
            .setDateCreated(LocalDateTime.now().toString())
        onSubmitAction(expense)
        // Closes only after the action has taken the expense.
        dismiss()
    }
}
