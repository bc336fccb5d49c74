/*
 * Puts a direct-retail button on the sales home screen when an activity-load broadcast arrives,
 * and runs the flow that follows a tap. update accepts only UI launches of a SalesHomeActivity,
 * then initView inflates the button and inserts it into the activity's content container, where a
 * tap opens a ModalDirectRetailCustomers. Customer choices arrive through onCustomerSelect, which
 * loads capabilities on an IO coroutine. A main-thread coroutine then waits for that load and
 * shows either a message or a list of capabilities. deInit removes the inserted button.
 */
package com.nortatra.uwanjaniE.modules.sales.features.directRetail.observers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjaniE.broadcasters.EActionActivityLoad
import com.nortatra.uwanjaniE.modules.sales.activities.SalesHomeActivity
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.SalesDirectRetailCap
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.SalesDirectRetailHelper
import com.nortatra.uwanjaniE.modules.sales.features.directRetail.modals.ModalDirectRetailCustomers
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import java.util.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SalesActivityObserver : SabianObserver(), Customer.OnCustomerSelectListener {

    private lateinit var payload: ActionActivityLoad.Payload
    private var directRetailButton: View? = null
    private var hasInitialized = false
    private var directRetailerButtonView: View? = null

    var activity: SalesHomeActivity? = null
    private var modal: ModalDirectRetailCustomers? = null

    override fun update(o: Observable?, arg: Any?) {
        // The arg must be a Payload; any other type makes this cast throw before the checks below
        // run.
        payload = arg as ActionActivityLoad.Payload
        if (payload.activity !is SalesHomeActivity) {
            SabianUtilities.WriteLog("E Direct Sales Observer Not a sales activity")
        } else if (payload.launchType != EActionActivityLoad.ACTIVITY_LOAD_UI) {
            SabianUtilities.WriteLog("E Direct Sales Observer Not an element launch")
        } else {
            // The activity is stored here and read with !! by every later step, so initView,
            // showModal and onCustomerSelect need update to have reached this branch first.
            this.activity = payload.activity as SalesHomeActivity
            if (hasInitialized) {
                SabianUtilities.WriteLog("E Direct Sales Observer View has already been initialized")
            } else {
                initView()
            }
        }
    }

    private fun initView() {
        if (directRetailerButtonView != null) {
            directRetailerButtonView = null
            directRetailButton = null
        }
        // Any earlier button references are dropped before this point, so each call inflates a
        // fresh view.
        directRetailerButtonView =
            LayoutInflater.from(activity).inflate(R.layout.ent_direct_retail_layout_button, null, false)
        directRetailButton = directRetailerButtonView!!.findViewById<RelativeLayout>(R.id.rll_DirectRetailButton)
        // Index 0 puts the button ahead of the container's existing children.
        activity!!.contentContainer.addView(directRetailerButtonView, 0)
        directRetailButton!!.setOnClickListener { showModal() }
    }

    private fun showModal() {
        if (modal != null) {
            modal = null
        }
        val customers = ModalDirectRetailCustomers(activity!!)
        modal = customers
        customers.setActivity(activity!!)
        modal?.setTitle("All Customers")
        modal?.show()
    }


    override fun getID(): String {
        return javaClass.canonicalName.toString()
    }

    override fun deInit(context: Context?) {
        super.deInit(context)
        // The checks let deInit run harmlessly when update never reached initView.
        if ((directRetailerButtonView != null) && (activity != null) && (activity!!.contentContainer != null))
            activity!!.contentContainer.removeView(directRetailerButtonView)
    }

    override fun onCustomerSelect(customer: Customer, position: Int) {
        var caps = ArrayList<SalesDirectRetailCap>()
        // Called with the application context on every selection, before capabilities are
        // requested.
        SalesDirectRetailHelper.init(activity!!.applicationContext)
        SabianUtilities.WriteLog("E Sales Direct : Loading caps")
        var job: Job? = null
        var error: Throwable? = null
        // caps and error are written by this IO coroutine and read only after the join below,
        // which gives the main-thread check the finished values.
        job = activity?.launch(Dispatchers.IO) {
            try {
                caps = SalesDirectRetailHelper.getCapabilities(true)
            } catch (ex: Exception) {
                error = ex
            }
        }
        // The join waits for the IO job whether it ended normally or through the catch, and a load
        // failure takes priority over the empty-list check.
        activity?.launch(Dispatchers.Main) {
            job?.join()
            if (error != null)
                SabianUtilities.DisplayMessage(activity!!, "Error occurred. Please try again")
            else {
                // A successful load with no capabilities shows a message instead of an empty list.
                if (caps.isEmpty()) {
                    SabianUtilities.DisplayMessage(
                        activity!!,
                        "You have no direct retail capabilities yet. Please contact your administrator"
                    )
                } else {
                    showCustomerOptions(customer, caps)

                }
            }
        }

    }

    fun showCustomerOptions(customer: Customer, caps: ArrayList<SalesDirectRetailCap>) {
        val modal = SabianListModal(activity!!)
            .setTitle("Select Option")
            .setEnableSearch(false)
        // Each item's id comes from the capability ID's hash, and the capability itself is stored
        // as the value so the listener can recover it.
        for (cap in caps) modal.addListItem(SabianListModal.ListItem(cap.ID.hashCode().toLong(), cap.title).setValue(cap))
        modal.setOnListItemSelectedListener { item, _ ->
            val cap = (item.value as SalesDirectRetailCap).action
            cap.invoke(customer, activity!!)
        }
        modal.show()
    }

    override fun onCustomerContactClick(customer: Customer, position: Int) {
        activity?.viewCustomer(customer)
    }

    override fun onCustomerLongSelect(customer: Customer, position: Int) {
        activity?.contactCustomer(customer)
    }

}
