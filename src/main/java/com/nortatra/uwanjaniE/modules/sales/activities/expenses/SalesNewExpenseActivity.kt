/*
 * Lets the user build a list of expenses and submit them, then hands the created records back to
 * the calling screen as a JSON extra in the result intent. onCreate inflates the layout, wires the
 * proceed button, the add-item row and the list, and subscribes to the view model's LiveData
 * streams before calling init with the intent extras; initEdit runs later, from onViewModelReady.
 * Tapping the add row asks the view model for a payload that opens SalesNewExpenseModal, and the
 * modal's expense goes back through addStock. Content, search and stock-change emissions all feed
 * one adapter that is created on the first content emission, while the data stream drives the
 * submit states.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.expenses

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.controls.SabianButtonFloat
import com.dorbevan.controls.SabianRecyclerMarginTopDecorator
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.extensions.toJson
import com.nortatra.uwanjani.liveData.StateData.DataStatus.CREATED
import com.nortatra.uwanjani.liveData.StateData.DataStatus.CREATING
import com.nortatra.uwanjani.liveData.StateData.DataStatus.ERROR
import com.nortatra.uwanjani.liveData.StateData.DataStatus.SUCCESS
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.expenses.SalesExpenseAdapter
import com.nortatra.uwanjaniE.modules.sales.modals.SalesNewExpenseModal
import com.nortatra.uwanjaniE.modules.sales.structures.deposit.SalesExpenseNewPayload
import com.nortatra.uwanjaniE.modules.sales.viewModels.expenses.SalesExpensesViewModel

class SalesNewExpenseActivity : SalesActivity() {

    companion object {

        /**
         * Request code paired with this screen; the constant below is the result extra's key.
         */
        const val NEW_EXPENSE_REQUEST_CODE = 1098

        /**
         * Key of the extra that the CREATED branch fills with the filtered expenses serialized by
         * toJson.
         */
        const val NEW_EXPENSE_RESULT_CODE = "newExpense"
    }

    private var adapter: SalesExpenseAdapter? = null

    /**
     * The view model is built through sabianViewModels with a factory lambda that passes the
     * application.
     */
    private val viewModel: SalesExpensesViewModel by sabianViewModels {
        SalesExpensesViewModel(application)
    }

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)

        setContentView(R.layout.ent_activity_sales_new_expense)

        initMenu()

        initElements()

        initViewModel()

        // Init gets the launching intent's extras and runs only after every observer below is
        // attached.
        viewModel.init(intent.extras)
    }

    /**
     * Answers false to the base class's bottom-menu hook for this screen.
     */
    override fun initBottomMenu() = false

    override fun initMenu() {
        super.initMenu()

        // The !! throws if no action bar is present after super.initMenu.
        supportActionBar!!.title = "New Expenses"
    }

    override fun onViewModelReady() {
        super.onViewModelReady()

        viewModel.initEdit()
    }

    private fun initElements() {
        // Assigns the base class's mainContainer field to this screen's root container.
        mainContainer = findViewById(R.id.ll_SalesExpenseContainer)

        /**
         * sbl_SalesExpenseItemsProceed.
         * floating button for proceeding
         */
        val sbl = findViewById<SabianButtonFloat>(R.id.sbl_SalesExpenseItemsProceed).apply {
            setImageVector(R.drawable.vc_check_24dp, R.color.uwanjani_white_color)

            setOnClickListener {
                submit()
            }
        }

        /***
         * rll_SalesExpenseNewItem
         * new stock item layout.
         */
        findViewById<RelativeLayout>(R.id.rll_SalesExpenseNewItem).apply {
            setOnClickListener {
                viewModel.addNewExpense()
            }
        }

        /***
         * rcl_SalesExpenseItems
         */
        findViewById<RecyclerView>(R.id.rcl_SalesExpenseItems).apply {
            // A vertical list that is not reversed, with a top margin taken from
            // ent_stock_item_margin added to each item by the decorator.
            val manager = LinearLayoutManager(this@SalesNewExpenseActivity, RecyclerView.VERTICAL, false)
            val margin = SabianRecyclerMarginTopDecorator(
                    resources.getDimensionPixelSize(R.dimen.ent_stock_item_margin)
            )

            this.layoutManager = manager
            this.addItemDecoration(margin)
        }
    }

    private fun initViewModel() {
        /* data observer */
        viewModel.getData().observe(this) { state ->
            val response = state.response

            // The proceed button is disabled while sending, so repeated taps cannot start a second
            // post until CREATED or ERROR enables it again.
            when (state.status) {
                CREATING -> {
                    /* disable button */
                    findViewById<SabianButtonFloat>(R.id.sbl_SalesExpenseItemsProceed).isEnabled = false

                    /* display loading message */
                    SabianUtilities.showLoadingDialog(this, "Sending", "Please wait")
                }

                // response and its data must both be non-null here, or the !! throws before a
                // result is set.
                CREATED -> {
                    /* enable button */
                    findViewById<SabianButtonFloat>(R.id.sbl_SalesExpenseItemsProceed).isEnabled = true

                    /* hide loading status */
                    SabianUtilities.hideLoadingDialog()

                    /* notify user */
                    SabianUtilities.DisplayMessage(this, "Expense has been captured successfully", SabianToast.MessageType.SUCCESS)

                    /* create intent */
                    val intent = Intent()

                    /* extract data */
                    val data = response!!.data!!

                    /* filter and reduce info size */
                    viewModel.filterCreatedExpenses(data)

                    /* add bundle info  */
                    intent.putExtra(NEW_EXPENSE_RESULT_CODE, data.toJson())

                    /* set the result */
                    setResult(RESULT_OK, intent)

                    /* finalize */
                    finish()
                }

                // The button is enabled again so the user can retry. Here response must be
                // non-null, because its title and message are shown.
                ERROR -> {
                    /* enable button */
                    findViewById<SabianButtonFloat>(R.id.sbl_SalesExpenseItemsProceed).isEnabled = true

                    /* hide loading status */
                    SabianUtilities.hideLoadingDialog()

                    /* notify user */
                    SabianUtilities.DisplayMessage(this, "${response!!.title} : ${response.message}")
                }

                else -> { /* nothing to do here */
                }
            }
        }

        /* validate observer */
        viewModel.validate.observe(this) { state ->
            when (state.status) {
                ERROR -> {
                    /* read the response */
                    val response = state.response!!
                    // Title and message start from the response. A SabianException replaces only
                    // the title, with its own title or "Error" when it has none. The message is
                    // the response message in every case.
                    val throwable = response.throwable
                    val title = response.title
                    val message = response.message

                    /* display title */
                    var dispTitle = title

                    /* display message */
                    var dispMessage = message

                    /* check if we have an exception */
                    if (throwable is Exception) {
                        /* check for sabian exception */
                        if (throwable is SabianException) {
                            /* check for title */
                            dispTitle = if (throwable.hasTitle()) throwable.title!! else "Error"
                        }

                        /* use the response message */
                        dispMessage = response.message
                    }

                    /* push title & message to the screen */
                    SabianUtilities.DisplayMessage(this, "$dispTitle : $dispMessage")
                }

                else -> { /* nothing to do here */
                }
            }
        }

        /* content observer */
        viewModel.content.observe(this) { items ->
            /* check if we have an adapter */
            adapter?.let { adapter ->
                adapter.expenses = items

                // The whole list is redrawn because the adapter's list is replaced rather than
                // edited.
                adapter.notifyDataSetChanged()
            } ?: run {
                // On the first emission the adapter is created with the items and attached to the
                // list. Later emissions only swap its data.
                adapter = SalesExpenseAdapter(items)

                /* display rcl_SalesExpenseItems */

                findViewById<RecyclerView>(R.id.rcl_SalesExpenseItems).apply {
                    this.adapter = this@SalesNewExpenseActivity.adapter
                }
            }

            /* check if we have items */
            if (items.isEmpty()) {
                // An empty list shows the error panel, whose action adds an expense. The panel is
                // hidden again when newStockAdded emits true.
                showError("No new expenses", "No new expenses have been submitted.", {
                    viewModel.addNewExpense()
                }, true, "Record Expense(s)")
            }
        }

        /* on search */
        viewModel.search.observe(this) { state ->
            /* check the status of the data*/
            when (state.status) {
                // Search results replace the adapter's list. If no content has been emitted yet,
                // the adapter is null and the results are dropped.
                SUCCESS -> {
                    val response = state.response

                    /* declare items */
                    adapter?.expenses = response!!.data!!

                    /* update the adapter interface */
                    adapter?.notifyDataSetChanged()
                }

                else -> { /* nothing to do over here */
                }
            }
        }

        /* stock has been changed! */
        viewModel.onStockChanged.observe(this) { expenses ->
            adapter?.expenses = expenses
            // Stock changes swap the list wholesale, the same way content updates do.
            adapter?.notifyDataSetChanged()
        }

        /* add a new stock */
        viewModel.addNewExpense.observe(this) { state ->
            /* deference the state value*/
            if (state.proceed) {
                // The modal opens only when the payload's proceed flag is set.
                addExpense(state)
            }
        }

        /* new stock added */
        viewModel.newStockAdded.observe(this) { added ->
            if (added) {
                hideError()
            }
        }

        /* register default observers*/
        registerDefaultObservers(viewModel)
    }

    private fun addExpense(state: SalesExpenseNewPayload) {
        // The modal is filled from the payload's warehouses, expense categories and payment types.
        // Its callback passes the new expense to addStock with the flag true.
        SalesNewExpenseModal(this, state.warehouses, state.expenseCategories, state.paymentTypes) { expense ->
            viewModel.addStock(expense, true)
        }.show()
    }

    private fun submit() {
        // Submitting only calls post; the outcome returns through the getData observer's CREATING,
        // CREATED and ERROR branches.
        viewModel.post()
    }
}
