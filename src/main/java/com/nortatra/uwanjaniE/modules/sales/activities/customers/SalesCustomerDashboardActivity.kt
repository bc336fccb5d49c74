/*
 * Shows a customer dashboard with a background image, a welcome line and a three-column grid of
 * actions, and reacts to check-in and check-out results. onCreate lays out the views, subscribes
 * to the view model's LiveData streams, and only then initialises the view model from the intent
 * extras. The content stream builds or refreshes the grid adapter, updatedItem redraws one cell,
 * and selectedItem runs the handler registered under the chosen key. On a successful check-out the
 * screen returns the customer's OutletID to its caller and closes.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.customers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorbevan.controls.SabianCondensedText
import com.dorbevan.controls.SabianFitImage
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.squareup.picasso.Picasso
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.structures.SabianAttendance
import com.nortatra.uwanjani.viewModels.utilities.sabianViewModels
import com.nortatra.uwanjaniE.modules.sales.activities.SalesAttendanceActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardAction
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardActionAdapter
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SpacesItemDecoration
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.customers.SalesDashboardCustomerViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel

import java.io.Serializable

open class SalesCustomerDashboardActivity : SalesAttendanceActivity(),
    SalesAttendanceActivity.OnAttendanceListener {

    /**
     * The delegate always builds a SalesDashboardCustomerViewModel, which is what lets the cast in
     * viewModel succeed.
     */
    override val attendanceViewModel: ISalesAttendanceViewModel by sabianViewModels<SalesDashboardCustomerViewModel> {
        SalesDashboardCustomerViewModel(application)
    }

    /**
     * Casts the attendance view model, so if a subclass overrides attendanceViewModel with another
     * type, every access here throws ClassCastException.
     */
    val viewModel: SalesDashboardCustomerViewModel
        get() = with(attendanceViewModel) {
            this as SalesDashboardCustomerViewModel
        }

    private var adapterDashboard: DashboardActionAdapter? = null

    /**
     * Registering the same ID again replaces the earlier handler, and a selected key with no
     * handler is ignored.
     */
    private var dashboardKeys = LinkedHashMap<String, (DashboardAction) -> Unit>()
    fun registerDashboardKey(ID: String, action: (DashboardAction) -> Unit) {
        dashboardKeys[ID] = action
    }

    @Deprecated("Paramereters are now handled by viewModels")
    override fun getExtraParams(customer: Customer?, accuracy: String): HashMap<String, String>? {
        // The qualified super call runs the OnAttendanceListener default, not an implementation
        // further up the class chain.
        return super<OnAttendanceListener>.getExtraParams(customer, accuracy)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_customer)

        initMenu()
        // Runs before the observers are attached, so the grid's layout manager and the lateinit
        // views exist when content or customer data first arrives.
        initElements()

        initAttendanceViewModel()

        // If the extras are rejected, the listener is never set and the UI-load event is never
        // fired, so attendance callbacks do not reach this screen.
        if (!viewModel.init(intent.extras)) {
            return
        }

        onAttendanceListener = this
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_UI)
    }

    override fun initAttendanceViewModel() {
        viewModel.content.observe(this) { content ->
            if (adapterDashboard != null) {
                adapterDashboard?.content = content
                adapterDashboard?.notifyDataSetChanged()
            } else {
                adapterDashboard = DashboardActionAdapter(content)
                findViewById<RecyclerView>(R.id.rcl_SalesCustomerActionList)
                    .apply {
                        adapter = adapterDashboard
                    }
            }
        }
        // The first value of the pair is used as the adapter position to redraw.
        viewModel.updatedItem.observe(this) { update ->
            adapterDashboard?.notifyItemChanged(update.first)
        }

        // The first value is the lookup key and the second is the action passed to its handler.
        viewModel.selectedItem.observe(this) { selected ->
            dashboardKeys[selected.first]?.invoke(selected.second)
        }

        // The base class's observers are attached after this screen's own.
        super.initAttendanceViewModel()
    }

    override fun onCurrentCustomerLoad(customer: Customer?) {
        super.onCurrentCustomerLoad(customer)

        // A null customer or name leaves the title empty.
        supportActionBar?.let { actionBar ->
            actionBar.title = customer?.name ?: ""
        }

        txtTitle.text = String.format(
            getString(R.string.check_in_customer_welcome_message),
            customer?.name ?: ""
        )
    }

    override fun onAttendanceSuccess(customer: Customer?, attendance: SabianAttendance) {
        // Online check-in gives "Checked in successfully", and offline check-out gives "Checked
        // out offline successfully".
        val message = "${if (attendance.isCheckOut) "Checked out" else "Checked in"}" +
                (if (!attendance.isOnline) " offline " else " ") +
                "successfully"
        SabianUtilities.DisplayMessage(this, message, SabianToast.MessageType.SUCCESS)

        // Only a check-out ends the screen, and a check-in keeps the dashboard open.
        if (attendance.isCheckOut) {
            val resultIntent = Intent().apply {
                // The cast selects the Serializable overload of putExtra, and a null customer
                // stores a null extra.
                putExtra("IntentCustomerCheckedOutID", customer?.OutletID as Serializable?)
            }

            setResult(Activity.RESULT_OK, resultIntent)
            finish()
        }
    }

    override fun onAttendanceError(
        customer: Customer?,
        errorTitle: String,
        error: String,
        statusCode: Int
    ) {
        SabianUtilities.DisplayMessage(this, "$errorTitle : $error")
    }

    override fun initBottomMenu(): Boolean = false

    private lateinit var imgBackground: ImageView
    private lateinit var txtTitle: TextView

    private fun initElements() {
        imgBackground = findViewById<SabianFitImage>(R.id.sfi_CheckInCustomerBG)
        txtTitle = findViewById<SabianCondensedText>(R.id.txv_CheckInCustomerText)

        Picasso.get()
            .load(R.mipmap.img_background)
            .centerCrop()
            .fit()
            .into(imgBackground)

        findViewById<RecyclerView>(R.id.rcl_SalesCustomerActionList)
            .apply {
                // Three actions per row.
                layoutManager = GridLayoutManager(this@SalesCustomerDashboardActivity, 3)
                val itemDecoration = SpacesItemDecoration(
                    resources.getDimensionPixelSize(R.dimen.control_button_search_no_margin)
                )
                addItemDecoration(itemDecoration)
            }

        // Fires the data-load event inside onCreate, before the UI-load event.
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_DATA)
    }
}
