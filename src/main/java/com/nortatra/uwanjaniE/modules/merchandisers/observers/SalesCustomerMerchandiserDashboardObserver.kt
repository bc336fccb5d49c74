/*
 * Adds merchandiser behaviour to the sales customer dashboard by reacting to broadcast load
 * events. When the dashboard activity loads its UI, it registers "order" and "pending_orders"
 * handlers that open merchandiser order screens, and lets each survey capability register on the
 * activity. When the dashboard view model loads, it adds Audit and Order items in the data phase,
 * or lets capabilities register view-model actions in the elements phase. Capabilities come from
 * the constructor or are built from the current settings on each load.
 */
package com.nortatra.uwanjaniE.modules.merchandisers.observers

import android.content.Context

import com.nortatra.uwanjani.R
import com.nortatra.uwanjani.broadcasters.ActionActivityLoad
import com.nortatra.uwanjani.broadcasters.ActionViewModelLoad
import com.nortatra.uwanjani.broadcasters.structures.SabianObserver
import com.nortatra.uwanjani.surveys.models.SurveyCapabilities
import com.nortatra.uwanjaniE.modules.merchandisers.MerchandiserCustomerActions
import com.nortatra.uwanjaniE.modules.sales.activities.customers.SalesCustomerDashboardActivity
import com.nortatra.uwanjaniE.modules.sales.adapters.home.models.DashboardAction
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.customers.SalesDashboardCustomerViewModel
import com.dorbevan.modals.SabianListModal

import java.util.Observable

class SalesCustomerMerchandiserDashboardObserver(
        private val surveyCapabilities: SurveyCapabilities? = null
): SabianObserver() {
    /**
     * The event is routed by which broadcaster sent it, and the cast assumes each broadcaster
     * sends its own Payload type. Events from any other observable are ignored.
     */
    override fun update(o: Observable?, arg: Any?) {
        if (o is ActionActivityLoad){
            this.initActivity(arg as ActionActivityLoad.Payload)
        }else if (o is ActionViewModelLoad){
            this.initViewModel(arg as ActionViewModelLoad.Payload)
        }
    }

    private fun initViewModel(payload: ActionViewModelLoad.Payload) {
        val viewModel = payload.viewModel

        // Events for any other view model type are ignored.
        if (viewModel !is SalesDashboardCustomerViewModel)
            return

        val surveyCapabilities = this.surveyCapabilities ?: SurveyCapabilities(viewModel._settings)

        // This lambda runs only in the elements phase, and it needs _currentCustomer to be set,
        // because the !! throws on null.
        val initViewModelActions = {
            for (capability in surveyCapabilities.capabilities){
                capability.onViewModelRegister(viewModel._currentCustomer!!, viewModel.actions, viewModel)
            }
        }

        val initDashboardActions = {
            // AUDIT
            viewModel.registerDashboardItem("audit", 35, DashboardAction("Audits", R.drawable.vc_mode_edit).setOnClickAction({
                // The audit flow runs only after the check-in gate lets it through.
                viewModel.proceedIfCheckedIn {
                        val available = surveyCapabilities.mappedCapabilities
                        // With no mapped capability, an error is shown and nothing executes.
                        if (available.isEmpty()){
                            viewModel.error(viewModel.currentApplication.getString(R.string.survey_capabilities_error))
                            return@proceedIfCheckedIn
                        }

                        // If exactly one capability is mapped and the auto-select setting is true,
                        // that key runs directly and the picker is skipped. With two capabilities,
                        // or with the setting false or null, the list is shown instead.
                        if (available.size == 1 && viewModel._settings.surveys?.automaticallySelectSingleCapabilities == true) {
                            viewModel.actions.execute(available.keys.first())
                            return@proceedIfCheckedIn
                        }

                        // Each list item shows a capability description and carries its key as the
                        // value, and the chosen key is executed as an action name.
                        viewModel.listAlert(
                                "Select Option",
                                available.toList().map { value ->
                                    SabianListModal.ListItem(value.second.description).setValue(value.first)
                                },
                                false
                        ) {
                            viewModel.actions.execute(it.value as String)
                        }
                }
            }, true))

            // ORDER
            viewModel.registerDashboardItem(20,
                    DashboardAction("order", "Orders", R.drawable.vc_add_shopping_cart_24dp).setOnClickAction({
                        // Ordering is also gated on check-in before customerActions.order() runs.
                        viewModel.proceedIfCheckedIn ({
                            viewModel.customerActions.order()
                        })
                    }, true))
        }

        // Only the branch matching launchType runs, and any other launch type does nothing here.
        if (payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_DATA)
            initDashboardActions()

        if (payload.launchType == ActionViewModelLoad.VIEWMODEL_LOAD_ELEMENTS)
            initViewModelActions()
    }

    private fun initActivity(payload: ActionActivityLoad.Payload){
        val activity = payload.activity

        if (activity !is SalesCustomerDashboardActivity)
            return

        // NEW ORDER
        if (payload.launchType == ActionActivityLoad.ACTIVITY_LOAD_UI){
            // This handler and the pending-orders one ignore actions whose payload is not a
            // Customer.
            activity.viewModelActions.register("order") { action ->
                if (action.payload is Customer){
                    MerchandiserCustomerActions(activity, action.payload as Customer).showNewOrder()
                }
            }

            // PENDING ORDERS
            activity.viewModelActions.register("pending_orders") { action ->
                if (action.payload is Customer) {
                    MerchandiserCustomerActions(activity, action.payload as Customer).showPendingOrders()
                }
            }

            // BIND SURVEY CAPABILITIES
            val surveyCapabilities = this.surveyCapabilities ?: SurveyCapabilities(activity.viewModel._settings)
            // Capabilities attach their own handlers to the same viewModelActions registry that
            // the order handlers use.
            for (capability in surveyCapabilities.capabilities){
                capability.onActivityRegister(activity.viewModelActions, activity)
            }
        }
    }

    /**
     * This only delegates to the base class and holds no extra cleanup.
     */
    override fun deInit(context: Context?) {
        super.deInit(context)
    }

    /**
     * This is a fixed identifier for this observer.
     */
    override fun getID(): String {
        return "SalesCustomerMerchandiserDashboardObserver"
    }
}
