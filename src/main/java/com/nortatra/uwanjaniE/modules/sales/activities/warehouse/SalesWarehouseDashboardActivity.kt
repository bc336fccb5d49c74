/*
 * Shows a warehouse dashboard screen: a three-column grid of action tiles filled from the view
 * model's content LiveData, with a welcome title set once the current warehouse loads. A tap on a
 * tile arrives through selectedItem as a key and action pair. It is sent to a handler registered
 * in loadDashboardActions, which opens either the retail home or the warehouse report list.
 * Attendance results from the parent class come back through the listener methods, and a
 * successful check-out returns the warehouse ID to the caller and closes the screen. onCreate runs
 * initElements first, so the views exist and the handlers are registered before the observers are
 * attached.
 */
package com.nortatra.uwanjaniE.modules.sales.activities.warehouse

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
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
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.activities.warehouse.reports.SalesWarehouseReportListActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardAction
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardActionAdapter
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.SpacesItemDecoration
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.attendance.ISalesAttendanceViewModel
import com.nortatra.uwanjaniE.modules.sales.viewModels.warehouse.SalesWarehouseDashboardViewModel
import com.nortatra.uwanjaniE.structures.WareHouse

class SalesWarehouseDashboardActivity : SalesWareHouseAttendanceActivity(),
    SalesWareHouseAttendanceActivity.OnAttendanceListener {
    private lateinit var imgBackground: ImageView
    private lateinit var txtTitle: TextView
    private var adapterDashboard: DashboardActionAdapter? = null
    /**
     * Built with the application; viewModel below casts this same instance, so the cast holds only
     * while this factory creates a SalesWarehouseDashboardViewModel.
     */
    override val attendanceViewModel: ISalesAttendanceViewModel by sabianViewModels<SalesWarehouseDashboardViewModel> {
        SalesWarehouseDashboardViewModel(application)
    }

    private val viewModel: SalesWarehouseDashboardViewModel
        get() = attendanceViewModel as SalesWarehouseDashboardViewModel

      override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_activity_sales_customer)
        initMenu()
        initElements()
        initAttendanceViewModel()
        // If init rejects the intent extras, onCreate returns before this activity becomes
        // onWarehouseAttendanceListener, though the screen stays open.
        if (!viewModel.init(intent.extras)) {
            return
        }
        onWarehouseAttendanceListener = this
    }

    override fun initAttendanceViewModel() {
        // The first emission creates the adapter and attaches it to the grid; later emissions swap
        // the content into that adapter and redraw every tile.
        viewModel.content.observe(this, Observer { items ->
            val adapter = adapterDashboard
            if (adapter != null) {
                adapter.content = items
                adapter.notifyDataSetChanged()
            } else {
                adapterDashboard = DashboardActionAdapter(items)
                findViewById<RecyclerView>(R.id.rcl_SalesCustomerActionList).adapter =
                    adapterDashboard

            }
        })
        viewModel.updatedItem.observe(this) {
            // first is an adapter position, so only that one tile is rebound.
            adapterDashboard?.notifyItemChanged(it.first)
        }
        viewModel.selectedItem.observe(this) {
            // first is a handler key; a key with no registered handler is ignored. For example, a
            // pair ("report", action) opens the report list.
            dashboardKeys[it.first]?.invoke(it.second)
        }
        super.initAttendanceViewModel()
    }

    override fun initBottomMenu(): Boolean {
        return false
    }

    override fun onCurrentWarehouseLoad(wareHouse: WareHouse?) {
        super.onCurrentWarehouseLoad(wareHouse)
        supportActionBar?.title = wareHouse?.name
        // With a null warehouse, the action bar title becomes null and the welcome message gets an
        // empty name.
        txtTitle.text = String.format(
            getString(R.string.check_in_warehouse_welcome_message),
            wareHouse?.name ?: ""
        )
    }

    private fun initElements() {
        imgBackground = findViewById<SabianFitImage>(R.id.sfi_CheckInCustomerBG)
        txtTitle = findViewById<SabianCondensedText>(R.id.txv_CheckInCustomerText)
        Picasso.get().load(R.mipmap.img_background).centerCrop().fit().into(imgBackground)
        val rcl = findViewById<RecyclerView>(R.id.rcl_SalesCustomerActionList)
        // Three tiles per row.
        rcl.layoutManager = GridLayoutManager(
            this,
            3
        )
        rcl.addItemDecoration(
            SpacesItemDecoration(
                rcl.resources.getDimensionPixelSize(R.dimen.control_button_search_no_margin)
            )
        )
        loadDashboardActions()
        // Fires the load event only after the grid and the handlers are ready.
        triggerPageEvent(ActionActivityLoad.ACTIVITY_LOAD_DATA)
    }

    private fun loadDashboardActions() {
        registerDashboardKey("retail") {
            val intent = Intent(this, SalesHomeActivity::class.java)
            intent.putExtra("forceRefresh", true)
            startActivity(intent)
        }
        registerDashboardKey("report") {
            val intent = Intent(this, SalesWarehouseReportListActivity::class.java)
            intent.putExtra(
                "intentWarehouseID",
                viewModel._currentWarehouse!!.ID
            )
            startActivity(intent)
        }
    }

    /**
     * Keeps insertion order; registering an ID again replaces its handler.
     */
    private var dashboardKeys = LinkedHashMap<String, (action: DashboardAction) -> Unit>()
    fun registerDashboardKey(ID: String, action: (action: DashboardAction) -> Unit) {
        dashboardKeys[ID] = action
    }

    override fun onAttendanceSuccess(
        warehouse: WareHouse?,
        attendance: SabianAttendance
    ) {
        // For example, an offline check-in shows "Checked in offline successfully" and an online
        // check-out shows "Checked out successfully".
        SabianUtilities.DisplayMessage(
            this,
            (if (attendance.isCheckOut) "Checked out" else "Checked in") + (if (!attendance.isOnline) " offline " else " ") + "successfully",
            SabianToast.MessageType.SUCCESS
        )
        // A check-in leaves the screen open; only a check-out hands the warehouse ID back through
        // the result and finishes.
        if (attendance.isCheckOut) {
            val intent = Intent()
            intent.putExtra("IntentWarehouseCheckedOutID", warehouse?.ID)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onAttendanceError(
        warehouse: WareHouse?,
        errorTitle: String,
        error: String,
        statusCode: Int
    ) {
        // Shown as title and detail joined by a colon, e.g. "Error : Timeout", with no message
        // type given.
        SabianUtilities.DisplayMessage(
            this,
            "$errorTitle : $error"
        )
    }

    companion object {
        const val PARAM_NEEDS_REFRESH = "needsRefresh"
    }
}
