/*
 * Wires the merchandiser's order and survey actions into the single-vendor screen by reacting to
 * activity-load and view-model-load broadcasts. On the view model side it adds Audit and Order
 * bottom menu items and registers the "order" and "pending_orders" keys, with the vendor as
 * payload, plus each survey capability. On the activity side it registers handlers under the same
 * keys that read the payload as a Vendor and open the order screens. Both sides use the injected
 * capabilities or, when none were given, build them from settings.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.observers

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.SabianActivity
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.adapters.horizontalMenu.models.BottomMenuItem
import com.nortatra.uwanjani.structures.SabianOutlet
import com.nortatra.uwanjani.surveys.models.SurveyCapabilities
import com.nortatra.uwanjaniE.modules.merchandisers.MerchandiserCustomerActions
import com.nortatra.uwanjaniE.modules.vendors.activities.VendorSingleActivity
import com.nortatra.uwanjaniE.modules.vendors.structures.Vendor
import com.nortatra.uwanjaniE.modules.vendors.viewModels.VendorSingleViewModel
import com.dorbevan.modals.SabianListModal
import java.util.Observable

/**
 * For merchandisers only
 */

class BottomMenuObserver(private val surveyCapabilities: SurveyCapabilities? = null) : SabianObserver() {
    /**
     * The arg is cast to the Payload type matching the broadcaster, so a mismatched arg throws
     * ClassCastException; other observables are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        when (o) {
            is ActionActivityLoad -> this.initActivity(arg as ActionActivityLoad.Payload)
            is ActionViewModelLoad -> this.initViewModel(arg as ActionViewModelLoad.Payload)
        }
    }

    private fun initViewModel(payload: ActionViewModelLoad.Payload) {
        val vm = payload.viewModel

        // Only the single-vendor view model is handled; any other view model returns untouched.
        if (vm !is VendorSingleViewModel) {
            return
        }

        // Without injected capabilities a fresh set is built from the view model's settings on
        // every call.
        val capabilities = this.surveyCapabilities ?: SurveyCapabilities(vm._settings)

        val initViewModelActions = {
            vm.actions.register("order", vm._vendor)
            vm.actions.register("pending_orders", vm._vendor)

            capabilities.capabilities.forEach {
                // The current customer is force-unwrapped and cast once per capability, so a null
                // customer throws only when at least one capability exists.
                val customer = vm._currentCustomer!! as SabianOutlet
                it.onViewModelRegister(customer, vm.actions, vm)
            }
        }

        // The notification badge and counter are read from the vendor when the menu is built, so
        // the vendor must be non-null at init and later count changes are not applied here.
        val initBottomMenuActions = {

            // Menu For Surveys
            vm.bottomMenu.addMenuItem(
                    "audit", 33, BottomMenuItem("Audit", R.drawable.vc_mode_edit)
                    .setMenuIconColor(R.color.menu_color)
                    .setOnMenuItemSelectListener { _, _ ->
                        vm.proceedIfCheckedIn {
                            val mappedSurveys = capabilities.mappedCapabilities
                            // With no mapped surveys the user gets an error and nothing is
                            // executed.
                            if (mappedSurveys.isEmpty()) {
                                return@proceedIfCheckedIn vm.error(vm.currentApplication.getString(R.string.survey_capabilities_error))
                            }
                            // With exactly one mapped survey and auto-selection on, its key runs
                            // directly without a picker; a null surveys setting counts as off.
                            if (mappedSurveys.size == 1 && vm._settings.surveys?.automaticallySelectSingleCapabilities == true) {
                                vm.actions.execute(mappedSurveys.keys.first())
                                return@proceedIfCheckedIn
                            }
                            // Each mapped entry becomes an item labelled by its description and
                            // carrying its key, which is executed when picked.
                            val items = mappedSurveys.toList().map {
                                SabianListModal.ListItem(it.second.description).setValue(it.first)
                            }
                            vm.listAlert("Select Option", items) {
                                vm.actions.execute(it.value as String)
                            }

                        }
                    }
            )

            // Menu For Order
            vm.bottomMenu.addMenuItem(
                    "order",
                    34,
                    BottomMenuItem("Order", R.drawable.vc_add_shopping_cart_24dp)
                    .setMenuIconColor(R.color.menu_color)
                    .setOnMenuItemSelectListener { _, _ ->

                        vm.proceedIfCheckedIn {
                            // If this vendor has pending Orders
                            if (vm._vendor!!.hasPendingOrders()) {
                                // With 3 pending orders the first item reads "View Pending Orders
                                // (3)" and runs "pending_orders"; the second starts a new order.
                                val items = arrayListOf(
                                        SabianListModal.ListItem("View Pending Orders (" + vm._vendor!!.pendingOrdersCount + ")").setValue("pending_orders"),
                                        SabianListModal.ListItem("New Order").setValue("order")
                                )
                                vm.listAlert("Select Option", items) {
                                    vm.actions.execute(it.value as String)
                                }
                            } else {
                                // A vendor with no pending orders skips the picker and opens a new
                                // order.
                                vm.actions.execute("order")
                            }
                        }


                    }
                    .setHasNotification(vm._vendor!!.hasPendingOrders())
                    .setNotificationCounter(vm._vendor!!.pendingOrdersCount)
            )
        }

        // The two launch types are checked separately, so menu items are added only on init and
        // actions registered only on element load; any other launch type does nothing.
        if (payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_INIT) {
            initBottomMenuActions()
        }
        if (payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_ELEMENTS) {
            initViewModelActions()
        }
    }

    private fun initActivity(payload: ActionActivityLoad.Payload) {
        val activity = payload.activity
        if (activity !is VendorSingleActivity) {
            return
        }

        // Handlers are registered only in the UI load phase.
        if (payload.launchType == ActionActivityLoad.ACTIVITY_LOAD_UI) {
            activity.viewModelActions.register("order") {
                val vendor = it.payload

                // A payload that is not a Vendor is silently ignored.
                if (vendor is Vendor) {
                    MerchandiserCustomerActions(activity as SabianActivity, vendor as SabianOutlet).showNewOrder()
                }
            }

            activity.viewModelActions.register("pending_orders") {
                val vendor = it.payload

                if (vendor is Vendor) {
                    MerchandiserCustomerActions(activity as SabianActivity, vendor as SabianOutlet).showPendingOrders()
                }
            }

            // Capabilities here come from the activity's view model settings unless injected, so
            // their activity handlers match the keys the view model registered from the same
            // settings.
            val capabilities = this.surveyCapabilities ?: SurveyCapabilities(activity.viewModel._settings)

            capabilities.capabilities.forEach {
                it.onActivityRegister(activity.viewModelActions, activity as SabianActivity)
            }
        }
    }

    override fun getID(): String {
        return "ENT_MERCHANDIZER_BOTTOM_MENU"
    }
}
