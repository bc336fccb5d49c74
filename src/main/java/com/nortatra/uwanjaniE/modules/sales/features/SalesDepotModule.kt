/*
 * Registers a sales depot feature that reacts to three app-wide broadcasts: a dashboard load, an
 * activity load and a customer load. init stores the context and builds a map from each observable
 * to its observers, then initializes each observer and adds it to its observable. deInit walks the
 * same map to deinitialize and remove those same instances. The dashboard observer opens the
 * warehouses screen on a click. The customer observer adds a warehouse picker to the new-customer
 * screen, and that picker sets the customer's warehouse and route.
 */
package com.nortatra.uwanjaniE.modules.sales.features

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import com.dorbevan.utilities.SabianUtilities
import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.adapters.spinner.SpinnerItem
import com.nortatra.uwanjani.adapters.spinner.SpinnerItemsAdapter
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionHelpers
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.broadcasters.structures.SabianObserverable
import com.nortatra.uwanjani.modules.SabianModule
import com.nortatra.uwanjaniE.broadcasters.EActionCustomerLoad
import com.nortatra.uwanjaniE.broadcasters.EActionHelpers
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesNewCustomerActivity
import com.nortatra.uwanjaniE.modules.sales.activities.warehouse.SalesWarehousesActivity
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionDashboardLoad
import com.nortatra.uwanjaniE.modules.sales.observables.ESalesActionHelpers
import com.nortatra.uwanjaniE.structures.WareHouse
import java.util.Observable

class SalesDepotModule : SabianModule() {
    /**
     * Keyed by observable, so each observable gets one array of observers; linkedMapOf keeps
     * insertion order, so observers are attached and later detached in the order they are
     * registered below.
     */
    private var observersList = linkedMapOf<SabianObserverable, Array<SabianObserver>>()
    private lateinit var context: Context

    override fun init(context: Context) {
        this.context = context
        initObservers()
        SabianUtilities.WriteLog("EA Sales Depot Feature Has Been initialized")
    }

    override fun deInit(context: Context) {
        this.context = context
        deInitObservers()
        SabianUtilities.WriteLog("EA The sales depot feature has been deinitialized")
    }

    private fun initObservers() {
        // Starts a fresh map on each init, so deInitObservers works only on the observer instances
        // created by the most recent init.
        observersList = linkedMapOf()

        // The helpers are initialized before their dashboard observable is fetched on the next
        // line.
        ESalesActionHelpers.init()
        ESalesActionHelpers.getActionDashboardLoad().let {
            observersList[it] = arrayOf(SalesDepotDashboardObserver())
        }

        ActionHelpers.getActionActivityLoad().let {
            observersList[it] = arrayOf(SalesLoadObserver())
        }

        EActionHelpers.getActionCustomerLoad().let {
            observersList[it] = arrayOf(SalesNewCustomerObserver())
        }

        // Each observer gets init(context) before it is attached, so it is set up before its
        // observable can call update on it.
        for ((observable, observers) in observersList) {
            for (observer in observers) {
                observer.init(context)
                observable.addObserver(observer)
            }
        }
    }

    private fun deInitObservers() {
        // Deinitializes each observer and then removes it from the same observable it was added
        // to, following the map's registration order.
        for ((observable, observers) in observersList) {
            for (observer in observers) {
                observer.deInit(context)
                observable.deleteObserver(observer)
            }
        }
    }

    override fun getID(): String = "SALES_DEPOT_FEATURE"


    companion object {
        private class SalesDepotDashboardObserver : SabianObserver() {
            override fun getID(): String = javaClass.toString()
            override fun update(o: Observable?, arg: Any?) {
                // arg is cast without a check, so a notification whose arg is not a dashboard
                // payload throws here instead of being skipped.
                val payload = arg as ESalesActionDashboardLoad.Payload

                // A payload already marked as not proceeding is left alone; after handling a click
                // this observer clears canProceed itself, so the same payload passing this check
                // again returns early.
                if (!payload.canProceed)
                    return

                // Only the "click" type is handled; any other type falls through with no action.
                when(payload.type) {
                    "click" -> {
                        val intent = Intent(payload.activity, SalesWarehousesActivity::class.java)
                        // With no activity on the payload the intent is built but nothing starts,
                        // yet canProceed is still cleared on the next line.
                        payload.activity?.startActivity(intent)
                        payload.canProceed = false
                    }
                }
            }
        }

        private class SalesLoadObserver : SabianObserver() {
            override fun getID(): String = javaClass.toString()
            /**
             * Holds the latest activity load payload, read from the observable itself rather than
             * from arg.
             */
            private var payload: ActionActivityLoad.Payload? = null

            override fun update(o: Observable?, arg: Any?) {
                payload = (o as ActionActivityLoad).payload
            }
        }


        class SalesNewCustomerObserver : SabianObserver() {
            override fun getID(): String = javaClass.toString()

            override fun update(o: Observable?, arg: Any?) {
                // Only ACTION_LOAD_VIEW is handled and other actions are ignored; the unchecked
                // cast also smart-casts arg, so initView receives it as a payload.
                when((arg as EActionCustomerLoad.Payload).action) {
                    EActionCustomerLoad.ACTION_LOAD_VIEW -> this.initView(arg)
                }
            }

            private fun initView(p: EActionCustomerLoad.Payload) {
                // Returns quietly unless the payload's activity is a SalesNewCustomerActivity,
                // because the view model fields and currentRoute used below belong to that
                // activity.
                val activity = p.activity as? SalesNewCustomerActivity ?: return
                val customer = activity.viewModel._customer

                with (activity) {
                    // Hides the region picker container, since here the route is taken from the
                    // chosen warehouse's region instead.
                    findViewById<LinearLayout>(R.id.ll_AssignRegionContainer).visibility = View.GONE
                    val view: View = LayoutInflater.from(this).inflate(R.layout.ent_layout_new_customer_warehouse, null)

                    val warehouses: List<WareHouse> = this.viewModel._warehouses
                    val warehouse: WareHouse? = this.viewModel._currentWarehouse

                    val spinnerItems: ArrayList<SpinnerItem> = arrayListOf()

                    // With a current warehouse set, the spinner offers only that warehouse and the
                    // customer is assigned it and its region's route at once; otherwise every
                    // warehouse in the view model is listed and the assignment waits for a
                    // selection.
                    if (warehouse != null)
                    {
                        warehouse.region?.let {
                            this.currentRoute = it
                            this.currentRoute?.RouteID = it.ID
                            customer.RouteID = it.ID
                        }
                        customer.wareHouse = warehouse
                        // The WareHouse itself is kept as the spinner item's value so the
                        // selection listener can read it back.
                        spinnerItems.add(SpinnerItem(warehouse.ID.toInt(), warehouse.name, warehouse))
                    }
                    else {
                        for (item in warehouses)
                            spinnerItems.add(SpinnerItem(item.ID.toInt(), item.name, item))
                    }

                    val itemsAdapter = SpinnerItemsAdapter(this, R.layout.view_holder_spinner_item, spinnerItems)
                    val warehouseSpinner: Spinner = view.findViewById(R.id.spn_NewCustomerWarehouse)
                    warehouseSpinner.adapter = itemsAdapter
                    warehouseSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onNothingSelected(parent: AdapterView<*>) { }

                        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                            // position indexes the same spinnerItems list the adapter was built
                            // from, so the cast recovers the WareHouse stored as that item's
                            // value.
                            val warehouse = spinnerItems[position].value as WareHouse
                            // A warehouse with no region leaves currentRoute and the customer's
                            // RouteID unchanged, while the warehouse itself is still assigned
                            // below.
                            warehouse.region?.let {
                                activity.currentRoute = it
                                activity.currentRoute?.RouteID = it.ID
                                customer.RouteID = it.ID
                            }
                            customer.wareHouse = warehouse

                        }
                    }

                    // Hands the inflated picker to the activity; it was inflated with a null
                    // parent, so this call is what places it in the screen.
                    this.addExtraItem(view)
                }
            }
        }
    }
}
