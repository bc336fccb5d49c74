package com.nortatra.uwanjaniE.modules.sales.features.directRetail.modals

import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModelFactory
import com.nortatra.uwanjaniE.adapters.MainContentAdapter
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.SalesDirectRetailViewModel

/**
 * Lists all customers for direct retail. Picking one goes through SalesDirectRetailViewModel,
 * which offers the user's direct retail capabilities for that customer; the chosen one is opened
 * from the sales activity.
 */
class ModalDirectRetailCustomers(private var activity: SalesHomeActivity) : Dialog(activity, R.style.UwanjaniAddReportModalStyle) {

    private val viewModel: SalesDirectRetailViewModel =
        ViewModelProvider(activity, SabianViewModelFactory { SalesDirectRetailViewModel(activity.application) })
            .get(SalesDirectRetailViewModel::class.java)
    private var adapter: MainContentAdapter? = null
    private var title: CharSequence? = null

    fun setActivity(activity: SalesHomeActivity) {
        this.activity = activity
    }

    override fun setTitle(title: CharSequence?) {
        this.title = title
        findViewById<TextView>(R.id.sct_DirectRetailCustomersTitle)?.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ent_modal_direct_retail_customers)
        findViewById<TextView>(R.id.sct_DirectRetailCustomersTitle).text = title

        adapter = MainContentAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.rcl_DirectRetailCustomers).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@ModalDirectRetailCustomers.adapter
        }

        // The repository's customers are listed through init, as the other customer lists do.
        viewModel.data.observe(activity) {
            if (it.status == StateData.DataStatus.SUCCESS) viewModel.init(it.response!!.data!!)
        }
        viewModel.content.observe(activity) {
            adapter?.setContents(it)
            adapter?.notifyDataSetChanged()
        }
        viewModel.error.observe(activity) {
            SabianUtilities.DisplayMessage(activity, it.message)
        }
        viewModel.listAlert.observe(activity) { alert ->
            val modal = SabianListModal(activity)
                .setTitle(alert.title)
                .setEnableSearch(alert.allowSearch)
            for (item in alert.items) modal.addListItem(item)
            modal.setOnListItemSelectedListener { item, _ -> alert.onSelected(item) }
            modal.show()
        }
        viewModel.selectedCapability.observe(activity) { (customer, capability) ->
            dismiss()
            capability.action.invoke(customer, activity)
        }
        viewModel.get()
    }

    /**
     * Each opening builds a new modal, so a dismissed one removes the observers it bound to the
     * activity; else they would outlive it and take its events.
     */
    override fun onStop() {
        super.onStop()
        listOf(viewModel.data, viewModel.content, viewModel.error, viewModel.listAlert, viewModel.selectedCapability)
            .forEach { it.removeObservers(activity) }
    }
}
