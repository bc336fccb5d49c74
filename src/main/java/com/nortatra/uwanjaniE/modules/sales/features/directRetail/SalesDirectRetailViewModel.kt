/*
 * Handles a customer tap in the direct retail sales flow. Storing the customer and loading
 * capabilities run in one coroutine on the IO dispatcher, and a second coroutine on the UI
 * dispatcher waits for that result. The UI coroutine then shows an error or a picker of
 * capabilities. The chosen customer and capability pair is emitted through selectedCapability for
 * the view to act on.
 */
package com.nortatra.uwanjaniE.modules.sales.features.directRetail

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.dorbevan.modals.SabianListModal
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.liveData.ViewModelEvent
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.customers.SalesCustomersViewModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class SalesDirectRetailViewModel(app: Application, private var customerManager: CustomerManager? = null) : SalesCustomersViewModel(app) {

    override fun onCustomerSelect(customer: Customer, position: Int) {
        // Set inside the IO coroutine and read only after await, so any exception recorded there
        // is visible to the UI check.
        var failure: Throwable? = null

        val capPromise = viewModelScope.async(ioDispatcher) {
            var capabilities: ArrayList<SalesDirectRetailCap>?

            try {


                // Store the customer data
                if (SabianUtilities.IsNetworkOn(currentApplication)) {
                    // An injected manager is reused; otherwise a new one is built from the current
                    // user on each selection.
                    val manager = customerManager
                            ?: CustomerManager(currentApplication, _currentUser)

                    // Storing is skipped when offline, but capabilities are still loaded, so
                    // selection works without a network.
                    manager.store(customer, false)
                }

                // Get the available direct retail capabilities
                SalesDirectRetailHelper.init(currentApplication)
                SabianUtilities.WriteLog("E Sales Direct : Loading caps")
                capabilities = SalesDirectRetailHelper.getCapabilities(true)

            } catch (e: Exception) {
                // Any exception from storing or loading leads to the generic retry message, not
                // the empty-capabilities one.
                failure = e
                capabilities = null
            }

            capabilities
        }

        viewModelScope.launch(uiDispatcher) {
            // Suspends until the IO work finishes, so failure has its final value before it is
            // checked.
            val capabilities = capPromise.await()

            if (failure != null) {
                error("Error occurred. Please try again")

            } else {
                when {
                    // An empty list gets an administrator message instead of an empty picker.
                    capabilities!!.isEmpty() -> {
                        error("You have no direct retail capabilities yet. Please contact your administrator")

                    }
                    else -> {
                        // Show the customer options
                        showCustomerOptions(customer, capabilities)

                    }
                }
            }

        }
    }

    /**
     * Each item's id is the hash of the capability ID. The capability object itself is attached as
     * the item value, so the click callback can cast it back.
     */
    fun showCustomerOptions(customer: Customer, caps: ArrayList<SalesDirectRetailCap>) {
        val options: ArrayList<SabianListModal.ListItem> = arrayListOf()

        // Loop through
        for (cap in caps) {

            // Add the cap to the options
            options.add(SabianListModal.ListItem(cap.ID.hashCode(), cap.title).setValue(cap))
        }

        // Show the options
        listAlert("Select Option", options, false) { item ->

            // Get the cap
            val cap: SalesDirectRetailCap = item.value as SalesDirectRetailCap

            // Pass the value to the main view
            selectedCapability.postValue(Pair(customer, cap))
        }


    }

    /**
     * Posted from the picker callback, so observers receive the customer together with the option
     * chosen for them.
     */
    val selectedCapability = ViewModelEvent<Pair<Customer, SalesDirectRetailCap>>()

    /**
     * Lets a caller run onCleared cleanup directly, outside the normal lifecycle.
     */
    fun stop() {
        onCleared()
    }
}
