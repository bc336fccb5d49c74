/*
 * Loads one customer for a view model and publishes it. initCustomer reads a customer ID from the
 * bundle, loads that customer through a CustomerManager and hands it to customerActions.
 * afterInitCustomer then posts the customer and the customer-context flag to observers. Each
 * method has its own one-shot flag, so repeated calls do nothing. Calling afterInitCustomer before
 * initCustomer posts a null customer.
 */
package com.nortatra.uwanjaniE.modules.sales.viewModels.sources.impl

import android.os.Bundle
import com.nortatra.uwanjani.liveData.ViewModelData
import com.nortatra.uwanjani.structures.SabianException
import com.nortatra.uwanjani.viewModels.utilities.SabianViewModel
import com.nortatra.uwanjaniE.modules.sales.operations.managers.CustomerManager
import com.nortatra.uwanjaniE.modules.sales.structures.Customer
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.CustomerActions
import com.nortatra.uwanjaniE.modules.sales.viewModels.sources.ISalesCustomerViewModel

open class SalesCustomerViewModelImpl(
    protected var customerManager: CustomerManager? = null
): ISalesCustomerViewModel {

    /**
     * Set before the bundle is checked, so a call that throws still leaves it true and later calls
     * return without retrying.
     */
    private var hasInitialized: Boolean = false
    private var hasAfterInitialized: Boolean = false
    override var currentCustomer: ViewModelData<Customer> = ViewModelData()
    override var hasCustomerContext: ViewModelData<Boolean> = ViewModelData()
    override var customerActions: CustomerActions = CustomerActions()
    /**
     * Delegates to the interface's default implementation.
     */
    override fun hasCustomerContext(): Boolean {
        return super.hasCustomerContext()
    }

    override var _currentCustomer: Customer? = null

    @Throws(SabianException::class)
    override fun initCustomer(bundle: Bundle?, viewModel: SabianViewModel)
    {
        if(hasInitialized)
        {
            return
        }

        hasInitialized = true;

        if(bundle != null){

            // A missing key gives the default of -1. For example, a bundle without
            // "intentCustomerID" reaches the check below and throws "No customer selected".
            var customerID = bundle.getLong("intentCustomerID", -1)

            if(customerID == -1.toLong()){
                throw SabianException("No customer selected")
            }

            if(this.customerManager == null){

                // Created lazily, only when no manager was given to the constructor.
                this.customerManager = CustomerManager(viewModel.currentApplication, viewModel.getUser())

            }

            var customerManager = this.customerManager!!

            // A null result for an unknown ID becomes a SabianException, so _currentCustomer is
            // non-null whenever this method returns normally.
            _currentCustomer = customerManager.get(customerID, true, true)
                ?: throw SabianException("Customer does not exist");

            // Points the actions at this view model and the loaded customer, so later actions work
            // on this customer.
            customerActions.viewModel = viewModel
            customerActions.customer = _currentCustomer

        }
        else
        {
            throw SabianException("No customer selected")
        }
    }

    override fun afterInitCustomer(viewModel: SabianViewModel) {
        if(hasAfterInitialized)
        {
            return
        }

        hasAfterInitialized = true

        currentCustomer.postValue(_currentCustomer)
        // Posts the value computed by hasCustomerContext(), not the field of the same name.
        hasCustomerContext.postValue(hasCustomerContext())

    }
}
