/*
 * Edits a sales customer in a modal built on EditOutletModal with Customer as the item type.
 * initOutletViewModel subscribes to a SalesNewCustomerViewModel's LiveData for save state, roles,
 * customer types and type categories, and unInitOutletViewModel detaches those same observers.
 * getUsageData loads data for the current outlet, and update sends it through updateCustomer.
 * validate checks contacts, then fires an update-customer action. Save-state changes drive the
 * flow through wasCreating, beforeUpdate and afterUpdate, while the type-category spinner writes
 * the chosen category back onto outlet.
 */
package com.nortatra.uwanjaniE.modules.sales.modals

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorbevan.extensions.toArrayList
import com.dorbevan.utilities.SabianToast
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.liveData.StateData
import com.nortatra.uwanjani.modals.outlets.EditOutletModal
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.structures.SabianOutletCategory
import com.nortatra.uwanjani.structures.SabianRole
import com.nortatra.uwanjaniE.broadcasters.EActionCustomerLoad
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.helpers.SalesHelper
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.structures.CustomerTypeCategory
import com.nortatra.uwanjaniE.modules.sales.viewModels.customers.SalesNewCustomerViewModel

class SalesEditCustomerModal(
    activity: SabianActivity,
    customer: Customer,
    onEditAction: (any: Customer) -> Unit
) : EditOutletModal<Customer>(activity, customer, onEditAction) {

    /**
     * Each observer is kept so that unInitOutletViewModel can remove the exact instance it
     * registered; null means it is not registered.
     */
    private var customerObserver: Observer<StateData<Customer>>? = null
    private var customerTypeCategoryObserver: Observer<List<CustomerTypeCategory>>? = null
    private var customerTypeObserver: Observer<List<SabianOutletCategory>>? = null
    private var roleObserver: Observer<List<SabianRole>>? = null

    /**
     * An empty array, so no views are listed as hidden for the customer form.
     */
    override val hiddenFields: Array<View> by lazy {
        arrayOf<View>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SalesHelper.init(this.context)
    }

    /**
     * Filled by the type-category observer. It starts empty, so the category container is hidden
     * if the spinner is built before data arrives.
     */
    private var outletTypeCategories: ArrayList<CustomerTypeCategory> = arrayListOf()
    /**
     * Created on first use and built from the activity's application, not from this dialog.
     */
    private val customerViewModel: SalesNewCustomerViewModel by lazy {
        SalesNewCustomerViewModel(activity.application)
    }

    override fun initOutletViewModel() {
        customerObserver = Observer<StateData<Customer>> { p ->
            val response = p.response
            when (p.status) {
                // UPDATING marks that a save began here, so the UPDATED or ERROR that follows is
                // handled as its result.
                StateData.DataStatus.UPDATING -> {
                    wasCreating = true
                    beforeUpdate()
                }
                StateData.DataStatus.UPDATED -> {
                    // An UPDATED with no UPDATING before it, such as a stored value LiveData hands
                    // to a newly added observer, only hides the loading dialog and dismisses.
                    if (!wasCreating) {
                        SabianUtilities.hideLoadingDialog()
                        dismiss()
                        return@Observer
                    }
                    SabianUtilities.DisplayMessage(
                        activity,
                        "Customer updated successfully",
                        SabianToast.MessageType.SUCCESS
                    )
                    // outlet is replaced by the clone() of the response data, cast to Customer,
                    // before afterUpdate(true) runs.
                    outlet = response!!.data!!.clone() as Customer
                    afterUpdate(true)
                }
                StateData.DataStatus.ERROR -> {
                    if (!wasCreating) {
                        SabianUtilities.hideLoadingDialog()
                        dismiss()
                        return@Observer
                    }
                    val customerTitle = response!!.title
                    val customerMessage = response.message
                    // With actions, only the first one is offered in a modal beside Cancel, and
                    // its handler runs when chosen. Without actions, a message reads "title :
                    // message".
                    if (response.hasActions()) {
                        val customerAction = response.actions!!.first()
                        SabianUtilities.DisplayModal(
                            activity,
                            customerTitle,
                            customerMessage,
                            customerAction.title,
                            "Cancel",
                            {
                                customerAction.responseAction.handle()
                            },
                            null
                        )
                    } else {
                        SabianUtilities.DisplayMessage(this.context, "$customerTitle : $customerMessage")
                    }
                    afterUpdate(false)
                }
                else -> {
                }
            }
        }
        // Observers are bound to the activity's lifecycle, not the dialog's, so they stay active
        // until unInitOutletViewModel removes them.
        customerViewModel.data.observe(activity as LifecycleOwner, customerObserver!!)
        // Each list observer replaces a base-class list with the new data and then rebuilds the
        // matching spinner.
        roleObserver = Observer<List<SabianRole>> { data ->
            roles = data.toArrayList()
            initRolesOptions()
        }
        customerViewModel.customerRoles.observe(activity as LifecycleOwner, roleObserver!!)
        customerTypeObserver = Observer<List<SabianOutletCategory>> { data ->
            outletCategories = data.toArrayList()
            initOutletTypeOptions()
        }
        customerViewModel.customerTypes.observe(activity as LifecycleOwner, customerTypeObserver!!)
        customerTypeCategoryObserver = Observer<List<CustomerTypeCategory>> { data ->
            outletTypeCategories = data.toArrayList()
            initCustomerTypeCategoryOptions()
        }
        customerViewModel.customerTypeCategories.observe(activity as LifecycleOwner, customerTypeCategoryObserver!!)
    }

    override fun unInitOutletViewModel() {
        // Each observer is removed only if registered and then nulled, so a second call does
        // nothing.
        if (customerObserver != null) {
            customerViewModel.data.removeObserver(customerObserver!!)
            customerObserver = null
        }
        if (roleObserver != null) {
            customerViewModel.customerRoles.removeObserver(roleObserver!!)
            roleObserver = null
        }
        if (customerTypeCategoryObserver != null) {
            customerViewModel.customerTypeCategories.removeObserver(customerTypeCategoryObserver!!)
            customerTypeCategoryObserver = null
        }
        if (customerTypeObserver != null) {
            customerViewModel.customerTypes.removeObserver(customerTypeObserver!!)
            customerTypeObserver = null
        }
    }

    override fun getUsageData() {
        customerViewModel.init(outlet)
    }

    override fun update() {
        // No extra parameters are sent (empty map), and the activity's default response actions
        // are passed along.
        customerViewModel.updateCustomer(outlet, hashMapOf(), activity.defaultResponseActions)
    }

    @Throws(SabianException::class)
    override fun validate() {
        super.validate()

        // The error is raised only when both numbers are non-empty and equal: "0712" and "0712"
        // throw, while "0712" and an empty alternate pass.
        if (!SabianUtilities.IsStringEmpty(outlet.contacts) && !SabianUtilities.IsStringEmpty(outlet.alternateContacts) &&
            outlet.contacts == outlet.alternateContacts) {
            throw SabianException("Mobile Phone Number and Alternate Mobile Phone Number cannot be similar. Please provide different contacts")
        }

        // Setup Helpers
        EActionHelpers.init()
        // Trigger updates
        EActionHelpers.getActionCustomerLoad()
            .trigger(
                EActionCustomerLoad
                    .buildPayload()
                    .setViewModel(customerViewModel)
                    .setCanProceed(true)
                    .setCustomer(outlet)
                    .setAction(EActionCustomerLoad.ACTION_UPDATE_CUSTOMER)
            )
    }

    private fun initCustomerTypeCategoryOptions() {
        // Data that arrives before the modal's views are set up is stored but not shown; nothing
        // is built until hasInitialized is true.
        if (!hasInitialized) {
            return
        }

        val items: ArrayList<SpinnerItem> = arrayListOf()
        // The placeholder sits at position 0 with ID -1 and no value, so choosing it clears
        // typeCategory.
        items.add(SpinnerItem(-1, "Select Type Category", null))
        for (type in outletTypeCategories) {
            items.add(SpinnerItem(type.ID, type.name, type))
        }
        var selectedType: Int? = null
        if (outlet.typeCategory != null) {
            // indexOf compares, through SpinnerItem.equals, against an item built from the ID
            // alone. A result of -1 leaves the placeholder selected.
            val index = items.indexOf(SpinnerItem(outlet.typeCategory!!.ID))
            if (index != -1) {
                selectedType = index
            }
        }
        val adapter = SpinnerItemsAdapter(activity, R.layout.view_holder_spinner_item, items)
        val spinner = findViewById<Spinner>(R.id.spn_ModalEditOutletTypeCategory)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Any value that is not a CustomerTypeCategory, including the placeholder's null,
                // sets the category to null.
                val item = items[position].getValue()
                if (item !is CustomerTypeCategory) {
                    outlet.typeCategory = null
                    return
                }
                outlet.typeCategory = item
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
        if (selectedType != null) {
            // The selection is posted to the spinner's message queue, so it is applied after the
            // current UI work.
            spinner.post {
                spinner.setSelection(selectedType)
            }
        }
        val container = findViewById<LinearLayout>(R.id.ll_ModalEditOutletTypeCategoryContainer)
        // The container is visible only when at least one category exists.
        container.visibility = if (outletTypeCategories.isNotEmpty()) View.VISIBLE else View.GONE
    }

}
